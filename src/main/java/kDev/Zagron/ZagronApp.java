package kDev.Zagron;

import android.app.Application;

import kDev.Zagron.Service.AnalyticsTracker;
import kDev.Zagron.Util.GsonHelper;
import kDev.Zagron.Util.PrefManager;

/**
 * Runs what every screen assumes ran: the prefs store (which also opens the database), Gson and
 * the analytics tracker.
 */
public class ZagronApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        PrefManager.initPrefs(this);
        GsonHelper.initGson();
        AnalyticsTracker.init(this);
    }
}
