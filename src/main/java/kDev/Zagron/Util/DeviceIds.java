/*
 * Returns the ANDROID_ID string from Settings.Secure, read through the given context's content
 * resolver.
 */
package kDev.Zagron.Util;

import android.content.Context;
import android.provider.Settings;

public class DeviceIds {
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
