/*
 * Holds the views of one main screen as final fields that the constructor sets once and nothing
 * reassigns, so any holder of the binding reaches every view without a lookup; ProgressUpdater and
 * the tests read the fields directly.
 */
package unnamed;

import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import de.hdodenhof.circleimageview.CircleImageView;

/** The views of layout activity_main, as MainActivity.onCreate looks them up. */
public final class ActivityMainBinding {
    public final ConstraintLayout root;
    /**
     * Two fields have the ConstraintLayout type, root and rootLayout; they are passed as separate
     * arguments and may be the same view or different ones.
     */
    public final CircleImageView appIcon;
    public final View divider;
    public final WebView helpTextWeb;
    /**
     * ProgressUpdater re-enables this layout when a step reaches 100, and the tests expect it to
     * be disabled while the install task runs.
     */
    public final LinearLayout installAppLayout;
    /**
     * Shows the install title, or the title with a percent while a step runs.
     */
    public final TextView installAppText;
    public final Guideline middleGuideline;
    public final TextView remainingCapacity;
    /**
     * The tests uncheck this box to make an install tap show the not-enough-space dialog.
     */
    public final CheckBox remainingCapacityCheckbox;
    public final ConstraintLayout rootLayout;
    /**
     * A touch down on this box asks for storage permission, and the box shows checked once the
     * permission is granted.
     */
    public final CheckBox sdCardPermissionsCheckbox;
    public final TextView sdPermissionsStatus;
    public final TextView targetAppAdditionalInfo;
    public final TextView targetAppName;
    public final View topBar;
    public final View topBarBottom;
    public final Guideline topBarGuideline;
    public final ImageView websiteImage;

    /**
     * The parameter order must match the assignments below, since many parameters share a type and
     * a swap would still compile.
     */
    public ActivityMainBinding(ConstraintLayout root, CircleImageView appIcon, View divider,
            WebView helpTextWeb, LinearLayout installAppLayout, TextView installAppText,
            Guideline middleGuideline, TextView remainingCapacity, CheckBox remainingCapacityCheckbox,
            ConstraintLayout rootLayout, CheckBox sdCardPermissionsCheckbox, TextView sdPermissionsStatus,
            TextView targetAppAdditionalInfo, TextView targetAppName, View topBar, View topBarBottom,
            Guideline topBarGuideline, ImageView websiteImage) {
        this.root = root;
        this.appIcon = appIcon;
        this.divider = divider;
        this.helpTextWeb = helpTextWeb;
        this.installAppLayout = installAppLayout;
        this.installAppText = installAppText;
        this.middleGuideline = middleGuideline;
        this.remainingCapacity = remainingCapacity;
        this.remainingCapacityCheckbox = remainingCapacityCheckbox;
        this.rootLayout = rootLayout;
        this.sdCardPermissionsCheckbox = sdCardPermissionsCheckbox;
        this.sdPermissionsStatus = sdPermissionsStatus;
        this.targetAppAdditionalInfo = targetAppAdditionalInfo;
        this.targetAppName = targetAppName;
        this.topBar = topBar;
        this.topBarBottom = topBarBottom;
        this.topBarGuideline = topBarGuideline;
        this.websiteImage = websiteImage;
    }
}
