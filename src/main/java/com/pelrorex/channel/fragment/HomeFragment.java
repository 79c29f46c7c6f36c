/*
 * Home menu with six tiles. Four of them replace the content frame with a new fragment and push
 * that change onto the back stack. The invite tile shares a referral message. The logout tile
 * signs out of Firebase, clears the stored user data and restarts at the login screen in a fresh
 * task. shareInvite is static, so other screens can send the same message with only an activity.
 */
package com.pelrorex.channel.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.firebase.auth.FirebaseAuth;
import com.pelrorex.channel.R;
import com.pelrorex.channel.activity.LoginActivity;
import com.pelrorex.channel.utils.Constants;
import com.pelrorex.channel.utils.Preferences;
import com.pelrorex.channel.utils.Utils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements View.OnClickListener {

    private LinearLayout llTodayTask;
    private LinearLayout llPocket;
    private LinearLayout llRedeem;
    private LinearLayout llNetwork;
    private LinearLayout llInvite;
    private LinearLayout llLogout;


    private Boolean isBackFlag = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        findViews(view);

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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    private void findViews(View rootView) {

        llTodayTask = (LinearLayout) rootView.findViewById(R.id.llTodayTask);
        llPocket = (LinearLayout) rootView.findViewById(R.id.llPocket);
        llRedeem = (LinearLayout) rootView.findViewById(R.id.llRedeem);
        llNetwork = (LinearLayout) rootView.findViewById(R.id.llNetwork);
        llInvite = (LinearLayout) rootView.findViewById(R.id.llInvite);
        llLogout = (LinearLayout) rootView.findViewById(R.id.llLogout);

        // All six tiles share this fragment as their listener, and onClick tells them apart by
        // comparing the clicked view with each field.
        llLogout.setOnClickListener(this);
        llPocket.setOnClickListener(this);
        llRedeem.setOnClickListener(this);
        llNetwork.setOnClickListener(this);
        llInvite.setOnClickListener(this);
        llTodayTask.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {

        // Each navigation branch follows the same steps: create a new fragment, replace it into
        // nav_contentframe, add the change to the back stack so Back returns here, set the
        // activity title, then commit.
        if (view == llTodayTask){

            TodayTaskFragment todayTaskFragment = new TodayTaskFragment();

            FragmentManager fragmentManager = getFragmentManager();

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.nav_contentframe, todayTaskFragment);
            fragmentTransaction.addToBackStack(null);
            getActivity().setTitle("Today Task");
            fragmentTransaction.commit();

        }else if (view == llPocket){

            BalanceFragment balanceFragment = new BalanceFragment();

            FragmentManager fragmentManager = getFragmentManager();

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.nav_contentframe, balanceFragment);
            fragmentTransaction.addToBackStack(null);
            getActivity().setTitle("Pocket");
            fragmentTransaction.commit();

        }else if (view == llRedeem){

            PaytmRequestFragment paytmRequestFragment = new PaytmRequestFragment();

            FragmentManager fragmentManager = getFragmentManager();

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.nav_contentframe, paytmRequestFragment);
            fragmentTransaction.addToBackStack(null);
            getActivity().setTitle("Redeem");
            fragmentTransaction.commit();

        }else if (view == llNetwork){

            GroupFragment groupFragment = new GroupFragment();

            FragmentManager fragmentManager = getFragmentManager();

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.nav_contentframe, groupFragment);
            fragmentTransaction.addToBackStack(null);
            getActivity().setTitle("Network");
            fragmentTransaction.commit();

        }else if (view == llInvite){

            shareInvite(getActivity());

        }else if (view == llLogout){

            isBackFlag = false;
            Utils.seeUnLoad();

            // Any failure during sign-out or the launch is printed, and the user stays on this
            // screen.
            try {
                FirebaseAuth.getInstance().signOut();
                // Both stored values are emptied, so the saved user id and data are no longer
                // there after logout.
                Preferences.setDataStore("");
                Preferences.setUserId("");

                Intent intent = new Intent(getActivity(),LoginActivity.class);
                // NEW_TASK together with CLEAR_TASK removes every activity in the current task
                // before the login screen starts, so Back cannot return here; finish() also ends
                // the host activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                getActivity().finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shares the invite text with the user's referral code; the Invite tile and InviteFragment
     * both send it.
     */
    public static void shareInvite(Activity activity) {
        // This stays null if the stored data cannot be read or parsed, or lacks the code; string
        // joining then writes the word null into the message.
        String referallCode = null;
        try {
            // This added line break, together with the one placed before the link, leaves an empty
            // line between the code and the link.
            referallCode = new JSONObject(Preferences.getDataStore()).getString(Constants.refrell_code)+"\n";
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String ShareMessage = "Hii Friends..\nYour friend come to new app "+activity.getString(R.string.app_name)+
                "\nGet lost of paytm,mobikwik,freecharge money and recharge.";

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        // With this flag the share screen is cleared if the task is later reset from the launcher.
        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        share.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        // The text ends with a store link built from this app's package name.
        share.putExtra(Intent.EXTRA_TEXT, ShareMessage
                +"\nRefer Code :-"+referallCode+"\nLink :- https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        // The chooser asks the user to pick a sharing app each time, under this title.
        activity.startActivity(Intent.createChooser(share, "Share App Link"));
    }

}
