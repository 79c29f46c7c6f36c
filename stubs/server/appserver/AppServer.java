// Stand-in for the app's server (Constants.MainUrl): a small in-memory replacement on 127.0.0.1 for
// tests and local runs. It is not the real server; every reply is computed from its own state.
package appserver;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AppServer {

    // ---- Settings ----
    static final String WHATSAPP_NO = "+91 90000 00000";
    static final String APP_GMAIL = "app@channel.local";
    static final int MAX_CLICK = 12;
    /** Daily quota per task: {impressions, clicks, installs}. */
    static final Map<String, int[]> QUOTA = new LinkedHashMap<>();
    static {
        QUOTA.put("1", new int[]{3, 1, 0});
        QUOTA.put("2", new int[]{2, 0, 1});
        QUOTA.put("3", new int[]{4, 2, 0});
        QUOTA.put("4", new int[]{3, 0, 0});
        QUOTA.put("5", new int[]{2, 1, 1});
        QUOTA.put("6", new int[]{5, 0, 0});
    }
    /** Credit in paise per impression, click, install. */
    static final long[] CREDIT = {10, 50, 200};
    static final long REFERRAL_BONUS = 500;
    /** Ad-unit ids put under the Realtime Database node Ads. */
    static final Map<String, Object> AD_UNITS = new LinkedHashMap<>();
    static {
        AD_UNITS.put("bb", "ca-app-pub-0000000000000000/1000000001");
        AD_UNITS.put("bb1", "ca-app-pub-0000000000000000/1000000002");
        AD_UNITS.put("ff", "ca-app-pub-0000000000000000/2000000001");
        AD_UNITS.put("ff1", "ca-app-pub-0000000000000000/2000000002");
        AD_UNITS.put("nn", "ca-app-pub-0000000000000000/3000000001");
        AD_UNITS.put("fp", "100000000000001_200000000000001");
        AD_UNITS.put("fpff", "100000000000001_200000000000002");
    }

    private static final class User {
        String uniqueId, name, password, mobile, email, gcmId, code, referredBy;
        long joined, earning, referralEarning, withdrawn, recharged;
        boolean blocked = false;

        long balance() {
            return earning + referralEarning - withdrawn - recharged;
        }
    }

    // ---- State ----
    private final Map<String, User> users = new LinkedHashMap<>();
    private final List<JSONObject> withdrawals = new ArrayList<>();   // each with its owner under "uid"
    private final List<JSONObject> recharges = new ArrayList<>();
    private final List<JSONObject> notifications = new ArrayList<>();
    private final Map<String, int[]> pending = new HashMap<>();       // uid|task|day -> still to do
    private final Set<String> credited = new HashSet<>();             // Earn push keys already seen

    private HttpServer server;
    private ExecutorService executor;

    private AppServer() {
    }

    public static AppServer start() throws IOException {
        final AppServer app = new AppServer();
        FirebaseDatabase.getInstance().getReference("Ads").setValue(new LinkedHashMap<>(AD_UNITS));
        app.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        app.server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                app.serve(exchange);
            }
        });
        app.executor = Executors.newSingleThreadExecutor();
        app.server.setExecutor(app.executor);
        app.server.start();
        return app;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String reply;
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            reply = answer(path, readForm(exchange.getRequestBody())).toString();
        } catch (Exception e) {
            reply = "{\"flag\":false,\"message\":\"Server error\"}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buf.write(chunk, 0, n);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : buf.toString("UTF-8").split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            form.put(key, value.trim());
        }
        return form;
    }

    private synchronized JSONObject answer(String path, Map<String, String> f) throws JSONException {
        switch (path) {
            case "Android/register": return register(f);
            case "Android/authentication": return authentication(f);
            case "Android/userNotification": return ok().put("data", new JSONArray(notifications));
            case "Android/GetWhatsApp": return ok().put("data", WHATSAPP_NO);
            default: break;
        }
        User u = users.get(get(f, "user_unique_id"));
        if (path.equals("Android/AndroidData")) {
            // App-wide settings, asked at every launch, also before anyone has signed in
            return ok().put("max_click", MAX_CLICK).put("block_status", u != null && u.blocked);
        }
        if (u == null) {
            return fail("Unknown user");
        }
        switch (path) {
            case "Android/getUserBalance":
                return ok().put("main_balance", rs(u.balance())).put("earning", rs(u.earning))
                        .put("referral_earning", rs(u.referralEarning)).put("wallet", rs(u.withdrawn))
                        .put("block_status", u.blocked).put("max_click", MAX_CLICK);
            case "Android/WalletWithdrawal": return withdraw(u, f);
            case "Android/withdrawalData": return ok().put("data", ownedBy(withdrawals, u));
            case "Android/Recharge": return recharge(u, f);
            case "Android/RechargeHistoryData": return ok().put("data", ownedBy(recharges, u));
            case "Android/UnderJoining": return underJoining(u);
            case "Weekly/PendingWorkTask": return pendingWork(u, get(f, "task_name"));
            case "Weekly/NiceWork": return niceWork(u);
            default: return fail("Unknown path " + path);
        }
    }

    private JSONObject register(Map<String, String> f) throws JSONException {
        String mobile = get(f, "mobile_no");
        if (mobile.isEmpty() || get(f, "user_name").isEmpty() || get(f, "user_password").isEmpty()) {
            return fail("Mobile number, name and password are required");
        }
        for (User other : users.values()) {
            if (other.mobile.equals(mobile)) {
                return fail("This mobile number is already registered");
            }
        }
        User u = new User();
        u.uniqueId = UUID.randomUUID().toString();
        u.name = get(f, "user_name");
        u.password = get(f, "user_password");
        u.mobile = mobile;
        u.email = get(f, "user_email");
        u.gcmId = get(f, "gcm_id");
        u.code = u.uniqueId.replace("-", "").substring(0, 8).toUpperCase();
        u.joined = System.currentTimeMillis();
        User referrer = null;
        for (User other : users.values()) {
            if (other.code.equalsIgnoreCase(get(f, "referral"))) {
                referrer = other;
                break;
            }
        }
        String message = "Registration successful";
        if (referrer != null) {
            u.referredBy = referrer.uniqueId;
            referrer.referralEarning += REFERRAL_BONUS;
            message += ", you joined " + referrer.name + "'s network";
        }
        users.put(u.uniqueId, u);
        notify("Welcome " + u.name + " to the channel!");
        return ok().put("message", message);
    }

    private JSONObject authentication(Map<String, String> f) throws JSONException {
        for (User u : users.values()) {
            if (u.mobile.equals(get(f, "mobile_no")) && u.password.equals(get(f, "user_password"))) {
                if (u.gcmId.isEmpty()) {
                    u.gcmId = get(f, "gcm_id");
                }
                JSONObject data = new JSONObject().put("unique_id", u.uniqueId).put("user_name", u.name)
                        .put("mobile_no", u.mobile).put("refrell_code", u.code).put("user_email", u.email);
                return ok().put("message", "Login successful").put("data", data)
                        .put("applicationgmail", APP_GMAIL).put("gcm_id", u.gcmId)
                        .put("block_status", u.blocked).put("max_click", MAX_CLICK);
            }
        }
        return fail("Wrong mobile number or password");
    }

    private JSONObject withdraw(User u, Map<String, String> f) throws JSONException {
        long amount = paise(get(f, "amount"));
        if (amount <= 0 || amount > u.balance()) {
            return fail(amount <= 0 ? "Enter a valid amount" : "Insufficient balance");
        }
        u.withdrawn += amount;
        withdrawals.add(0, owned(u).put("amount", rs(amount)).put("mobile_no", get(f, "mobile_no"))
                .put("date", date()).put("status", "Pending").put("wallet_name", get(f, "wallet_name")));
        notify("Withdrawal request of Rs. " + rs(amount) + " received");
        return ok().put("message", "Withdrawal request of Rs. " + rs(amount) + " submitted");
    }

    private JSONObject recharge(User u, Map<String, String> f) throws JSONException {
        long amount = paise(get(f, "amount"));
        if (amount <= 0 || amount > u.balance()) {
            return fail(amount <= 0 ? "Enter a valid amount" : "Insufficient balance");
        }
        u.recharged += amount;
        recharges.add(0, owned(u).put("mobile_number", get(f, "mobile_number"))
                .put("operator_name", get(f, "operator_name")).put("amount", rs(amount))
                .put("date", date()).put("recharge_status", "Pending"));
        notify("Recharge request of Rs. " + rs(amount) + " received");
        return ok().put("message", "Recharge of Rs. " + rs(amount) + " submitted");
    }

    private JSONObject underJoining(User u) throws JSONException {
        JSONArray data = new JSONArray();
        for (User other : users.values()) {
            if (u.uniqueId.equals(other.referredBy)) {
                data.put(new JSONObject().put("user_name", other.name).put("mobile_no", other.mobile)
                        .put("date", "/Date(" + other.joined + ")/"));
            }
        }
        return ok().put("data", data);
    }

    private JSONObject pendingWork(User u, String task) throws JSONException {
        int[] quota = QUOTA.get(task);
        if (quota == null) {
            return fail("Unknown task " + task);
        }
        int[] left = left(u, task);
        return ok().put("impression", left[0]).put("click", left[1]).put("download", left[2])
                .put("total_impression", quota[0]).put("total_click", quota[1]).put("total_download", quota[2]);
    }

    private JSONObject niceWork(User u) throws JSONException {
        int[] done = new int[3];
        long total = 0;
        int uncredited = 0;
        DataSnapshot earn = FirebaseDatabase.getInstance().getReference("Earn/" + u.uniqueId).snapshot();
        for (DataSnapshot record : earn.getChildren()) {
            if (!credited.add(u.uniqueId + "/" + record.getKey())) {
                continue;
            }
            String status = text(record.child("status"));
            String task = text(record.child("task"));
            int kind = status.equals("2") ? 0 : status.equals("0") ? 1 : status.equals("1") ? 2 : -1;
            if (kind < 0 || !QUOTA.containsKey(task)) {
                uncredited++;
                continue;
            }
            int[] left = left(u, task);
            if (left[kind] > 0) {
                left[kind]--;
                done[kind]++;
                total += CREDIT[kind];
            } else {
                uncredited++;
            }
        }
        u.earning += total;
        if (done[0] + done[1] + done[2] == 0) {
            return ok().put("message", uncredited == 0 ? "Nothing new to credit"
                    : "Nothing new to credit (" + uncredited + " records earned nothing)");
        }
        return ok().put("message", "Credited " + done[0] + " impressions, " + done[1] + " clicks, "
                + done[2] + " installs: Rs. " + rs(total));
    }

    // ---- Helpers ----

    /** Today's remaining work of a task for a user, created from the quota on first use. */
    private int[] left(User u, String task) {
        String key = u.uniqueId + "|" + task + "|" + LocalDate.now();
        int[] left = pending.get(key);
        if (left == null) {
            left = QUOTA.get(task).clone();
            pending.put(key, left);
        }
        return left;
    }

    private static JSONArray ownedBy(List<JSONObject> rows, User u) throws JSONException {
        JSONArray data = new JSONArray();
        for (JSONObject row : rows) {
            if (row.getString("uid").equals(u.uniqueId)) {
                JSONObject copy = new JSONObject(row.toString());
                copy.remove("uid");
                data.put(copy);
            }
        }
        return data;
    }

    private static JSONObject owned(User u) throws JSONException {
        return new JSONObject().put("uid", u.uniqueId);
    }

    private void notify(String text) throws JSONException {
        notifications.add(0, new JSONObject().put("notification", text).put("date", date()));
    }

    private static String date() {
        return "/Date(" + System.currentTimeMillis() + ")/";
    }

    /** An amount in rupees as paise; -1 when it is not a number with at most two decimals. */
    private static long paise(String amount) {
        try {
            return new BigDecimal(amount).movePointRight(2).longValueExact();
        } catch (ArithmeticException | NumberFormatException e) {
            return -1;
        }
    }

    private static String rs(long paise) {
        return BigDecimal.valueOf(paise, 2).toPlainString();
    }

    private static String text(DataSnapshot snapshot) {
        Object value = snapshot.exists() ? snapshot.getValue() : null;
        return value == null ? "" : String.valueOf(value);
    }

    private static String get(Map<String, String> form, String key) {
        String value = form.get(key);
        return value == null ? "" : value;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("flag", true);
    }

    private static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("flag", false).put("message", message);
    }
}
