package kDev.Zagron.Model.Events.Notfi;

import com.b.a.b.f;
import com.b.b.h;
import com.b.b.t;
import com.firebase.jobdispatcher.r;
import com.firebase.jobdispatcher.s;
import com.google.gson.a.c_2;

import kDev.Zagron.Model.Data.LoginResult;
import kDev.Zagron.Util.AppUtils;
import kDev.Zagron.Util.GsonHelper;
import kDev.Zagron.Util.PrefManager;

/**
 * Sends the stored notification token to the server and records whether the server accepted it.
 */
public class TokenSender extends s {

    @Override
    public boolean a(r jobParameters) {
        sendToken(jobParameters);
        return true;
    }
    private void sendToken(r job) {
        PrefManager.init(TokenSender.this);
        // This reads whatever token was last stored, not one passed with the job.
        String userToken = PrefManager.getString("notification_token");
        h.a(TokenSender.this).
                d("POST", AppUtils.withCurrencyPrefix("user_token.php")).
                c("Content-Type", "application/json;charset=utf-8").
                b(60 * 1000).
                b(GsonHelper.toJsonWithSession(new TokenBody(userToken), AppUtils.getAuthParams(TokenSender.this))).
                a().l().a(new f<t<String>>() {
            @Override
            public void a(Exception e, t<String> response) {
                // On error, "setNotification" keeps its current value.
                if (e != null)
                    TokenSender.this.b(job, false);
                else {
                    LoginResult loginResult = (LoginResult) GsonHelper.fromJson(response.b(), LoginResult.class);
                    // Only a parsed result that reports success marks the token as sent. An
                    // unparsable or failed reply leaves the flag unchanged.
                    if (loginResult != null && loginResult.isSuccess())
                        PrefManager.putBoolean("setNotification", true);
                    TokenSender.this.b(job, false);
                }
            }
        });
    }
    @Override
    public boolean b(r jobParameters) {
        return false;
    }
    private class TokenBody {
        @c_2(a = "UserToken")
        private String userToken;
        TokenBody(String userToken) {
            this.userToken = userToken;
        }}
}
