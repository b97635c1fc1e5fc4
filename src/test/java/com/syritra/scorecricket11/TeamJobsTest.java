package com.syritra.scorecricket11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.syritra.scorecricket11.core.Locator;
import com.syritra.scorecricket11.core.User;
import com.syritra.scorecricket11.responses.PlayerList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Creating, editing and saving-after-sign-in of a team, run from the app's start. */
@Config(qualifiers = "w400dp-h1600dp") // tall enough for a role page's rows to be laid out at once
public class TeamJobsTest extends ScreenTestBase {

    /** The valid m1 team of the seed: mum01; mum02 mum03 che02 che03; mum06 che06; mum08 mum09 che08 che09. */
    static final String[] KEEPER = {"Rohan Deshpande"}, BATSMEN = {"Aditya Kulkarni", "Siddharth Rane",
            "Arun Sundaram", "Pradeep Balaji"}, ALL_ROUNDERS = {"Harshal Pawar", "Gokul Anand"},
            BOWLERS = {"Tushar Gaikwad", "Imran Shaikh", "Senthil Kumar", "Lokesh Raju"};
    /**
     * These are the ids of the eleven named in the arrays above, in the same order. The sign-in
     * test compares them as sets with the saved team, so order does not matter there.
     */
    static final List<String> TEAM_IDS = Arrays.asList("mum01", "mum02", "mum03", "che02", "che03", "mum06",
            "che06", "mum08", "mum09", "che08", "che09");

