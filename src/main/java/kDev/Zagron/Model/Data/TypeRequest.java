/*
 * Wraps one int so Gson sends it under the Type key.
 */
package kDev.Zagron.Model.Data;

import com.google.gson.annotations.SerializedName;

public class TypeRequest {
    @SerializedName("Type")
    private int type;
    public TypeRequest(int type){
        this.type = type;
    }

}
