/*
 * Keeps the application context in a static field from onCreate on, so static helpers such as
 * Utils.ShowToast can use it, and listens for package installs for the life of the process. While
 * Utils.isTaskInstall is true, each install is reported to TaskAssignActivity.pushData with the
 * new package name and Utils.installTask.
 */
package com.pelrorex.channel;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.pelrorex.channel.activity.TaskAssignActivity;
import com.pelrorex.channel.utils.Utils;

/**
 * The application: gives the static helpers a context, and reports an install made while an
 * install task's ad is open.
 */
public class FastRedeemApp extends Application {
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package-added intents carry a package: URI, so the filter must name that scheme to match
        // them. getSchemeSpecificPart then turns package:com.example.app into com.example.app.
        filter.addDataScheme("package");
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Utils.isTaskInstall) {
                    TaskAssignActivity.pushData("1", "", intent.getData().getSchemeSpecificPart(), Utils.installTask);
                }
            }
        }, filter);
    }
}
