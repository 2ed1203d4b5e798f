package kDev.Zagron.Model.Data;

import com.google.gson.annotations.SerializedName;

/**
 * Holder reset password request.
 * <p></p>
 */

public class ResetPasswordRequest {
    /**
     * This is a request body only, with no getters. The annotated names are the exact keys sent.
     */
    @SerializedName("DeviceHash")
    private String deviceHash;
    @SerializedName("NewPassword")
    private String newPassword;
    @SerializedName("Phone")
    private String phone;
    @SerializedName("Device")
    private String device;
    @SerializedName("RecoveryCode")
    private String recoveryCode;

    /**
     * ResetPasswordRequest constructor.
     *
     * @param deviceHash   request device hash text.
     * @param newPassword  user requested new password.
     * @param phone        user phone number.
     * @param device       device name.
     * @param recoveryCode request recovery code.
     */
    public ResetPasswordRequest(String deviceHash, String newPassword, String phone, String device, String recoveryCode) {
        // All five values are stored as given, and none is checked or trimmed here.
        this.deviceHash = deviceHash;
        this.newPassword = newPassword;
        this.phone = phone;
        this.device = device;
        this.recoveryCode = recoveryCode;
    }
}
