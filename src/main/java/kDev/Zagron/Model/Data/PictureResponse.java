/*
 * Maps a response whose data object carries a url. getData() returns null if that key is absent.
 */
package kDev.Zagron.Model.Data;

import com.google.gson.annotations.SerializedName;

public class PictureResponse {
    @SerializedName("data")
    private PictureData data;

    public PictureData getData() {
        return data;
    }

    /**
     * A non-static inner class, so each instance belongs to an outer PictureResponse.
     */
    public class PictureData {
        @SerializedName("url")
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
