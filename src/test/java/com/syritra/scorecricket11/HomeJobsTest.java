/*
 * Drives HomeActivity through its home, My Leagues and profile pages as the seeded user. The tests
 * check the texts each list row shows, the activity or dialog that a tap opens, and that the
 * bottom navigation and the page view stay in step. Each test starts from homeOfSeededUser.
 * Because rows and dialogs fill in after loading, the tests wait with idleUntil or awaitRow
 * instead of asserting at once. The private helpers wrap the shared steps: leaguesTab opens My
 * Leagues and picks a tab, dialog waits for a tagged fragment's view and checks its class, and
 * awaitRow waits for a row's exact texts and shows the difference if they never appear.
 */
package com.syritra.scorecricket11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.syritra.scorecricket11.core.Locator;
import com.syritra.scorecricket11.responses.PlayerList;
import com.syritra.scorecricket11.ui.fragments.LeaderboardDialogFragment;
import com.syritra.scorecricket11.ui.fragments.MyTeamsDialogFragment;
import com.syritra.scorecricket11.ui.fragments.WinningBreakupDialogFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** The home pages as the signed-in seeded user of the stand-in runs them. */
@Config(qualifiers = "h1200dp") // a screen tall enough to show a match with all its contests
public class HomeJobsTest extends ScreenTestBase {

    @Test
    public void upcomingMatchesTickOpenTheirContestsAndTheNavigationKeepsInStep() {
        HomeActivity home = homeOfSeededUser();
        ListView lv = home.findViewById(R.id.lv_matches);
        // Rows appear only after loading, so the test waits for both matches before reading them.
        idleUntil("the upcoming matches", () -> lv.getChildCount() == 2);
        List<String> m1 = texts(lv.getChildAt(0)), m2 = texts(lv.getChildAt(1));
        // Only a sublist is compared, so later texts in the row are left unchecked; the first
        // argument prints the whole row if the comparison fails.
        assertEquals(m1.toString(), Arrays.asList("T", "2", "0", "Premier Cricket League Match 21", "MUM", "vs", "CHE",
                "Starts in", "04"), m1.subList(0, 9));
        // Texts 13 to 16 pair each caption with its value: spots, then prize.
        assertEquals(Arrays.asList("Spots", "77", "Prize", "485"), m1.subList(13, 17));
        assertEquals(m2.toString(), Arrays.asList("O", "D", "I", "Metro One-Day Cup 2nd ODI", "DEL", "vs", "KOL",
                "Starts in", "28"), m2.subList(0, 9));
        assertEquals(Arrays.asList("Spots", "127", "Prize", "730"), m2.subList(13, 17));

        // The countdown text is captured first, so a tick shows up as a change from this value.
        String before = countdown(lv.getChildAt(0));
        idleUntil("the countdown to tick", () -> !before.equals(countdown(lv.getChildAt(0))));

        // Tapping a match row opens ContestActivity with the match id as the match-id extra.
        tap(lv.getChildAt(0));
        assertEquals("m1", follow(home, ContestActivity.class).getIntent().getStringExtra("match-id"));

        BottomNavigationView nav = home.findViewById(R.id.bottom_nav_home);
        ViewPager pages = home.findViewById(R.id.vp_home_nav);
        // Navigation must drive the pages, since selecting Leagues moves them to index 1. The
        // pages must also drive navigation, since paging to 2 and then 0 selects Profile and then
        // Home.
        nav.setSelectedItemId(R.id.menu_nav_leagues);
        settle(100);
        assertEquals(1, pages.getCurrentItem());
        pages.setCurrentItem(2);
        settle(100);
        assertEquals(R.id.menu_nav_profile, nav.getSelectedItemId());
        pages.setCurrentItem(0);
        settle(100);
        assertEquals(R.id.menu_nav_home, nav.getSelectedItemId());
    }

