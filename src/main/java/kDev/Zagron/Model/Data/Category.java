package kDev.Zagron.Model.Data;

import com.google.gson.annotations.SerializedName;

/**
 * Holder individual category.
 * <p></p>
 *
 */

public class Category {
    /**
     * CatId is an int here, while Product carries it as a string.
     */
    @SerializedName("CatId")
    private int catId;
    @SerializedName("Name")
    private String name;
    @SerializedName("NameKr")
    private String nameKr;
    @SerializedName("NameAr")
    private String nameAr;
    /**
     * Ordering is kept as text with no numeric helper, so sorting on it directly compares strings
     * and "10" comes before "9".
     */
    @SerializedName("Ordering")
    private String ordering;
    @SerializedName("Picture")
    private String picture;

    /**
     * Returns category id.
     *
     * @return Holding category id.
     */
    public int getCatId() {
        return catId;
    }

    /**
     * Returns category name (English) .
     *
     * @return Holding category name (English) .
     */
    public String getName() {
        return name;
    }

    /**
     * Returns category Kurdish name.
     *
     * @return Holding category Kurdish name.
     */
    public String getNameKr() {
        return nameKr;
    }

    /**
     * Returns category Arabic name.
     *
     * @return Holding category Arabic name.
     */
    public String getNameAr() {
        return nameAr;
    }

    /**
     * Returns category order .
     *
     * @return Holding category sort order.
     */
    public String getOrdering() {
        return ordering;
    }

    /**
     * Returns category picture.
     *
     * @return Holding category picture.
     */
    public String getPicture() {
        return picture;
    }
}
