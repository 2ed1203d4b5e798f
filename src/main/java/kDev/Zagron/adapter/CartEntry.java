/*
 * Holds one order's summary: date, price, delivery fee and exchange rate as strings, plus item
 * count, status, paid code and order id. It also keeps two parallel lists of OrderItem options and
 * their display names. addOption appends to both lists together, so index i in one list matches
 * index i in the other.
 */
package kDev.Zagron.adapter;

import java.util.ArrayList;

import kDev.Zagron.Model.Data.OrderItem;

public class CartEntry {

    private String date;
    private String deliveryFee;
    private String price;

    private String exchangeRate;

    private int itemCount;
    private int status;
    private int paid;
    /**
     * Kept the same length as options through addOption; getOptionName(i) names getOption(i).
     */
    private ArrayList<String> optionNames;
    private ArrayList<OrderItem> options;
    private int orderId;
    String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrice() {
        return this.price;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int addOption(OrderItem option, String optionName) {
        this.options.add(option);
        this.optionNames.add(optionName);
        // Returns the new option's index, so the first option added returns 0.
        return this.options.size() - 1;
    }

    public boolean isPaid() {
        // True only for paid 2.
        return paid == 2;
    }

    public void setPaid(int paid) {
        this.paid = paid;
    }
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The position must be in 0 to getOptionCount() - 1, or the list throws
     * IndexOutOfBoundsException.
     */
    public OrderItem getOption(int position) {
        if(options == null)
            return null;
        return options.get(position);
    }

    /**
     * Has the same bounds as getOption; the name at a position belongs to the option at that
     * position.
     */
    String getOptionName(int position) {
        if(optionNames == null)
            return "";
        return optionNames.get(position);
    }

    public int getOptionCount() {
        return options == null ? 0 : options.size();
    }

    /**
     * Price starts as "0" and both option lists start empty. Order id, item count, paid and status
     * default to 0.
     */
    public CartEntry() {
        price = "0";
        options = new ArrayList<OrderItem>();
        optionNames = new ArrayList<String>();
    }

    public void setDeliveryFee(String deliveryFee) {
        this.deliveryFee = deliveryFee;
    }

    public String getDeliveryFee() {
        return deliveryFee;
    }

    public void setExchangeRate(String exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public String getExchangeRate() {
        return exchangeRate;
    }
}
