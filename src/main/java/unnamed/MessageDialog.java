package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A dialog with a title, a message and up to two buttons, built on android.app.AlertDialog. The
 * static setters take the arguments as the app's code passes them: a string resource or else a
 * text, and a mask that marks the arguments left at their default, which is always null.
 */
public final class MessageDialog {
    private final Context context;
    private final AlertDialog.Builder builder;

    /** @param behaviour the builder the dialog is made with, or null for a new one. */
    public MessageDialog(Context context, AlertDialog.Builder behaviour, int mask) {
        this.context = context;
        this.builder = behaviour != null ? behaviour : new AlertDialog.Builder(context);
    }

    public static void title(MessageDialog dialog, Integer res, CharSequence text, int mask) {
        dialog.builder.setTitle(dialog.text(res, text));
    }

    /** @param settings further changes to the builder after the message is set, or null. */
    public static void message(MessageDialog dialog, Integer res, CharSequence text,
            SingleArgFunction<? super AlertDialog.Builder, UnitValue> settings, int mask) {
        dialog.builder.setMessage(dialog.text(res, text));
        if (settings != null) {
            settings.invoke(dialog.builder);
        }
    }

    public static void positiveButton(MessageDialog dialog, Integer res, CharSequence text,
            SingleArgFunction<? super MessageDialog, UnitValue> click, int mask) {
        dialog.builder.setPositiveButton(dialog.text(res, text), dialog.buttonListener(click));
    }

    public static void negativeButton(MessageDialog dialog, Integer res, CharSequence text,
            SingleArgFunction<? super MessageDialog, UnitValue> click, int mask) {
        dialog.builder.setNegativeButton(dialog.text(res, text), dialog.buttonListener(click));
    }

    public void cancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
    }

    public void show() {
        builder.show();
    }

    private CharSequence text(Integer res, CharSequence text) {
        return res != null ? context.getText(res) : text;
    }

    /** A button closes the dialog, then runs [click] with this dialog when there is one. */
    private DialogInterface.OnClickListener buttonListener(
            final SingleArgFunction<? super MessageDialog, UnitValue> click) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface shown, int which) {
                shown.dismiss();
                if (click != null) {
                    click.invoke(MessageDialog.this);
                }
            }
        };
    }
}
