/*
 * Pair of string Id and Title. It has no constructor arguments and no setters, so only Gson
 * deserialization fills it.
 */
package kDev.Zagron.Model.Data;

import com.google.gson.annotations.SerializedName;

public class IdTitle {
    @SerializedName("Id")
    private String id;
    @SerializedName("Title")
    private String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
