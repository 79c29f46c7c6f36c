/*
 * Exercises the screens reached from HomeActivity: the network tile, the notification, profile,
 * WhatsApp and more-apps fragments, the coin screen, and MainActivity's choice of fragment from
 * its extras. Most tests sign in a user on the server replacement, open a screen with open() or a
 * built intent, and use waitFor wherever the content comes from a server reply. They then check
 * row texts, stored texts, clipboard contents, toasts or started intents. rowText builds one
 * adapter row to read a TextView in it, and clip reads the text of the clipboard's first item.
 */
package com.pelrorex.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrorex.channel.activity.HomeActivity;
import com.pelrorex.channel.activity.MainActivity;
import com.pelrorex.channel.activity.RedeemActivity;
import com.pelrorex.channel.activity.WebPageActivity;
import com.pelrorex.channel.fragment.BalanceFragment;
import com.pelrorex.channel.fragment.GroupFragment;
import com.pelrorex.channel.fragment.InviteFragment;
import com.pelrorex.channel.fragment.MoreAppFragment;
import com.pelrorex.channel.fragment.NotificationFragment;
import com.pelrorex.channel.fragment.PaytmRequestFragment;
import com.pelrorex.channel.fragment.PaytmTransactionFragment;
import com.pelrorex.channel.fragment.ProfileFragment;
import com.pelrorex.channel.fragment.ReceiveHistoryFragment;
import com.pelrorex.channel.fragment.RechargeFragment;
import com.pelrorex.channel.fragment.TodayTaskFragment;
import com.pelrorex.channel.fragment.WhatsAppFragment;
import com.pelrorex.channel.utils.Constants;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Network, notifications, profile, WhatsApp, more apps, MainActivity's fragments, the coin screen
 * and HomeActivity's options menu.
 */
public class ScreensTest extends AppTestCase {

    @Test
    public void networkTileShowsWhoJoinedWithMyCode() throws Exception {
        // The signed-in user's referral code links the second registration to it; the third user
        // registers with no code.
        String code = signIn("9000000001", "Ravi").getString(Constants.refrell_code);
        register("9000000002", "Meena", code);
        register("9000000003", "Dev", "");
        HomeActivity home = home();
        home.findViewById(R.id.llNetwork).performClick();
        idle();
        AdapterView<?> grid = home.findViewById(R.id.gvGroup);
        waitFor(() -> grid.getAdapter() != null);
        // One row only: the user who joined without the code is not part of the network.
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Meena", rowText(grid, 0, R.id.tvUserName));
        assertEquals("9000000002", rowText(grid, 0, R.id.tvMobileNo));
    }

