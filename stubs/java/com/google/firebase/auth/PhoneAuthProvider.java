// Stands in for Firebase Auth's PhoneAuthProvider: "sends" a random code per verification that a test reads back,
// or, for a number a test named with verifyInstantly, verifies it at once without a code.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, String[]> SESSIONS = new HashMap<>();
    private static final Map<String, String> LAST_CODE = new HashMap<>();
    private static final Set<String> INSTANT = new HashSet<>();

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        Handler main = new Handler(Looper.getMainLooper());
        if (phoneNumber == null || !phoneNumber.matches("\\+[1-9][0-9]{6,14}")) {
            main.post(() -> callbacks.onVerificationFailed(
                    new FirebaseAuthInvalidCredentialsException("The format of the phone number provided is incorrect.")));
            return;
        }
        String code = String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
        String verificationId = UUID.randomUUID().toString();
        synchronized (SESSIONS) {
            if (INSTANT.remove(phoneNumber)) {
                // Instant verification: no SMS and no code-sent callback; the credential carries no code.
                SESSIONS.put(verificationId, new String[]{phoneNumber, null});
                main.post(() -> callbacks.onVerificationCompleted(new PhoneAuthCredential(verificationId, null)));
                return;
            }
            SESSIONS.put(verificationId, new String[]{phoneNumber, code});
            LAST_CODE.put(phoneNumber, code);
        }
        main.post(() -> callbacks.onCodeSent(verificationId, new ForceResendingToken()));
    }

    /** For tests: the next verification of this number (international form) completes at once. */
    public static void verifyInstantly(String phoneNumber) {
        synchronized (SESSIONS) {
            INSTANT.add(phoneNumber);
        }
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /** For tests: the code last sent by "SMS" to this number (international form), or null. */
    public static String lastSentCode(String phoneNumber) {
        synchronized (SESSIONS) {
            return LAST_CODE.get(phoneNumber);
        }
    }

    static String phoneFor(PhoneAuthCredential credential) {
        synchronized (SESSIONS) {
            String[] session = SESSIONS.get(credential.verificationId);
            return session != null && Objects.equals(session[1], credential.smsCode) ? session[0] : null;
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }
}
