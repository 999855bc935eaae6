/*
 * Drives a one-screen installer for a target app whose APK and data files ship inside this app's
 * assets. onCreate binds the views, and refreshState compares the installed target version and the
 * free space with values kept in string resources, setting mode and the checkboxes that
 * startInstall later reads. startInstall checks storage permission, free space and the
 * install-sources permission before running InstallTask on one background thread, with a progress
 * callback that posts updates to the UI thread. copyInstallerApk hands a copied APK to the system
 * installer under request code 2, extractFiles copies data assets listed in a JSON index, and
 * onActivityResult cleans up or resumes. selectedMod and alertShown are static, so every instance
 * in the process shares them.
 */
package com.lanredex.container;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.JsonReader;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.MonsterScope.Dawnblade.m1.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ActivityMainBinding;
import unnamed.AssetEntry;
import unnamed.BaseActivity;
import unnamed.FileUriProvider;
import unnamed.FileWalk;
import unnamed.InstallClickListener;
import unnamed.InstallSourcesListener;
import unnamed.InstallTask;
import unnamed.KotlinChecks;
import unnamed.LambdaBase;
import unnamed.MessageDialog;
import unnamed.NoArgFunction;
import unnamed.PermissionCheck;
import unnamed.ProgressUpdater;
import unnamed.SingleArgFunction;
import unnamed.StdlibHelpers;
import unnamed.TextCharsets;
import unnamed.UnitValue;
import unnamed.WalkDirection;
import unnamed.WebsiteClickListener;

/**
 * Screen that installs or updates the target app from the bundled assets.
 */
public final class MainActivity extends BaseActivity {
    public static final int ZERO_INDEX = 0;
    /**
     * Static, so the choice is shared by every instance in the process; onCreate overwrites it
     * from the selected_mod extra, and copyInstallerApk reads it to choose which APK asset to
     * copy.
     */
    public static boolean selectedMod = false;
    /**
     * Static latch for offerModInstall; the constructor clears it, so each new instance can show
     * the offer once.
     */
    public static boolean alertShown = false;

    /**
     * Resets both statics, so state left by an earlier instance in the same process does not carry
     * over; onCreate then restores selectedMod from the launching intent.
     */
    public MainActivity() {
        selectedMod = false;
        alertShown = false;
    }

    /**
     * Returns true when any element contains testString as a substring, not only on an exact
     * match: with {"a.apk", "install_mod.apk.bak"} and "install_mod.apk" it returns true. An empty
     * array returns false; a null array or a null element throws NullPointerException.
     */
    public static boolean ExistsInArray(String[] array, String testString)
    {
        for (String curString : array)
            if (curString.contains(testString))
                return true;
        return false;
    }

