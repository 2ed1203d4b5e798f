/*
 * Request callbacks: state changes, then the raw response string, which the activities parse with
 * GsonHelper.
 */
package kDev.Zagron.Common;

public interface ResponseListener {
    enum RequestState { Working, Cancled, Finished, Error, NoINTERNET }

    void onStatusChanged(RequestState state);

    void onResponse(String response);
}
