/*
 * Drives the contest screens end to end under Robolectric against a local StubServer loaded from
 * seed data, asserting on visible texts, view tags and started intents. Helpers find views by id
 * plus the id of the Contest or Player in their tag, build a valid eleven through the
 * team-creation steps, and restart the app as a new Google user. Each test follows the activities
 * the app starts and waits on the main looper with idleUntil before asserting, because each tap
 * depends on a server reply the step before it asked for.
 */
package com.syritra.scorecricket11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.syritra.scorecricket11.core.Locator;
import com.syritra.scorecricket11.responses.Contest;
import com.syritra.scorecricket11.responses.MyContests;
import com.syritra.scorecricket11.responses.Player;
import com.syritra.scorecricket11.responses.PlayerList;
import com.syritra.scorecricket11.ui.fragments.ContestDetailFragment;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The contest jobs, from HomeActivity reached through sign-in (or skip).
 * Seed (stubs/server/seed.json): the seeded user has teams T1 (t1) and T2 (t2) for m1 MUM v CHE;
 * c11 multiple (t1, t2 joined, 4/20), c12 single (1/2, not joined), c13 practice, c14 single (t1).
 */
@Config(qualifiers = "h1600dp") // tall enough for every contest row of a match
public class ContestJobsTest extends ScreenTestBase {

