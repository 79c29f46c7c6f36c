/*
 * Shows the user's balance breakdown: total, earnings, referral earnings and wallet. A GetEarning
 * task posts the user id to the balance endpoint off the main thread and fills the four text views
 * from the reply. It runs once from onCreate and again on each swipe-to-refresh, in both cases
 * only when the network check passes. The reply can also update the shared block flag and the
 * stored maximum ad click count. onResume sets the shared full-screen flag and onDestroy clears
 * it.
 */
package com.pelrorex.channel.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrorex.channel.R;
import com.pelrorex.channel.utils.Constants;
import com.pelrorex.channel.utils.Preferences;
import com.pelrorex.channel.utils.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BalanceFragment extends Fragment implements View.OnClickListener {

    private LinearLayout llytMain;

    private TextView tvTotalEarning;
    private TextView tvEarning;
    private TextView tvReferral;
    private TextView tvPaytm;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_balance, container, false);

        findViews(view);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreate runs before onCreateView, so this first load starts while the view fields are
        // still null.
        if (Utils.isNetworkAvailable(getActivity(),true)) {
            new GetEarning().execute();
        }
    }

    private void findViews(View rootView) {

        llytMain = (LinearLayout) rootView.findViewById(R.id.llytMain);

        tvTotalEarning = (TextView) rootView.findViewById(R.id.tvTotalEarning);
        tvEarning = (TextView) rootView.findViewById(R.id.tvEarning);
        tvReferral = (TextView) rootView.findViewById(R.id.tvReferral);
        tvPaytm = (TextView) rootView.findViewById(R.id.tvPaytm);

        // The refresh layout stays null until this assignment; GetEarning relies on that to tell
        // the first load apart from a pull-to-refresh.
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.main_swipe);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (Utils.isNetworkAvailable(getActivity(),true)) {
                    new GetEarning().execute();
                }
            }
        });


        tvTotalEarning.setTypeface(Utils.FontStyles2());
        Utils.setFontStyles1(llytMain);
    }

    @Override
    public void onClick(View view) {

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

    private class GetEarning extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // execute() calls onPreExecute at once on the calling thread. The load started from
            // onCreate therefore sees a null refresh layout and shows the progress dialog, while a
            // swipe refresh already has its own spinner and skips the dialog.
            if (mSwipeRefreshLayout == null) {
                Utils.pdialog(getActivity());
            }
        }

        @Override
        protected String doInBackground(Void... voids) {

            HashMap<String, String> KeyParams = new HashMap<String, String>();
            KeyParams.put(Constants.user_unique_id, Preferences.getUserId());

            String result = Utils.ResponsePostMethod(Constants.getUserBalance, KeyParams);
            return result;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            try {
                // Stops the refresh spinner and closes the dialog on every reply, whichever way
                // the load was started.
                mSwipeRefreshLayout.setRefreshing(false);
                Utils.pdialog_dismiss();


                try {
                    JSONObject Response = new JSONObject(response);
                    // Only a true flag updates the four values and the block flag. A false flag
                    // shows the server message as a toast, and the values on screen stay as they
                    // were.
                    if (Response.getBoolean(Constants.flag)) {

                        tvTotalEarning.setText(Response.getString(Constants.main_balance));
                        tvEarning.setText(Response.getString(Constants.earning));
                        tvReferral.setText(Response.getString(Constants.referral_earning));
                        tvPaytm.setText(Response.getString(Constants.wallet));

                        if (Response.has(Constants.block_status)) {
                            Utils.blockUser = Response.getBoolean(Constants.block_status);
                        }

                    } else {
                        Utils.ShowToast(Response.getString(Constants.message));
                    }

                    // This is checked outside the flag test, so the maximum click count is saved
                    // whether or not the request succeeded.
                    if (Response.has(Constants.max_click)) {
                        Preferences.setMaxAdClick(Response.getInt(Constants.max_click));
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
