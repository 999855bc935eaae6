package unnamed;

import com.MonsterScope.Dawnblade.m1.R;
import com.lanredex.container.MainActivity;

/**
 * Shows a step's progress on the install button, on the main thread. At 100 the button shows its
 * title alone and can be tapped again.
 */
public final class ProgressUpdater implements Runnable {
    private final MainActivity activity;
    private final String title;
    private final int progress;

    public ProgressUpdater(MainActivity activity, String title, int progress) {
        this.activity = activity;
        this.title = title;
        this.progress = progress;
    }

    @Override
    public void run() {
        ActivityMainBinding views = activity.views;
        if (progress < 100) {
            views.installAppText.setText(activity.getString(R.string.install_progress, title, progress));
        } else {
            views.installAppText.setText(title);
            views.installAppLayout.setEnabled(true);
        }
    }
}
