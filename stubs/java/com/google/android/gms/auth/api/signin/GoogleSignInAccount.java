// Stand-in for Google Sign-In's GoogleSignInAccount (the served client needs Google Play
// services): the chosen account; its id token is Base64 (URL_SAFE|NO_WRAP) of "id|email|name",
// which the FirebaseAuth stand-in reads.
package com.google.android.gms.auth.api.signin;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class GoogleSignInAccount {
    private final String id;
    private final String email;
    private final String displayName;

    GoogleSignInAccount(String id, String email, String displayName) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        String s = id + "|" + (email == null ? "" : email) + "|" + (displayName == null ? "" : displayName);
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }
}
