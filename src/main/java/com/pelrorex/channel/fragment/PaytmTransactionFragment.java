/*
 * Lists the user's past wallet withdrawals, loading them on creation and again on each
 * swipe-to-refresh. WalletHistory posts the stored user id to Constants.withdrawalData in the
 * background. It then rebuilds walletHistoryList from the response's data array and installs a new
 * WalletHistoryAdapter. The swipe layout reference also signals whether a progress dialog is
 * needed, since the first load starts in onCreate before the view exists.
 */
package com.pelrorex.channel.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelrorex.channel.R;
import com.pelrorex.channel.adapter.WalletHistoryAdapter;
import com.pelrorex.channel.utils.Constants;
import com.pelrorex.channel.utils.Preferences;
import com.pelrorex.channel.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaytmTransactionFragment extends Fragment {

    /**
     * Assigned in findViews during onCreateView; both onPreExecute and onPostExecute depend on it.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView lvWalletHistory;
    private ArrayList<JSONObject> walletHistoryList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_paytm_transaction, container, false);
        findViews(view);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped when there is no network; the pull-to-refresh gesture is then the only way to
        // load.
        if (Utils.isNetworkAvailable(getActivity(), true)) {
            new WalletHistory().execute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Raises the shared static flag in Utils while this screen is resumed; it is cleared only
        // in onDestroy.
        Utils.checkFullscreen = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Utils.checkFullscreen = false;
    }

    private void findViews(View rootView) {
        walletHistoryList = new ArrayList<>();
        lvWalletHistory = rootView.findViewById(R.id.lvWalletHistory);
        mSwipeRefreshLayout = rootView.findViewById(R.id.main_swipe);
        // Every pull launches a new WalletHistory task with the same request.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (Utils.isNetworkAvailable(getActivity(), true)) {
                    new WalletHistory().execute();
                }
            }
        });
    }

    private class WalletHistory extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Null only for the load started from onCreate, so only that load gets the progress
            // dialog.
            if (mSwipeRefreshLayout == null) {
                Utils.pdialog(getActivity());
            }
        }

        protected String doInBackground(Void... param) {
            HashMap<String, String> KeyParams = new HashMap<>();
            KeyParams.put(Constants.user_unique_id, Preferences.getUserId());
            String result = Utils.ResponsePostMethod(Constants.withdrawalData, KeyParams);
            return result;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Always stops the spinner, even when the load did not come from a pull; the
                // dialog is dismissed unconditionally too.
                mSwipeRefreshLayout.setRefreshing(false);
                Utils.pdialog_dismiss();
                try {
                    // Replaced on every response, so rows from an earlier load never remain.
                    walletHistoryList = new ArrayList<>();
                    JSONObject Response = new JSONObject(result);
                    // On any flag other than "true", the server message is toasted and the
                    // previous adapter stays in place.
                    if (Response.getString(Constants.flag).equals("true")) {
                        JSONArray jObj = Response.getJSONArray(Constants.data);
                        for (int i = 0; i < jObj.length(); i++) {
                            walletHistoryList.add(jObj.getJSONObject(i));
                        }
                        WalletHistoryAdapter adapter = new WalletHistoryAdapter(getActivity(), walletHistoryList);
                        lvWalletHistory.setAdapter(adapter);
                    } else {
                        Utils.ShowToast(Response.getString(Constants.message));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // JSON errors show the no_reply toast; other exceptions are only logged by the
                    // outer catch.
                    Utils.ShowToast(getString(R.string.no_reply));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
