/*
 * Binds a list of JSON notification records to a list, one row each, showing the notification text
 * and its date formatted as day-month-year. Rows are recycled through the view holder kept in each
 * row's tag.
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
 * Shows one row per notification, with its text and date.
 */
public class NotificationAdapter extends BaseAdapter {

    private Activity context;
    private ArrayList<JSONObject> JsonObjList = new ArrayList<JSONObject>();
    private LayoutInflater inflater;

    public NotificationAdapter(Activity context, ArrayList<JSONObject> myList) {

        // Holds the caller's list directly; later changes to it show on the next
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
            view = inflater.inflate(R.layout.row_notification, viewGroup, false);

            holder = new MyViewHolder(view);

            view.setTag(holder);
        }
        else {
            holder = (MyViewHolder) view.getTag();
        }

        JSONObject jRowData = JsonObjList.get(position);

        try {
            // A missing key stops the binding there, and a recycled row then keeps its earlier
            // text in the fields not yet set.
            holder.tvNotification.setText(jRowData.getString(Constants.notification));

            // The date arrives as "/Date(<millis>)/".
            String currentDateTime = jRowData.getString(Constants.date);
            // Stripping the wrapper leaves only the millisecond count: "/Date(1500000000000)/"
            // becomes "1500000000000". getMilliSecondsToDate parses that as a long and formats it
            // in the device's time zone, for example as 14-Jul-2017 on a device set to UTC.
            holder.tvDate.setText(Utils.getMilliSecondsToDate(currentDateTime.replace("/Date(","").replace(")/",""),"dd-MMM-yyyy"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return view;
    }

    private class MyViewHolder {
        private LinearLayout llytMain;
        private TextView tvNotification;
        private TextView tvDate;

        public MyViewHolder(View item) {

            llytMain = (LinearLayout) item.findViewById(R.id.llytMain);
            tvNotification = (TextView) item.findViewById(R.id.tvNotification);
            tvDate = (TextView) item.findViewById(R.id.tvDate);

            Utils.setFontStyles1(llytMain);
        }
    }
}