    @Test
    public void notificationsListTheServersRowsAndPullReloads() throws Exception {
        signIn("9000000001", "Asha");
        MainActivity main = open(home(), R.id.Notifications, MainActivity.class);
        AdapterView<?> list = main.findViewById(R.id.lvNotification);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Welcome Asha to the channel!", rowText(list, 0, R.id.tvNotification));
        // The row shows the date the notification was created, which is today, in dd-MMM-yyyy with
        // the default locale.
        assertEquals(new SimpleDateFormat("dd-MMM-yyyy").format(new Date()), rowText(list, 0, R.id.tvDate));

        // Registering another user makes the server hold a second welcome notification for the
        // reload to pick up.
        register("9000000002", "Bala", "");
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refresh_layout);
        swipe.setRefreshing(true);   // as a pull does, before it calls the listener
        // SwipeRefreshLayout offers no public way to fire its listener, so the private mListener
        // is called directly, as a pull would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // Waiting for refreshing to turn off shows that the reload's reply handler ended the
        // spinner as well as replacing the rows.
        waitFor(() -> list.getAdapter().getCount() == 2 && !swipe.isRefreshing());
        // The newer welcome is listed first, at row 0.
        assertEquals("Welcome Bala to the channel!", rowText(list, 0, R.id.tvNotification));
    }

    @Test
    public void profileShowsTheStoredUserAndCopiesTheCode() throws Exception {
        String code = signIn("9000000001", "Asha").getString(Constants.refrell_code);
        MainActivity main = open(home(), R.id.Profile, MainActivity.class);
        // The expected strings keep the labels' spacing exactly as the screen sets it.
        assertEquals("User Name:- Asha", text(main, R.id.tvUserName));
        assertEquals("Mobile No:-9000000001", text(main, R.id.tvMobileNo));
        assertEquals("Refer:- " + code, text(main, R.id.tvRefer));
        main.findViewById(R.id.ivCopyRefer).performClick();
        assertEquals(code, clip(main));
        assertEquals("Referal Code Copied to Clipboard", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void whatsAppShowsCopiesAndChatsWithTheNumber() throws Exception {
        signIn("9000000001", "Asha");
        MainActivity main = open(home(), R.id.WhatsApp, MainActivity.class);
        // The number comes from the server reply, so the test waits for it to appear.
        String number = "+91 90000 00000";
        waitFor(() -> number.equals(text(main, R.id.tvWhatsAppNo)));
        main.findViewById(R.id.ibtnCopy).performClick();
        assertEquals(number, clip(main));
        assertEquals("Copy to Chipboard.", ShadowToast.getTextOfLatestToast());

        // Clears the intents started earlier so the next one found is the chat intent.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.ibtnWhatsApp).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, chat.getAction());
        // An smsto URI with the shown number, addressed to the WhatsApp package, opens a chat with
        // that number.
        assertEquals("smsto:" + number, chat.getData().toString());
        assertEquals("com.whatsapp", chat.getPackage());
    }

    @Test
    public void moreAppsShowsTheFixedRowAndCopiesItsCode() {
        // No sign-in or waiting is needed: the list has a single row built into the app, so it is
        // ready once the screen is built.
        MainActivity main = open(home(), R.id.MoreApp, MainActivity.class);
        AdapterView<?> list = main.findViewById(R.id.lvMoreApp);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Diwali Crackers", ((TextView) row.findViewById(R.id.tvAppName)).getText().toString());
        assertEquals("456ZZZ", ((TextView) row.findViewById(R.id.tvRefferCode)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.ivAppName)).getDrawable());
        row.findViewById(R.id.ibtnCopy).performClick();
        assertEquals("456ZZZ", clip(main));
        assertEquals("Copy to Chipboard.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mainActivityShowsTheFragmentItsExtrasName() throws Exception {
        signIn("9000000001", "Asha");
        // Each pair gives isFromNotification, then SetFragment; the last pair picks a fragment
        // through SetFragment alone.
        String[][] extras = {{"notification", ""}, {"wallet", ""}, {app.getString(R.string.TodayTask), ""},
                {"", app.getString(R.string.Profile)}};
        Class<?>[] fragments = {NotificationFragment.class, PaytmTransactionFragment.class,
                TodayTaskFragment.class, ProfileFragment.class};
        int[] titles = {R.string.Notifications, R.string.WalletTransaction, R.string.TodayTask, R.string.Profile};
        for (int i = 0; i < extras.length; i++) {
            Intent intent = new Intent(app, MainActivity.class).putExtra("isFromNotification", extras[i][0])
                    .putExtra("SetFragment", extras[i][1]);
            MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            assertEquals(fragments[i], shown(main).getClass());
            assertEquals(app.getString(titles[i]), main.getTitle().toString());
        }
    }

    @Test
    public void coinScreenRotatesItsImage() {
        // No user is signed in here; opening the coin screen needs none.
        WebPageActivity web = open(home(), R.id.CoinScreen, WebPageActivity.class);
        Animation spin = web.findViewById(R.id.ivRotate).getAnimation();
        assertTrue(spin instanceof RotateAnimation);
        // The spin repeats without end, with 1800 ms per turn.
        assertEquals(Animation.INFINITE, spin.getRepeatCount());
        assertEquals(1800, spin.getDuration());
    }

    @Test
    public void homeMenuOpensEachOfItsScreens() throws Exception {
        signIn("9000000001", "Asha");
        HomeActivity home = home();
        // items and fragments are matched by index: each menu item opens MainActivity showing the
        // fragment at the same position.
        int[] items = {R.id.TodayTask, R.id.Pocket, R.id.Redeem, R.id.Network, R.id.Inviteriend,
                R.id.Notifications, R.id.Profile, R.id.WhatsApp, R.id.MoreApp, R.id.Recharge, R.id.RechargeHistory};
        Class<?>[] fragments = {TodayTaskFragment.class, BalanceFragment.class, PaytmRequestFragment.class,
                GroupFragment.class, InviteFragment.class, NotificationFragment.class, ProfileFragment.class,
                WhatsAppFragment.class, MoreAppFragment.class, RechargeFragment.class, ReceiveHistoryFragment.class};
        for (int i = 0; i < items.length; i++) {
            // The same HomeActivity is reused; open clears earlier started intents, so each check
            // sees only that item's screen.
            assertEquals(fragments[i], shown(open(home, items[i], MainActivity.class)).getClass());
        }
        // These two items open their own activities rather than a MainActivity fragment.
        open(home, R.id.RedeemWallet, RedeemActivity.class);
        open(home, R.id.CoinScreen, WebPageActivity.class);
    }

    private static String rowText(AdapterView<?> list, int position, int id) {
        // A null convertView makes the adapter build a fresh row for the given position.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String clip(Activity activity) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // If nothing was copied, getPrimaryClip returns null and the test fails with an exception.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }
}
