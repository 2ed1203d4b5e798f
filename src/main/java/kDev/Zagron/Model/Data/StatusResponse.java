package kDev.Zagron.Model.Data;

import com.google.gson.annotations.SerializedName;

/**
 * Holder individual status response.
 * <p></p>
 */

public class StatusResponse {
    /**
     * The keys here are lowercase (status, detail), unlike the capitalized Success and Message
     * keys on the other responses.
     */
    @SerializedName("status")
    private boolean status;

    @SerializedName("detail")
    private String detail;

    /**
     * Returns response status  .
     *
     * @return Holding response status.
     */
    public boolean isStatus() {
        return status;
    }

    /**
     * Returns response detail text  .
     *
     * @return Holding response detail text.
     */
    public String getDetail() {
        return detail;
    }
}
