/*
 * Drives the task screens under Robolectric, checking counters, toasts and the user's Earn records
 * in the Firebase database. Most tests sign in, reach the Today Task tiles from the home screen,
 * then build a TaskAssignActivity from the intent that the tile started. next and adsShown both
 * consume the application's queue of started activities, so any intent a call does not match is
 * dropped for later calls. idle(seconds) moves the main looper's clock on to run the countdowns
 * behind full-screen ads. waitFor and waitForToast are used for values that only appear once a
 * server reply has been handled.
 */
package com.pelrorex.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.google.android.gms.ads.AdActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.pelrorex.channel.activity.HomeActivity;
import com.pelrorex.channel.activity.MainActivity;
import com.pelrorex.channel.activity.MultipleWorkSelectActivity;
import com.pelrorex.channel.activity.TaskAssignActivity;
import com.pelrorex.channel.activity.TaskWorkActivity;
import com.pelrorex.channel.fragment.TodayTaskFragment;
import com.pelrorex.channel.utils.Constants;
import com.pelrorex.channel.utils.Preferences;
import com.pelrorex.channel.utils.Utils;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Today's tasks, doing a task, the date reading, ads and their click limit. */
public class TaskTest extends AppTestCase {
    /**
     * Tile ids in task order: TILES[i] opens task i + 1, so openTask(4) clicks TILES[3], which is
     * ibtnD.
     */
    private static final int[] TILES = {R.id.ibtnA, R.id.ibtnB, R.id.ibtnC, R.id.ibtnD, R.id.ibtnE, R.id.ibtnF};

    @Test
    public void todayTaskTilesOpenTheirTasks() {
        View tiles = todayTasks();
        // Each click is matched against the next queued TaskAssignActivity intent, expecting task
        // "1" to "6" and the status "first" for every tile.
        for (int i = 0; i < 6; i++) {
            tiles.findViewById(TILES[i]).performClick();
            Intent task = next(TaskAssignActivity.class);
            assertEquals(String.valueOf(i + 1), task.getStringExtra("task"));
            assertEquals("first", task.getStringExtra("status"));
        }
    }

    @Test
    public void impressionsAreRecordedAndCreditedUntilTheTaskIsDone() throws Exception {
        // The signed-in user's unique id keys the Earn/uid records that earned counts.
        String uid = signIn("9876543210", "Asha").getString(Constants.unique_id);
        // Ad ids are stored before the task screen is built, so the screen finds them when it
        // starts.
        storeAdIds();
        TaskAssignActivity task = openTask(4); // the server's quota: 3 impressions
        // tvViewTotal reading 3 shows that the reply for task 4 has been applied.
        waitFor(() -> "3".equals(text(task, R.id.tvViewTotal)));
        idle(10); // the countdown behind the full-screen ad
        assertEquals("2", text(task, R.id.tvViewCount)); // one impression, though the reply came during the ad
        // Reads btnGo's private mListeners list and expects exactly one entry after both the reply
        // and the ad have run.
        assertEquals(1, ((List<?>) ReflectionHelpers.getField(task.findViewById(R.id.btnGo), "mListeners")).size());
        // Runs while impressions remain, with one Next click and 10 s of countdown per pass. With
        // 2 left after the first ad, ads is 1 and then 2 before the count reaches 0, so
        // assertTrue(ads < 3) fails if a third pass were ever needed.
        for (int ads = 1; Integer.parseInt(text(task, R.id.tvViewCount)) > 0; ads++) {
            assertTrue(ads < 3);
            assertEquals("Next", text(task, R.id.btnGo));
            task.findViewById(R.id.btnGo).performClick(); // the next ad and its countdown
            idle(10);
        }
        // Three records with status "2" for task "4". The toast's Rs. 0.30 matches the Rs. 0.10
        // that the date test credits for a single impression.
        assertEquals(3, earned(uid, "2", "4"));
        waitForToast("Credited 3 impressions, 0 clicks, 0 installs: Rs. 0.30");
        // With the quota used up, btnGo starts the task screen again, this time with status
        // "second".
        task.findViewById(R.id.btnGo).performClick();
        assertEquals("second", next(TaskAssignActivity.class).getStringExtra("status"));

        // Refreshing with nothing left shows the completion dialog, and the stored task count
        // moves one past task 4. The dialog's OK button then finishes the screen.
        task.findViewById(R.id.btnRefresh).performClick();
        Dialog done = allDone();
        assertEquals("0", text(task, R.id.tvViewCount));
        assertEquals("5", Preferences.getTaskCount());
        done.findViewById(R.id.btnWinOk).performClick();
        assertTrue(task.isFinishing());
    }

