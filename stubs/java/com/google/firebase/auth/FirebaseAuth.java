// Stand-in for Firebase Auth (com.google.firebase.auth, not served on Maven Central): a plain
// sign-in service stand-in. signInWithCredential returns a completed play-services Task that
// succeeds when the credential's code is the one PhoneAuthProvider sent for its verification id,
// and fails with FirebaseAuthInvalidCredentialsException otherwise.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        if (PhoneAuthProvider.matches_sent_code(credential)) {
            return Tasks.forResult(new AuthResult() { });
        }
        return Tasks.forException(new FirebaseAuthInvalidCredentialsException("invalid verification code"));
    }
}
