/*
 * Splash screen that sets up the shared services, registers itself as the target for reported
 * exceptions, and tries a login on each resume. It moves to HomeActivity when the login reply
 * arrives. It moves to LoginActivity when doLogin returns false or an exception is reported,
 * finishing itself either way.
 */
package com.syritra.scorecricket11;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;

import com.syritra.scorecricket11.core.APIHandlers.BasicAPIHandler;
import com.syritra.scorecricket11.core.ExceptionHandler;
import com.syritra.scorecricket11.core.Locator;
import com.syritra.scorecricket11.core.Score11Activity;
import com.syritra.scorecricket11.core.User;

public class SplashActivity extends Score11Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.getSupportActionBar().hide();

        // Locator must be set up before anything below asks it for the request queue or the
        // exception handler.
        Locator.getInstance().init(this);
        // From here on, exceptions passed to the proxy reach handleException in this activity.
        Locator.getInstance().getProxyExceptionHandler().setExceptionHandler(this);
    }

    @Override
    protected void onResume(){
        super.onResume();
        // On false the login screen opens at once; otherwise LoginAPIHandler.onResponse moves on
        // when the reply comes.
        if (!User.getInstance().doLogin(new LoginAPIHandler()))
            moveToActivity(LoginActivity.class);
    }

    @Override
    public void handleException(ExceptionHandler.ExceptionCategory exCat){
        moveToActivity(LoginActivity.class);
    }

    void moveToActivity(Class<?> cls){
        Intent i = new Intent(this, cls);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);
        // Finishing removes the splash from the back stack, so Back does not return to it.
        finish();
        // Called right after startActivity and finish, so this transition uses the fade
        // animations.
        this.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    class LoginAPIHandler extends BasicAPIHandler{
        final String TAG = BasicAPIHandler.class.getSimpleName();
        LoginAPIHandler(){
            super();
            // _message and _fm are fields inherited from BasicAPIHandler, set here from this
            // activity's resources and fragment manager.
            _message = getResources().getString(R.string.message_fetching_user);
            _fm = getSupportFragmentManager();
        }

        @Override
        public void onResponse(){
            Log.v(TAG, "Login Response received");
            moveToActivity(HomeActivity.class);
        }
    }
}