    @Test
    public void joinedTabExpandsIntoContestsWithTeamsPayoutsAndDetail() {
        HomeActivity home = homeOfSeededUser();
        ExpandableListView elv = leaguesTab(home, "Joined", R.id.elv_my_leagues_joined);
        // Before expansion, the Joined tab lists only the one match.
        idleUntil("the joined match", () -> elv.getChildCount() == 1);
        List<String> match = texts(elv.getChildAt(0));
        assertEquals(match.toString(), Arrays.asList("T", "2", "0", "Premier Cricket League Match 21", "MUM", "vs", "CHE"),
                match.subList(0, 7));
        assertEquals(Arrays.asList("Contests", "2", "Teams", "2"), match.subList(13, 17));

        // Expanding the match adds its two joined contests as rows 1 and 2.
        tap(elv.getChildAt(0));
        // Row 1 is a multiple-team contest joined with two teams, so its button reads My Teams
        // (2); row 2 is single-team and lists no such text.
        awaitRow(elv, 1, "Prize Pool", "350", "Winners", "5", "Entry", "25", "4 / 20 joined", "Multiple Teams",
                "Confirmed", "2", "Teams", "My Teams (2)");
        awaitRow(elv, 2, "Prize Pool", "45", "Winners", "1", "Entry", "10", "2 / 5 joined", "Single Team",
                "Needs to Fill", "1", "Team");

        // The previews need the match's players, fetched with its contests when the match expanded.
        idleUntil("the match's players", () -> Locator.getInstance().getCache().get(PlayerList.getKey("m1")) != null);
        // The teams button on the first contest row opens MyTeamsDialogFragment.
        tap(elv.getChildAt(1).findViewById(R.id.btn_show_teams));
        View teams = dialog(home, MyTeamsDialogFragment.FRAGMENT_TAG, MyTeamsDialogFragment.class);
        // Player names fill in after the dialog opens, so the test waits for one of them.
        idleUntil("the first team's players", () -> texts(teams).contains("Vignesh Raman"));
        // The 24 texts are the team name, eleven players each followed by a number, then Edit
        // Team.
        assertEquals("Team 1 (T1), Vignesh Raman, 216, Senthil Kumar, 526, Sanjay Venkat, 382, Varun Shetty, 592, "
                + "Aditya Kulkarni, 562, Omkar Joshi, 358, Gokul Anand, 442, Pranav Salvi, 556, Tushar Gaikwad, 350, "
                + "Dinesh Murugan, 168, Bala Subramani, 348, Edit Team", String.join(", ", texts(teams).subList(0, 24)));
        ((ViewPager) teams.findViewById(R.id.vp_my_teams_90)).setCurrentItem(1);
        settle(100);
        // Paging to index 1 replaces the team name with the second team's.
        assertEquals("Team 2 (T2)", ((TextView) teams.findViewById(R.id.tv_team_name)).getText().toString());

        // The payouts dialog uses the leaderboard-dialog-fragment tag, so only the class check in
        // dialog tells it apart from a leaderboard.
        tap(elv.getChildAt(1).findViewById(R.id.btn_payouts));
        // Ranks 1 and 2 each have their own prize, and ranks 3 to 5 share 40.
        assertEquals(Arrays.asList("Winners - 5", "1", "150", "2", "80", "3 - 5", "40"),
                texts(dialog(home, "leaderboard-dialog-fragment", WinningBreakupDialogFragment.class)));

        // Tapping the contest row itself, not a button, opens ContestActivity with both the
        // contest and the match id.
        tap(elv.getChildAt(2));
        Intent detail = follow(home, ContestActivity.class).getIntent();
        assertEquals("c14", detail.getStringExtra("contest-id"));
        assertEquals("m1", detail.getStringExtra("match-id"));
    }

