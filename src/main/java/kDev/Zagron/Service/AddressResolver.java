/*
 * Turns a map position into a LocationInfo and posts it on the default EventBus. start() hands off
 * to the GeocodeRequest built in the constructor, which reports back through the GeocodeListener
 * callbacks. onAddressResult stores the raw response in responseBody, and a GeocodeTask parses
 * that field off the main thread and posts the result. An Error state posts an empty LocationInfo
 * instead. The finished flag is shared between the task and isFinished().
 */
package kDev.Zagron.Service;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;

import kDev.Zagron.Common.GeocodeListener;
import kDev.Zagron.Model.address.LocationInfo;
import kDev.Zagron.Util.GeocodeRequest;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class AddressResolver implements GeocodeListener {
    /**
     * False from the moment a parse task starts until its result has been posted; also false
     * before any task has run.
     */
    private boolean finished;
    private Context context;
    private LatLng location;
    private GeocodeRequest fetcher;
    private String responseBody;

    public AddressResolver(Context context, LatLng location) {
        this.context = context;
        this.location = location;
        fetcher = new GeocodeRequest(context, location, this);
    }

    public void start() {
        fetcher.execute();
    }

    /**
     * Subscribers get a LocationInfo event either way: a null result becomes a default-constructed
     * instance, so failures look like an empty address rather than no event.
     */
    private void deliverResult(LocationInfo info) {
        if (info == null) {
            EventBus.getDefault().post(new LocationInfo());
        } else {
            EventBus.getDefault().post(info);
        }
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Any exception from the request's cancel is swallowed, so calling this twice or after
     * completion does not throw.
     */
    public void cancel() {
        try {
            if (fetcher != null) {
                fetcher.cancel();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onStateChanged(State state) {
        // Only Error is handled; every other state is ignored and produces no event.
        switch (state) {
            case Error: {
                deliverResult(null);
                break;
            }
        }
    }

    @Override
    public void onAddressResult(String result) {
        // The field must be set before the task starts, because parseAddress reads responseBody
        // rather than the task's varargs argument.
        responseBody = result;
        // The thread-pool executor lets this parse run alongside other AsyncTasks instead of
        // queueing behind them on the serial executor.
        new GeocodeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, result);
    }

    private class GeocodeTask extends AsyncTask<String, Void, LocationInfo> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            finished = false;
        }

        @Override
        protected LocationInfo doInBackground(String... results) {
            return parseAddress();
        }

        private LocationInfo parseAddress() {
            LocationInfo foundLocation = null;
            try {
                JSONObject jsonObject = new JSONObject(responseBody);
                JSONArray jsonArray = jsonObject.getJSONArray("results");
                JSONArray typeJSONArray;
                JSONObject mainResult;
                JSONArray addressComponents;
                JSONObject component;
                JSONArray componentTypes;
                String streetNumber = "";
                String title = "";
                if (jsonArray.length() > 0) {
                    mainResult = jsonArray.getJSONObject(0);//interested only in the first result
                    typeJSONArray = mainResult.getJSONArray("types");

                    // Only the first result's own types decide whether street details are read; a
                    // first result that is, say, only a locality yields empty texts.
                    boolean isGoodAddress = false;
                    for (int i = 0; i < typeJSONArray.length(); i++) {
                        String type = typeJSONArray.getString(i);
                        if (type.equals("street_address") || type.equals("route")) {
                            isGoodAddress = true;
                            break;
                        }
                    }

                    if (isGoodAddress) {
                        try {
                            addressComponents = mainResult.getJSONArray("address_components");

                            for (int i = 0; i < addressComponents.length(); i++) {//interested only in route & street_number(skip other fields)
                                component = addressComponents.getJSONObject(i);
                                componentTypes = component.getJSONArray("types");
                                // A later matching component overwrites an earlier one. Example:
                                // route "Main St" and street_number "12" give title "Main St " and
                                // streetNumber "No:12".
                                for (int j = 0; j < componentTypes.length(); j++) {
                                    if (componentTypes.getString(j).equals("route")) {
                                        title = component.getString("long_name") + " ";
                                    } else if (componentTypes.getString(j).equals("street_number")) {
                                        streetNumber = "No:" + component.getString("long_name");
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Without a usable street the position is still reported, with empty texts
                foundLocation = new LocationInfo(title.trim(), (title + streetNumber).trim());
                // The coordinates always come from the requested location, not from the geocoder's
                // answer.
                foundLocation.setLatitude(location.latitude);
                foundLocation.setLongitude(location.longitude);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return foundLocation;
        }

        @Override
        protected void onPostExecute(LocationInfo locationInfo) {
            super.onPostExecute(locationInfo);
            deliverResult(locationInfo);
            // Set only after the result has been posted, so isFinished() reads false while the
            // event is being handed out.
            finished = true;
        }
    }
}
