/*
 * Checks the wallet screens under Robolectric: the pocket figures, the withdrawal and recharge
 * forms and their checks, both history lists, the redeem tabs, and how the wallet history adapter
 * draws its rows. Most tests first give the user a Rs. 5.00 balance through richUser. They then
 * reach a screen by a home tile or a menu item and read the fragment shown in its frame. post
 * sends a request straight to the server, so history rows exist before a list opens. Replies are
 * awaited with waitFor, waitForToast and firstRow.
 */
package com.pelrorex.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelrorex.channel.activity.HomeActivity;
import com.pelrorex.channel.activity.MainActivity;
import com.pelrorex.channel.activity.RedeemActivity;
import com.pelrorex.channel.adapter.WalletHistoryAdapter;
import com.pelrorex.channel.fragment.PaytmRequestFragment;
import com.pelrorex.channel.fragment.PaytmTransactionFragment;
import com.pelrorex.channel.utils.Constants;
import com.pelrorex.channel.utils.Preferences;
import com.pelrorex.channel.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Pocket, withdrawal, its history, the redeem screen, recharge and its history. */
public class WalletTest extends AppTestCase {
    /**
     * Ten digits, so it passes the length check that "98765" fails; the history rows are checked
     * against it.
     */
    private static final String PHONE = "9123456789";

    @Test
    public void pocketShowsTheFourFiguresAndAPullReloadsThem() throws Exception {
        // The referral code is kept so that a further registration with it can raise the referral
        // credit.
        String code = richUser();
        HomeActivity home = home();
        View pocket = tile(home, R.id.llPocket);
        assertEquals("Pocket", home.getTitle().toString());
        // Total 5.00 is earning 0.00 plus referral 5.00, with nothing paid out yet.
        waitFor(() -> "5.00".equals(text(pocket, R.id.tvTotalEarning)));
        assertEquals("0.00", text(pocket, R.id.tvEarning));
        assertEquals("5.00", text(pocket, R.id.tvReferral));
        assertEquals("0.00", text(pocket, R.id.tvPaytm));

        // A further user registering with the same code adds another Rs. 5.00, seen only after a
        // pull: 10.00 in all.
        register("9000000003", "Meena", code);
        SwipeRefreshLayout swipe = pocket.findViewById(R.id.main_swipe);
        pull(swipe);
        waitFor(() -> "10.00".equals(text(pocket, R.id.tvTotalEarning)));
        assertEquals("10.00", text(pocket, R.id.tvReferral));
        // The spinner is gone once the reload's reply has been shown.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void redeemTileSendsAWithdrawalClearsTheFormAndLowersTheBalance() throws Exception {
        richUser();
        HomeActivity home = home();
        View form = tile(home, R.id.llRedeem);
        fill(form, PHONE, "2");
        form.findViewById(R.id.btnPaytmRequest).performClick();
        // The fields are emptied only after the success toast.
        waitForToast("Withdrawal request of Rs. 2.00 submitted");
        assertEquals("", text(form, R.id.etMobileNo));
        assertEquals("", text(form, R.id.etAmount));

        // Back returns to the tiles. The pocket then shows total 3.00, which is 5.00 less the 2.00
        // withdrawn, and that 2.00 appears under tvPaytm.
        home.onBackPressed();
        View pocket = tile(home, R.id.llPocket);
        waitFor(() -> "3.00".equals(text(pocket, R.id.tvTotalEarning)));
        assertEquals("2.00", text(pocket, R.id.tvPaytm));

        home.onBackPressed();
        View again = tile(home, R.id.llRedeem);
        fill(again, PHONE, "1");
        server.stop(); // no reply: the user is told, and the form is kept
        again.findViewById(R.id.btnPaytmRequest).performClick();
        waitForToast(app.getString(R.string.no_reply));
        assertEquals("1", text(again, R.id.etAmount));
    }

