// Stand-in for Firebase Auth's AuthCredential (not served by any registry): a provider name and
// the token FirebaseAuth reads the identity from (see FirebaseAuth).
package com.google.firebase.auth;

public abstract class AuthCredential {
    final String provider;
    final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }
}
