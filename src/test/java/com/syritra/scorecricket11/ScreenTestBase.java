package com.syritra.scorecricket11;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.PhoneAuthProvider;
import com.syritra.scorecricket11.core.Locator;
import com.syritra.scorecricket11.core.User;
import com.syritra.scorecricket11.responses.MatchList;
import com.syritra.scorecricket11.responses.MyContests;
import com.syritra.scorecricket11.ui.fragments.ErrorDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What every screen test needs: a fresh Score11 API stand-in from its seed, process-wide
 * singletons reset (they outlive a test in Robolectric's sandbox), and the host's part of running
 * activities: idling the main looper while replies arrive and starting the activity an intent
 * names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {

    @Before
    public void startApp() throws Exception {
        resetStatics();
        StubServer.start();
    }

    @After
    public void stopServer() throws Exception {
        StubServer.stop();
    }

    static void resetStatics() throws Exception {
        setStatic(Locator.class, "_instance", null);
        setStatic(User.class, "_instance", null);
        setStatic(FirebaseAuth.class, "users", null);
        setStatic(FirebaseAuth.class, "currentUser", null);
        setStatic(PhoneAuthProvider.class, "pendingCodes", null);
    }

    static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs the main looper until cond holds; replies of the stand-in arrive on other threads. */
    static void idleUntil(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (cond.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets pending replies and posted work run for about ms milliseconds. */
    static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        idleUntil(ms + " ms to pass", () -> System.currentTimeMillis() >= end);
    }

    static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return started(cls, intent).get();
    }

    /** As launch, with the host's controller of the activity. */
    static <T extends Activity> ActivityController<T> started(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    /** Starts, as the host would, the activity that from asked for last. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        return followed(from, expected).get();
    }

    /** As follow, with the host's controller of the activity. */
    static <T extends Activity> ActivityController<T> followed(Activity from, Class<T> expected) {
        return started(expected, nextIntent(from, expected));
    }

    /** The intent of the activity that from asked for last, checked to name expected. */
    static Intent nextIntent(Activity from, Class<? extends Activity> expected) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started by " + from.getClass().getSimpleName(), i);
        if (!i.getComponent().getClassName().equals(expected.getName()))
            fail("expected " + expected.getSimpleName() + ", started " + i.getComponent().getClassName());
        return i;
    }

    /** As follow, then the host makes the activity again from its saved state, as on a configuration change. */
    static <T extends Activity> T followAndRecreate(Activity from, Class<T> expected) {
        ActivityController<T> c = followed(from, expected);
        c.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    /** The error or info dialog the DialogManager shows, or null. */
    static ErrorDialogFragment errorDialog(FragmentActivity a) {
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("error-fragment");
        return f != null && f.isAdded() && f.getView() != null ? (ErrorDialogFragment) f : null;
    }

    static String errorMessage(FragmentActivity a) {
        ErrorDialogFragment f = errorDialog(a);
        return f == null ? null : ((TextView) f.getView().findViewById(R.id.tv_dialog_message)).getText().toString();
    }

    static void tapErrorDialog(FragmentActivity a) {
        errorDialog(a).getView().findViewById(R.id.btn_dialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Texts of the shown TextViews (buttons included) under v. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown())
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), out);
    }

    static List<String> texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /** The seeded user of the API stand-in, whom a sign-in with this e-mail takes over. */
    static final String SEED_EMAIL = "seed.user@example.com";
    static final String SEED_PHONE = "+919876543210";

    /** Signs in to the Firebase stand-in with a Google account, as if done earlier in the process. */
    static void signInEarlierWithGoogle(String id, String email, String name) {
        String token = GoogleSignIn.getSignedInAccountFromIntent(GoogleSignIn.resultIntent(id, email, name))
                .getResult().getIdToken();
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(token, null));
    }

    /** The signed-in start for the seeded user: SplashActivity, server login, HomeActivity with its data. */
    static HomeActivity homeOfSeededUser() {
        return seededUsersHome().get();
    }

    /** As homeOfSeededUser, with the host's controller of the HomeActivity. */
    static ActivityController<HomeActivity> seededUsersHome() {
        ActivityController<HomeActivity> home = followed(splashAfterSeededUsersLogin(), HomeActivity.class);
        idleUntil("matches and the user's contests",
                () -> Locator.getInstance().getCache().get(MatchList.getKey()) != null
                        && Locator.getInstance().getCache().get(MyContests.getKey()) != null);
        settle(200);
        return home;
    }

    /** SplashActivity for the seeded user, signed in earlier, once its server login is done. */
    static SplashActivity splashAfterSeededUsersLogin() {
        signInEarlierWithGoogle("g-seed", SEED_EMAIL, "Seed User");
        SplashActivity splash = launch(SplashActivity.class, new Intent());
        idleUntil("the server login", () -> shadowOf(splash).peekNextStartedActivity() != null);
        return splash;
    }

    /** Skipping sign-in: SplashActivity, LoginActivity, Skip, HomeActivity with the matches. */
    static HomeActivity homeSkippingSignIn() {
        LoginActivity login = follow(launch(SplashActivity.class, new Intent()), LoginActivity.class);
        login.findViewById(R.id.btn_login_skip).performClick();
        HomeActivity home = follow(login, HomeActivity.class);
        idleUntil("the matches", () -> Locator.getInstance().getCache().get(MatchList.getKey()) != null);
        settle(200);
        return home;
    }

    /** The first shown view under root whose text is text, or null. */
    static View viewWithText(View root, String text) {
        if (!root.isShown())
            return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()))
            return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (v != null)
                    return v;
            }
        return null;
    }

    /** Taps the view, then lets what it started run. */
    static void tap(View v) {
        assertNotNull(v);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first ancestor of v (or v) with this id, e.g. the row a text stands in. */
    static View rowOf(View v, int id) {
        while (v.getId() != id)
            v = (View) v.getParent();
        return v;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A row's countdown as hh:mm:ss. */
    static String countdown(View row) {
        return ((TextView) row.findViewById(R.id.tv_hh)).getText() + ":" + ((TextView) row.findViewById(R.id.tv_mm)).getText()
                + ":" + ((TextView) row.findViewById(R.id.tv_ss)).getText();
    }

    /** Taps the match row showing teamA on page 0 and opens its contests. */
    static ContestActivity contestsOf(HomeActivity home, String teamA) {
        idleUntil("the match rows", () -> viewWithText(home.getWindow().getDecorView(), teamA) != null);
        tap(rowOf(viewWithText(home.getWindow().getDecorView(), teamA), R.id.li_match_1));
        ContestActivity a = follow(home, ContestActivity.class);
        idleUntil("the contest rows", () -> viewWithText(a.getWindow().getDecorView(), "Mega Contest") != null);
        return a;
    }
}
