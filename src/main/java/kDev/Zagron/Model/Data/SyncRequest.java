package kDev.Zagron.Model.Data;

import com.google.gson.annotations.SerializedName;

/**
 * Synchronization request, data helper.
 * <p></p>
 *
 */

public class SyncRequest {
    /**
     * This is a request body only: the fields are written out and never read in this class.
     */
    @SerializedName("LastId")
    private int lastId;
    @SerializedName("CategoryVersion")
    private int categoryVersion;
    @SerializedName("BasicInfo")
    private boolean basicInfo;
    @SerializedName("AppVersion")
    private String appVersion;

    /**
     * syncRequest constructor method.
     *
     * @param lastId          last sync product Id.
     * @param categoryVersion last sync categories version
     * @param basicInfo       sync action get basic info.
     * @param appVersion      requesting app version.
     */

    public SyncRequest(int lastId, int categoryVersion, boolean basicInfo, String appVersion) {
        // Values are sent exactly as passed, and nothing is checked here.
        this.lastId = lastId;
        this.categoryVersion = categoryVersion;
        this.basicInfo = basicInfo;
        this.appVersion = appVersion;
    }
}
