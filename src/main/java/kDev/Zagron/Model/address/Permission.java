package kDev.Zagron.Model.address;

import com.google.gson.annotations.SerializedName;

public class Permission {
    /**
     * androidVersion is an int, so it reads 0 when the android key is absent.
     */
    @SerializedName("android")
    private int androidVersion;
    @SerializedName("android_alert")
    private String androidAlert;

    public int getAndroidVersion() {
        return androidVersion;
    }

    public String getAndroidAlert() {
        return androidAlert;
    }
}
