// Stands in for Google Play services' LocationRequest.
package com.google.android.gms.location;

public final class LocationRequest {
    /**
     * Unset, these stay 0, whereas the library's defaults are nonzero.
     */
    private long interval;
    private long fastestInterval;
    private int priority;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    long getMinTime() {
        return Math.min(interval, fastestInterval);
    }
}
