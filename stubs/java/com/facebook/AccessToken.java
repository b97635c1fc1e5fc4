// Stand-in for the Facebook SDK's AccessToken (the served SDK needs Facebook's servers).
// Token strings made by LoginButton.successResult are "<user id>:<random>"; the user is the part
// before the first ':' (the whole token if it has none), as the FirebaseAuth stand-in reads it.
package com.facebook;

public class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return token.split(":", 2)[0];
    }
}
