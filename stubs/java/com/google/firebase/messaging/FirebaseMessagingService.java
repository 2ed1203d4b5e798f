// Stands in for Firebase Cloud Messaging's service base: hands a new instance-id token to onNewToken when created.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.firebase.iid.FirebaseInstanceId;

public class FirebaseMessagingService extends Service {
    private static String handedToken;

    @Override
    public void onCreate() {
        super.onCreate();
        String token = FirebaseInstanceId.getInstance().getToken();
        synchronized (FirebaseMessagingService.class) {
            if (token.equals(handedToken)) return;
            handedToken = token;
        }
        onNewToken(token);
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