    @Test
    public void withdrawalHistoryListsTheRowInRedeemAndFromAWalletNotice() throws Exception {
        richUser();
        // A withdrawal of 2 is sent directly, so the history holds one Pending row dated today.
        post(Constants.WalletWithdrawal, Constants.mobile_no, PHONE, Constants.amount, "2",
                Constants.wallet_name, "Paytm");
        RedeemActivity redeem = Robolectric.buildActivity(RedeemActivity.class).setup().get();
        // The History tab swaps the redeem frame over to the list.
        redeem.findViewById(R.id.tvHistory).performClick();
        checkWithdrawalRow(firstRow(content(redeem, R.id.nav_redeemframe), R.id.lvWalletHistory));

        // The notification extra "wallet" makes MainActivity open the same history list, titled
        // Wallet Transactions.
        Intent notice = new Intent(app, MainActivity.class).putExtra("isFromNotification", "wallet");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, notice).setup().get();
        assertEquals("Wallet Transactions", main.getTitle().toString());
        checkWithdrawalRow(firstRow(content(main, R.id.nav_contentframe), R.id.lvWalletHistory));
    }

    @Test
    public void redeemScreenFromTheMenuSwapsTabsAndBackCloses() throws Exception {
        signIn("9000000001", "Asha");
        HomeActivity home = home();
        // The menu item starts RedeemActivity, which opens on the request fragment.
        shadowOf(home).clickMenuItem(R.id.RedeemWallet);
        RedeemActivity redeem = follow(home, RedeemActivity.class);
        TextView redeemTab = redeem.findViewById(R.id.tvRedeem);
        TextView historyTab = redeem.findViewById(R.id.tvHistory);
        assertTrue(frame(redeem, R.id.nav_redeemframe) instanceof PaytmRequestFragment);

        historyTab.performClick();
        idle();
        assertTrue(frame(redeem, R.id.nav_redeemframe) instanceof PaytmTransactionFragment);
        // The selected tab gets the white header drawable and the other a transparent colour, and
        // this is checked in both directions.
        assertSelected(historyTab, redeemTab);

        redeemTab.performClick();
        idle();
        assertTrue(frame(redeem, R.id.nav_redeemframe) instanceof PaytmRequestFragment);
        assertSelected(redeemTab, historyTab);

        redeem.findViewById(R.id.iBBack).performClick();
        assertTrue(redeem.isFinishing());
    }

    @Test
    public void rechargeFromTheMenuSendsTheRechargeAndClearsTheForm() throws Exception {
        richUser();
        MainActivity main = open(home(), R.id.Recharge, MainActivity.class);
        assertEquals("Recharge", main.getTitle().toString());
        View form = content(main, R.id.nav_contentframe);
        ((Spinner) form.findViewById(R.id.spinneroperater)).setSelection(2);
        fill(form, PHONE, "3");
        form.findViewById(R.id.btnRecharge).performClick();
        waitForToast("Recharge of Rs. 3.00 submitted");
        assertEquals("", text(form, R.id.etMobileNo));
        assertEquals("", text(form, R.id.etAmount));
    }

    @Test
    public void rechargeHistoryFromTheMenuListsTheRecharge() throws Exception {
        richUser();
        // A recharge of 3 is sent directly; its row shows "Rs. 3.00", today's date and Pending.
        post(Constants.Recharge, Constants.mobile_number, PHONE, Constants.amount, "3",
                Constants.operator_name, "Jio");
        MainActivity main = open(home(), R.id.RechargeHistory, MainActivity.class);
        assertEquals("Recharge History", main.getTitle().toString());
        View row = firstRow(content(main, R.id.nav_contentframe), R.id.lv_rechargehistory);
        assertEquals(PHONE, text(row, R.id.tvMobileNo));
        assertEquals("Jio", text(row, R.id.tvOperator));
        assertEquals("Rs. 3.00", text(row, R.id.tvAmount));
        assertEquals(today(), text(row, R.id.tvDate));
        assertEquals("Pending", text(row, R.id.tvStatus));
    }

    /** Each step also leaves the amount empty: only the first failing check is reported. */
    @Test
    public void withdrawalChecksMobileThenItsLengthThenAmount() throws Exception {
        signIn("9000000001", "Asha");
        View form = tile(home(), R.id.llRedeem);
        EditText mobile = form.findViewById(R.id.etMobileNo);
        EditText amount = form.findViewById(R.id.etAmount);
        View send = form.findViewById(R.id.btnPaytmRequest);

        send.performClick();
        assertEquals(app.getString(R.string.enter_mobile), ShadowToast.getTextOfLatestToast());
        // A failed check moves the focus to the field at fault.
        assertTrue(mobile.hasFocus());
        mobile.setText("98765");
        send.performClick();
        assertEquals(app.getString(R.string.enter_mobileno10), ShadowToast.getTextOfLatestToast());
        mobile.setText(PHONE);
        send.performClick();
        assertEquals(app.getString(R.string.enter_amount), ShadowToast.getTextOfLatestToast());
        assertTrue(amount.hasFocus());
        // With no progress dialog, no request was sent for any of the three attempts.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    @Test
    public void rechargeChecksOperatorFirstThenMobileThenItsLengthThenAmount() throws Exception {
        signIn("9000000001", "Asha");
        View form = content(open(home(), R.id.Recharge, MainActivity.class), R.id.nav_contentframe);
        EditText mobile = form.findViewById(R.id.etMobileNo);
        View send = form.findViewById(R.id.btnRecharge);

        send.performClick();
        // The operator is checked before the number, and an empty number here gives
        // enter_mobileno, not the withdrawal's enter_mobile.
        assertEquals(app.getString(R.string.plzSelectNetwork), ShadowToast.getTextOfLatestToast());
        ((Spinner) form.findViewById(R.id.spinneroperater)).setSelection(1);
        send.performClick();
        assertEquals(app.getString(R.string.enter_mobileno), ShadowToast.getTextOfLatestToast());
        mobile.setText("98765");
        send.performClick();
        assertEquals(app.getString(R.string.enter_mobileno10), ShadowToast.getTextOfLatestToast());
        mobile.setText(PHONE);
        send.performClick();
        assertEquals(app.getString(R.string.enter_amount), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    @Test
    public void anAmountOverTheBalanceIsRefusedAndTheFormKept() throws Exception {
        richUser();
        HomeActivity home = home();
        View form = tile(home, R.id.llRedeem);
        // 50 is over the 5.00 balance. The server refuses it, and unlike a success the form keeps
        // both values.
        fill(form, PHONE, "50");
        form.findViewById(R.id.btnPaytmRequest).performClick();
        waitForToast("Insufficient balance");
        assertEquals(PHONE, text(form, R.id.etMobileNo));
        assertEquals("50", text(form, R.id.etAmount));

        // Clears the recorded toasts, so the next wait can only match the recharge's own refusal.
        ShadowToast.reset();
        View recharge = content(open(home, R.id.Recharge, MainActivity.class), R.id.nav_contentframe);
        ((Spinner) recharge.findViewById(R.id.spinneroperater)).setSelection(1);
        fill(recharge, PHONE, "50");
        recharge.findViewById(R.id.btnRecharge).performClick();
        waitForToast("Insufficient balance");
        assertEquals(PHONE, text(recharge, R.id.etMobileNo));
        assertEquals("50", text(recharge, R.id.etAmount));
    }

    @Test
    public void walletRowsColourTheStatusAndFormatTheDate() throws Exception {
        // The adapter is fed hand-made rows on a plain activity, with no server reply involved.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Noon in the default zone, so a formatter in that zone shows 14-Jul-2017.
        long noon = new GregorianCalendar(2017, Calendar.JULY, 14, 12, 0).getTimeInMillis();
        ArrayList<JSONObject> rows = new ArrayList<>();
        // Two Success rows, and only the first gets apr_amount, so tvAppAmount is seen both shown
        // and hidden. Refunded is not one of the coloured statuses.
        for (String status : new String[]{"Success", "Success", "Pending", "Fail", "Refunded"}) {
            rows.add(new JSONObject().put(Constants.amount, "4.00").put(Constants.mobile_no, PHONE)
                    .put(Constants.date, "/Date(" + noon + ")/").put(Constants.status, status)
                    .put(Constants.wallet_name, "Paytm"));
        }
        rows.get(0).put(Constants.apr_amount, "3.50");
        WalletHistoryAdapter adapter = new WalletHistoryAdapter(activity, rows);
        View[] views = new View[rows.size()];
        for (int i = 0; i < views.length; i++) {
            views[i] = adapter.getView(i, null, new ListView(activity));
        }
        assertEquals("Rs. 4.00", text(views[0], R.id.tvAmount));
        assertEquals("14-Jul-2017", text(views[0], R.id.tvDate));

        assertStatus(views[0], "Success", app.getColor(R.color.green));
        assertEquals(View.VISIBLE, views[0].findViewById(R.id.tvAppAmount).getVisibility());
        assertEquals("3.50", text(views[0], R.id.tvAppAmount));
        assertEquals("Success", text(views[1], R.id.tvStatus));
        // A Success row without apr_amount is left with no status background.
        assertNull(views[1].findViewById(R.id.tvStatus).getBackground());
        assertEquals(View.GONE, views[1].findViewById(R.id.tvAppAmount).getVisibility());
        assertStatus(views[2], "Pending", app.getColor(R.color.DarkOrange));
        assertStatus(views[3], "Fail", app.getColor(R.color.red));
        // A Refunded row gets empty status text and no background.
        assertEquals("", text(views[4], R.id.tvStatus));
        assertNull(views[4].findViewById(R.id.tvStatus).getBackground());

        // recycled rows keep nothing of their last entry
        View pending = adapter.getView(2, views[0], new ListView(activity));
        assertEquals(View.GONE, pending.findViewById(R.id.tvAppAmount).getVisibility());
        assertNull(adapter.getView(1, views[2], new ListView(activity)).findViewById(R.id.tvStatus).getBackground());
    }

    // ---- helpers ----

    /** Signs in Asha and registers Ravi with her code: the server credits her Rs. 5.00. */
    private static String richUser() throws Exception {
        String code = signIn("9000000001", "Asha").getString(Constants.refrell_code);
        register("9000000002", "Ravi", code);
        // The code is returned so that a caller can register a further user with it.
        return code;
    }

    /** A request of the signed-in user sent straight to the server. */
    private static void post(String path, String... pairs) {
        // The signed-in user's id goes in first. pairs must alternate key and value, since an odd
        // count reads past the end of the array.
        HashMap<String, String> params = new HashMap<>();
        params.put(Constants.user_unique_id, Preferences.getUserId());
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        Utils.ResponsePostMethod(path, params);
    }


    /** Taps a HomeFragment tile and returns the screen it put in nav_contentframe. */
    private static View tile(HomeActivity home, int tile) {
        // The tile click replaces the fragment, so the frame is looked up again afterwards rather
        // than reusing the first view.
        content(home, R.id.nav_contentframe).findViewById(tile).performClick();
        return content(home, R.id.nav_contentframe);
    }


    private static Fragment frame(Activity activity, int frame) {
        // Works only for FragmentActivity hosts; the cast fails for any other activity.
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(frame);
    }

    private static View content(Activity activity, int frame) {
        // Idles first so that pending fragment transactions are committed before the view is read.
        idle();
        return frame(activity, frame).getView();
    }

    /** The first row the screen's list shows once its reply has arrived. */
    private static View firstRow(View screen, int list) throws InterruptedException {
        ListView listView = screen.findViewById(list);
        // The list is only filled once its reply arrives, so this waits for an adapter that has
        // rows.
        waitFor(() -> listView.getAdapter() != null && listView.getAdapter().getCount() > 0);
        ListAdapter adapter = listView.getAdapter();
        // Row 0 is built fresh, with no recycled view passed in.
        return adapter.getView(0, null, listView);
    }

    private static void checkWithdrawalRow(View row) {
        assertEquals("Rs. 2.00", text(row, R.id.tvAmount));
        assertEquals(PHONE, text(row, R.id.tvMobileNo));
        assertEquals(today(), text(row, R.id.tvDate));
        assertEquals("Pending", text(row, R.id.tvStatus));
    }

    /** A pull as the user makes it: the spinner shows and the layout's refresh listener runs. */
    private static void pull(SwipeRefreshLayout swipe) {
        // setRefreshing(true) only shows the spinner and does not call the listener, so the
        // private mListener is run by hand.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
    }

    private static void fill(View form, String mobile, String amount) {
        ((EditText) form.findViewById(R.id.etMobileNo)).setText(mobile);
        ((EditText) form.findViewById(R.id.etAmount)).setText(amount);
    }

    private static void assertSelected(TextView selected, TextView other) {
        // getCreatedFromResId tells which drawable resource the background was inflated from.
        assertEquals(R.drawable.section_header_white, shadowOf(selected.getBackground()).getCreatedFromResId());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) other.getBackground()).getColor());
    }

    private static void assertStatus(View row, String status, int colour) {
        assertEquals(status, text(row, R.id.tvStatus));
        assertEquals(colour, ((ColorDrawable) row.findViewById(R.id.tvStatus).getBackground()).getColor());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String today() {
        // Today in the rows' dd-MMM-yyyy form, using the default locale and zone.
        return new SimpleDateFormat("dd-MMM-yyyy").format(new Date());
    }

}
