/*
 * One order line whose id, number and price are all kept as strings under lowercase JSON keys. The
 * values cannot change after construction.
 */
package kDev.Zagron.Model.Data;

import com.google.gson.annotations.SerializedName;

public class OrderLine {
    @SerializedName("id")
    private String id;
    @SerializedName("number")
    private String number;
    @SerializedName("price")
    private String price;

    public OrderLine(String id, String number, String price) {
        this.id = id;
        this.number = number;
        this.price = price;
    }

    /**
     * The getters return the strings unparsed, so callers must convert number and price
     * themselves.
     */
    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getPrice() {
        return price;
    }
}
