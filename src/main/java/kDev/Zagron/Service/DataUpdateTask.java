/*
 * Runs a category refresh off the main thread and reports the outcome to a ResultCallback.
 * doInBackground passes the JSON string to updateData, which parses it into a CategoryList and
 * passes its lists to replaceCategories and replaceSubCategories on the object from MySingleton.
 * The outcome is a list whose first element is a Boolean success flag, followed by an error
 * message on failure. onPostExecute hands that list to notifyResult, which calls the callback on
 * the main thread.
 */
package kDev.Zagron.Service;

import android.content.Context;
import android.os.AsyncTask;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import kDev.Zagron.Common.ResultCallback;
import kDev.Zagron.Model.Data.CategoryList;
import kDev.Zagron.Util.AppUtils;
import kDev.Zagron.Util.GsonHelper;

public class DataUpdateTask extends AsyncTask<String, Void, List<Serializable>> {

    private ResultCallback callback;
    /**
     * Held weakly so a pending task does not keep its Context alive; a cleared reference turns the
     * run into a failure result.
     */
    private WeakReference<Context> contextRef;

    public DataUpdateTask(Context context, ResultCallback callback) {
        super();
        this.callback = callback;
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    protected List<Serializable> doInBackground(String[] params) {
        return updateData(params);
    }

    @Override
    protected void onPostExecute(List<Serializable> result) {
        notifyResult(result);
    }

    @SuppressWarnings("unchecked")
    protected List<Serializable> updateData(String... params) {

        // parameters:
        // 0 - category json string

        CategoryList category = GsonHelper.fromJson(params[0], CategoryList.class);
        List<Serializable> result = new ArrayList<>();

        Context context = contextRef.get();
        // Both failure cases build the same list, [false, "Error Update Category"], whose message
        // notifyResult forwards.
        if (category == null || context == null) {
            result.add(false); // error
            result.add("Error Update Category");
            return result;
        }

        // A list is replaced only when present and non-empty, so a payload with zero categories
        // leaves the stored ones as they were.
        if (category.getCategory() != null && category.getCategoryCount() > 0) {
            MySingleton.init(context).openWritable(true).replaceCategories(category.getCategory());
        }
        if (category.getSubCategory() != null && category.getSubCategoryCount() > 0) {
            MySingleton.init(context).openWritable(true).replaceSubCategories(category.getSubCategory());
        }

        AppUtils.setCurrentCategoryVersion(AppUtils.getCategoryVersion());
        result.add(true); // success
        return result;
    }

    @SuppressWarnings("unchecked")
    protected void notifyResult(List<Serializable> result) {
        super.onPostExecute(result);
        // Element 0 is always a Boolean; element 1 is read only on failure, matching the two
        // shapes updateData builds.
        boolean success = (boolean) result.get(0);

        if (success) {
            callback.onResult(true, null);
        } else {
            callback.onResult(false, (String) result.get(1));
        }
    }
}