    @Test
    public void liveTabShowsScoresRanksContestsLeaderboardAndBreakup() {
        HomeActivity home = homeOfSeededUser();
        ExpandableListView elv = leaguesTab(home, "Live", R.id.elv_my_leagues_live);
        // The live match row carries both innings scores and the user's best rank across its
        // contests.
        awaitRow(elv, 0, "T", "2", "0", "Premier Cricket League Match 20", "MUM", "vs", "DEL", "MUM", "178/6",
                "(20.0 ov)", "DEL", "92/3", "(10.4 ov)", "Contests", "3", "Best rank", "2");

        elv.performItemClick(elv.getChildAt(0), 0, 0); // a tap on the row, as the list reports it
        awaitRow(elv, 1, "Prize Pool", "180", "Entry", "20", "Multiple Teams", "Confirmed", "2", "Teams",
                "Best team", "T2", "Points", "511", "Rank", "5", "Leaderboard");
        // A free contest shows Free in place of an entry fee, and a prize pool of 0.
        awaitRow(elv, 2, "Prize Pool", "0", "Entry", "Free", "Multiple Teams", "Confirmed", "1", "Team",
                "Best team", "T2", "Points", "511", "Rank", "2", "Leaderboard");
        awaitRow(elv, 3, "Prize Pool", "45", "Entry", "25", "Single Team", "Needs to Fill", "1", "Team",
                "Best team", "T1", "Points", "504", "Rank", "2", "Leaderboard");

        // The leaderboard rows load after the dialog opens, so the test waits for one known name
        // and its points.
        tap(elv.getChildAt(1).findViewById(R.id.btn_show_leaderboard));
        View board = dialog(home, "leaderboard-dialog-fragment", LeaderboardDialogFragment.class);
        idleUntil("the leaderboard", () -> texts(board).containsAll(Arrays.asList("Kabir Malik (T1)", "631")));

        // Tapping the row body, rather than its leaderboard button, shows the winning breakup
        // under the same tag.
        tap(elv.getChildAt(1));
        // Rank 1 takes 100, and ranks 2 and 3 take 40 each.
        assertEquals(Arrays.asList("Winners - 3", "1", "100", "2 - 3", "40"),
                texts(dialog(home, "leaderboard-dialog-fragment", WinningBreakupDialogFragment.class)));
    }

    @Test
    public void completedTabShowsResultWinningsAndContests() {
        HomeActivity home = homeOfSeededUser();
        ExpandableListView elv = leaguesTab(home, "Completed", R.id.elv_my_leagues_completed);
        // A completed match shows its result text and the amount won where a live match shows
        // scores.
        awaitRow(elv, 0, "O", "D", "I", "Metro One-Day Cup 1st ODI", "CHE", "vs", "KOL",
                "Chennai Cyclones won by 4 wickets.", "Contests", "3", "Teams", "1", "Won", "285");

        elv.performItemClick(elv.getChildAt(0), 0, 0);
        // Completed contest rows show what the user won; the free contest shows 0.
        awaitRow(elv, 1, "Prize Pool", "35", "Entry", "10", "Single Team", "Needs to Fill", "1", "Team",
                "You won", "35", "Leaderboard");
        awaitRow(elv, 2, "Prize Pool", "470", "Entry", "50", "Multiple Teams", "Confirmed", "1", "Team",
                "You won", "250", "Leaderboard");
        awaitRow(elv, 3, "Prize Pool", "0", "Entry", "Free", "Multiple Teams", "Confirmed", "1", "Team",
                "You won", "0", "Leaderboard");

        tap(elv.getChildAt(2).findViewById(R.id.btn_show_leaderboard));
        View board = dialog(home, "leaderboard-dialog-fragment", LeaderboardDialogFragment.class);
        // Points of a thousand or more are shown grouped, as 1,031.
        idleUntil("the leaderboard", () -> texts(board).containsAll(Arrays.asList("Seed User (T1)", "1,031")));
    }

