// Stands in for the Facebook SDK's LoginManager: signs in the account set in facebook.account.id, or cancels when none is set.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;

public class LoginManager {
    private static final int REQUEST_CODE = 0xFACE;
    private static final LoginManager INSTANCE = new LoginManager();
    private CallbackManager callbackManager;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public synchronized void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK && data != null) {
                callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra("user_id"))));
            } else {
                callback.onCancel();
            }
            return true;
        });
    }

    /**
     * The activity and permissions are ignored and no login screen opens. The result goes straight
     * to the last registered CallbackManager on the main looper, or nowhere if none is registered.
     */
    public synchronized void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        String userId = System.getProperty("facebook.account.id");
        Intent data = userId == null ? null : new Intent().putExtra("user_id", userId);
        int resultCode = userId == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
        CallbackManager target = callbackManager;
        if (target != null) new Handler(Looper.getMainLooper()).post(() -> target.onActivityResult(REQUEST_CODE, resultCode, data));
    }
}
