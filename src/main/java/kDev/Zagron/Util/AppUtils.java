/*
 * Static helpers shared across the app. Most of them read and write PrefManager keys for login
 * state, device identity, saved addresses, delivery choice and version counters; others format
 * prices, build server URLs, convert screen units and name mobile carriers. Prices pass through
 * ensureCurrencyFormat, an optional division by the exchange rate, and stripCurrencySymbols, and
 * AppDatabase.useRawPrices decides both whether prices are divided and whether a "$" is shown.
 * Delivery fees come from a rate array that is loaded once from the database and kept in static
 * fields until clearCachedRates runs. setServerAddress must run before apiUrl or serverUrl, and
 * CryptoUtils.setKeySeed before getAuthParams.
 */
package kDev.Zagron.Util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Locale;
import java.util.UUID;

import kDev.Zagron.Activity.MainActivity;
import kDev.Zagron.Model.Data.Address;
import kDev.Zagron.Model.Data.UserProfile;
import kDev.Zagron.Service.MySingleton;

public class AppUtils {


    public static boolean isLoggedIn() {
        return PrefManager.getBoolean("logged_acc");
    }

    public static boolean isVerified() {
        // True only when the stored "verified" value is exactly 2; any other number counts as
        // unverified.
        return PrefManager.getInt("verified") == 2;
    }

    /**
     * Returns a two-element array: index 0 holds the stored name and index 1 the profile image
     * value, each exactly as PrefManager returns it.
     */
    public static String[] getUserNameAndImage(){
        String name = PrefManager.getString("name");
        String profile = PrefManager.getString("profile_image");
        return new String[]{name,profile};
    }

    /**
     * Rebuilds the user from separately stored preference values on every call, so values just
     * saved through PrefManager show up at once; the first argument is true and the next three are
     * null.
     */
    public static UserProfile getCurrentUser() {

        return new UserProfile(true, null, null, null,
                PrefManager.getString("name"),
                PrefManager.getString("phone_number"), PrefManager.getString("profile_image"),
                PrefManager.getString("email"), PrefManager.getInt("verified")
        );
    }

    public static String getUserEmail() {
        return getCurrentUser().getEmail();
    }


    /**
     * Delegates to lkafdal on the MySingleton instance; CryptoUtils appends this value to the
     * scrambled seed when it builds request keys.
     */
    public static String getDeviceToken(Context context) {
        return MySingleton.init(context).lkafdal();
    }


    /**
     * Once an id is stored, every call returns it. The first call takes DeviceIds' value, falls
     * back to a random UUID when that is null or empty, and saves the result under
     * "unique_device_id".
     */
    public static String getOrCreateDeviceId(Context context) {

        if (PrefManager.contains("unique_device_id")) {
            return PrefManager.getString("unique_device_id");
        } else {
            String uniqueId = DeviceIds.getDeviceId(context);
            if (TextUtils.isEmpty(uniqueId)) {
                uniqueId = UUID.randomUUID().toString();
            }

            PrefManager.putString("unique_device_id", uniqueId);
            return uniqueId;
        }
    }

