/*
 * Binds a list of JSON user records to a grid, one cell per record, showing the user_name and
 * mobile_no fields. getView reuses a recycled cell by reading the view holder stored in its tag,
 * so the child lookups and the typeface setup run only when a cell is first inflated.
 */
package com.pelrorex.channel.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrorex.channel.R;
import com.pelrorex.channel.utils.Constants;
import com.pelrorex.channel.utils.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one grid cell per joined user, with the user name and mobile number.
 */
public class GroupAdapter extends BaseAdapter {

    private Activity context;
    private ArrayList<JSONObject> JsonObjList = new ArrayList<JSONObject>();
    private LayoutInflater inflater;

    public GroupAdapter(Activity context, ArrayList<JSONObject> myList) {

        // The caller's list object is kept, not copied, so changes to it show after
        // notifyDataSetChanged.
        this.JsonObjList = myList;
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return JsonObjList.size();
    }

    @Override
    public Object getItem(int i) {
        return JsonObjList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        MyViewHolder holder;
        // Check to reuse
        if (view == null) {
            view = inflater.inflate(R.layout.row_group, viewGroup, false);

            holder = new MyViewHolder(view);

            view.setTag(holder);
        }
        else {
            holder = (MyViewHolder) view.getTag();
        }

        JSONObject jRowData = JsonObjList.get(position);

        // A missing key stops the binding at that field, so a recycled cell keeps the earlier
        // record's text in the fields not yet set.
        try {
            holder.tvUserName.setText(jRowData.getString(Constants.user_name));
            holder.tvMobileNo.setText(jRowData.getString(Constants.mobile_no));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return view;
    }

    private class MyViewHolder {
        private LinearLayout llytMain;
        private TextView tvUserName;
        private TextView tvMobileNo;

        public MyViewHolder(View item) {

            llytMain = (LinearLayout) item.findViewById(R.id.llytMain);
            tvUserName = (TextView) item.findViewById(R.id.tvUserName);
            tvMobileNo = (TextView) item.findViewById(R.id.tvMobileNo);

            // Runs once per inflated cell, giving every text view in the row the sans-serif
            // typeface.
            Utils.setFontStyles1(llytMain);
        }
    }
}
