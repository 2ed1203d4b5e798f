package kDev.Zagron.Model.Data;

import com.google.gson.annotations.SerializedName;

/**
 * Holder unit item object.
 * <p></p>
 *
 */

public class Unit {
    /**
     * id is an int and reads 0 when missing.
     */
    @SerializedName("id")
    private int id;
    @SerializedName("unit")
    private String unit;
    /**
     * The three name keys use snake_case, unlike the NameKr and NameAr keys on Category and
     * Product.
     */
    @SerializedName("name_kr")
    private String nameKr;
    @SerializedName("name_en")
    private String nameEn;
    @SerializedName("name_ar")
    private String nameAr;

    /**
     * Returns unit Id.
     *
     * @return Holding unit Id.
     */
    public int getId() {
        return id;
    }

    /**
     * Returns unit text label.
     *
     * @return Holding unit text label.
     */
    public String getUnit() {
        return unit;
    }

    /**
     * Returns unit Kurdish text label.
     *
     * @return Holding unit Kurdish text label.
     */
    public String getNameKr() {
        return nameKr;
    }

    /**
     * Returns unit English text label.
     *
     * @return Holding unit English text label.
     */
    public String getNameEn() {
        return nameEn;
    }

    /**
     * Returns unit Arabic text label.
     *
     * @return Holding unit Arabic text label.
     */
    public String getNameAr() {
        return nameAr;
    }
}
