package kDev.Zagron.Model.Data;

import com.google.gson.annotations.SerializedName;

/**
 * Holder general result response.
 * <p></p>
 *
 */

public class ResultResponse {

    @SerializedName("Success")
    private boolean success;

    @SerializedName("Message")
    private String message;

    /**
     * Status reads 0 and Success reads false when their keys are absent, so defaults can't be told
     * apart from sent values.
     */
    @SerializedName("Status")
    private int status;

    /**
     * Returns request success status  .
     *
     * @return Holding request success status.
     */
    public boolean isSuccess() {
        return success;
    }

    /**
     * Returns {@link String} message from server.
     *
     * @return Message text coming from server.
     */

    public String getMessage() {
        return message;
    }

    /**
     * Returns request status code returns from server.
     *
     * @return Holding request status code.
     */

    public int getStatus() {
        return status;
    }
}
