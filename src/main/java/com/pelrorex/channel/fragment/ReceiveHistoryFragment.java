/*
 * Shows the user's recharge history in a ListView. The load starts in onCreateView, so it runs
 * again whenever the view is recreated. RechargeHistoryOperation posts the stored user id to
 * Constants.RechargeHistoryData. On the main thread, it copies each object in the response's data
 * array into a fresh list behind a new RechargeHistoryAdapter. There is no pull-to-refresh, so
 * every load shows a progress dialog.
 */
package com.pelrorex.channel.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.pelrorex.channel.R;
import com.pelrorex.channel.adapter.RechargeHistoryAdapter;
import com.pelrorex.channel.utils.Constants;
import com.pelrorex.channel.utils.Preferences;
import com.pelrorex.channel.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveHistoryFragment extends Fragment {

    View v;
    ListView lv_rechargehistory;
    private ArrayList<JSONObject> rechargeHistoryList;
    LinearLayout llytMain;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_recharge_history, container, false);
        findViews(v);
        // Started after findViews, so lv_rechargehistory is set before the result arrives; without
        // network nothing is requested and the list stays empty.
        if (Utils.isNetworkAvailable(getActivity(), true))
            new RechargeHistoryOperation().execute();

        return v;
    }

    private void findViews(View v) {
        lv_rechargehistory = v.findViewById(R.id.lv_rechargehistory);
        llytMain = v.findViewById(R.id.llytMain);
        Utils.setFontStyles1(llytMain);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same shared Utils flag handling as the other screens: set on resume, cleared on destroy.
        Utils.checkFullscreen = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Utils.checkFullscreen = false;
    }

    private class RechargeHistoryOperation extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is always shown; onPostExecute dismisses it before parsing, so it closes
            // even when parsing fails.
            Utils.pdialog(getActivity());
        }

        protected String doInBackground(Void... param) {
            HashMap<String, String> KeyParams = new HashMap<>();
            KeyParams.put(Constants.user_unique_id, Preferences.getUserId());
            String result = Utils.ResponsePostMethod(Constants.RechargeHistoryData, KeyParams);
            return result;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                Utils.pdialog_dismiss();
                try {
                    // Rebuilt for each response, so the adapter only ever sees the latest result.
                    rechargeHistoryList = new ArrayList<>();
                    JSONObject Response = new JSONObject(result);
                    // Any flag other than "true" shows the server's message as a long toast
                    // instead of changing the list.
                    if (Response.getString(Constants.flag).equals("true")) {
                        JSONArray jObj = Response.getJSONArray(Constants.data);
                        for (int i = 0; i < jObj.length(); i++) {
                            rechargeHistoryList.add(jObj.getJSONObject(i));
                        }
                        RechargeHistoryAdapter adapter = new RechargeHistoryAdapter(getActivity(), rechargeHistoryList);
                        lv_rechargehistory.setAdapter(adapter);
                    } else {
                        Toast.makeText(getActivity(), Response.getString(Constants.message), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // Parse errors are only logged, with no message shown to the user, unlike the
                    // wallet history screen.
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
