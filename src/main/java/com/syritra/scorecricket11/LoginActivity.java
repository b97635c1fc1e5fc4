/*
 * Drives the sign-in screen: it shows a start fragment, then turns button events from its
 * fragments into Google, Facebook or phone-number sign-in against Firebase Authentication. Each of
 * these paths ends in a Firebase credential sign-in whose success stores the Firebase user in the
 * User singleton and calls the API client's login with one shared handler, which then opens the
 * home or team-creation activity. Phone sign-in runs in order: send a code, keep the verification
 * ID and resend token from the callbacks, move to the code fragment, then build a credential from
 * the stored ID and the typed code. A loading dialog is shown before each async step and dismissed
 * in its completion callback.
 */
package com.syritra.scorecricket11;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.syritra.scorecricket11.core.APIHandlers.Score11APIHandler;
import com.syritra.scorecricket11.core.DialogManager;
import com.syritra.scorecricket11.core.Locator;
import com.syritra.scorecricket11.core.Score11Activity;
import com.syritra.scorecricket11.core.Score11ServerException;
import com.syritra.scorecricket11.core.User;
import com.syritra.scorecricket11.ui.fragments.LoginCodeVerificationFragment;
import com.syritra.scorecricket11.ui.fragments.LoginHomeFragment;
import com.syritra.scorecricket11.ui.fragments.LoginPhoneFragment;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.auth.UserProfileChangeRequest;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Listens to all three login fragments through the single onFragmentInteraction(Uri) method, and
 * hands out the Facebook callback manager and callback through the two getter overrides at the
 * end.
 */
