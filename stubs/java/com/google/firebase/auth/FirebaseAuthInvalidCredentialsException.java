// Stand-in for Firebase Auth's invalid-credentials error (com.google.firebase.auth): reported for a
// malformed phone number and for a wrong verification code.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthInvalidCredentialsException extends FirebaseException {
    public FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
