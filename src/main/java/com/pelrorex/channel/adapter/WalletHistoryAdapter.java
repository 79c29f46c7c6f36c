/*
 * Lists wallet payout history, one row per JSON object holding an amount, mobile number, date,
 * status and wallet name. getView reuses recycled rows through a holder and formats the amount
 * with a currency prefix. It turns a wrapped millisecond date into day-month-year text, picks a
 * wallet icon, and colours a status label according to the exact status string. Rows are read in
 * place from the caller's list.
 */
package com.pelrorex.channel.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrorex.channel.R;
import com.pelrorex.channel.utils.Constants;
import com.pelrorex.channel.utils.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletHistoryAdapter extends BaseAdapter {

    private Activity context;
    /**
     * The constructor replaces this empty list with the caller's list and holds it by reference.
     */
    private ArrayList<JSONObject> JsonObjList = new ArrayList<JSONObject>();
    private LayoutInflater inflater;

    public WalletHistoryAdapter(Activity context, ArrayList<JSONObject> myList) {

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
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        MyViewHolder holder;
        // Check to reuse
        if (view == null) {
            view = inflater.inflate(R.layout.row_wallet_history, viewGroup, false);

            holder = new MyViewHolder(view);

            view.setTag(holder);
        }
        else {
            holder = (MyViewHolder) view.getTag();
        }

        JSONObject jRowData = JsonObjList.get(position);

        // Each getString throws JSONException when its key is missing; the catch prints it, and
        // every field after that one keeps what the reused row showed before.
        try {
            holder.tvAmount.setText(context.getString(R.string.rs)+jRowData.getString(Constants.amount));
            holder.tvMobileNo.setText(jRowData.getString(Constants.mobile_no));

            String currentDateTime = jRowData.getString(Constants.date);
            // The stored date comes wrapped, as in "/Date(<millis>)/". Stripping both wrappers
            // leaves only the millisecond digits, which Utils formats with the pattern
            // dd-MMM-yyyy.
            holder.tvDate.setText(Utils.getMilliSecondsToDate(currentDateTime.replace("/Date(","").replace(")/",""),"dd-MMM-yyyy"));

            String status = jRowData.getString(Constants.status);

            // Only this exact wallet name sets an icon; any other name leaves the image as the row
            // already had it.
            if (jRowData.getString(Constants.wallet_name).equals("Paytm")) {
                holder.ivNetwork.setImageResource(R.mipmap.paytm);
            }

            // A recycled row starts from the layout's state, so nothing of its last entry stays.
            holder.tvAppAmount.setVisibility(View.GONE);
            holder.tvStatus.setText("");
            holder.tvStatus.setBackgroundResource(0);
            // Status must match exactly, including case. Any other value leaves the status text
            // empty and without a background.
            if (status.equals("Success")) {
                holder.tvStatus.setText(context.getString(R.string.Success));
                // A Success row without an approved amount shows the text alone, with no
                // background, and the approved amount stays hidden because of the reset above.
                if (jRowData.has(Constants.apr_amount)) {
                    holder.tvStatus.setBackgroundResource(R.color.green);
                    holder.tvAppAmount.setVisibility(View.VISIBLE);
                    holder.tvAppAmount.setText(jRowData.getString(Constants.apr_amount));
                }
            } else if (status.equals("Pending")) {
                holder.tvStatus.setText(context.getString(R.string.Pending));
                holder.tvStatus.setBackgroundResource(R.color.DarkOrange);
            } else if (status.equals("Fail")) {
                holder.tvStatus.setText(context.getString(R.string.Fail));
                holder.tvStatus.setBackgroundResource(R.color.red);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return view;
    }

    private class MyViewHolder {
        private LinearLayout llytMain;

        private ImageView ivNetwork;

        private TextView tvAppAmount;

        private TextView tvMobileNo;
        private TextView tvAmount;
        private TextView tvDate;
        private TextView tvStatus;

        /**
         * Looks up the row's views once for each inflated row, so a recycled row reuses them
         * through the tag; it also applies the font style to the root layout.
         */
        public MyViewHolder(View item) {

            llytMain = (LinearLayout) item.findViewById(R.id.llytMain);

            ivNetwork = (ImageView) item.findViewById(R.id.ivNetwork);

            tvAppAmount = (TextView) item.findViewById(R.id.tvAppAmount);

            tvMobileNo = (TextView) item.findViewById(R.id.tvMobileNo);
            tvAmount = (TextView) item.findViewById(R.id.tvAmount);
            tvDate = (TextView) item.findViewById(R.id.tvDate);
            tvStatus = (TextView) item.findViewById(R.id.tvStatus);

            Utils.setFontStyles1(llytMain);
        }
    }
}
