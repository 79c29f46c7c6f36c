/*
 * Shows a grid labelled 1 to 31 for the task picked by the "task" extra, and opens
 * TaskWorkActivity for the cell tapped. It forwards the task, its type, the whole label list and
 * the tapped position. Utils.checkFullscreen is set true on each resume and false on destroy. A
 * HomeWatcher and the screen-off check in onPause both call Utils.seeUnLoad, started and stopped
 * with this activity.
 */
package com.pelrorex.channel.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.pelrorex.channel.R;
import com.pelrorex.channel.adapter.MultiAdapter;
import com.pelrorex.channel.utils.HomeWatcher;
import com.pelrorex.channel.utils.Utils;

import java.util.ArrayList;

public class MultipleWorkSelectActivity extends AppCompatActivity{
    private GridView gvMultiWork; MultiAdapter adapter; private ArrayList<String> nameList;
    private String task = "",type_task = "";
    private HomeWatcher mHomeWatcher;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiple_work_select);
        Utils.BannerAdLoad((LinearLayout) findViewById(R.id.banner),(LinearLayout) findViewById(R.id.banner1),getApplicationContext());
        task = getIntent().getStringExtra("task");
        type_task = getIntent().getStringExtra("type_task");
        // Only "1" to "6" set a title; any other task value keeps the default title.
        if (task.equals("1")) {
            setTitle(getString(R.string.Task1Name));
        } else if (task.equals("2")) {
            setTitle(getString(R.string.Task2Name));
        } else if (task.equals("3")) {
            setTitle(getString(R.string.Task3Name));
        } else if (task.equals("4")) {
            setTitle(getString(R.string.Task4Name));
        } else if (task.equals("5")) {
            setTitle(getString(R.string.Task5Name));
        } else if (task.equals("6")) {
            setTitle(getString(R.string.Task6Name));
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        findViews();
        homeManage();
        nameList = new ArrayList<>();

        // i runs from 1 to 31 inclusive, giving 31 labels, so position 0 is "1" and position 30 is
        // "31".
        for (int i = 1; i < 32; i++) {

            nameList.add(String.valueOf(i));
        }
        adapter = new MultiAdapter(this, nameList);
        gvMultiWork.setAdapter(adapter);

        gvMultiWork.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent i = new Intent(getApplicationContext(), TaskWorkActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("task", task);
                // The whole list travels as a serializable extra; the receiver pairs it with
                // "position" to find the tapped label.
                i.putExtra("ImageName", nameList);
                i.putExtra("TestStatus", "Success");
                i.putExtra("type_task",type_task);
                i.putExtra("position", position);
                startActivity(i);
            }
        });
    }

    private void findViews() {
        gvMultiWork = (GridView) findViewById(R.id.gvMultiWork);
    }
    @Override
    protected void onResume() {
        Utils.onDismiss();
        // Set on every resume, so it is true again after returning from TaskWorkActivity;
        // onDestroy clears it.
        Utils.checkFullscreen = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PowerManager pm = (PowerManager)
                getSystemService(Context.POWER_SERVICE);
        // Only a pause caused by the screen turning off calls seeUnLoad; opening another screen
        // does not.
        boolean isScreenOn = pm.isScreenOn();

        if (!isScreenOn) {
            Utils.seeUnLoad();
        }

    }

    private void homeManage() {
        mHomeWatcher = new HomeWatcher(getApplicationContext());
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                Utils.seeUnLoad();
            }
            @Override
            public void onHomeLongPressed() {
                Utils.seeUnLoad();
            }
        });
        mHomeWatcher.startWatch();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the watcher started in homeManage and clears the flag set in onResume.
        mHomeWatcher.stopWatch();
        Utils.checkFullscreen =false;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