    @Test
    public void createATeamFromAContestBreaksNoRuleAndJoinsIt() throws Exception {
        // The contest row is found by its joined count. After the join, the same contest shows 2 /
        // 50, and its id, c13, is the one the server data is checked against at the end.
        ContestActivity contests = contestsOf(homeOfSeededUser(), "MUM");
        tap(rowOf(find(contests, "1 / 50 joined"), R.id.li_contest_1));
        tap(contests.findViewById(R.id.btn_create_team));
        CreateTeamActivity ct = follow(contests, CreateTeamActivity.class);
        // The players arrive asynchronously. Waiting for m1's entry in the cache ensures the list
        // exists before the Next tap builds the players step.
        idleUntil("the players", () -> Locator.getInstance().getCache().get(PlayerList.getKey("m1")) != null);
        assertTrue(texts(ct).containsAll(Arrays.asList("Mumbai Mariners", "Chennai Cyclones")));

        tap(ct.findViewById(R.id.btn_create_team_next));
        assertTrue(texts(ct).containsAll(Arrays.asList("WK", "BAT", "AR", "BOWL")));
        // Each row contributes its name and then its points. Here both pages list players in
        // descending points, as 350 then 216, and 592, 562, 558.
        assertEquals(Arrays.asList("Rohan Deshpande", "350", "Vignesh Raman", "216"), texts(page(ct, R.id.ib_wk)));
        assertEquals(Arrays.asList("Varun Shetty", "592", "Aditya Kulkarni", "562", "Nikhil Bhosale", "558"),
                texts(page(ct, R.id.ib_bat)).subList(0, 6));

        tapPlayer(ct, R.id.ib_wk, "Rohan Deshpande");
        assertTrue(rowOf(find(page(ct, R.id.ib_wk), "Rohan Deshpande"), R.id.li_player_content).isSelected());
        // The format is picked/11, then each side with its count, then each role with its count.
        // One MUM keeper gives 1/11 MUM 1 CHE 0 WK 1 BAT 0 AR 0 BOWL 0.
        assertEquals("1/11 MUM 1 CHE 0 WK 1 BAT 0 AR 0 BOWL 0", counts(ct));
        breaks(ct, R.id.ib_wk, "Vignesh Raman", "Only 1 wicket-keeper is allowed");
        tapPlayers(ct, R.id.ib_bat, "Aditya Kulkarni", "Siddharth Rane", "Nikhil Bhosale", "Varun Shetty");
        tapPlayers(ct, R.id.ib_ar, "Harshal Pawar", "Omkar Joshi");
        // Every pick so far is MUM: 1 keeper, 4 batsmen and 2 all-rounders. The next MUM player
        // hits the seven-per-side limit even though no bowler is picked yet.
        assertEquals("7/11 MUM 7 CHE 0 WK 1 BAT 4 AR 2 BOWL 0", counts(ct));
        breaks(ct, R.id.ib_bow, "Tushar Gaikwad", "Only 7 players from one team are allowed");
        // Arun Sundaram is from CHE, so he is allowed as the fifth batsman. The following CHE
        // batsman is then refused on the batsmen limit, not the side limit.
        tapPlayer(ct, R.id.ib_bat, "Arun Sundaram");
        breaks(ct, R.id.ib_bat, "Pradeep Balaji", "Only 5 batsmen are allowed");
        tapPlayer(ct, R.id.ib_ar, "Gokul Anand");
        breaks(ct, R.id.ib_ar, "Hari Prasad", "Only 3 all-rounders are allowed");
        // Deselecting frees the slots again.
        tapPlayers(ct, R.id.ib_bat, "Nikhil Bhosale", "Varun Shetty", "Arun Sundaram");
        // Omkar Joshi was selected, so this tap removes him, bringing all-rounders back to 2 and
        // MUM to 4.
        tapPlayer(ct, R.id.ib_ar, "Omkar Joshi");
        assertFalse(rowOf(find(page(ct, R.id.ib_ar), "Omkar Joshi"), R.id.li_player_content).isSelected());
        // With 5 players left, four bowlers give 9 players. Dinesh Murugan makes a fifth bowler
        // and the tenth player, so the next bowler is refused on the bowler limit before the size
        // limit can apply.
        tapPlayers(ct, R.id.ib_bow, BOWLERS);
        tapPlayer(ct, R.id.ib_bow, "Dinesh Murugan");
        breaks(ct, R.id.ib_bow, "Bala Subramani", "Only 5 bowlers are allowed");
        tapPlayer(ct, R.id.ib_bow, "Dinesh Murugan");
        // Removing Dinesh and adding Arun leaves 10 players, which is one short of a team, so Next
        // stays disabled.
        tapPlayer(ct, R.id.ib_bat, "Arun Sundaram");
        assertFalse(ct.findViewById(R.id.btn_choose_players_next).isEnabled());
        tapPlayer(ct, R.id.ib_bat, "Pradeep Balaji");
        breaks(ct, R.id.ib_bat, "Sanjay Venkat", "Only 11 players are allowed");
        assertEquals("11/11 MUM 6 CHE 5 WK 1 BAT 4 AR 2 BOWL 4", counts(ct));
        // Back from the captain step, the pages show the 11 again and still take taps.
        tap(ct.findViewById(R.id.btn_choose_players_next));
        // The players step is rebuilt here. The wait on li_player_1 ensures its rows exist again
        // before tapping.
        ct.onBackPressed();
        idleUntil("the players step", () -> ct.findViewById(R.id.li_player_1) != null);
        tapPlayer(ct, R.id.ib_bow, "Tushar Gaikwad");
        // Removing Tushar Gaikwad, a MUM bowler, lowers MUM from 6 to 5 and bowlers from 4 to 3.
        // The next tap restores the full eleven.
        assertEquals("10/11 MUM 5 CHE 5 WK 1 BAT 4 AR 2 BOWL 3", counts(ct));
        assertFalse(rowOf(find(page(ct, R.id.ib_bow), "Tushar Gaikwad"), R.id.li_player_content).isSelected());
        tapPlayer(ct, R.id.ib_bow, "Tushar Gaikwad");

        // Passing true selects the Join label and waits for the save. The returned id is the new
        // team's id, read from the shared TeamSelector.
        String newTeam = pickCaptainsAndSave(ct, true);
        ContestActivity after = follow(ct, ContestActivity.class);
        // The join result arrives as the text of the error dialog, and tapping that dialog starts
        // a fresh ContestActivity.
        idleUntil("the join", () -> "You have joined the contest".equals(errorMessage(after)));
        tapErrorDialog(after);
        ContestActivity again = follow(after, ContestActivity.class);
        View c13 = rowOf(find(again, "2 / 50 joined"), R.id.li_contest_1);
        assertTrue(texts(c13).contains("You joined with 1 team(s). You can join with more."));

        JSONObject mine = (JSONObject) server("user/match/m1");
        // The seeded teams t1 and t2 remain, with the new team appended after them. Contest c13
        // lists only the new team.
        assertEquals(Arrays.asList("t1", "t2", newTeam), strings(mine.getJSONArray("teams")));
        assertEquals(Arrays.asList(newTeam), strings(mine.getJSONObject("contests").getJSONArray("c13")));
    }

