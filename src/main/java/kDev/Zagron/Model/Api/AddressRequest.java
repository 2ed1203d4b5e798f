/*
 * Request body that Gson serializes to a JSON object holding one integer under the key
 * CurrentAddress.
 */
package kDev.Zagron.Model.Api;

import com.google.gson.annotations.SerializedName;

public class AddressRequest {
    @SerializedName("CurrentAddress")
    private int currentAddress;

    public AddressRequest(int currentAddress) {
        this.currentAddress = currentAddress;
    }
}
