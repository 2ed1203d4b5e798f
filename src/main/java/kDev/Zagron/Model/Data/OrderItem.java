/*
 * One ordered product. Id, Name, Price, Picture and Numbers carry JSON names, while subtotal,
 * status and unitLabel have no SerializedName. Price, quantity, status and subtotal can change
 * after creation. setUnitLabel returns the item, so the call can be chained.
 */
package kDev.Zagron.Model.Data;

import com.google.gson.annotations.SerializedName;

public class OrderItem {
    @SerializedName("Id")
    private int id;
    @SerializedName("Name")
    private String name;
    @SerializedName("Price")
    private String price;
    @SerializedName("Picture")
    private String picture;
    @SerializedName("Numbers")
    private int numbers;
    /**
     * Starts as an empty string rather than null, so getSubtotal never returns null until
     * setSubtotal is given one.
     */
    private String subtotal = "";
    private OrderStatus status;
    private String unitLabel;

    /**
     * Leaves id and numbers at 0 and every string but subtotal null.
     */
    public OrderItem() {}

    public OrderItem(int id, String name, String price, String picture, int numbers) {
        this.id = id;
        this.name = name;
        this.price = price;
        this.picture = picture;
        this.numbers = numbers;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }
    public void setPrice(String price) {
        this.price = price;
    }

    public String getPicture() {
        return picture;
    }

    public int getNumbers() {
        return numbers;
    }

    public void setNumbers(int numbers) {
        this.numbers = numbers;
    }

    public void setStatus(OrderStatus status) {
        this.status = status;
    }

    public void setSubtotal(String subtotal) {
        this.subtotal = subtotal;
    }

    public String getSubtotal() {
        return subtotal;
    }

    /**
     * Returns this for chaining, for example new OrderItem(id, name, price, picture,
     * 2).setUnitLabel(label).
     */
    public OrderItem setUnitLabel(String unitLabel) {
        this.unitLabel = unitLabel;
        return this;
    }

    public String getUnitLabel() {
        return unitLabel;
    }

    /**
     * Declaration order matters, because order copies ordinal(). Reordering the constants changes
     * their values.
     */
    public enum OrderStatus {
        progress, confirmed, processing, checkout, not_delivered, rejected_order, reject_user;

        /**
         * Holds the position of each constant, from progress at 0 through reject_user at 6. No
         * getter exposes it in this class.
         */
        private final int order = ordinal();
    }
}
