// Stands in for Firebase Auth's PhoneAuthCredential: a verification id with the code the user typed.
package com.google.firebase.auth;

public class PhoneAuthCredential {
    final String verificationId;
    final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }

    /** The code the credential was made with; null for an instant verification. */
    public String getSmsCode() {
        return smsCode;
    }
}
