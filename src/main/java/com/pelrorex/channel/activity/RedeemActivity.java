/*
 * Hosts a two-tab redeem screen. Tapping the redeem or history label swaps the matching fragment
 * into the nav_redeemframe container and moves the white header background to the tapped label.
 * onCreate loads banner and full-screen ads, hides the action bar and wires the click listeners,
 * then shows the request fragment as the starting tab. Each tab switch goes through
 * makeFragmentVisible, which also sets up Firebase and calls Utils.valueDataList while the stored
 * BB preference is empty.
 */
package com.pelrorex.channel.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.firebase.client.Firebase;
import com.pelrorex.channel.R;
import com.pelrorex.channel.fragment.PaytmRequestFragment;
import com.pelrorex.channel.fragment.PaytmTransactionFragment;
import com.pelrorex.channel.utils.Preferences;
import com.pelrorex.channel.utils.Utils;

public class RedeemActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageButton ibBack;
    private TextView tvRedeem, tvHistory;
    private LinearLayout banner, banner1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem);
        banner = (LinearLayout) findViewById(R.id.banner);
        banner1 = (LinearLayout) findViewById(R.id.banner1);
        Utils.BannerAdLoad(banner, banner1, getApplicationContext());
        Utils.FullScreenAdLoad(this);
        getSupportActionBar().hide();
        InitVIew();
        SetFragment();
    }

    private void SetFragment() {
        Fragment currentFragment = new PaytmRequestFragment();
        makeFragmentVisible(currentFragment);
    }

    private void InitVIew() {
        ibBack = (ImageButton) findViewById(R.id.iBBack);
        tvRedeem = (TextView) findViewById(R.id.tvRedeem);
        tvHistory = (TextView) findViewById(R.id.tvHistory);
        tvHistory.setOnClickListener(this);
        tvRedeem.setOnClickListener(this);
        ibBack.setOnClickListener(this);
    }

    /**
     * setBackground only exists from API 16, which is why the annotation is here. The clicked view
     * is matched by reference against the three stored views, and any other view is ignored.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View v) {
        if (v == ibBack) {
            onBackPressed();
        } else if (v == tvHistory) {
            tvHistory.setBackground(getResources().getDrawable(R.drawable.section_header_white));
            tvRedeem.setBackground(getResources().getDrawable(android.R.color.transparent));
            // Each tap builds a new fragment instance, so switching tabs drops the previous
            // fragment's state. Tapping the active tab again also rebuilds it.
            Fragment currentFragment = new PaytmTransactionFragment();
            makeFragmentVisible(currentFragment);
        } else if (v == tvRedeem) {
            tvRedeem.setBackground(getResources().getDrawable(R.drawable.section_header_white));
            tvHistory.setBackground(getResources().getDrawable(android.R.color.transparent));
            Fragment currentFragment = new PaytmRequestFragment();
            makeFragmentVisible(currentFragment);
        }
    }

    /**
     * replace removes whatever fragment sits in the container, so only one tab fragment is
     * attached at a time. commit schedules the transaction and does not run it at once. Any
     * exception from the transaction or the Firebase setup is printed and otherwise ignored.
     */
    private void makeFragmentVisible(Fragment fragment) {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.nav_redeemframe, fragment).commit();
            // The Android context is given to Firebase before Utils.valueDataList runs. The pair
            // runs again on every tab switch for as long as Preferences.getBB() stays empty.
            if (Preferences.getBB().isEmpty()) {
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
