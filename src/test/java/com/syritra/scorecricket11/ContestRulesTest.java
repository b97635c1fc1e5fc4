/*
 * Checks the contest-list rules that the job-level screen tests depend on, using fixed JSON fed
 * straight into the response parsers. It covers group ordering in ExpandableContestListAdapter, a
 * contest row's entry caption, joined message and team bubbles, the detail buttons and choose-team
 * dialog pages driven by the user's team count, and how RankListAdapter gates and orders its rows.
 * Some tests build adapters directly on ctx(). Others drive activities through the ScreenTestBase
 * and ContestJobsTest helpers. The rank test shows that data parsed with fromJson becomes visible
 * to an adapter created earlier, with nothing passed to it directly.
 */
package com.syritra.scorecricket11;

import static com.syritra.scorecricket11.ContestJobsTest.contestRow;
import static com.syritra.scorecricket11.ContestJobsTest.contestsOf;
import static com.syritra.scorecricket11.ContestJobsTest.dialogView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syritra.scorecricket11.core.Locator;
import com.syritra.scorecricket11.responses.ContestGroup;
import com.syritra.scorecricket11.responses.ContestList;
import com.syritra.scorecricket11.responses.LeaderBoard;
import com.syritra.scorecricket11.responses.MyContest;
import com.syritra.scorecricket11.responses.MyContests;
import com.syritra.scorecricket11.responses.MyTeamRanks;
import com.syritra.scorecricket11.responses.Team;
import com.syritra.scorecricket11.responses.TeamRank;
import com.syritra.scorecricket11.responses.UserData;
import com.syritra.scorecricket11.ui.adapters.ExpandableContestListAdapter;
import com.syritra.scorecricket11.ui.adapters.RankListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The rules the contest jobs rest on: list order, join/view states, detail buttons, choose dialog, ranks. */
@Config(qualifiers = "h1600dp")
public class ContestRulesTest extends ScreenTestBase {

    /**
     * Five groups with orders 3, 1, 2, 1, 3 hold ties (b and d at 1, a and e at 3) to test that
     * equal orders keep arrival order. cm allows multiple teams at fee 25 and cs allows one team
     * at fee 10; rowState relies on these differences to tell the two rows apart.
     */
    private static final String CONTESTS = "{contests: ["
            + "{id: 'cm', gId: 'g', allowMultipleTeams: true, needsToFill: false, fee: 25, availableSlots: 10},"
            + "{id: 'cs', gId: 'g', allowMultipleTeams: false, needsToFill: true, fee: 10, availableSlots: 2}],"
            + "contestGroups: [{id: 'a', order: 3}, {id: 'b', order: 1}, {id: 'g', order: 2}, {id: 'd', order: 1},"
            + " {id: 'e', order: 3}]}";

    /** The app context, with the services SplashActivity would have set up. */
    private static Context ctx() {
        // Locator is initialised before the context is handed out, so an adapter built on it can
        // reach the Locator's services and cache.
        Locator.getInstance().init(RuntimeEnvironment.getApplication());
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void contestGroupsFollowTheirOrderAndTiesKeepArrivalOrder() throws Exception {
        ExpandableContestListAdapter ad = new ExpandableContestListAdapter(ctx(), null);
        ad.setContestList(ContestList.fromJson("mx", new JSONObject(CONTESTS)), null);
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < ad.getGroupCount(); i++)
            ids.append(((ContestGroup) ad.getGroup(i)).id);
        // A stable sort by order gives b(1), d(1), g(2), a(3), e(3), which is "bdgae"; an unstable
        // sort could swap b with d or a with e.
        assertEquals("bdgae", ids.toString());
        // Group g, now at index 2, holds both contests, cm and cs.
        assertEquals(2, ad.getChildrenCount(2));
    }

