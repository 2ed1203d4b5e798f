package kDev.Zagron.Model.Data;

/**
 * Cart item, shopping cart list item.
 * <p></p>
 */

public class CartItem {
    /**
     * Cart line made of product fields fixed at construction plus mutable selection, pending,
     * quantity and note state.
     */
    private int id;
    private String name;
    private String code;
    private String barcode;
    private String unit;
    private int packageSize;
    /**
     * The price is kept as text, exactly as passed in.
     */
    private String price;
    private int discount;
    private int stock;
    private String imageUrl;

    private boolean selected;
    private boolean pending;
    /**
     * Quantity starts at 0 for every new item.
     */
    private int quantity;
    /**
     * note stays null until setNote is called.
     */
    private String note;
    /**
     * The -1 default never survives, because the only constructor assigns position.
     */
    private int position = -1;
    private boolean hidden;

    /**
     * CartItem constructor method.
     *
     * @param id          item id.
     * @param name        item title.
     * @param code        product code.
     * @param barcode     product barcode.
     * @param unit        product unit name.
     * @param packageSize product package size.
     * @param position    holding item position in containing list.
     * @param price       holding item price.
     * @param discount    Holding item discount.
     * @param stock       Holding item stock.
     * @param imageUrl    Holding item image url.
     */
    public CartItem(int id, String name, String code, String barcode, String unit, int packageSize, int position
            , String price, int discount, int stock, String imageUrl) {
        this.id = id;
        this.name = name;
        this.code = code;
        this.barcode = barcode;
        this.unit = unit;
        this.packageSize = packageSize;
        this.position = position;
        this.price = price;
        this.discount = discount;
        this.stock = stock;
        this.imageUrl = imageUrl;
        this.hidden = false;
    }

    /**
     * Returns current selected item Id.
     *
     * @return Holding selected item Id.
     */
    public int getId() {
        return id;
    }

    /**
     * Returns current selected item title.
     *
     * @return Holding selected item title.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns current selected item code.
     *
     * @return Holding item code.
     */
    public String getCode() {
        return code;
    }

    /**
     * Returns current selected item barcode.
     *
     * @return Holding item barcode.
     */
    public String getBarcode() {
        return barcode;
    }

    /**
     * Sets current selected item as selected.
     */
    public void select() {
        // There is no matching deselect, so once set, selected stays true for this object.
        this.selected = true;
    }

    /**
     * Returns current item selection.
     *
     * @return Holding true if item is selected.
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * Sets current selected item pending state.
     *
     * @param pending Requested selected item pending state.
     */
    public void setPending(boolean pending) {
        this.pending = pending;
    }

    /**
     * Returns current selected item pending state.
     *
     * @return Holding true if selected item is pending.
     */
    public boolean isPending() {
        return pending;
    }

    /**
     * Set current item quantity amount which belong to the user who selected the item.
     *
     * @param quantity Requested item quantity.
     */
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    /**
     * Returns current selected item, which is registered by the user with suggested quantity to be purchased.
     *
     * @return Holding selected item quantity.
     */
    public int getQuantity() {
        return quantity;
    }

    /**
     * Increase current selected item quantity by 1.
     */
    public void increaseQuantity() {
        this.quantity++;
    }

    /**
     * Decrease current selected item quantity by 1.
     */
    public void decreaseQuantity() {
        // There is no lower bound, so calling this at 0 gives -1.
        this.quantity--;
    }

    /**
     * Reset current selected item quantity to 0.
     */
    public void resetQuantity() {
        this.quantity = 0;
    }

    /**
     * Returns whether the item quantity is above zero.
     *
     * @return Holding true if selected item quantity is above zero.
     */
    public boolean hasQuantity() {
        // Zero and negative quantities both return false.
        return quantity > 0;
    }

    /**
     * Returns current selected item price.
     *
     * @return Holding selected item price.
     */
    public String getPrice() {
        return price;
    }

    /**
     * Returns current selected item discount amount.
     *
     * @return Holding selected item discount amount.
     */
    public int getDiscount() {
        return discount;
    }

    public int getStock() {
        return stock;
    }

    /**
     * Returns current selected item image url.
     *
     * @return Holding selected item image url.
     */
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Sets specific note to the current selected item.
     *
     * @param note Requested note text to be assigned to selected item.
     */
    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Returns selected item assigned note.
     *
     * @return Holding note text.
     */
    public String getNote() {
        return note;
    }
}