    @Test
    public void editATeamFromItsPreview() throws Exception {
        ContestActivity contests = contestsOf(homeOfSeededUser(), "MUM");
        // In this contest the seeded team t1 has already joined. Its row in the my-teams dialog
        // opens a preview with an edit button.
        tap(rowOf(find(contests, "4 / 20 joined"), R.id.li_contest_1));
        tap(rowOf(find(contests, "Team 1 (T1)"), R.id.li_team_1));
        tap(currentPreview(contests).findViewById(R.id.btn_edit_team));
        CreateTeamActivity ct = follow(contests, CreateTeamActivity.class);
        idleUntil("t1's players", () -> ct.findViewById(R.id.tv_choose_player_player_count) != null);
        // t1: che01; che04 mum05 mum02; mum07 che06; che08 mum10 mum08 che10 che11; C che01, VC che08.
        assertEquals("11/11 MUM 5 CHE 6 WK 1 BAT 3 AR 2 BOWL 5", counts(ct));
        // Vignesh Raman is t1's keeper che01, selected when the editor loads the team.
        assertTrue(rowOf(find(page(ct, R.id.ib_wk), "Vignesh Raman"), R.id.li_player_content).isSelected());

        // Dinesh Murugan is removed before Nikhil Bhosale is added. The reverse order would try a
        // twelfth player and be refused by the 11 limit.
        tapPlayer(ct, R.id.ib_bow, "Dinesh Murugan");
        tapPlayer(ct, R.id.ib_bat, "Nikhil Bhosale");
        assertEquals("11/11 MUM 6 CHE 5 WK 1 BAT 4 AR 2 BOWL 4", counts(ct));
        tap(ct.findViewById(R.id.btn_choose_players_next));
        // The loaded team's captain che01 and vice-captain che08 reappear as the selected buttons.
        assertTrue(captainRow(ct, "Vignesh Raman").findViewById(R.id.btn_make_c).isSelected());
        assertTrue(captainRow(ct, "Senthil Kumar").findViewById(R.id.btn_make_vc).isSelected());
        // Nikhil Bhosale and Varun Shetty are mum04 and mum05, which matches the c and vc checked
        // on the server below.
        tap(captainRow(ct, "Nikhil Bhosale").findViewById(R.id.btn_make_c));
        tap(captainRow(ct, "Varun Shetty").findViewById(R.id.btn_make_vc));
        tap(ct.findViewById(R.id.btn_choose_captain_next));
        // The next activity starting shows that the update reply has come back.
        idleUntil("the update", () -> shadowOf(ct).peekNextStartedActivity() != null);

        JSONObject t1 = (JSONObject) server("user/team/t1");
        assertEquals("mum04 mum05", t1.getString("c") + " " + t1.getString("vc"));
        List<String> players = strings(t1.getJSONArray("players"));
        assertTrue(players.contains("mum04") && !players.contains("che10") && players.size() == 11);
        // Editing overwrites t1 in place, so the match still lists only t1 and t2.
        assertEquals(Arrays.asList("t1", "t2"), strings(((JSONObject) server("user/match/m1")).getJSONArray("teams")));

        ContestActivity after = follow(ct, ContestActivity.class);
        idleUntil("the contests", () -> viewWithText(after.getWindow().getDecorView(), "4 / 20 joined") != null);
        tap(rowOf(find(after, "4 / 20 joined"), R.id.li_contest_1));
        tap(rowOf(find(after, "Team 1 (T1)"), R.id.li_team_1));
        View preview = currentPreview(after);
        // The preview's first two name fields show the captain and vice-captain chosen in the
        // edit.
        assertEquals("Nikhil Bhosale", ((TextView) preview.findViewById(R.id.tv_p1_name)).getText().toString());
        assertEquals("Varun Shetty", ((TextView) preview.findViewById(R.id.tv_p2_name)).getText().toString());
    }

