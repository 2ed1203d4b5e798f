// Stands in for Firebase Instance ID: issues a random token and forgets it when the id is deleted.
package com.google.firebase.iid;

import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final SecureRandom random = new SecureRandom();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        if (token == null) token = new BigInteger(320, random).toString(36);
        return token;
    }

    public synchronized void deleteInstanceId() throws IOException {
        token = null;
    }
}
