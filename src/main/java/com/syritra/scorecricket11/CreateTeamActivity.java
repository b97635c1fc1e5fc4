/*
 * Guides the user through building or editing a team for one match in three steps, create-team,
 * choose-players and choose-captain, shown in one container. Choices live in the shared
 * TeamSelector: once the player list arrives, onPlayersLoaded either resets it for a new team or
 * loads an existing team for editing. The captain step's button sends a create or an update
 * request depending on whether the selector holds a team id. Both handlers then open
 * ContestActivity for the match and finish. In auto-save mode the selector is kept as filled
 * elsewhere and the create request is sent at once.
 */
package com.syritra.scorecricket11;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.syritra.scorecricket11.core.APIHandlers.BasicAPIHandler;
import com.syritra.scorecricket11.core.APIHandlers.CreateTeamAPIHandler;
import com.syritra.scorecricket11.core.APIHandlers.Score11APIHandler;
import com.syritra.scorecricket11.core.Locator;
import com.syritra.scorecricket11.core.Score11Activity;
import com.syritra.scorecricket11.core.TeamSelector;
import com.syritra.scorecricket11.responses.Player;
import com.syritra.scorecricket11.responses.Team;
import com.syritra.scorecricket11.ui.fragments.ChooseCaptainFragment;
import com.syritra.scorecricket11.ui.fragments.ChoosePlayersFragment;
import com.syritra.scorecricket11.ui.fragments.CreateTeamFragment;
import com.syritra.scorecricket11.ui.fragments.PlayerSelectionPageFragment;

import java.util.List;

