/*
 * Static helpers and process-wide state shared by the screens: a form POST to the server, toasts
 * and a progress dialog, the app typeface, date formatting and ad loading. Ad loading is gated by
 * blockUser, which FinishCurrentClickCheck sets once the stored daily click count reaches the
 * stored limit; every ad loader runs CurrentDateCheck first. Full-screen ads load in the
 * background and show only if checkFullscreen is true and no newer load or seeUnLoad call has
 * bumped fullScreenLoadId.
 */
package com.pelrorex.channel.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.pelrorex.channel.FastRedeemApp;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Utils {

    // Push sender id handed to GoogleCloudMessaging.register
    public static String GOOGLE_SENDER_ID = "583914207716";

    // Set from the server's block_status and by the daily click limit; no ads load while true
    public static boolean blockUser = false;
    // True while a screen is in front; a full-screen ad shows only then
    public static boolean checkFullscreen = false;
    // Pending and total impressions of the running task
    public static int Success = 0;
    public static int Total = 0;
    /**
     * Read by FastRedeemApp's install receiver, which reports each new package together with
     * installTask while this is true.
     */
    public static boolean isTaskInstall = false;
    public static String installTask = "";
    public static boolean isTaskFlag = false;

    /**
     * One shared toast, so successive countdown texts replace each other instead of queueing.
     */
    private static Toast waitToast;
    /**
     * At most one dialog is referenced, because pdialog dismisses the previous one first.
     */
    private static ProgressDialog progressDialog;
    // Bumped by every full-screen load and by seeUnLoad: a loaded ad shows only if it is still the latest
    private static int fullScreenLoadId = 0;

    // Network and server

    public static boolean isNetworkAvailable(Context context, boolean showMessage) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns false, with a toast when asked, if there is no connectivity service, no active
        // network, or a network not yet connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return true;
        }
        if (showMessage) {
            ShowToast("No internet connection");
        }
        return false;
    }

    /**
     * Form-encoded POST to Constants.MainUrl + path. Returns the response body, or "" on any
     * failure (which the callers' JSON parse rejects).
     */
    public static String ResponsePostMethod(String path, HashMap<String, String> params) {
        HttpURLConnection connection = null;
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Pairs are joined with '&' and both sides URL-encoded in the HashMap's iteration
                // order, so a=x y and b=1&2 give a=x+y&b=1%262. A null key or value is sent as
                // empty.
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(entry.getKey() == null ? "" : entry.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
            byte[] body = form.toString().getBytes("UTF-8");

            // path is appended to Constants.MainUrl with nothing inserted between them.
            connection = (HttpURLConnection) new URL(Constants.MainUrl + path).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Fixed-length mode sends Content-Length and streams the body without buffering it
            // again.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();

            // For a status of 400 or more, getInputStream throws, so the error body is not read
            // and the method returns "" like any other failure.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder result = new StringBuilder();
            char[] buffer = new char[4096];
            int read;
            while ((read = reader.read(buffer)) != -1) {
                result.append(buffer, 0, read);
            }
            reader.close();
            return result.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            // Disconnect runs on success and failure alike, after the return value is computed.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Asks the server to credit the work recorded for the current user and shows its message.
     */
    public static class NiceWorkRequest extends AsyncTask<Void, Void, String> {

        public NiceWorkRequest() {
        }

        @Override
        protected String doInBackground(Void... params) {
            HashMap<String, String> KeyParams = new HashMap<>();
            KeyParams.put(Constants.user_unique_id, Preferences.getUserId());
            // Runs off the main thread; the POST can block for the 15 s connect timeout plus up to
            // 30 s per read.
            return ResponsePostMethod(Constants.NiceWork, KeyParams);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // An empty or non-JSON result from a failed request throws here and is only
                // logged, so no toast appears.
                JSONObject Response = new JSONObject(result);
                ShowToast(Response.getString(Constants.message));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // Messages and dialogs

    public static void ShowToast(String message) {
        // Uses the application context, so it needs no activity, but it must be called on a thread
        // with a Looper, normally the main thread.
        Toast.makeText(FastRedeemApp.getAppContext(), message, Toast.LENGTH_SHORT).show();
    }

    // Countdown toast: one toast, its text replaced on every tick
    public static void ShowWaitToast(String message) {
        if (waitToast == null) {
            waitToast = Toast.makeText(FastRedeemApp.getAppContext(), message, Toast.LENGTH_SHORT);
        } else {
            waitToast.setText(message);
        }
        waitToast.show();
    }

    /**
     * Cancels the countdown toast and drops it, so the next ShowWaitToast builds a new one.
     */
    public static void onDismiss() {
        if (waitToast != null) {
            waitToast.cancel();
            waitToast = null;
        }
    }

    public static void pdialog(Context context) {
        // Closes any earlier dialog first, so only the newest call's dialog stays referenced.
        pdialog_dismiss();
        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void pdialog_dismiss() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            // The dialog's window is already gone (its activity finished)
            e.printStackTrace();
        }
        // Cleared even if dismiss failed, so a stale dialog is never dismissed twice.
        progressDialog = null;
    }

    public static void hideKeyBoard(View view, Activity activity) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            // The view only supplies the window token; any view in the focused window works.
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // The app's text typeface on every TextView (EditText and Button included) in the group
    public static void setFontStyles1(ViewGroup group) {
        if (group == null) {
            return;
        }
        Typeface typeface = Typeface.create("sans-serif", Typeface.NORMAL);
        // Depth-first over all nested groups. A matched TextView is not descended into, since it
        // is not a group.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);
            } else if (child instanceof ViewGroup) {
                setFontStyles1((ViewGroup) child);
            }
        }
    }

    // Typeface of the big balance figure
    public static Typeface FontStyles2() {
        return Typeface.create("sans-serif", Typeface.BOLD);
    }

    public static String getMilliSecondsToDate(String milliSeconds, String dateFormat) {
        // milliSeconds must be a decimal long, or parseLong throws NumberFormatException.
        // "86400000" with "dd-MMM-yyyy" gives 02-Jan-1970 in UTC; the default locale and time zone
        // apply.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        return formatter.format(new Date(Long.parseLong(milliSeconds)));
    }

    // Ads

    /**
     * Reads the ad-unit ids from the node "Ads" and stores those present.
     */
    public static void valueDataList() {
        // A single read: later changes to the node are not picked up until this is called again.
        FirebaseDatabase.getInstance().getReference("Ads").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String value;
                // A key missing from the node keeps the unit stored earlier, so deleting a key
                // remotely does not clear the local id.
                if ((value = adUnit(dataSnapshot, "bb")) != null) Preferences.setBB(value);
                if ((value = adUnit(dataSnapshot, "bb1")) != null) Preferences.setBB1(value);
                if ((value = adUnit(dataSnapshot, "ff")) != null) Preferences.setFF(value);
                if ((value = adUnit(dataSnapshot, "ff1")) != null) Preferences.setFF1(value);
                if ((value = adUnit(dataSnapshot, "nn")) != null) Preferences.setNN(value);
                if ((value = adUnit(dataSnapshot, "fp")) != null) Preferences.setFP(value);
                if ((value = adUnit(dataSnapshot, "fpff")) != null) Preferences.setFPFF(value);
            }

            // A cancelled read leaves every stored unit unchanged.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    private static String adUnit(DataSnapshot ads, String key) {
        DataSnapshot child = ads.child(key);
        if (!child.exists() || child.getValue() == null) {
            return null;
        }
        // Non-string values are stored in their String.valueOf form; a numeric 123 becomes "123".
        return String.valueOf(child.getValue());
    }

    // On the first call of a new day, today's ad clicks start again from 0; a limit reached
    // earlier today still holds after a restart
    public static void CurrentDateCheck() {
        // Compares local time's yyyyMMdd string with the stored one. Any difference, including a
        // clock set back, counts as a new day and resets the count to 0.
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        if (!today.equals(Preferences.getDate())) {
            Preferences.setDate(today);
            Preferences.setCurrentClick(0);
        }
        // This path only ever sets blockUser; resetting the count on a new day does not clear it.
        FinishCurrentClickCheck();
    }

    // Once today's clicks reach the limit, no more ads load
    public static void FinishCurrentClickCheck() {
        // With a limit of 5, reaching a count of 5 blocks ads; a limit of 0 blocks from the start.
        if (Preferences.getCurrentClick() >= Preferences.getMaxAdClick()) {
            blockUser = true;
        }
    }

    public static void BannerAdLoad(LinearLayout banner, LinearLayout banner1, Context context) {
        try {
            CurrentDateCheck();
            // Both banners load only when a BB unit is stored and the user is not blocked;
            // otherwise both containers are hidden, even if an FP unit exists.
            if (!Preferences.getBB().isEmpty() && !blockUser) {
                // Clearing first keeps repeated calls from stacking banners in the container.
                banner.removeAllViews();
                AdView adView = new AdView(context);
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(Preferences.getBB());
                banner.setVisibility(View.VISIBLE);
                banner.addView(adView);
                adView.loadAd(new AdRequest.Builder().build());
                // AudioBannerLoad repeats the date and block checks, so it can still hide banner1
                // on its own when FP is empty.
                AudioBannerLoad(banner1, context);
            } else {
                banner.setVisibility(View.GONE);
                banner1.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Audience Network banner with FP
    public static void AudioBannerLoad(LinearLayout llytLoadAd, Context context) {
        try {
            CurrentDateCheck();
            if (!Preferences.getFP().isEmpty() && !blockUser) {
                // Cleared first, so repeated calls replace the banner rather than stacking it.
                llytLoadAd.removeAllViews();
                com.facebook.ads.AdView adView = new com.facebook.ads.AdView(context, Preferences.getFP(),
                        com.facebook.ads.AdSize.BANNER_320_50);
                llytLoadAd.setVisibility(View.VISIBLE);
                llytLoadAd.addView(adView);
                adView.loadAd();
            } else {
                llytLoadAd.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Google interstitial with FF, shown when loaded if still wanted
    public static void FullScreenAdLoad(Context context) {
        try {
            CurrentDateCheck();
            if (Preferences.getFF().isEmpty() || blockUser) {
                return;
            }
            // Taking a new id makes every earlier pending load stale: if load A gets 3 and load B
            // gets 4, A's onAdLoaded sees 3 != 4 and does not show.
            final int loadId = ++fullScreenLoadId;
            final InterstitialAd interstitial = new InterstitialAd(context);
            interstitial.setAdUnitId(Preferences.getFF());
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // At load time, all three must hold: this is still the newest request, a
                    // screen still allows full-screen ads, and the ad reports loaded.
                    if (loadId == fullScreenLoadId && checkFullscreen && interstitial.isLoaded()) {
                        interstitial.show();
                    }
                }
            });
            // The listener is set before loadAd, so onAdLoaded cannot be missed.
            interstitial.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Audience Network interstitial with FPFF, shown when loaded if still wanted
    public static void AudioFullScreenAdLoad(Context context) {
        try {
            CurrentDateCheck();
            if (Preferences.getFPFF().isEmpty() || blockUser) {
                return;
            }
            // Shares the counter with the Google loader, so a request of either kind cancels the
            // other's pending show.
            final int loadId = ++fullScreenLoadId;
            final com.facebook.ads.InterstitialAd interstitial = new com.facebook.ads.InterstitialAd(context, Preferences.getFPFF());
            interstitial.setAdListener(new InterstitialAdListener() {
                @Override
                public void onAdLoaded(Ad ad) {
                    if (loadId == fullScreenLoadId && checkFullscreen && interstitial.isAdLoaded()) {
                        interstitial.show();
                    }
                }

                // A failed load is dropped silently and nothing retries.
                @Override
                public void onError(Ad ad, AdError adError) {
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                }
            });
            interstitial.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Home key, screen off, logout: a full-screen ad still loading never shows
    public static void seeUnLoad() {
        // Only raises the counter; pending ads keep loading, but their onAdLoaded finds a newer id
        // and skips the show.
        fullScreenLoadId++;
    }
}
