/*
 * Carries a title, subtitle and coordinates, and implements Serializable so it can be passed as a
 * serialized value. Each constructor fills only part of the state, and the getters cover the gaps.
 */
package kDev.Zagron.Model.address;

import java.io.Serializable;

/**
 * Location info helper which can transfer between param data.
 * <p>
 */
public class LocationInfo implements Serializable {
    private String title;
    private String subtitle;
    private double latitude;
    private double longitude;

    /**
     * Title and subtitle start empty, and both coordinates default to 0.0.
     */
    public LocationInfo() {
        title = "";
        subtitle = "";
    }

    public LocationInfo(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }

    /**
     * Title and subtitle stay null here, which is why the getters replace null with "".
     */
    public LocationInfo(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Never returns null. For example, after new LocationInfo(1.5, 2.5) this returns "".
     */
    public String getTitle() {
        return title == null ? "" : title;
    }

    public String getSubtitle() {
        return subtitle == null ? "" : subtitle;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