    /** The shown view under root with this id whose tag is the contest or player with this id. */
    static View tagged(View root, int id, String tagId) {
        // Depth-first search: this view is checked first, then each child in order, and the first
        // match wins. The tag may be a Contest or a Player; any other tag never matches.
        Object t = root.getTag();
        String tid = t instanceof Contest ? ((Contest) t).id : t instanceof Player ? ((Player) t).id : null;
        // isShown skips views in hidden pages or collapsed groups that lists may still hold, so a
        // tap lands on a view the user could see.
        if (root.getId() == id && tagId.equals(tid) && root.isShown())
            return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = tagged(((ViewGroup) root).getChildAt(i), id, tagId);
                if (v != null)
                    return v;
            }
        return null;
    }

    static View contestRow(Activity a, String cid) {
        // For example, contestRow(a, "c12") returns the shown row of contest c12, or null while
        // none is shown.
        return tagged(a.getWindow().getDecorView(), R.id.li_contest_1, cid);
    }

    static View teamRow(Activity a, String name) {
        return rowOf(viewWithText(a.getWindow().getDecorView(), name), R.id.li_team_1);
    }

    static View dialogView(FragmentActivity a, String tag) {
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        // Null both when no dialog has that tag and when the dialog has no view yet, so callers
        // can poll on it.
        return d == null ? null : d.getView();
    }

    /** The team-creation steps: a valid m1 team (captain mum01, vice-captain mum02) picked and confirmed. */
    static CreateTeamActivity buildTeam(CreateTeamActivity ct) {
        // The first step's button may appear only after the activity's data arrives, so the wait
        // comes before any tap.
        idleUntil("the players", () -> ct.findViewById(R.id.btn_create_team_next) != null);
        tap(ct.findViewById(R.id.btn_create_team_next));
        // roles and team are parallel: row r of team lists the player ids picked under role tab r,
        // 1 + 4 + 2 + 4 = 11 players in all.
        int[] roles = {R.id.ib_wk, R.id.ib_bat, R.id.ib_ar, R.id.ib_bow};
        String[][] team = {{"mum01"}, {"mum02", "mum03", "che02", "che03"}, {"mum06", "che06"},
                {"mum08", "mum09", "che08", "che09"}};
        for (int r = 0; r < 4; r++) {
            tap(ct.findViewById(roles[r]));
            for (String pid : team[r])
                tap(tagged(ct.getWindow().getDecorView(), R.id.li_player_1, pid));
        }
        tap(ct.findViewById(R.id.btn_choose_players_next));
        // On the next step, captain and vice-captain are picked with the buttons tagged with those
        // players' ids.
        tap(tagged(ct.getWindow().getDecorView(), R.id.btn_make_c, "mum01"));
        tap(tagged(ct.getWindow().getDecorView(), R.id.btn_make_vc, "mum02"));
        tap(ct.findViewById(R.id.btn_choose_captain_next));
        return ct;
    }

    /** Texts of a contest row, from its prize pool to its joined message. */
    static List<String> rowTexts(Activity a, String cid) {
        return texts(contestRow(a, cid));
    }

    @Test
    public void contestListShowsTheGroupsAndRowsAndOpensTheDetailOrTeamCreation() {
        HomeActivity home = homeOfSeededUser();
        ContestActivity a = contestsOf(home, "MUM");
        // Accepting 04 as well as 05 allows for seconds passing between seeding and the check,
        // when a five-hour start reads 04:59.
        idleUntil("the countdown", () -> texts(a).get(3).matches("0[45]")); // m1 starts in 5 hours
        List<String> shown = texts(a);
        assertEquals(shown.toString(), List.of("MUM", "vs", "CHE"), shown.subList(0, 3));
        // The three comparisons fix the order of the group headers: Mega before Head to Head
        // before Winner Takes All before Practice.
        assertTrue(shown.indexOf("Mega Contest") < shown.indexOf("Head to Head"));
        assertTrue(shown.indexOf("Head to Head") < shown.indexOf("Winner Takes All"));
        assertTrue(shown.indexOf("Winner Takes All") < shown.indexOf("Practice Contest"));
        // The fifth text is the entry: Join for c11, which allows more teams, a fee of 50 for c12,
        // and View for c14, which is single-team and already joined.
        assertEquals(List.of("Prize Pool", "350", "Winners", "5", "Join", "4 / 20 joined", "Multiple Teams", "Confirmed",
                "You joined with 2 team(s). You can join with more."), rowTexts(a, "c11"));
        assertEquals(List.of("Prize Pool", "90", "Winners", "1", "50", "1 / 2 joined", "Single Team", "Needs to Fill",
                "Join with 1 team only"), rowTexts(a, "c12"));
        assertEquals(List.of("Prize Pool", "45", "Winners", "1", "View", "2 / 5 joined", "Single Team", "Needs to Fill",
                "Already joined"), rowTexts(a, "c14"));
        assertTrue(rowTexts(a, "c13").contains("Free"));

        // A contest of a match where the user has a team opens its detail fragment in the same
        // activity.
        tap(contestRow(a, "c12"));
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag(ContestDetailFragment.FRAGMENT_TAG));
        assertTrue(texts(a).contains("1 / 2 joined"));

        // m2 DEL v KOL: no team of the user yet, so the tap goes to team creation for that contest.
        ContestActivity m2 = contestsOf(home, "DEL");
        tap(contestRow(m2, "c22"));
        // peekNextStartedActivity leaves the intent in place for follow.
        Intent i = shadowOf(m2).peekNextStartedActivity();
        assertEquals("c22", i.getStringExtra(CreateTeamActivity.EXTRA_CONTEST_ID));
        assertEquals("m2", i.getStringExtra(CreateTeamActivity.EXTRA_MATCH_ID));
        follow(m2, CreateTeamActivity.class);
    }

    @Test
    public void signedOutContestTapAsksToLogInAndOpensTheLoginScreen() {
        // Skipped sign-in: a match opens team creation, and its last step opens the contests.
        HomeActivity home = homeSkippingSignIn();
        // Without a signed-in user the home list still fills from the server, so the test waits
        // for the MUM label before tapping its row.
        idleUntil("the match rows", () -> viewWithText(home.getWindow().getDecorView(), "MUM") != null);
        tap(rowOf(viewWithText(home.getWindow().getDecorView(), "MUM"), R.id.li_match_1));
        ContestActivity a = follow(buildTeam(follow(home, CreateTeamActivity.class)), ContestActivity.class);
        idleUntil("the contest rows", () -> contestRow(a, "c12") != null);

        tap(contestRow(a, "c12"));
        // The first argument makes a failed assertion show the actual message.
        assertTrue(errorMessage(a), errorMessage(a).startsWith("You need to login"));
        tapErrorDialog(a);
        follow(a, LoginActivity.class);
    }

    @Test
    public void contestDetailShowsTheContestAndTheUsersTeamsWithTheJoinedOneMarked() {
        ContestActivity a = contestsOf(homeOfSeededUser(), "MUM");
        tap(contestRow(a, "c14"));
        List<String> shown = texts(a);
        assertEquals(shown.toString(), List.of("Prize Pool", "45", "Winners", "1", "2 / 5 joined", "Starts in"),
                shown.subList(0, 6));
        assertTrue(shown.toString(), shown.containsAll(List.of("Team 1 (T1)", "Already joined", "Team 2 (T2)")));
        // Already joined coming directly after T1 shows that the marker belongs to T1's row, T1
        // being the team in c14.
        assertEquals(shown.indexOf("Team 1 (T1)") + 1, shown.indexOf("Already joined"));
        ProgressBar pb = a.findViewById(R.id.pb_joined);
        // Max 5 and progress 2 match the 2 / 5 joined text.
        assertEquals(5, pb.getMax());
        assertEquals(2, pb.getProgress());
        // A single-team contest already joined: neither joining nor a new team.
        assertFalse(a.findViewById(R.id.btn_contest_detail_join).isEnabled());
        assertFalse(a.findViewById(R.id.btn_create_team).isEnabled());

        // Tapping a team row in the detail opens that team's preview dialog; the wait lasts until
        // the dialog shows T1's name.
        tap(teamRow(a, "Team 1 (T1)"));
        idleUntil("the team preview", () -> dialogView(a, "my-teams-dialog-fragment") != null
                && texts(dialogView(a, "my-teams-dialog-fragment")).contains("Team 1 (T1)"));
        // T1's captain, che01, leads the preview.
        List<String> preview = texts(dialogView(a, "my-teams-dialog-fragment"));
        assertEquals(preview.toString(), "Vignesh Raman", preview.get(1));
    }

    @Test
    public void joiningWithTheSelectedTeamShowsTheJoinOnTheContestScreen() {
        ContestActivity a = contestsOf(homeOfSeededUser(), "MUM");
        tap(contestRow(a, "c12"));
        tap(teamRow(a, "Team 2 (T2)"));
        tap(a.findViewById(R.id.btn_contest_detail_join));
        View choose = dialogView(a, "choose-team-dialog-fragment");
        assertEquals("Team 2 (T2)", texts(choose).get(0));
        // With T2 selected, the choose dialog offers that team alone, on one page.
        assertEquals(1, ((ViewPager) choose.findViewById(R.id.vp_teams)).getAdapter().getCount());
        tap(choose.findViewById(R.id.btn_confirm));
        idleUntil("the join", () -> errorDialog(a) != null);
        assertEquals("You have joined the contest", errorMessage(a));

        tapErrorDialog(a);
        // Dismissing the joined message starts a fresh ContestActivity, so the joined state is
        // read from the new screen.
        ContestActivity again = follow(a, ContestActivity.class);
        idleUntil("the joined contest", () -> contestRow(again, "c12") != null
                && rowTexts(again, "c12").contains("Already joined"));
        // c12 was 1 / 2 before; T2's join fills it, so its entry reads View.
        assertTrue(rowTexts(again, "c12").containsAll(List.of("View", "2 / 2 joined")));
        tap(contestRow(again, "c12"));
        List<String> shown = texts(again);
        assertEquals(shown.toString(), shown.indexOf("Team 2 (T2)") + 1, shown.indexOf("Already joined"));
    }

    @Test
    public void serverRefusalsShowTheirMessages() {
        ContestActivity a = contestsOf(homeOfSeededUser(), "MUM");
        tap(contestRow(a, "c11"));
        tap(a.findViewById(R.id.btn_contest_detail_join));
        // No team selected: the dialog pages through T1, T2 and the create-team page; T1 is in c11.
        View choose = dialogView(a, "choose-team-dialog-fragment");
        assertEquals("Team 1 (T1)", texts(choose).get(0));
        tap(choose.findViewById(R.id.btn_confirm));
        idleUntil("the refusal", () -> errorDialog(a) != null);
        assertEquals("You have already joined this contest with this team.", errorMessage(a));
        tapErrorDialog(a);

        // T1 takes the last slot of c12; then another player's new team, joined to c12 at once, is refused.
        a.onBackPressed();
        // Back returns to the contest list in the same activity; the wait covers the list being
        // shown again.
        idleUntil("the contest list", () -> contestRow(a, "c12") != null);
        tap(contestRow(a, "c12"));
        tap(a.findViewById(R.id.btn_contest_detail_join));
        // No team is chosen again, so confirming joins with T1 on the first page, taking c12 from
        // 1 / 2 to 2 / 2.
        tap(dialogView(a, "choose-team-dialog-fragment").findViewById(R.id.btn_confirm));
        idleUntil("the join", () -> "You have joined the contest".equals(errorMessage(a)));
        // A second user signs in after the app's state is cleared; the joins stay on the server,
        // so c12 is full for them.
        HomeActivity other = homeOfNewUser();
        ContestActivity b = contestsOf(other, "MUM");
        tap(contestRow(b, "c12"));
        CreateTeamActivity saving = buildTeam(follow(b, CreateTeamActivity.class));
        // The wait is for the save reply, after which the app starts ContestActivity, where the
        // refused join shows.
        idleUntil("the saved team", () -> shadowOf(saving).peekNextStartedActivity() != null);
        ContestActivity c = follow(saving, ContestActivity.class);
        idleUntil("the refusal", () -> errorDialog(c) != null);
        assertEquals("This contest is full. Please choose another contest.", errorMessage(c));
    }

    /** A new process (what was in flight dropped) where a new player signs in with Google. */
    static HomeActivity homeOfNewUser() {
        // Dropping every queued request keeps replies meant for the earlier user from reaching the
        // new user's screens.
        Locator.getInstance().getRequestQ().cancelAll(r -> true);
        try {
            // resetStatics may throw checked exceptions, which are rethrown unchecked so callers
            // need no throws clause.
            resetStatics();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        signInEarlierWithGoogle("g-new", "new.player@example.com", "New Player");
        SplashActivity splash = launch(SplashActivity.class, new Intent());
        // The splash screen starts the next activity only after the server login, so its started
        // intent marks that point.
        idleUntil("the server login", () -> shadowOf(splash).peekNextStartedActivity() != null);
        HomeActivity home = follow(splash, HomeActivity.class);
        // Waiting for the user's contests in the cache lets tests tap contest rows without racing
        // that reply.
        idleUntil("the user's contests", () -> Locator.getInstance().getCache().get(MyContests.getKey()) != null);
        return home;
    }

    @Test
    public void myContestsListsTheJoinedContestsAndOpensOneWithItsLeaderboard() {
        ContestActivity a = contestsOf(homeOfSeededUser(), "MUM");
        tap(a.findViewById(R.id.btn_my_contests));
        // The list holds only joined contests, so c14 appearing marks it as loaded; Head to Head
        // and Practice hold no team of the user and are absent.
        idleUntil("the joined contests", () -> contestRow(a, "c14") != null);
        idleUntil("the countdown", () -> texts(a).get(3).matches("0[45]"));
        List<String> shown = texts(a);
        assertEquals(shown.toString(), List.of("MUM", "vs", "CHE"), shown.subList(0, 3));
        assertTrue(shown.containsAll(List.of("Mega Contest", "Winner Takes All")));
        assertFalse(shown.contains("Head to Head"));
        assertFalse(shown.contains("Practice Contest"));

        tap(contestRow(a, "c14"));
        idleUntil("the detail", () -> texts(a).contains("2 / 5 joined"));
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag(ContestDetailFragment.FRAGMENT_TAG));
    }

    @Test
    public void myTeamsListsTheTeamsAndOpensOneForEditingOrANewOne() {
        HomeActivity home = homeOfSeededUser();
        ContestActivity a = contestsOf(home, "MUM");
        tap(a.findViewById(R.id.btn_my_teams));
        idleUntil("the teams", () -> texts(a).containsAll(List.of("Team 1 (T1)", "Team 2 (T2)", "Create Team")));
        tap(teamRow(a, "Team 2 (T2)"));
        Intent edit = shadowOf(a).peekNextStartedActivity();
        // Editing passes the team id along with the match id.
        assertEquals("t2", edit.getStringExtra(CreateTeamActivity.EXTRA_TEAM_ID));
        assertEquals("m1", edit.getStringExtra(CreateTeamActivity.EXTRA_MATCH_ID));
        CreateTeamActivity ct = follow(a, CreateTeamActivity.class);
        // 11/11 shows the saved team loaded with all its players picked.
        idleUntil("T2's players", () -> texts(ct).contains("11/11"));

        MyTeamsActivity m = launch(MyTeamsActivity.class,
                new Intent(home, MyTeamsActivity.class).putExtra(MyTeamsActivity.EXTRA_MATCH_ID, "m1"));
        idleUntil("the teams", () -> texts(m).containsAll(List.of("Team 1 (T1)", "Team 2 (T2)")));
        tap(teamRow(m, "Team 1 (T1)"));
        // getNextStartedActivity removes the edit intent, so the next peek sees the create intent.
        assertEquals("t1", shadowOf(m).getNextStartedActivity().getStringExtra(CreateTeamActivity.EXTRA_TEAM_ID));
        tap(m.findViewById(R.id.btn_team_create));
        Intent create = shadowOf(m).peekNextStartedActivity();
        assertEquals("m1", create.getStringExtra(CreateTeamActivity.EXTRA_MATCH_ID));
        // The create intent carries no team id, unlike the edit intents above.
        assertNull(create.getStringExtra(CreateTeamActivity.EXTRA_TEAM_ID));
        follow(m, CreateTeamActivity.class);
    }

    @Test
    public void myTeamsShowsNoTeamsForAMatchWithoutThemAndItsTeamsWhenTheirRepliesFail() throws Exception {
        HomeActivity home = homeOfSeededUser();
        // m2: the user has no team there, and its players come first.
        MyTeamsActivity none = launch(MyTeamsActivity.class,
                new Intent(home, MyTeamsActivity.class).putExtra(MyTeamsActivity.EXTRA_MATCH_ID, "m2"));
        // The players' arrival in the cache plus a short settle means the empty list is final, not
        // still loading.
        idleUntil("m2's players", () -> Locator.getInstance().getCache().get(PlayerList.getKey("m2")) != null);
        settle(100);
        assertEquals(0, ((ListView) none.findViewById(R.id.lv_my_teams)).getAdapter().getCount());

        // The server is gone: each failure is told, and the list still shows the user's two teams.
        StubServer.stop();
        // With the server stopped, each request fails with a toast, three in all, and the list
        // still counts the two team ids from the cached MyContests.
        MyTeamsActivity m = launch(MyTeamsActivity.class,
                new Intent(home, MyTeamsActivity.class).putExtra(MyTeamsActivity.EXTRA_MATCH_ID, "m1"));
        idleUntil("the teams", () -> ((ListView) m.findViewById(R.id.lv_my_teams)).getAdapter().getCount() == 2);
        assertEquals(3, ShadowToast.shownToastCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measuring: rows of a too narrow dialog wrap tall
    public void leaderboardShowsTheUsersRanksFirstAndPreviewsATeamWithItsMatchPoints() {
        // A controller keeps hold of the activity so the test can recreate it later.
        ActivityController<HomeActivity> c = seededUsersHome();
        HomeActivity h = c.get();
        tap(h.findViewById(R.id.menu_nav_leagues));
        tap(viewWithText(h.getWindow().getDecorView(), "Live"));
        ExpandableListView live = h.findViewById(R.id.elv_my_leagues_live);
        idleUntil("the live match", () -> live.getChildCount() > 0);
        // Clicking the first group row expands that match, which requests its contests.
        live.performItemClick(live.getChildAt(0), 0, 0);
        idleUntil("its contests", () -> tagged(live, R.id.li_contest_3, "c31") != null);
        tap(tagged(live, R.id.li_contest_3, "c31").findViewById(R.id.btn_show_leaderboard));
        ListView lv = dialogView(h, "leaderboard-dialog-fragment").findViewById(R.id.lv_leaderboard);
        idleUntil("the leaderboard", () -> lv.getAdapter().getCount() > 2);
        settle(100);
        // Every row laid out means the leaderboard fit the tall screen, so texts reads all of the
        // rows.
        assertEquals("rows laid out", lv.getAdapter().getCount(), lv.getChildCount());

        // c31 of the live match m3: the user's T2 and T1 (rows with the user's avatar name, empty
        // here), then the whole ranking from the stand-in's player points.
        List<String> rows = texts(dialogView(h, "leaderboard-dialog-fragment"));
        // The user's own rows come first even though their points, 511 and 504, rank 5th and 6th,
        // below the two 631-point teams tied at 1.
        assertEquals(List.of("Leaderboard", " Seed User (T2)", "511", "5", " Seed User (T1)", "504", "6",
                "Kabir Malik (T1)", "631", "1", "Meera Iyer (T1)", "631", "1"), rows.subList(0, 13));

        // Position 3 is the fourth list row, the second of the 631-point teams.
        lv.performItemClick(lv.getChildAt(3), 3, 0);
        idleUntil("the team preview", () -> dialogView(h, "team-point-preview-dialog") != null
                && texts(dialogView(h, "team-point-preview-dialog")).size() > 20);
        // Meera Iyer's T1: captain del01 (25 points, x3), vice-captain mum06 (76, x2), then mum02 (7).
        assertEquals(List.of("Meera Iyer (T1)", "631", "Kunal Malhotra", "75", "Harshal Pawar", "152",
                "Aditya Kulkarni", "7"), texts(dialogView(h, "team-point-preview-dialog")).subList(0, 8));

        // Made again from its saved state, the preview holds its team once.
        c.recreate();
        // Idling the main looper lets the recreated activity restore its fragments before they are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment preview = (DialogFragment) c.get().getSupportFragmentManager().findFragmentByTag("team-point-preview-dialog");
        // The team is a child fragment of the dialog, so the number of child fragments shows how
        // many copies the recreate left.
        assertEquals(1, preview.getChildFragmentManager().getFragments().size());
    }

    @Test
    public void winningsBreakupShowsTheWinnersAndATierPerRowWithRanges() {
        ContestActivity a = contestsOf(homeOfSeededUser(), "MUM");
        // btn_payouts on the c11 row opens the breakup dialog, found under the leaderboard
        // dialog's tag.
        tap(contestRow(a, "c11").findViewById(R.id.btn_payouts));
        // c11's 5 winners get 150 for rank 1, 80 for rank 2 and 40 each for ranks 3 to 5, which
        // share one row with the range 3 - 5; 150 + 80 + 3 × 40 = 350, the prize pool.
        assertEquals(List.of("Winners - 5", "1", "150", "2", "80", "3 - 5", "40"),
                texts(dialogView(a, "leaderboard-dialog-fragment")));
    }
}
