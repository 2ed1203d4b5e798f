/*
 * Delivery location made of coordinates, an integer type and free-text address parts, mapped by
 * Gson to capitalized JSON keys. It implements Serializable so it can also be written with Java
 * serialization. Once built, only the type can be read back.
 */
package kDev.Zagron.Model.Data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeliveryAddress implements Serializable {
    @SerializedName("Latitude")
    private double latitude;
    @SerializedName("Longitude")
    private double longitude;
    @SerializedName("Type")
    private int type;
    @SerializedName("Title")
    private String title;
    @SerializedName("Street")
    private String street;
    /**
     * The JSON key is spelled Apartman while the field is apartment. The annotation, not the field
     * name, decides the key.
     */
    @SerializedName("Apartman")
    private String apartment;
    @SerializedName("Door")
    private String door;
    @SerializedName("Floor")
    private String floor;
    /**
     * Stored under the JSON key Describe rather than under the field name description.
     */
    @SerializedName("Describe")
    private String description;

    public DeliveryAddress(double latitude, double longitude, int type, String title,
                           String street, String apartment, String door, String floor, String description) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.type = type;
        this.title = title;
        this.street = street;
        this.apartment = apartment;
        this.door = door;
        this.floor = floor;
        this.description = description;
    }

    public int getType() {
        return type;
    }
}
