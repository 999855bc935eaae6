package com.lanredex.container;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import unnamed.LambdaBase;
import unnamed.MessageDialog;
import unnamed.SingleArgFunction;
import unnamed.UnitValue;

/**
 * The positive button of the storage permission dialogs. Action 0, denied but may be asked again:
 * asks again. Action 1, denied for good: opens this app's page in the system settings, where the
 * permission is granted by hand; onResume then refreshes the state.
 */
final class PermissionDialogAction extends LambdaBase implements SingleArgFunction<MessageDialog, UnitValue> {
    private final int action;
    private final MainActivity activity;

    PermissionDialogAction(int action, MainActivity activity) {
        super(1);
        this.action = action;
        this.activity = activity;
    }

    @Override
    public UnitValue invoke(MessageDialog dialog) {
        if (action == 0) {
            activity.requestStoragePermission();
        } else {
            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null)));
        }
        return UnitValue.INSTANCE;
    }
}
