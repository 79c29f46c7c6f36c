/*
 * Collects a mobile number and amount and submits a withdrawal request for the Paytm wallet.
 * onClick validates the two inputs and copies them into the Amount and MobileNo fields, then
 * starts WalletOperation. WalletOperation's doInBackground reads those fields together with the
 * stored user id and posts them to Constants.WalletWithdrawal. onPostExecute clears the form on
 * success and shows the server's message either way. The fields must be set before execute,
 * because the background thread reads them instead of receiving parameters.
 */
package com.pelrorex.channel.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v7.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrorex.channel.R;
import com.pelrorex.channel.utils.Constants;
import com.pelrorex.channel.utils.Preferences;
import com.pelrorex.channel.utils.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PaytmRequestFragment extends Fragment implements View.OnClickListener {
    private EditText etMobileNo, etAmount;
    private String[] OperatorList;
    private Button btnPaytmRequest, btnUploadPaytm;
    private LinearLayout llytMain;
    private RelativeLayout rllytUploadPaytm;
    private TextView tvUploadPaytm;
    /**
     * Written on the main thread in onClick and read by WalletOperation.doInBackground; both start
     * empty.
     */
    private String Amount = "", MobileNo = "";
    private int GALLERY = 1, CAMERA = 2;
    private Bitmap bitmap = null;
    /**
     * Sent as the wallet_name parameter of every request from this screen.
     */
    private String Network = "Paytm";
    boolean clicked = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Wrapping the activity context makes this layout inflate with AppTheme regardless of the
        // host activity's theme.
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme);
        View view = inflater.cloneInContext(contextThemeWrapper).inflate(R.layout.fragment_paytm_request, container, false);
        findViews(view);
        return view;
    }

    private void findViews(View rootView) {
        llytMain = rootView.findViewById(R.id.llytMain);
        rllytUploadPaytm = rootView.findViewById(R.id.rllytUploadPaytm);
        tvUploadPaytm = rootView.findViewById(R.id.tvUploadPaytm);
        etAmount = rootView.findViewById(R.id.etAmount);
        etMobileNo = rootView.findViewById(R.id.etMobileNo);
        btnPaytmRequest = rootView.findViewById(R.id.btnPaytmRequest);
        btnUploadPaytm = rootView.findViewById(R.id.btnUploadPaytm);
        btnUploadPaytm.setOnClickListener(this);
        btnPaytmRequest.setOnClickListener(this);
        tvUploadPaytm.setOnClickListener(this);
        Utils.setFontStyles1(llytMain);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.checkFullscreen = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Utils.checkFullscreen = false;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void onClick(View v) {
        // The keyboard is hidden for any click, before the button check.
        Utils.hideKeyBoard(btnPaytmRequest, getActivity());
        if (v == btnPaytmRequest) {
            Amount = etAmount.getText().toString();
            MobileNo = etMobileNo.getText().toString();
            // Checks run in order and stop at the first failure, focusing the offending field: an
            // empty mobile number, then a length other than 10 (e.g. "98765" gives the 10-digit
            // message), then an empty amount.
            if (MobileNo.isEmpty()) {
                Utils.ShowToast(getString(R.string.enter_mobile));
                requestFocus(etMobileNo);
            } else if (MobileNo.length() != 10) {
                Utils.ShowToast(getString(R.string.enter_mobileno10));
                requestFocus(etMobileNo);
            } else if (Amount.isEmpty()) {
                Utils.ShowToast(getString(R.string.enter_amount));
                requestFocus(etAmount);
            } else {
                Utils.hideKeyBoard(btnPaytmRequest, getActivity());
                // With no network nothing is sent, and the entered values stay in the form.
                if (Utils.isNetworkAvailable(getActivity(), true)) {
                    new WalletOperation().execute();
                }
            }
        }
    }

    private void requestFocus(View view) {
        // The window switches to always showing the soft keyboard only when the view actually
        // takes focus.
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }


    private class WalletOperation extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Unlike the list screens, this always shows the blocking dialog, since there is no
            // swipe spinner here.
            Utils.pdialog(getActivity());
        }

        protected String doInBackground(Void... param) {
            HashMap<String, String> KeyParams = new HashMap<>();
            // The user id comes from Preferences; the other three values are the ones captured in
            // onClick.
            KeyParams.put(Constants.user_unique_id, Preferences.getUserId());
            KeyParams.put(Constants.wallet_name, Network);
            KeyParams.put(Constants.mobile_no, MobileNo);
            KeyParams.put(Constants.amount, Amount);


            String result = Utils.ResponsePostMethod(Constants.WalletWithdrawal, KeyParams);
            return result;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                Utils.pdialog_dismiss();
                try {
                    JSONObject Response = new JSONObject(result);
                    // Only a "true" flag clears the inputs, so a rejected request keeps the values
                    // for correction; the server's message is toasted in both cases.
                    if (Response.getString(Constants.flag).equals("true")) {
                        etMobileNo.setText("");
                        etAmount.setText("");
                    }
                    Utils.ShowToast(Response.getString(Constants.message));
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An unparseable reply or a missing flag or message key shows the generic
                    // no_reply toast instead of a server message.
                    Utils.ShowToast(getString(R.string.no_reply));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