    /**
     * Asks once per instance whether to install the mod variant, and only when a root asset name
     * contains "install_mod.apk". "Yes" sets selectedMod, which copyInstallerApk reads to pick
     * install_mod.apk; "No" keeps install.apk. The dialog cannot be cancelled, so one of the two is
     * chosen. If listing the assets fails, the error is printed and the offer is skipped.
     */
    private void offerModInstall()
    {
        if (!alertShown) {
            alertShown = true;
            AssetManager assetManager = getAssets();
            try {
                // list("") names the entries at the assets root, and because ExistsInArray matches
                // substrings, a name that merely contains install_mod.apk also brings up the
                // dialog.
                if (ExistsInArray(assetManager.list(""), "install_mod.apk")) {
                    // show() does not block, so onCreate carries on and selectedMod changes only
                    // later, when a button is pressed.
                    new AlertDialog.Builder(this).setMessage(getString(R.string.apk_mod)).setCancelable(false)
                            .setPositiveButton(R.string.apk_mod_yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    selectedMod = true;
                                }
                            })
                            .setNegativeButton(R.string.apk_mod_no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create()
                            .show();
                }
            } catch (Exception e) {
                // A failure while listing is printed and the dialog is skipped; alertShown is
                // already true, so the offer is not retried by this instance.
                e.printStackTrace();
            }
        }
    }

    /** Check if storage read-write access is granted (for obb/data files). */
    public final boolean canAccessStorage() {
        // With neither json file, nothing needs writing to external storage, so access counts as
        // granted.
        boolean hasDataJson = hasExternalDataJson() || hasObbJson();
        return !hasDataJson || PermissionCheck.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * If permission of write access to external storage granted then install or update the game.
     * Otherwise requests this permission.
     */
    public final void startInstall() {
        // Marks that a storage permission result should restart this method:
        // onRequestPermissionsResult calls startInstall again while permissionAction is still 1.
        this.permissionAction = 1;

        String title;
        // mode comes from refreshState, 0 for install and 1 for update; the field starts at 0, so
        // the title is install_app until refreshState has run. Any other value throws.
        switch (mode) {
            case 0:
                title = getString(R.string.install_app);
                KotlinChecks.checkNotNullExpressionValue(title, "getString(R.string.install_app)");
                break;
            case 1:
                title = getString(R.string.update_app);
                KotlinChecks.checkNotNullExpressionValue(title, "getString(R.string.update_app)");
                break;
            default:
                throw new IllegalArgumentException(KotlinChecks.stringPlus("Unknown mode: ", mode));
        }
        // Progress sink handed to InstallTask. invoke receives the percentage as a boxed Number
        // and posts a ProgressUpdater carrying the captured title, so the view change runs on the
        // UI thread whichever thread reports.
        final class ProgressCallback extends LambdaBase implements SingleArgFunction {
            public ProgressCallback() {
                super(1);
            }

            @Override
            public Object invoke(Object progress) {
                int progressValue = ((Number) progress).intValue();
                MainActivity.this.runOnUiThread(new ProgressUpdater(MainActivity.this, title, progressValue));
                return UnitValue.INSTANCE;
            }
        }
        final ProgressCallback progressCallback = new ProgressCallback();

        // Without access the install pauses here; the result comes back through
        // onRequestPermissionsResult, which resumes the install when granted because
        // permissionAction is 1.
        if (!canAccessStorage()) {
            requestStoragePermission();
        } else {
            MessageDialog dialog;
            ActivityMainBinding binding = this.views;
            if (binding == null) {
                KotlinChecks.throwUninitializedPropertyAccessException("views");
                throw null;
            }
            // refreshState sets this checkbox to targetSize <= freeSpace, so an unchecked box
            // means the bundled size exceeds usable space, and a notice is shown instead of
            // installing.
            if (!binding.remainingCapacityCheckbox.isChecked()) {
                dialog = new MessageDialog(this, null, 2);
                MessageDialog.title(dialog, R.string.need_space_on_device_title, null, 2);
                MessageDialog.message(dialog, R.string.need_space_on_device_message, null, null, 6);
                MessageDialog.positiveButton(dialog, R.string.need_space_on_device_positive_button, null, null, 6);
            } else {
                // Before API 26 there is no per-app unknown-sources permission to query, so the
                // install is treated as permitted.
                boolean permittedByApi = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    permittedByApi = getPackageManager().canRequestPackageInstalls();
                }
                if (permittedByApi) {
                    ActivityMainBinding installBinding = this.views;
                    if (installBinding == null) {
                        KotlinChecks.throwUninitializedPropertyAccessException("views");
                        throw null;
                    }
                    // Disabling the layout keeps a second tap from starting a parallel install
                    // while the task runs.
                    installBinding.installAppLayout.setEnabled(false);
                    // A new single-thread executor per install moves the copying off the UI
                    // thread.
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    executor.execute(new InstallTask(this, progressCallback));
                    // The thread ends once the task has run.
                    executor.shutdown();
                    // Returning here skips the dialog code below, which only the two refusal paths
                    // reach.
                    return;
                }
                // Results with request code 3 are handled in onActivityResult, which restarts the
                // activity or calls startInstall again.
                dialog = new MessageDialog(this, null, 2);
                MessageDialog.title(dialog, R.string.manage_package_installation_title, null, 2);
                MessageDialog.message(dialog, R.string.manage_package_installation_message, null, null, 6);
                MessageDialog.negativeButton(dialog, R.string.manage_package_installation_negative_button, null, null, 6);
                MessageDialog.positiveButton(dialog, R.string.manage_package_installation_positive_button, null, new InstallSourcesListener(this), 2);
            }

            // Both dialogs are non-cancelable, so they close only through their buttons.
            dialog.cancelable(false);
            dialog.show();
        }
    }

    public final void requestStoragePermission() {
        // Runtime permission requests exist from API 23; on older releases permissions are granted
        // at install time, so only a log line is written. Request code 1 is the one
        // onRequestPermissionsResult answers to.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            Log.e("Container", "calling `requestPermissions` from lower api");
        }
    }

    /**
     * Assigned once in onCreate after every required view is found; each later access checks for
     * null first and throws, so use before onCreate fails at once.
     */
    public ActivityMainBinding views;

    /**
     * 0 means install and 1 means update; written only by refreshState and read by startInstall to
     * pick the progress title.
     */
    public int mode;
    /**
     * 1 while an install waits on the storage permission result; onRequestPermissionsResult resets
     * it to 0 when the permission is denied and no rationale can be shown.
     */
    public int permissionAction;

    /** Updates displayed state. */
    public final void refreshState() {
        // getPackageInfo throws NameNotFoundException when the target package is not installed,
        // which lands in the catch below and selects install mode.
        String targetAppPackageName = getString(R.string.target_app_package_name);
        KotlinChecks.checkNotNullExpressionValue(targetAppPackageName, "getString(R.string.target_app_package_name)");
        try {
            PackageInfo info = getPackageManager().getPackageInfo(targetAppPackageName, 0);
            KotlinChecks.checkNotNullExpressionValue(info, "packageManager.getPackag\u2026(targetAppPackageName, 0)");

            String targetVersionStr = getString(R.string.target_app_version_code);
            KotlinChecks.checkNotNullExpressionValue(targetVersionStr, "getString(R.string.target_app_version_code)");
            // The target version code is stored as text; a value that is not a number throws
            // NumberFormatException out of refreshState.
            int targetVersion = Integer.parseInt(targetVersionStr);
            // An installed build at or above the bundled version still shows install: with target
            // 5 and installed 5 or 7 mode is 0; with installed 3 mode is 1 and the label reads
            // update.
            if (targetVersion <= info.versionCode) {
                ActivityMainBinding binding = this.views;
                if (binding == null) {
                    KotlinChecks.throwUninitializedPropertyAccessException("views");
                    throw null;
                }
                binding.installAppText.setText(getString(R.string.install_app));
                this.mode = 0;
            } else {
                ActivityMainBinding binding = this.views;
                if (binding == null) {
                    KotlinChecks.throwUninitializedPropertyAccessException("views");
                    throw null;
                }
                binding.installAppText.setText(getString(R.string.update_app));
                this.mode = 1;
            }
        } catch (PackageManager.NameNotFoundException e) {
            ActivityMainBinding binding = this.views;
            if (binding == null) {
                KotlinChecks.throwUninitializedPropertyAccessException("views");
                throw null;
            }
            binding.installAppText.setText(getString(R.string.install_app));
            this.mode = 0;
        }

        // The permission checkbox and its status text mirror canAccessStorage, which also counts
        // as granted when no data json is bundled.
        boolean canAccessStorage = canAccessStorage();
        if (canAccessStorage) {
            ActivityMainBinding checkboxBinding = this.views;
            if (checkboxBinding == null) {
                KotlinChecks.throwUninitializedPropertyAccessException("views");
                throw null;
            }
            checkboxBinding.sdCardPermissionsCheckbox.setChecked(true);
            ActivityMainBinding statusBinding = this.views;
            if (statusBinding == null) {
                KotlinChecks.throwUninitializedPropertyAccessException("views");
                throw null;
            }
            statusBinding.sdPermissionsStatus.setText(getString(R.string.permission_granted));
        } else {
            ActivityMainBinding checkboxBinding = this.views;
            if (checkboxBinding == null) {
                KotlinChecks.throwUninitializedPropertyAccessException("views");
                throw null;
            }
            checkboxBinding.sdCardPermissionsCheckbox.setChecked(false);
            ActivityMainBinding statusBinding = this.views;
            if (statusBinding == null) {
                KotlinChecks.throwUninitializedPropertyAccessException("views");
                throw null;
            }
            statusBinding.sdPermissionsStatus.setText(getString(R.string.permission_not_granted));
        }

        String targetSizeText = getString(R.string.target_size);
        KotlinChecks.checkNotNullExpressionValue(targetSizeText, "getString(R.string.target_size)");
        // target_size is a byte count kept as text; it feeds both the size shown and the
        // free-space check at the end.
        long targetSize = Long.parseLong(targetSizeText);

        File externalFilesDir = getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable; free space then
        // counts as 0, so the capacity checkbox is unchecked for any positive target size.
        long freeSpace = externalFilesDir == null ? 0L : externalFilesDir.getUsableSpace();

        ActivityMainBinding infoBinding = this.views;
        if (infoBinding == null) {
            KotlinChecks.throwUninitializedPropertyAccessException("views");
            throw null;
        }
        // The size is shown in mebibytes: 52,428,800 bytes divided by 1,048,576 gives 50.0.
        infoBinding.targetAppAdditionalInfo.setText(getString(R.string.target_app_additional_info, getString(R.string.target_app_version_name), (((double) targetSize) / 1048576)));

        ActivityMainBinding capacityBinding = this.views;
        if (capacityBinding == null) {
            KotlinChecks.throwUninitializedPropertyAccessException("views");
            throw null;
        }
        TextView textView = capacityBinding.remainingCapacity;

        // Formats free space in decimal units; the sign is kept apart so the value can be divided
        // as a positive number.
        String sign = freeSpace < 0 ? "-" : "";
        // Math.abs(Long.MIN_VALUE) overflows to itself, so that one value is clamped to
        // Long.MAX_VALUE.
        long bytes = freeSpace == Long.MIN_VALUE ? Long.MAX_VALUE : Math.abs(freeSpace);
        String text;
        // Below 1000 the raw freeSpace is printed, its sign included, as in 512 B.
        if (bytes < 1000) {
            text = freeSpace + " B";
        } else if (bytes < 999_950) {
            text = String.format("%s%.1f kB", sign, bytes / 1_000.0d);
        } else {
            // Each step drops three digits by integer division before comparing again: 1,234,567
            // becomes 1234 and prints 1.2 MB.
            bytes /= 1000;
            if (bytes < 999_950) {
                text = String.format("%s%.1f MB", sign, bytes / 1_000.0d);
            } else {
                bytes /= 1000;
                if (bytes < 999_950) {
                    text = String.format("%s%.1f GB", sign, bytes / 1_000.0d);
                } else {
                    bytes /= 1000;
                    if (bytes < 999_950) {
                        text = String.format("%s%.1f TB", sign, bytes / 1_000.0d);
                    } else {
                        bytes /= 1000;
                        if (bytes < 999_950) {
                            text = String.format("%s%.1f PB", sign, bytes / 1_000.0d);
                        } else {
                            // Here bytes counts terabytes, so dividing by 1,000,000 gives
                            // exabytes; Long.MAX_VALUE ends here as 9.2 EB.
                            text = String.format("%s%.1f EB", sign, bytes / 1_000_000.0d);
                        }
                    }
                }
            }
        }
        textView.setText(text);

        ActivityMainBinding spaceBinding = this.views;
        if (spaceBinding == null) {
            KotlinChecks.throwUninitializedPropertyAccessException("views");
            throw null;
        }
        // startInstall reads this checkbox as its free-space gate, so installing needs at least
        // targetSize bytes available.
        spaceBinding.remainingCapacityCheckbox.setChecked(targetSize <= freeSpace);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Code 2 is the installer started by copyInstallerApk; its temp APK is no longer
            // needed whatever the result, so the folder is emptied first.
            case 2: {
                File tempFolder = tempFolder();
                if (tempFolder.exists()) {
                    KotlinChecks.checkNotNullParameter(tempFolder, "$this$deleteRecursively");
                    KotlinChecks.checkNotNullParameter(tempFolder, "$this$walkBottomUp");
                    // Bottom-up order visits a directory's files before the directory itself, so
                    // each directory is already empty when its delete runs.
                    WalkDirection direction = WalkDirection.BOTTOM_UP;
                    KotlinChecks.checkNotNullParameter(tempFolder, "$this$walk");
                    KotlinChecks.checkNotNullParameter(direction, "direction");
                    Iterator<File> files = new FileWalk(tempFolder, direction).iterator();
                    // Deletes every file bottom-up; the result of the deletion is not used.
                    boolean completed;
                    // completed stays true while every delete succeeds; after one fails it stays
                    // false, yet the walk still tries each remaining file and ends only when the
                    // iterator is exhausted.
                    walk:
                    while (true) {
                        completed = true;
                        while (true) {
                            if (!files.hasNext()) {
                                break walk;
                            }
                            File element = files.next();
                            if ((element.delete() || !element.exists()) && completed) {
                                break;
                            }
                            completed = false;
                        }
                    }
                }

                // Only a successful install launches the target app and closes this screen; any
                // other result leaves the screen open for another try.
                if (resultCode == RESULT_OK) {
                    PackageManager packageManager = getPackageManager();
                    String name = getString(R.string.target_app_package_name);
                    Intent launchIntent = packageManager.getLaunchIntentForPackage(name);
                    // getLaunchIntentForPackage returns null when the package has no launcher
                    // activity; then only finish runs.
                    if (launchIntent != null) {
                        try {
                            startActivity(launchIntent);
                        } catch (ActivityNotFoundException ignore) {
                        }
                    }
                    finish();
                }
                return;
            }

            // Code 3 comes back from the install-sources screen; on a result of OK the install is
            // resumed.
            case 3:
                if (resultCode == RESULT_OK) {
                    // From API 31 the activity is relaunched in a fresh task and this process
                    // ends; the extras tell the new onCreate to press install and which APK was
                    // chosen, since the static selectedMod does not outlive the exit.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        Context applicationContext = getApplicationContext();
                        KotlinChecks.checkNotNullExpressionValue(applicationContext, "applicationContext");
                        KotlinChecks.checkNotNullParameter(applicationContext, "context");
                        Intent intent = new Intent(applicationContext, MainActivity.class);
                        intent.putExtra("install_app", true);
                        intent.putExtra("selected_mod", selectedMod);
                        // NEW_TASK is required to start from the application context, and
                        // CLEAR_TASK drops the old task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        applicationContext.startActivity(intent);
                        System.exit(0);
                        // System.exit does not return normally; the throw tells the compiler this
                        // path ends.
                        throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
                    } else {
                        // Below API 31 this activity simply reruns the whole chain of install
                        // checks.
                        startInstall();
                    }
                }
                // Case 3 falls through to here, so both of its paths return; other request codes
                // are ignored.
                default:
                    return;
            }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent; each required view is then looked up by ID in nested checks.
        View rootView = getLayoutInflater().inflate(R.layout.activity_main, null, false);
        // id always holds the ID being looked up, so the NullPointerException at the end names the
        // first view that was not found.
        int id = R.id.app_icon;
        CircleImageView appIcon = rootView.findViewById(R.id.app_icon);
        if (appIcon != null) {
            id = R.id.divider;
            View divider = rootView.findViewById(R.id.divider);
            if (divider != null) {
                id = R.id.help_text_web;
                WebView helpTextWeb = rootView.findViewById(R.id.help_text_web);
                if (helpTextWeb != null) {
                    id = R.id.install_app_layout;
                    LinearLayout installAppLayout = rootView.findViewById(R.id.install_app_layout);
                    if (installAppLayout != null) {
                        id = R.id.install_app_text;
                        TextView installAppText = rootView.findViewById(R.id.install_app_text);
                        if (installAppText != null) {
                            id = R.id.middle_guideline;
                            Guideline middleGuideline = rootView.findViewById(R.id.middle_guideline);
                            if (middleGuideline != null) {
                                id = R.id.remaining_capacity;
                                TextView remainingCapacity = rootView.findViewById(R.id.remaining_capacity);
                                if (remainingCapacity != null) {
                                    id = R.id.remaining_capacity_checkbox;
                                    CheckBox remainingCapacityCheckbox = rootView.findViewById(R.id.remaining_capacity_checkbox);
                                    if (remainingCapacityCheckbox != null) {
                                        // The root view is cast to ConstraintLayout and passed to
                                        // ActivityMainBinding in two argument positions.
                                        ConstraintLayout rootLayout = (ConstraintLayout) rootView;
                                        id = R.id.sd_card_permissions_checkbox;
                                        CheckBox sdCardPermissionsCheckbox = rootView.findViewById(R.id.sd_card_permissions_checkbox);
                                        if (sdCardPermissionsCheckbox != null) {
                                            id = R.id.sd_permissions_status;
                                            TextView sdPermissionsStatus = rootView.findViewById(R.id.sd_permissions_status);
                                            if (sdPermissionsStatus != null) {
                                                id = R.id.target_app_additional_info;
                                                TextView targetAppAdditionalInfo = rootView.findViewById(R.id.target_app_additional_info);
                                                if (targetAppAdditionalInfo != null) {
                                                    id = R.id.target_app_name;
                                                    TextView targetAppName = rootView.findViewById(R.id.target_app_name);
                                                    if (targetAppName != null) {
                                                        id = R.id.top_bar;
                                                        View topBar = rootView.findViewById(R.id.top_bar);
                                                        if (topBar != null) {
                                                            id = R.id.top_bar_bottom;
                                                            View topBarBottom = rootView.findViewById(R.id.top_bar_bottom);
                                                            if (topBarBottom != null) {
                                                                id = R.id.top_bar_guideline;
                                                                Guideline topBarGuideline = rootView.findViewById(R.id.top_bar_guideline);
                                                                if (topBarGuideline != null) {
                                                                    id = R.id.website_image;
                                                                    ImageView websiteImage = rootView.findViewById(R.id.website_image);
                                                                    if (websiteImage != null) {
                                                                        ActivityMainBinding binding = new ActivityMainBinding(rootLayout, appIcon, divider, helpTextWeb, installAppLayout, installAppText, middleGuideline, remainingCapacity, remainingCapacityCheckbox, rootLayout, sdCardPermissionsCheckbox, sdPermissionsStatus, targetAppAdditionalInfo, targetAppName, topBar, topBarBottom, topBarGuideline, websiteImage);
                                                                        KotlinChecks.checkNotNullExpressionValue(binding, "inflate(layoutInflater)");
                                                                        this.views = binding;
                                                                        setContentView(rootLayout);
                                                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                                            View decorView = getWindow().getDecorView();
                                                                            // The light navigation bar exists from API 26. ORing
                                                                            // keeps the flags already set.
                                                                            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                                                                        }
                                                                        ActivityMainBinding nameBinding = this.views;
                                                                        if (nameBinding == null) {
                                                                            KotlinChecks.throwUninitializedPropertyAccessException("views");
                                                                            throw null;
                                                                        }
                                                                        nameBinding.targetAppName.setText(getString(R.string.target_app_name));
                                                                        ActivityMainBinding installBinding = this.views;
                                                                        if (installBinding == null) {
                                                                            KotlinChecks.throwUninitializedPropertyAccessException("views");
                                                                            throw null;
                                                                        }
                                                                        installBinding.installAppLayout.setOnClickListener(new InstallClickListener(this));
                                                                        ActivityMainBinding websiteBinding = this.views;
                                                                        if (websiteBinding == null) {
                                                                            KotlinChecks.throwUninitializedPropertyAccessException("views");
                                                                            throw null;
                                                                        }
                                                                        websiteBinding.websiteImage.setOnClickListener(new WebsiteClickListener(this));
                                                                        ActivityMainBinding iconBinding = this.views;
                                                                        if (iconBinding == null) {
                                                                            KotlinChecks.throwUninitializedPropertyAccessException("views");
                                                                            throw null;
                                                                        }
                                                                        CircleImageView appIconView = iconBinding.appIcon;
                                                                        KotlinChecks.checkNotNullExpressionValue(appIconView, "views.appIcon");
                                                                        // app_icon.png is optional: a FileNotFoundException
                                                                        // leaves the layout's image in place, while any
                                                                        // other IOException is rethrown unchecked through
                                                                        // sneakyThrow.
                                                                        try {
                                                                            appIconView.setImageDrawable(Drawable.createFromStream(getAssets().open("app_icon.png"), null));
                                                                        } catch (FileNotFoundException ignore) {
                                                                        } catch (IOException e) {
                                                                            throw sneakyThrow(e);
                                                                        }

                                                                        ActivityMainBinding websiteIconBinding = this.views;
                                                                        if (websiteIconBinding == null) {
                                                                            KotlinChecks.throwUninitializedPropertyAccessException("views");
                                                                            throw null;
                                                                        }
                                                                        ImageView websiteImageView = websiteIconBinding.websiteImage;
                                                                        KotlinChecks.checkNotNullExpressionValue(websiteImageView, "views.websiteImage");
                                                                        try {
                                                                            // Same rule as the app icon, applied to
                                                                            // website_icon.png.
                                                                            websiteImageView.setImageDrawable(Drawable.createFromStream(getAssets().open("website_icon.png"), null));
                                                                        } catch (FileNotFoundException ignore) {
                                                                        } catch (IOException e) {
                                                                            throw sneakyThrow(e);
                                                                        }

                                                                        ActivityMainBinding permissionBinding = this.views;
                                                                        if (permissionBinding == null) {
                                                                            KotlinChecks.throwUninitializedPropertyAccessException("views");
                                                                            throw null;
                                                                        }
                                                                        // Runs on each touch-down of the permission checkbox
                                                                        // and requests the permission only when
                                                                        // canAccessStorage is false, so touching a box
                                                                        // already granted does nothing.
                                                                        final class StoragePermissionAction extends LambdaBase implements NoArgFunction {
                                                                            public StoragePermissionAction() {
                                                                                super(0);
                                                                            }

                                                                            @Override
                                                                            public Object invoke() {
                                                                                if (!MainActivity.this.canAccessStorage()) {
                                                                                    MainActivity.this.requestStoragePermission();
                                                                                }
                                                                                return UnitValue.INSTANCE;
                                                                            }
                                                                        }
                                                                        // TouchDownListener consumes ACTION_DOWN, so the
                                                                        // press does not reach the checkbox's own touch
                                                                        // handling; its checked state comes from
                                                                        // refreshState.
                                                                        permissionBinding.sdCardPermissionsCheckbox.setOnTouchListener(new TouchDownListener(new StoragePermissionAction()));
                                                                        ActivityMainBinding helpBinding = this.views;
                                                                        if (helpBinding == null) {
                                                                            KotlinChecks.throwUninitializedPropertyAccessException("views");
                                                                            throw null;
                                                                        }
                                                                        // help_text is rendered as HTML in the WebView.
                                                                        helpBinding.helpTextWeb.loadData(getString(R.string.help_text), "text/html", "utf-8");
                                                                        // refreshState must run before the auto-install
                                                                        // below, since it sets mode and the capacity
                                                                        // checkbox that startInstall reads.
                                                                        refreshState();

                                                                        Intent intent = getIntent();
                                                                        // Restores the choice carried over a relaunch from
                                                                        // onActivityResult; a normal launch has no extra and
                                                                        // resets it to false.
                                                                        selectedMod = intent.getBooleanExtra("selected_mod", false);
                                                                        // With install_app set, the mod offer is skipped and
                                                                        // the install button is pressed in code; otherwise
                                                                        // offerModInstall may ask about the mod APK.
                                                                        if (intent.getBooleanExtra("install_app", false)) {
                                                                            ActivityMainBinding clickBinding = this.views;
                                                                            if (clickBinding != null) {
                                                                                clickBinding.installAppLayout.performClick();
                                                                            } else {
                                                                                KotlinChecks.throwUninitializedPropertyAccessException("views");
                                                                                throw null;
                                                                            }
                                                                        } else {
                                                                            offerModInstall();
                                                                        }

                                                                        return;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup above returned null; getResourceName turns id into its
        // resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean showRequestPermissionRationale;
        KotlinChecks.checkNotNullParameter(permissions, "permissions");
        KotlinChecks.checkNotNullParameter(grantResults, "grantResults");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 1, sent by requestStoragePermission, is handled.
        if (requestCode == 1) {
            // Updates the checkbox and status text to the new grant state before deciding what to
            // do next.
            refreshState();
            if (!canAccessStorage()) {
                MessageDialog dialog = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // True after an earlier denial when asking again is still allowed; false when
                    // the request can no longer be shown, which picks the second dialog.
                    showRequestPermissionRationale = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    showRequestPermissionRationale = false;
                }
                if (showRequestPermissionRationale) {
                    dialog = new MessageDialog(this, null, 2);
                    MessageDialog.title(dialog, R.string.permission_disabled_title, null, 2);
                    MessageDialog.message(dialog, R.string.permission_not_granted_message, null, null, 6);
                    MessageDialog.negativeButton(dialog, R.string.permission_disabled_negative_button, null, null, 6);
                    // The rationale dialog builds PermissionDialogAction with 0; the dialog in the
                    // other branch uses 1.
                    MessageDialog.positiveButton(dialog, R.string.permission_disabled_positive_button, null, new PermissionDialogAction(0, this), 2);
                } else {
                    dialog = new MessageDialog(this, null, 2);
                    MessageDialog.title(dialog, R.string.permission_disabled_title, null, 2);
                    MessageDialog.message(dialog, R.string.permission_disabled_message, null, null, 6);
                    MessageDialog.negativeButton(dialog, R.string.permission_disabled_negative_button, null, null, 6);
                    MessageDialog.positiveButton(dialog, R.string.permission_disabled_positive_button, null, new PermissionDialogAction(1, this), 2);
                    // Clearing permissionAction keeps a later permission result from restarting an
                    // install on its own.
                    this.permissionAction = 0;
                }
                dialog.show();
                return;
            }

            // A grant resumes the install while permissionAction is still 1, which startInstall
            // sets and only the no-rationale branch above clears.
            if (this.permissionAction == 1) {
                startInstall();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreate and on each return from settings or the installer, so mode,
        // permission state and free space are read again every time the screen is shown.
        refreshState();
    }

    /**
     * Extracts the current app installer to the temporary folder,
     * after that starts the installer for it.
     */
    public final void copyInstallerApk(SingleArgFunction<? super Integer, UnitValue> progressCallback) {
        try {
            long globalBytes;
            // tempFolder depends on the API level; mkdirs creates it on first use.
            File tempFolder = tempFolder();
            tempFolder.mkdirs();
            // createTempFile adds a unique part between app and .apk, so repeated installs do not
            // collide; onActivityResult empties the folder after the installer returns.
            File target = File.createTempFile("app", ".apk", tempFolder);
            KotlinChecks.checkNotNullExpressionValue(target, "createTempFile(\"app\", \".apk\", tempFolder)");

            AssetManager assets = getAssets();
            String file = !selectedMod ? "install.apk" : "install_mod.apk";
            // openFd supplies the asset's length for the percentage math and is closed right
            // after, on both the normal and the error path. AssetManager.openFd works only for
            // assets stored uncompressed.
            AssetFileDescriptor descriptor = assets.openFd(file);
            try {
                globalBytes = descriptor.getLength();
            } catch (Throwable e) {
                try {
                    throw e;
                } finally {
                    StdlibHelpers.closeFinally(descriptor, e);
                }
            }
            StdlibHelpers.closeFinally(descriptor, null);

            long downloaded = 0;
            // A second stream is opened for the copy itself.
            InputStream input = getAssets().open(file);
            try {
                FileOutputStream output = new FileOutputStream(target);
                try {
                    KotlinChecks.checkNotNullExpressionValue(input, "input");
                    byte[] buffer = new byte[8192];
                    int bytes = input.read(buffer);
                    long lastPercent = 0;
                    // read returns -1 at the end of the asset, which ends the loop; the 8192-byte
                    // buffer bounds each chunk.
                    while (bytes > 0) {
                        downloaded += bytes;
                        output.write(buffer, 0, bytes);

                        // Percent is sent only when it changes: for a 1,000,000-byte APK the first
                        // 8192-byte chunk gives 0 and is not sent, and the second reaches 16,384
                        // bytes and sends 1.
                        int percent = (int) (downloaded * 100 / globalBytes);
                        if (percent != lastPercent) {
                            progressCallback.invoke(percent);
                            lastPercent = percent;
                        }
                        bytes = input.read(buffer);
                    }
                } catch (Throwable e) {
                    // output is closed before the error propagates; input is closed by the outer
                    // handler.
                    StdlibHelpers.closeFinally(output, e);
                    throw e;
                }
                StdlibHelpers.closeFinally(output, null);
            } catch (Throwable e) {
                try {
                    throw e;
                } finally {
                    StdlibHelpers.closeFinally(input, e);
                }
            }
            StdlibHelpers.closeFinally(input, null);

            // ACTION_INSTALL_PACKAGE opens the system installer on the copied file.
            Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            Uri data;
            // From API 24 a file URI passed to another app throws FileUriExposedException, so a
            // content URI under this package's .fileprovider authority is used instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                data = FileUriProvider.forAuthority(this, KotlinChecks.stringPlus(getPackageName(), ".fileprovider")).getUriForFile(target);
                KotlinChecks.checkNotNullExpressionValue(data, "{\n            FileProvid…rovider\", file)\n        }");
            } else {
                // Below API 24 a plain file URI is used; it points into the external cache that
                // tempFolder picks on those versions.
                data = Uri.fromFile(target);
                KotlinChecks.checkNotNullExpressionValue(data, "{\n            Uri.fromFile(file)\n        }");
            }
            intent.setData(data);
            // Lets the installer read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Asks the installer to return a result, which arrives in onActivityResult under
            // request code 2 and decides whether the target app is launched.
            intent.putExtra("android.intent.extra.RETURN_RESULT", true);
            startActivityForResult(intent, 2);
        } catch (Throwable thrown) {
            // Any failure, including an IOException from the asset or the file, leaves as an
            // unchecked throw, so callers need no throws clause.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Extracts the setup data from [assetsFolder], either as obb or as external_data.
     */
    public final void extractFiles(String assetsFolder, String infoAssetsFile, File targetDir,
            SingleArgFunction<? super Integer, UnitValue> progressCallback) {
        // Works in two phases: read the JSON index into entries, then stream each entry's asset
        // into targetDir while reporting the percentage of the summed sizes.
        try {
            int openAttempts = 0;
            // infoAssetsFile holds an array of objects with name and size keys; an object without
            // name keeps the empty default, and one without size keeps 0.
            InputStream infoStream = getAssets().open(infoAssetsFile);
            KotlinChecks.checkNotNullExpressionValue(infoStream, "assets.open(infoAssetsFile)");
            List<AssetEntry> entries = new ArrayList<>();
            try {
                KotlinChecks.checkNotNullParameter(infoStream, "input");
                InputStreamReader inputStreamReader = new InputStreamReader(infoStream, TextCharsets.DEFAULT_CHARSET);
                JsonReader reader = new JsonReader(inputStreamReader);
                reader.beginArray();
                while (reader.hasNext()) {
                    reader.beginObject();
                    String name = "";
                    long size = 0;
                    while (reader.hasNext()) {
                        String nextName = reader.nextName();
                        if (KotlinChecks.areEqual(nextName, "name")) {
                            name = reader.nextString();
                            KotlinChecks.checkNotNullExpressionValue(name, "json.nextString()");
                        } else if (KotlinChecks.areEqual(nextName, "size")) {
                            size = reader.nextLong();
                        }
                    }
                    // Entries keep the order of the index, which is also the order of extraction
                    // below.
                    entries.add(new AssetEntry(name, size));
                    reader.endObject();
                }
                reader.endArray();
            } catch (Throwable e) {
                try {
                    throw e;
                } finally {
                    StdlibHelpers.closeFinally(infoStream, e);
                }
            }
            StdlibHelpers.closeFinally(infoStream, null);

            KotlinChecks.checkNotNullParameter(entries, "$this$asSequence");
            Iterator<AssetEntry> sizeIterator = entries.iterator();
            // globalBytes is the sum of all listed sizes and the denominator of every percentage.
            long globalBytes = 0;
            while (sizeIterator.hasNext()) {
                AssetEntry entry = sizeIterator.next();
                KotlinChecks.checkNotNullParameter(entry, "it");
                globalBytes += entry.size;
            }
            long downloaded = 0;
            long percentage = -1;
            // percentage starts at -1, so the first report, 0, is always sent. If the sizes sum to
            // zero, this division throws ArithmeticException before any file is written.
            long p = (downloaded * 100) / globalBytes;
            if (p > percentage) {
                progressCallback.invoke((int) p);
                percentage = p;
            }

            byte[] buffer = new byte[8192];
            InputStream entryStream = null;
            try {
                for (AssetEntry entry : entries) {
                    // entry.name is resolved against targetDir, so names with slashes land in
                    // subdirectories, which mkdirs creates.
                    File targetFile = new File(targetDir, entry.name);
                    File parent = targetFile.getParentFile();
                    if (parent != null) {
                        parent.mkdirs();
                    }
                    FileOutputStream output = new FileOutputStream(targetFile);
                    try {
                        // Exactly entry.size bytes are written, in chunks of at most 8192: a
                        // 20,000-byte entry gives 8192, 8192, then 3616.
                        long bytes = entry.size;
                        long part = 8192;
                        while (bytes > 0) {
                            // part shrinks only on the last chunk, since bytes stays at least 8192
                            // until then, and it starts again at 8192 for the next entry.
                            part = Math.min(part, bytes);
                            int length = (int) part;
                            if (!(length <= 8192)) {
                                throw new IllegalArgumentException("Failed requirement.");
                            }
                            int remaining = length;
                            int offset = 0;
                            // Fills the buffer with length bytes over as many reads as needed,
                            // since one read may return fewer.
                            while (remaining > 0) {
                                // The stream is opened lazily and kept across entries instead of
                                // being closed after each one.
                                if (entryStream == null) {
                                    entryStream = getAssets()
                                            .open(assetsFolder + '/' + entry.name);
                                    openAttempts++;
                                }

                                KotlinChecks.checkNotNull(entryStream);
                                int bytesRead = entryStream.read(buffer, offset, remaining);
                                // The end of the stream opens this entry's asset: a stream
                                // still held from the previous entry ends at once.
                                if (bytesRead < 0) {
                                    entryStream.close();
                                    entryStream = getAssets().open(assetsFolder + '/' + entry.name);
                                    openAttempts++;
                                }

                                if (bytesRead > 0) {
                                    offset += bytesRead;
                                    remaining -= bytesRead;
                                }
                            }
                            // The chunk is written only once it is complete, so output never gets
                            // a partial buffer.
                            output.write(buffer, 0, length);

                            downloaded += length;
                            // With a single 20,000-byte entry, the reports after each chunk are
                            // 40, 81 and 100; a percentage is sent only when it rises.
                            long p2 = (downloaded * 100) / globalBytes;
                            if (p2 > percentage) {
                                progressCallback.invoke((int) p2);
                                percentage = p2;
                            }
                            bytes -= length;
                        }
                    } catch (Throwable e) {
                        StdlibHelpers.closeFinally(output, e);
                        throw e;
                    }
                    StdlibHelpers.closeFinally(output, null);
                }
            } finally {
                if (entryStream != null) {
                    entryStream.close();
                }
            }
        } catch (Throwable thrown) {
            // Any failure leaves as an unchecked throw, as in copyInstallerApk.
            throw sneakyThrow(thrown);
        }
    }

    /** @return the path where we are storing temporary data. */
    public final File tempFolder() {
        // From API 24 the temp APK goes to the private cache and reaches the installer through a
        // content URI; earlier it goes to the external cache, read through the file URI used
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File cacheDir = getCacheDir();
            return new File(cacheDir, "target_app");
        }
        File externalCacheDir = getExternalCacheDir();
        // getExternalCacheDir returns null when shared storage is not mounted; this check then
        // fails instead of building a path under null.
        KotlinChecks.checkNotNull(externalCacheDir);
        return new File(externalCacheDir, ".temp");
    }

    /**
     * @return whether json_info/external_data.json exists in assets,
     * which means that data for external or internal storage is provided
     * for installation.
     */
    public final boolean hasExternalDataJson() {
        try {
            // list returns the names directly under json_info; a null result is treated as empty
            // and gives false.
            String[] list = getAssets().list("json_info");
            if (list == null) {
                list = new String[0];
            }
            // Exact name match, unlike the substring test in ExistsInArray.
            return StdlibHelpers.contains(list, "external_data.json");
        } catch (Throwable thrown) {
            // An IOException from listing propagates unchecked, so canAccessStorage and
            // refreshState can throw it too.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * @return whether json_info/obb.json exists in assets,
     * which means that obb data is provided for installation.
     */
    public final boolean hasObbJson() {
        try {
            String[] list = getAssets().list("json_info");
            if (list == null) {
                list = new String[0];
            }
            // Same exact-match rule as hasExternalDataJson, for obb.json.
            return StdlibHelpers.contains(list, "obb.json");
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so the compiler accepts a checked
        // exception; the cast is erased, so the original object is thrown unchanged. The declared
        // return lets callers write throw sneakyThrow(e) to end a path.
        throw (T) thrown;
    }

    /** Listens for touch events and executes the [onTouchDown] callback. */
    public static final class TouchDownListener implements View.OnTouchListener {
        public final NoArgFunction<UnitValue> onTouchDown;

        public TouchDownListener(NoArgFunction<UnitValue> onTouchDown) {
            KotlinChecks.checkNotNullParameter(onTouchDown, "onTouchDown");
            this.onTouchDown = onTouchDown;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            KotlinChecks.checkNotNullParameter(v, "v");
            KotlinChecks.checkNotNullParameter(event, "event");

            boolean processed = false;
            // Only ACTION_DOWN runs the callback and returns true; move, up and cancel events
            // return false and are left to the view.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                onTouchDown.invoke();
                processed = true;
            }
            return processed;
        }
    }
}
