/*
 * Gson body that carries a notification's id, type and status, all as strings, under the keys
 * NotifyId, Type and Status.
 */
package kDev.Zagron.Model.Data;

import com.google.gson.annotations.SerializedName;

public class NotificationRecord {
    @SerializedName("NotifyId")
    private String notifyId;
    @SerializedName("Type")
    private String type;
    @SerializedName("Status")
    private String status;

    public NotificationRecord(String notifyId, String type, String status) {
        this.notifyId = notifyId;
        this.type = type;
        this.status = status;
    }
}
