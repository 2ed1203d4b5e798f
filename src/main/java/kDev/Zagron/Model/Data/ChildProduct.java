/*
 * Holds one product variant's id, its price and unit text as strings, two int ids and a cart
 * count. The constructor sets every field. count is the only one that changes afterwards, through
 * increment and decrement, which step it by one with no bounds check.
 */
package kDev.Zagron.Model.Data;

/**
 * One variant of a product in the popup: unitType and pkg are units ids, count is its cart quantity.
 */
public class ChildProduct {
    private int id;
    /**
     * Kept as the string it was given; no parsing happens here.
     */
    private String price;
    private String unitValue;
    private int unitType;
    private int pkg;
    private String image;
    private int count;

    public ChildProduct(int id, String price, String unitValue, int unitType, int pkg, String image, int count) {
        this.id = id;
        this.price = price;
        this.unitValue = unitValue;
        this.unitType = unitType;
        this.pkg = pkg;
        this.image = image;
        this.count = count;
    }

    public int getId() {
        return id;
    }

    public String getPrice() {
        return price;
    }

    public String getUnitValue() {
        return unitValue;
    }

    public int getUnitTypeId() {
        return unitType;
    }

    public int getPackageId() {
        return pkg;
    }

    public String getImage() {
        return image;
    }

    public int getCount() {
        return count;
    }

    public void increment() {
        count++;
    }

    public void decrement() {
        count--;
    }
}
