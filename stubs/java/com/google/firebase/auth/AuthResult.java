// Stands in for Firebase Auth's AuthResult (only its type is used).
package com.google.firebase.auth;

public interface AuthResult {
}
