package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.lanredex.container.MainActivity;

/**
 * Opens the system screen that lets this app install packages. Its return, request code 3, resumes
 * the install in MainActivity.onActivityResult.
 */
public final class InstallSourcesListener extends LambdaBase implements SingleArgFunction<MessageDialog, UnitValue> {
    private final MainActivity activity;

    public InstallSourcesListener(MainActivity activity) {
        super(1);
        this.activity = activity;
    }

    @Override
    public UnitValue invoke(MessageDialog dialog) {
        activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:" + activity.getPackageName())), 3);
        return UnitValue.INSTANCE;
    }
}
