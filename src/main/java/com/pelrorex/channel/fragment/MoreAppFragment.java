/*
 * Shows a fixed list of other apps with their referral codes. Each time the view is created,
 * findViews builds a fresh list, adds entries through addMoreApp and hands the list to a
 * MoreAppAdapter on the list view. The fragment and the adapter therefore share one list.
 */
package com.pelrorex.channel.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelrorex.channel.R;
import com.pelrorex.channel.adapter.MoreAppAdapter;
import com.pelrorex.channel.utils.Constants;
import com.pelrorex.channel.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class MoreAppFragment extends Fragment {

    private ListView lvMoreApp;

    private ArrayList<HashMap<String, String>> moreAppList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_more_app, container, false);

        findViews(view);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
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

    private void findViews(View rootView) {

        moreAppList = new ArrayList<>();
        lvMoreApp = (ListView) rootView.findViewById(R.id.lvMoreApp);

        // The name also selects the row icon, because the adapter derives a mipmap name from it.
        addMoreApp("Diwali Crackers","456ZZZ","com.");

        MoreAppAdapter adapter = new MoreAppAdapter(getActivity(),moreAppList);
        lvMoreApp.setAdapter(adapter);
    }

    /**
     * Stores each value under the key that MoreAppAdapter reads, so the keys used here and there
     * must match.
     */
    private void addMoreApp(String name, String refer, String packageName) {

        HashMap<String, String> hashData = new HashMap<>();
        hashData.put(Constants.name, name);
        hashData.put(Constants.refrell_code, refer);
        hashData.put(Constants.package_name, packageName);

        moreAppList.add(hashData);
    }
}
