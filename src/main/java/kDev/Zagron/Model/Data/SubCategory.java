package kDev.Zagron.Model.Data;

import com.google.gson.annotations.SerializedName;

/**
 * Holder individual sub category.
 * <p></p>
 *
 */

public class SubCategory {
    @SerializedName("SubId")
    private int subId;
    @SerializedName("CatId")
    private int catId;
    @SerializedName("Name")
    private String name;
    @SerializedName("NameKr")
    private String nameKr;
    @SerializedName("NameAr")
    private String nameAr;
    /**
     * sort arrives as text, so use getSortOrder for numeric ordering.
     */
    @SerializedName("sort")
    private String sort;

    /**
     * Returns sub-category id.
     *
     * @return Holding sub-category id.
     */
    public int getSubId() {
        return subId;
    }

    /**
     * Returns parent category id.
     *
     * @return Holding parent category id.
     */
    public int getCatId() {
        return catId;
    }

    /**
     * Returns sub-category name (English) .
     *
     * @return Holding sub-category name (English) .
     */
    public String getName() {
        return name;
    }

    /**
     * Returns sub-category Kurdish name.
     *
     * @return Holding sub-category Kurdish name.
     */
    public String getNameKr() {
        return nameKr;
    }

    /**
     * Returns sub-category Arabic name.
     *
     * @return Holding sub-category Arabic name.
     */
    public String getNameAr() {
        return nameAr;
    }

    /**
     * Returns sort order as number, 999 if it can't be parsed.
     */
    public int getSortOrder() {
        try {
            // parseInt does not trim. "7" gives 7, while null, "", " 7" or text outside the int
            // range give 999.
            return Integer.parseInt(sort);
        } catch (Exception ex) {
            // In an ascending sort, 999 puts unparsable entries after smaller parsed values.
            return 999;
        }
    }
}
