/*
 * Turns a LatLng into an address by sending one asynchronous GET through Ion to a geocoding web
 * service and reporting progress to a GeocodeListener. execute first signals Working, then signals
 * Error at once if NetworkChecker finds no connection. Otherwise the Ion callback signals Error
 * when the request fails, or Finished followed by onAddressResult with the raw response body.
 * cancel sets a flag that the callback checks, so a completion arriving without an error then
 * reports Cancled instead of a result.
 */
package kDev.Zagron.Util;

import android.content.Context;
import android.util.Log;

import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.google.android.gms.maps.model.LatLng;

import kDev.Zagron.Common.GeocodeListener;

public class GeocodeRequest {

    static final String TAG = GeocodeRequest.class.getName();
    /**
     * Read in the completion callback to choose Cancled over Finished.
     */
    private boolean cancelled;
    private Context context;
    /**
     * Null until execute starts an online request; isFinished treats null as finished.
     */
    private Future<Response<String>> task;
    private LatLng location;
    /**
     * Holds the response body as received, not parsed into fields.
     */
    private String address;
    private GeocodeListener listener;

    public GeocodeRequest(Context context, LatLng location, GeocodeListener listener) {
        cancelled = false;
        this.context = context;
        this.location = location;
        this.listener = listener;
    }

    public void execute() {

        this.listener.onStateChanged(GeocodeListener.State.Working);

        //check if device is online
        NetworkChecker nc = new NetworkChecker(context);
        if (nc.isOnline()) {
            task = Ion.with(context).load("GET", buildUrl()).
                    setHeader("Content-Type", "application/json;charset=utf-8").
                    setTimeout(10000).
                    asString().withResponse();
            task.setCallback(new FutureCallback<Response<String>>() {
                @Override
                public void onCompleted(Exception e, Response<String> response) {
                    if (e == null) {

                        address = response.getResult();
                        if (isFinished()) {
                            Log.e("jj", "finiesh");
                            if (cancelled) {
                                assert e != null;
                                listener.onStateChanged(GeocodeListener.State.Cancled);
                            } else {
                                listener.onStateChanged(GeocodeListener.State.Finished);
                                listener.onAddressResult(address);
                            }
                        }

                    } else {
                        listener.onStateChanged(GeocodeListener.State.Error);
                    }

                }
            });
        } else {
            listener.onStateChanged(GeocodeListener.State.Error);
        }
    }

    private String buildUrl() {
        // The base address comes from the zagron.geocode system property when set, otherwise the
        // built-in default; latitude and longitude fill the two %s slots, so 36.19 and 44.01 give
        // latlng=36.19,44.01.
        return String.format(System.getProperty("zagron.geocode", "https://maps.googleapis.com/maps/api/geocode/json") +
                        "?key=YOUR_API_KEY&language=en&latlng=%s,%s",
                this.location.latitude, this.location.longitude);
    }

    private synchronized boolean isFinished() {
        return task == null || task.isDone();
    }

    /**
     * Ion.with(context) uses the default Ion instance, so cancelAll here stops every pending
     * request on it, not just this one.
     */
    public void cancel() {
        this.cancelled = true;
        Ion.getDefault(context).cancelAll();
    }
}
