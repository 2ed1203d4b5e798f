/*
 * Gson fills the three fields from the keys FirstPrice, SecondPrice and ThirdPrice. There are no
 * setters or constructor, and the values stay strings, so any arithmetic needs parsing first.
 */
package kDev.Zagron.Model.Data;

import com.google.gson.annotations.SerializedName;

/**
 * The three delivery_price rows: base fee, one-hour fee, free-delivery threshold.
 */
public class DeliveryPrice {
    @SerializedName("FirstPrice")
    private String firstPrice;
    @SerializedName("SecondPrice")
    private String secondPrice;
    @SerializedName("ThirdPrice")
    private String thirdPrice;

    public String getFirstPrice() {
        return firstPrice;
    }

    public String getSecondPrice() {
        return secondPrice;
    }

    public String getThirdPrice() {
        return thirdPrice;
    }
}
