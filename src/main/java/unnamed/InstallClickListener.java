package unnamed;

import android.view.View;

import com.lanredex.container.MainActivity;

/** A tap on install_app_layout starts the install or update. */
public final class InstallClickListener implements View.OnClickListener {
    private final MainActivity activity;

    public InstallClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startInstall();
    }
}
