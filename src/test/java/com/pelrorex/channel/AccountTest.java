/*
 * Drives the sign-up, login, home and invite screens under Robolectric by clicking views and
 * typing into fields. Each test then checks the toasts shown, the activity a screen starts,
 * whether it finishes, and what is stored in Preferences. Helpers inherited from AppTestCase sign
 * users in, follow started activities and wait for background work. The private helpers at the end
 * type text, tap a button and check the resulting toast and focus, and inspect the share chooser
 * an invite opens.
 */
package com.pelrorex.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.pelrorex.channel.activity.HomeActivity;
import com.pelrorex.channel.activity.LoginActivity;
import com.pelrorex.channel.activity.MainActivity;
import com.pelrorex.channel.activity.RegisterActivity;
import com.pelrorex.channel.activity.SplashActivity;
import com.pelrorex.channel.fragment.BalanceFragment;
import com.pelrorex.channel.fragment.GroupFragment;
import com.pelrorex.channel.fragment.HomeFragment;
import com.pelrorex.channel.fragment.PaytmRequestFragment;
import com.pelrorex.channel.fragment.TodayTaskFragment;
import com.pelrorex.channel.utils.Constants;
import com.pelrorex.channel.utils.Preferences;
import com.pelrorex.channel.utils.Utils;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Register, log in, the home menu, the invite screen, and the checks of both forms. */
public class AccountTest extends AppTestCase {

