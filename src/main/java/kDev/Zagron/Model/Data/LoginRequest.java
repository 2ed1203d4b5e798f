/*
 * Login request body whose credentials, device details and version numbers are all set in the
 * constructor. toJson turns the object into JSON through GsonHelper. The platform is not a
 * parameter.
 */
package kDev.Zagron.Model.Data;

import com.google.gson.annotations.SerializedName;

import kDev.Zagron.Util.GsonHelper;

public class LoginRequest {
    @SerializedName("UserName")
    private String userName;
    @SerializedName("UserPassword")
    private String userPassword;
    @SerializedName("Device")
    private String device;
    @SerializedName("OsName")
    private String osName;
    @SerializedName("OsVersion")
    private String osVersion;
    @SerializedName("DeviceName")
    private String deviceName;
    @SerializedName("DbVersion")
    private int dbVersion;
    @SerializedName("AppVersion")
    private int appVersion;
    @SerializedName("Platform")
    private String platform;

    /**
     * The username and password parameters fill userName and userPassword. The last two ints
     * become DbVersion and AppVersion in that order.
     */
    public LoginRequest(String username, String password, String device,
                        String osName, String osVersion, String deviceName, int dbVersion, int appVersion) {
        this.userName = username;
        this.userPassword = password;
        this.device = device;
        this.osName = osName;
        this.osVersion = osVersion;
        this.deviceName = deviceName;
        this.dbVersion = dbVersion;
        this.appVersion = appVersion;
        // This value is fixed, so every request built here reports the same platform.
        this.platform = "Android";
    }

    /**
     * Hands this whole object to GsonHelper and returns its result.
     */
    public String toJson() {
        return GsonHelper.toJson(this);
    }
}
