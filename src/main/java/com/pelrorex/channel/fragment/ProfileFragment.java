/*
 * Displays the signed-in user's mobile number, name, referral code and email from JSON cached in
 * Preferences. It lets the user copy the referral code to the clipboard and loads a native express
 * ad when an ad unit id is stored. All the work happens in onCreateView, with no network request
 * of its own.
 */
package com.pelrorex.channel.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.pelrorex.channel.R;
import com.pelrorex.channel.utils.Constants;
import com.pelrorex.channel.utils.Preferences;
import com.pelrorex.channel.utils.Utils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends Fragment {
    private ClipData myClip;
    private ClipboardManager myClipboard;
    Context mContext;
    LinearLayout llytNativeAd;
    private AdRequest mAdmobAdRequest;
    private NativeExpressAdView mAdmobAdView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        // tvRefer is final so the anonymous click listener below can read its text.
        final TextView tvMobileNo = view.findViewById(R.id.tvMobileNo);
        final TextView tvRefer = view.findViewById(R.id.tvRefer);
        TextView tvUserName = view.findViewById(R.id.tvUserName);
        final TextView tvEmail = view.findViewById(R.id.tvEmail);
        ImageView ivCopyRefer = view.findViewById(R.id.ivCopyRefer);
        LinearLayout llytMain = view.findViewById(R.id.llytMain);
        // Must be assigned before nativeAd() runs, because that method adds the ad view into this
        // layout.
        llytNativeAd = view.findViewById(R.id.llytNativeAd);
        myClipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        Utils.setFontStyles1(llytMain);
        nativeAd();

        try {
            // getDataStore declares ClassNotFoundException and IOException, which are caught
            // below; a failure at any key stops the remaining setText calls, so the labels after
            // it keep their layout text.
            JSONObject jData = new JSONObject(Preferences.getDataStore());
            // Each label is a fixed prefix plus the stored value; the copy handler depends on the
            // exact "Refer:- " prefix used for tvRefer.
            tvMobileNo.setText("Mobile No:-" + jData.getString(Constants.mobile_no));
            tvUserName.setText("User Name:- " + jData.getString(Constants.user_name));
            tvRefer.setText("Refer:- " + jData.getString(Constants.refrell_code));
            tvEmail.setText("Email:-" + jData.getString(Constants.user_email));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        ivCopyRefer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copy only the referral code, without the label prefix
                myClip = ClipData.newPlainText("text", tvRefer.getText().toString().replace("Refer:- ", ""));
                myClipboard.setPrimaryClip(myClip);
                Toast.makeText(getActivity(), "Referal Code Copied to Clipboard", Toast.LENGTH_SHORT).show();
            }
        });
        return view;
    }


    private void nativeAd() {
        // No ad view is created when the stored native unit id is empty.
        if (!Preferences.getNN().isEmpty()) {
            // Clearing the container first keeps repeated calls from stacking ad views.
            llytNativeAd.removeAllViews();
            NativeExpressAdView mAdmobAdView = new NativeExpressAdView(getActivity());
            // The ad size is 280 wide by 150 high, in dp as AdSize takes it.
            mAdmobAdView.setAdSize(new AdSize(280, 150));
            llytNativeAd.addView(mAdmobAdView);
            String Native = Preferences.getNN();
            mAdmobAdView.setAdUnitId(Native);
            AdRequest mAdmobAdRequest = new AdRequest.Builder().build();
            mAdmobAdView.loadAd(mAdmobAdRequest);
        }
    }
}
