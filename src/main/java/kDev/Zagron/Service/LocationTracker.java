/*
 * Delivers device positions to a LocationTrackerListener through the fused location provider. The
 * constructor checks fine-location permission. Without it, the constructor reports the denial and
 * returns before building the settings client, callback and request, so start() must not be called
 * on such an instance. With it, the constructor asks for the last known position and prepares
 * those objects. start() checks the device's location settings and subscribes only if they pass.
 * stop() unsubscribes. The updating flag tracks the subscription across these calls.
 */
package kDev.Zagron.Service;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import kDev.Zagron.Interfaces.LocationTrackerListener;

public class LocationTracker {
    private LocationCallback locationCallback;
    private LocationRequest locationRequest;
    private LocationSettingsRequest settingsRequest;
    private SettingsClient settingsClient;
    private Context context;
    private LocationTrackerListener listener;
    private Location lastLocation;
    private FusedLocationProviderClient fusedClient;
    /**
     * True only once updates have been requested; cleared when removal completes or when the
     * settings cannot be changed.
     */
    private Boolean updating;

    public LocationTracker(Context context, LocationTrackerListener listener) {
        this.context = context;
        this.listener = listener;
        updating = false;
        fusedClient = LocationServices.getFusedLocationProviderClient(context);
        if (!hasPermission()) {
            listener.onPermissionDenied();
            return;
        }
        fusedClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                // getLastLocation can succeed with null when no position is cached, so the
                // listener is called only for a real fix.
                if (location != null) {
                    LocationTracker.this.listener.onLastLocation(location);
                }
            }
        });
        settingsClient = LocationServices.getSettingsClient(context);
        createCallback();
        createRequest();
        buildSettingsRequest();
    }

    private void createCallback() {
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // A result can batch several positions; only the newest is kept and passed on.
                lastLocation = locationResult.getLastLocation();
                listener.onLocationUpdated(lastLocation);
            }
        };
    }

    private void createRequest() {
        locationRequest = new LocationRequest();
        // Updates are asked for every 15 s and accepted no faster than every 10 s.
        locationRequest.setInterval(15000L);
        locationRequest.setFastestInterval(10000L);
        locationRequest.setPriority(100);

    }

    private void buildSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        settingsRequest = builder.build();
    }

    public void start() {
        requestUpdates();
    }

    private void requestUpdates() {
        Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(settingsRequest);
        task.addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // Tasks call success listeners on the main thread by default, so Looper.myLooper()
                // here is normally the main looper, and position callbacks arrive there.
                fusedClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
                updating = true;
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // The failure is cast to ApiException; status codes other than the two handled
                // ones are ignored.
                int errorCode = ((ApiException) e).getStatusCode();
                switch (errorCode) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED: {
                        // The exception goes to the listener so it can start the resolution;
                        // updating stays as it was.
                        listener.onResolutionRequired(e);
                        break;
                    }
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE: {
                        listener.onSettingsUnavailable();
                        updating = false;
                        break;
                    }
                }
            }
        });
    }

    public void stop() {
        try {
            // A no-op unless updates were started. updating is cleared only when the removal task
            // completes, so isUpdating() can still read true just after stop().
            if (!updating) {
                return;
            }
            Task<Void> task = fusedClient.removeLocationUpdates(locationCallback);
            task.addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    updating = false;
                }
            });
        } catch (Exception ignored) {
        }

    }

    public boolean isUpdating() {
        return updating;
    }

    public boolean hasPermission() {
        return ActivityCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED;
    }
}
