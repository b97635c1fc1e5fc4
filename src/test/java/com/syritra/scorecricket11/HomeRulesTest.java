/*
 * Checks how the response classes sort and group matches, how the home-page adapters turn them
 * into rows, and how team ranks and winnings are totalled, using JSON replies shaped like the
 * server's. Each fromJson call leaves its parsed object where later getters and adapter refreshes
 * find it, as the cache lookup and the adapters here rely on. So every reply must be parsed before
 * the adapter that shows it is built or refreshed. initLocator clears that shared state before
 * each test, so one test's replies never reach the next. The countdown test depends on the wall
 * clock and lines itself up with the start of a second.
 */
package com.syritra.scorecricket11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syritra.scorecricket11.core.Locator;
import com.syritra.scorecricket11.responses.ContestList;
import com.syritra.scorecricket11.responses.Match;
import com.syritra.scorecricket11.responses.MatchInfo;
import com.syritra.scorecricket11.responses.MatchList;
import com.syritra.scorecricket11.responses.MyContests;
import com.syritra.scorecricket11.responses.MyTeamRanks;
import com.syritra.scorecricket11.ui.adapters.ExpandableCompletedMatchesListAdapter;
import com.syritra.scorecricket11.ui.adapters.ExpandableJoinedMatchesListAdapter;
import com.syritra.scorecricket11.ui.adapters.ExpandableLiveMatchesListAdapter;
import com.syritra.scorecricket11.ui.adapters.MatchListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/** The rules the home pages rest on, from replies shaped like the server's. */
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {
    /**
     * Robolectric's application context, used for the Locator, the adapters and the parent list
     * views.
     */
    private final Context _context = RuntimeEnvironment.getApplication();

    @Before
    public void initLocator() throws Exception {
        // Nulls the Locator and User singletons and the auth statics; without this the previous
        // test's Locator, and all it has cached, would still answer here.
        ScreenTestBase.resetStatics();
        // Must follow the reset, which has just set the Locator instance to null.
        Locator.getInstance().init(_context);
    }

    /** A match reply: id, server status (1 not started, 2 started, 3 completed; others count as 1) and start second. */
    private static String match(String id, int status, long ts) {
        // The teams' short names A and B are what the row views show, as the started-row check
        // below reads back "A".
        return String.format("{\"id\":\"%s\",\"status\":%d,\"date\":{\"ts\":%d},\"type\":\"T20\",\"season\":\"S\","
                + "\"relatedName\":\"R\",\"teams\":{\"a\":{\"shortName\":\"A\"},\"b\":{\"shortName\":\"B\"}}}", id, status, ts);
    }

    private static MatchList matches(String... replies) throws Exception {
        // Joins the replies into one JSON array; called with none, it parses an empty array.
        return MatchList.fromJson(new JSONArray("[" + String.join(",", replies) + "]"));
    }

    private static List<String> ids(Iterable<Match> ms) {
        List<String> out = new ArrayList<>();
        for (Match m : ms)
            out.add(m.id);
        return out;
    }

    @Test
    public void matchListKeepsOneStatusInDateOrder() throws Exception {
        // Match x has status 0, outside 1 to 3, so it is treated as not started.
        MatchList ml = matches(match("u2", 1, 300), match("l1", 2, 100), match("u1", 1, 200), match("c1", 3, 50),
                match("x", 0, 250), match("c2", 3, 400));
        // The not-started matches are u2 at 300, u1 at 200 and x at 250; sorted by start second
        // ascending they come out as u1, x, u2.
        assertEquals(Arrays.asList("u1", "x", "u2"), ids(ml.getMatches(Match.MatchStatus.e_NotStarted)));
        assertEquals(Arrays.asList("l1"), ids(ml.getMatches(Match.MatchStatus.e_Started)));
        // The completed matches c1 at 50 and c2 at 400 also come out earliest first.
        assertEquals(Arrays.asList("c1", "c2"), ids(ml.getMatches(Match.MatchStatus.e_Completed)));
        assertEquals("l1", ml.getMatch("l1").id);
        // An id the list does not hold gives null rather than an exception.
        assertNull(ml.getMatch("nope"));
    }

    @Test
    public void myContestsSplitByStatusAndTheCompletedListIsNewestFirst() throws Exception {
        // The MatchList is dropped; it is parsed only so that the MyContests split and the
        // completed adapter can find each match's status.
        matches(match("u1", 1, 500), match("l1", 2, 100), match("c1", 3, 50), match("c2", 3, 400), match("c3", 3, 200),
                match("c4", 3, 300));
        // One joined entry: team t1, entered in contest k1.
        String joined = "{\"teams\":[\"t1\"],\"contests\":{\"k1\":[\"t1\"]}}";
        // "gone": a match the match list no longer holds.
        MyContests mcs = MyContests.fromJson(new JSONObject("{\"gone\":" + joined + ",\"u1\":" + joined + ",\"l1\":" + joined + ",\"c1\":" + joined
                + ",\"c2\":" + joined + ",\"c3\":" + joined + ",\"c4\":{\"teams\":[\"t2\"],\"contests\":{\"k2\":[]}}}"));
        // "gone" has no match in the list, so it lands in none of the three maps.
        assertEquals(Arrays.asList("u1"), ids(mcs.getUpcomingMatches().keySet()));
        assertEquals(Arrays.asList("l1"), ids(mcs.getLiveMatches().keySet()));
        // Compared as sets because the completed map's own order is not what this test checks.
        assertEquals(new TreeSet<>(Arrays.asList("c1", "c2", "c3", "c4")), new TreeSet<>(ids(mcs.getCompletedMatches().keySet())));
        assertNull(mcs.getJoinedInfo("u2"));

        // Completed matches without a joined team are left out; the rest come newest first.
        ExpandableCompletedMatchesListAdapter completed = new ExpandableCompletedMatchesListAdapter(_context, null);
        // refresh reads the parsed contests and matches; nothing is passed to the adapter itself.
        completed.refresh();
        List<Match> shown = new ArrayList<>();
        for (int i = 0; i < completed.getGroupCount(); i++)
            shown.add((Match) completed.getGroup(i));
        // c4's only contest k2 lists no team, so it is dropped; the rest sorted by start second
        // descending are c2 at 400, c3 at 200, c1 at 50.
        assertEquals(Arrays.asList("c2", "c3", "c1"), ids(shown));
    }

    @Test
    public void rowsDrawAStartedMatchBeforeTheTossAndTheFilledShareOfAContest() throws Exception {
        // Whole seconds, the unit of the replies' date.ts.
        long now = System.currentTimeMillis() / 1000;
        // l1 started a minute ago and u1 starts in an hour, so each of the two statuses holds
        // exactly one match.
        MatchList ml = matches(match("l1", 2, now - 60), match("u1", 1, now + 3600));
        ListView parent = new ListView(_context);
        MatchListAdapter started = new MatchListAdapter(_context, null);
        started.setMatchList(ml, Match.MatchStatus.e_Started, 1);
        // Row 0 is l1, the only started match; its first team's short name is A.
        assertEquals("A", ((TextView) started.getView(0, null, parent).findViewById(R.id.tv_team_a)).getText().toString());

        // l1's info before the toss: no batting order yet.
        MyContests.fromJson(new JSONObject("{\"l1\":{\"teams\":[\"t1\"],\"contests\":{\"k1\":[\"t1\"]}},"
                + "\"u1\":{\"teams\":[\"t2\"],\"contests\":{\"k2\":[\"t2\"]}}}"));
        // Score info for l1 with a null batting order, as before the toss.
        MatchInfo.fromJson(new JSONObject("{\"battingOrder\":null,\"scores\":{}}"), "l1");
        ExpandableLiveMatchesListAdapter live = new ExpandableLiveMatchesListAdapter(_context, null);
        live.refresh();
        View group = live.getGroupView(0, false, null, parent);
        // With no batting order yet, the first innings is drawn as 0/0 rather than left blank or
        // failing.
        assertEquals("0/0", ((TextView) group.findViewById(R.id.tv_runs_innings_1)).getText().toString());

        // k2 of u1, 3 of 10 spots taken: its bar fills 3/10 of the joined text's width.
        ContestList.fromJson("u1", new JSONObject("{contests: [{id: 'k2', gId: 'g', usedSlots: 3, availableSlots: 10,"
                + " allowMultipleTeams: true, needsToFill: false}], contestGroups: [{id: 'g'}]}"));
        // Its child rows draw the contests of the joined matches, here k2 of u1 with the slots
        // just parsed.
        ExpandableJoinedMatchesListAdapter joined = new ExpandableJoinedMatchesListAdapter(_context, null, null);
        joined.refresh();
        View row = joined.getChildView(0, 0, true, null, parent);
        // Forces a 400 px width so tv_joined gets a real width; before layout its width is 0.
        row.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        row.layout(0, 0, 400, row.getMeasuredHeight());
        // Binds again through the laid-out row as convertView, so the fill bar is computed from
        // tv_joined's measured width.
        row = joined.getChildView(0, 0, true, row, parent);
        int w = row.findViewById(R.id.tv_joined).getWidth();
        assertTrue(w > 0);
        // 3 used of 10 gives 0.3, truncated to an int: a 250 px text width would give a 75 px bar.
        assertEquals((int) (0.3 * w), row.findViewById(R.id.iv_joined).getLayoutParams().width);
    }

    @Test
    public void myTeamRanksBestTeamIsTheLowestPositionAndWinningsAreSummed() throws Exception {
        // k1 holds t1 at lbPos 4 and t2 at lbPos 2; k2 holds t3 and t4, both at lbPos 3, and t4
        // has no points.
        MyTeamRanks.fromJson(new JSONObject("{"
                + "\"k1\":[{\"tid\":\"t1\",\"lbPos\":4,\"rank\":1,\"points\":10,\"award\":0},"
                + "{\"tid\":\"t2\",\"lbPos\":2,\"rank\":9,\"points\":30,\"award\":1500}],"
                + "\"k2\":[{\"tid\":\"t3\",\"lbPos\":3,\"points\":20,\"award\":250},{\"tid\":\"t4\",\"lbPos\":3,\"award\":0}]}"), "m9");
        MyTeamRanks trs = Locator.getInstance().getCache().get(MyTeamRanks.getKey("m9"));
        assertEquals("t2", trs.getBestTeam().getTeamId());
        // getRank gives the leaderboard position 2, not t2's rank field of 9.
        assertEquals("2", trs.getBestTeam().getRank());
        // t3 and t4 tie at lbPos 3 in k2, and the expected best team is t3.
        assertEquals("t3", trs.getBestTeam("k2").getTeamId());
        // Awards 0 + 1500 + 250 + 0 = 1750 across both contests, formatted with a grouping comma.
        assertEquals("1,750", trs.getWinnings());
        assertEquals("250", trs.getWinnings("k2"));
        assertEquals("1,500", trs.getWinnings("k1"));
    }

    @Test
    public void countdownShowsHoursMinutesAndSecondsLeft() throws Exception {
        // A warm-up run whose result is dropped: without it, loading classes could push the timed
        // run past its second.
        countdowns(0); // the first rows load their classes, which takes seconds
        // Whole seconds are compared, so start early in a second to keep 0.9 s for building the rows.
        while (System.currentTimeMillis() % 1000 > 100)
            Thread.sleep(1);
        // The +1 absorbs the part of the second already gone: a starts at 3726 s after the current
        // whole second, so with 0.1 to 0.9 s elapsed it has 3725.x seconds left.
        Map<String, String> shown = countdowns(System.currentTimeMillis() / 1000 + 1);
        // 3725 = 1 × 3600 + 2 × 60 + 5.
        assertEquals("01:02:05", shown.get("a"));
        // 90061 = 25 × 3600 + 60 + 1; hours go past 24 instead of rolling into days.
        assertEquals("25:01:01", shown.get("b"));
        // 59 seconds left: hours and minutes stay zero-padded.
        assertEquals("00:00:59", shown.get("c"));
        // The joined group row of a shows the same countdown as a's upcoming row.
        assertEquals("01:02:05", shown.get("joined"));
    }

    /**
     * The hh:mm:ss the upcoming rows show for starts 3725, 90061 and 59 seconds after now, and
     * (under "joined") the one the joined row of the first shows.
     */
    private Map<String, String> countdowns(long now) throws Exception {
        // A fresh adapter on each call, so the warm-up run and the timed run build their own rows.
        MatchListAdapter adapter = new MatchListAdapter(_context, null);
        adapter.setMatchList(matches(match("a", 1, now + 3725), match("b", 1, now + 90061), match("c", 1, now + 59)),
                Match.MatchStatus.e_NotStarted, 1);
        // Only a is joined, so the joined adapter's single group, index 0, is a.
        MyContests.fromJson(new JSONObject("{\"a\":{\"teams\":[\"t1\"],\"contests\":{\"k1\":[\"t1\"]}}}"));
        ExpandableJoinedMatchesListAdapter joined = new ExpandableJoinedMatchesListAdapter(_context, null, null);
        joined.refresh();
        ListView parent = new ListView(_context);
        Map<String, String> shown = new HashMap<>();
        for (int i = 0; i < adapter.getCount(); i++)
            shown.put(((Match) adapter.getItem(i)).id, ScreenTestBase.countdown(adapter.getView(i, null, parent)));
        // The joined row is built after the upcoming rows, inside the same second the caller
        // started in.
        shown.put("joined", ScreenTestBase.countdown(joined.getGroupView(0, false, null, parent)));
        return shown;
    }

}
