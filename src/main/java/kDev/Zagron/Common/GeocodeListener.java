/*
 * Geocoding callbacks: request state changes, then the resulting address as a single string.
 */
package kDev.Zagron.Common;

public interface GeocodeListener {
    enum State { Working, Cancled, Finished, Error }

    void onStateChanged(State state);

    void onAddressResult(String result);
}
