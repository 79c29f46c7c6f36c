/*
 * Holds the server base address, the relative endpoint paths under it and the field names used as
 * request and response keys, all as public static strings shared across the app. Endpoint paths
 * carry an Android/ or Weekly/ prefix and no leading slash, while key names are bare strings.
 * Nothing here builds a request, so how the pieces are joined is left to the callers.
 */
package com.pelrorex.channel.utils;

public class Constants {
    /**
     * Ends with a slash, so a relative path such as Android/register can be appended directly
     * without adding one. The field is not final, so any code may reassign it at runtime, and
     * every later read sees the new value.
     */
    public static String MainUrl = "https://backend.example/";

    /**
     * The generic keys flag, version, message and data come first, apart from the endpoint strings
     * below. Like most fields here they are non-final, so each use reads the field at runtime
     * instead of a copy fixed at compile time.
     */
    public static String flag = "flag";
    public static String version = "version";
    public static String message = "message";
    public static String data = "data";

    public static String register = "Android/register";
    public static String mob_imei = "mob_imei";
    public static String recharge_status = "recharge_status";

    public static String Recharge = "Android/Recharge";
    public static String operator_name = "operator_name";
    public static String mob_imei2 = "mob_imei2";

    public static String authentication = "Android/authentication";
    public static String gcm_id = "gcm_id";
    public static String block_status = "block_status";
    public static String instruction = "instruction";

    public static String WalletWithdrawal = "Android/WalletWithdrawal";

    public static String UninstallApp = "Android/Uninstall_App";

    public static String user_count = "user_count";
    public static String user_name = "user_name";
    public static String user_email = "user_email";
    public static String user_password = "user_password";
    public static String name = "name";
    public static String code = "code";
    public static String unique_id = "unique_id";


    /**
     * Unlike most fields in this class, this one is final. That makes it a compile-time constant:
     * the compiler copies its value into each use, and it cannot be reassigned.
     */
    public static final String AddBonus = "Android/AddBonus";
    public static String task_name = "task_name";

    public static String AndroidData = "Android/AndroidData";
    public static String click = "click";
    public static String total_click = "total_click";
    public static String download = "download";
    public static String total_download = "total_download";


    public static String SavePaytmCode = "Android/SavePaytmCode";
    /**
     * Also final, like AddBonus, RechargeHistoryData and getUserBalance, while its paired
     * SavePaytmCode endpoint is not. Reassigning SavePaytmCode therefore leaves this value
     * untouched.
     */
    public static final String GetPaytmCode = "Android/GetPaytmCode";
    public static String main_balance = "main_balance";
    public static String earning = "earning";
    public static String referral_earning = "referral_earning";
    public static String date = "date";
    public static String status = "status";

    public static String impression = "impression";
    public static String total_impression = "total_impression";

    public static String GetVideo = "Android/GetVideo";
    public static String PendingWorkTask = "Weekly/PendingWorkTask";
    public static final String RechargeHistoryData = "Android/RechargeHistoryData";

    public static String wallet = "wallet";
    public static String recharge = "recharge";

    public static String package_name = "package_name";
    public static String task = "task";

    public static final String getUserBalance = "Android/getUserBalance";


    public static String withdrawalBalance = "Android/withdrawalBalance";
    public static String amount = "amount";
    public static String mobile_number = "mobile_number";
    /**
     * mobile_no and mobile_number are two distinct strings, and so are mob_imei and mob_imei2. A
     * caller must pick the exact one it means, because neither stands in for the other.
     */
    public static String mobile_no = "mobile_no";
    public static String wallet_name = "wallet_name";
    public static String apr_amount = "apr_amount";

    public static String withdrawalData = "Android/withdrawalData";


    public static String max_click = "max_click";

    public static String user_unique_id = "user_unique_id";
    public static String id = "id";
    /**
     * Ends with a slash, unlike the other key names, so it has the shape of a path segment rather
     * than a bare key.
     */
    public static String paytm_code = "paytm_code/";
    public static String GetWhatsApp = "Android/GetWhatsApp";
    public static String referral = "referral";
    public static String refrell_code = "refrell_code";
    public static String userNotification = "Android/userNotification";
    public static String notification = "notification";
    public static String NiceWork = "Weekly/NiceWork";
    public static String UnderJoining = "Android/UnderJoining";
    public static String applicationgmail = "applicationgmail";
}
