/*
 * Checks TeamSelector's rules directly, without screens: the role, side and size limits in
 * trySelect, the order in which canSubmit reports unmet minimums, and how loadTeam rebuilds a
 * selection from a saved Team. Before each test, statics are reset, Locator is set up again, and
 * 22 numbered players are built, which p looks up by id.
 */
package com.syritra.scorecricket11;

import static com.syritra.scorecricket11.core.TeamSelector.TeamSelectionErrors.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syritra.scorecricket11.core.Locator;
import com.syritra.scorecricket11.core.TeamSelector;
import com.syritra.scorecricket11.responses.Player;
import com.syritra.scorecricket11.responses.PlayerList;
import com.syritra.scorecricket11.responses.Team;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The team rules that creating and editing a team rest on: TeamSelector's limits, canSubmit's order, loadTeam. */
@RunWith(RobolectricTestRunner.class)
public class TeamRulesTest {
    PlayerList _players = new PlayerList();

    /** Two sides of 11 numbered as in the seed: 01 keeper, 02-05 batsmen, 06-07 all-rounders, 08-11 bowlers. */
    @Before
    public void cachePlayers() throws Exception {
        // Statics are reset before Locator is initialised, so each test starts from fresh static
        // state.
        ScreenTestBase.resetStatics();
        Locator.getInstance().init(RuntimeEnvironment.getApplication());
        JSONArray a = new JSONArray();
        for (String side : new String[]{"mum", "che"})
            for (int i = 1; i <= 11; i++)
                a.put(new JSONObject().put("id", String.format("%s%02d", side, i)).put("team", side)
                        .put("role", i == 1 ? 4 : i <= 5 ? 1 : i <= 7 ? 3 : 2).put("points", i));
        _players.fromJson("m1", a);
    }

    Player p(String id) {
        return _players.getPlayer(id);
    }

    void select(TeamSelector ts, String... ids) {
        for (String id : ids)
            assertEquals(id, e_NoError, ts.trySelect(p(id)));
    }

    @Test
    public void trySelectKeepsEachLimitAndRemoveFreesASlot() {
        TeamSelector ts = new TeamSelector();
        select(ts, "mum01");
        assertEquals(e_Max1KeeperAllowed, ts.trySelect(p("che01")));
        select(ts, "mum02", "mum03", "mum04", "mum05", "che02");
        assertEquals(e_Max5BatsmenAllowed, ts.trySelect(p("che03")));
        select(ts, "mum06", "mum07", "che06");
        assertEquals(e_Max3AllRoundersAllowed, ts.trySelect(p("che07")));
        // Seven from one side: an eighth is refused and no count moves.
        assertEquals(e_Max7PlayersPerTeam, ts.trySelect(p("mum08")));
        assertEquals(7, ts.getTeamPlayerCount("mum"));
        assertEquals(0, ts.getBowlersCount());
        assertEquals(9, ts.getTeamSize());
        assertFalse(ts.isSelected("mum08") || ts.isSelected("che01") || ts.isSelected("che03") || ts.isSelected("che07"));

        // Removing frees its role and its side.
        ts.remove(p("mum07"));
        assertEquals(6, ts.getTeamPlayerCount("mum"));
        assertEquals(2, ts.getAllroundersCount());
        // Removing a player left 8, so three more make exactly 11.
        select(ts, "mum08", "che08", "che09");
        // With 11 picked, the size limit holds whatever role and side still have room.
        assertEquals(e_Max11PlayersAllowed, ts.trySelect(p("che10")));
        assertEquals(11, ts.getTeamSize());

        TeamSelector bowlers = new TeamSelector();
        // Five bowlers make just five players, so the sixth is refused on the bowler limit alone.
        select(bowlers, "mum08", "mum09", "mum10", "mum11", "che08");
        assertEquals(e_Max5BowlersAllowed, bowlers.trySelect(p("che09")));
        assertEquals(5, bowlers.getTeamSize());
    }

    @Test
    public void canSubmitReportsTheFirstUnmetRuleInOrder() {
        TeamSelector ts = new TeamSelector();
        // The rules are reported in this order: keeper, then batsmen, then bowlers, then
        // all-rounder, then the full eleven.
        assertEquals(e_Min1KeeperRequired, ts.canSubmit());
        select(ts, "mum01");
        assertEquals(e_Min3BatsmenRequired, ts.canSubmit());
        select(ts, "mum02", "mum03", "mum04");
        assertEquals(e_Min3BowlersRequired, ts.canSubmit());
        select(ts, "mum08", "mum09", "mum10");
        assertEquals(e_Min1AllRounderRequired, ts.canSubmit());
        select(ts, "che06");
        assertEquals(e_11PlayersRequired, ts.canSubmit());
        select(ts, "che02", "che08", "che07");
        assertEquals(e_NoError, ts.canSubmit());

        // A full 11 without a keeper: the keeper rule comes first.
        TeamSelector noKeeper = new TeamSelector();
        // This team has 5 batsmen, 3 all-rounders and 3 bowlers, which makes 11 players but no
        // keeper.
        select(noKeeper, "mum02", "mum03", "mum04", "mum05", "che02", "mum06", "mum07", "che06", "che08", "che09", "che10");
        assertEquals(e_Min1KeeperRequired, noKeeper.canSubmit());
    }

    @Test
    public void loadTeamSelectsItsPlayersWithinTheLimitsAndSetsTheCaptains() throws Exception {
        String[] valid = {"mum01", "mum02", "mum03", "che02", "che03", "mum06", "che06", "mum08", "mum09", "che08", "che09"};
        // The saved list has 12 ids, because che01 is inserted as a second keeper before the other
        // ten valid ids.
        JSONArray ids = new JSONArray().put("mum01").put("che01");
        for (int i = 1; i < valid.length; i++)
            ids.put(valid[i]);
        Team t = Team.fromJson(new JSONObject().put("players", ids).put("c", "mum06").put("vc", "che08"), "tx");

        TeamSelector ts = Locator.getInstance().getTeamSelector();
        // The match id is set to m1, the id the player list was built for in cachePlayers.
        ts.setMatchId("m1");
        ts.loadTeam(t);
        assertEquals(11, ts.getTeamSize());
        for (String id : valid)
            assertTrue(id, ts.isSelected(id));
        // loadTeam applies the same limits as trySelect, so che01 is refused as a second keeper
        // while the other 11 are kept.
        assertFalse("a second keeper is dropped", ts.isSelected("che01"));
        assertEquals("mum06 che08", ts.getCaptain().id + " " + ts.getViceCaptain().id);
        assertEquals(e_NoError, ts.canSubmit());
    }
}
