/*
 * Walks each way into the app from SplashActivity: nobody signed in, an account signed in earlier,
 * the server unreachable, Google, Facebook, phone with an SMS code, and Skip. Sign-in screens are
 * answered by taking the intent the app started for a result off the activity's shadow and sending
 * back a result. Phone codes are read back from the log lines the sign-in writes. A login is
 * complete once the activity has started its next activity, and home() waits for that before
 * following it. loadingMessage and shownFragment are also used by SignInRulesTest.
 */
package com.syritra.scorecricket11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.syritra.scorecricket11.core.User;
import com.syritra.scorecricket11.responses.Match;
import com.syritra.scorecricket11.ui.fragments.LoginCodeVerificationFragment;
import com.syritra.scorecricket11.ui.fragments.LoadingDialogFragment;
import com.syritra.scorecricket11.ui.fragments.LoginHomeFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The start and the sign-in jobs, run from SplashActivity. */
public class StartAndSignInTest extends ScreenTestBase {

    @Test
    public void startWithNobodySignedInOpensTheLoginScreen() {
        SplashActivity splash = launch(SplashActivity.class, new Intent());
        // With nobody signed in, the splash screen's next activity is LoginActivity.
        LoginActivity login = follow(splash, LoginActivity.class);

        assertNotNull(login.getSupportFragmentManager().findFragmentByTag(LoginHomeFragment.FRAGMENT_TAG));
        // Shown texts under the decor view, buttons included, so each sign-in choice is found by
        // its label.
        List<String> shown = texts(login);
        assertTrue(shown.toString(), shown.contains("Google"));
        assertTrue(shown.toString(), shown.contains("Facebook"));
        assertTrue(shown.toString(), shown.contains("Phone"));
        assertTrue(shown.toString(), shown.contains("Skip"));
    }

    @Test
    public void theLoginScreenMadeAgainShowsItsStartOnce() {
        // After recreation the restored LoginHomeFragment must not be added a second time.
        LoginActivity login = followAndRecreate(launch(SplashActivity.class, new Intent()), LoginActivity.class);
        // Exactly one fragment with the start tag, counted over all fragments rather than found by
        // tag, which would hide a duplicate.
        assertEquals(1, login.getSupportFragmentManager().getFragments().stream()
                .filter(f -> LoginHomeFragment.FRAGMENT_TAG.equals(f.getTag())).count());
        assertTrue(texts(login).contains("Google"));
    }

    @Test
    public void startWithAUserSignedInEarlierLogsInAndOpensHome() {
        // Signs in the seeded account, waits for the server login, then for the matches and
        // contests to reach the cache.
        HomeActivity home = homeOfSeededUser();
        // A non-empty session id shows the server login completed.
        assertTrue(User.getInstance().getSessionId().length() > 0);
        // "MUM" is a team short name the match rows are expected to show.
        idleUntil("the match rows", () -> viewWithText(home.getWindow().getDecorView(), "MUM") != null);
    }

    @Test
    public void startWithTheServerUnreachableShowsTheNetworkErrorWhoseTapOpensLogin() throws Exception {
        // Stopped before launch, so the splash screen's login request finds no connection.
        StubServer.stop();
        signInEarlierWithGoogle("g-seed", SEED_EMAIL, "Seed User");
        SplashActivity splash = launch(SplashActivity.class, new Intent());
        idleUntil("the network error", () -> errorDialog(splash) != null);
        // Reads the network title and the no-connection message from the app's own strings.
        assertEquals(splash.getString(R.string.title_error_network), dialogTitle(splash));
        assertEquals(splash.getString(R.string.message_error_no_connection), errorMessage(splash));

        // Tapping the dialog's OK is what sends the splash screen on to LoginActivity.
        tapErrorDialog(splash);
        LoginActivity login = follow(splash, LoginActivity.class);
        assertTrue(texts(login).contains("Google"));
    }

    @Test
    public void googleSignInLogsInAndTheServerKnowsTheUser() {
        LoginActivity login = loginScreen();
        tap(login.findViewById(R.id.btn_login_google));
        // Google sign-in runs under request code 9001; a cancel must end in an error dialog with
        // no loading dialog left behind.
        answer(login, 9001, Activity.RESULT_CANCELED, null);
        assertEquals(login.getString(R.string.error_sign_in_failed), errorMessage(login));
        tapErrorDialog(login);
        assertNull(loadingMessage(login));

        tap(login.findViewById(R.id.btn_login_google));
        // An OK result with an account for Ann, which the app turns into a server login.
        answer(login, 9001, Activity.RESULT_OK, GoogleSignIn.resultIntent("g-ann", "ann@example.com", "Ann Example"));
        // The profile shows the name and e-mail the server holds for the new user.
        List<String> profile = profile(home(login));
        assertTrue(profile.toString(), profile.contains("Ann Example"));
        assertTrue(profile.toString(), profile.contains("ann@example.com"));
    }