    @Test
    public void leavingMidCountdownRecordsNoImpression() throws Exception {
        // The button's colour animations would drive Robolectric's clock frame by frame, tick to
        // tick, and could run the whole countdown out within setup() when the reply comes early.
        ValueAnimator.setDurationScale(0f);
        String uid = signIn("9876543210", "Asha").getString(Constants.unique_id);
        storeAdIds();
        todayTasks().findViewById(TILES[3]).performClick();
        // The controller is kept, not just the activity, so that the test can pause, stop and
        // destroy the screen itself.
        ActivityController<TaskAssignActivity> task =
                Robolectric.buildActivity(TaskAssignActivity.class, next(TaskAssignActivity.class)).setup();
        waitFor(() -> "3".equals(text(task.get(), R.id.tvViewTotal))); // the countdown has begun
        // The screen is torn down mid-countdown; the 10 s idle after it would otherwise have run
        // the countdown to its end.
        task.pause().stop().destroy();
        idle(10);
        assertEquals(0, earned(uid, "2", "4"));
    }

    @Test
    public void clicksComeBeforeInstallsAndEachIsCreditedThenAllDone() throws Exception {
        String uid = signIn("9876543210", "Asha").getString(Constants.unique_id);
        doneElsewhere(uid, "2", "5"); // both impressions of task 5; left: 1 click, 1 install
        doneElsewhere(uid, "2", "5");
        storeAdIds();
        // Both impressions are already recorded, so task 5 opens with 0 views left and a click as
        // its first kind of work.
        TaskAssignActivity task = openTask(5);
        waitFor(() -> "1".equals(text(task, R.id.tvClickCount)));
        assertEquals("0", text(task, R.id.tvViewCount));
        assertEquals("Click", kindOfWork(task));

        clickBanner(task); // let go at once: no credit
        closeAd();
        waitForToast("Fail");
        // The failed click still leaves one Earn record, with status "0" and an empty task.
        assertEquals(1, earned(uid, "0", ""));
        clickBanner(task); // held over 30 s
        // Moving the stored timer back by 31000 ms makes the ad look as if it had been open for
        // over 30 s when it closes.
        Preferences.setTimer(Preferences.getTimer() - 31000);
        closeAd();
        waitForToast("Credited 0 impressions, 1 clicks, 0 installs: Rs. 0.50"); // the short one earned nothing
        // The row only reports no clicks left after a refresh, and only then does it hand on
        // Download.
        refresh(task, R.id.tvClickCount, "0");
        assertEquals("Download", kindOfWork(task));

        // The same package-added broadcast is sent twice: once with no install ad open, and once
        // after a banner click.
        Intent installed = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game"));
        app.sendBroadcast(installed); // no install ad open: nothing recorded
        // idle(0) runs only what is already queued on the main looper, so the receiver has had its
        // turn before the count is taken.
        idle(0);
        assertEquals(0, earned(uid, "1", "5"));
        // With Download as the work, this banner click is what lets the second broadcast be
        // credited, at Rs. 2.00.
        clickBanner(task);
        app.sendBroadcast(installed);
        waitForToast("Credited 0 impressions, 0 clicks, 1 installs: Rs. 2.00");
        assertEquals(1, earned(uid, "1", "5"));

        task.findViewById(R.id.btnRefresh).performClick();
        allDone();
        // The stored task count reads 6, one past task 5, just as finishing task 4 left it at 5.
        assertEquals("6", Preferences.getTaskCount());
    }

    @Test
    public void aDateOpensItsReadingAndItsWaitRecordsAnImpression() throws Exception {
        String uid = signIn("9876543210", "Asha").getString(Constants.unique_id);
        TaskAssignActivity task = openTask(1);
        waitFor(() -> "3".equals(text(task, R.id.tvViewTotal)));
        // The impression row hands task 1 and type_task "Impression" on to the date grid.
        task.findViewById(R.id.llytView).performClick();
        Intent row = next(MultipleWorkSelectActivity.class);
        assertEquals("1", row.getStringExtra("task"));
        assertEquals("Impression", row.getStringExtra("type_task"));
        GridView dates = Robolectric.buildActivity(MultipleWorkSelectActivity.class, row).setup().get()
                .findViewById(R.id.gvMultiWork);
        // The grid holds 31 dates and item 30 is the string "31", so position p stands for date p
        // + 1.
        assertEquals(31, dates.getAdapter().getCount());
        assertEquals("31", dates.getAdapter().getItem(30));

        // Position 4 is date 5. It is opened before any ad ids are stored, so only its reading is
        // checked.
        TaskWorkActivity fifth = tapDate(dates, 4);
        assertTrue(text(fifth, R.id.tvRashitext).contains("Number 5"));
        storeAdIds();
        TaskWorkActivity first = tapDate(dates, 0);
        assertTrue(text(first, R.id.tvRashitext).contains("Number 1"));
        // Date 1, opened after the ad ids are stored, shows a toast starting "Wait " within 1 s.
        // Three more seconds then credit one impression for task "1".
        idle(1);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Wait "));
        idle(3);
        waitForToast("Credited 1 impressions, 0 clicks, 0 installs: Rs. 0.10");
        assertEquals(1, earned(uid, "2", "1"));
    }

