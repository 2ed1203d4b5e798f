/*
 * Gson request body carrying a single currency string under the JSON key currency.
 */
package kDev.Zagron.Model.Data;

import com.google.gson.annotations.SerializedName;

public class CurrencyRequest {
    @SerializedName("currency")
    private String currency;

    public CurrencyRequest(String currency) {
        this.currency = currency;
    }
}
