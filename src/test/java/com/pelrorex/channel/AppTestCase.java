package com.pelrorex.channel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import appserver.AppServer;
import com.pelrorex.channel.activity.HomeActivity;
import com.pelrorex.channel.utils.Constants;
import com.pelrorex.channel.utils.Preferences;
import com.pelrorex.channel.utils.Utils;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * Shared set-up: the server replacement on 127.0.0.1 with Constants.MainUrl pointed at it, a phone's
 * permissions and device id, and the app's static flags as at a fresh start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected AppServer server;
    protected Application app;

    @Before
    public void setUpDevice() throws Exception {
        server = AppServer.start();
        Constants.MainUrl = server.url();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INSTALL_PACKAGES);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
        Utils.blockUser = false;
        Utils.checkFullscreen = false;
        Utils.Success = 0;
        Utils.Total = 0;
        Utils.isTaskInstall = false;
        Utils.isTaskFlag = false;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds; replies come from the server's thread. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not reached");
    }

    protected static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Starts the activity that the given one asked for, as Android would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            fail("expected " + expected.getSimpleName() + " but got " + next);
        }
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** HomeActivity as the launch opens it for a signed-in user, with HomeFragment shown. */
    protected static HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return home;
    }

    /** Chooses an item of HomeActivity's own options menu (Robolectric's clickMenuItem gives no title). */
    protected static void choose(HomeActivity home, int item) {
        RoboMenu menu = new RoboMenu(home);
        home.onCreateOptionsMenu(menu);
        home.onOptionsItemSelected(menu.findItem(item));
    }

    /** Chooses a menu item and builds the screen it opens. */
    protected static <T extends Activity> T open(HomeActivity home, int item, Class<T> expected) {
        shadowOf(home).clearNextStartedActivities(); // full-screen ads of earlier screens
        choose(home, item);
        T screen = follow(home, expected);
        idle();
        return screen;
    }

    /** The fragment shown in nav_contentframe. */
    protected static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_contentframe);
    }

    /** Registers a user on the server (with a referrer's code when given) and returns its reply. */
    protected static JSONObject register(String mobile, String name, String referral) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put(Constants.mobile_no, mobile);
        params.put(Constants.user_name, name);
        params.put(Constants.user_password, "secret");
        params.put(Constants.referral, referral);
        return new JSONObject(Utils.ResponsePostMethod(Constants.register, params));
    }

    /** A registered user signed in as LoginActivity leaves it: user data and id stored. */
    protected static JSONObject signIn(String mobile, String name) throws Exception {
        register(mobile, name, "");
        HashMap<String, String> params = new HashMap<>();
        params.put(Constants.mobile_no, mobile);
        params.put(Constants.user_password, "secret");
        JSONObject data = new JSONObject(Utils.ResponsePostMethod(Constants.authentication, params))
                .getJSONObject(Constants.data);
        Preferences.setDataStore(data.toString());
        Preferences.setUserId(data.getString(Constants.unique_id));
        return data;
    }
}
