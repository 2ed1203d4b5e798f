package kDev.Zagron.Model.Data;

import com.google.gson.annotations.SerializedName;

/**
 * User address holder object, mapper for API JSON response.
 * <p></p>
 */

public class Address {
    /**
     * A missing coordinate reads 0.0, which is a valid position, so absence can't be detected
     * here.
     */
    @SerializedName("Latitude")
    private double latitude;
    @SerializedName("Longitude")
    private double longitude;
    /**
     * type is a bare int and reads 0 when the key is absent.
     */
    @SerializedName("Type")
    private int type;
    @SerializedName("Title")
    private String title;
    /**
     * Street, apartment, door and floor are strings, so non-numeric values pass through unchanged.
     */
    @SerializedName("Street")
    private String street;
    /**
     * The key is spelled Apartman, as it is read from the JSON. Changing the spelling would leave
     * apartment null.
     */
    @SerializedName("Apartman")
    private String apartment;
    @SerializedName("Door")
    private String door;
    @SerializedName("Floor")
    private String floor;
    /**
     * description is read from the Describe key.
     */
    @SerializedName("Describe")
    private String description;

    /**
     * Returns current selected address latitude value.
     *
     * @return Holding current selected address latitude  value.
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     * Returns current selected address longitude value.
     *
     * @return Holding current selected address longitude value.
     */
    public double getLongitude() {
        return longitude;
    }

    /**
     * Returns current selected address type value.
     *
     * @return Holding current selected address type value.
     */
    public int getType() {
        return type;
    }

    /**
     * Returns current selected address title text.
     *
     * @return Holding current selected address title text.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Returns current selected address street number value.
     *
     * @return Holding current selected address street number value.
     */
    public String getStreet() {
        return street;
    }

    /**
     * Returns current selected address apartment number value.
     *
     * @return Holding current selected address apartment number value.
     */
    public String getApartment() {
        return apartment;
    }

    /**
     * Returns current selected address door number value.
     *
     * @return Holding current selected address door number value.
     */
    public String getDoor() {
        return door;
    }

    /**
     * Returns current selected address floor number value.
     *
     * @return Holding current selected address floor number value.
     */
    public String getFloor() {
        return floor;
    }

    /**
     * Returns current selected address additional description text.
     *
     * @return Holding current selected address additional description text.
     */
    public String getDescription() {
        return description;
    }
}
