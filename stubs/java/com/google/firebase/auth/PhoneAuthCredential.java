// Stand-in for Firebase Auth's phone credential (com.google.firebase.auth): the verification id and
// the code the user typed, as PhoneAuthProvider.getCredential builds it.
package com.google.firebase.auth;

public class PhoneAuthCredential {
    final String verification_id;
    final String sms_code;

    PhoneAuthCredential(String verificationId, String smsCode) {
        verification_id = verificationId;
        sms_code = smsCode;
    }
}
