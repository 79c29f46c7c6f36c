/*
 * Collects mobile number, referral code, name and password, checks them locally, and posts them to
 * the register endpoint together with device identifiers and a push registration id. On every
 * resume it fetches the GCM id, either from preferences or by registering in the background. It
 * also reads one or two IMEI values and asks for READ_PHONE_STATE when that read fails. These
 * values sit in activity fields shared by the UI thread and both AsyncTasks, so RegisterOperation
 * sends whatever they hold when Register is tapped.
 */
package com.pelrorex.channel.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.pelrorex.channel.R;
import com.pelrorex.channel.utils.Constants;
import com.pelrorex.channel.utils.Preferences;
import com.pelrorex.channel.utils.Utils;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Register Screen...
 */

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code given to the Play Services error dialog when the services problem is one the
     * user can resolve.
     */
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private EditText etMobileNo, etName, etPassword, etConfirmPassword, etReferralCode;
    private TextView ibtnCode;
    private Button btnRegister;
    private LinearLayout llytMain;
    /**
     * The string fields start as empty strings. An IMEI that was never read, or a GCM id that was
     * never fetched, therefore goes into the request map as "".
     */
    private String Name = "", MobileNo = "", ReferralCode = "", Password = "", ConfirmPassword = "", imei1 = "", imei2 = "", gcm_id = "", Email = "";
    private GoogleCloudMessaging gcm;
    /**
     * This field has no initial value. The first try/catch in imeiNumberGetMethod always assigns
     * it before it is unboxed at the "!isPermission" check, so that check does not hit a null.
     */
    private Boolean isPermission;
    /**
     * Becomes true once Android reports that no rationale should be shown after a denial. From
     * then on marshmallowPermission stops requesting.
     */
    private Boolean isPermissionRefused = false;

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        Utils.AudioBannerLoad((LinearLayout) findViewById(R.id.banner), getApplicationContext());
        findViews();
        setTitle(getString(R.string.Register));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        // Both lookups run before super.onResume and repeat each time the screen comes back, for
        // example after the permission dialog closes.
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

    /**
     * The back button and the action bar up arrow both end here and simply finish the screen.
     */
    private void BackCode() {
        RegisterActivity.this.finish();
    }

    private void findViews() {
        etMobileNo = (EditText) findViewById(R.id.etMobileNo);
        etReferralCode = (EditText) findViewById(R.id.etReferralCode);
        llytMain = (LinearLayout) findViewById(R.id.llytMain);
        etName = (EditText) findViewById(R.id.etName);
        etPassword = (EditText) findViewById(R.id.etPassword);
        etConfirmPassword = (EditText) findViewById(R.id.etConfirmPassword);
        btnRegister = (Button) findViewById(R.id.btnRegister);
        ibtnCode = (TextView) findViewById(R.id.ibtnCode);
        btnRegister.setOnClickListener(this);
        ibtnCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fills the referral field with a fixed string resource, which is enough to pass
                // the non-empty referral check in onClick.
                etReferralCode.setText(getString(R.string.RefrellCode));
            }
        });
        Utils.setFontStyles1(llytMain);

    }

    /**
     * Does nothing when Play Services is unavailable. A stored id is reused, and only an empty one
     * starts background registration, so once an id is saved, later resumes don't register again.
     */
    public void getGcmId() {
        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(this);
            gcm_id = Preferences.getGCMID();
            if (gcm_id.isEmpty())
                registerInBackground();
        }
    }

    /**
     * Any result other than SUCCESS returns false. The error dialog is shown only for
     * user-recoverable codes; other failures return false with no dialog.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }

    /**
     * gcm.register blocks on the network, so it runs off the UI thread. gcm_id is assigned on the
     * worker thread, and a Register tap before this finishes sends the value the field held at
     * that moment.
     */
    private void registerInBackground() {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object... params) {
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(RegisterActivity.this);
                    }
                    gcm_id = gcm.register(Utils.GOOGLE_SENDER_ID);

                    // Only a non-empty id that isn't the literal text "null" is saved, so that
                    // later getGcmId calls skip registration. The field itself keeps the returned
                    // value in either case.
                    if (!gcm_id.isEmpty() && !gcm_id.equals("null")) {
                        Preferences.setGCMID(gcm_id);

                    }

                } catch (IOException ex) {
                    String msg = "Error :" + ex.getMessage();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {

            }
        }.execute(null, null, null);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void imeiNumberGetMethod() {
        // On API 23 and later, without READ_PHONE_STATE, getDeviceId throws SecurityException.
        // isPermission then turns false here, and the check at the end leads to a permission
        // request.
        try {
            TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            imei1 = manager.getDeviceId();
            isPermission = true;
        } catch (Exception e) {
            e.printStackTrace();
            isPermission = false;
        }
        try {
            // Runs whenever either id is empty or null (no telephony). On a single-SIM device imei2
            // stays empty, so this runs on every resume.
            if (TextUtils.isEmpty(imei1) || TextUtils.isEmpty(imei2)) {
                try {
                    TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                    Log.e("Mobile", "Single or Dula Sim " + manager.getPhoneCount());
                    try {
                        // getPhoneCount and getDeviceId(int) need API 23; on older platforms they
                        // raise NoSuchMethodError, which the catch below absorbs. With two slots
                        // both ids are read. Otherwise only slot 0 is read, and imei2 keeps its
                        // earlier value.
                        if (manager.getPhoneCount() == 2) {
                            imei1 = manager.getDeviceId(0);
                            imei2 = manager.getDeviceId(1);
                        } else {
                            imei1 = manager.getDeviceId(0);
                        }
                        Log.e("Mobile imei", "Single 1 " + imei1);
                        Log.e("Mobile imei", "Single 2 " + imei2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (NoClassDefFoundError e) {
                    e.printStackTrace();
                } catch (NoSuchMethodError e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            isPermission = false;
            e.printStackTrace();
        }
        // A failure in either block leads here to a permission request, unless isPermissionRefused
        // is already set.
        if (!isPermission) {
            marshmallowPermission();
        }
    }

    /**
     * Request code 100 must match the case in onRequestPermissionsResult. After "Don't ask again"
     * Android refuses at once, so no request is made any more: asking on every resume or refusal
     * would loop.
     */
    public void marshmallowPermission() {
        if (!isPermissionRefused) {
            ActivityCompat.requestPermissions(RegisterActivity.this, new String[]{android.Manifest.permission.READ_PHONE_STATE}, 100);
        }
    }

    /**
     * A grant re-reads the ids right away. A denial asks again with the same code unless "Don't ask
     * again" was chosen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100: {
                // An empty grantResults array, which Android returns when the request is
                // interrupted, is treated as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    isPermission = true;
                    // Re-reading here fills imei1 and imei2 before the next resume, so a later
                    // Register tap can send them.
                    imeiNumberGetMethod();
                } else {
                    try {
                        isPermission = false;
                        isPermissionRefused = !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE);
                        marshmallowPermission();
                    } catch (StackOverflowError e) {
                        e.printStackTrace();
                    }
                    return;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The checks run in a fixed order and stop at the first failure, which shows a toast and
        // focuses that field. Passwords are not trimmed, so "abc " and "abc" count as a mismatch.
        if (v == btnRegister) {
            MobileNo = etMobileNo.getText().toString().trim();
            ReferralCode = etReferralCode.getText().toString().trim();
            Name = etName.getText().toString().trim();
            Password = etPassword.getText().toString();
            ConfirmPassword = etConfirmPassword.getText().toString();
            if (MobileNo.isEmpty()) {
                Utils.ShowToast(getString(R.string.enter_mobileno));
                requestFocus(etMobileNo);
            } else if (MobileNo.length() != 10) {
                Utils.ShowToast(getString(R.string.enter_mobileno10));
                requestFocus(etMobileNo);
            } else if (ReferralCode.isEmpty()) {
                Utils.ShowToast(getString(R.string.enter_referralcode));
                requestFocus(etReferralCode);
            } else if (Name.isEmpty()) {
                Utils.ShowToast(getString(R.string.enter_name));
                requestFocus(etName);
            } else if (Password.isEmpty()) {
                Utils.ShowToast(getString(R.string.enter_password));
                requestFocus(etPassword);
            } else if (ConfirmPassword.isEmpty()) {
                Utils.ShowToast(getString(R.string.enter_confirm_password));
                requestFocus(etConfirmPassword);
            } else if (!(Password.equals(ConfirmPassword))) {
                Utils.ShowToast(getString(R.string.pass_match));
                requestFocus(etConfirmPassword);
            }
            else {
                Utils.hideKeyBoard(btnRegister, RegisterActivity.this);
                // The request starts only when Utils.isNetworkAvailable reports a connection. The
                // keyboard is hidden before that check either way.
                if (Utils.isNetworkAvailable(RegisterActivity.this, true)) {
                    new RegisterOperation().execute();
                }
            }
        }
    }

    public static final boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * The soft keyboard is forced visible only when the focus request actually succeeds.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }


    /**
     * Shows a progress dialog first, builds the request on a worker thread from the activity
     * fields, and dismisses the dialog before reading the reply.
     */
    private class RegisterOperation extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.pdialog(RegisterActivity.this);
        }

        @Override
        protected String doInBackground(Void... arg0) {
            // Email is sent as the empty string it starts with, since nothing in this class
            // assigns it. imei2 goes as "" on a single-SIM device.
            HashMap<String, String> KeyParams = new HashMap<String, String>();
            KeyParams.put(Constants.mob_imei, imei1);
            KeyParams.put(Constants.mob_imei2, imei2);
            KeyParams.put(Constants.user_name, Name);
            KeyParams.put(Constants.user_password, Password);
            KeyParams.put(Constants.referral, ReferralCode);
            KeyParams.put(Constants.mobile_no, MobileNo);
            KeyParams.put(Constants.gcm_id, gcm_id);
            KeyParams.put(Constants.user_email, Email);
            String result = Utils.ResponsePostMethod(Constants.register, KeyParams);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.pdialog_dismiss();
            try {
                // flag is compared as the string "true". On success the server message is shown, a
                // full-screen ad loads and the screen closes. On failure the screen stays with the
                // message. Malformed JSON is told to the user too.
                JSONObject Response = new JSONObject(result);
                if (Response.getString(Constants.flag).equals("true")) {
                    Utils.ShowToast(Response.getString(Constants.message));
                    Utils.AudioFullScreenAdLoad(RegisterActivity.this);
                    RegisterActivity.this.finish();
                } else {
                    Utils.ShowToast(Response.getString(Constants.message));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Utils.ShowToast(getString(R.string.no_reply));
            }
        }
    }
}
