/*
 * Binds a list of strings to a grid, one cell per string, with the string as the cell's only text.
 * Recycled cells reuse the view holder kept in their tag, so the inflate, the lookups and the
 * typeface setup happen once per cell.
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
import com.pelrorex.channel.utils.Utils;

import java.util.ArrayList;

/**
 * Shows one grid cell per label.
 */
public class MultiAdapter extends BaseAdapter {

    private Activity context;
    private ArrayList<String> nameList = new ArrayList<String>();
    private LayoutInflater inflater;

    public MultiAdapter(Activity context, ArrayList<String> myList) {

        // Holds the caller's list itself; edits to it appear after notifyDataSetChanged.
        this.nameList = myList;
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return nameList.size();
    }

    @Override
    public Object getItem(int i) {
        return nameList.get(i);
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
            // Inflated with the parent for its layout params but not attached, because an adapter
            // must return the row unattached.
            view = inflater.inflate(R.layout.row_multi, viewGroup, false);

            holder = new MyViewHolder(view);

            view.setTag(holder);
        }
        else {
            holder = (MyViewHolder) view.getTag();
        }

        holder.tvName.setText(nameList.get(position));

        return view;
    }

    private class MyViewHolder {
        private LinearLayout llytMain;
        private TextView tvName;

        public MyViewHolder(View item) {

            llytMain = (LinearLayout) item.findViewById(R.id.llytMain);
            tvName = (TextView) item.findViewById(R.id.tvName);

            // Only the cell's root layout is passed; setFontStyles1 walks down from it to reach
            // the name text.
            Utils.setFontStyles1(llytMain);
        }
    }
}
