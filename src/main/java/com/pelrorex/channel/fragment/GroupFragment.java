/*
 * Shows the user's network as a grid of the people who joined under this user. onCreate starts
 * GroupOperation, which shows a progress dialog and posts the user id to the joining endpoint in
 * the background. When the reply arrives, it fills a fresh list from the data array and sets a new
 * GroupAdapter on the grid. A false flag shows the server message as a long toast instead.
 */
package com.pelrorex.channel.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import com.pelrorex.channel.R;
import com.pelrorex.channel.adapter.GroupAdapter;
import com.pelrorex.channel.utils.Constants;
import com.pelrorex.channel.utils.Preferences;
import com.pelrorex.channel.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupFragment extends Fragment {

    private ArrayList<JSONObject> groupList;
    private GridView gvGroup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_group, container, false);

        findViews(view);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Utils.isNetworkAvailable(getActivity(),true)) {
            new GroupOperation().execute();
        }
    }

    private void findViews(View rootView) {

        // The list is created here, but onPostExecute replaces it with a new list for each reply.
        groupList = new ArrayList<>();
        gvGroup = (GridView) rootView.findViewById(R.id.gvGroup);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume sets the shared full-screen flag and onDestroy clears it, as the other screens
        // do.
        Utils.checkFullscreen = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Utils.checkFullscreen = false;
    }

    private class GroupOperation extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is shown for every load and is dismissed first thing in onPostExecute.
            Utils.pdialog(getActivity());
        }

        @Override
        protected String doInBackground(Void... voids) {

            HashMap<String, String> KeyParams = new HashMap<String, String>();
            KeyParams.put(Constants.user_unique_id, Preferences.getUserId());

            String result = Utils.ResponsePostMethod(Constants.UnderJoining, KeyParams);
            return result;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            try {
                Utils.pdialog_dismiss();

                try {
                    groupList = new ArrayList<>();
                    JSONObject Response = new JSONObject(response);
                    // The flag is read as a string and compared with "true", so Android's
                    // JSONObject lets both a JSON boolean true and the text "true" pass.
                    if (Response.getString(Constants.flag).equals("true")) {
                        JSONArray jObj = Response.getJSONArray(Constants.data);
                        for (int i = 0; i < jObj.length(); i++) {
                            groupList.add(jObj.getJSONObject(i));
                        }

                        // A new adapter is built over the new list on each load instead of
                        // updating the old one.
                        GroupAdapter adapter = new GroupAdapter(getActivity(), groupList);
                        gvGroup.setAdapter(adapter);

                    } else {
                        Toast.makeText(getActivity(),Response.getString(Constants.message),Toast.LENGTH_LONG).show();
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
