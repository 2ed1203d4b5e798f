/*
 * Location callbacks: permission denied, the last known location, updates, a settings exception
 * needing resolution, or settings unavailable.
 */
package kDev.Zagron.Interfaces;

import android.location.Location;

public interface LocationTrackerListener {
    void onPermissionDenied();

    void onLastLocation(Location location);

    void onLocationUpdated(Location location);

    void onResolutionRequired(Exception e);

    void onSettingsUnavailable();
}
