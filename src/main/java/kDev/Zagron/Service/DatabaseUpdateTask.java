/*
 * Applies a server sync response to the app's local state on a background thread. params[0] is a
 * JSON string parsed into a DataResponse. Each non-empty part is written to preferences, to static
 * fields on AppDatabase, or to the database reached through MySingleton. The result list always
 * starts with a Boolean success flag, followed on failure by a message. onPostExecute reads that
 * flag on the main thread and calls the ResultCallback. The completed flag is false while the work
 * runs and true once the callback has been reached.
 */
package kDev.Zagron.Service;

import android.content.Context;
import android.os.AsyncTask;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kDev.Zagron.Common.ResultCallback;
import kDev.Zagron.Model.Data.DataResponse;
import kDev.Zagron.Model.Data.DeliveryAddress;
import kDev.Zagron.R;
import kDev.Zagron.Util.AppDatabase;
import kDev.Zagron.Util.AppUtils;
import kDev.Zagron.Util.GsonHelper;
import kDev.Zagron.Util.PrefManager;

public class DatabaseUpdateTask extends AsyncTask<String, Void, List<Serializable>> {
    private ResultCallback callback;
    /**
     * Held weakly so that a pending task does not keep an Activity alive; the application context
     * is taken out of it at run time.
     */
    private WeakReference<Context> contextRef;
    public boolean completed = false;

    public DatabaseUpdateTask(Context context, ResultCallback callback) {
        this.callback = callback;
        this.contextRef = new WeakReference<>(context);
    }

    // The result holds a success flag, followed by an error message on failure
    @Override
    protected List<Serializable> doInBackground(String... params) {
        completed = false;
        List<Serializable> result = new ArrayList<>();
        Boolean isSuccessful = false;
        DataResponse dataResponse;
        MySingleton singleton;
        try {
            dataResponse = GsonHelper.fromJson(params[0], DataResponse.class);
            Context context = null;
            // If the context has been collected, the task reports failure with the fixed message
            // "Error" before touching any storage.
            if (contextRef.get() == null) {
                context = null;
            } else {
                context = contextRef.get().getApplicationContext();
            }
            if (context == null) {
                result.add(isSuccessful);
                result.add("Error");
                return result;
            }
            if (dataResponse == null) {
                result.add(isSuccessful);
                result.add(context.getString(R.string.problem_error));
                return result;
            }
            // Builds the shared database holder on the first call; later calls reuse it.
            singleton = MySingleton.init(context);
            // When the server says the session is gone, the stored session is cleared, the topic
            // subscription is dropped and the instance ID is deleted. An IOException from the
            // deletion is only printed, and the update continues.
            if (!dataResponse.isSession()) {
                PrefManager.clearSession(context);
                FirebaseMessaging.getInstance().unsubscribeFromTopic("TavkanNews");
                try {
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Zero is treated as "not sent", so a zero keeps the previously stored id, time or
            // version.
            if (dataResponse.getLastData() != 0) {
                AppUtils.setLastId(dataResponse.getLastData());
            }
            if (dataResponse.getLastUpdate() != 0) {
                AppUtils.setLastServerUpdateTime(dataResponse.getLastUpdate());
            }
            if (dataResponse.getUpdateDbCategory() != 0) {
                AppUtils.setCategoryVersion(dataResponse.getUpdateDbCategory());
            }
            // Null or empty lists skip replacement, so an empty response never clears existing
            // units or products.
            if (dataResponse.getUnits() != null && dataResponse.getUnits().size() > 0) {
                singleton.openWritable(true).replaceUnits(dataResponse.getUnits());
            }
            if (dataResponse.getData() != null && dataResponse.getData().size() > 0) {
                singleton.openWritable(true).replaceProducts(dataResponse.getData());
            }
            try {
                // The preference is written before parsing, so a rate that BigDecimal cannot parse
                // is still stored. The catch then falls back to a rate of 1200 with raw prices on.
                PrefManager.putString("usd_to_iqd", dataResponse.getUsdToIqd());
                AppDatabase.defaultExchangeRate = new BigDecimal(dataResponse.getUsdToIqd());
                AppDatabase.useRawPrices = AppUtils.isUsingDinar();
            } catch (Exception ignored) {
                AppDatabase.defaultExchangeRate = new BigDecimal(1200);
                AppDatabase.useRawPrices = true;
            }
            try {
                if (dataResponse.getBasicInfo() != null) {
                    for (int i = 0; i < dataResponse.getBasicInfo().size(); i++) {
                        DeliveryAddress info = dataResponse.getBasicInfo().get(i);
                        // One preference per address, keyed by its type appended to
                        // "location_info". Example: type 2 is stored under "location_info2". A
                        // failure part-way keeps the entries already written.
                        PrefManager.putString("location_info" + info.getType(), GsonHelper.toJson(info));
                    }
                }
            } catch (Exception ignored) {
            }
            if (dataResponse.getUserType() != null) {
                PrefManager.putString("user_type", dataResponse.getUserType());
            }
            if (dataResponse.getPriceDelivery() != null) {
                singleton.getDatabase().saveDeliveryPrices(dataResponse.getPriceDelivery());
            }
            if (dataResponse.getTimeDelivery() > 0) {
                PrefManager.putInt("time_delivery", dataResponse.getTimeDelivery());
            }
            if (dataResponse.getMyList() != null) {
                singleton.openWritable(true).replaceListNames(dataResponse.getMyList());
            }
            if (dataResponse.getBanner() != null) {
                singleton.openWritable(true).replaceBanners(dataResponse.getBanner());
            }
            // getVersionPermission must not be null. Otherwise the exception lands in the outer
            // catch and the task reports failure, while every write made above stays in place.
            PrefManager.putInt("app_version_permission", dataResponse.getVersionPermission().getAndroidVersion());
            PrefManager.putString("app_version_permission_alert", dataResponse.getVersionPermission().getAndroidAlert());
            result.add(true);
            return result;
        } catch (Exception e) {
            // getMessage can be null, in which case the failure entry in the result is null.
            String exceptionError = e.getMessage();
            String userPhone = AppUtils.getPhoneNumber();
            // AnalyticsTracker.init must have run already, because getInstance throws here
            // otherwise.
            AnalyticsTracker.getInstance().logUiErrorWithDevice("UpdateApp", "Error when updating database by rebe" + exceptionError, userPhone);
            result.add(isSuccessful);
            result.add(exceptionError);
            return result;
        }
    }

    @Override
    protected void onPostExecute(List<Serializable> result) {
        // Exceptions are swallowed, so a null callback or a malformed result list ends the task
        // silently without calling back.
        try {
            completed = true;
            if ((Boolean) result.get(0)) {
                callback.onResult(true, null);
            } else {
                callback.onResult(false, (String) result.get(1));
            }
        } catch (Exception ignored) {
        }
    }
}
