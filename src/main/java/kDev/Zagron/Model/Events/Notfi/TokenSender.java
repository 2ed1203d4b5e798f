/*
 * Job service that uploads the stored notification token. It reads the token saved by
 * MyMessageService and POSTs it, with the session authentication parameters, to the user token
 * endpoint. Only a successful LoginResult sets the setNotification flag to true. Whatever the
 * outcome, the job ends without rescheduling. Stopping the job early also drops it.
 */
package kDev.Zagron.Model.Events.Notfi;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.google.gson.annotations.SerializedName;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import kDev.Zagron.Model.Data.LoginResult;
import kDev.Zagron.Util.AppUtils;
import kDev.Zagron.Util.GsonHelper;
import kDev.Zagron.Util.PrefManager;

public class TokenSender extends JobService {

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        sendToken(jobParameters);
        // True keeps the job alive until jobFinished runs in the callback.
        return true;
    }
    private void sendToken(JobParameters job) {
        PrefManager.initPrefs(TokenSender.this);
        // The value is whatever onNewToken last stored under this key.
        String userToken = PrefManager.getString("notification_token");
        Ion.with(TokenSender.this).
                load("POST", AppUtils.apiUrl("user_token.php")).
                setHeader("Content-Type", "application/json;charset=utf-8").
                setTimeout(60 * 1000).
                setStringBody(GsonHelper.toJsonWithSession(new TokenBody(userToken), AppUtils.getAuthParams(TokenSender.this))).
                asString().withResponse().setCallback(new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> response) {
                // On a network or request error the job ends without retry, and setNotification
                // keeps its earlier value.
                if (e != null)
                    TokenSender.this.jobFinished(job, false);
                else {
                    // A body that does not parse, or a result that is not successful, finishes the
                    // job with the flag unchanged.
                    LoginResult loginResult = GsonHelper.fromJson(response.getResult(), LoginResult.class);
                    if (loginResult != null && loginResult.isSuccess())
                        PrefManager.putBoolean("setNotification", true);
                    TokenSender.this.jobFinished(job, false);
                }
            }
        });
    }
    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
    /**
     * The request body is built from this object, and Gson writes its token under the key
     * UserToken.
     */
    private class TokenBody {
        @SerializedName("UserToken")
        private String userToken;
        TokenBody(String userToken) {
            this.userToken = userToken;
        }}
}
