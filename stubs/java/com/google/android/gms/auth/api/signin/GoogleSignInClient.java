// Stand-in for Google Sign-In's GoogleSignInClient (the served client needs Google Play
// services): its sign-in intent has action GoogleSignIn.ACTION_SIGN_IN and names no activity; the
// host answers it with GoogleSignIn.resultIntent(...) (see GoogleSignIn).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN)
                .putExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID, options.serverClientId);
    }
}
