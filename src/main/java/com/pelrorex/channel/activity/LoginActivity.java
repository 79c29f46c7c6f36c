/*
 * Signs a user in: it checks the entered mobile number and password on the device, then posts them
 * on a background task to an authentication endpoint, together with the phone's IMEIs and a push
 * registration id. Each resume reuses a stored push id or registers for a new one, re-reads the
 * IMEIs, and asks for READ_PHONE_STATE when that read throws. The fields imei1, imei2, gcm_id,
 * MobileNo and Password are shared state: the UI thread or background tasks write them, and
 * LoginOperation reads them. A login that starts before registration finishes sends whatever
 * gcm_id holds at that moment. A reply whose flag is "true" leads to a Firebase email/password
 * sign-in, and only when that succeeds are the user's data stored and HomeActivity opened.
 */
package com.pelrorex.channel.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.pelrorex.channel.R;
import com.pelrorex.channel.utils.Constants;
import com.pelrorex.channel.utils.Preferences;
import com.pelrorex.channel.utils.Utils;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText etMobileNo, etPassword;
    TextView btnLogin, btnSignUp;
    private LinearLayout llytMain;
    /**
     * Empty strings, not null, are the starting values, so the isEmpty checks and the login post
     * work before any read has filled them.
     */
    private String MobileNo="",Password="",imei1 = "",imei2 = "",gcm_id = "";
    /**
     * Null until imeiNumberGetMethod runs; that method sets it on every path before it is unboxed
     * in the final if.
     */
    private Boolean isPermission;
    /**
     * Set true only in onRequestPermissionsResult, after a denial where Android says no rationale
     * should be shown.
     */
    private Boolean isPermissionRefused = false;
    private GoogleCloudMessaging gcm;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private FirebaseAuth firebaseAuth;
    @SuppressLint("NewApi")
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Utils.AudioBannerLoad((LinearLayout) findViewById(R.id.banner), getApplicationContext());
        // Kept for loginAuth, which signs out and signs in again on this same instance.
        firebaseAuth = FirebaseAuth.getInstance();
        findViews();
        setTitle(getString(R.string.Login));
        // The up arrow is disabled along with the hidden bar, so leaving this screen goes through
        // onBackPressed, which only finishes it.
        getSupportActionBar().hide();
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

    }

    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        // Both steps run on every resume, not only the first. Returning from the permission dialog
        // or from settings therefore reads the IMEIs again.
        getGcmId();
        imeiNumberGetMethod();
        super.onResume();

    }
    @Override
    public void onBackPressed() {
        BackCode();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                BackCode();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    private void BackCode() {
        finish();
    }
    private void findViews() {
        etMobileNo = (EditText) findViewById(R.id.etMobileNo);
        etPassword = (EditText) findViewById(R.id.etPassword);
        btnLogin = (TextView) findViewById(R.id.btnLogin);
        btnSignUp = (TextView) findViewById(R.id.btnSignUp);
        llytMain = (LinearLayout) findViewById(R.id.llytMain);

        btnLogin.setOnClickListener(this);
        btnSignUp.setOnClickListener(this);
        Utils.setFontStyles1(llytMain);

    }
    /**
     * A new registration starts only when Play services is usable and no id is stored. It runs
     * asynchronously, so gcm_id can still be empty when the user taps login.
     */
    public void getGcmId() {
        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(this);
            gcm_id = Preferences.getGCMID();
            if (gcm_id.isEmpty()) {
               registerInBackground();
            }
        }
    }

    /**
     * Returns true only for SUCCESS. A user-recoverable error also shows Google's resolution
     * dialog; any other error returns false with nothing shown.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }
    /**
     * register() blocks, so it runs on the AsyncTask worker thread and writes gcm_id from there.
     * If it throws IOException, gcm_id keeps its previous value, nothing is stored, and the next
     * resume tries again.
     */
    private void registerInBackground() {
        new AsyncTask() {
            protected Object doInBackground(Object... params) {
                try {
                    if (gcm == null){
                        gcm = GoogleCloudMessaging.getInstance(LoginActivity.this);
                    }
                    gcm_id = gcm.register(Utils.GOOGLE_SENDER_ID);
                    // The literal text "null" is not saved, so Preferences stays empty and a later
                    // resume registers again.
                    if (!gcm_id.isEmpty()) {
                        if(!gcm_id.equals("null"))
                            Preferences.setGCMID(gcm_id);
                    }
                } catch (IOException ex) {
                    String msg = "Error :" + ex.getMessage();
                }
                return null;
            }
            @Override
            protected void onPostExecute(Object result) {
            }
        }.execute(null, null, null);
    }

    /**
     * The first read uses the single-id getDeviceId(). Without READ_PHONE_STATE it throws, and the
     * catch marks isPermission false so that the permission is requested at the end.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void imeiNumberGetMethod() {
        try {
            imei1 = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            isPermission = true;
        } catch (Exception e) {
            e.printStackTrace();
            isPermission = false;
        } try {
            // imei2 starts empty and stays empty on single-SIM phones, so for them this branch
            // runs on every call. A device without telephony gives null ids.
            if(TextUtils.isEmpty(imei1) || TextUtils.isEmpty(imei2)){
                try {
                    TelephonyManager TM = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    Log.e("Mobile", "Single or Dula Sim " + TM.getPhoneCount());
                    try {
                        // With two slots, both ids are read, one into each field. With any other
                        // count, only slot 0 is read, into imei1, and imei2 stays empty.
                        if(TM.getPhoneCount() == 2) {
                            imei1 = TM.getDeviceId(0);
                            imei2 = TM.getDeviceId(1);
                        }else{
                            imei1 = TM.getDeviceId(0);
                        }
                        Log.e("Mobile imei", "Single 1 " + imei1);
                        Log.e("Mobile imei", "Single 2 " + imei2);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }


                } catch (NoClassDefFoundError err) {
                    err.printStackTrace();
                } catch (NoSuchMethodError err1) {
                    err1.printStackTrace();
                }
            }
        } catch (Exception m) {
            isPermission = false;
            m.printStackTrace();
        }
        // The permission is requested only when the first read or the outer block failed. Empty
        // but readable ids do not trigger a request.
        if(!isPermission) {
            marshmallowPermission();
        }
    }
    /**
     * After "Don't ask again" Android refuses at once, so no request is made any more: asking on
     * every resume or refusal would loop.
     */
    public void marshmallowPermission(){
        if (!isPermissionRefused) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE},100);
        }
    }
    /**
     * Code 100 matches marshmallowPermission. A grant re-reads the IMEIs. A denial, or an empty
     * result from a cancelled dialog, asks again at once unless "Don't ask again" was chosen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 100: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    isPermission = true;
                    imeiNumberGetMethod();
                } else {
                    try {
                        isPermission = false;
                        // After "Don't ask again", shouldShowRequestPermissionRationale returns
                        // false. That sets the flag that stops marshmallowPermission from asking.
                        isPermissionRefused = !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE);
                        marshmallowPermission();
                    } catch (StackOverflowError e) {
                        e.printStackTrace();
                    }
                }
                return;
            }

        }
    }

    @Override
    public void onClick(View v) {
        // The checks run in order and the first failure shows its toast. For example, "98765" is
        // not empty but has length 5 < 10, so it gets the ten-digit message. The number is trimmed
        // but the password is not, so a password of spaces passes.
        if (v == btnLogin) {
            MobileNo = etMobileNo.getText().toString().trim();
            Password = etPassword.getText().toString();
            if (MobileNo.isEmpty()) {
                Utils.ShowToast(getString(R.string.enter_mobileno));
            } else if (MobileNo.length() < 10) {
                Utils.ShowToast(getString(R.string.enter_mobileno10));
            }else if (Password.isEmpty()) {
                Utils.ShowToast(getString(R.string.enter_password));
            }else {
                // The login starts only when Utils.isNetworkAvailable returns true; otherwise
                // nothing is posted.
                if (Utils.isNetworkAvailable(this, true)) {
                    new LoginOperation().execute();
                }
            }
        } else if (v == btnSignUp) {
            Intent i = new Intent(LoginActivity.this, RegisterActivity.class);
            // With CLEAR_TOP, an existing RegisterActivity in the task is brought forward and the
            // activities above it are closed.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    }
    /**
     * The progress dialog is dismissed first in onPostExecute, so it closes whatever the reply. A
     * reply that does not parse as JSON is told to the user, who stays on this screen.
     */
    private class LoginOperation extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.pdialog(LoginActivity.this);
        }

        @Override
        protected String doInBackground(Void... arg0) {

            // The values are read from the activity's fields on the worker thread, at the moment
            // the task runs. A missing id is sent as an empty string.
            HashMap<String, String> KeyParams = new HashMap<>();


            KeyParams.put(Constants.mob_imei, imei1);
            KeyParams.put(Constants.mob_imei2, imei2);
            KeyParams.put(Constants.user_password, Password);
            KeyParams.put(Constants.mobile_no, MobileNo);
            KeyParams.put(Constants.gcm_id, gcm_id);

            String result = Utils.ResponsePostMethod(Constants.authentication, KeyParams);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.pdialog_dismiss();
            try {
                JSONObject Response = new JSONObject(result);

                // The flag is compared as text, so only the exact string "true" counts as success.
                // Any other value shows the server's message and keeps the user here.
                if (Response.getString(Constants.flag).equals("true")) {
                    loginAuth(Response);
                } else {
                    Utils.ShowToast(Response.getString(Constants.message));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Utils.ShowToast(getString(R.string.no_reply));
            }

        }
    }
    /**
     * Signing out first makes the next sign-in start from no Firebase user. The listener is
     * registered with this activity, so it is removed when the activity stops and cannot run on a
     * stopped screen.
     */
    private void loginAuth(final JSONObject Response){
        try {
            firebaseAuth.signOut();
            firebaseAuth.signInWithEmailAndPassword(Response.getString(Constants.applicationgmail), Response.getString(Constants.applicationgmail))
                    .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if (!task.isSuccessful()) {

                                // On failure, the exception's text is shown and the user stays on
                                // the login screen with nothing stored.
                                Utils.ShowToast(task.getException() + "");

                            } else {
                                try {
                                    // The steps run in order: data, block status, ad-click limit,
                                    // user id, push id, then navigation. If one of them throws
                                    // IOException or JSONException, the rest are skipped, but the
                                    // values already stored stay.
                                    Preferences.setDataStore(Response.getJSONObject(Constants.data).toString());
                                    if (Response.has(Constants.block_status)) {
                                        Utils.blockUser = Response.getBoolean(Constants.block_status);
                                    }
                                    if (Response.has(Constants.max_click)) {
                                        // max_click is read as a string and parsed into an Integer
                                        // before it is stored.
                                        Preferences.setMaxAdClick(Integer.valueOf(Response.getString(Constants.max_click)));
                                    }

                                    Preferences.setUserId(Response.getJSONObject(Constants.data).getString(Constants.unique_id));
                                    // The push id stored locally is replaced by the one the server
                                    // returned.
                                    Preferences.setGCMID(Response.getString(Constants.gcm_id));
                                    Intent i = new Intent(getApplicationContext(), HomeActivity.class);
                                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    i.putExtra("isFromNotification", "");
                                    startActivity(i);
                                    // Finishing removes the login screen, so Back from
                                    // HomeActivity does not return to it.
                                    finish();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
    }
    }

}
