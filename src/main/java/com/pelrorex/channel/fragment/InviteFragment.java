package com.pelrorex.channel.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelrorex.channel.R;
import com.pelrorex.channel.utils.Constants;
import com.pelrorex.channel.utils.Preferences;
import com.pelrorex.channel.utils.Utils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the user's referral code and shares the same invite text as HomeFragment's Invite tile.
 */
public class InviteFragment extends Fragment {

    private String referallCode = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invite, container, false);
        TextView tvReferralCode = (TextView) view.findViewById(R.id.tvReferralCode);
        Button btnShare = (Button) view.findViewById(R.id.btnShare);

        try {
            String code = new JSONObject(Preferences.getDataStore()).getString(Constants.refrell_code);
            tvReferralCode.setText(code);
            // As in HomeFragment: the code with a newline, or null (shared as "null").
            referallCode = code + "\n";
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ShareMessage = "Hii Friends..\nYour friend come to new app "+getString(R.string.app_name)+
                        "\nGet lost of paytm,mobikwik,freecharge money and recharge.";

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                share.putExtra(Intent.EXTRA_TEXT, ShareMessage
                        +"\nRefer Code :-"+referallCode+"\nLink :- https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
                startActivity(Intent.createChooser(share, "Share App Link"));
            }
        });
        return view;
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
}
