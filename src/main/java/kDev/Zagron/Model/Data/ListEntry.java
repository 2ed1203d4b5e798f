/*
 * Node of a list tree. An entry can carry product data, be flagged as a header, and hold child
 * entries, each with a name recorded alongside it. Only ProductId and ListId carry Gson names. The
 * other non-transient fields are unannotated, so Gson uses their field names.
 */
package kDev.Zagron.Model.Data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ListEntry {
    @SerializedName("ProductId")
    private int productId = 0;
    @SerializedName("ListId")
    private int listId = 0;
    private String title;
    private String picture;
    private String price;
    private boolean header;
    private String label;
    private String tag;
    private ArrayList<ListEntry> children = new ArrayList<>();
    /**
     * Holds one name per child added through addChild, in the same order as children.
     */
    private ArrayList<String> childNames = new ArrayList<>();

    public ListEntry() {

    }

    /**
     * Price comes before picture in the parameter list, unlike the field order. Swapping the
     * arguments stores each value in the wrong field.
     */
    public ListEntry(int productId, String title, String price, String picture) {
        this.productId = productId;
        this.title = title;
        this.picture = picture;
        this.price = price;
    }

    public int getProductId() {
        return productId;
    }

    public int getListId() {
        return listId;
    }

    public void setListId(int listId) {
        this.listId = listId;
    }

    public String getPrice() {
        return price;
    }

    /**
     * The header flag can only be set, never cleared, and no getter in this class reads it.
     */
    public void markAsHeader() {
        this.header = true;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTitle() {
        return title;
    }

    public String getPicture() {
        return picture;
    }

    public void addChild(ListEntry listEntry, String name) {
        children.add(listEntry);
        childNames.add(name);
    }

    /**
     * Calls the index overload of ArrayList.remove. An out-of-range index is caught and its stack
     * trace printed instead of being thrown, so the call then changes nothing.
     */
    public void removeChild(int index) {
        try {
            children.remove(index);
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to getChildCount() minus 1. Unlike
     * removeChild, it does not catch the exception.
     */
    public ListEntry getChild(int index) {
        return children.get(index);
    }

    /**
     * Returns the live list, so changes made by the caller alter this entry's children.
     */
    public ArrayList<ListEntry> getChildren() {
        return children;
    }

    public int getChildCount() {
        return children.size();
    }
}