    /** Entry caption, joined message, and how many team bubbles are shown and lit, for contest row child. */
    private static String rowState(String joined, int child) throws Exception {
        ExpandableContestListAdapter ad = new ExpandableContestListAdapter(ctx(), null);
        // joined maps each contest id to the team ids joined in it; the teams list stays empty, so
        // only that map changes the row.
        ad.setContestList(ContestList.fromJson("mx", new JSONObject(CONTESTS)),
                MyContest.fromJson("mx", new JSONObject("{teams: [], contests: " + joined + "}")));
        // Index 2 is group g after sorting, so child 0 is cm and child 1 is cs; a null convertView
        // makes the adapter build a fresh row.
        View row = ad.getChildView(2, child, false, null, new FrameLayout(ctx()));
        int shown = 0, lit = 0;
        int[] bubbles = {R.id.iv_team_bubble_1, R.id.iv_team_bubble_2, R.id.iv_team_bubble_3, R.id.iv_team_bubble_4,
                R.id.iv_team_bubble_5, R.id.iv_team_bubble_6};
        for (int id : bubbles) {
            // A bubble counts as shown when VISIBLE and as lit when enabled; the two counts are
            // taken independently.
            shown += row.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
            lit += row.findViewById(id).isEnabled() ? 1 : 0;
        }
        return ((TextView) row.findViewById(R.id.tv_entry)).getText() + " | "
                + ((TextView) row.findViewById(R.id.tv_joined_message)).getText() + " | " + shown + "/" + lit;
    }

    @Test
    public void joinOrViewStateFollowsTheTeamsJoinedInSingleAndMultipleTeamContests() throws Exception {
        String six = "['t1', 't2', 't3', 't4', 't5', 't6']";
        // Multiple teams (child 0): none, some, six joined.
        assertEquals("25 | Join with up to 6 teams | 6/0", rowState("{}", 0));
        // Two of six teams joined: the caption changes from the fee to Join, and two of the six
        // bubbles are lit.
        assertEquals("Join | You joined with 2 team(s). You can join with more. | 6/2", rowState("{cm: ['t1', 't2']}", 0));
        // With all six teams joined, the row offers View and every bubble is lit.
        assertEquals("View | Already joined | 6/6", rowState("{cm: " + six + "}", 0));
        // Single team (child 1): none, one joined.
        assertEquals("10 | Join with 1 team only | 1/0", rowState("{cm: ['t1']}", 1));
        // The earlier check joined only cm, so cs still showed its fee; here cs itself is joined,
        // so its single bubble is lit and the row offers View.
        assertEquals("View | Already joined | 1/1", rowState("{cs: ['t2']}", 1));

        // A row that showed the joined cs, recycled for the unjoined cm, offers joining in the join colour.
        ExpandableContestListAdapter ad = new ExpandableContestListAdapter(ctx(), null);
        ad.setContestList(ContestList.fromJson("mx", new JSONObject(CONTESTS)),
                MyContest.fromJson("mx", new JSONObject("{teams: [], contests: {cs: ['t2']}}")));
        FrameLayout parent = new FrameLayout(ctx());
        // The inner call builds the joined cs row, and the outer call reuses it as convertView for
        // cm, so any state left unreset on rebinding would show through.
        TextView entry = ad.getChildView(2, 0, false, ad.getChildView(2, 1, false, null, parent), parent).findViewById(R.id.tv_entry);
        assertEquals("25", entry.getText().toString());
        // The caption colour must be set back to colorBubbleGreen too, not left over from the
        // joined state.
        assertEquals(ctx().getColor(R.color.colorBubbleGreen), entry.getCurrentTextColor());
    }