public class LoginActivity extends Score11Activity
        implements  LoginHomeFragment.OnFragmentInteractionListener,
                    LoginPhoneFragment.OnFragmentInteractionListener,
                    LoginCodeVerificationFragment.OnFragmentInteractionListener {
    final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Request code given to startActivityForResult for the Google sign-in intent; onActivityResult
     * matches it, and hands any other request code to the Facebook callback manager.
     */
    private static int G_SIGN_IN = 9001;

    private GoogleSignInClient              _googleSignInClient;
    private DialogManager                   _dm;
    private FirebaseAuth                    _auth;
    /**
     * Built once in onCreate and passed to every verifyPhoneNumber call, so sending and resending
     * a code report to the same three handlers.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks _phoneVerificationCallbacks;
    /**
     * Set in onCodeSent and stays null until a first code has been sent; the "resend-code" event
     * passes it to resendVerificationCode.
     */
    private PhoneAuthProvider.ForceResendingToken _resendToken;
    /**
     * Set from the Facebook access token in handleFacebookAccessToken.
     */
    private AuthCredential                  _providerCredential;
    /**
     * Set in onCodeSent and combined with the typed code in verifyPhoneNumberWithCode; stays null
     * until a code has been sent.
     */
    private String                          _verificationId;
    /**
     * Facebook login results come back through onActivityResult for request codes other than
     * G_SIGN_IN, which forwards them here so _fbCallback fires.
     */
    private CallbackManager                 _fbCallbackManager;
    private FacebookCallback<LoginResult>   _fbCallback;
    /**
     * Built from the Google account's ID token in firebaseAuthWithGoogle.
     */
    private AuthCredential                  _googleCredential;
    /**
     * One handler shared by every sign-in path; it is created in onCreate, before any login can
     * start.
     */
    private Score11APIHandler _loginHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        // Runs before the lines below read the dialog manager and FirebaseAuth from the Locator.
        Locator.getInstance().init(this);

        _dm = Locator.getInstance().getDialogManager();
        _auth = Locator.getInstance().getFirebaseAuth();
        // Has to run before any sign-in can finish, because every success callback passes
        // _loginHandler to the API client's login.
        createLoginHandler();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().hide(); //hide the title bar
        // Adds the start fragment unless one is already registered under its tag.
        presentHomeFragment();

        // Configure Google Sign In
        GoogleSignInOptions gso =
            new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(getString(R.string.default_web_client_id))
                    .requestEmail()
                    .build();

        // The options ask for an ID token for the default_web_client_id resource, which
        // firebaseAuthWithGoogle turns into a Firebase credential, and ask for the account email
        // as well.
        _googleSignInClient = GoogleSignIn.getClient(this, gso);

        //Phone verification callback setup
        _phoneVerificationCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                // This callback will be invoked in two situations:
                // 1 - Instant verification. In some cases the phone number can be instantly
                //     verified without needing to send or enter a verification code.
                // 2 - Auto-retrieval. On some devices Google Play services can automatically
                //     detect the incoming verification SMS and perform verificaiton without
                //     user action.
                Log.d(TAG, "onVerificationCompleted:" + credential);
                // The dialog is shown here because no user action starts this path;
                // signInWithPhoneAuthCredential dismisses it when sign-in completes.
                _dm.showDialog(DialogManager.DialogType.k_eLoading, getSupportFragmentManager(), null,
                        getResources().getString(R.string.message_verifying_code));

                // An auto-verified credential skips the code fragment and goes to the same sign-in
                // that a typed code uses.
                signInWithPhoneAuthCredential(credential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                // This callback is invoked in an invalid request for verification is made,
                // for instance if the the phone number format is not valid.
                Log.w(TAG, "onVerificationFailed", e);
                // Closes the "sending code" dialog shown by the send or resend event.
                _dm.dismissDialog(DialogManager.DialogType.k_eLoading);
                // The message depends on the exception type: a malformed number, an exceeded SMS
                // quota, or a generic fallback.
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    _dm.showDialog(DialogManager.DialogType.k_eError, getSupportFragmentManager(), "ERROR",
                            getResources().getString(R.string.error_invalid_phone_number));
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    _dm.showDialog(DialogManager.DialogType.k_eError, getSupportFragmentManager(), "ERROR",
                            getResources().getString(R.string.error_quota_exceeded));
                } else {
                    _dm.showDialog(DialogManager.DialogType.k_eError, getSupportFragmentManager(), "ERROR",
                            "Code Verification failed.");
                }
            }

            @Override
            public void onCodeSent(String verificationId,
                                   PhoneAuthProvider.ForceResendingToken token) {
                // The SMS verification code has been sent to the provided phone number, we
                // now need to ask the user to enter the code and then construct a credential
                // by combining the code with a verification ID.
                Log.d(TAG, "onCodeSent:" + verificationId);

                // Save verification ID and resending token so we can use them later
                _verificationId = verificationId;
                _resendToken = token;
                _dm.dismissDialog(DialogManager.DialogType.k_eLoading);
                // The phone fragment must still be registered under this tag, or fg is null; it
                // supplies the number stored in the User singleton.
                LoginPhoneFragment fg = (LoginPhoneFragment) getSupportFragmentManager().findFragmentByTag("login-phone-fragment");
                User.getInstance().setPhoneNumber(fg.getNumber());
                // Replaces the phone fragment with the code fragment on the back stack, so Back
                // returns to number entry.
                moveToCodeVerificationFragment();
            }
        };

        // Facebook Callback Manager
        _fbCallbackManager = CallbackManager.Factory.create();
        // A cancel only logs; an error shows the SDK's message in an error dialog.
        _fbCallback =  new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d(TAG, "facebook:onSuccess:" + loginResult);
                // Passes the access token on for the Firebase sign-in.
                handleFacebookAccessToken(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "facebook:onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d(TAG, "facebook:onError", error);
                _dm.showDialog(DialogManager.DialogType.k_eError, getSupportFragmentManager(), "ERROR", error.getMessage());
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Called by the "send-login-code" event, which shows the sending dialog right after this call
     * returns.
     */
    private void doPhoneNumberVerification(String phoneNumber) {
        // Results arrive through _phoneVerificationCallbacks: onCodeSent, onVerificationCompleted
        // or onVerificationFailed.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumber,        // Phone number to verify
                60,                 // Timeout duration
                TimeUnit.SECONDS,   // Unit of timeout
                this,               // Activity (for callback binding)
                _phoneVerificationCallbacks);        // OnVerificationStateChangedCallbacks
    }

    /**
     * Used by both auto-verification and typed-code verification; both show the loading dialog
     * first, and this listener dismisses it before checking the result.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        _auth.signInWithCredential(credential)
        .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                _dm.dismissDialog(DialogManager.DialogType.k_eLoading);
                if (task.isSuccessful()) {
                    // Sign in success, update UI with the signed-in user's information
                    Log.d(TAG, "signInWithCredential:success");
                    // The phone fragment must still be found under its tag, as it supplies the
                    // name for both the Firebase profile and the User singleton.
                    LoginPhoneFragment fg = (LoginPhoneFragment)
                            getSupportFragmentManager().findFragmentByTag("login-phone-fragment");

                    FirebaseUser user = task.getResult().getUser();
                    // The Firebase display name is set only when the account has none, so an
                    // existing name is kept there; the local User name is set from the fragment in
                    // both cases, and the updateProfile result is not waited for.
                    if(user.getDisplayName() == null) {
                        UserProfileChangeRequest uprc = new UserProfileChangeRequest.Builder()
                                .setDisplayName(fg.getName()).build();
                        user.updateProfile(uprc);
                    }
                    User.getInstance().setUserName(fg.getName());
                    User.getInstance().setFirebaseUser(user);

                    // Hands off to the API login; the handler's preFetch shows the "fetching user"
                    // dialog, and onResponse leaves this activity.
                    Locator.getInstance().getAPIClient().login(_loginHandler);
                    Log.i(TAG, "signInWithCredential:success");
                } else {
                    // Sign in failed, display a message and update the UI
                    Log.w(TAG, "signInWithCredential:failure", task.getException());
                    // An invalid-credential failure means the code was wrong; any other failure
                    // shows the generic message with the exception text after a blank line.
                    if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                        _dm.showDialog(DialogManager.DialogType.k_eError, getSupportFragmentManager(), "ERROR",
                                getResources().getString(R.string.error_phone_verification_invalid_code));
                    } else {
                        _dm.showDialog(DialogManager.DialogType.k_eError, getSupportFragmentManager(), "ERROR",
                                getResources().getString(R.string.error_phone_verification_failed) +
                                        "\n\n" + task.getException());
                    }
                }
            }
        });
    }

    private void linkWithCredential(PhoneAuthCredential credential) {
        _auth.getCurrentUser().linkWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        _dm.dismissDialog(DialogManager.DialogType.k_eLoading);
                        if (task.isSuccessful()) {
                            // Link success, keep the linked user
                            Log.d(TAG, "linkWithCredential:success");
                            FirebaseUser user = task.getResult().getUser();
                            User.getInstance().setFirebaseUser(user);
                        } else {
                            Log.w(TAG, "linkWithCredential:failure", task.getException());
                        }
                        Locator.getInstance().getAPIClient().login(_loginHandler);
                    }
                });
    }

    /**
     * Works only after onCodeSent has stored _verificationId, since the credential pairs that ID
     * with the code the user typed.
     */
    private void verifyPhoneNumberWithCode(String verificationId, String code) {
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
        _dm.showDialog(DialogManager.DialogType.k_eLoading, getSupportFragmentManager(), null,
                getResources().getString(R.string.message_verifying_code));
        signInWithPhoneAuthCredential(credential);
    }

    /**
     * The token from the earlier onCodeSent forces a new SMS for the same number; results reach
     * the same callbacks, so onCodeSent overwrites _verificationId and _resendToken and shows the
     * code fragment again.
     */
    private void resendVerificationCode(String phoneNumber, PhoneAuthProvider.ForceResendingToken token) {
        _dm.showDialog(DialogManager.DialogType.k_eLoading, getSupportFragmentManager(), null,
                getResources().getString(R.string.message_sending_code));
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumber, 60, TimeUnit.SECONDS, this,
                _phoneVerificationCallbacks, token);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The account is read from the result intent; getResult throws ApiException when sign-in
        // failed, and the catch closes the loading dialog from doGoogleLogin and shows the sign-in
        // error.
        if (requestCode == G_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);
                Log.w(TAG, "Google sign in Sucessful\n\n");
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                _dm.dismissDialog(DialogManager.DialogType.k_eLoading);
                _dm.showDialog(DialogManager.DialogType.k_eError, getSupportFragmentManager(), "ERROR",
                        getResources().getString(R.string.error_sign_in_failed));
                // Google Sign In failed, update UI appropriately
                Log.e(TAG, "Google sign in failed", e);
            }
        } else {
            // Pass the activity result back to the Facebook SDK
            _fbCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Opens the Google account picker; its result returns to onActivityResult under G_SIGN_IN.
     */
    void doGoogleLogin() {
        Intent signInIntent = _googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, G_SIGN_IN);

        // Shown after the sign-in screen is launched. It is dismissed in firebaseAuthWithGoogle, or
        // in onActivityResult when the sign-in fails.
        _dm.showDialog(DialogManager.DialogType.k_eLoading, getSupportFragmentManager(), null,
                getResources().getString(R.string.loading_login_message));
    }

    /**
     * Turns the Google ID token into a Firebase credential, with null for the access token. On
     * success it stores the current Firebase user and starts the API login; on failure it shows
     * the sign-in error with the exception text appended.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Log.d(TAG, "firebaseAuthWithGoogle:" + acct.getId());

        _googleCredential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        _auth.signInWithCredential(_googleCredential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            Log.i(TAG, "signInWithCredential:success");
                            // Reads the user from _auth.getCurrentUser() rather than from the task
                            // result, as the Facebook path does too.
                            FirebaseUser user = _auth.getCurrentUser();
                            User.getInstance().setFirebaseUser(user);
                            _dm.dismissDialog(DialogManager.DialogType.k_eLoading);

                            Locator.getInstance().getAPIClient().login(_loginHandler);

                        } else {
                            _dm.showDialog(DialogManager.DialogType.k_eError, getSupportFragmentManager(), "ERROR",
                                    getResources().getString(R.string.error_sign_in_failed) +
                                    "\n\n" + task.getException());

                            Log.e(TAG, "signInWithCredential:failure", task.getException());
                        }
                        _dm.dismissDialog(DialogManager.DialogType.k_eLoading);
                    }
                });
    }

    /**
     * Shows a loading dialog, turns the Facebook access token string into a Firebase credential
     * and signs in; on success the User singleton gets the current Firebase user and the API login
     * starts, and on failure the exception text is added to the sign-in error.
     */
    private void handleFacebookAccessToken(AccessToken token) {
        Log.d(TAG, "handleFacebookAccessToken:" + token);
        _dm.showDialog(DialogManager.DialogType.k_eLoading, getSupportFragmentManager(), null,
                getResources().getString(R.string.loading_login_message));

        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        _providerCredential = credential;

        _auth.signInWithCredential(credential)
            .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        // Sign in success, update UI with the signed-in user's information
                        Log.d(TAG, "signInWithCredential:success");
                        FirebaseUser user = _auth.getCurrentUser();
                        User.getInstance().setFirebaseUser(user);
                        Locator.getInstance().getAPIClient().login(_loginHandler);
                    } else {
                        // If sign in fails, display a message to the user.
                        Log.w(TAG, "signInWithCredential:failure", task.getException());
                        _dm.showDialog(DialogManager.DialogType.k_eError, getSupportFragmentManager(), "ERROR",
                                getResources().getString(R.string.error_sign_in_failed) +
                                        "\n\n" + task.getException());
                    }

                    // Runs after either outcome.
                    _dm.dismissDialog(DialogManager.DialogType.k_eLoading);
                }
            });
    }

    /**
     * The four callbacks wrap the API login: preFetch and postFetch show and hide the "fetching
     * user" dialog, onResponse picks the next activity, and onException shows an error.
     */
    void createLoginHandler() {
        _loginHandler = new Score11APIHandler() {
            @Override
            public void preFetch() {
                _dm.showDialog(DialogManager.DialogType.k_eLoading, getSupportFragmentManager(), null,
                        getResources().getString(R.string.message_fetching_user));
            }

            @Override
            public void onResponse() {
                // A null match ID from the team selector goes to HomeActivity; otherwise
                // CreateTeamActivity opens with "auto-save-team" set to true.
                if(Locator.getInstance().getTeamSelector().getMatchId() == null) {
                    Intent i = new Intent(LoginActivity.this, HomeActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    LoginActivity.this.startActivity(i);
                    // finish() takes this activity off the stack, so Back from the next screen
                    // does not return to login.
                    LoginActivity.this.finish();
                } else {
                    Intent i = new Intent(LoginActivity.this, CreateTeamActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    i.putExtra("auto-save-team", true);
                    LoginActivity.this.startActivity(i);
                    LoginActivity.this.finish();
                }
            }

            @Override
            public void onException(Exception ex) {
                // Server exceptions show their message, Volley errors their toString() text, and
                // any other exception its localized message.
                if(ex instanceof Score11ServerException) {
                    _dm.showDialog(DialogManager.DialogType.k_eError, getSupportFragmentManager(), "ERROR", ex.getMessage());
                } else if (ex instanceof VolleyError) {
                    _dm.showDialog(DialogManager.DialogType.k_eError, getSupportFragmentManager(), "ERROR", ex.toString());
                } else {
                    _dm.showDialog(DialogManager.DialogType.k_eError, getSupportFragmentManager(), "ERROR", ex.getLocalizedMessage());
                }
            }

            @Override
            public void postFetch() {
                _dm.dismissDialog(DialogManager.DialogType.k_eLoading);
            }
        };
    }

    /**
     * Called from onCreate; the fragment is added with no back-stack entry, so it is the bottom
     * screen of the login flow.
     */
    private void presentHomeFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        LoginHomeFragment fg = (LoginHomeFragment)fm.findFragmentByTag("login-start-fragment");

        // An existing fragment under the tag, restored with a recreated activity, stays as it is.
        if(fg == null) {
            fg = LoginHomeFragment.newInstance();
            ft.add(R.id.fragment_container_login, fg, "login-start-fragment");
        }

        ft.commit();
    }

    /**
     * Reuses the fragment already under the tag, if any, and sets its name (null from the
     * "loginPhone" event) before replacing the container contents on the back stack.
     */
    private void moveToPhoneLoginFragment(String name) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        LoginPhoneFragment fg = (LoginPhoneFragment)fm.findFragmentByTag("login-phone-fragment");

        if(fg == null) {
            fg = LoginPhoneFragment.newInstance();
        }

        fg.setName(name);
        ft.replace(R.id.fragment_container_login, fg, "login-phone-fragment");
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Called from onCodeSent, again after each resend, and reuses an existing code fragment.
     */
    private void moveToCodeVerificationFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        LoginCodeVerificationFragment fg = (LoginCodeVerificationFragment)fm.findFragmentByTag("login-code-verification-fragment");
        if (fg == null) {
            fg = LoginCodeVerificationFragment.newInstance();
        }

        ft.replace(R.id.fragment_container_login, fg, "login-code-verification-fragment");
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Events arrive as URIs whose first path segment is "buttonClick" and whose second names the
     * action; for example, the path /buttonClick/verify-code reads the code fragment and verifies
     * its code against the stored ID. A URI with fewer than two segments makes List.get throw
     * IndexOutOfBoundsException.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {
        List<String> segments = uri.getPathSegments();
        FragmentManager fm = getSupportFragmentManager();

        if (segments.get(0).compareTo("buttonClick") == 0) {
            if(segments.get(1).compareTo("loginGoogle") == 0) {
                doGoogleLogin();
            } else if(segments.get(1).compareTo("loginFacebook") != 0) {
                if (segments.get(1).compareTo("loginPhone") == 0) {
                    moveToPhoneLoginFragment(null);
                } else if (segments.get(1).compareTo("loginSkip") == 0) {
                    // Opens HomeActivity with "skip-login" set but does not finish this activity,
                    // so Back returns to login.
                    Intent i = new Intent(this,HomeActivity.class);
                    i.putExtra("skip-login", true);
                    startActivity(i);
                } else if(segments.get(1).compareTo("send-login-code") == 0) {
                    LoginPhoneFragment fg = (LoginPhoneFragment)fm.findFragmentByTag("login-phone-fragment");
                    doPhoneNumberVerification(fg.getNumber());
                    // The dialog is shown after verifyPhoneNumber is called; onCodeSent or
                    // onVerificationFailed dismisses it.
                    _dm.showDialog(DialogManager.DialogType.k_eLoading, getSupportFragmentManager(), null,
                            getResources().getString(R.string.message_sending_code));
                } else if(segments.get(1).compareTo("resend-code") == 0) {
                    LoginPhoneFragment fg = (LoginPhoneFragment)fm.findFragmentByTag("login-phone-fragment");
                    // Uses the token from the last onCodeSent, which is null if no code has been
                    // sent yet.
                    resendVerificationCode(fg.getNumber(), _resendToken);
                } else if(segments.get(1).compareTo("verify-code") == 0) {
                    LoginCodeVerificationFragment fg = (LoginCodeVerificationFragment)
                            fm.findFragmentByTag("login-code-verification-fragment");
                    verifyPhoneNumberWithCode(_verificationId, fg.getCode());
                }
            }
        }
    }

    @Override
    public CallbackManager getCallbackManager() {
        // Returns the manager created in onCreate.
        return _fbCallbackManager;
    }

    @Override
    public FacebookCallback<LoginResult> getFacebookCallback() {
        // Returns the callback created in onCreate, which starts handleFacebookAccessToken on
        // success.
        return _fbCallback;
    }

}