    @Test
    public void adsFollowTheDailyClickLimitAndTheHomeKey() throws Exception {
        storeAdIds();
        // A limit of 2 clicks a day. Because the stored date is a past day, opening the grid
        // resets the stored count from 2 to 0, and the ads show.
        Preferences.setMaxAdClick(2);
        Preferences.setDate("20000101"); // yesterday's clicks
        Preferences.setCurrentClick(2);
        Intent dates = new Intent(app, MultipleWorkSelectActivity.class).putExtra("task", "1")
                .putExtra("type_task", "Click");
        MultipleWorkSelectActivity grid = Robolectric.buildActivity(MultipleWorkSelectActivity.class, dates)
                .setup().get();
        assertEquals(0, Preferences.getCurrentClick());
        assertAds(grid, true);

        // the home key while a full-screen ad is on its way: it never shows
        choose(home(), R.id.TodayTask);
        Intent today = next(MainActivity.class);
        // Created, started and resumed but not taken through the rest of setup. The home-key
        // intent is then handed straight to every receiver registered for it.
        Robolectric.buildActivity(MainActivity.class, today).create().start().resume();
        Intent homeKey = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey");
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(homeKey)) {
            receiver.onReceive(app, homeKey); // at once: a real ad takes longer to load than the stand-in
        }
        idle(0);
        assertEquals(0, adsShown());
        // A second MainActivity with the same intent and no home key starts exactly one ad screen.
        Robolectric.buildActivity(MainActivity.class, today).setup();
        assertEquals(1, adsShown());

        TaskWorkActivity work = tapDate((GridView) grid.findViewById(R.id.gvMultiWork), 0);
        assertAds(work, true);
        clickBanner(work);
        closeAd();
        // The first click counts 1 of the 2 allowed and does not block the user.
        assertEquals(1, Preferences.getCurrentClick());
        assertFalse(Utils.blockUser);
        clickBanner(work);
        assertEquals(2, Preferences.getCurrentClick());
        // Empties the queue of started activities, so the assertEquals(0, adsShown()) below counts
        // only ad screens started after this point.
        adsShown();
        MultipleWorkSelectActivity limited = Robolectric.buildActivity(MultipleWorkSelectActivity.class, dates)
                .setup().get();
        // At the limit, neither banner box shows on the grid or on a date's screen, and no
        // full-screen ad starts.
        assertAds(limited, false);
        assertAds(tapDate((GridView) limited.findViewById(R.id.gvMultiWork), 0), false);
        assertEquals(0, adsShown());
        Utils.blockUser = false; // a restart the same day: the server's block_status is false
        assertAds(Robolectric.buildActivity(MultipleWorkSelectActivity.class, dates).setup().get(), false);

