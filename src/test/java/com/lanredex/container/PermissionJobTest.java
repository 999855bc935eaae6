/*
 * Robolectric tests of the permission and settings paths around the install. Storage requests show
 * up as code 1 activity starts that answer() completes, and the unknown-sources screen uses code
 * 3. The tests cover three cases: a storage grant resumes a pending install, denials lead to the
 * dialogs of PermissionDialogAction, and a restart with intent extras goes straight to installing
 * the chosen APK. The install helpers of InstallJobTest are reused for the final checks.
 */
package com.lanredex.container;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionJobTest {
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * The settings intents are built from getPackageName(), so this URI must carry the test app's
     * package name.
     */
    private static final Uri PACKAGE = Uri.parse("package:com.MonsterScope.Dawnblade.m1");

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A null intent starts the activity normally; setup drives it to resumed, which is where the
     * mod offer dialog appears.
     */
    private static MainActivity start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Answers the pending storage request (code 1) as the system's permission screen does. */
    private void answer(MainActivity activity, int result) {
        // Robolectric records requestPermissions as an activity start for result, with the
        // requested names in an extra.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, request.requestCode);
        assertArrayEquals(STORAGE, request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        if (result == PackageManager.PERMISSION_GRANTED) {
            // The grant is applied before the result arrives, so any later permission check agrees
            // with the answer delivered.
            shadowOf(app).grantPermissions(STORAGE);
        }
        // receiveResult routes the result to onRequestPermissionsResult with the names and results
        // arrays the system would send.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, STORAGE)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {result}));
    }

    private static void touchDown(MainActivity activity) {
        // Only a down event is sent; the request starts on the down, and the box stays unchecked
        // until the answer arrives.
        activity.views.sdCardPermissionsCheckbox.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    private static void clickPositive() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void storagePermissionIsRequestedByTouchAndByInstallAndTheGrantResumesTheInstall() throws Exception {
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        MainActivity activity = start(null);
        touchDown(activity);
        assertFalse(activity.views.sdCardPermissionsCheckbox.isChecked());
        answer(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals("Granted", activity.views.sdPermissionsStatus.getText().toString());
        assertTrue(activity.views.sdCardPermissionsCheckbox.isChecked());
        // This request came from the touch with no install pending, so the grant leaves the layout
        // enabled and starts nothing.
        assertTrue("no install was pending", activity.views.installAppLayout.isEnabled());

        shadowOf(app).denyPermissions(STORAGE);
        // With the permission revoked, the tap asks for it instead of installing, and the layout
        // stays enabled.
        activity.views.installAppLayout.performClick();
        assertTrue(activity.views.installAppLayout.isEnabled());
        answer(activity, PackageManager.PERMISSION_GRANTED);
        // The grant resumes the install that the tap left pending, which disables the layout and
        // starts the installer.
        assertFalse(activity.views.installAppLayout.isEnabled());
        InstallJobTest.awaitInstaller(activity);
    }

    @Test
    public void deniedWithRationaleAsksAgainAndDeniedForGoodOpensSettingsAndDropsTheInstall() {
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        MainActivity activity = start(null);
        activity.views.installAppLayout.performClick();
        answer(activity, PackageManager.PERMISSION_DENIED);
        // With the rationale flag set, the dialog's positive button asks again, so the next answer
        // finds another code 1 request.
        clickPositive();

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], false);
        answer(activity, PackageManager.PERMISSION_DENIED);
        // With the rationale flag cleared, the denial counts as final, and the positive button
        // opens this app's page in the system settings.
        clickPositive();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(PACKAGE, settings.getData());

        touchDown(activity);
        // A later grant from a touch no longer resumes the dropped install: the layout stays
        // enabled and nothing else is started.
        answer(activity, PackageManager.PERMISSION_GRANTED);
        assertTrue(activity.views.installAppLayout.isEnabled());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void unknownSourcesDialogOpensTheSettingsForResultAndTheRestartInstallsTheChosenMod() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        MainActivity activity = start(null);
        activity.views.installAppLayout.performClick();
        // Without install rights the tap starts nothing and shows the unknown-sources dialog
        // instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.views.installAppLayout.isEnabled());
        clickPositive();
        ShadowActivity.IntentForResult sources = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, sources.intent.getAction());
        assertEquals(PACKAGE, sources.intent.getData());
        assertEquals(3, sources.requestCode);

        // Resetting clears the recorded dialogs, so the check below sees only those of the
        // restarted activity.
        ShadowAlertDialog.reset();
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // The extras start the activity straight into the install with the mod chosen, so no mod
        // offer appears and install_mod.apk goes to the installer.
        Intent restart = new Intent(app, MainActivity.class).putExtra("install_app", true).putExtra("selected_mod", true);
        MainActivity restarted = start(restart);
        assertNull("no mod offer", ShadowAlertDialog.getLatestAlertDialog());
        InstallJobTest.assertInstallerReads(restarted, InstallJobTest.awaitInstaller(restarted).intent, "install_mod.apk");
    }

    @Test
    public void websiteClickOpensTheUrl() {
        MainActivity activity = start(null);
        activity.views.websiteImage.performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The URL comes from the website_url string in the test resources.
        assertEquals(Uri.parse("https://example.com/"), view.getData());
    }
}
