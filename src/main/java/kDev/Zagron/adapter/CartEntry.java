package kDev.Zagron.adapter;

import java.util.ArrayList;

import kDev.Zagron.Model.Data.OrderItem;

/**
 * Options and optionNames are parallel lists kept aligned by addOption.
 */
public class CartEntry {

    private String title;
    private String subtitle;
    private String price;

    private String note;

    private int stock;
    private int position;
    private int status;
    private ArrayList<String> optionNames;
    private ArrayList<OrderItem> options;
    private int quantity;
    String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrice() {
        return this.price;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int addOption(OrderItem option, String optionName) {
        this.options.add(option);
        this.optionNames.add(optionName);
        // Returns the new option's index, so the first option added gets 0.
        return this.options.size() - 1;
    }

    public boolean isConfirmed() {
        // True only for status 2.
        return status == 2;
    }

    public void setStatus(int status) {
        this.status = status;
    }
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public OrderItem getOption(int position) {
        if(options == null)
            return null;
        // An out-of-range position throws IndexOutOfBoundsException.
        return options.get(position);
    }

    String getOptionName(int position) {
        if(optionNames == null)
            return "";
        return optionNames.get(position);
    }

    public int getOptionCount() {
        return options == null ? 0 : options.size();
    }

    /**
     * Price starts as "0" and both option lists start empty. Quantity, stock, status and position
     * default to 0.
     */
    public CartEntry() {
        price = "0";
        options = new ArrayList<OrderItem>();
        optionNames = new ArrayList<String>();
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return note;
    }
}
