/*
 * Checks the rules under the sign-in jobs: when the phone form's Next button is enabled, how
 * DialogManager queues loading dialogs and drops extra error dialogs, what titles, messages and
 * categories ProxyExceptionHandler gives network errors, and how a request refused by StubServer
 * is shown. The activities run under Robolectric against the StubServer that the base class starts
 * fresh for each test. After each step the tests idle the main looper, so that posted fragment
 * work has run before anything is asserted.
 */
package com.syritra.scorecricket11;

import static com.syritra.scorecricket11.StartAndSignInTest.loadingMessage;
import static com.syritra.scorecricket11.StartAndSignInTest.shownFragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.syritra.scorecricket11.core.DialogManager;
import com.syritra.scorecricket11.core.DialogManager.DialogType;
import com.syritra.scorecricket11.core.ExceptionHandler.ExceptionCategory;
import com.syritra.scorecricket11.core.Locator;
import com.syritra.scorecricket11.core.ProxyExceptionHandler;
import com.syritra.scorecricket11.ui.fragments.LoginPhoneFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the sign-in jobs rest on: the phone form, the dialogs, network errors and server refusals. */
public class SignInRulesTest extends ScreenTestBase {

    @Test
    public void phoneNextNeedsANameAndTenCharactersAndAnInvalidNumberIsRefused() {
        // Nobody is signed in, so the splash screen goes on to LoginActivity.
        LoginActivity login = follow(launch(SplashActivity.class, new Intent()), LoginActivity.class);
        tap(login.findViewById(R.id.btn_login_phone));
        EditText name = login.findViewById(R.id.et_phone_auth_name);
        EditText number = login.findViewById(R.id.et_phone_auth_number);
        View next = login.findViewById(R.id.btn_phone_auth_next);

        // Each edit is followed by a focus change or an editor action before the check; those are
        // the points at which this test expects Next's state to be updated.
        number.requestFocus();
        assertFalse(next.isEnabled());
        // The number field already holds "+91", so this makes 9 characters, one short of the 10
        // needed.
        number.append("123456");
        number.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse("a number without a name", next.isEnabled());
        name.setText("Ravi");
        name.requestFocus();
        assertFalse("9 characters", next.isEnabled());
        // "+911234567" is now 10 characters, and with a name Next turns on.
        number.append("7");
        number.requestFocus();
        assertTrue("a name and 10 characters", next.isEnabled());
        // Clearing the name turns Next off again even though the number is long enough.
        name.setText("");
        name.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertFalse("no name", next.isEnabled());

        name.setText("Ravi");
        // 23 characters pass the length rule, so Next is enabled, but the number is refused once
        // Next is tapped.
        number.append("8901234567890");
        number.onEditorAction(EditorInfo.IME_ACTION_DONE);
        tap(next);
        // The refusal happens before any sending starts: an error dialog, no loading dialog, and
        // the phone form stays on screen.
        assertEquals(login.getString(R.string.error_invalid_phone_number), errorMessage(login));
        assertNull(loadingMessage(login));
        assertTrue(shownFragment(login, LoginPhoneFragment.FRAGMENT_TAG));
    }