    @Test
    public void buildFirstThenSignInSavesTheTeamAndJoins() throws Exception {
        // The user is signed out here, so the team is built before any session exists.
        HomeActivity home = homeSkippingSignIn();
        idleUntil("the match rows", () -> viewWithText(home.getWindow().getDecorView(), "MUM") != null);
        tap(rowOf(find(home, "MUM"), R.id.li_match_1));
        CreateTeamActivity ct = follow(home, CreateTeamActivity.class);
        idleUntil("the players", () -> Locator.getInstance().getCache().get(PlayerList.getKey("m1")) != null);
        tap(ct.findViewById(R.id.btn_create_team_next));
        tapPlayers(ct, R.id.ib_wk, KEEPER);
        tapPlayers(ct, R.id.ib_bat, BATSMEN);
        tapPlayers(ct, R.id.ib_ar, ALL_ROUNDERS);
        tapPlayers(ct, R.id.ib_bow, BOWLERS);
        // Passing false means the button reads Next and nothing is awaited, because the save waits
        // for sign-in.
        pickCaptainsAndSave(ct, false);

        ContestActivity contests = follow(ct, ContestActivity.class);
        idleUntil("the contests", () -> viewWithText(contests.getWindow().getDecorView(), "1 / 50 joined") != null);
        tap(rowOf(find(contests, "1 / 50 joined"), R.id.li_contest_1));
        // Joining without a session shows this message. Dismissing it leads to LoginActivity.
        assertEquals("You need to login it join contests.", errorMessage(contests));
        tapErrorDialog(contests);
        LoginActivity login = follow(contests, LoginActivity.class);
        tap(login.findViewById(R.id.btn_login_google));
        // Taken off both started lists, so the wait below sees only what the sign-in starts.
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        // The sign-in intent appears on both shadow lists. This check removes it from the second
        // list as well.
        assertEquals(signIn, shadowOf(login).getNextStartedActivity());
        // This line answers the Google account picker with RESULT_OK for the seed user's email.
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, GoogleSignIn.resultIntent("g-seed", SEED_EMAIL, "Seed User"));
        idleUntil("the server login", () -> shadowOf(login).peekNextStartedActivity() != null);