    /**
     * getCurrentFocus returns null when no view has focus; the exception that follows is caught
     * and printed, so the call then does nothing.
     */
    public static void hideKeyboard(AppCompatActivity activity) {
        try {
            InputMethodManager inputManager = (InputMethodManager) activity
                    .getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
            assert inputManager != null;
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                    0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * -1 means no database version has been recorded yet.
     */
    static int getSqliteVersion() {
        return PrefManager.getIntOrDefault("kDevDb.sqlite_ver", -1);
    }

    static void setSqliteVersion(int version) {
        PrefManager.putInt("kDevDb.sqlite_ver", version);
    }

    /**
     * Returns three strings in fixed positions that callers read by index: the stored active key
     * (empty when absent), a request key hashed from the device id, and the stored user id (empty
     * when absent).
     */
    public static String[] getAuthParams(Context context) {
        String uniqueId = getOrCreateDeviceId(context);
        String requestKey = null;

        // The stored phone number becomes the hash input only when the device id came back null.
        if (uniqueId == null) {
            requestKey = CryptoUtils.buildRequestKey(PrefManager.getString("phone_number"), context);
        } else {
            requestKey = CryptoUtils.buildRequestKey(uniqueId, context);
        }
        return new String[]{
                PrefManager.getStringOrDefault("active_key", "")
                , requestKey
                , PrefManager.getStringOrDefault("userId", "")
        };
    }

    public static String getPhoneNumber() {
        return PrefManager.getStringOrDefault("phone_number", "");
    }

    /**
     * Scans the three fixed slots location_info1 to location_info3, skipping missing slots and
     * JSON that GsonHelper turns into null; the list may be empty but is never null.
     */
    public static ArrayList<Address> getSavedLocations() {
        ArrayList<Address> addresses = new ArrayList<>();
        for (int i = 1; i < 4; i++) {
            String locationJson = PrefManager.getString("location_info" + i);

            if (locationJson != null) {
                Address address = GsonHelper.fromJson(locationJson, Address.class);
                if (address != null)
                    addresses.add(address);
            }
        }
        return addresses;
    }

    /**
     * Reads one slot with no range check; returns null when the slot is missing or its JSON parses
     * to null.
     */
    public static Address getSavedLocation(int number) {
        String locationJson = PrefManager.getString("location_info" + number);
        if (locationJson != null) {
            return GsonHelper.fromJson(locationJson, Address.class);
        }
        return null;

    }

    /**
     * -1 means no delivery option has been chosen; getDeliveryChoice reads the same key and
     * returns the same value.
     */
    public static int getSelectedDelivery() {
        return PrefManager.getIntOrDefault("selected_delivery", -1);
    }

    public static void setSelectedDelivery(int i) {
        PrefManager.putInt("selected_delivery", i);
    }

    public static int getDeliveryChoice() {
        return PrefManager.getIntOrDefault("selected_delivery", -1);

    }


    /**
     * Delivery prices loaded lazily from the database. Index 0 is used as the fee, and index 2 as
     * the cart total at which delivery becomes free; cachedMinimum copies index 2 whenever the
     * array loads.
     */
    private static double[] cachedRates = null;
    private static double cachedMinimum;

    /**
     * Forces the next fee lookup to reload prices from the database; cachedMinimum is refreshed
     * along with the array at that point.
     */
    public static void clearCachedRates() {
        cachedRates = null;
    }

    /**
     * Delivery is free once the cart reaches cachedMinimum and costs the base fee otherwise. With
     * index 0 = 5 and index 2 = 50, a cart of 30 costs 5 and a cart of 50 or 60 costs 0.
     */
    public static double getDeliveryFee(Context context, Double currentCart) {
        double homeFees = 0;

        loadRates(context);
        if (currentCart >= cachedMinimum) {
            homeFees = 0;
        } else {
            homeFees = cachedRates[0];
        }
        return homeFees;
    }

    /**
     * Loads only while the cache is empty, so repeated fee checks reach the database once; the
     * array must have at least three entries because index 2 is read.
     */
    private static void loadRates(Context context) {

        if (cachedRates == null) {
            cachedRates = MySingleton.init(context)
                    .getDatabase().getDeliveryPrices();
            cachedMinimum = cachedRates[2];
        }

    }



    /**
     * Returns the full fee whatever the cart size.
     */
    public static double getBaseDeliveryFee(Context context) {
        loadRates(context);
        return cachedRates[0];
    }

    public static String getDateTime() {
        return PrefManager.getString("date_time");
    }


    /**
     * -1 when no id has been stored.
     */
    public static int getLastId() {
        return PrefManager.getIntOrDefault("lastId", -1);
    }


    public static void setLastId(int productId) {
        PrefManager.putInt("lastId", productId);
    }

    public static void setCategoryVersion(int categoryVersion) {
        PrefManager.putInt("category_version", categoryVersion);
    }

    /**
     * category_version defaults to 1 and current_category_version to 0, so the two differ until
     * they are stored.
     */
    public static int getCategoryVersion() {
        return PrefManager.getIntOrDefault("category_version", 1);
    }


    public static int getCurrentCategoryVersion() {
        return PrefManager.getIntOrDefault("current_category_version", 0);
    }

    public static void setCurrentCategoryVersion(int categoryVersion) {
        PrefManager.putInt("current_category_version", categoryVersion);
    }


    public static void setLastServerUpdateTime(int updateDate) {
        PrefManager.putInt("last_server_update_time", updateDate);
    }


    /**
     * Unlike the other getters, this value lives in the database rather than in PrefManager.
     */
    public static int getLastUpdate() {
        return MySingleton.getInstance().getDatabase().getLastUpdate();
    }

    /**
     * Opens the database for writing before it stores the value.
     */
    public static void setLastUpdate(int lastUpdate) {
        MySingleton.getInstance().openWritable(true).setLastUpdate(lastUpdate);
    }


    static void setHomePic(String homePic) {
        PrefManager.putString("home_pic", homePic);
    }

    /**
     * Returns the same key that setHomePic writes to, for code that reads the stored picture
     * straight from preferences.
     */
    static String getHomePicKey() {
        return "home_pic";
    }


    /**
     * 0 when the splash time has never been stored.
     */
    public static long getSplashOpened() {
        return PrefManager.getLong("splash_opened", 0L);
    }


    public static boolean isUsingDinar() {
        return PrefManager.getBoolean("use_dinar");
    }


    public static void setUseDinar(boolean useDinar) {
        PrefManager.putBoolean("use_dinar", useDinar);
    }

    public static void setSplashOpened(long opened) {
        PrefManager.putLong("splash_opened", opened);
    }


    /**
     * Case-insensitive match on the saved language code "kr" or "ar".
     */
    public static boolean isArabicOrKurdish(Context context) {
        String lang = LocaleHelper.getSavedLanguage(context);
        return lang.equalsIgnoreCase("kr") || lang.equalsIgnoreCase("ar");
    }


    // Collapses each two-character code pair back to its first character.
    static String reverseReplacements(String str) {

        String result = str;
        // Makes three passes over encodedCodes. In each pass, entries 2i and 2i+1 are parsed as
        // bytes and joined to form the pattern, and entry 2i alone forms the replacement.
        // replaceAll treats the pattern as a regular expression, and each pass works on the output
        // of the previous one.
        for (int i = 0; i < 3; i++) {
            String replacement = new String(new byte[]{Byte.parseByte(CryptoUtils.encodedCodes[i * 2])}) +
                    new String(new byte[]{Byte.parseByte(CryptoUtils.encodedCodes[i * 2 + 1])});
            result = result.replaceAll(replacement, new String(new byte[]{Byte.parseByte(CryptoUtils.encodedCodes[i * 2])}));
        }
        return result;
    }

    /**
     * Rebuilt from signPattern at the start of every scrambleText call.
     */
    private static boolean[] flipFlags;
    private static boolean[] flipMask;
    private static final int[] signPattern = new int[]{1, 1, 0, 0, 1, 0, 1, 0, 0, 1, 1, 0, 1, 0};
    /**
     * Carrier prefixes are stored as indexes into digitTable: for each of four positions, the
     * prefix arrays below name the digitTable entry that digit must equal.
     */
    private static final int[] digitTable = new int[]{1, 3, 0, 5, 8, 1, 0, 4, 1, 5, 7, 1, 2, 7};
    private static int[] shiftTable = new int[]{0, 1, 0, 2, 4, 5, 0, 8, 5, 2, 1, 9, 0, 4};
    private static final int[] asiaPrefixes = new int[]{6, 10, 13, 2};
    private static final int[] korekPrefixes = new int[]{2, 13, 3, 6};
    private static final int[] zainPrefixes = new int[]{6, 13, 4, 2};

    // Decrypts the text, reverses its bytes and shifts each byte by the shift table.
    static String scrambleText(String msg) {


        flipFlags = new boolean[signPattern.length];
        flipMask = new boolean[signPattern.length];
        for (int i = 0; i < signPattern.length; i++) {
            boolean negative = signPattern[i] == 1;
            if (negative) {
                flipFlags[i] = true;
                flipMask[i] = true;
            } else {
                flipFlags[i] = false;
                flipMask[i] = false;
            }
        }

        // The decrypted text must be at most 14 bytes, the length of the flag and shift tables,
        // because the second loop indexes them by output position.
        String decrypted = CryptoUtils.decryptString(msg);
        byte[] decryptedBytes = decrypted.getBytes();
        byte[] output = new byte[decryptedBytes.length];
        byte[] reversed = new byte[output.length];
        int i = decryptedBytes.length - 1;

        int pos = 0;
        while (i > -1) {
            reversed[pos] = decryptedBytes[i];
            i--;
            pos++;
        }

        int index = 0;
        i = decryptedBytes.length - 1;
        while (i > -1) {
            // flipFlags and flipMask hold the same value at each index, so this test is true at
            // every position and each reversed byte is lowered by its shiftTable entry before the
            // cast back to byte.
            boolean flipped = flipFlags[index] == flipMask[index];
            output[index] = (byte) (flipped ? (reversed[index] - shiftTable[index]) : (reversed[index] + shiftTable[index]));
            i--;
            index++;
        }

        return new String(output);

    }


    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }


    /**
     * Scales by densityDpi / 160 and truncates: 10 dp at 480 dpi gives 30 px.
     */
    public static int dpToPx(float dp, Context context) {
        return (int) (dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Turns the resource size back into dp, adds 0.5, then rescales by densityDpi / 160 and
     * truncates. A 48 px dimension at density 3.0 (480 dpi) gives (16 + 0.5) x 3 = 49.5, returned
     * as 49.
     */
    public static int dimenToPx(int dimen, Context context) {

        float px = context.getResources().getDimension(dimen);
        float n = (px / context.getResources().getDisplayMetrics().density) + 0.5f;
        float scale = (float) context.getResources().getDisplayMetrics().densityDpi
                / DisplayMetrics.DENSITY_DEFAULT;
        return (int) (n * scale);
    }

    /**
     * Divides the resource size in pixels by the display density: 48 px at density 3.0 gives 16.
     */
    public static float dimenToDp(int dimen, Context context) {
        float px = context.getResources().getDimension(dimen);
        return (px / context.getResources().getDisplayMetrics().density);
    }



    public static long getNowMillis() {
        return System.currentTimeMillis();
    }

    /**
     * last is a millisecond timestamp. The result is true only when strictly more than seconds x
     * 1000 ms have passed, so with seconds 5 a gap of exactly 5000 ms is not yet expired.
     */
    public static boolean isExpired(long last, double seconds) {
        return getNowMillis() - last > (seconds * 1000);
    }

    /**
     * Avoids repeating the maker: with manufacturer "maker", model "maker 5" gives "Maker 5" and
     * model "z5" gives "Maker z5". startsWith is case-sensitive.
     */
    public static String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Uppercases only the first character; null or empty input gives an empty string.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }


    public static void openMainActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK allows starting from a context that is not an activity, and CLEAR_TASK drops
        // the existing task so MainActivity becomes its only activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);

        context.startActivity(intent);
    }


    /**
     * Any exception from the messaging library is printed and swallowed, so callers never see a
     * failure.
     */
    public static void subscribeToNewsTopic() {
        try {
            com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic("TavkanNews");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shared formatter for the US locale with USD, so output uses commas for thousands and two
     * decimals.
     */
    private static NumberFormat currencyFormat;
    private static Currency currency;


    /**
     * Creates the formatter and currency only when either is missing. Every formatting method
     * calls this first, and later calls reuse the same instance.
     */
    private static void ensureCurrencyFormat() {
        while (true) {
            if (currency == null || currencyFormat == null) {
                currency = Currency.getInstance("USD");
                currencyFormat = NumberFormat.getCurrencyInstance(Locale.US);
                currencyFormat.setCurrency(currency);
            }
            break;
        }
    }


    /**
     * When prices are not raw, the value is divided by the exchange rate and then formatted: with
     * a rate of 1500, "15000" becomes "10.00" and then "$10".
     */
    public static String formatNumberText(String price) {
        ensureCurrencyFormat();
        if (!AppDatabase.useRawPrices) {
            price = divideByRate(price);
        }

        return formatPrice(price);

    }


    /**
     * Returns 0.0 for any input Double.parseDouble rejects, including null, so a bad price formats
     * as zero instead of failing.
     */
    private static Double parseDoubleOrZero(String price) {

        try {
            return Double.parseDouble(price);
        } catch (Exception e) {

            try {

                Integer.parseInt(price);
            } catch (Exception ex) {


            }

        }

        return 0.0;

    }


    /**
     * Divides by AppDatabase.defaultExchangeRate to two decimals, rounding half up. If that
     * throws, integer division is tried and its result cleaned. If that throws too, as for
     * "15,000" or a zero rate, the original string is returned unchanged.
     */
    public static String divideByRate(String price) {

        try {
            BigDecimal amount = new BigDecimal(price);
            BigDecimal rate = AppDatabase.defaultExchangeRate;
            amount = amount.divide(rate, 2, RoundingMode.HALF_UP);

            return String.valueOf(amount);
        } catch (Exception e) {

            try {
                Integer value = Integer.parseInt(price) / Integer.parseInt(AppDatabase.defaultExchangeRate.toString());
                price = PriceCalculator.cleanPrice(String.valueOf(value));
            } catch (Exception ex) {


            }

            return price;
        }

    }

    /**
     * Uses the same two-step division as divideByRate with an explicit divisor: "10" / "3" gives
     * "3.33". When neither attempt succeeds, first is returned as given.
     */
    public static String divideValues(String first, String second) {

        try {
            BigDecimal amount = new BigDecimal(first);
            BigDecimal divisor = new BigDecimal(second);
            amount = amount.divide(divisor, 2, RoundingMode.HALF_UP);

            return String.valueOf(amount);
        } catch (Exception e) {

            try {
                Integer value = Integer.parseInt(first) / Integer.parseInt(second);
                first = String.valueOf(value).replace(",", "");
            } catch (Exception ex) {

            }

            return first;
        }

    }


    /**
     * Formats with the shared USD formatter, trims a trailing ".00", strips currency marks, then
     * adds "$" unless prices are raw. 1234 becomes "$1,234.00", then "$1,234", then "1,234", then
     * "$1,234"; 12.5 keeps its cents as "$12.50".
     */
    public static String formatPrice(String price) {

        ensureCurrencyFormat();
        double currentPrice = parseDoubleOrZero(price);
        String currencyText;


        try {
            currencyText = currencyFormat.format(currentPrice);

            if (currencyText.endsWith(".00")) {
                int centsIndex = currencyText.lastIndexOf(".00");
                if (centsIndex != -1) {
                    currencyText = currencyText.substring(0, centsIndex);
                }
            }

            // Removing the formatter's own symbol first means raw prices end up with no symbol and
            // converted prices with exactly one "$".
            currencyText = PriceCalculator.stripCurrencySymbols(currencyText);
            if (!AppDatabase.useRawPrices) {
                currencyText = "$" + currencyText;
            }
        } catch (Exception e) {
            currencyText = String.valueOf(currentPrice);
        }

        return currencyText;
    }


    /**
     * Takes the same steps as formatPrice but accepts any object NumberFormat can format, such as
     * a Double or BigDecimal; if formatting throws, the object's string form is returned.
     */
    public static String formatAmount(Object amount) {

        String currencyText = "";

        ensureCurrencyFormat();


        try {
            currencyText = currencyFormat.format(amount);

            if (currencyText.endsWith(".00")) {
                int centsIndex = currencyText.lastIndexOf(".00");
                if (centsIndex != -1) {
                    currencyText = currencyText.substring(0, centsIndex);
                }
            }

            currencyText = PriceCalculator.stripCurrencySymbols(currencyText);
            if (!AppDatabase.useRawPrices) {
                currencyText = "$" + currencyText;
            }
        } catch (Exception e) {
            currencyText = String.valueOf(amount);
        }

        return currencyText;
    }


    private static String serverAddress;
    private static String apiPath;

    /**
     * Follows the same rule as formatting: raw prices are iqd and converted prices usd.
     */
    public static String getCurrencyCode() {
        return AppDatabase.useRawPrices ? "iqd" : "usd";
    }

    /**
     * Both values are stored as given and reused by every later URL build.
     */
    public static void setServerAddress(String address, String path) {
        serverAddress = address;
        apiPath = path;
    }

    /**
     * setServerAddress must have been called first. A null address or path throws on concat.
     */
    public static String apiUrl(String text) {
        return serverAddress
                .concat(apiPath)
                .concat(text == null || TextUtils.isEmpty(text) ? "" : text);
    }

    /**
     * Works like apiUrl but leaves out apiPath; null or empty text adds nothing.
     */
    public static String serverUrl(String text) {
        return serverAddress
                .concat(text == null || TextUtils.isEmpty(text) ? "" : text);
    }


    // Matches the first four digits of the number against each carrier's prefix pattern.
    public static String getCarrierName(String number) {

        // Input that is null or shorter than four characters throws in substring and falls through
        // to "Other". Asia cell is checked first, then Korek, then Zain, and the first match wins.
        try {
            String prefix = number.substring(0, 4);
            char[] prefixNumbers = prefix.toCharArray();

            if (isAsiaCellNumber(prefixNumbers)) {
                return "Asia cell";
            } else if (isKorekNumber(prefixNumbers)) {
                return "Korek";
            } else if (isZainNumber(prefixNumbers)) {
                return "Zain";
            }
        } catch (Exception e) {

        }

        return "Other";

    }

    /**
     * Compares each prefix digit with the digitTable entry that design picks for the same
     * position; any mismatch returns false. The prefix must be no longer than design, which has
     * four entries here.
     */
    private static boolean isNumberFitsDesign(char[] prefix, int[] design) {

        for (int i = 0; i < prefix.length; i++) {
            if (!String.valueOf(digitTable[design[i]]).equalsIgnoreCase(String.valueOf(prefix[i]))) {
                return false;
            }
        }
        return true;
    }

    private static boolean isKorekNumber(char[] prefix) {
        return isNumberFitsDesign(prefix, korekPrefixes);
    }

    private static boolean isZainNumber(char[] prefix) {
        return isNumberFitsDesign(prefix, zainPrefixes);
    }

    private static boolean isAsiaCellNumber(char[] prefix) {
        return isNumberFitsDesign(prefix, asiaPrefixes);
    }

}
