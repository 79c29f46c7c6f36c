/*
 * Persists small pieces of app state, such as user details, ids, dates, click counters, timers and
 * task progress, in one private SharedPreferences file reached through the application context.
 * Each value has a static setter that writes one key and commits synchronously. Each getter
 * returns a fixed default when its key is absent. Nothing is cached in this class: every call
 * fetches the preferences again, so a read that follows a setter returns the committed value.
 */
package com.pelrorex.channel.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelrorex.channel.FastRedeemApp;

import java.io.IOException;

public class Preferences {

    private static final String DATE = "date";
    private static final String GCM_ID = "gcm_id";
    private static final String Marquee = "Marquee";
    private static final String MaxAdClick = "MaxAdClick";
    private static final String CurrentClick = "CurrentClick";
    private static final String TASK_COUNT = "task_count";
    private static final String TASK_DATE = "task_date";
    private static final String TaskCompleteFlag = "task_complete_flag";



    private static final String USERDETAILS = "userDetails";

    private static final String timer = "timer";
    private static final String geps_timer = "geps_timer";

    private static final String USERID = "user_id";

    private static final String BB = "bb";
    private static final String FF = "ff";

    private static final String BB1 = "bb1";
    private static final String FF1 = "ff1";

    private static final String NN = "nn";
    private static final String FP = "fp";
    private static final String FPFF = "fpff";

    private static final String MAIN_BALANCE = "main_balance";

    /**
     * Looks up the FastRedeemApp preferences file in MODE_PRIVATE on every call.
     * FastRedeemApp.getAppContext() must therefore already return a context before any method of
     * this class runs.
     */
    private static SharedPreferences get() {
        return FastRedeemApp.getAppContext().getSharedPreferences("FastRedeemApp", Context.MODE_PRIVATE);
    }

    /**
     * commit() writes before returning and yields true only if the write succeeded. This is the
     * one setter that passes that result back. The body throws no IOException, but because the
     * signature declares it, callers must still catch or declare it.
     */
    public static boolean setDataStore(String DataStore) throws IOException {
        return get().edit().putString(USERDETAILS, DataStore).commit();
    }

    /**
     * Returns an empty string when no user details have been stored, so callers must treat "" as
     * not set. The checked exceptions come only from the signature.
     */
    public static String getDataStore() throws ClassNotFoundException, IOException {
        return get().getString(USERDETAILS, "");
    }

    public static String getGCMID() {
        return get().getString(GCM_ID, "");
    }

    public static void setGCMID(String gcm_id) {
        get().edit().putString(GCM_ID, gcm_id).commit();
    }



    public static void setTimer(long CurrTime) {
        get().edit().putLong(timer, CurrTime).commit();

    }

    public static long getTimer() {
        return get().getLong(timer, 0);

    }

    public static void setGepTimer(long CurrTime) {
        get().edit().putLong(geps_timer, CurrTime).commit();

    }

    public static long getGepTimer() {
        return get().getLong(geps_timer, 0);

    }


    public static void setCurrentClick(int CurrClick) {
        get().edit().putInt(CurrentClick, CurrClick).commit();
    }

    public static int getCurrentClick() {
        return get().getInt(CurrentClick, 0);
    }

    public static void setMaxAdClick(int maxAdClick) {
        get().edit().putInt(MaxAdClick, maxAdClick).commit();
    }

    public static int getMaxAdClick() {
        // An unset cap defaults to 15 rather than 0, unlike the other int and long getters in this
        // class.
        return get().getInt(MaxAdClick, 15);
    }

    public static void setDate(String CurrDate) {
        get().edit().putString(DATE, CurrDate).commit();
    }

    public static String getDate() {
        return get().getString(DATE, "");
    }

    public static String getUserId() {
        return get().getString(USERID, "");
    }

    public static void setUserId(String user_id) {
        get().edit().putString(USERID, user_id).commit();
    }


    public static void setBB(String value) {
        get().edit().putString(BB, value).commit();
    }

    public static String getBB() {
        return get().getString(BB, "");
    }

    public static void setFF(String value) {
        get().edit().putString(FF, value).commit();
    }

    public static String getFF() {
        return get().getString(FF, "");
    }

    public static void setBB1(String value) {
        get().edit().putString(BB1, value).commit();
    }

    public static String getBB1() {
        return get().getString(BB1, "");
    }

    public static void setFF1(String value) {
        get().edit().putString(FF1, value).commit();
    }

    public static String getFF1() {
        return get().getString(FF1, "");
    }


    public static void setNN(String value) {
        get().edit().putString(NN, value).commit();
    }

    public static String getNN() {
        return get().getString(NN, "");
    }

    public static void setFP(String value) {
        get().edit().putString(FP, value).commit();
    }

    public static String getFP() {
        return get().getString(FP, "");
    }

    public static void setFPFF(String value) {
        get().edit().putString(FPFF, value).commit();
    }

    public static String getFPFF() {
        return get().getString(FPFF, "");
    }

    //Task
    public static void setTaskDate(String CurrDate) {
        get().edit().putString(TASK_DATE, CurrDate).commit();
    }

    public static String getTaskDate() {
        return get().getString(TASK_DATE, "");
    }
    /**
     * The count is stored as a string, so callers convert it themselves. An unset count comes back
     * as "", and Integer.parseInt would reject that with a NumberFormatException.
     */
    public static void setTaskCount(String count) {
        get().edit().putString(TASK_COUNT, count).commit();
    }

    public static String getTaskCount() {
        return get().getString(TASK_COUNT, "");
    }
    public static void setTaskFlag(String flag) {
        get().edit().putString(TaskCompleteFlag, flag).commit();
    }

    /**
     * Defaults to "0" rather than the empty string that the other task getters return, so an unset
     * flag reads as the string 0.
     */
    public static String getTaskFlag() {
        return get().getString(TaskCompleteFlag, "0");
    }

}
