package kDev.Zagron.Util;

import android.content.Context;

/**
 * Preference store named "kdev_pref", versioned by versionCode. The overrides below only delegate
 * to the superclass.
 */
public class KDevPrefs extends net.grandcentrix.tray.b_2 {

    KDevPrefs(Context context, int versionCode) {
        super(context, "kdev_pref", versionCode);
    }

    @Override
    protected void a(int newConfigValueCode) {
        super.a(newConfigValueCode);
    }

    @Override
    protected void a(int oldConfigValueCode, int newConfigValueCode) {
        super.a(oldConfigValueCode, newConfigValueCode);
    }

    @Override
    protected void b(int oldConfigValueCode, int newConfigValueCode) {
        super.b(oldConfigValueCode, newConfigValueCode);
    }
}
