// Stand-in for Firebase Auth's FirebaseAuthInvalidCredentialsException (not served by any
// registry): an invalid phone number, a wrong verification code or an unreadable token.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthInvalidCredentialsException extends FirebaseException {
    public FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
