/*
 * Tray preference store named "kdev_pref" whose constructor passes the version code through. Each
 * lifecycle hook only calls TrayPreferences, so creation, upgrade and downgrade keep the library's
 * default behaviour.
 */
package kDev.Zagron.Util;

import android.content.Context;

public class KDevPrefs extends net.grandcentrix.tray.TrayPreferences {

    KDevPrefs(Context context, int versionCode) {
        super(context, "kdev_pref", versionCode);
    }

    @Override
    protected void onCreate(int newConfigValueCode) {
        super.onCreate(newConfigValueCode);
    }

    @Override
    protected void onDowngrade(int oldConfigValueCode, int newConfigValueCode) {
        super.onDowngrade(oldConfigValueCode, newConfigValueCode);
    }

    @Override
    protected void onUpgrade(int oldConfigValueCode, int newConfigValueCode) {
        super.onUpgrade(oldConfigValueCode, newConfigValueCode);
    }
}
