package kDev.Zagron.Model.Data;

import com.google.gson.annotations.SerializedName;

/**
 * Holder update profile request.
 * <p></p>
 *
 */

public class UpdateProfileRequest {
    @SerializedName("Name")
    private String name;
    @SerializedName("Email")
    private String email;
    @SerializedName("PhoneNumber")
    private String phoneNumber;
    /**
     * The picture is sent under Picture, not the ProfilePic key used by RegisterRequest.
     */
    @SerializedName("Picture")
    private String picture;

    /**
     * UpdateProfileRequest constructor.
     *
     * @param name        user name text.
     * @param email       user email address.
     * @param phoneNumber user phone number text.
     * @param picture     user profile picture url.
     */
    public UpdateProfileRequest(String name, String email, String phoneNumber, String picture) {
        // All values are stored as passed, and nothing is checked here.
        this.name = name;
        this.email = email;
        this.phoneNumber = phoneNumber;
        this.picture = picture;
    }
}
