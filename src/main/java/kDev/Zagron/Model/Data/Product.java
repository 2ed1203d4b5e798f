package kDev.Zagron.Model.Data;

import com.google.gson.annotations.SerializedName;

/**
 * Holder product object.
 * <p></p>
 */

public class Product {
    /**
     * Each field is read from the key in its annotation, and a renamed key leaves the field null
     * without error. Ids and price arrive as strings.
     */
    @SerializedName("Id")
    private String id;
    @SerializedName("CatId")
    private String catId;
    @SerializedName("SubId")
    private String subId;
    @SerializedName("Name")
    private String name;
    @SerializedName("NameKr")
    private String nameKr;
    @SerializedName("NameAr")
    private String nameAr;
    @SerializedName("Price")
    private String price;
    @SerializedName("Picture")
    private String picture;
    @SerializedName("Barcode")
    private String barcode;
    @SerializedName("Describe")
    private String describe;
    /**
     * parentId is an int and reads 0 when the key is missing.
     */
    @SerializedName("Parent_id")
    private int parentId;
    @SerializedName("Unit")
    private String unit;
    @SerializedName("PackageNumber")
    private String packageNumber;
    @SerializedName("unit_value")
    private String unitValue;
    @SerializedName("unit_type")
    private String unitType;
    @SerializedName("package")
    private String packageName;
    @SerializedName("description_en")
    private String descriptionEn;
    @SerializedName("description_ar")
    private String descriptionAr;
    @SerializedName("description_kr")
    private String descriptionKr;
    @SerializedName("sort")
    private String sort;

    /**
     * Returns product id.
     *
     * @return Holding product id.
     */
    public String getId() {
        return id;
    }

    /**
     * Returns product category Id.
     *
     * @return Holding product category Id.
     */
    public String getCatId() {
        return catId;
    }

    /**
     * Returns product subCategory Id .
     *
     * @return Holding product subCategory Id .
     */
    public String getSubId() {
        return subId;
    }

    /**
     * Returns product name.
     *
     * @return Holding product name.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns product Kurdish name.
     *
     * @return Holding product Kurdish name.
     */
    public String getNameKr() {
        return nameKr;
    }

    /**
     * Returns product Arabic name.
     *
     * @return Holding product Arabic name.
     */
    public String getNameAr() {
        return nameAr;
    }

    /**
     * Returns product price.
     *
     * @return Holding product price.
     */
    public String getPrice() {
        return price;
    }

    /**
     * Returns product picture.
     *
     * @return Holding product picture.
     */
    public String getPicture() {
        return picture;
    }

    /**
     * Returns product barcode.
     *
     * @return Holding product barcode.
     */
    public String getBarcode() {
        return barcode;
    }

    /**
     * Returns product description.
     *
     * @return Holding product description.
     */
    public String getDescribe() {
        return describe;
    }

    /**
     * Returns product parent Id.
     *
     * @return Holding product parent Id.
     */
    public int getParentId() {
        return parentId;
    }

    /**
     * Returns product unit text label.
     *
     * @return Holding product unit text label.
     */
    public String getUnit() {
        return unit;
    }

    /**
     * Returns product package number label.
     *
     * @return Holding product package number label.
     */
    public String getPackageNumber() {
        return packageNumber;
    }

    /**
     * Returns product unit value.
     *
     * @return Holding product unit value.
     */
    public String getUnitValue() {
        return unitValue;
    }

    /**
     * Returns product unit type text label.
     *
     * @return Holding product unit type text label.
     */
    public String getUnitType() {
        return unitType;
    }

    /**
     * General product package text label.
     *
     * @return Holding package text label.
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * Returns English description text.
     *
     * @return Holding English description text.
     */
    public String getDescriptionEn() {
        return descriptionEn;
    }

    /**
     * Returns Arabic description text.
     *
     * @return Holding Arabic description text.
     */
    public String getDescriptionAr() {
        return descriptionAr;
    }

    /**
     * Returns Kurdish description text.
     *
     * @return Holding Kurdish description text.
     */
    public String getDescriptionKr() {
        return descriptionKr;
    }

    /**
     * Returns product sort order.
     *
     * @return Holding product sort order.
     */
    public String getSort() {
        return sort;
    }

    /**
     * Returns sort order as number, 999 if it can't be parsed.
     */
    public int getSortOrder() {
        // Catching Exception covers the NumberFormatException thrown for null and for malformed
        // text alike.
        try {
            // parseInt does not trim. "12" gives 12, but " 12", "", null or anything past
            // Integer.MAX_VALUE all fall through to 999.
            return Integer.parseInt(getSort());
        } catch (Exception ex) {
            // In an ascending sort, 999 puts unparsable sort values after any smaller parsed
            // value.
            return 999;
        }
    }
}
