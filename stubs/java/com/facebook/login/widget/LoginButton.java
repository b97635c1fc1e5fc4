// Stand-in for the Facebook SDK's LoginButton (the served SDK needs Facebook's servers): a Button
// ("Continue with Facebook" unless the layout gives a text). Tapping it starts, from the Activity
// it is shown in (so the request code reaches Activity.onActivityResult unchanged), the intent
//   action ACTION_LOGIN, extra EXTRA_PERMISSIONS (String[] of setReadPermissions), request code REQUEST_CODE.
// The host plays the login screen and answers that request (see CallbackManager for the routing):
//   success:   RESULT_OK,       successResult(userId)  (extra EXTRA_ACCESS_TOKEN = "<userId>:<random>")
//   cancelled: RESULT_CANCELED, no data
//   error:     any code,        errorResult(message)   (extra EXTRA_ERROR = message)
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import java.util.UUID;

public class LoginButton extends Button {
    /** Fits the 16 bits FragmentActivity allows; not 9001, the app's Google sign-in code. */
    public static final int REQUEST_CODE = 0xFB00;
    public static final String ACTION_LOGIN = "com.facebook.standin.LOGIN";
    public static final String EXTRA_PERMISSIONS = "com.facebook.standin.PERMISSIONS";
    public static final String EXTRA_ACCESS_TOKEN = "com.facebook.standin.ACCESS_TOKEN";
    public static final String EXTRA_ERROR = "com.facebook.standin.ERROR";

    private String[] readPermissions = new String[0];

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (TextUtils.isEmpty(getText())) setText("Continue with Facebook");
        setOnClickListener(v -> {
            Context c = getContext();
            while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
            if (!(c instanceof Activity)) throw new IllegalStateException("LoginButton needs an Activity");
            ((Activity) c).startActivityForResult(
                    new Intent(ACTION_LOGIN).putExtra(EXTRA_PERMISSIONS, readPermissions), REQUEST_CODE);
        });
    }

    public void setReadPermissions(String... permissions) {
        readPermissions = permissions.clone();
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, callback);
    }

    /** The login screen's result data (send with RESULT_OK) for a user signing in. */
    public static Intent successResult(String userId) {
        return new Intent().putExtra(EXTRA_ACCESS_TOKEN, userId + ":" + UUID.randomUUID());
    }

    /** The login screen's result data for a failed login. */
    public static Intent errorResult(String message) {
        return new Intent().putExtra(EXTRA_ERROR, message);
    }
}
