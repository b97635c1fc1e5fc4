// Stand-in for Firebase Auth's FacebookAuthProvider (not served by any registry): a credential of
// a Facebook access token (its user: see com.facebook.AccessToken).
package com.google.firebase.auth;

public class FacebookAuthProvider {
    private FacebookAuthProvider() {
    }

    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential("facebook.com", accessToken) { };
    }
}
