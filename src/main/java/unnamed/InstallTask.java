package unnamed;

import android.os.Environment;

import com.MonsterScope.Dawnblade.m1.R;
import com.lanredex.container.MainActivity;

import java.io.File;

/**
 * The install, off the main thread: the obb files, then the external data files, each only when
 * its json_info list is in the assets, then the APK copy that ends in the system installer.
 */
public final class InstallTask implements Runnable {
    private final MainActivity activity;
    private final SingleArgFunction<? super Integer, UnitValue> progressCallback;

    public InstallTask(MainActivity activity, SingleArgFunction<? super Integer, UnitValue> progressCallback) {
        this.activity = activity;
        this.progressCallback = progressCallback;
    }

    @Override
    public void run() {
        String target = activity.getString(R.string.target_app_package_name);
        File android = new File(Environment.getExternalStorageDirectory(), "Android");
        if (activity.hasObbJson()) {
            activity.extractFiles("obb", "json_info/obb.json", new File(android, "obb/" + target), progressCallback);
        }
        if (activity.hasExternalDataJson()) {
            activity.extractFiles("external_data", "json_info/external_data.json",
                    new File(android, "data/" + target), progressCallback);
        }
        activity.copyInstallerApk(progressCallback);
    }
}
