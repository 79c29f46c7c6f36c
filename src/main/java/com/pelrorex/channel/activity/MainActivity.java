/*
 * Hosts a single content fragment, chosen from the launch intent's extras, and switches it while
 * loading banner and full-screen ads. Before anything else, onCreate compares today's yyyyMMdd
 * date with the stored task date and resets the task count to "1" and the flag to "0" when they
 * differ or when no date is stored. Every fragment change goes through makeFragmentVisible, which
 * replaces the content frame, sets the title, and reloads Firebase-backed values when some
 * Preferences entries are empty; onResume does the same reload check. A HomeWatcher, started in
 * onCreate and stopped in onDestroy, calls Utils.seeUnLoad on Home presses, and onPause calls it
 * when the screen is off.
 */
package com.pelrorex.channel.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.firebase.client.Firebase;
import com.pelrorex.channel.R;
import com.pelrorex.channel.fragment.BalanceFragment;
import com.pelrorex.channel.fragment.GroupFragment;
import com.pelrorex.channel.fragment.InviteFragment;
import com.pelrorex.channel.fragment.MoreAppFragment;
import com.pelrorex.channel.fragment.NotificationFragment;
import com.pelrorex.channel.fragment.PaytmRequestFragment;
import com.pelrorex.channel.fragment.PaytmTransactionFragment;
import com.pelrorex.channel.fragment.ProfileFragment;
import com.pelrorex.channel.fragment.RechargeFragment;
import com.pelrorex.channel.fragment.ReceiveHistoryFragment;
import com.pelrorex.channel.fragment.TodayTaskFragment;
import com.pelrorex.channel.fragment.WhatsAppFragment;
import com.pelrorex.channel.utils.HomeWatcher;
import com.pelrorex.channel.utils.Preferences;
import com.pelrorex.channel.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends AppCompatActivity {
    private LinearLayout banner, banner1;
    SimpleDateFormat dateCheckFormat;
    private HomeWatcher mHomeWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // yyyyMMdd strings are compared as plain text, so any change of calendar day, forward or
        // backward, counts as a new day.
        dateCheckFormat = new SimpleDateFormat("yyyyMMdd");
        String currentDate = dateCheckFormat.format(new Date());
        // The first run stores today's date here. The new-day check below then sees equal dates,
        // so it does not reset a second time.
        if (Preferences.getTaskDate().equals("")) {
            Preferences.setTaskDate(currentDate);
            Preferences.setTaskCount("1");
            Preferences.setTaskFlag("0");
        }
        dateCheckFormat = new SimpleDateFormat("yyyyMMdd");

        if (!currentDate.equals(Preferences.getTaskDate())) {
            Preferences.setTaskDate(currentDate);
            Preferences.setTaskCount("1");
            Preferences.setTaskFlag("0");
        }
        banner = (LinearLayout) findViewById(R.id.banner);
        banner1 = (LinearLayout) findViewById(R.id.banner1);
        // The legacy Firebase client needs an Android context before it is used, so this call
        // comes before Utils.valueDataList here and in each later reload.
        Firebase.setAndroidContext(this);
        Utils.valueDataList();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        checkIfAlreadyhavePermission();
        // A fragment is chosen only on first creation. After recreation, the fragment manager
        // restores the previous one, and the banner load here is skipped too.
        if (savedInstanceState == null) {
            Utils.BannerAdLoad(banner, banner1, getApplicationContext());
            // isFromNotification picks the fragment when it is "notification", "wallet" or the
            // TodayTask string. Any other value falls through to the SetFragment extra.
            if (getIntent().getStringExtra("isFromNotification").equals("notification")) {
                String Title = getString(R.string.Notifications);
                Fragment currentFragment = new NotificationFragment();
                setTitle(Title);
                makeFragmentVisible(currentFragment, Title);
            } else if (getIntent().getStringExtra("isFromNotification").equals("wallet")) {
                String Title = getString(R.string.WalletTransaction);
                Fragment currentFragment = new PaytmTransactionFragment();
                setTitle(Title);
                makeFragmentVisible(currentFragment, Title);
            } else if (getIntent().getStringExtra("isFromNotification").equals(getString(R.string.TodayTask))) {
                String Title = getString(R.string.TodayTask);
                Fragment currentFragment = new TodayTaskFragment();
                setTitle(Title);
                makeFragmentVisible(currentFragment, Title);
            } else {
                // The raw SetFragment value is set as the title at once. SelectDrawerMenu sets it
                // again when a fragment matches.
                String id = getIntent().getStringExtra("SetFragment");
                setTitle(id);
                SelectDrawerMenu(id);
            }
        }
        homeManage();

    }
    private void homeManage() {
        // The application context is used so that the watcher does not hold this activity; it is
        // stopped in onDestroy.
        mHomeWatcher = new HomeWatcher(getApplicationContext());
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                Utils.seeUnLoad();
            }

            @Override
            public void onHomeLongPressed() {
                Utils.seeUnLoad();
            }
        });
        mHomeWatcher.startWatch();
    }

    @Override
    protected void onDestroy() {
        mHomeWatcher.stopWatch();
        super.onDestroy();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void requestForSpecificPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.PACKAGE_USAGE_STATS}, 101);
    }

    private boolean checkIfAlreadyhavePermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.PACKAGE_USAGE_STATS);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Code 101 matches requestForSpecificPermission. Any result other than granted asks again
     * immediately.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 101: {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    requestForSpecificPermission();
                }
                return;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        PowerManager pm = (PowerManager)
                getSystemService(Context.POWER_SERVICE);
        // Checked after super.onPause, so seeUnLoad runs when the pause comes from the screen
        // turning off, not when the user moves to another screen.
        boolean isScreenOn = pm.isScreenOn();

        if (!isScreenOn) {
            Utils.seeUnLoad();
        }

    }

    @Override
    protected void onResume() {
        // Utils.onDismiss runs on every resume, before the reload check and before super.onResume.
        Utils.onDismiss();
        if (Preferences.getBB().isEmpty() || Preferences.getBB1().isEmpty() || Preferences.getFF().isEmpty()) {
            Firebase.setAndroidContext(this);
            Utils.valueDataList();
        }

        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    /**
     * The id is matched against localized strings in order. An id that matches none leaves the
     * current frame and the raw id title as they are.
     */
    private void SelectDrawerMenu(String id) {

        Fragment currentFragment;
        if (id.equals(getString(R.string.TodayTask))) {
            currentFragment = new TodayTaskFragment();
            makeFragmentVisible(currentFragment, getString(R.string.TodayTask));
        } else if (id.equals(getString(R.string.Pocket))) {
            currentFragment = new BalanceFragment();
            makeFragmentVisible(currentFragment, getString(R.string.Pocket));
        } else if (id.equals(getString(R.string.Redeem))) {
            currentFragment = new PaytmRequestFragment();
            makeFragmentVisible(currentFragment, getString(R.string.Redeem));
        } else if (id.equals(getString(R.string.Network))) {
            currentFragment = new GroupFragment();
            makeFragmentVisible(currentFragment, getString(R.string.Network));
        } else if (id.equals(getString(R.string.Inviteriend))) {
            currentFragment = new InviteFragment();
            makeFragmentVisible(currentFragment, getString(R.string.Inviteriend));
        } else if (id.equals(getString(R.string.Notifications))) {
            currentFragment = new NotificationFragment();
            makeFragmentVisible(currentFragment, getString(R.string.Notifications));
        } else if (id.equals(getString(R.string.Profile))) {
            currentFragment = new ProfileFragment();
            makeFragmentVisible(currentFragment, getString(R.string.Profile));
        } else if (id.equals(getString(R.string.WhatsApp))) {
            currentFragment = new WhatsAppFragment();
            makeFragmentVisible(currentFragment, getString(R.string.WhatsApp));
        } else if (id.equals(getString(R.string.MoreApp))) {
            currentFragment = new MoreAppFragment();
            makeFragmentVisible(currentFragment, getString(R.string.MoreApp));
        } else if (id.equals(getString(R.string.Recharge))) {
            currentFragment = new RechargeFragment();
            makeFragmentVisible(currentFragment, getString(R.string.Recharge));
        } else if (id.equals(getString(R.string.RechargeHistory))) {
            currentFragment = new ReceiveHistoryFragment();
            makeFragmentVisible(currentFragment, getString(R.string.RechargeHistory));
        }

    }


    /**
     * The ads load before the transaction. The replace drops whatever fragment was in the frame.
     */
    private void makeFragmentVisible(Fragment fragment, String strName) {
        Utils.FullScreenAdLoad(this);
        Utils.BannerAdLoad(banner, banner1, getApplicationContext());
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // commit() is asynchronous. If it is called after the state has been saved, it throws
            // IllegalStateException, which the general catch logs, leaving the old fragment.
            fragmentManager.beginTransaction().replace(R.id.nav_contentframe, fragment).commit();
            setTitle(strName);
            // This reload checks a different pair of Preferences entries from the one onResume
            // checks, so either one can trigger a reload.
            if (Preferences.getBB().isEmpty() || Preferences.getFF1().isEmpty()) {
                Firebase.setAndroidContext(this);
                Utils.valueDataList();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
