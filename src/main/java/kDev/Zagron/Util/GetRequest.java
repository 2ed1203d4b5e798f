/*
 * Sends one GET request with a JSON string body through Ion and reports its progress to a
 * ResponseListener. When showDialog is true, a LoadingDialog appears before the connectivity check
 * and is dismissed on every outcome. The listener receives NoINTERNET when offline and Error when
 * Ion reports an exception. On success it receives Finished followed by the response text, or
 * Cancled with no text if the cancelled flag is set.
 */
package kDev.Zagron.Util;

import android.app.Activity;
import android.util.Log;

import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import kDev.Zagron.Common.ResponseListener;

public class GetRequest {
    static final String TAG = GetRequest.class.getName();
    private ResponseListener listener;
    private Activity activity;
    private String url;

    private boolean showDialog = true;
    public LoadingDialog progressDialog;
    private String responseBody = "";
    private boolean cancelled = false;
    private Future<Response<String>> pendingCall;

    /**
     * The dialog exists only when showDialog is true; execute and dismissDialog check that flag
     * before touching it.
     */
    public GetRequest(Activity activity, String url, ResponseListener listener, boolean showDialog) {
        this.activity = activity;
        this.url = url;
        this.listener = listener;
        this.showDialog = showDialog;

        if (showDialog) {
            this.progressDialog = new LoadingDialog(activity);
        }

    }


    public void execute(String params) {

        if (showDialog) {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        if ((new NetworkChecker(activity)).isOnline()) {


            // Times out after 90 seconds; the future is kept in pendingCall.
            pendingCall = Ion.with(activity.getApplicationContext())
                    .load("GET", url)
                    .setHeader("Content-Type", "application/json;charset=utf-8").setTimeout(90000).setStringBody(params)
                    .asString().withResponse();
            pendingCall.setCallback(new FutureCallback<Response<String>>() {
                @Override
                public void onCompleted(Exception ee, Response<String> result) {
                    if (ee == null) {
                        responseBody = result.getResult();
                        Log.e("jj", "finiesh");

                        if (cancelled) {
                            notifyStatus(ResponseListener.RequestState.Cancled);
                            dismissDialog();
                        } else {
                            // The dialog is closed before Finished and the response body are
                            // delivered.
                            dismissDialog();
                            notifyStatus(ResponseListener.RequestState.Finished);
                            notifyResult(responseBody);
                        }
                    } else {

                        notifyStatus(ResponseListener.RequestState.Error);
                        dismissDialog();
                    }
                }
            });

        } else {

            notifyStatus(ResponseListener.RequestState.NoINTERNET);
            dismissDialog();

        }
    }

    private void dismissDialog() {
        if (showDialog) {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {

                    // Skips dismissal while the activity is finishing, and any error from the
                    // dialog is printed rather than thrown.
                    if (!activity.isFinishing()) {
                        progressDialog.dismiss();
                    }
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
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
