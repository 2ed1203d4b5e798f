package kDev.Zagron.Model.Data;

import com.google.gson.annotations.SerializedName;

import kDev.Zagron.Util.GsonHelper;

/**
 * Register request to server.
 * <p></p>
 *
 */

public class RegisterRequest {
    /**
     * The annotated names are the keys that toJson writes. PhoneNumber here differs from the Phone
     * key used by the device and reset requests.
     */
    @SerializedName("PhoneNumber")
    private String phoneNumber;
    @SerializedName("UserPassword")
    private String userPassword;
    @SerializedName("Name")
    private String name;
    @SerializedName("Email")
    private String email;
    @SerializedName("ProfilePic")
    private String profilePic;

    /**
     * RegisterRequest constructor method.
     *
     * @param phoneNumber user phone number text.
     * @param userPassword user password text  .
     * @param name user name text.
     * @param email user email address text.
     * @param profilePic text url of user profile picture.
     */
    public RegisterRequest(String phoneNumber, String userPassword, String name, String email, String profilePic) {
        this.phoneNumber = phoneNumber;
        this.userPassword = userPassword;
        this.name = name;
        this.email = email;
        this.profilePic = profilePic;
    }

    /**
     * Returns phone number text.
     *
     * @return Holding phone number text.
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Returns user password text.
     *
     * @return Holding user password text.
     */
    public String getUserPassword() {
        return userPassword;
    }

    public String toJson(){
        // Serializes through the shared GsonHelper, so the output follows whatever Gson settings
        // that helper applies.
        return GsonHelper.toJson(this);
    }
}
