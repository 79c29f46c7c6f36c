/*
 * Binds a list of JSON recharge records to a list, one row each, showing the mobile number,
 * operator name, amount after the rupee prefix string, date and recharge status. Rows are recycled
 * through the view holder stored in each row's tag, so views are looked up once per inflated row.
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
 * Shows one row per recharge: number, operator, amount, date and status.
 */
public class RechargeHistoryAdapter extends BaseAdapter {

    private Activity context;
    private ArrayList<JSONObject> JsonObjList = new ArrayList<JSONObject>();
    private LayoutInflater inflater;

    public RechargeHistoryAdapter(Activity context, ArrayList<JSONObject> myList) {

        // The list is the caller's own object, not a copy.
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
            view = inflater.inflate(R.layout.row_recharge_history, viewGroup, false);

            holder = new MyViewHolder(view);

            view.setTag(holder);
        }
        else {
            holder = (MyViewHolder) view.getTag();
        }

        JSONObject jRowData = JsonObjList.get(position);

        try {
            // The fields are set in order. A missing key throws and skips every field after it, so
            // a recycled row can still show the previous record's values in those fields.
            holder.tvMobileNo.setText(jRowData.getString(Constants.mobile_number));
            holder.tvOperator.setText(jRowData.getString(Constants.operator_name));
            // R.string.rs is prepended as is, so an amount of "50" shows as that string followed
            // directly by 50, with no space added.
            holder.tvAmount.setText(context.getString(R.string.rs)+jRowData.getString(Constants.amount));

            // The date arrives as "/Date(<millis>)/".
            String currentDateTime = jRowData.getString(Constants.date);
            // Removing "/Date(" and ")/" leaves the epoch milliseconds: "/Date(1500000000000)/"
            // gives 1500000000000, which is formatted as dd-MMM-yyyy in the device's time zone.
            holder.tvDate.setText(Utils.getMilliSecondsToDate(currentDateTime.replace("/Date(","").replace(")/",""),"dd-MMM-yyyy"));

            holder.tvStatus.setText(jRowData.getString(Constants.recharge_status));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return view;
    }

    private class MyViewHolder {
        private LinearLayout llytMain;
        private TextView tvMobileNo;
        private TextView tvOperator;
        private TextView tvAmount;
        private TextView tvDate;
        private TextView tvStatus;

        public MyViewHolder(View item) {

            llytMain = (LinearLayout) item.findViewById(R.id.llytMain);
            tvMobileNo = (TextView) item.findViewById(R.id.tvMobileNo);
            tvOperator = (TextView) item.findViewById(R.id.tvOperator);
            tvAmount = (TextView) item.findViewById(R.id.tvAmount);
            tvDate = (TextView) item.findViewById(R.id.tvDate);
            tvStatus = (TextView) item.findViewById(R.id.tvStatus);

            Utils.setFontStyles1(llytMain);
        }
    }
}
