/*
 * Robolectric tests that set up MainActivity and check the texts, checkbox state and mode field it
 * shows. The first run has no package installed and no storage permission. Later runs follow a
 * package record installed on the shadow package manager and write permission granted on the
 * shadow application.
 */
package com.lanredex.container;

import android.Manifest;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreenTest {
    /**
     * Runs a new MainActivity through create, start and resume via setup(), so each call reads
     * whatever package and permission state exists at that moment.
     */
    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void screenShowsTheTargetAndWhatRefreshStateComputed() {
        MainActivity activity = start();
        assertEquals("Sample Game", activity.views.targetAppName.getText().toString());
        assertEquals("Version 1.1, 50.0 MiB", activity.views.targetAppAdditionalInfo.getText().toString());
        assertEquals("Install", activity.views.installAppText.getText().toString());
        assertEquals(0, activity.mode);
        assertEquals("Not granted", activity.views.sdPermissionsStatus.getText().toString());
        assertFalse(activity.views.sdCardPermissionsCheckbox.isChecked());

        // A record under the target package name with versionCode 1 is expected to turn the button
        // into Update, while versionCode 2 in the next test is expected to leave Install.
        PackageInfo older = new PackageInfo();
        older.packageName = "com.example.target";
        older.versionCode = 1;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(older);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A fresh activity is needed because the first one was set up before the package and
        // permission existed.
        activity = start();
        assertEquals("Update", activity.views.installAppText.getText().toString());
        assertEquals(1, activity.mode);
        assertEquals("Granted", activity.views.sdPermissionsStatus.getText().toString());
        assertTrue(activity.views.sdCardPermissionsCheckbox.isChecked());
    }

    @Test
    public void sameOrNewerInstalledVersionShowsInstall() {
        PackageInfo same = new PackageInfo();
        same.packageName = "com.example.target";
        same.versionCode = 2;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(same);
        assertEquals("Install", start().views.installAppText.getText().toString());
    }
}