        // After the server login, a CreateTeamActivity saves the team built earlier, and then the
        // ContestActivity it starts performs the join.
        CreateTeamActivity saving = follow(login, CreateTeamActivity.class);
        idleUntil("the saved team", () -> shadowOf(saving).peekNextStartedActivity() != null);
        ContestActivity joined = follow(saving, ContestActivity.class);
        idleUntil("the join", () -> "You have joined the contest".equals(errorMessage(joined)));
        JSONObject mine = (JSONObject) server("user/match/m1");
        List<String> teams = strings(mine.getJSONArray("teams"));
        // The match now has the two seeded teams plus the one just saved, and only that saved team
        // joined c13.
        assertEquals(3, teams.size());
        assertEquals(Arrays.asList(teams.get(2)), strings(mine.getJSONObject("contests").getJSONArray("c13")));
        JSONObject saved = (JSONObject) server("user/team/" + teams.get(2));
        assertEquals(new HashSet<>(TEAM_IDS), new HashSet<>(strings(saved.getJSONArray("players"))));
        // The captain mum01 is Rohan Deshpande and the vice-captain che03 is Pradeep Balaji, as
        // picked by pickCaptainsAndSave.
        assertEquals("mum01 che03", saved.getString("c") + " " + saved.getString("vc"));
    }

    @Test
    public void theStepsKeepTheirStateWhenTheirViewsAreMadeAgain() {
        HomeActivity home = homeSkippingSignIn();
        tap(rowOf(find(home, "MUM"), R.id.li_match_1));
        // The activity made again from its saved state shows its first step once.
        CreateTeamActivity ct = followAndRecreate(home, CreateTeamActivity.class);
        idleUntil("the players", () -> Locator.getInstance().getCache().get(PlayerList.getKey("m1")) != null);
        // A second fragment with this tag would mean the recreated activity added its first step
        // again on top of the restored one.
        assertEquals(1, ct.getSupportFragmentManager().getFragments().stream()
                .filter(f -> "create-team-fragment".equals(f.getTag())).count());

        // Back to the first step and on again: the new players step shows the selection and takes taps.
        tap(ct.findViewById(R.id.btn_create_team_next));
        tapPlayers(ct, R.id.ib_wk, KEEPER);
        ct.onBackPressed();
        // Running the main looper lets the back transaction finish before Next builds a new
        // players step.
        shadowOf(Looper.getMainLooper()).idle();
        tap(ct.findViewById(R.id.btn_create_team_next));
        // The keeper picked on the earlier players step is still shown as selected by the rebuilt
        // one.
        assertTrue(rowOf(find(page(ct, R.id.ib_wk), "Rohan Deshpande"), R.id.li_player_content).isSelected());
        tapPlayers(ct, R.id.ib_bat, BATSMEN);
        assertTrue(rowOf(find(page(ct, R.id.ib_bat), "Siddharth Rane"), R.id.li_player_content).isSelected());
        tapPlayers(ct, R.id.ib_ar, ALL_ROUNDERS);
        tapPlayers(ct, R.id.ib_bow, BOWLERS);
        assertEquals("11/11 MUM 6 CHE 5 WK 1 BAT 4 AR 2 BOWL 4", counts(ct));

        // A captain's row, recycled for another player, shows that player's buttons.
        tap(ct.findViewById(R.id.btn_choose_players_next));
        tap(captainRow(ct, "Rohan Deshpande").findViewById(R.id.btn_make_c));
        ListView lv = ct.findViewById(R.id.lv_choose_captain_players);
        View row = captainRow(ct, "Rohan Deshpande");
        View other = captainRow(ct, "Pradeep Balaji");
        // Rohan's row is passed back to the adapter as the convertView for Pradeep's position. The
        // rebound row must drop the captain mark and keep the vice-captain button enabled, since
        // Pradeep holds neither role.
        row = lv.getAdapter().getView(lv.getPositionForView(other), row, lv);
        assertFalse(row.findViewById(R.id.btn_make_c).isSelected());
        assertTrue(row.findViewById(R.id.btn_make_vc).isEnabled());
    }

    /** Picks Rohan Deshpande as captain and Pradeep Balaji as vice-captain, checking the Next rule, then Next. */
    static String pickCaptainsAndSave(CreateTeamActivity ct, boolean forContest) {
        tap(ct.findViewById(R.id.btn_choose_players_next));
        View next = ct.findViewById(R.id.btn_choose_captain_next);
        // The button's label depends on the flow: Join when a contest was chosen first, Next
        // otherwise.
        assertEquals(forContest ? "Join" : "Next", ((TextView) next).getText().toString());
        assertFalse(next.isEnabled());
        tap(captainRow(ct, "Rohan Deshpande").findViewById(R.id.btn_make_c));
        // Making a player captain disables that player's vice-captain button.
        assertFalse("a captain can't be vice-captain",
                captainRow(ct, "Rohan Deshpande").findViewById(R.id.btn_make_vc).isEnabled());
        assertFalse(next.isEnabled());
        tap(captainRow(ct, "Pradeep Balaji").findViewById(R.id.btn_make_vc));
        // Next is enabled only once both a captain and a vice-captain are chosen.
        assertTrue(next.isEnabled());
        tap(next);
        if (!forContest)
            return null;
        idleUntil("the new team", () -> shadowOf(ct).peekNextStartedActivity() != null);
        return Locator.getInstance().getTeamSelector().getTeamId();
    }

    /** A tap on a rule-breaking player: its own toast, and the selection stays as it was. */
    static void breaks(CreateTeamActivity ct, int role, String name, String toast) {
        // The header is captured before the tap, so the refused tap can be shown to have changed
        // no count.
        String before = counts(ct);
        tapPlayer(ct, role, name);
        // Each rule has its own message. Reading the latest toast ties this tap to the expected
        // rule.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertEquals(before, counts(ct));
        assertFalse(rowOf(find(page(ct, role), name), R.id.li_player_content).isSelected());
    }

    static String counts(Activity a) {
        // The ids come in pairs of a label and its count, for the two sides and then the four
        // roles.
        StringBuilder sb = new StringBuilder(text(a, R.id.tv_choose_player_player_count));
        int[] ids = {R.id.tv_choose_players_team_a_1, R.id.tv_choose_players_team_a_count, R.id.tv_choose_players_team_b_1,
                R.id.tv_choose_players_team_b_count, R.id.tv_wk, R.id.tv_wk_count, R.id.tv_bat, R.id.tv_bat_count,
                R.id.tv_ar, R.id.tv_ar_count, R.id.tv_bow, R.id.tv_bow_count};
        for (int id : ids)
            sb.append(' ').append(text(a, id));
        return sb.toString();
    }

    static void tapPlayers(CreateTeamActivity ct, int role, String... names) {
        for (String n : names)
            tapPlayer(ct, role, n);
    }

    static void tapPlayer(CreateTeamActivity ct, int role, String name) {
        // Taps go to the row's li_player_1 view, while selection is read from li_player_content.
        tap(rowOf(find(page(ct, role), name), R.id.li_player_1));
    }

    /** Taps the role's tab and returns its page (the pager, a FragmentPagerAdapter, tags its pages by position). */
    static View page(CreateTeamActivity ct, int role) {
        tap(ct.findViewById(role));
        ViewPager vp = ct.findViewById(R.id.vp_choose_players_roles);
        // The players step's child fragment manager holds the role pages under
        // android:switcher:<pager id>:<position>, so the page open after the tab tap is looked up
        // by the pager's current item.
        View page = ct.getSupportFragmentManager().findFragmentByTag("choose-players-fragment").getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + vp.getId() + ":" + vp.getCurrentItem()).getView();
        // A page with zero height has not been laid out yet, so its rows could not be found by
        // text.
        idleUntil("the page's rows", () -> page.getHeight() > 0);
        return page;
    }

    static View captainRow(CreateTeamActivity ct, String name) {
        // The parent of li_captain_content is the whole list row, which holds the C and VC
        // buttons.
        return (View) rowOf(find(ct.findViewById(R.id.lv_choose_captain_players), name), R.id.li_captain_content).getParent();
    }

    /** The team preview on the current page of the my-teams dialog, once its teams have arrived. */
    static View currentPreview(ContestActivity a) {
        DialogFragment dlg = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("my-teams-dialog-fragment");
        ViewPager vp = dlg.getView().findViewById(R.id.vp_my_teams_90);
        // The dialog fetches its teams before the pager fills. Both an adapter count and the
        // current page's fragment are needed before that page's view exists.
        idleUntil("the previews", () -> vp.getAdapter().getCount() > 0 && dlg.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + vp.getId() + ":" + vp.getCurrentItem()) != null);
        return dlg.getChildFragmentManager().findFragmentByTag("android:switcher:" + vp.getId() + ":" + vp.getCurrentItem()).getView();
    }

    static View find(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text);
    }

    static View find(View root, String text) {
        View v = viewWithText(root, text);
        assertNotNull("no view shows " + text, v);
        return v;
    }

    /** The data of a reply of the API stand-in, asked with the signed-in user's session. */
    static Object server(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://127.0.0.1:" + StubServer.PORT + "/" + path).openConnection();
        c.setRequestProperty("session-id", User.getInstance().getSessionId());
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).get("data");
        }
    }

    static List<String> strings(JSONArray a) throws Exception {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++)
            out.add(a.getString(i));
        return out;
    }
}
