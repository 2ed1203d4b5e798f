package kDev.Zagron.Model.Data;

import com.google.gson.annotations.SerializedName;

/**
 * Change password holder request.
 * <p></p>
 *
 */

public class ChangePasswordRequest {
    /**
     * This is a request body only. Both passwords are stored as given and written under the
     * OldPassword and NewPassword keys.
     */
    @SerializedName("OldPassword")
    private String oldPassword;
    @SerializedName("NewPassword")
    private String newPassword;

    /**
     * ChangePasswordRequest constructor.
     *
     * @param oldPassword previous user password.
     * @param newPassword new user password.
     */
    public ChangePasswordRequest(String oldPassword, String newPassword) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }
}
