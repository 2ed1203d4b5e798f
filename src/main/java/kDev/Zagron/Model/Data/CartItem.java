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
    private String picture;
    private String price;
    private String unit;
    private int packageSize;
    /**
     * The unit value is kept as text, exactly as passed in.
     */
    private String unitValue;
    private int unitType;
    private int packageId;
    private String unitName;

    private boolean header;
    private boolean pending;
    /**
     * Quantity starts at 0 for every new item.
     */
    private int quantity;
    /**
     * packageName stays null until setPackageName is called.
     */
    private String packageName;
    /**
     * The -1 default never survives, because the only constructor assigns parentId.
     */
    private int parentId = -1;
    private boolean hidden;

    /**
     * CartItem constructor method.
     *
     * @param id          item id.
     * @param name        item title.
     * @param picture     product picture.
     * @param price       product price.
     * @param unit        product unit name.
     * @param packageSize product package size.
     * @param parentId    holding the parent product id.
     * @param unitValue   holding item unit value.
     * @param unitType    Holding item unit type.
     * @param packageId   Holding item package unit id.
     * @param unitName    Holding item unit name.
     */
    public CartItem(int id, String name, String picture, String price, String unit, int packageSize, int parentId
            , String unitValue, int unitType, int packageId, String unitName) {
        this.id = id;
        this.name = name;
        this.picture = picture;
        this.price = price;
        this.unit = unit;
        this.packageSize = packageSize;
        this.parentId = parentId;
        this.unitValue = unitValue;
        this.unitType = unitType;
        this.packageId = packageId;
        this.unitName = unitName;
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
     * Returns current selected item picture.
     *
     * @return Holding item picture.
     */
    public String getPicture() {
        return picture;
    }

    /**
     * Returns current selected item price.
     *
     * @return Holding item price.
     */
    public String getPrice() {
        return price;
    }

    /**
     * Marks current item as a header row.
     */
    public void markAsHeader() {
        // There is no way back, so once set, header stays true for this object.
        this.header = true;
    }

    /**
     * Returns whether current item is a header row.
     *
     * @return Holding true if item is a header row.
     */
    public boolean isHeader() {
        return header;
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
     * Returns current selected item unit value.
     *
     * @return Holding selected item unit value.
     */
    public String getUnitValue() {
        return unitValue;
    }

    /**
     * Returns current selected item unit type.
     *
     * @return Holding selected item unit type.
     */
    public int getUnitType() {
        return unitType;
    }

    public int getPackageId() {
        return packageId;
    }

    /**
     * Returns current selected item unit name.
     *
     * @return Holding selected item unit name.
     */
    public String getUnitName() {
        return unitName;
    }

    /**
     * Sets the package name of the current selected item.
     *
     * @param packageName Requested package name to be assigned to selected item.
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Returns selected item assigned package name.
     *
     * @return Holding package name.
     */
    public String getPackageName() {
        return packageName;
    }
}
