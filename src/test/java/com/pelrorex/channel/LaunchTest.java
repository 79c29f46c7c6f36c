package com.pelrorex.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.pelrorex.channel.activity.HomeActivity;
import com.pelrorex.channel.activity.LoginActivity;
import com.pelrorex.channel.activity.MainActivity;
import com.pelrorex.channel.activity.SplashActivity;
import com.pelrorex.channel.utils.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** Job 1 (launch) and the day reset of the task counters. */
public class LaunchTest extends AppTestCase {

    @Test
    public void launchFetchesSettingsAndOpensLogin() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        follow(splash, LoginActivity.class);
        waitFor(() -> Preferences.getMaxAdClick() == 12 && !Preferences.getFPFF().isEmpty());
        assertEquals("1", Preferences.getTaskCount());
    }

    @Test
    public void storedUserOpensHome() throws Exception {
        signIn("9876543210", "Asha");
        follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), HomeActivity.class);
    }

    @Test
    public void deniedPhonePermissionIsAskedAgainAndAGrantGoesOn() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        String[] asked = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.INSTALL_PACKAGES};
        assertArrayEquals(asked, shadowOf(splash).getLastRequestedPermission().requestedPermissions);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
        answer(splash, asked, new int[]{PackageManager.PERMISSION_DENIED, 0, 0});
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
        answer(splash, asked, new int[]{PackageManager.PERMISSION_GRANTED, -1, -1});
        follow(splash, LoginActivity.class);
    }

    /** Delivers the user's answer as Android does, which first ends the pending request. */
    private static void answer(SplashActivity splash, String[] asked, int[] results) {
        ReflectionHelpers.setField(splash, "mHasCurrentPermissionsRequest", false);
        splash.onRequestPermissionsResult(1990, asked, results);
    }

    @Test
    public void aNewDayResetsTheTaskCounters() {
        Preferences.setTaskDate("20000101");
        Preferences.setTaskCount("4");
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals("1", Preferences.getTaskCount());

        Preferences.setTaskDate("20000101");
        Preferences.setTaskCount("5");
        Preferences.setTaskFlag("1");
        Intent intent = new Intent(app, MainActivity.class).putExtra("isFromNotification", "")
                .putExtra("SetFragment", "");
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        assertEquals("1", Preferences.getTaskCount());
        assertEquals("0", Preferences.getTaskFlag());

        Preferences.setTaskCount("3");
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        assertEquals("3", Preferences.getTaskCount());
    }
}
