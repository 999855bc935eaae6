/*
 * Robolectric tests of the install path: an install tap with the mod offer declined or accepted,
 * the installer's return, the low-space refusal, and extractFiles' progress and byte copying. The
 * setup grants storage and install rights so that no permission dialog intervenes. The install
 * task runs on another thread and posts its progress to the main looper, so the tests poll for the
 * installer intent and then drain the looper. The assertions depend on the test assets under obb,
 * external_data, json_info and the two APKs.
 */
package com.lanredex.container;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowArscAssetInputStream;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

@RunWith(RobolectricTestRunner.class)
public class InstallJobTest {
    /**
     * InstallTask builds the obb and data folders from the target_app_package_name string, so this
     * constant must equal that string in the test resources for the path assertions to find the
     * files.
     */
    private static final String TARGET = "com.example.target";

    /**
     * Runs before each test, so the install passes the storage and unknown-sources checks;
     * PermissionJobTest covers the cases where they fail.
     */
    @Before
    public void allowInstall() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
    }

    /** Waits for the install task to start the system installer, then runs what it posted. */
    static ShadowActivity.IntentForResult awaitInstaller(MainActivity activity) throws InterruptedException {
        // The task starts the installer from its own thread, so the loop polls up to 1000 times at
        // 10 ms each, about 10 seconds, before giving up.
        ShadowActivity.IntentForResult started = null;
        for (int i = 0; i < 1000 && started == null; i++) {
            Thread.sleep(10);
            started = shadowOf(activity).getNextStartedActivityForResult();
        }
        assertNotNull("the installer was not started", started);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, started.intent.getAction());
        // Request code 2 is the installer return that onActivityResult handles; the return test
        // below passes the same code.
        assertEquals(2, started.requestCode);
        return started;
    }

    /** Asserts that the installer reads the bytes of [asset] through the content URI. */
    static void assertInstallerReads(MainActivity activity, Intent installer, String asset) throws Exception {
        // Reads through the intent's content URI, so the check also covers the provider that
        // serves the copied APK from the temp folder.
        try (InputStream expected = activity.getAssets().open(asset);
                InputStream read = activity.getContentResolver().openInputStream(installer.getData())) {
            assertArrayEquals(expected.readAllBytes(), read.readAllBytes());
        }
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs whatever the button click posted, so the dialog's effects
        // are in place before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void installTapCopiesDataFilesAndHandsTheApkToTheInstaller() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup drives the activity to resumed, and the mod offer is then the latest dialog; the
        // negative button declines the mod, so install.apk is the APK expected.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        activity.views.installAppLayout.performClick();
        // The layout is disabled as soon as the tap is handled, before any progress has been
        // posted.
        assertFalse(activity.views.installAppLayout.isEnabled());

        ShadowActivity.IntentForResult started = awaitInstaller(activity);
        assertEquals("content", started.intent.getData().getScheme());
        // The flags are masked because the intent may carry other flags besides the read grant.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, started.intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        assertInstallerReads(activity, started.intent, "install.apk");

        // The sizes come from the test assets: the main obb of 20000 bytes and the patch of 300
        // under the obb folder, and settings.dat of 500 under the data folder.
        File android = new File(Environment.getExternalStorageDirectory(), "Android");
        assertEquals(20000, new File(android, "obb/" + TARGET + "/main.1.com.example.target.obb").length());
        assertEquals(300, new File(android, "obb/" + TARGET + "/textures/patch.1.com.example.target.obb").length());
        assertEquals(500, new File(android, "data/" + TARGET + "/settings.dat").length());

        List<String> labels = new ArrayList<>();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Running the posted ProgressUpdater tasks one at a time and reading the label after each
        // records the intermediate labels; a single idle would leave only the last.
        while (!looper.isIdle()) {
            looper.runOneTask();
            labels.add(activity.views.installAppText.getText().toString());
        }
        // Install 40% is the first chunk of the main obb, 8192 of the 20300 obb bytes, shown with
        // the install_progress format.
        assertTrue(labels.toString(), labels.contains("Install 40%"));
        // The last update carries 100, so the title appears alone and the layout is enabled again.
        assertEquals("Install", labels.get(labels.size() - 1));
        assertTrue(activity.views.installAppLayout.isEnabled());
    }

    @Test
    public void yesInTheModOfferInstallsTheModApk() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The positive button accepts the mod offer, so the installer must receive install_mod.apk
        // instead of install.apk.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        activity.views.installAppLayout.performClick();
        assertInstallerReads(activity, awaitInstaller(activity).intent, "install_mod.apk");
    }

    @Test
    public void installerReturnEmptiesTheTempFolderAndLaunchesTheTargetOnlyOnSuccess() throws Exception {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName launcher = new ComponentName(TARGET, TARGET + ".Main");
        // Registers a launcher activity for the target package so that a successful install has
        // something to start.
        packages.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, filter);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Placing the file in a subfolder checks that the return removes nested content and then
        // the folder itself.
        File copied = new File(activity.tempFolder(), "sub/app1.apk");
        copied.getParentFile().mkdirs();
        copied.createNewFile();
        // A cancelled install still deletes the temp folder, but starts nothing and leaves the
        // activity running.
        activity.onActivityResult(2, Activity.RESULT_CANCELED, null);
        assertFalse(activity.tempFolder().exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        // The file is recreated because the first return deleted the whole folder.
        copied.getParentFile().mkdirs();
        copied.createNewFile();
        // On success the folder is deleted again, the target's launcher activity is started and
        // the activity finishes.
        activity.onActivityResult(2, Activity.RESULT_OK, null);
        assertFalse(activity.tempFolder().exists());
        assertEquals(launcher, shadowOf(activity).getNextStartedActivity().getComponent());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notEnoughSpaceShowsTheDialogAndStartsNothing() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With the capacity box unchecked, the tap shows the Not enough space dialog, keeps the
        // layout enabled and starts no task.
        activity.views.remainingCapacityCheckbox.setChecked(false);
        activity.views.installAppLayout.performClick();
        assertEquals("Not enough space", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(activity.views.installAppLayout.isEnabled());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void extractFilesReportsRisingProgressAndCopiesInChunksByteForByte() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        File target = new File(activity.getCacheDir(), "extracted");
        List<Integer> progress = new ArrayList<>();
        // extractFiles is called directly here, on the test thread, so the callback adds to the
        // list with no looper involved.
        activity.extractFiles("obb", "json_info/obb.json", target, percent -> {
            progress.add(percent);
            return unnamed.UnitValue.INSTANCE;
        });
        // 8192, 16384 and 20000 of the long entry, then the short one, of 20300 bytes in all.
        assertEquals(Arrays.asList(0, 40, 80, 98, 100), progress);
        // The patch file sits in a subfolder, so the copy must also create the folders of nested
        // entry names.
        for (String name : new String[] {"main.1.com.example.target.obb", "textures/patch.1.com.example.target.obb"}) {
            byte[] expected = activity.getAssets().open("obb/" + name).readAllBytes();
            assertArrayEquals(name, expected, java.nio.file.Files.readAllBytes(new File(target, name).toPath()));
        }
    }

    /** Asset streams that return at most 1000 bytes a read, as a device's compressed assets may. */
    @Implements(AssetManager.AssetInputStream.class)
    public static class ShortAssetReads extends ShadowArscAssetInputStream {
        @RealObject AssetManager.AssetInputStream stream;

        @Implementation
        protected int read(byte[] b, int off, int len) throws IOException {
            // The reflector calls the real read, bypassing this shadow, which avoids recursion;
            // the length is capped at 1000 bytes.
            return reflector(StreamReflector.class, stream).read(b, off, Math.min(len, 1000));
        }
    }

    @ForType(AssetManager.AssetInputStream.class)
    interface StreamReflector {
        @Direct
        int read(byte[] b, int off, int len) throws IOException;
    }

    /**
     * The Config installs ShortAssetReads for this test only. Each 8192-byte chunk then takes
     * several reads, so the files match only if the copy writes exactly the count each read
     * returns and keeps reading the same stream until it ends.
     */
    @Test
    @Config(shadows = ShortAssetReads.class)
    public void extractFilesKeepsReadingTheSameStreamAfterAShortRead() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        File target = new File(activity.getCacheDir(), "extracted");
        // Progress is ignored here; only the copied bytes are checked.
        activity.extractFiles("obb", "json_info/obb.json", target, percent -> unnamed.UnitValue.INSTANCE);
        for (String name : new String[] {"main.1.com.example.target.obb", "textures/patch.1.com.example.target.obb"}) {
            byte[] expected = activity.getAssets().open("obb/" + name).readAllBytes();
            assertArrayEquals(name, expected, java.nio.file.Files.readAllBytes(new File(target, name).toPath()));
        }
    }
}
