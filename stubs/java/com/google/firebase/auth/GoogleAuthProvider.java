// Stand-in for Firebase Auth's GoogleAuthProvider (not served by any registry): a credential of
// a Google id token as made by the GoogleSignIn stand-in (format: see FirebaseAuth).
package com.google.firebase.auth;

public class GoogleAuthProvider {
    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential("google.com", idToken) { };
    }
}
