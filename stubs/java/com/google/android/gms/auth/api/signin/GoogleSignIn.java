// Stand-in for Google Sign-In's GoogleSignIn (the served client needs Google Play services).
// The sign-in screen's part is the host's: it receives the intent of GoogleSignInClient
// (action ACTION_SIGN_IN, started by the app for its own request code) and answers with
// resultIntent(id, email, name), i.e. extras EXTRA_ID, EXTRA_EMAIL, EXTRA_DISPLAY_NAME.
// A result without EXTRA_ID (null intent: cancelled) gives a failed task with
// ApiException (the real one of play-services-basement), status code SIGN_IN_CANCELLED.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.standin.SIGN_IN";
    public static final String EXTRA_SERVER_CLIENT_ID = "com.google.android.gms.auth.standin.SERVER_CLIENT_ID";
    public static final String EXTRA_ID = "com.google.android.gms.auth.standin.ID";
    public static final String EXTRA_EMAIL = "com.google.android.gms.auth.standin.EMAIL";
    public static final String EXTRA_DISPLAY_NAME = "com.google.android.gms.auth.standin.DISPLAY_NAME";
    /** Status code of a cancelled sign-in (GoogleSignInStatusCodes.SIGN_IN_CANCELLED). */
    public static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(EXTRA_ID);
        if (id == null || id.isEmpty())
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED, "Sign-in cancelled")));
        return Tasks.forResult(new GoogleSignInAccount(id, data.getStringExtra(EXTRA_EMAIL),
                data.getStringExtra(EXTRA_DISPLAY_NAME)));
    }

    /** The sign-in screen's result (send with Activity.RESULT_OK) for choosing this account. */
    public static Intent resultIntent(String id, String email, String displayName) {
        return new Intent().putExtra(EXTRA_ID, id).putExtra(EXTRA_EMAIL, email)
                .putExtra(EXTRA_DISPLAY_NAME, displayName);
    }
}
