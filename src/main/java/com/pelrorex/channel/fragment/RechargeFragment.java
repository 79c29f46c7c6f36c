/*
 * Validates and submits a prepaid mobile recharge for the signed-in user. onCreateView inflates
 * the layout, and findViews wires the button and fills the operator spinner. On a tap, onClick
 * copies the spinner label, number and amount into fields and checks them in order. If they pass
 * and a network is available, it starts RechargeOperation. That task posts these fields with the
 * stored user id, then shows the server's message and clears the inputs on success. The static
 * Utils.checkFullscreen flag is set in onResume and cleared in onDestroy.
 */
package com.pelrorex.channel.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.pelrorex.channel.R;
import com.pelrorex.channel.utils.Constants;
import com.pelrorex.channel.utils.Preferences;
import com.pelrorex.channel.utils.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeFragment extends Fragment implements View.OnClickListener
{
    private LinearLayout llytMain;
    Spinner spinneroperater;
    ListView lv_rechargehistory;
    private EditText etMobileNo, etAmount;
    private Button btnRecharge;
    /**
     * Snapshot of the inputs taken in onClick on the UI thread, so that doInBackground can read
     * plain strings instead of touching views off the main thread.
     */
    private String Network = "", MobileNo = "", Amount = "";
    private String OperatorList[];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_recharge, container, false);
        findViews(view);
        return view;
    }

    private void findViews(View rootView)
    {
        llytMain = (LinearLayout) rootView.findViewById(R.id.llytMain);
        spinneroperater = (Spinner) rootView.findViewById(R.id.spinneroperater);
        etMobileNo = (EditText) rootView.findViewById(R.id.etMobileNo);
        etAmount = (EditText) rootView.findViewById(R.id.etAmount);
        btnRecharge = (Button) rootView.findViewById(R.id.btnRecharge);
        lv_rechargehistory = (ListView) rootView.findViewById(R.id.lv_rechargehistory);
        btnRecharge.setOnClickListener(this);
        // The same array backs the spinner adapter below, so the selected item's text is exactly
        // one of these entries.
        OperatorList = getResources().getStringArray(R.array.selectNetworksPrepaid);
        Utils.setFontStyles1(llytMain);
        ArrayAdapter dataAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.spinner_title_layout, OperatorList);
        // The closed spinner uses spinner_title_layout, while the open list uses the platform
        // dropdown row layout.
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinneroperater.setAdapter(dataAdapter);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Utils.checkFullscreen = true;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Utils.checkFullscreen = false;
    }

    @Override
    public void onClick(View v)
    {
        // The keyboard is hidden on any click, before the clicked view is checked.
        Utils.hideKeyBoard(btnRecharge, getActivity());
        if (v == btnRecharge)
        {
            Network = spinneroperater.getSelectedItem().toString();
            MobileNo = etMobileNo.getText().toString();
            Amount = etAmount.getText().toString();
            // The first spinner entry is a placeholder, not a real operator
            if (Network.equals("Please Select Operater"))
            {
                Utils.ShowToast(getString(R.string.plzSelectNetwork));
            } else if (MobileNo.isEmpty()) {
                Utils.ShowToast(getString(R.string.enter_mobileno));
                requestFocus(etMobileNo);
            } else if (MobileNo.length() != 10) {
                Utils.ShowToast(getString(R.string.enter_mobileno10));
                requestFocus(etMobileNo);
            } else if (Amount.isEmpty()) {
                Utils.ShowToast(getString(R.string.enter_amount));
                requestFocus(etAmount);
            } else {
                Utils.hideKeyBoard(btnRecharge, getActivity());
                // The request is started only when this returns true; otherwise nothing is sent
                // and the inputs stay as typed.
                if (Utils.isNetworkAvailable(getActivity(), true))
                {
                    new RechargeOperation().execute();
                }
            }
        }
    }

    /**
     * Moves focus to the field and, only if focus was taken, sets the window's soft input mode so
     * the keyboard is shown for correcting the entry.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private class RechargeOperation extends AsyncTask<Void, Void, String>
    {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Shows a progress dialog that onPostExecute dismisses before it reads the reply.
            Utils.pdialog(getActivity());

        }

        @Override
        protected String doInBackground(Void... params)
        {
            HashMap<String, String> KeyParams = new HashMap<String, String>();
            KeyParams.put(Constants.user_unique_id, Preferences.getUserId());
            KeyParams.put(Constants.mobile_number, MobileNo);
            KeyParams.put(Constants.amount, Amount);
            // The operator is sent as the spinner's display text, not as an index or code.
            KeyParams.put(Constants.operator_name, Network);
            String result = Utils.ResponsePostMethod(Constants.Recharge, KeyParams);
            return result;
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            try {
                // Dismissal comes first so the dialog closes even when the reply cannot be parsed.
                Utils.pdialog_dismiss();
                try {
                    JSONObject Response = new JSONObject(result);
                    // getString turns a JSON boolean true into "true", so both forms match. A
                    // missing flag key throws JSONException, and then the no-reply toast is shown.
                    if (Response.getString(Constants.flag).equals("true"))
                    {
                        // Only on success are the fields and views cleared; on any other flag the
                        // inputs are kept for a retry, but the server message is shown in both
                        // cases.
                        MobileNo = "";
                        Amount = "";
                        etMobileNo.setText("");
                        etAmount.setText("");
                    }
                    Utils.ShowToast(Response.getString(Constants.message));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utils.ShowToast(getString(R.string.no_reply));
                }

            } catch (Exception e) {
                // Any other exception is only logged, with no toast.
                e.printStackTrace();
            }
        }
    }
}
