package kDev.Zagron.Model.Data;

import com.google.gson.annotations.SerializedName;

/**
 * Login result data, response coming from server.
 * <p>
 */

public class LoginResult {
    /**
     * These are primitive booleans. A missing Success or Logged key reads false, which can't be
     * told apart from an explicit false.
     */
    @SerializedName("Success")
    private boolean success;
    @SerializedName("Message")
    private String message;
    @SerializedName("Logged")
    private boolean logged;

    /**
     * Returns login request success status  .
     *
     * @return Holding login request success status.
     */
    public boolean isSuccess() {
        return success;
    }

    /**
     * Returns login request message text  .
     *
     * @return Holding login request message text.
     */
    public String getMessage() {
        return message;
    }

    /**
     * Returns user login status  .
     *
     * @return Holding user login status.
     */
    public boolean isLogged() {
        return logged;
    }
}
