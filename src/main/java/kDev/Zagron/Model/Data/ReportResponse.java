/*
 * Gson-filled reply holding a success flag, a report string and a message. These values can only
 * be read through getters, because the class has no setters.
 */
package kDev.Zagron.Model.Data;

import com.google.gson.annotations.SerializedName;

public class ReportResponse {
    @SerializedName("Success")
    private boolean success;
    @SerializedName("Report")
    private String report;
    @SerializedName("Message")
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public String getReport() {
        return report;
    }

    public String getMessage() {
        return message;
    }
}
