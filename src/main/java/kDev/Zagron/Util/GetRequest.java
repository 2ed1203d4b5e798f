package kDev.Zagron.Util;

import android.app.Activity;
import android.util.Log;

import com.b.b.t;

import kDev.Zagron.Common.ResponseListener;

public class GetRequest {
    static final String TAG = GetRequest.class.getName();
    private ResponseListener listener;
    private Activity activity;
    private String url;

    /**
     * When true, a LoadingDialog is created here and shown for the whole request.
     */
    private boolean showDialog = true;
    public LoadingDialog progressDialog;
    private String responseBody = "";
    private boolean cancelled = false;
    private com.b.a.b.e<t<String>> pendingCall;

    public GetRequest(Activity activity, String url, ResponseListener listener, boolean showDialog) {
        this.activity = activity;
        this.url = url;
        this.listener = listener;
        this.showDialog = showDialog;

        // progressDialog stays null when showDialog is false; every use checks showDialog first.
        if (showDialog) {
            this.progressDialog = new LoadingDialog(activity);
        }

    }


    /**
     * Every path, including offline and error, ends by dismissing the dialog. Offline, the dialog
     * is shown and then dismissed at once.
     */
    public void execute(String params) {

        if (showDialog) {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        if ((new NetworkChecker(activity)).isOnline()) {


            pendingCall = ((com.b.b.b.b_2.a_2.b_3) ((com.b.b.b.b_2.a_2.a_3) com.b.b.h.a(activity.getApplicationContext())
                    .d("GET", url))
                    .c("Content-Type", "application/json;charset=utf-8").b(90000).b(params))
                    .a().l().a(new com.b.a.b.f<t<String>>() {
                @Override
                public void a(Exception ee, t<String> result) {
                    if (ee == null) {
                        responseBody = result.b();
                        Log.e("jj", "finiesh");

                        if (cancelled) {
                            notifyStatus(ResponseListener.RequestState.Cancled);
                            dismissDialog();
                        } else {
                            // The dialog is dismissed before the listener hears Finished and gets
                            // the result.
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

    /**
     * Dismissing is skipped while the activity is finishing, and any exception is only logged, so
     * a late callback cannot crash the screen.
     */
    private void dismissDialog() {
        if (showDialog) {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {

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
            listener.onResult(result);
        }
    }
}
