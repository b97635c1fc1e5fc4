// Stand-in for the Facebook SDK's CallbackManager (the served SDK needs Facebook's servers): routes
// the login screen's activity result (request code LoginButton.REQUEST_CODE) to the callback
// registered by LoginButton.registerCallback:
//   extra LoginButton.EXTRA_ERROR (any result code)            -> onError(FacebookException(message))
//   RESULT_OK with extra LoginButton.EXTRA_ACCESS_TOKEN        -> onSuccess(LoginResult)
//   RESULT_OK without a token                                  -> onError
//   otherwise (RESULT_CANCELED)                                -> onCancel()
// onActivityResult returns false (and calls nothing) for other request codes.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {
    private final Map<Integer, FacebookCallback<LoginResult>> callbacks = new HashMap<>();

    private CallbackManager() {
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** LoginButton's hook: results for requestCode go to callback. */
    public void registerCallback(int requestCode, FacebookCallback<LoginResult> callback) {
        callbacks.put(requestCode, callback);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookCallback<LoginResult> callback = callbacks.get(requestCode);
        if (callback == null) return false;
        String error = data == null ? null : data.getStringExtra(LoginButton.EXTRA_ERROR);
        String token = data == null ? null : data.getStringExtra(LoginButton.EXTRA_ACCESS_TOKEN);
        if (error != null) {
            callback.onError(new FacebookException(error));
        } else if (resultCode == Activity.RESULT_OK && token != null && !token.isEmpty()) {
            callback.onSuccess(new LoginResult(new AccessToken(token)));
        } else if (resultCode == Activity.RESULT_OK) {
            callback.onError(new FacebookException("The login result has no access token"));
        } else {
            callback.onCancel();
        }
        return true;
    }
}
