/*
 * Shows the referral code read from the stored user record (Preferences.getDataStore parsed as
 * JSON). The share button is handed to HomeFragment.shareInvite, so both screens send the same
 * text. Once resumed, the fragment sets Utils.checkFullscreen, which lets a loaded full-screen ad
 * show, and clears it only when the fragment is destroyed.
 */
package com.pelrorex.channel.fragment;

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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invite, container, false);
        TextView tvReferralCode = (TextView) view.findViewById(R.id.tvReferralCode);
        Button btnShare = (Button) view.findViewById(R.id.btnShare);

        try {
            // Any failure to read or parse the record leaves the code field as it was inflated.
            tvReferralCode.setText(new JSONObject(Preferences.getDataStore()).getString(Constants.refrell_code));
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
                HomeFragment.shareInvite(getActivity());
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is not cleared on pause, so it stays true until onDestroy, even while another
        // screen is in front.
        Utils.checkFullscreen = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Utils.checkFullscreen = false;
    }
}
