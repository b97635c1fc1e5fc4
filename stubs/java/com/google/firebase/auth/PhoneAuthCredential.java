// Stand-in for Firebase Auth's PhoneAuthCredential (not served by any registry): a verification
// id with the code typed for it; checked by FirebaseAuth when signing in or linking.
package com.google.firebase.auth;

public class PhoneAuthCredential extends AuthCredential {
    final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        super("phone", verificationId);
        this.smsCode = smsCode;
    }
}