        // a closed screen no longer watches the home key
        int watching = shadowOf(app).getReceiversForIntent(homeKey).size();
        Robolectric.buildActivity(MainActivity.class, today).setup().destroy();
        Robolectric.buildActivity(MultipleWorkSelectActivity.class, dates).setup().destroy();
        assertEquals(watching, shadowOf(app).getReceiversForIntent(homeKey).size());
    }

    // ---- helpers ----

    private static void idle(int seconds) {
        // Advances the main looper's clock by the given number of seconds, running every task that
        // falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static void storeAdIds() throws InterruptedException {
        // Starts loading the ad ids, then polls until Preferences.getFP() is non-empty.
        Utils.valueDataList();
        waitFor(() -> !Preferences.getFP().isEmpty());
    }

    /** Home's Today Task tile; returns the shown tiles of TodayTaskFragment. */
    private static View todayTasks() {
        // Clicks llTodayTask in the fragment that home shows, then idles so the swap is committed
        // before the fragment is read again.
        HomeActivity home = home();
        shown(home).getView().findViewById(R.id.llTodayTask).performClick();
        idle();
        Fragment shown = shown(home);
        assertTrue(shown instanceof TodayTaskFragment);
        return shown.getView();
    }

    private static TaskAssignActivity openTask(int number) {
        // number is 1-based: openTask(1) clicks TILES[0]. Robolectric records the started intent
        // without opening anything, so the activity is built from that intent here.
        todayTasks().findViewById(TILES[number - 1]).performClick();
        return Robolectric.buildActivity(TaskAssignActivity.class, next(TaskAssignActivity.class)).setup().get();
    }

    /** The intent of the next started activity of that class (ad screens started meanwhile are passed over). */
    private static Intent next(Class<? extends Activity> expected) {
        // Drops each queued intent of another class on the way to a match. An empty queue fails
        // the test with an AssertionError.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (expected.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError("no " + expected.getSimpleName() + " started");
    }

    /** Full-screen ad screens started since the last call. */
    private static int adsShown() {
        int ads = 0;
        // Consumes the whole queue, so a second call made at once returns 0.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (AdActivity.class.getName().equals(intent.getComponent().getClassName())) {
                ads++;
            }
        }
        return ads;
    }

    private static void clickBanner(Activity activity) {
        ((ViewGroup) activity.findViewById(R.id.banner)).getChildAt(0).performClick();
    }

    private static void closeAd() {
        // Builds the next started AdActivity and finishes it at once, which is how the tests close
        // an ad.
        Robolectric.buildActivity(AdActivity.class, next(AdActivity.class)).setup().get().finish();
    }

    private static void assertAds(Activity activity, boolean shown) {
        for (int id : new int[]{R.id.banner, R.id.banner1}) {
            ViewGroup box = activity.findViewById(id);
            // An ad counts as shown only when its box is visible and holds a child, and both
            // banner and banner1 must agree with shown.
            assertEquals(shown, box.getVisibility() == View.VISIBLE && box.getChildCount() > 0);
        }
    }

    private static TaskWorkActivity tapDate(GridView dates, int position) {
        // getView builds the tapped cell, and the position is also passed as the item id. The
        // started TaskWorkActivity must carry that same value as its position extra.
        dates.performItemClick(dates.getAdapter().getView(position, null, dates), position, position);
        Intent work = next(TaskWorkActivity.class);
        assertEquals(position, work.getIntExtra("position", -1));
        return Robolectric.buildActivity(TaskWorkActivity.class, work).setup().get();
    }

    /** The kind of work a row tap hands on to the date grid. */
    private static String kindOfWork(TaskAssignActivity task) {
        // Reads type_task from the grid's intent, which is consumed here without the grid ever
        // being built.
        task.findViewById(R.id.llytView).performClick();
        return next(MultipleWorkSelectActivity.class).getStringExtra("type_task");
    }

    private static void refresh(TaskAssignActivity task, int id, String expected) throws InterruptedException {
        task.findViewById(R.id.btnRefresh).performClick();
        // Polls until the view's text matches, meaning the refresh reply has been applied.
        waitFor(() -> expected.equals(text(task, id)));
    }

    private static Dialog allDone() throws InterruptedException {
        // The completion dialog is recognised by its btnWinOk button; without that check, any
        // dialog that happened to be latest would pass.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btnWinOk) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(done.isShowing());
        return done;
    }

    /** Earn records of the user with that status and task. */
    private static int earned(String uid, String status, String task) {
        int count = 0;
        // Counts the children of the Earn/uid snapshot whose status and task both equal the given
        // strings. A record missing either field never matches.
        for (DataSnapshot record : FirebaseDatabase.getInstance().getReference("Earn/" + uid).snapshot().getChildren()) {
            if (status.equals(record.child(Constants.status).getValue())
                    && task.equals(record.child(Constants.task).getValue())) {
                count++;
            }
        }
        return count;
    }

    /** Work done before this screen: an Earn record, credited by the server. */
    private static void doneElsewhere(String uid, String status, String task) {
        // Writes the record under a new push key, then posts the user's id to the NiceWork path so
        // the server credits it.
        HashMap<String, String> record = new HashMap<>();
        record.put(Constants.user_unique_id, uid);
        record.put(Constants.status, status);
        record.put(Constants.task, task);
        FirebaseDatabase.getInstance().getReference("Earn/" + uid).push().setValue(record);
        HashMap<String, String> params = new HashMap<>();
        params.put(Constants.user_unique_id, uid);
        Utils.ResponsePostMethod(Constants.NiceWork, params);
    }
}
