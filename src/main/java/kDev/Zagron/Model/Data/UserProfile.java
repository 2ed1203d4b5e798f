package kDev.Zagron.Model.Data;

import com.google.gson.annotations.SerializedName;

/**
 * User profile data, response coming from server.
 * <p></p>
 */

public class UserProfile {
    /**
     * Logged is a boxed Boolean and can be null. Unboxing getLogged() in a condition then throws
     * NullPointerException.
     */
    @SerializedName("Logged")
    private Boolean logged;
    @SerializedName("Activation_Key")
    private String activationKey;
    @SerializedName("User_Id")
    private String userId;
    /**
     * Date_Time stays a raw string, and no date parsing happens here.
     */
    @SerializedName("Date_Time")
    private String dateTime;
    @SerializedName("Name")
    private String name;
    @SerializedName("Phone_Number")
    private String phoneNumber;
    @SerializedName("Profile_Pic")
    private String profilePic;
    @SerializedName("Email")
    private String email;
    /**
     * Verified is an int flag, not a boolean, and it reads 0 when absent.
     */
    @SerializedName("Verified")
    private int verified;

    /**
     * UserProfile constructor method.
     *
     * @param logged        user logged in status  .
     * @param activationKey user activation key text.
     * @param userId        user id.
     * @param dateTime      user date time.
     * @param name          user name text.
     * @param phoneNumber   user phone number text.
     * @param profilePic    user profile picture url.
     * @param email         user email address text.
     * @param verified      user verification status.
     */
    public UserProfile(Boolean logged, String activationKey, String userId, String dateTime, String name
            , String phoneNumber, String profilePic, String email, int verified) {
        // Values are stored as given, nulls included, and nothing is validated.
        this.logged = logged;
        this.activationKey = activationKey;
        this.userId = userId;
        this.dateTime = dateTime;
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.profilePic = profilePic;
        this.email = email;
        this.verified = verified;
    }

    /**
     * Returns user login status.
     *
     * @return Holding user login status.
     */
    public Boolean getLogged() {
        return logged;
    }

    /**
     * Returns user activation key  .
     *
     * @return Holding user activation key.
     */
    public String getActivationKey() {
        return activationKey;
    }

    /**
     * Returns user user id  .
     *
     * @return Holding user user id.
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Returns user date time  .
     *
     * @return Holding user date time.
     */
    public String getDateTime() {
        return dateTime;
    }

    /**
     * Returns user name  .
     *
     * @return Holding user name.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns user phone number  .
     *
     * @return Holding user phone number.
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Returns user profile pic url  .
     *
     * @return Holding user profile pic url.
     */
    public String getProfilePic() {
        return profilePic;
    }

    /**
     * Returns user email address  .
     *
     * @return Holding user email address.
     */
    public String getEmail() {
        return email;
    }

    /**
     * Returns user verification status .
     *
     * @return Holding user verification status.
     */
    public int getVerified() {
        return verified;
    }
}