    @Test
    public void signUpWithAReferrersCodeClosesTheScreen() throws Exception {
        // The returned record's refrell_code is the code the second user joins with.
        String code = signIn("9000000001", "Ravi").getString(Constants.refrell_code);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnSignUp).performClick();
        RegisterActivity reg = follow(login, RegisterActivity.class);
        // The code button first fills the field with the RefrellCode string; the real code is
        // typed over it next.
        reg.findViewById(R.id.ibtnCode).performClick();
        assertEquals(reg.getString(R.string.RefrellCode), text(reg, R.id.etReferralCode));
        type(reg, R.id.etReferralCode, code);
        type(reg, R.id.etMobileNo, "9000000002");
        type(reg, R.id.etName, "Meena");
        type(reg, R.id.etPassword, "secret");
        type(reg, R.id.etConfirmPassword, "secret");
        reg.findViewById(R.id.btnRegister).performClick();
        // The toast names the referrer, showing the typed code was matched to Ravi's account.
        waitForToast("Registration successful, you joined Ravi's network");
        assertTrue(reg.isFinishing());
    }

    @Test
    public void logInFromLaunchStoresTheUserAndOpensHome() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put(Constants.mobile_no, "9000000001");
        params.put(Constants.user_name, "Asha");
        params.put(Constants.user_password, "secret");
        params.put(Constants.gcm_id, "push-of-asha");
        // Registers the account through the HTTP helper directly, so the test can start from the
        // splash screen with an existing user.
        Utils.ResponsePostMethod(Constants.register, params);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waits until the splash screen has stored a limit of 12. Lowering it to 3 means the 12
        // checked after login must have been written again by the login.
        waitFor(() -> Preferences.getMaxAdClick() == 12);
        Preferences.setMaxAdClick(3);   // so that the login's own max_click shows
        LoginActivity login = follow(splash, LoginActivity.class);
        type(login, R.id.etMobileNo, "9000000001");
        type(login, R.id.etPassword, "secret");
        login.findViewById(R.id.btnLogin).performClick();
        // The login request runs in the background, so the test waits for the screen to finish
        // instead of checking right after the click.
        waitFor(login::isFinishing);

        HomeActivity home = follow(login, HomeActivity.class);
        assertEquals("", home.getIntent().getStringExtra("isFromNotification"));
        JSONObject data = new JSONObject(Preferences.getDataStore());
        assertEquals("Asha", data.getString(Constants.user_name));
        // The stored user id equals the record's unique_id, the value later requests such as
        // NiceWorkRequest send.
        assertEquals(data.getString(Constants.unique_id), Preferences.getUserId());
        assertEquals(12, Preferences.getMaxAdClick());
        assertEquals("push-of-asha", Preferences.getGCMID());
    }

    @Test
    public void homeTilesSwapScreensInviteSharesTheCodeAndLogoutLeaves() throws Exception {
        String code = signIn("9000000001", "Asha").getString(Constants.refrell_code);
        HomeActivity home = home();
        assertTrue(shown(home) instanceof HomeFragment);
        // The three arrays are matched by index: tile i must open screens[i] titled titles[i], and
        // back must return to HomeFragment each time.
        int[] tiles = {R.id.llTodayTask, R.id.llPocket, R.id.llRedeem, R.id.llNetwork};
        Class<?>[] screens = {TodayTaskFragment.class, BalanceFragment.class, PaytmRequestFragment.class,
                GroupFragment.class};
        String[] titles = {"Today Task", "Pocket", "Redeem", "Network"};
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            idle();
            assertEquals(screens[i], shown(home).getClass());
            assertEquals(titles[i], home.getTitle().toString());
            home.onBackPressed();
            idle();
            assertTrue(shown(home) instanceof HomeFragment);
        }

        // Clears the activities started so far, so the next one taken is the one the Invite tile
        // launches.
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.llInvite).performClick();
        assertSharesInvite(home, code);

        home.findViewById(R.id.llLogout).performClick();
        assertEquals("", Preferences.getUserId());
        assertTrue(home.isFinishing());
        follow(home, LoginActivity.class);
    }

    @Test
    public void inviteScreenFromTheMenuShowsAndSharesTheCode() throws Exception {
        String code = signIn("9000000001", "Asha").getString(Constants.refrell_code);
        // The Inviteriend menu title makes MainActivity show the invite screen, whose code field
        // must match the signed-in user's code.
        MainActivity main = open(home(), R.id.Inviteriend, MainActivity.class);
        assertEquals(code, text(main, R.id.tvReferralCode));
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.btnShare).performClick();
        assertSharesInvite(main, code);
    }

    @Test
    public void signUpChecksRunInOrderAndStopAtTheFirst() throws Exception {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Each step fixes only the last complaint, so every check is hit in turn: empty number,
        // under 10 digits, missing referral code, name, password, confirmation, then a mismatch.
        tap(reg, R.id.btnRegister, R.string.enter_mobileno, R.id.etMobileNo);
        type(reg, R.id.etMobileNo, "98765");
        tap(reg, R.id.btnRegister, R.string.enter_mobileno10, R.id.etMobileNo);
        type(reg, R.id.etMobileNo, " 9876543210 ");   // spaces around are harmless
        tap(reg, R.id.btnRegister, R.string.enter_referralcode, R.id.etReferralCode);
        type(reg, R.id.etReferralCode, "CHANNEL1");
        tap(reg, R.id.btnRegister, R.string.enter_name, R.id.etName);
        type(reg, R.id.etName, "Asha");
        tap(reg, R.id.btnRegister, R.string.enter_password, R.id.etPassword);
        type(reg, R.id.etPassword, "secret");
        tap(reg, R.id.btnRegister, R.string.enter_confirm_password, R.id.etConfirmPassword);
        // The trailing space is kept for passwords, so "secret" and "secret " differ and the match
        // check fails.
        type(reg, R.id.etConfirmPassword, "secret ");
        tap(reg, R.id.btnRegister, R.string.pass_match, R.id.etConfirmPassword);
        // nothing was sent: the number is still free
        assertTrue(register("9876543210", "Asha", "").getBoolean(Constants.flag));
    }

    @Test
    public void logInChecksRunInOrder() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // 0 skips the focus assertion for login's checks.
        tap(login, R.id.btnLogin, R.string.enter_mobileno, 0);
        type(login, R.id.etMobileNo, "98765");
        tap(login, R.id.btnLogin, R.string.enter_mobileno10, 0);
        // A 12-digit number passes the length check, so the next complaint is the missing
        // password.
        type(login, R.id.etMobileNo, "987654321012");   // only a short number is refused
        tap(login, R.id.btnLogin, R.string.enter_password, 0);
    }

    @Test
    public void aWrongPasswordShowsTheRefusalAndStaysOnLogin() throws Exception {
        register("9000000001", "Asha", "");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etMobileNo, "9000000001");
        type(login, R.id.etPassword, "secret1");
        // Cleared so the null check below sees only activities started by this click.
        shadowOf(login).clearNextStartedActivities();
        login.findViewById(R.id.btnLogin).performClick();
        waitForToast("Wrong mobile number or password");
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", Preferences.getUserId());
    }

    /**
     * Sets the text on the field directly; no key events or input method are simulated.
     */
    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /** Taps the button and expects the message (and, when given, the field put in focus). */
    private static void tap(Activity activity, int button, int message, int focused) {
        activity.findViewById(button).performClick();
        // Only the latest toast is compared, so the expected message must be the last toast the
        // click showed.
        assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
        if (focused != 0) {
            // The form must also move focus to the field it complained about.
            assertTrue(activity.findViewById(focused).isFocused());
        }
    }

    private static void assertSharesInvite(Activity from, String code) {
        Intent chooser = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The text must hold the code between the label "Refer Code :-" and a newline, so a code
        // with extra characters on either side fails.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Refer Code :-" + code + "\n"));
    }
}
