/*
 * Shows six task tiles and opens TaskAssignActivity for the tapped one. findViews binds the tiles
 * ibtnA to ibtnF and registers this fragment as the click listener on all six. onClick maps the
 * tapped tile to a number, and RedirectIntent resets Utils.Success and starts the activity with
 * that number as "task" and "first" as "status". TaskManageCode reads a task count from
 * Preferences and registers the same listener again on the one matching tile. Like the other
 * fragments, it sets Utils.checkFullscreen in onResume and clears it in onDestroy.
 */
package com.pelrorex.channel.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelrorex.channel.R;
import com.pelrorex.channel.activity.TaskAssignActivity;
import com.pelrorex.channel.utils.Preferences;
import com.pelrorex.channel.utils.Utils;

public class TodayTaskFragment extends Fragment implements View.OnClickListener
{
    /**
     * Tiles 1 to 6 correspond in order to layout ids ibtnA to ibtnF.
     */
    private LinearLayout llTask1, llTask2, llTask3, llTask4, llTask5, llTask6;
    /**
     * Holds the count last read by TaskManageCode; the initial "0" matches no case in its switch.
     */
    private String TaskCount = "0";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_task, container, false);
        findViews(view);
        return view;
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void findViews(View rootView) {
        llTask1 = (LinearLayout) rootView.findViewById(R.id.ibtnA);
        llTask2 = (LinearLayout) rootView.findViewById(R.id.ibtnB);
        llTask3 = (LinearLayout) rootView.findViewById(R.id.ibtnC);
        llTask4 = (LinearLayout) rootView.findViewById(R.id.ibtnD);
        llTask5 = (LinearLayout) rootView.findViewById(R.id.ibtnE);
        llTask6 = (LinearLayout) rootView.findViewById(R.id.ibtnF);
        llTask1.setOnClickListener(this);
        llTask2.setOnClickListener(this);
        llTask3.setOnClickListener(this);
        llTask4.setOnClickListener(this);
        llTask5.setOnClickListener(this);
        llTask6.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Views are compared by identity, so tapping the tile with id ibtnC passes "3".
        if (view == llTask1) {
            RedirectIntent("1");
        } else if (view == llTask2) {
            RedirectIntent("2");
        } else if (view == llTask3) {
            RedirectIntent("3");
        } else if (view == llTask4) {
            RedirectIntent("4");
        } else if (view == llTask5) {
            RedirectIntent("5");
        } else if (view == llTask6) {
            RedirectIntent("6");
        }
    }

    private void RedirectIntent(String number)
    {
        // Resets the shared static Success value to 0 before each launch.
        Utils.Success=0;
        Intent i = new Intent(getActivity(), TaskAssignActivity.class);
        // With CLEAR_TOP, if TaskAssignActivity is already in the task, the activities above it
        // are finished rather than a second copy being stacked on them.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Both extras are strings, so the receiver reads "1" to "6", not an int.
        i.putExtra("task", number);
        i.putExtra("status", "first");
        startActivity(i);
    }

    private void TaskManageCode()
    {
        TaskCount = Preferences.getTaskCount();
        // A switch on a String compares with equals; any value outside "1" to "6" reaches default
        // and changes nothing.
        switch (TaskCount) {
            case "1":
                llTask1.setOnClickListener(this);
                break;
            case "2":
                llTask2.setOnClickListener(this);
                break;
            case "3":
                llTask3.setOnClickListener(this);
                break;
            case "4":
                llTask4.setOnClickListener(this);
                break;
            case "5":
                llTask5.setOnClickListener(this);
                break;
            case "6":
                llTask6.setOnClickListener(this);
                break;
            default:
                break;
        }
    }
}
