/*
 * Gson request body that sends one date string under the JSON key Date.
 */
package kDev.Zagron.Model.Data;

import com.google.gson.annotations.SerializedName;

public class DateRequest {
    @SerializedName("Date")
    private String date;

    public DateRequest(String date) {
        this.date = date;
    }
}