    @Test
    public void aLaterRunOfTheAppSignsTheSameAccountInAsTheSameServerUser() throws Exception {
        homeOfSeededUser();
        // Clears the auth statics and the User and Locator singletons but leaves StubServer
        // running, so the server still knows the user.
        resetStatics(); // a new run of the app: the sign-in stand-in's users are gone, the server keeps its own
        List<String> profile = profile(homeOfSeededUser());
        // The phone and the 1,250 come from the server's record of the seeded user, so seeing them
        // shows the same server user was found again.
        assertTrue(profile.toString(), profile.contains(SEED_PHONE));
        assertTrue(profile.toString(), profile.contains("1,250"));
    }

    @Test
    public void facebookSignInLogsInAfterACancelAndAnError() {
        LoginActivity login = loginScreen();
        tap(login.findViewById(R.id.btn_login_facebook));
        // A Facebook cancel is silent: no error dialog, and the start fragment stays.
        answer(login, LoginButton.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        settle(100);
        assertNull(errorDialog(login));
        assertNotNull(login.getSupportFragmentManager().findFragmentByTag(LoginHomeFragment.FRAGMENT_TAG));

        tap(login.findViewById(R.id.btn_login_facebook));
        // A Facebook error result shows its own message text.
        answer(login, LoginButton.REQUEST_CODE, Activity.RESULT_OK, LoginButton.errorResult("Facebook is unavailable"));
        assertEquals("Facebook is unavailable", errorMessage(login));
        tapErrorDialog(login);

        tap(login.findViewById(R.id.btn_login_facebook));
        // A success after the cancel and the error still completes the login.
        answer(login, LoginButton.REQUEST_CODE, Activity.RESULT_OK, LoginButton.successResult("fb-42"));
        HomeActivity home = home(login);
        assertTrue(User.getInstance().getSessionId().length() > 0);
        idleUntil("the match rows", () -> viewWithText(home.getWindow().getDecorView(), "MUM") != null);
    }

    @Test
    public void phoneSignInWithTheCodeSentAfterAWrongCodeAndAResend() {
        LoginActivity login = loginScreen();
        tap(login.findViewById(R.id.btn_login_phone));
        ((EditText) login.findViewById(R.id.et_phone_auth_name)).setText("Priya Rao");
        // The number field fills in "+91" once it gets focus, as the next check shows.
        EditText number = login.findViewById(R.id.et_phone_auth_number);
        number.requestFocus();
        assertEquals("+91", number.getText().toString());
        number.append("9000012345");
        View next = login.findViewById(R.id.btn_phone_auth_next);
        assertTrue(next.isEnabled());

        // performClick and executePendingTransactions without idling, so the loading dialog can be
        // read before the send finishes.
        next.performClick();
        login.getSupportFragmentManager().executePendingTransactions();
        assertEquals(login.getString(R.string.message_sending_code), loadingMessage(login));
        // The send completes on another thread, and the code screen replaces the loading dialog.
        idleUntil("the code screen", () -> shownFragment(login, LoginCodeVerificationFragment.FRAGMENT_TAG));
        assertNull(loadingMessage(login));
        // The code logged for this number, read back from the log.
        String first = smsCode("+919000012345");

        // Changing the first digit guarantees a wrong code: 123456 becomes 223456, and 987654
        // becomes 187654.
        enterCode(login, (first.charAt(0) == '1' ? "2" : "1") + first.substring(1));
        assertEquals(login.getString(R.string.error_phone_verification_invalid_code), errorMessage(login));
        tapErrorDialog(login);

        // Counts the log lines before the resend, so the wait below can tell when a new code has
        // been sent.
        int sent = ShadowLog.getLogsForTag("FirebaseAuthStandIn").size();
        tap(login.findViewById(R.id.btn_resend_code));
        idleUntil("a new code", () -> ShadowLog.getLogsForTag("FirebaseAuthStandIn").size() > sent
                && loadingMessage(login) == null);
        // smsCode keeps the last match, so this is the resent code rather than the first.
        enterCode(login, smsCode("+919000012345"));
        List<String> profile = profile(home(login));
        assertTrue(profile.toString(), profile.contains("Priya Rao"));
        assertTrue(profile.toString(), profile.contains("+919000012345"));
    }

    @Test
    public void skipShowsOnlyTheMatchesAndAMatchOpensTeamCreation() {
        HomeActivity home = homeSkippingSignIn();
        // A skipped sign-in gives the pager only the matches page and hides the bottom navigation.
        assertEquals(1, ((ViewPager) home.findViewById(R.id.vp_home_nav)).getAdapter().getCount());
        assertEquals(View.GONE, home.findViewById(R.id.bottom_nav_home).getVisibility());

        idleUntil("the match rows", () -> home.findViewById(R.id.li_match_1) != null);
        View row = home.findViewById(R.id.li_match_1);
        // The row's tag holds its Match, so the id can be checked against what the next screen
        // receives.
        String matchId = ((Match) row.getTag()).id;
        tap(row);
        CreateTeamActivity create = follow(home, CreateTeamActivity.class);
        // The tapped match's id reaches CreateTeamActivity through the "match-id" extra.
        assertEquals(matchId, create.getIntent().getStringExtra("match-id"));
    }

    private static LoginActivity loginScreen() {
        return follow(launch(SplashActivity.class, new Intent()), LoginActivity.class);
    }

    /** Plays the sign-in screen: answers the request the app started last (taken off both started lists). */
    private static void answer(Activity a, int requestCode, int resultCode, Intent data) {
        // Robolectric keeps separate queues of started intents and intents started for a result;
        // both are taken here, so a later follow() cannot pick up the sign-in intent.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        // Both queues must hold the same intent, which shows it was the last one started.
        assertEquals(started.intent, shadowOf(a).getNextStartedActivity());
        assertEquals(requestCode, started.requestCode);
        // Delivers the result as the sign-in screen would, and the idle then runs the app's
        // handling of it.
        shadowOf(a).receiveResult(started.intent, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static HomeActivity home(LoginActivity login) {
        // peek rather than get, so follow() below can still take the intent and check that it
        // names HomeActivity.
        idleUntil("the server login", () -> shadowOf(login).peekNextStartedActivity() != null);
        return follow(login, HomeActivity.class);
    }

    /** Opens the profile page and returns what it shows once the server's user data is there. */
    private static List<String> profile(HomeActivity home) {
        tap(home.findViewById(R.id.menu_nav_profile));
        // A shown, non-empty name means the server's user data has arrived; the page alone could
        // be shown before that.
        idleUntil("the profile", () -> {
            TextView name = home.findViewById(R.id.tv_profile_name);
            return name != null && name.isShown() && name.getText().length() > 0;
        });
        return texts(home);
    }

    private static String dialogTitle(FragmentActivity a) {
        return ((TextView) errorDialog(a).getView().findViewById(R.id.tv_dialog_title)).getText().toString();
    }

    /** The message of the loading dialog on screen, or null (found by class: a re-shown one may lose its tag). */
    static String loadingMessage(FragmentActivity a) {
        // Searched by class over all fragments, since a re-shown dialog may have lost its tag.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof LoadingDialogFragment && f.isAdded() && ((LoadingDialogFragment) f).getDialog().isShowing())
                return ((TextView) f.getView().findViewById(R.id.tv_loading_message)).getText().toString();
        return null;
    }

    static boolean shownFragment(FragmentActivity a, String tag) {
        Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
        // Resumed and shown on screen, not merely added or on the back stack.
        return f != null && f.isResumed() && f.getView() != null && f.getView().isShown();
    }

    /** The latest code the Firebase stand-in "sent by SMS" to number. */
    private static String smsCode(String number) {
        String code = null;
        // Pattern.quote keeps the number's '+' from being read as a regex quantifier; the code is
        // exactly six digits.
        Pattern p = Pattern.compile("SMS to " + Pattern.quote(number) + ": verification code (\\d{6})");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAuthStandIn")) {
            Matcher m = p.matcher(item.msg);
            // matches() must cover the whole message; a later match overwrites an earlier one, so
            // the newest code wins.
            if (m.matches())
                code = m.group(1);
        }
        // Fails the test if no code was sent to this number at all.
        assertNotNull("no code sent to " + number, code);
        return code;
    }

    private static void enterCode(LoginActivity login, String code) {
        ((EditText) login.findViewById(R.id.et_verification_code)).setText(code);
        // The tap also idles the main looper, so a wrong-code error dialog is showing before the
        // caller asserts.
        tap(login.findViewById(R.id.btn_verify_code));
    }
}
