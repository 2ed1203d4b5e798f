/*
 * Sends a POST with a JSON string body through Ion and passes status and response text to a
 * ResponseListener, with no dialog. Working is reported just before sending. Afterwards the
 * listener gets Error, Cancled, or Finished followed by the body; NoINTERNET replaces all of these
 * when offline.
 */
package kDev.Zagron.Util;

import android.app.Activity;
import android.util.Log;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import kDev.Zagron.Common.ResponseListener;

public class PostRequest {

    private ResponseListener listener;
    private Activity activity;
    private String url;

    private String responseBody = "";
    private boolean cancelled = false;


    public PostRequest(Activity activity, String url, ResponseListener listener) {
        this.activity = activity;
        this.url = url;
        this.listener = listener;


        // Runs once at construction, so a language change made later does not alter this request's
        // url.
        appendLangToUrl();

    }

    private void appendLangToUrl() {
        url = url + "?lang=" + LocaleHelper.getSavedLanguage(activity);
    }






    public void execute(String params) {

        if ((new NetworkChecker(activity)).isOnline()) {

            notifyStatus(ResponseListener.RequestState.Working);

            // Times out after 90 seconds; the future is not stored, so this object keeps no handle
            // to the call.
            Ion.with(activity.getApplicationContext())
                    .load("POST", url)
                    .setHeader("Content-Type", "application/json;charset=utf-8").setTimeout(90000).setStringBody(params)
                    .asString().withResponse().setCallback(new FutureCallback<Response<String>>() {
                @Override
                public void onCompleted(Exception ee, Response<String> result) {
                    if (ee == null) {
                        responseBody = result.getResult();
                        Log.e("jj", "finiesh");

                        if (cancelled) {
                            notifyStatus(ResponseListener.RequestState.Cancled);
                        } else {
                            notifyStatus(ResponseListener.RequestState.Finished);
                            notifyResult(responseBody);
                        }
                    } else {

                        notifyStatus(ResponseListener.RequestState.Error);
                    }
                }
            });

        } else {

            notifyStatus(ResponseListener.RequestState.NoINTERNET);

        }
    }

    private void notifyStatus(ResponseListener.RequestState state) {
        if (listener != null) {
            listener.onStatusChanged(state);
        }
    }

    private void notifyResult(String result) {

        if (listener != null) {
            listener.onResponse(result);
        }
    }
}
