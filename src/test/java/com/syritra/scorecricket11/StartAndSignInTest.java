package com.syritra.scorecricket11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.syritra.scorecricket11.core.User;
import com.syritra.scorecricket11.ui.fragments.LoginHomeFragment;

import org.junit.Test;

import java.util.List;

/** J1 to J5: the start and the sign-in jobs, run from SplashActivity. */
public class StartAndSignInTest extends ScreenTestBase {

    @Test
    public void startWithNobodySignedInOpensTheLoginScreen() {
        SplashActivity splash = launch(SplashActivity.class, new Intent());
        LoginActivity login = follow(splash, LoginActivity.class);

        assertNotNull(login.getSupportFragmentManager().findFragmentByTag(LoginHomeFragment.FRAGMENT_TAG));
        List<String> shown = texts(login);
        assertTrue(shown.toString(), shown.contains("Google"));
        assertTrue(shown.toString(), shown.contains("Facebook"));
        assertTrue(shown.toString(), shown.contains("Phone"));
        assertTrue(shown.toString(), shown.contains("Skip"));
    }

    @Test
    public void startWithAUserSignedInEarlierLogsInAndOpensHome() {
        HomeActivity home = homeOfSeededUser();
        assertTrue(User.getInstance().getSessionId().length() > 0);
        idleUntil("the match rows", () -> viewWithText(home.getWindow().getDecorView(), "MUM") != null);
    }
}
