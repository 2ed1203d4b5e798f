package kDev.Zagron.Util;

import android.app.Activity;
import android.util.Log;

import com.b.b.t;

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


        // Assumes url has no query string yet, since "?lang=" is appended as-is.
        appendLangToUrl();

    }

    private void appendLangToUrl() {
        url = url + "?lang=" + LocaleHelper.getSavedLanguage(activity);
    }






    /**
     * Online: Working, then either Finished followed by the result, or Cancled, or Error. Offline:
     * only NoINTERNET is sent and no request is made.
     */
    public void execute(String params) {

        if ((new NetworkChecker(activity)).isOnline()) {

            notifyStatus(ResponseListener.RequestState.Working);

            ((com.b.b.b.b_2.a_2.b_3) ((com.b.b.b.b_2.a_2.a_3) com.b.b.h.a(activity.getApplicationContext())
                    .d("POST", url))
                    .c("Content-Type", "application/json;charset=utf-8").b(90000).b(params))
                    .a().l().a(new com.b.a.b.f<t<String>>() {
                @Override
                public void a(Exception ee, t<String> result) {
                    if (ee == null) {
                        responseBody = result.b();
                        Log.e("jj", "finiesh");

                        // The status is always sent before the result, so listeners see Finished
                        // first.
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
            listener.onResult(result);
        }
    }
}
