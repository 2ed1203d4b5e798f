/*
 * Holds the process-wide AppDatabase helper and loads the "native-lib" library when the class is
 * first loaded. init must run before getInstance, which throws until then. The first init also
 * sets the server address. getDatabase and openWritable open the database before returning the
 * same helper.
 */
package kDev.Zagron.Service;

import android.content.Context;

import kDev.Zagron.R;
import kDev.Zagron.Util.AppDatabase;
import kDev.Zagron.Util.AppUtils;

public class MySingleton {
    static {
        // Runs once, when the class is loaded; if the library cannot be found, loading throws
        // UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }
    private static MySingleton instance;
    private AppDatabase dbHelper;
    private MySingleton(Context context) {
        dbHelper = new AppDatabase(context);
        dbHelper.ensureDatabase();
    }

    /**
     * Only the first call builds the instance and sets the server address. Later calls ignore
     * the context they are given.
     */
    public static MySingleton init(Context context) {
        if (MySingleton.instance == null) {
            MySingleton.instance = new MySingleton(context);
            // The "zagron.server" system property overrides the built-in server address, which is
            // combined with the api_version string resource.
            AppUtils.setServerAddress(System.getProperty("zagron.server", "https://app.shop.example/"), context.getString(R.string.api_version));
        }
        return MySingleton.getInstance();
    }

    public static MySingleton getInstance() {
        if (MySingleton.instance == null) {
            throw new RuntimeException("Not Initialized");
        }
        return MySingleton.instance;
    }

    public AppDatabase getDatabase() {
        dbHelper.openDatabase();
        return dbHelper;
    }

    /**
     * Also asks for a writable database, so write access is in place before the helper is
     * returned.
     */
    public AppDatabase openWritable(boolean useRaw) {
        dbHelper.openDatabase();
        dbHelper.getWritableDatabase();
        return dbHelper;
    }

    public native String dlksn();

    public native String lkafdal();

    public native String amlkdm();

    public native String icsjusxs();

    public native String nsfdjknsd();
}
