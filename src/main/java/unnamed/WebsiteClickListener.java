package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.MonsterScope.Dawnblade.m1.R;
import com.lanredex.container.MainActivity;

/** A click on website_image opens the target app's website in a browser. */
public final class WebsiteClickListener implements View.OnClickListener {
    private final MainActivity activity;

    public WebsiteClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.website_url))));
    }
}
