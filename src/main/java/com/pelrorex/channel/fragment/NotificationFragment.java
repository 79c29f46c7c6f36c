/*
 * Shows the server's notification list in a ListView and reloads it on swipe-to-refresh. Each load
 * runs a NotificationOperation AsyncTask, which posts to Constants.userNotification off the main
 * thread. Back on the main thread, it copies each object of the response's data array into
 * notificationList and installs a fresh NotificationAdapter. The first load starts in onCreate,
 * before the view exists, and onPreExecute uses that to tell it apart from a pull-to-refresh.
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
import android.widget.Toast;

import com.pelrorex.channel.R;
import com.pelrorex.channel.adapter.NotificationAdapter;
import com.pelrorex.channel.utils.Constants;
import com.pelrorex.channel.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationFragment extends Fragment {

    /**
     * Null until onCreateView runs; NotificationOperation uses that null to decide whether to show
     * the blocking progress dialog.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView lvNotification;
    private ArrayList<JSONObject> notificationList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification, container, false);
        findViews(view);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing is fetched when isNetworkAvailable returns false, and no retry is scheduled, so
        // pulling to refresh is then the only way to load.
        if (Utils.isNetworkAvailable(getActivity(), true)) {
            new NotificationOperation().execute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Utils.checkFullscreen is a static flag shared with the rest of the app; this screen
        // raises it while resumed and clears it only in onDestroy, not in onPause.
        Utils.checkFullscreen = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Utils.checkFullscreen = false;
    }

    private void findViews(View rootView) {
        notificationList = new ArrayList<>();
        lvNotification = rootView.findViewById(R.id.lvNotification);
        mSwipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        // Each pull starts a new task; a pull made while one is still running starts a second, and
        // whichever finishes last decides the list.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (Utils.isNetworkAvailable(getActivity(), true)) {
                    new NotificationOperation().execute();
                }

            }
        });
    }

    private class NotificationOperation extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The initial load from onCreate sees a null layout and gets a progress dialog;
            // refreshes already show the swipe spinner, so no dialog is added for them.
            if (mSwipeRefreshLayout == null) {
                Utils.pdialog(getActivity());
            }

        }

        protected String doInBackground(Void... param) {
            // No user id is sent here, unlike the wallet and recharge history requests.
            HashMap<String, String> KeyParams = new HashMap<>();
            KeyParams.put("", "");
            String result = Utils.ResponsePostMethod(Constants.userNotification, KeyParams);
            return result;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Stops the spinner only if a pull started it, then dismisses the progress dialog
                // whether or not this task opened one, before any parsing.
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                Utils.pdialog_dismiss();
                try {
                    // The list is rebuilt from scratch for each response, so a refresh replaces
                    // rows rather than appending; a data array of 3 objects yields exactly 3 rows.
                    notificationList = new ArrayList<>();
                    JSONObject Response = new JSONObject(result);
                    // Any other flag value shows the server's message in a long toast and leaves
                    // the current adapter untouched.
                    if (Response.getString(Constants.flag).equals("true")) {
                        JSONArray jNotiArr = Response.getJSONArray(Constants.data);
                        for (int i = 0; i < jNotiArr.length(); i++) {
                            notificationList.add(jNotiArr.getJSONObject(i));
                        }
                        NotificationAdapter adapter = new NotificationAdapter(getActivity(), notificationList);
                        lvNotification.setAdapter(adapter);
                    } else {
                        Toast.makeText(getActivity(), Response.getString(Constants.message), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A malformed reply or a missing flag, data or message key is only logged;
                    // other runtime exceptions fall to the outer catch and are logged too.
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
