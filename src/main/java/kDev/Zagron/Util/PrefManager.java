/*
 * Static front to one shared KDevPrefs store, offering typed getters with fixed defaults, setters,
 * and routines that save a logged-in user or wipe the session. initPrefs must run before any other
 * method, because every other member dereferences the static prefs field and would throw
 * NullPointerException while it is null.
 */
package kDev.Zagron.Util;

import android.content.Context;
import android.text.TextUtils;

import kDev.Zagron.Activity.MainActivity;
import kDev.Zagron.Model.Data.UserProfile;
import kDev.Zagron.Service.MySingleton;

public class PrefManager {

    private static KDevPrefs prefs;

    /**
     * Only the first call builds the store and sets MainActivity.keyPattern and the CryptoUtils
     * key seed; later calls return the same instance and ignore their context.
     */
    public static KDevPrefs initPrefs(Context context) {
        if (prefs == null) {
            prefs =  new KDevPrefs(context, 1);
            MainActivity.keyPattern = MySingleton.init(context).amlkdm();
            CryptoUtils.setKeySeed(MySingleton.init(context).dlksn());
        }
        return prefs;
    }

    public static boolean contains(String key) {
        return prefs.contains(key);
    }

    // getting the Data from the preferences
    public static boolean getBoolean(String key) {
        // Absent keys read as false here, as null from getString and as -1 from getInt, so a
        // stored -1 cannot be told apart from a missing key without contains().
        return prefs.getBoolean(key, false);
    }

    public static String getString(String key) {
        return prefs.getString(key, null);
    }

    public static String getStringOrDefault(String key, String defaultVal) {
        return prefs.getString(key, defaultVal);
    }

    public static int getInt(String key) {
        return prefs.getInt(key, -1);
    }

    public static long getLong(String key, long defaultVal) {
        return prefs.getLong(key, defaultVal);
    }

    public static int getIntOrDefault(String key, int defaultVal) {
        return prefs.getInt(key, defaultVal);
    }

    // inserting data to our preferences
    public static void putBoolean(String key, Boolean value) {
        prefs.put(key, value);
    }

    public static void putString(String key, String value) {
        prefs.put(key, value);
    }

    public static void putInt(String key, int value) {
        prefs.put(key, value);
    }

    public static void putLong(String key, long value) {
        prefs.put(key, value);
    }


    public static void putAll(String[] keys, String[] values){
        // Keys and values are paired by index; values needs at least keys.length entries or
        // indexing throws, and extra values are ignored.
        for (int i = 0; i < keys.length; i++){
            prefs.put(keys[i],values[i]);
        }
    }

    public static void saveUser(UserProfile user) {
        prefs.put("logged_acc", user.getLogged());
        prefs.put("active_key", user.getActivationKey());
        prefs.put("userId", user.getUserId());
        prefs.put("date_time", user.getDateTime());
        String name = user.getName();
        // Only the first character of the whole name is upper-cased, so "sara ali" is stored as
        // "Sara ali". The name must be non-null, non-empty and not start with a space, or
        // charAt(0) on the first part throws.
        String firstName = name.split(" ")[0];
        char firstChar = firstName.charAt(0);
        name = String.valueOf(firstChar).toUpperCase() + name.substring(1, name.length());
        prefs.put("name", name);
        prefs.put("email", user.getEmail());
        prefs.put("profile_image", user.getProfilePic());
        prefs.put("phone_number", user.getPhoneNumber());
        prefs.put("verified", user.getVerified());

        AppUtils.clearCachedRates();
    }

    public static void clearLocation(int stamp) {
        putInt("selected_delivery", -1);
        // The location key carries the stamp as a suffix, so stamp 3 removes "location_info3".
        prefs.remove("location_info" + stamp);
    }

    public static void clearSession(Context context) {
        // The device id, the AppUtils values and the language are captured before prefs.clear() so
        // they can be written back afterwards.
        String deviceId = getString("unique_device_id");
        int dbVersion = AppUtils.getSqliteVersion();
        int lastId = AppUtils.getLastId();
        int categoriesVersion = AppUtils.getCurrentCategoryVersion();
        int lastUpdate = AppUtils.getLastUpdate();
        long splashOpened = AppUtils.getSplashOpened();
        boolean isDinar = AppUtils.isUsingDinar();
        String homePic = AppUtils.getHomePicKey();

        String lang = LocaleHelper.getSavedLanguage(context);

        // clearing the prefs
        prefs.clear();

        // An empty or missing device id is not written back, leaving the key absent.
        if (!TextUtils.isEmpty(deviceId))
            putString("unique_device_id", deviceId);

        AppUtils.setSqliteVersion(dbVersion);
        AppUtils.setLastId(lastId);
        AppUtils.setCurrentCategoryVersion(categoriesVersion);
        AppUtils.setLastUpdate(lastUpdate);
        AppUtils.setSplashOpened(splashOpened);
        AppUtils.setUseDinar(isDinar);
        AppUtils.setHomePic(homePic);

        // Reapplying the saved language keeps the app's locale across the session wipe.
        LocaleHelper.updateLocale(context, lang);

        AppUtils.clearCachedRates();
    }

}
