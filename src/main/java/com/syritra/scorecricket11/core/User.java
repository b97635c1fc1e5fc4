/*
 * Holds the app's single user: login state, session id, and details from Firebase plus a phone
 * number and name set by callers. doLogin takes Firebase's current user and stores it through
 * setFirebaseUser, which marks the user logged in, then starts the API login with the given
 * handler. getLoginBody merges the Firebase profile with the stored phone number and name into the
 * request body. logout signs out of Firebase and clears the login flag.
 */
package com.syritra.scorecricket11.core;

import android.net.Uri;
import android.util.Log;

import com.syritra.scorecricket11.body.LoginBody;
import com.syritra.scorecricket11.core.APIHandlers.Score11APIHandler;
import com.google.firebase.auth.FirebaseUser;

public class User
{
    /**
     * Created lazily by getInstance; the private constructor makes it the only instance.
     */
    private static User _instance;

    private Boolean _isLoggedIn = false;
    private String _sessionId = "";
    final String TAG = User.class.getSimpleName();
    private FirebaseUser _fbProviderUser;
    String _phoneUserName;
    String _name;
    String _phoneNumber;

    private User()
    {
    }

    public static User getInstance()
    {
        if(_instance == null)
        {
            _instance = new User();
        }
        return _instance;
    }

    /**
     * Marks the user logged in as soon as a Firebase user is stored. u must be non-null, because
     * its fields are read for the log line.
     */
    public void setFirebaseUser(FirebaseUser u)
    {
        _fbProviderUser = u;
        _isLoggedIn = true;
        Log.v(TAG, _fbProviderUser.getUid() + "\n" + _fbProviderUser.getDisplayName() + "\n" + _fbProviderUser.getEmail() + "\n" + _fbProviderUser.getPhoneNumber());
    }

    public Boolean isLoggedIn()
    {
        return _isLoggedIn;
    }

    /**
     * Firebase values take precedence here. A non-empty Firebase phone replaces the stored
     * _phoneNumber, while the stored _name is used only when Firebase gives no display name.
     * Example: a stored number with an empty Firebase phone keeps the stored number.
     */
    public LoginBody getLoginBody()
    {
        LoginBody lb = new LoginBody();
        if(_phoneNumber != null && _phoneNumber.length() > 0)
        {
            lb.phone = _phoneNumber;
        }
        if(_fbProviderUser != null)
        {
            lb.displayName = _fbProviderUser.getDisplayName();
            if(lb.displayName == null && _name != null)
            {
                lb.displayName = _name;
            }
            lb.email = _fbProviderUser.getEmail();
            lb.emailVerified = _fbProviderUser.isEmailVerified();
            if(_fbProviderUser.getPhotoUrl() != null)
            {
                lb.photoUrl = _fbProviderUser.getPhotoUrl().toString();
            }
            lb.uid = _fbProviderUser.getUid();
            if(_fbProviderUser.getPhoneNumber() != null && _fbProviderUser.getPhoneNumber().length() > 0)
            {
                lb.phone = _fbProviderUser.getPhoneNumber();
            }
        }

        lb.did = "123456789";

        return lb;
    }

    public void setSessionId(String ssid)
    {
        _sessionId = ssid;
    }

    public void setPhoneNumber(String number)
    {
        _phoneNumber = number;
    }

    public void setUserName(String name)
    {
        _name = name;
    }

    public String getSessionId()
    {
        return  _sessionId;
    }

    /**
     * Returns false and never uses the handler when Firebase has no current user. Otherwise it
     * stores that user, starts the login request and returns true.
     */
    public boolean doLogin(Score11APIHandler handler)
    {
        boolean loggedIn = false;

        FirebaseUser currentUser = Locator.getInstance().getFirebaseAuth().getCurrentUser();

        if(currentUser != null)
        {
            User.getInstance().setFirebaseUser(currentUser);
            Locator.getInstance().getAPIClient().login(handler);
            loggedIn = true;
        }

        return loggedIn;
    }

    /**
     * These getters read Firebase directly rather than the stored user. They need a signed-in
     * user, because getCurrentUser returns null otherwise.
     */
    public String getUserName()
    {
        return Locator.getInstance().getFirebaseAuth().getCurrentUser().getDisplayName();
    }
    public Uri getPhotoUrl()
    {
        return Locator.getInstance().getFirebaseAuth().getCurrentUser().getPhotoUrl();
    }
    public void logout()
    {
        Locator.getInstance().getFirebaseAuth().signOut();
        _isLoggedIn = false;
    }
}
