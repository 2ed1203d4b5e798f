/*
 * Order submission body that bundles line items, a total and delivery details for Gson
 * serialization. Everything is set once in the constructor. The total is a double, while the fee,
 * time and usd_to_iqd values are strings.
 */
package kDev.Zagron.Model.Data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OrderRequest2 {
    @SerializedName("items")
    private ArrayList<OrderLine> items;
    @SerializedName("total")
    private double total;
    @SerializedName("delivery_type")
    private String deliveryType;
    @SerializedName("delivery_fee")
    private String deliveryFee;
    @SerializedName("delivery_time")
    private String deliveryTime;
    @SerializedName("usd_to_iqd")
    private String usdToIqd;
    @SerializedName("note")
    private String note;
    @SerializedName("address")
    private String address;
    /**
     * Serialized under the key type. The constructor fills it from its currentAddress argument, so
     * that value goes out as type, not as an address field.
     */
    @SerializedName("type")
    private int type = 0;

    /**
     * The argument order must match the field order shown. Mixing up the adjacent string
     * parameters would silently send values under the wrong keys.
     */
    public OrderRequest2(ArrayList<OrderLine> items, double total, String deliveryType,
                         String deliveryFee, String deliveryTime, String usdToIqd,
                         String note, String address, int currentAddress) {
        this.items = items;
        this.total = total;
        this.deliveryType = deliveryType;
        this.deliveryFee = deliveryFee;
        this.deliveryTime = deliveryTime;
        this.usdToIqd = usdToIqd;
        this.note = note;
        this.address = address;
        this.type = currentAddress;
    }
}