    @Test
    public void profileShowsTheServersUserAndLogOutReturnsToLogin() {
        HomeActivity home = homeOfSeededUser();
        ((BottomNavigationView) home.findViewById(R.id.bottom_nav_home)).setSelectedItemId(R.id.menu_nav_profile);
        // Gives the profile page time to bind before its texts are read.
        settle(200);
        assertEquals("Seed User", text(home, R.id.tv_profile_name));
        assertEquals(SEED_PHONE, text(home, R.id.tv_profile_phone));
        assertEquals(SEED_EMAIL, text(home, R.id.tv_profile_email));
        // Coins earned are shown with grouping, as 1,250.
        assertEquals("1,250", text(home, R.id.tv_profile_coins_earned));
        assertEquals("400", text(home, R.id.tv_profile_coins_redeemed));
        assertEquals("10", text(home, R.id.tv_profile_contests_played));
        assertEquals("2", text(home, R.id.tv_profile_contests_won));

        // Logging out opens LoginActivity and finishes home.
        tap(home.findViewById(R.id.btn_logout));
        follow(home, LoginActivity.class);
        assertTrue(home.isFinishing());
        // A fresh splash launch also goes to login, so the logout outlasts the current screens.
        SplashActivity splash = launch(SplashActivity.class, new Intent());
        follow(splash, LoginActivity.class);
    }

    @Test
    public void myLeaguesTabsOpenBeforeTheUsersContestsArrive() throws Exception {
        // Login has finished, but HomeActivity is not yet followed, so stopping the server here
        // leaves the user's contests unfetched.
        SplashActivity splash = splashAfterSeededUsersLogin();
        StubServer.stop();
        HomeActivity home = follow(splash, HomeActivity.class);
        // Opening both tabs before any data has arrived must not fail; making these calls is the
        // check.
        leaguesTab(home, "Live", R.id.elv_my_leagues_live);
        leaguesTab(home, "Completed", R.id.elv_my_leagues_completed);
        // The failed fetch surfaces as an error dialog carrying the no-connection message.
        idleUntil("the network error", () -> errorDialog(home) != null);
        assertEquals(home.getString(R.string.message_error_no_connection), errorMessage(home));
    }

    /** My Leagues from the bottom navigation, then the tab titled title, whose list has id listId. */
    private static ExpandableListView leaguesTab(HomeActivity home, String title, int listId) {
        ((BottomNavigationView) home.findViewById(R.id.bottom_nav_home)).setSelectedItemId(R.id.menu_nav_leagues);
        // Gives the page change time to reach My Leagues before the tab strip is searched.
        settle(100);
        // The tap goes to the parent of the matching title text, not the text view itself.
        tap((View) viewWithText(home.findViewById(R.id.tl_my_leagues), title).getParent());
        return home.findViewById(listId);
    }

    /** The view of the dialog shown last under tag, checked to be a cls. */
    private static View dialog(HomeActivity a, String tag, Class<? extends Fragment> cls) {
        // Waits for the fragment's view as well as the fragment, since a fragment can be found
        // before its view exists.
        idleUntil(tag, () -> {
            Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.getView() != null;
        });
        Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
        // Two dialog classes share leaderboard-dialog-fragment, so the class check tells which one
        // is showing.
        assertEquals(cls, f.getClass());
        return f.getView();
    }

    /** Waits until row i of the list shows exactly the texts expected. */
    private static void awaitRow(ListView list, int i, String... expected) {
        List<String> want = Arrays.asList(expected);
        try {
            // The row must exist and match exactly, so extra or missing texts keep the wait going.
            idleUntil("row " + i + " " + want, () -> list.getChildCount() > i && texts(list.getChildAt(i)).equals(want));
        } catch (AssertionError e) {
            // On timeout this compares directly, so the failure lists the expected and actual
            // texts, or null if the row never appeared; if they match by now, the original error
            // is rethrown.
            assertEquals(want, list.getChildCount() > i ? texts(list.getChildAt(i)) : null);
            throw e;
        }
    }

}
