/*
 * Checks the launch routing, the permission requests and the daily task-counter reset, each on
 * AppTestCase's fresh server and device. SplashActivity opens LoginActivity with no stored user
 * and HomeActivity after signIn. The permission tests deliver answers through answer() and check
 * whether a new ACTION_REQUEST_PERMISSIONS intent follows. The last test sets an old task date in
 * Preferences and checks that SplashActivity and MainActivity reset the counters.
 */
package com.pelrorex.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.pelrorex.channel.activity.HomeActivity;
import com.pelrorex.channel.activity.LoginActivity;
import com.pelrorex.channel.activity.MainActivity;
import com.pelrorex.channel.activity.RegisterActivity;
import com.pelrorex.channel.activity.SplashActivity;
import com.pelrorex.channel.utils.Preferences;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

/** The launch and the day reset of the task counters. */
public class LaunchTest extends AppTestCase {

    @Test
    public void launchFetchesSettingsAndOpensLogin() throws Exception {
        // The launch intent from the package manager makes Splash start as it would from the
        // launcher.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        follow(splash, LoginActivity.class);
        // Settings arrive from the server's thread, so the test waits until both values are stored
        // rather than asserting at once.
        waitFor(() -> Preferences.getMaxAdClick() == 12 && !Preferences.getFPFF().isEmpty());
        assertEquals("1", Preferences.getTaskCount());
    }

    @Test
    public void storedUserOpensHome() throws Exception {
        // signIn stores the user data and id in Preferences, which is what sends Splash to
        // HomeActivity instead of LoginActivity.
        signIn("9876543210", "Asha");
        follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), HomeActivity.class);
    }

    @Test
    public void deniedPhonePermissionIsAskedAgainAndAGrantGoesOn() {
        // Only the phone permission is denied; the other two stay granted from setUpDevice.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        String[] asked = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.INSTALL_PACKAGES};
        // Splash asks for all three permissions in one request even though only one is missing.
        assertArrayEquals(asked, shadowOf(splash).getLastRequestedPermission().requestedPermissions);
        // Robolectric records a permission request as a started activity with
        // ACTION_REQUEST_PERMISSIONS.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
        // With a rationale to show, a denial must lead Splash to ask again, as the next assertion
        // checks.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        answer(splash, 1990, asked, new int[]{PackageManager.PERMISSION_DENIED, 0, 0});
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
        // The -1 results for the other two permissions do not stop Splash: the phone permission
        // alone decides that it moves on to Login.
        answer(splash, 1990, asked, new int[]{PackageManager.PERMISSION_GRANTED, -1, -1});
        follow(splash, LoginActivity.class);
    }

    /** After "Don't ask again" Android refuses at once; a phone without telephony has no device id. */
    @Test
    public void noScreenAsksForThePhonePermissionInALoop() {
        String[] phone = {Manifest.permission.READ_PHONE_STATE};
        shadowOf(app).denyPermissions(phone);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Clears the first request so any started intent found later comes from the answer.
        shadowOf(splash).clearNextStartedActivities();
        // The rationale is not set here, so this denial stands for "Don't ask again" and Splash
        // must continue to Login without asking.
        answer(splash, 1990, phone, new int[]{PackageManager.PERMISSION_DENIED});
        follow(splash, LoginActivity.class);

        ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));
        for (Class<? extends Activity> screen : Arrays.asList(LoginActivity.class, RegisterActivity.class)) {
            // With the shadow reporting no phone-state permission, each screen must request it on
            // creation.
            telephony.setReadPhoneStatePermission(false);
            ActivityController<? extends Activity> refused = Robolectric.buildActivity(screen).setup();
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                    shadowOf(refused.get()).getNextStartedActivity().getAction());
            answer(refused.get(), 100, phone, new int[]{PackageManager.PERMISSION_DENIED});
            // Pausing and resuming reruns onResume, where a screen that asked again would loop; no
            // new request may appear.
            refused.pause().resume();
            assertNull(shadowOf(refused.get()).getNextStartedActivity());

            telephony.setReadPhoneStatePermission(true);
            // A null device id stands for a phone without telephony; the permission is present, so
            // no request may be made.
            telephony.setDeviceId(null);
            Activity noTelephony = Robolectric.buildActivity(screen).setup().get();
            assertNull(shadowOf(noTelephony).getLastRequestedPermission());
        }
    }

    /** Delivers the user's answer as Android does, which first ends the pending request. */
    private static void answer(Activity activity, int code, String[] asked, int[] results) {
        // Clears the Activity's private pending-request flag so a request made inside
        // onRequestPermissionsResult is recorded.
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        activity.onRequestPermissionsResult(code, asked, results);
    }

    @Test
    public void aNewDayResetsTheTaskCounters() {
        // A stored date unlike today's counts as a new day, so Splash resets the count to "1".
        Preferences.setTaskDate("20000101");
        Preferences.setTaskCount("4");
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals("1", Preferences.getTaskCount());

        Preferences.setTaskDate("20000101");
        Preferences.setTaskCount("5");
        Preferences.setTaskFlag("1");
        // Both extras are empty, so MainActivity runs its day check with no fragment named by the
        // intent.
        Intent intent = new Intent(app, MainActivity.class).putExtra("isFromNotification", "")
                .putExtra("SetFragment", "");
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        assertEquals("1", Preferences.getTaskCount());
        assertEquals("0", Preferences.getTaskFlag());

        // The reset above stored today's date, so this second start keeps the count at "3".
        Preferences.setTaskCount("3");
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        assertEquals("3", Preferences.getTaskCount());
    }
}
