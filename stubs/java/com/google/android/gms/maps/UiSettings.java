// Stands in for Google Maps' UiSettings: keeps which map controls are on.
package com.google.android.gms.maps;

public final class UiSettings {
    /**
     * Only setters exist here, whereas the library also has a getter for each control.
     */
    private boolean myLocationButton, zoomControls, compass, indoorLevelPicker, mapToolbar;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setIndoorLevelPickerEnabled(boolean enabled) {
        indoorLevelPicker = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbar = enabled;
    }
}