public class CreateTeamActivity extends Score11Activity implements CreateTeamFragment.OnFragmentInteractionListener,
        ChoosePlayersFragment.OnFragmentInteractionListener,
        PlayerSelectionPageFragment.OnFragmentInteractionListener,
        ChooseCaptainFragment.OnFragmentInteractionListener {

    /**
     * auto-save-team saves the TeamSelector's current team on start. team-id opens an existing
     * team for editing. contest-id is the contest to join once a new team is created.
     */
    public static final String EXTRA_MATCH_ID = "match-id";
    public static final String EXTRA_AUTO_SAVE = "auto-save-team";
    public static final String EXTRA_TEAM_ID = "team-id";
    public static final String EXTRA_CONTEST_ID = "contest-id";
    String _matchId;
    String _teamId;
    String _contestId;
    /**
     * When set, onPlayersLoaded leaves the TeamSelector untouched, since it already holds the team
     * to save.
     */
    boolean     _autoSave;
    Score11APIHandler _getPlayerListAPIHandler;
    CreateTeamAPIHandler _createTeamAPIHandler;
    Score11APIHandler    _updateTeamAPIHandler;
    final String TAG = CreateTeamActivity.class.getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_team);
        getSupportActionBar().hide();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        _autoSave = getIntent().getBooleanExtra(EXTRA_AUTO_SAVE,false);
        _matchId = getIntent().getStringExtra(EXTRA_MATCH_ID);
        _contestId = getIntent().getStringExtra(EXTRA_CONTEST_ID);
        _teamId = getIntent().getStringExtra(EXTRA_TEAM_ID);
        _getPlayerListAPIHandler = new GetPlayerListAPIHandler();
        _createTeamAPIHandler = new CreateTeamHandler();
        _updateTeamAPIHandler = new UpdateTeamHandler();

        // Match and contest come from the TeamSelector, overriding the extras, so the player list
        // below and the return to ContestActivity use the selector's match.
        if(_autoSave) {
            _matchId = Locator.getInstance().getTeamSelector().getMatchId();
            _contestId = Locator.getInstance().getTeamSelector().getContestId();
            Locator.getInstance().getAPIClient().createTeam(_createTeamAPIHandler);
        }
        presentCreateTeamFragment();
        // Requested on every start; its response drives onPlayersLoaded.
        Locator.getInstance().getAPIClient().getPlayerList(_matchId,_getPlayerListAPIHandler);
    }

    /**
     * For a new team, clears the selector and sets the contest and match. For editing, loads the
     * team cached under Team.getKey(_teamId) into the selector and goes straight to choosing
     * players. Must run after the player list arrives, as the edit path opens the players step.
     */
    void onPlayersLoaded() {
        if(_autoSave)
            return;
        TeamSelector ts = Locator.getInstance().getTeamSelector();
        ts.reset();
        ts.setContestId(_contestId);
        ts.setMatchId(_matchId);

        if(_teamId != null) {
            ts.setTeamId(_teamId);
            Team team = (Team) Locator.getInstance().getCache().get(Team.getKey(_teamId));
            ts.loadTeam(team);
            moveToChoosePlayersFragment();
        }
    }

    void moveToChooseCaptainFragment() {
        android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
        android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
        Fragment fg = fm.findFragmentByTag("choose-captain-fragment");
        if (fg == null) {
            fg = ChooseCaptainFragment.newInstance();
        }
        // The players step is hidden, not replaced, so Back shows its view and role pages as they
        // were.
        ft.hide(fm.findFragmentByTag("choose-players-fragment"));
        ft.add(R.id.fragment_container_create_team, fg, "choose-captain-fragment");
        // The back-stack entry lets Back remove the captain step and show the hidden players step
        // again in one step.
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Replaces the create-team step; with the back-stack entry, Back returns to it.
     */
    void moveToChoosePlayersFragment() {
        android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
        android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
        Fragment fg = fm.findFragmentByTag("choose-players-fragment");
        if (fg == null) {
            fg = ChoosePlayersFragment.newInstance();
        }
        ft.replace(R.id.fragment_container_create_team, fg, "choose-players-fragment");
        ft.addToBackStack(null);
        ft.commit();
    }

    void presentCreateTeamFragment() {
        android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
        android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
        Fragment fg = fm.findFragmentByTag("create-team-fragment");
        // A recreated activity has its steps back from the saved state, so nothing is added then.
        if (fg == null) {
            fg = CreateTeamFragment.newInstance(_matchId);
            ft.add(R.id.fragment_container_create_team, fg, "create-team-fragment");
        }
        ft.commit();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if(segments.get(0).compareTo("buttonClick") == 0) {
            if(segments.get(1).compareTo("create-team-next") == 0) {
                moveToChoosePlayersFragment();
            } else if(segments.get(1).compareTo("choose-players-next") == 0) {
                moveToChooseCaptainFragment();
            } else if(segments.get(1).compareTo("choose-captain-next") == 0) {
                // A null team id in the selector means a new team, which is created; a set id
                // means editing, so the team is updated.
                TeamSelector ts = Locator.getInstance().getTeamSelector();
                if(ts.getTeamId() == null)
                    Locator.getInstance().getAPIClient().createTeam(_createTeamAPIHandler);
                else
                    Locator.getInstance().getAPIClient().updateTeam(_updateTeamAPIHandler);
            }
        }
    }

    @Override
    public void playerTapped(Player p) {
        ChoosePlayersFragment fg = (ChoosePlayersFragment) getSupportFragmentManager().findFragmentByTag("choose-players-fragment");
        if(fg != null)
            fg.handlePlayerSelection(p);
    }

    class GetPlayerListAPIHandler extends BasicAPIHandler {
        public GetPlayerListAPIHandler() {
            super();
            _fm = getSupportFragmentManager();
            _message = getResources().getString(R.string.message_fetching_players);
        }

        @Override
        public void onResponse() {
            onPlayersLoaded();
        }
    }

    class UpdateTeamHandler extends BasicAPIHandler {
        UpdateTeamHandler() {
            _fm = getSupportFragmentManager();
            _message = getResources().getString(R.string.message_updating_team);
        }

        /**
         * Returns to the match's contests using the selector's match, set by onPlayersLoaded or by
         * the caller in auto-save mode.
         */
        @Override
        public void onResponse() {
            TeamSelector ts = Locator.getInstance().getTeamSelector();
            Intent i = new Intent(CreateTeamActivity.this,ContestActivity.class);
            i.putExtra(ContestActivity.EXTRA_MATCH_ID,ts.getMatchId());
            startActivity(i);
            finish();
        }
    }

    class CreateTeamHandler extends CreateTeamAPIHandler {
        public CreateTeamHandler() {
            _fm = getSupportFragmentManager();
            _message = getResources().getString(R.string.message_creating_team);
        }

        @Override
        public void onResponse() {
            postFetch();
            // _teamId here is the id returned by the create-team request
            Locator.getInstance().getTeamSelector().setTeamId(_teamId);
            TeamSelector ts = Locator.getInstance().getTeamSelector();
            Intent i = new Intent(CreateTeamActivity.this,ContestActivity.class);
            i.putExtra(ContestActivity.EXTRA_MATCH_ID,ts.getMatchId());
            i.putExtra(ContestActivity.EXTRA_IS_DIRTY,true);
            if(ts.getContestId() != null) {
                i.putExtra(ContestActivity.EXTRA_AUTO_JOIN, true);
            }
            startActivity(i);
            finish();
        }
    }
}
