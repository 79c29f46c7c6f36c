/*
 * Fetches a WhatsApp contact number from the server and lets the user copy it or open a chat with
 * it. onCreate starts WhatsAppNoCall. Its onPostExecute stores the number in WhatsAppNo and shows
 * it in tvWhatsAppNo, so it relies on onCreateView having built the views by then. Both buttons do
 * nothing while WhatsAppNo is empty, which covers a failed or unfinished fetch. nativeAd fills
 * llytNativeAd with an ad only when Preferences.getNN returns a non-empty ad unit id.
 */
package com.pelrorex.channel.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.pelrorex.channel.R;
import com.pelrorex.channel.utils.Constants;
import com.pelrorex.channel.utils.Preferences;
import com.pelrorex.channel.utils.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WhatsAppFragment extends Fragment implements View.OnClickListener
{
    private ClipboardManager myClipboard;
    private ClipData myClip;
    private LinearLayout llytMain, llytNativeAd;
    private TextView tvWhatsAppNo;
    private ImageButton ibtnCopy, ibtnWhatsApp;
    /**
     * Stays empty until a reply with flag "true" arrives; the button handlers treat empty as "no
     * number yet".
     */
    private String WhatsAppNo = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_whatsapp, container, false);
        findViews(view);
        nativeAd();
        return view;
    }

    private void findViews(View rootView)
    {
        // CLIPBOARD_SERVICE is the static Context constant, reached here through the activity
        // instance.
        myClipboard = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
        llytNativeAd = (LinearLayout) rootView.findViewById(R.id.llytNativeAd);
        llytMain = (LinearLayout) rootView.findViewById(R.id.llytMain);
        tvWhatsAppNo = (TextView) rootView.findViewById(R.id.tvWhatsAppNo);
        ibtnCopy = (ImageButton) rootView.findViewById(R.id.ibtnCopy);
        ibtnWhatsApp = (ImageButton) rootView.findViewById(R.id.ibtnWhatsApp);
        // Must run after llytNativeAd is found, since nativeAd adds to it. It runs again from
        // onCreateView, but removeAllViews there leaves only one ad view.
        nativeAd();
        ibtnCopy.setOnClickListener(this);
        ibtnWhatsApp.setOnClickListener(this);
        llytMain = (LinearLayout) rootView.findViewById(R.id.llytMain);
        Utils.setFontStyles1(llytMain);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Utils.isNetworkAvailable(getActivity(), true))
        {
            new WhatsAppNoCall().execute();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Utils.checkFullscreen=true;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Utils.checkFullscreen=false;
    }

    @Override
    public void onClick(View v) {
        if (v == ibtnWhatsApp)
        {
            if (!WhatsAppNo.isEmpty())
            {
                // Opens a chat with the number directly in WhatsApp
                Uri uri = Uri.parse("smsto:" + WhatsAppNo);
                // Because setPackage limits the ACTION_SENDTO intent to WhatsApp, the "smsto:"
                // number opens a chat there rather than in the SMS app.
                Intent i = new Intent(Intent.ACTION_SENDTO, uri);
                i.putExtra("sms_body", "");
                i.setPackage("com.whatsapp");
                startActivity(i);
            }
        }
        else if (v == ibtnCopy)
        {
            if (!WhatsAppNo.isEmpty())
            {
                // The new clip replaces whatever was on the system clipboard.
                myClip = ClipData.newPlainText("text", WhatsAppNo);
                myClipboard.setPrimaryClip(myClip);
                Utils.ShowToast("Copy to Chipboard.");
            }
        }
    }
    private class WhatsAppNoCall extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.pdialog(getActivity());
        }

        @Override
        protected String doInBackground(Void... params) {
            HashMap<String, String> KeyParams = new HashMap<String, String>();
            // Only the stored user id is sent; the number comes back in the reply's data field.
            KeyParams.put(Constants.user_unique_id, Preferences.getUserId());
            String result = Utils.ResponsePostMethod(Constants.GetWhatsApp, KeyParams);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try
            {
                Utils.pdialog_dismiss();
                try {
                    JSONObject Response = new JSONObject(result);
                    // When the flag is not "true", nothing is stored and no toast is shown, so the
                    // buttons stay inactive; only a parse failure shows the no-reply toast.
                    if (Response.getString(Constants.flag).equals("true")) {
                        WhatsAppNo = Response.getString(Constants.data);
                        tvWhatsAppNo.setText(WhatsAppNo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utils.ShowToast(getString(R.string.no_reply));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void nativeAd() {
        // An empty ad unit id means no ad at all. Otherwise any previous ad view is removed, so
        // repeated calls do not stack ads.
        if (!Preferences.getNN().isEmpty()) {
            llytNativeAd.removeAllViews();
            NativeExpressAdView mAdmobAdView = new NativeExpressAdView(getActivity());
            // AdSize takes width and height in dp, so the ad is 280 by 150 dp.
            mAdmobAdView.setAdSize(new AdSize(280, 150));
            llytNativeAd.addView(mAdmobAdView);
            String Native = Preferences.getNN();
            // The ad unit id is set before loadAd, which needs it to request an ad.
            mAdmobAdView.setAdUnitId(Native);
            AdRequest mAdmobAdRequest = new AdRequest.Builder().build();
            mAdmobAdView.loadAd(mAdmobAdRequest);
        }
    }
}
