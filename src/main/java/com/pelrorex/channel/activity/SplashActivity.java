/*
 * Entry screen that resets a daily task counter and starts a background fetch of ad settings when
 * online. It then opens the login or home screen once the permission step allows it. On API 23 and
 * later, navigation waits for the permission check or dialog result; older platforms go straight
 * on. GetSplashService writes into Preferences and Utils.blockUser separately from navigation, so
 * the next screen can open before the reply arrives.
 */
package com.pelrorex.channel.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.Window;
import android.view.WindowManager;

import com.firebase.client.Firebase;
import com.pelrorex.channel.R;
import com.pelrorex.channel.utils.Constants;
import com.pelrorex.channel.utils.Preferences;
import com.pelrorex.channel.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SplashActivity....
 */
public class SplashActivity extends Activity {
    /**
     * The same code is passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int marshMallowPermissionInt = 1990;
    private Boolean isPermission = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The date is a compact day key in year-month-day order. When it differs from the stored
        // one, the stored date is replaced and the count reset to "1", stored as text. Relaunching
        // on the same day leaves the count as it is.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String currentDate = sdf.format(new Date());
        if (!currentDate.equals(Preferences.getTaskDate())) {
            Preferences.setTaskDate(currentDate);
            Preferences.setTaskCount(String.valueOf(1));
        }
        // requestWindowFeature has to come before setContentView; Android throws if it is called
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        // When offline, the settings fetch and the Firebase setup are skipped, but the navigation
        // step below still runs.
        if (Utils.isNetworkAvailable(SplashActivity.this, true)) {
            new GetSplashService().execute();
            Firebase.setAndroidContext(this);
            Utils.valueDataList();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            marshmallowPermision();
        } else {
            isPermission = true;
            CallIntent();
        }
    }

    /**
     * Does nothing while isPermission is false. An empty stored user id leads to login, anything
     * else to home. finish removes the splash screen, so pressing back on the next screen doesn't
     * return here.
     */
    private void CallIntent() {
        try {
            if (isPermission) {
                Intent i;
                if (Preferences.getUserId().isEmpty()) {
                    i = new Intent(getApplicationContext(), LoginActivity.class);
                } else {
                    i = new Intent(getApplicationContext(), HomeActivity.class);
                }
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Navigates at once when all three permissions are granted. If a rationale applies to all
     * three, it moves on without asking. Otherwise all three are requested together, and the
     * answer arrives in onRequestPermissionsResult.
     */
    private void marshmallowPermision() {
        if (ContextCompat.checkSelfPermission(SplashActivity.this,
                Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(SplashActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(SplashActivity.this,
                Manifest.permission.INSTALL_PACKAGES)
                == PackageManager.PERMISSION_GRANTED) {
            isPermission = true;
            CallIntent();
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(SplashActivity.this,
                    Manifest.permission.READ_PHONE_STATE) &&
                    ActivityCompat.shouldShowRequestPermissionRationale(SplashActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                    ActivityCompat.shouldShowRequestPermissionRationale(SplashActivity.this,
                            Manifest.permission.INSTALL_PACKAGES)) {
                isPermission = true;
                CallIntent();
            } else {
                ActivityCompat.requestPermissions(SplashActivity.this,
                        new String[]{Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.INSTALL_PACKAGES},
                        marshMallowPermissionInt);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case marshMallowPermissionInt: {
                // Only the first result, READ_PHONE_STATE, decides. The other two may be denied
                // and navigation still happens. A denial requests again while Android would still
                // ask the user. After "Don't ask again" it would refuse at once, so navigation goes
                // on as it does above when a rationale applies.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    isPermission = true;
                    CallIntent();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                    isPermission = false;
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INSTALL_PACKAGES}, marshMallowPermissionInt);
                    return;
                } else {
                    isPermission = true;
                    CallIntent();
                }
            }
        }
    }

    /**
     * Builds a dialog that can't be cancelled, using the Activity passed in. Its OK button
     * finishes SplashActivity, whichever activity built the dialog.
     */
    public void OkAlertDialog(Activity cntx, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(cntx);
        builder.setMessage(message).setCancelable(false).setTitle(title)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        SplashActivity.this.finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Fetches the ad click limit and block status for the user.
     */
    private class GetSplashService extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            HashMap<String, String> KeyParams = new HashMap<String, String>();
            // Sends the stored user id, which is empty before the first login.
            KeyParams.put(Constants.user_unique_id, Preferences.getUserId());
            String result = Utils.ResponsePostMethod(Constants.AndroidData, KeyParams);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                try {
                    JSONObject Response = new JSONObject(result);
                    // flag is compared as the string "true". max_click is read as text and parsed
                    // with Integer.valueOf: "5" stores 5, while "five" throws
                    // NumberFormatException, which the outer catch absorbs, and block_status is
                    // then not read.
                    if (Response.getString(Constants.flag).equals("true")) {
                        if (Response.has(Constants.max_click)) {
                            Preferences.setMaxAdClick(Integer.valueOf(Response.getString(Constants.max_click)));
                        }
                        if (Response.has(Constants.block_status)) {
                            // getBoolean accepts a JSON boolean or the text "true"/"false"; any
                            // other value throws JSONException, which is caught, and
                            // Utils.blockUser keeps its earlier value.
                            Utils.blockUser = Response.getBoolean(Constants.block_status);
                        }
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
