// Stand-in for Firebase Auth's phone provider (com.google.firebase.auth, not served on Maven
// Central): a plain sign-in service stand-in. verifyPhoneNumber "sends" a random 6-digit code (no
// SMS: it is logged and readable through last_sent_code()) and reports onCodeSent with a new
// verification id on the main Looper; a number that is not in international form ("+" and 6 to 15
// digits) is reported to onVerificationFailed as FirebaseAuthInvalidCredentialsException.
// FirebaseAuth.signInWithCredential checks the typed code against the sent one.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, String> SENT_CODES = new HashMap<>();
    private static String last_sent_code;

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        Handler main = new Handler(Looper.getMainLooper());
        if (phoneNumber == null || !phoneNumber.matches("\\+[0-9]{6,15}")) {
            main.post(() -> callbacks.onVerificationFailed(
                    new FirebaseAuthInvalidCredentialsException("invalid phone number: " + phoneNumber)));
            return;
        }
        String verificationId = UUID.randomUUID().toString();
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        synchronized (SENT_CODES) {
            SENT_CODES.put(verificationId, code);
            last_sent_code = code;
        }
        Log.i("PhoneAuthProvider", "code for " + phoneNumber + ": " + code);
        main.post(() -> callbacks.onCodeSent(verificationId, new ForceResendingToken()));
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /** The code most recently "sent" by verifyPhoneNumber, or null if none was. */
    public static String last_sent_code() {
        synchronized (SENT_CODES) {
            return last_sent_code;
        }
    }

    static boolean matches_sent_code(PhoneAuthCredential credential) {
        synchronized (SENT_CODES) {
            String sent = credential.verification_id == null ? null : SENT_CODES.get(credential.verification_id);
            return sent != null && sent.equals(credential.sms_code);
        }
    }
}
