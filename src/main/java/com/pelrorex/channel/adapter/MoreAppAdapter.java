/*
 * Shows a list of apps, one row each, built from string maps that hold a name, a referral code and
 * a package name. getView inflates a new row or reuses a recycled one through its holder. It then
 * fills in the name and code, looks up an icon resource derived from the name, and wires a button
 * that copies the row's referral code to the clipboard and shows a short toast. The list is the
 * caller's own instance, so changes made to it appear on the next redraw.
 */
package com.pelrorex.channel.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrorex.channel.R;
import com.pelrorex.channel.utils.Constants;
import com.pelrorex.channel.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class MoreAppAdapter extends BaseAdapter {

    private Activity context;
    /**
     * The constructor replaces this empty list with the caller's list and keeps a reference to it,
     * not a copy.
     */
    private ArrayList<HashMap<String, String>> hashList = new ArrayList<HashMap<String, String>>();
    private LayoutInflater inflater;

    private ClipData myClip;
    private ClipboardManager myClipboard;

    public MoreAppAdapter(Activity context, ArrayList<HashMap<String, String>> myList) {

        // The clipboard service is fetched once here and reused by every row's copy button.
        myClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        this.hashList = myList;
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return hashList.size();
    }

    @Override
    public Object getItem(int i) {
        return hashList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        MyViewHolder holder;
        // Check to reuse
        if (view == null) {
            view = inflater.inflate(R.layout.row_more_app, viewGroup, false);

            holder = new MyViewHolder(view);

            view.setTag(holder);
        }
        else {
            holder = (MyViewHolder) view.getTag();
        }

        HashMap<String, String> hashData = hashList.get(position);

        try {
            holder.tvAppName.setText(hashData.get(Constants.name));
            holder.tvRefferCode.setText(hashData.get(Constants.refrell_code));

            // The icon is found by name: spaces are removed, the result is lowercased and then
            // looked up as a mipmap in this app's package, so "Diwali Crackers" looks for
            // diwalicrackers. A null name throws here; the catch prints it, and the icon and copy
            // button keep whatever the reused row had.
            int id = context.getResources().getIdentifier(hashData.get(Constants.name).replace(" ","").toLowerCase(), "mipmap",
                    context.getPackageName());
            holder.ivAppName.setImageResource(id);

            final String packageName = hashData.get(Constants.package_name);

            holder.ibtnCopy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The code is read from the list at click time, using the position captured
                    // when this row was bound.
                    myClip = ClipData.newPlainText("text",hashList.get(position).get(Constants.refrell_code));
                    myClipboard.setPrimaryClip(myClip);
                    Toast.makeText(context,"Copy to Chipboard.",Toast.LENGTH_SHORT).show();
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    private class MyViewHolder {
        private LinearLayout llytMain;
        private ImageView ivAppName;
        private TextView tvAppName;
        private TextView tvRefferCode;
        private ImageButton ibtnCopy;

        /**
         * Looks up the row's views once for each inflated row, so reused rows skip findViewById;
         * it also applies the font style to the row's root layout.
         */
        public MyViewHolder(View item) {

            llytMain = (LinearLayout) item.findViewById(R.id.llytMain);
            ivAppName = (ImageView) item.findViewById(R.id.ivAppName);
            tvAppName = (TextView) item.findViewById(R.id.tvAppName);
            tvRefferCode = (TextView) item.findViewById(R.id.tvRefferCode);
            ibtnCopy = (ImageButton) item.findViewById(R.id.ibtnCopy);

            Utils.setFontStyles1(llytMain);
        }
    }
}
