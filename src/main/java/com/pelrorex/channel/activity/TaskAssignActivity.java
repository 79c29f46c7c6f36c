package com.pelrorex.channel.activity;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.firebase.client.Firebase;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.pelrorex.channel.FastRedeemApp;
import com.pelrorex.channel.R;
import com.pelrorex.channel.utils.Constants;
import com.pelrorex.channel.utils.Preferences;
import com.pelrorex.channel.utils.Utils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskAssignActivity extends AppCompatActivity implements View.OnClickListener {

    private Button btnGo, btnRefresh;
    public static TextView tvViewCount, tvClickCount, tvInstallCount, tvViewTotal, tvClickTotal, tvInstallTotal;
    public static ObjectAnimator colorAnim;
    private LinearLayout llytMain, llytView, llytClick, llytInstall;
    private Boolean isLoad = false, adClicked = false, alterBLoad = false, alterFLoad = false;
    private String task = "", type_task = "", status = "";
    private String impressions = "0";
    private String clicks = "0";
    private String installs = "0";
    private String Totalimpressions = "";
    private String Totalclicks = "";
    private String Totalinstalls = "";

    private int bannerCount = 0;
    private CountDownTimer mCountDownTimer;
    private Boolean isWatching = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_assign);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

         /*get Extra From Base Activity Through Intent*/

        task = getIntent().getStringExtra("task");


        status = getIntent().getStringExtra("status");

        if (task.equals("1")) {
            setTitle(getString(R.string.Task1Name));
        } else if (task.equals("2")) {
            setTitle(getString(R.string.Task2Name));
        } else if (task.equals("3")) {
            setTitle(getString(R.string.Task3Name));
        } else if (task.equals("4")) {
            setTitle(getString(R.string.Task4Name));
        } else if (task.equals("5")) {
            setTitle(getString(R.string.Task5Name));
        } else if (task.equals("6")) {
            setTitle(getString(R.string.Task6Name));
        }


        findViews();//initialization view


         /*Banner Ad Load*/
        BannerAdLoad((LinearLayout) findViewById(R.id.banner));

         /*For Full Screen Ad Load*/
        SpecificFullScreenAdLoad();

         /*For Network connection Check*/
        if (Utils.isNetworkAvailable(this, true)) {
            GetTask getTask = new GetTask();
            getTask.execute();
        }


    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /*Action Bar Back Key*/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                isLoad = false;
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /*mobile Back Key*/
    @Override
    public void onBackPressed() {
        isLoad = false;
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        Utils.onDismiss();
        Utils.checkFullscreen = true;
        super.onResume();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Utils.checkFullscreen = false;
        isLoad = false;
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        if (!task.isEmpty()) {
            if (Utils.Success > 0) {
                Utils.NiceWorkRequest workRequest = new Utils.NiceWorkRequest();
                workRequest.execute();
            }
        }
    }

    ////All xml View Initialization method//
    private void findViews() {
        llytMain = (LinearLayout) findViewById(R.id.llytMain);
        llytView = (LinearLayout) findViewById(R.id.llytView);
        tvViewCount = (TextView) findViewById(R.id.tvViewCount);
        tvViewTotal = (TextView) findViewById(R.id.tvViewTotal);

        llytClick = (LinearLayout) findViewById(R.id.llytClick);
        tvClickCount = (TextView) findViewById(R.id.tvClickCount);
        tvClickTotal = (TextView) findViewById(R.id.tvClickTotal);

        llytInstall = (LinearLayout) findViewById(R.id.llytInstall);
        tvInstallCount = (TextView) findViewById(R.id.tvInstallCount);
        tvInstallTotal = (TextView) findViewById(R.id.tvInstallTotal);

        btnGo = (Button) findViewById(R.id.btnGo);
        btnRefresh = (Button) findViewById(R.id.btnRefresh);
        btnGo.setOnClickListener(this);
        btnRefresh.setOnClickListener(this);
        llytView.setOnClickListener(this);
        llytClick.setOnClickListener(this);
        llytInstall.setOnClickListener(this);

        Utils.setFontStyles1(llytMain);
    }

    /**
     * Click listener handling
     */

    @Override
    public void onClick(View v) {
        if (v == btnGo) {
            if (!impressions.equals("0") || !clicks.equals("0") || !installs.equals("0")) {
                if (btnGo.getText().toString().equals("Next")) {

                    if (Utils.Success > 0) {
                        // Reload the banner ad every seventh task
                        if (bannerCount == 6) {
                            bannerCount = 0;
                            BannerAdLoad((LinearLayout) findViewById(R.id.banner));
                        } else {
                            bannerCount++;
                        }
                        SpecificFullScreenAdLoad();

                    } else {
                        Intent intent = new Intent(getApplicationContext(),
                                TaskAssignActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("task", task);
                        intent.putExtra("status","second");
                        startActivity(intent);
                    }
                }
            }

        }

        if (v == btnRefresh) {
            if (Utils.isNetworkAvailable(this, true)) {
                GetTask getTask = new GetTask();
                getTask.execute();
            }

        }

        if (v == llytView || v == llytClick || v == llytInstall) {
            Intent intent = new Intent(getApplicationContext(), MultipleWorkSelectActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("task", task);
            intent.putExtra("type_task", type_task);
            startActivity(intent);
        }

    }

    private void Timer() {
        if (isLoad) {
            // One countdown at a time: a refresh or a loaded ad starts it again instead of adding
            // a second one that would record the impression twice.
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
            }
            final int[] value = {getRandom(randomValue)};
            mCountDownTimer = new CountDownTimer(value[0] * 1000, 900) {
                @Override
                public void onTick(long millisUntilFinished) {
                    btnGo.setText(checkDigit(value[0]));

                    // The button keeps one watcher, so each change of its text runs one animation.
                    if (!isWatching) {
                        isWatching = true;
                        btnGo.addTextChangedListener(new TextWatcher() {

                            @Override
                            public void onTextChanged(CharSequence s, int start,
                                                      int before, int count) {
                                colorAnim = ObjectAnimator.ofInt(btnGo,
                                        "textColor",
                                        getResources().getColor(R.color.black), 0);
                                colorAnim.setDuration(800);
                                colorAnim
                                        .setEvaluator(new ArgbEvaluator());
                                colorAnim.setRepeatCount(1);
                                colorAnim.setRepeatMode(Animation.REVERSE);
                                colorAnim.start();
                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start,
                                                          int count, int after) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {

                            }
                        });
                    }
                    value[0]--;
                }

                @Override
                @SuppressLint({"SetTextI18n", "NewApi"})
                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                public void onFinish() {
                    if (type_task.equals(getString(R.string.Impression))) {
                        pushData("2", "", "", task);
                        isLoad = false;
                    }
                    btnGo.setText("Next");
                    btnGo.setEnabled(true);
                }
            };
            mCountDownTimer.start();
        }
    }


    private void TaskCompleteDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(com.pelrorex.channel.R.layout.custome_dialog);
        dialog.setCancelable(false);
        TextView tvWinDialog = (TextView) dialog.findViewById(com.pelrorex.channel.R.id.textView3);
        ImageView ivAnim = (ImageView) dialog.findViewById(com.pelrorex.channel.R.id.imageButton);
        dialog.show();

        Button btnok = (Button) dialog.findViewById(R.id.btnWinOk);
        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onBackPressed();
            }
        });
    }

    private int[] randomValue = {5, 6, 7, 8, 5, 8, 7};

    public static int getRandom(int[] array) {
        int rnd = new Random().nextInt(array.length);
        return array[rnd];
    }

    public String checkDigit(int number) {
        return number <= 9 ? "" + number : String.valueOf(number);
    }

    /**
     * Banner Ads
     */

    private void BannerAdLoad(LinearLayout llytLoadAd) {
        try {

            Utils.CurrentDateCheck();
            if (!Preferences.getBB().isEmpty() && !Utils.blockUser) {
                llytLoadAd.removeAllViews();
                AdRequest adRequest = new AdRequest.Builder().build();
                AdView ad1 = new AdView(getApplicationContext());
                ad1.setAdSize(AdSize.BANNER);
                String adsKey = "";
                if (Utils.Success > 0) {
                    if (alterBLoad) {
                        alterBLoad = false;
                        adsKey = Preferences.getBB();
                    } else {
                        alterBLoad = true;
                        adsKey = Preferences.getBB1();
                    }
                } else if (task.equals("1") || task.equals("3") || task.equals("5")) {
                    adsKey = Preferences.getBB();
                } else {
                    adsKey = Preferences.getBB1();
                }

                ad1.setAdUnitId(adsKey);

                if (ad1.getAdSize() != null || ad1.getAdUnitId() != null) {
                    ad1.loadAd(adRequest);
                }
                llytLoadAd.setVisibility(View.VISIBLE);
                llytLoadAd.addView(ad1);
                ad1.setAdListener(new AdListener() {

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        if (status.equals("first")) {
                            Utils.AudioBannerLoad((LinearLayout) findViewById(R.id.banner1), TaskAssignActivity.this);
                        }

                    }

                    @Override
                    public void onAdLoaded() {
                        isLoad = true;
                        if (status.equals("first")) {
                            Utils.AudioBannerLoad((LinearLayout) findViewById(R.id.banner1), TaskAssignActivity.this);
                        }
                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        bannfullstouch();
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        bannfullreturn();
                    }
                });
            } else {
                llytLoadAd.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All Interstitial Ads / Fullscreen Ads
     */

    private void SpecificFullScreenAdLoad() {
        try {
            Utils.CurrentDateCheck();
            if (!Preferences.getFF().isEmpty() && !Utils.blockUser) {

                final InterstitialAd interstitial = new InterstitialAd(
                        getApplicationContext());
                String adsKey = "";
                if (Utils.Success > 0) {
                    if (alterFLoad) {
                        alterFLoad = false;
                        adsKey = Preferences.getFF();
                    } else {
                        alterFLoad = true;
                        adsKey = Preferences.getFF1();
                    }
                } else if (task.equals("1") || task.equals("3") || task.equals("5")) {
                    adsKey = Preferences.getFF();
                } else {
                    adsKey = Preferences.getFF1();
                }

                if (!adsKey.isEmpty()) {
                    interstitial.setAdUnitId(adsKey);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    interstitial.loadAd(adRequest);

                    interstitial.setAdListener(new AdListener() {
                        public void onAdLoaded() {
                            if (interstitial.isLoaded()) {
                                interstitial.show();
                                isLoad = true;
                                Timer();

                            }
                        }

                        public void onAdLeftApplication() {
                            super.onAdLeftApplication();
                            bannfullstouch();

                        }

                        public void onAdClosed() {
                            super.onAdClosed();
                            bannfullreturn();
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bannfullstouch() {
        if (type_task.equals(getString(R.string.Download))) {
            Utils.isTaskInstall = true;
            Utils.installTask = task;
        }

        adClicked = true;
        Preferences.setCurrentClick(Preferences.getCurrentClick() + 1);
        Utils.FinishCurrentClickCheck();
        long curTime = Calendar.getInstance().getTimeInMillis();
        Preferences.setTimer(curTime);

    }

    private void bannfullreturn() {
        Utils.isTaskInstall = false;
        long taskExTime = Preferences.getTimer();
        long curTime = Calendar.getInstance().getTimeInMillis();
        if (adClicked && taskExTime != 0) {
            adClicked = false;
            Firebase.setAndroidContext(FastRedeemApp.getAppContext());
            long diff = curTime - taskExTime;
            long time = diff / 1000;
            if (time > 30 && type_task.equals(getString(R.string.Click))) {
                pushData("0", "", "", task);
            } else {
                pushData("0", "", "", "");

                Utils.ShowToast("Fail");
                TaskStatusUpdate("no");
            }
        }
    }

    //FireBase Push Ads Click Data
    public static void pushData(final String status, final String impression, final String package_name, final String task) {
        Preferences.setTaskFlag("1");
        Firebase.setAndroidContext(FastRedeemApp.getAppContext());
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference("Earn" + "/" + Preferences.getUserId());
        Map<String, String> taskReport = new HashMap<String, String>();

        taskReport.put(Constants.user_unique_id, Preferences.getUserId());
        taskReport.put(Constants.status, status);
        if (!impression.isEmpty()) {
            taskReport.put(Constants.impression, impression);
        }
        if (!package_name.isEmpty()) {
            taskReport.put(Constants.package_name, package_name);
        }
        taskReport.put(Constants.task, task);

        myRef.push().setValue(taskReport);

        myRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (status.equals("0") && !task.isEmpty()) {
                    Utils.ShowToast("Success");
                    TaskStatusUpdate("yes");

                }
                if (status.equals("1") && !task.isEmpty()) {
                    TaskStatusUpdate("yes");
                    Utils.ShowToast("Success");


                }
                if (status.equals("2") && !task.isEmpty()) {
                    TaskStatusUpdate("yes");
                    if (Utils.Success > 0) {
                        Utils.Success--;
                        tvViewCount.setText("" + Utils.Success);
                        if (Utils.Success == 0) {
                            Utils.NiceWorkRequest workRequest = new Utils.NiceWorkRequest();
                            workRequest.execute();
                        }
                    }
                }
                if (!task.isEmpty() && !status.equals("2")) {
                    Utils.NiceWorkRequest workRequest = new Utils.NiceWorkRequest();
                    workRequest.execute();
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


    }

    public static void TaskStatusUpdate(String data) {

        if (data.equals("yes")) {
            Utils.isTaskFlag = true;
        } else if (data.equals("no")) {

        }
    }

    // Alert Message Set
    @SuppressWarnings("deprecation")
    private void OkAlertDialog(Activity mactivity, String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder((mactivity));
        builder.setMessage(msg)
                .setCancelable(false)
                .setTitle(title)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                finish();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }


    private class GetTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.pdialog(TaskAssignActivity.this);
        }

        @Override
        protected String doInBackground(Void... params) {
            HashMap<String, String> KeyParams = new HashMap<>();
            KeyParams.put(Constants.user_unique_id, Preferences.getUserId());
            KeyParams.put(Constants.task_name, task);
            String result = Utils
                    .ResponsePostMethod(Constants.PendingWorkTask, KeyParams);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                Utils.pdialog_dismiss();

                try {
                    JSONObject Response = new JSONObject(result);
                    if (Response.getBoolean(Constants.flag)) {

                        impressions = Response.getString(Constants.impression);
                        clicks = Response.getString(Constants.click);
                        installs = Response.getString(Constants.download);
                        Totalimpressions = Response.getString(Constants.total_impression);
                        Totalclicks = Response.getString(Constants.total_click);
                        Totalinstalls = Response.getString(Constants.total_download);

                        tvClickCount.setText(clicks);
                        tvViewCount.setText(impressions);
                        tvInstallCount.setText(installs);

                        tvViewTotal.setText(Totalimpressions);
                        tvClickTotal.setText(Totalclicks);
                        tvInstallTotal.setText(Totalinstalls);

                        if (Integer.valueOf(impressions) > 0 ) {
                            type_task = getString(R.string.Impression);
                            Utils.Total = Integer.valueOf(Totalimpressions);
                            Utils.Success = Integer.valueOf(impressions);
                            Timer();

                        } else if (Integer.valueOf(clicks) > 0) {
                            type_task = getString(R.string.Click);
                            Timer();

                        } else if (Integer.valueOf(installs) > 0 ) {
                            type_task = getString(R.string.Download);
                            Timer();

                        } else {
                            TaskCompleteDialog();
                            int taskID = Integer.valueOf(task) + 1;
                            Preferences.setTaskCount(String.valueOf(taskID));
                        }

                        if (clicks.equals("0") && Totalclicks.equals("0")) {
                            llytClick.setVisibility(View.GONE);

                        } else if (Integer.valueOf(clicks) > 0 && Integer.valueOf(Totalclicks) > 0) {
                            llytClick.setVisibility(View.VISIBLE);
                        }

                        if (installs.equals("0") && Totalinstalls.equals("0")) {
                            llytInstall.setVisibility(View.GONE);

                        } else if (Integer.valueOf(installs) > 0 && Integer.valueOf(Totalinstalls) > 0) {
                            llytInstall.setVisibility(View.VISIBLE);
                        }

                        if (installs.equals("0") && clicks.equals("0")) {
                            if (task.equals("1") || task.equals("3")) {
                                llytClick.setVisibility(View.VISIBLE);
                            } else {
                                llytInstall.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // Show the server message
                        Utils.ShowToast(Response.getString(Constants.message));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