    @Test
    public void oneLoadingDialogAtATimeAndOneErrorDialog() {
        ActivityController<LoginActivity> c = followed(launch(SplashActivity.class, new Intent()), LoginActivity.class);
        LoginActivity login = c.get();
        DialogManager dm = Locator.getInstance().getDialogManager();
        FragmentManager fm = login.getSupportFragmentManager();

        // Three loading requests while none is shown: the first is shown and the repeated "second"
        // is queued only once.
        dm.showDialog(DialogType.k_eLoading, fm, null, "first");
        dm.showDialog(DialogType.k_eLoading, fm, null, "second");
        dm.showDialog(DialogType.k_eLoading, fm, null, "second");
        idle();
        assertEquals("first", loadingMessage(login));
        dm.dismissDialog(DialogType.k_eLoading);
        idle();
        // Dismissing the shown loading dialog brings up the next one queued.
        assertEquals("second", loadingMessage(login));
        dm.dismissDialog(DialogType.k_eLoading);
        idle();
        assertNull("the repeated message was queued once", loadingMessage(login));

        // Error dialogs are not queued: an error asked for while one is showing is dropped.
        dm.showDialog(DialogType.k_eError, fm, "ERROR", "one");
        dm.showDialog(DialogType.k_eError, fm, "ERROR", "two");
        idle();
        assertEquals("one", errorMessage(login));
        tapErrorDialog(login);
        assertNull("the second error was dropped", errorDialog(login));
        dm.showDialog(DialogType.k_eError, fm, "ERROR", "three");
        idle();
        assertEquals("three", errorMessage(login));

        // A reply that arrives after the user has left the screen, which has saved its state.
        tapErrorDialog(login);
        // The late case: a loading dialog is up, then the activity is paused, has its state saved
        // and is stopped.
        dm.showDialog(DialogType.k_eLoading, fm, null, "late");
        idle();
        c.pause().saveInstanceState(new Bundle()).stop();
        // The dismissal and the new error arrive while the activity is stopped, after its state
        // has been saved.
        dm.dismissDialog(DialogType.k_eLoading);
        dm.showDialog(DialogType.k_eError, fm, "ERROR", "late error");
        // Once resumed, the stale loading dialog must be gone and the late error must be showing.
        c.start().resume();
        idle();
        assertNull(loadingMessage(login));
        assertEquals("late error", errorMessage(login));
    }

    @Test
    public void networkErrorsGetTheirTitleMessageAndCategory() {
        Context c = RuntimeEnvironment.getApplication();
        // Built directly; no activity is involved.
        ProxyExceptionHandler proxy = new ProxyExceptionHandler(c);
        List<ExceptionCategory> got = new ArrayList<>();
        // Collects the category that each handleException call passes on, in call order.
        proxy.setExceptionHandler(got::add);
        String network = c.getString(R.string.title_error_network);
        // A Volley error that is neither a timeout nor a missing connection.
        ServerError other = new ServerError();
        Exception plain = new IllegalStateException("bad reply");

        assertEquals(network, proxy.getTitle(new TimeoutError()));
        assertEquals(c.getString(R.string.message_error_socket_timeout), proxy.getMessage(new TimeoutError()));
        assertEquals(network, proxy.getTitle(new NoConnectionError()));
        assertEquals(c.getString(R.string.message_error_no_connection), proxy.getMessage(new NoConnectionError()));
        // Any Volley error gets the network title; only the two known kinds get their own message,
        // and others fall back to toString.
        assertEquals(network, proxy.getTitle(other));
        assertEquals(other.toString(), proxy.getMessage(other));
        // A non-Volley exception gets the title "ERROR" and its own message.
        assertEquals("ERROR", proxy.getTitle(plain));
        assertEquals("bad reply", proxy.getMessage(plain));

        // The same order as the categories expected below.
        for (Exception ex : new Exception[] {new TimeoutError(), new NoConnectionError(), other, plain})
            proxy.handleException(ex);
        // Timeouts and missing connections each get their own category; ServerError and the plain
        // exception both fall into k_eUnknown.
        assertEquals(Arrays.asList(ExceptionCategory.k_eConnetionTimedOut, ExceptionCategory.k_eNoConnection,
                ExceptionCategory.k_eUnknown, ExceptionCategory.k_eUnknown), got);
    }

    @Test
    public void aServerRefusalShowsTheServersMessage() throws Exception {
        HomeActivity home = homeOfSeededUser();
        // A fresh server knows no session: the next request that needs one is refused.
        StubServer.stop();
        StubServer.start();
        // Opening the profile page makes a request that needs the session.
        tap(home.findViewById(R.id.menu_nav_profile));
        idleUntil("the refusal", () -> errorDialog(home) != null);
        // The text shown is the server's own refusal message, not a generic network text.
        assertEquals("Your session has expired. Please sign in again.", errorMessage(home));
    }

    /**
     * Runs only the work already posted to the main looper; it does not wait for replies from
     * other threads, which idleUntil does.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