    @Test
    public void detailButtonsAndTheChooseDialogsCreatePageFollowTheTeamCount() throws Exception {
        HomeActivity home = homeOfSeededUser();
        // The seeded user's 2 teams, both in the multiple-team c11: join and create stay enabled,
        // and the dialog ends with a create-team page.
        ContestActivity a = contestsOf(home, "MUM");
        tap(contestRow(a, "c11"));
        assertTrue(a.findViewById(R.id.btn_contest_detail_join).isEnabled());
        assertTrue(a.findViewById(R.id.btn_create_team).isEnabled());
        tap(a.findViewById(R.id.btn_contest_detail_join));
        // Two team pages plus one create-team page make three.
        ViewPager pages = dialogView(a, "choose-team-dialog-fragment").findViewById(R.id.vp_teams);
        assertEquals(3, pages.getAdapter().getCount());
        // Index 2 is the last, create-team, page; idling the main looper lets the page change take
        // effect before the dialog is looked up again.
        pages.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = dialogView(a, "choose-team-dialog-fragment");
        // On the create page the confirm button is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.btn_confirm).getVisibility());
        View create = viewWithText(dialog, "Create Team");
        tap(create);
        // Create Team in the dialog starts CreateTeamActivity, carrying c11 as the contest-id
        // extra.
        assertEquals("c11", shadowOf(a).getNextStartedActivity().getStringExtra(CreateTeamActivity.EXTRA_CONTEST_ID));

        // Six teams for m1 (seeded team ids, as a my-contests reply would list them): no new team,
        // and no create-team page; joining stays open in the multiple-team contest.
        MyContests.fromJson(new JSONObject("{m1: {teams: ['t1', 't2', 't3', 't4', 't5', 't6'],"
                + " contests: {c11: ['t1', 't2']}}}"));
        // The contests screen is opened again after parsing, so it sees the six teams.
        ContestActivity six = contestsOf(home, "MUM");
        tap(contestRow(six, "c11"));
        assertTrue(six.findViewById(R.id.btn_contest_detail_join).isEnabled());
        // With six teams the create button is off, while join stays on because only two of them
        // are in c11.
        assertFalse(six.findViewById(R.id.btn_create_team).isEnabled());
        // The dialog builds one page per cached team, so the test waits until the last team, t6,
        // is cached before counting pages.
        idleUntil("the six teams", () -> Locator.getInstance().getCache().get(Team.getKey("t6")) != null);
        tap(six.findViewById(R.id.btn_contest_detail_join));
        pages = dialogView(six, "choose-team-dialog-fragment").findViewById(R.id.vp_teams);
        // Six team pages and no create page once the team limit is reached.
        assertEquals(6, pages.getAdapter().getCount());
    }

    @Test
    public void rankListShowsNothingUntilRanksAndLeaderboardAreBothThereThenTheUsersFirst() throws Exception {
        Context ctx = ctx();
        // This avatar name is the prefix expected on the first row.
        Locator.getInstance().getCache().put(UserData.getKey(), new Gson().fromJson("{avatarName: 'Ace'}", UserData.class));
        RankListAdapter ad = new RankListAdapter(ctx, "c1", "m1");
        // With no ranks and no leaderboard yet, the adapter has no rows.
        assertEquals(0, ad.getCount());
        LeaderBoard.fromJson("c1", 0, new JSONArray("[{tid: 'x', name: 'Kabir (T1)', lbPos: 1, points: 631},"
                + " {tid: 't2', name: 'Seed (T2)', lbPos: 2, points: 511}]"));
        // A leaderboard alone still yields no rows; the user's ranks must be there as well.
        assertEquals(0, ad.getCount());
        MyTeamRanks.fromJson(new JSONObject("{c1: [{tid: 't2', name: 'Seed (T2)', lbPos: 2, points: 511}]}"), "m1");
        // One row for the user's own rank plus the two leaderboard rows makes three.
        assertEquals(3, ad.getCount());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < ad.getCount(); i++) {
            View v = ad.getView(i, null, new FrameLayout(ctx));
            // Each row's tag holds its TeamRank, from which the rank is read back.
            rows.add(((TextView) v.findViewById(R.id.tv_team_name)).getText() + " " + ((TeamRank) v.getTag()).getRank());
        }
        // The user's team comes first, with the avatar name before the team name, then the
        // leaderboard in lbPos order, so Seed (T2) appears twice.
        assertEquals(List.of("Ace Seed (T2) 2", "Kabir (T1) 1", "Seed (T2) 2"), rows);
    }
}
