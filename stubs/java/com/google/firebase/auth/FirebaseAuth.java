// Stands in for Firebase Auth: signs in with a phone credential whose code matches the one sent.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private String languageCode;
    private String signedInPhone;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    /**
     * The task is finished before it is returned, while Firebase Auth finishes it only after its
     * server answers.
     */
    public synchronized Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        String phone = PhoneAuthProvider.phoneFor(credential);
        if (phone == null) {
            source.setException(new FirebaseAuthInvalidCredentialsException("The SMS verification code is invalid."));
        } else {
            signedInPhone = phone;
            source.setResult(new AuthResult() {
            });
        }
        return source.getTask();
    }

    public synchronized void signOut() {
        signedInPhone = null;
    }
}
