/*
 * Holds app-wide static state and Bangla text helpers for an Android client. Setters record farmer
 * identity, a re-application flag, a token suffix and a version code, and the matching getters
 * read them back from anywhere. refreshNetworkStatus asks the ConnectivityManager and caches a
 * connected flag and a status text, so isConnected and getNetworkStatus only reflect the last
 * refresh. formatBanglaDate parses a date, sends the day and year through toBanglaDigits and the
 * month number through monthName. getToken joins the device id cached by getDeviceId with the
 * suffix from setTokenSuffix, so both need to be set first for a complete token.
 */
package app.bangla;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BanglaUtils {

    /**
     * Filled only by getDeviceId on its first non-null result, and used as the first half of
     * getToken.
     */
    private static String deviceId = null;
    private static boolean reApplication = false;
    private static String tokenSuffix = null;
    private static String farmerId = null;
    private static int versionCode = 0;
    private static String farmerNid = null;
    /**
     * Written only by refreshNetworkStatus, so until it runs these stay null and false.
     */
    private static String networkStatus = null;
    private static boolean connected = false;
    public static boolean testMode = false;

    /**
     * toBanglaDigits indexes this table by digit value 0 to 9, so the entries must stay in digit
     * order.
     */
    private static String[] banglaDigits = {"\u09E6", "\u09E7", "\u09E8", "\u09E9", "\u09EA", "\u09EB", "\u09EC", "\u09ED", "\u09EE", "\u09EF"};
    public static String accessKey = "ACCESS_KEY_PLACEHOLDER";
    /**
     * Index 0 is empty. updateSeasonLabels overwrites entries 1 and 3 to match the chosen season,
     * while entries 0 and 2 never change.
     */
    public static String[] paddyTypeNames = {"", "\u0986\u09AE\u09A8/\u09AC\u09CB\u09B0\u09CB \u09A7\u09BE\u09A8", "\u099C\u09BF\u0982\u0995 \u09A7\u09BE\u09A8", "\u0986\u09AE\u09A8/\u09AC\u09CB\u09B0\u09CB \u0993 \u099C\u09BF\u0982\u0995 \u09A7\u09BE\u09A8"};
    /**
     * Read by getSeasonName. Only these two keys have a name, and any other key gives null.
     */
    private static Map<String, String> seasonNames = new HashMap<String, String>();

    static {
        seasonNames.put("amon", "\u0986\u09AE\u09A8");
        seasonNames.put("boro", "\u09AC\u09CB\u09B0\u09CB");
    }

    /**
     * Status keys mapped to display text for getMessage. An unknown key yields null, while the
     * empty key has an entry of its own.
     */
    private static Map<String, String> messages = new HashMap<String, String>();

    static {
        messages.put("", "\u0986\u09AC\u09C7\u09A6\u09A8 \u0995\u09B0\u09BE \u09B9\u09DF \u09A8\u09BF\u0964");
        messages.put("eoi_applied", "\u0986\u09AC\u09C7\u09A6\u09A8 \u0995\u09B0\u09BE \u09B9\u09DF\u09c7\u099B\u09C7");
        messages.put("uao_accepted", "\u0986\u09AC\u09C7\u09A6\u09A8 \u0995\u09B0\u09BE \u09B9\u09DF\u09c7\u099B\u09C7 (\u0995\u09AE\u09BF\u099F\u09BF\u09B0 \u0995\u09BE\u099B\u09C7 \u0985\u09AA\u09C7\u0995\u09CD\u09B7\u09AE\u09BE\u09A8 \u0986\u099B\u09c7)\u0964");
        messages.put("ucf_accepted", "\u0986\u09AC\u09C7\u09A6\u09A8 \u0995\u09B0\u09BE \u09B9\u09DF\u09c7\u099B\u09C7 (\u0995\u09AE\u09BF\u099F\u09BF\u09B0 \u0995\u09BE\u099B\u09C7 \u0985\u09AA\u09C7\u0995\u09CD\u09B7\u09AE\u09BE\u09A8 \u0986\u099B\u09c7)\u0964");
        messages.put("eoi_accepted", "\u0986\u09AC\u09C7\u09A6\u09A8\u09C7\u09B0 \u09AA\u09C2\u09B0\u09CD\u09A3 \u0985\u09A8\u09C1\u09AE\u09CB\u09A6\u09A8 \u09B8\u09AE\u09CD\u09AA\u09A8\u09CD\u09A8 \u09B9\u09DF\u09c7\u099B\u09C7\u0964");
        messages.put("eoi_allocated", "\u09AC\u09B0\u09BE\u09A6\u09CD\u09A6\u09BE\u09A6\u09C7\u09B6 \u09A6\u09C7\u09DF\u09BE \u09B9\u09DF\u09c7\u099B\u09C7");
        messages.put("eoi_fuilfilled", "\u09AC\u09B0\u09BE\u09A6\u09CD\u09A6\u09BE\u09A6\u09C7\u09B6 \u09B8\u09AE\u09CD\u09AA\u09A8\u09CD\u09A8 \u09B9\u09DF\u09c7\u099B\u09C7 ");
        messages.put("eoi_re_applied", "\u09AA\u09C1\u09A8\u0983 \u0986\u09AC\u09C7\u09A6\u09A8 \u0995\u09B0\u09BE \u09B9\u09DF\u09c7\u099B\u09C7");
        messages.put("eoi_re_accepted", "\u09AA\u09C1\u09A8\u0983 \u0986\u09AC\u09C7\u09A6\u09A8 \u0997\u09CD\u09B0\u09B9\u09A3 \u0995\u09B0\u09BE \u09B9\u09DF\u09c7\u099B\u09C7");
        messages.put("eoi_re_allocated", "\u09AA\u09C1\u09A8\u0983 \u09AC\u09B0\u09BE\u09A6\u09CD\u09A6\u09BE\u09A6\u09C7\u09B6 \u09A6\u09C7\u09DF\u09BE \u09B9\u09DF\u09c7\u099B\u09C7");
        messages.put("eoi_rejected", "\u09AC\u09BE\u09A4\u09BF\u09B2 \u0995\u09B0\u09BE \u09B9\u09DF\u09c7\u099B\u09C7");
        messages.put("lottery_selected", "\u0986\u09AC\u09C7\u09A6\u09A8 \u0995\u09B0\u09BE \u09B9\u09DF\u09c7\u099B\u09C7 (\u0995\u09AE\u09BF\u099F\u09BF\u09B0 \u0995\u09BE\u099B\u09C7 \u0985\u09AA\u09C7\u0995\u09CD\u09B7\u09AE\u09BE\u09A8 \u0986\u099B\u09c7)\u0964");
        messages.put("alloted", "\u09AC\u09B0\u09BE\u09A6\u09CD\u09A6\u09BE\u09A6\u09C7\u09B6 \u09A6\u09C7\u09DF\u09BE \u09B9\u09DF\u09c7\u099B\u09C7\u0964");
        messages.put("paddy_delivered", "\u09a7\u09be\u09a8 \u099c\u09ae\u09be \u09a6\u09c7\u09df\u09be \u09b9\u09df\u09c7\u099B\u09C7 (WQSC \u0989\u09AA\u099C\u09c7\u09B2\u09be\u09df \u09aa\u09be\u09a0\u09be\u09a8\u09cb \u09b9\u09df \u09a8\u09bf\u0964)");
        messages.put("ucf_forwarded", "\u09a7\u09be\u09a8 \u099c\u09ae\u09be \u09a6\u09c7\u09df\u09be \u09b9\u09df\u09c7\u099B\u09C7 (WQSC \u0989\u09aa\u099c\u09c7\u09b2\u09be\u09df \u09aa\u09be\u09a0\u09be\u09a8\u09cb \u09b9\u09df\u09c7\u099B\u09C7\u0964)");
        messages.put("ucf_approved", "\u09a7\u09be\u09a8 \u099c\u09ae\u09be \u09a6\u09c7\u09df\u09be \u09b9\u09df\u09c7\u099B\u09C7 (WQSC \u0989\u09aa\u099c\u09c7\u09b2\u09be \u09a5\u09c7\u0995\u09c7 \u0997\u09c3\u09b9\u09c0\u09A4 \u09B9\u09df\u09c7\u099B\u09c7\u0964)");
        messages.put("bank_forwarded", "\u09a7\u09be\u09a8 \u099c\u09ae\u09be \u09a6\u09c7\u09df\u09be \u09b9\u09df\u09c7\u099b\u09c7 (WQSC \u09ac\u09cd\u09af\u09be\u0982\u0995\u09c7 \u09aa\u09be\u09a0\u09be\u09a8\u09cb \u09b9\u09df\u09c7\u099b\u09c7\u0964)");
        messages.put("bank_approved", "\u09a7\u09be\u09a8\u09c7\u09b0 \u09ae\u09c2\u09b2\u09cd\u09af \u09aa\u09b0\u09bf\u09b6\u09cb\u09a7\u09bf\u09a4 \u09b9\u09df\u09c7\u099b\u09c7\u0964");
    }


    public static void refreshNetworkStatus(Context ctx) {
        try {
            // Cleared before the lookup, so if anything below throws, the app is still reported as
            // offline.
            connected = false;
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // A null active network counts as disconnected, the same as a network that exists but
            // is not connected.
            boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
            if (isConnected) {
                connected = true;
                networkStatus = "\u0987\u09a8\u09cd\u099f\u09be\u09b0\u09a8\u09c7\u099f \u09aa\u09be\u0993\u09df\u09be \u0997\u09c7\u099b\u09c7\u0964";
            } else {
                connected = false;
                networkStatus = "\u0987\u09a8\u09cd\u099f\u09be\u09b0\u09a8\u09c7\u099f \u09aa\u09be\u0993\u09df\u09be \u09af\u09be\u09df \u09a8\u09bf\u0964";
            }
        } catch (Exception er) {
            connected = false;
            // The status text becomes the exception message, which can be null, instead of one of
            // the two fixed texts.
            networkStatus = er.getMessage();
        }
    }

    /**
     * Builds a leading space, the day digits, the month text and the year digits, each part
     * preceded by a space.
     */
    public static String formatBanglaDate(String strDt) {
        // "mm" is used both for parsing and formatting, so the month number passes through unchanged
        SimpleDateFormat simpDate = new SimpleDateFormat("dd-mm-yyyy");
        try {
            // With this pattern, "05-03-2021" puts 5 in the day, 3 in the minutes and 2021 in the
            // year. Formatting with "mm" below reads that 3 back out, and monthName(3) picks the
            // month text.
            Date dt = simpDate.parse(strDt);
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd");
            String formatted = " " + toBanglaDigits(dateFormat.format(dt));
            dateFormat = new SimpleDateFormat("mm");
            // parseInt drops the leading zero, so "03" becomes 3 before the month lookup.
            formatted = formatted + " " + monthName(Integer.parseInt(dateFormat.format(dt)));
            dateFormat = new SimpleDateFormat("yyyy");
            return formatted + " " + toBanglaDigits(dateFormat.format(dt));
        } catch (Exception ex) {
            // A null input, an unparseable string or any other exception above all return this one
            // fixed text.
            return "\u09a8\u09be\u0987";
        }
    }

    public static String toBanglaDigits(String orgStr) {
        String result = "";
        // A null orgStr throws from length(), which sits outside the try, so the caller gets the
        // exception.
        for (int i = 0; i < orgStr.length(); i++) {
            try {
                // A non-digit character such as '-' makes parseInt throw, and the catch copies it
                // unchanged. For example, "12-05" becomes two mapped digits, the dash, then two
                // more mapped digits.
                int digit = Integer.parseInt("" + orgStr.charAt(i));
                result = result + banglaDigits[digit];
            } catch (Exception ee) {
                result = result + orgStr.charAt(i);
            }
        }
        return result;
    }

    public static String translateGender(String gen) {
        try {
            // The match is case-sensitive. A null gen throws inside the try and, like any other
            // value, ends at the shared fallback below.
            if (gen.equals("male")) return "\u09aa\u09c1\u09b0\u09c1\u09b7";
            else if (gen.equals("female")) return "\u09a8\u09be\u09b0\u09c0";
        } catch (Exception er) {
        }
        return "\u09a8\u09be\u0987";
    }

    public static String getDeviceId(Context ctx) {
        // ANDROID_ID is read only while the cache is null, so later calls ignore ctx, and a null
        // result is looked up again next time.
        if (deviceId == null) {
            deviceId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return deviceId;
    }

    public static String getFarmerId() {
        return farmerId;
    }

    public static boolean isReApplication() {
        return reApplication;
    }

    public static String getNetworkStatus() {
        return networkStatus;
    }

    public static String getFarmerNid() {
        return farmerNid;
    }

    /**
     * deviceId is filled only by getDeviceId, so that method must run first for the token to begin
     * with the real device id.
     */
    public static String getToken() {
        // String concatenation turns an unset part into the text "null", so the token is never null
        // even before both parts are set.
        return deviceId + tokenSuffix;
    }

    public static int getVersionCode() {
        return versionCode;
    }

    public static void updateSeasonLabels(String selectedSeason) {
        // Only the exact string "amon" picks the first branch. Any other value, null included,
        // gets the boro labels. The change is made in the shared public array, so every later
        // reader sees it.
        if ("amon".equals(selectedSeason)) {
            paddyTypeNames[1] = "\u0986\u09ae\u09a8 \u09a7\u09be\u09a8";
            paddyTypeNames[3] = "\u0986\u09ae\u09a8 \u0993 \u099c\u09bf\u0982\u0995 \u09a7\u09be\u09a8";
        } else {
            paddyTypeNames[1] = "\u09ac\u09cb\u09b0\u09cb \u09a7\u09be\u09a8";
            paddyTypeNames[3] = "\u09ac\u09cb\u09b0\u09cb \u0993 \u099c\u09bf\u0982\u0995 \u09a7\u09be\u09a8";
        }
    }

    public static boolean isConnected() {
        return connected;
    }

    /**
     * Values 1 to 12 map to fixed month texts. Any other number, such as 0 or 13, gets the
     * fallback at the end.
     */
    public static String monthName(int month) {
        if (month == 1) return "\u099c\u09be\u09a8\u09c1\u09df\u09be\u09b0\u09bf";
        else if (month == 2) return "\u09ab\u09c7\u09ac\u09cd\u09b0\u09c1\u09df\u09be\u09b0\u09bf";
        else if (month == 3) return "\u09ae\u09be\u09b0\u09cd\u099a";
        else if (month == 4) return "\u098f\u09aa\u09cd\u09b0\u09bf\u09b2";
        else if (month == 5) return "\u09ae\u09c7";
        else if (month == 6) return "\u099c\u09c1\u09a8";
        else if (month == 7) return "\u099c\u09c1\u09b2\u09be\u0987";
        else if (month == 8) return "\u0985\u0997\u09be\u09b8\u09cd\u099f";
        else if (month == 9) return "\u09b8\u09c7\u09aa\u09cd\u099f\u09c7\u09ae\u09cd\u09ac\u09b0";
        else if (month == 10) return "\u0985\u0995\u09cd\u099f\u09cb\u09ac\u09b0";
        else if (month == 11) return "\u09a8\u09ad\u09c7\u09ae\u09cd\u09ac\u09b0";
        else if (month == 12) return "\u09a1\u09bf\u09b8\u09c7\u09ae\u09cd\u09ac\u09b0";
        else return "\u0985\u099a\u09c7\u09a8\u09be";
    }

    public static String getMessage(String key) {
        // Returns null for keys with no entry, so callers that display the result must handle that
        // case.
        return messages.get(key);
    }

    public static String getSeasonName(String key) {
        // Accepts only "amon" or "boro". Anything else returns null rather than a default name.
        return seasonNames.get(key);
    }

    public static void setFarmerId(String id) {
        farmerId = id;
    }

    public static void setReApplication(boolean on) {
        reApplication = on;
    }

    public static void setFarmerNid(String nid) {
        farmerNid = nid;
    }

    public static void setTokenSuffix(String suffix) {
        // Combined with the cached device id in getToken. A null suffix shows up there as the text
        // "null".
        tokenSuffix = suffix;
    }

    public static void setVersionCode(int code) {
        versionCode = code;
    }
}
