/*
 * Hosts the contest screens of one match in a single fragment container and turns the fragments'
 * URI-coded clicks into navigation, team creation or contest joining. onCreate reads the intent
 * extras, may join at once from the shared TeamSelector, and shows either the home list or one
 * contest's detail. onResume then refreshes the match's contests, the player list and the user's
 * teams. The inner handler classes receive API responses, look up live fragments by tag and tell
 * them to refresh, so the tags used by the move and present methods must match the ones the
 * handlers search for. Results are read back from the Locator's shared cache, keyed per match,
 * contest list and team.
 */
package com.syritra.scorecricket11;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.syritra.scorecricket11.core.APIHandlers.BackgroundAPIHandler;
import com.syritra.scorecricket11.core.APIHandlers.BasicAPIHandler;
import com.syritra.scorecricket11.core.DialogManager;
import com.syritra.scorecricket11.core.Locator;
import com.syritra.scorecricket11.core.Score11Activity;
import com.syritra.scorecricket11.core.TeamSelector;
import com.syritra.scorecricket11.core.User;
import com.syritra.scorecricket11.responses.MyContest;
import com.syritra.scorecricket11.responses.MyContests;
import com.syritra.scorecricket11.responses.PlayerList;
import com.syritra.scorecricket11.ui.fragments.ChooseTeamDialogFragment;
import com.syritra.scorecricket11.ui.fragments.ContestDetailFragment;
import com.syritra.scorecricket11.ui.fragments.ContestHomeFragment;
import com.syritra.scorecricket11.ui.fragments.MyContestsFragment;
import com.syritra.scorecricket11.ui.fragments.MyTeamsDialogFragment;
import com.syritra.scorecricket11.ui.fragments.MyTeamsFragment;
import com.syritra.scorecricket11.ui.fragments.TeamPreviewDialogFragment;

import java.util.List;

public class ContestActivity extends Score11Activity
        implements ContestHomeFragment.OnFragmentInteractionListener, ContestDetailFragment.OnFragmentInteractionListener,
        MyContestsFragment.OnFragmentInteractionListener, MyTeamsFragment.OnFragmentInteractionListener,
        TeamPreviewDialogFragment.OnFragmentInteractionListener, ChooseTeamDialogFragment.OnFragmentInteractionListener {
    /**
     * Intent extra keys read in onCreate; CreateTeamActivity sets match-id, is-dirty and auto-join
     * when it returns here after saving a team.
     */
    public static final String EXTRA_IS_DIRTY = "is-dirty";
    public static final String EXTRA_MATCH_ID = "match-id";
    public static final String EXTRA_CONTEST_ID = "contest-id";
    public static final String EXTRA_AUTO_JOIN = "auto-join";
    /**
     * Match whose contests are shown. It comes from the intent but is replaced by the
     * TeamSelector's match when auto-joining, and it is passed to every fragment and request
     * below.
     */
    String _matchId;
    /**
     * One handler instance shared by the auto-join request and the team-chosen request, so both
     * end in the same confirmation dialog.
     */
    JoinContestHandler _joinContestHandler;
    DialogManager _dm;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contest);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().hide();

        boolean autoJoin = getIntent().getBooleanExtra(EXTRA_AUTO_JOIN,false);
        boolean isDirty = getIntent().getBooleanExtra(EXTRA_IS_DIRTY,false);
        String contestId = getIntent().getStringExtra(EXTRA_CONTEST_ID);
        _matchId = getIntent().getStringExtra(EXTRA_MATCH_ID);
        _dm = Locator.getInstance().getDialogManager();
        _joinContestHandler = new JoinContestHandler();
        // When auto-joining, the match is taken from the TeamSelector before anything else, so the
        // player-list check and the screen shown below use the same match as the join request.
        if(autoJoin) {
            TeamSelector ts = Locator.getInstance().getTeamSelector();
            _matchId = ts.getMatchId();
            joinContest(true,ts.getContestId(),ts.getTeamId());
        }
        // A dirty start follows a team creation, so the cached joined-contest info is refreshed;
        // GetMyContestAPIHandler then calls fetchTeams again with the new data.
        if(isDirty) {
            Locator.getInstance().getAPIClient().getMyContests(new GetMyContestAPIHandler());
        }
        // The player list is requested only when it is not cached for this match;
        // GetPlayerListAPIHandler does nothing on response, so this request only fills the cache.
        if(Locator.getInstance().getCache().get(PlayerList.getKey(_matchId)) == null) {
            Locator.getInstance().getAPIClient().getPlayerList(_matchId,new GetPlayerListAPIHandler());
        }
        // A contest id in the intent opens that contest's detail directly; otherwise the home list
        // of contests is shown first.
        if(contestId == null)
            presentContestHome();
        else
            presentContestDetail(contestId);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen, including right after onCreate, so the contest list
        // and the user's teams (through fetchTeams) are fresh after coming back from login or team
        // creation.
        Locator.getInstance().getAPIClient().getMatchContests(_matchId,new ContestListHandler());
        if(Locator.getInstance().getCache().get(PlayerList.getKey(_matchId)) == null) {
            Locator.getInstance().getAPIClient().getPlayerList(_matchId,new BackgroundAPIHandler(getSupportFragmentManager()));
        }
        fetchTeams();
    }

    /**
     * Requests the user's teams and contests of this match, then each team of the user's joined
     * contests for this match that is not cached yet. Returns without a request when logged out;
     * no team is requested when the contest list is not cached or when nothing is joined.
     */
    void fetchTeams() {
        if(!User.getInstance().isLoggedIn())
            return;
        // Sent before the cache checks below, so a logged-in user's match info is requested even
        // when MyContests is not cached yet.
        Locator.getInstance().getAPIClient().getUserTeamsAndContests(_matchId,new UserTeamsAndContestsHandler());
        MyContests myContests = (MyContests) Locator.getInstance().getCache().get(MyContests.getKey());
        if(myContests == null)
            return;
        MyContest  joinedContests = myContests.getJoinedInfo(_matchId);
        if(joinedContests == null || joinedContests.getTeams() == null)
            return;
        // Each team id of the joined contests is checked on its own, and a background request goes
        // out only for ids missing from the cache.
        for(int i = 0; i < joinedContests.getTeams().size(); i++) {
            if(Locator.getInstance().getCache().get(joinedContests.getTeams().get(i)) == null) {
                Locator.getInstance().getAPIClient().getTeam(joinedContests.getTeams().get(i),new BackgroundAPIHandler(getSupportFragmentManager()));
            }
        }
    }

    /**
     * Fragments report clicks as URIs whose path segments are the kind of action, the action name,
     * then its arguments. For example, the path contestItemClick/contest-detail/G1/C7 calls
     * onContestItemClicked("G1", "C7"). Each branch reads its arguments at fixed positions, so a
     * sender must supply every segment its branch reads.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if(segments.get(0).compareTo("contestItemClick") == 0) {
            if(segments.get(1).compareTo("contest-detail") == 0)
                onContestItemClicked(segments.get(2),segments.get(3));
            else if(segments.get(1).compareTo("contest-leader-board") == 0) {
                // Opens the detail screen first, then requests that contest's leaderboard;
                // ContestLeaderBoardHandler refreshes the detail fragment's list once it arrives.
                moveToContestDetail(segments.get(2),segments.get(3));
                Locator.getInstance().getAPIClient().getLeaderboard(segments.get(3),0,new ContestLeaderBoardHandler());
            }
        } else if(segments.get(0).compareTo("buttonClick") == 0) {
            if(segments.get(1).compareTo("join-contest") == 0) {
                // join-contest carries the contest id at index 3 and an optional team id at index
                // 4. For example, buttonClick/join-contest/x/C7 joins C7 with the team id "".
                if(segments.size() > 4)
                    joinContest(false,segments.get(3),segments.get(4));
                else
                    joinContest(false,segments.get(3),"");
            } else if(segments.get(1).compareTo("my-contests") == 0) {
                moveToMyContests();
            } else if(segments.get(1).compareTo("create-team") == 0
                    || segments.get(1).compareTo("create-team") == 0) {
                // A contest id after create-team is passed on, so CreateTeamActivity can mark it
                // for auto-join once the team is saved.
                if(segments.size() > 2) {
                    createTeam(segments.get(2));
                }
                else
                    createTeam(null);
            } else if(segments.get(1).compareTo("my-teams") == 0) {
                moveToMyTeams();
            } else if(segments.get(1).compareTo("tap-team") == 0) {
                showTeamPreviewDialog(segments.get(2));
            } else if(segments.get(1).compareTo("edit-team") == 0
                    || segments.get(1).compareTo("tap-team") == 0) {
                editTeam(segments.get(2));
            } else if(segments.get(1).compareTo("team-chosen") == 0) {
                // team-chosen carries the contest id, then the team id; the API client's
                // joinContest takes the team, the contest and then the match, in that order.
                String cid = segments.get(2);
                String tid = segments.get(3);
                Locator.getInstance().getAPIClient().joinContest(tid,cid,_matchId,_joinContestHandler);
            }
        }
    }

    /**
     * Logged-out users are routed through joinContest, which shows the login prompt, after the
     * contest is stored in the TeamSelector. A logged-in user with no team for this match goes to
     * joinContest with no team, which leads to team creation. Otherwise the contest detail opens.
     * When logged in, MyContests must already be cached.
     */
    void onContestItemClicked(String groupId,String contestId) {
        if(!User.getInstance().isLoggedIn()) {
            TeamSelector ts = Locator.getInstance().getTeamSelector();
            ts.setContestId(contestId);
            joinContest(false,contestId, ts.getTeamId());
            return;
        }
        MyContests myContests = (MyContests) Locator.getInstance().getCache().get(MyContests.getKey());
        MyContest  joinedContests = myContests.getJoinedInfo(_matchId);
        if(joinedContests == null || joinedContests.getTeams() == null
                || joinedContests.getTeams().size() <= 0) {
            joinContest(false,contestId,"");
            return;
        }
        moveToContestDetail(groupId,contestId);
    }

    /**
     * Decides how to join. Logged out, a login prompt leaves this screen. With autoJoin, the
     * TeamSelector's team, contest and match are sent and the arguments are ignored. Otherwise a
     * user with no team for this match is sent to create one for this contest, and a user with
     * teams picks one in the choose-team dialog.
     */
    void joinContest(boolean autoJoin,String contestId, String teamId) {
        if(!User.getInstance().isLoggedIn()) {
            _dm.showDialog(DialogManager.DialogType.k_eInfo, getSupportFragmentManager(),
                    "Login", "You need to login it join contests.",  new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(new Intent(ContestActivity.this,LoginActivity.class));
                            // Finishing drops this screen from the task, so returning from login
                            // does not land back on it.
                            finish();
                        }
                    });
            return;
        }

        if(autoJoin) {
            TeamSelector ts = Locator.getInstance().getTeamSelector();
            Locator.getInstance().getAPIClient().joinContest(ts.getTeamId(),ts.getContestId(),ts.getMatchId(),
                    _joinContestHandler);
            return;
        }

        if(User.getInstance().isLoggedIn()) {
            MyContests myContests = (MyContests) Locator.getInstance().getCache().get(MyContests.getKey());
            // Reads the cached MyContests, which must be present at this point.
            MyContest myContest = myContests.getJoinedInfo(_matchId);
            if(myContest == null || myContest.getTeams() == null || myContest.getTeams().size() == 0) {
                createTeam(contestId);
                return;
            }
            showChooseTeamDialog(contestId,teamId);
        }
    }

    /**
     * Hands over to CreateTeamActivity with the team id, which loads that team for editing. That
     * activity starts a fresh ContestActivity after saving, so this instance is finished rather
     * than resumed.
     */
    void editTeam(String teamId) {
        Intent i = new Intent(this, CreateTeamActivity.class);
        i.putExtra(CreateTeamActivity.EXTRA_MATCH_ID, _matchId);
        i.putExtra(CreateTeamActivity.EXTRA_TEAM_ID,teamId);
        startActivity(i);
        finish();
    }

    /**
     * A null contest id creates a team without a follow-up join; a non-null one makes
     * CreateTeamActivity request auto-join after creation.
     */
    void createTeam(String contestId) {
        Intent i = new Intent(this, CreateTeamActivity.class);
        i.putExtra(CreateTeamActivity.EXTRA_MATCH_ID, _matchId);
        i.putExtra(CreateTeamActivity.EXTRA_CONTEST_ID,contestId);
        startActivity(i);
        finish();
    }

    /**
     * Reuses the tagged fragment if it still exists and replaces the container contents with it.
     * The back-stack entry lets Back return to the previous screen. The tag is also how
     * GetUserTeamsAPIHandler finds this fragment.
     */
    void moveToMyTeams() {
        FragmentManager fm = getSupportFragmentManager();
        android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
        Fragment fg = fm.findFragmentByTag("my-teams-fragment");
        if (fg == null) {
            fg = MyTeamsFragment.newInstance(_matchId, null);
        }
        ft.replace(R.id.fragment_container_contest, fg, "my-teams-fragment");
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Same reuse-and-replace pattern; ContestListHandler, UserTeamsAndContestsHandler and
     * GetUserTeamsAPIHandler all look up this tag.
     */
    void moveToMyContests() {
        FragmentManager fm = getSupportFragmentManager();
        android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
        Fragment fg = fm.findFragmentByTag("my-contest-fragment");
        if (fg == null) {
            fg = MyContestsFragment.newInstance(_matchId, null);
        }
        ft.replace(R.id.fragment_container_contest, fg, "my-contest-fragment");
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * ContestLeaderBoardHandler finds the detail screen by this tag to update its list.
     */
    void moveToContestDetail(String groupId,String contestId) {
        FragmentManager fm = getSupportFragmentManager();
        android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
        Fragment fg = fm.findFragmentByTag("contest-detail-fragment");
        if (fg == null) {
            fg = ContestDetailFragment.newInstance(_matchId,contestId,groupId);
        }
        ft.replace(R.id.fragment_container_contest, fg, "contest-detail-fragment");
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * The first screen is added without a back-stack entry, so Back from it leaves the activity.
     */
    void presentContestHome() {
        FragmentManager fm = getSupportFragmentManager();
        android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
        Fragment fg = fm.findFragmentByTag("contest-home-fragment");
        // A recreated activity has its screens back from the saved state, so nothing is added then.
        if (fg == null) {
            fg = ContestHomeFragment.newInstance(_matchId);
            ft.add(R.id.fragment_container_contest, fg, "contest-home-fragment");
        }
        ft.commit();
    }

    /**
     * Same as presentContestHome, but it starts on one contest; the group id is left empty because
     * none is known from the intent.
     */
    void presentContestDetail(String contestId) {
        FragmentManager fm = getSupportFragmentManager();
        android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
        Fragment fg = fm.findFragmentByTag("contest-detail-fragment");
        if (fg == null) {
            fg = ContestDetailFragment.newInstance(_matchId,contestId,"");
            ft.add(R.id.fragment_container_contest, fg, "contest-detail-fragment");
        }
        ft.commit();
    }

    /**
     * Any choose-team dialog still showing is removed in the same transaction that shows the new
     * one, so only one exists. The back-stack entry lets Back dismiss it.
     */
    void showChooseTeamDialog(String contestId,String teamId) {
        FragmentManager fm = getSupportFragmentManager();
        android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
        Fragment f = getSupportFragmentManager().findFragmentByTag("choose-team-dialog-fragment");
        if (f != null) {
            ft.remove(f);
        }
        ft.addToBackStack(null);
        ChooseTeamDialogFragment chooseFg = ChooseTeamDialogFragment.newInstance(_matchId,contestId,teamId);
        chooseFg.show(ft, "choose-team-dialog-fragment");
    }

    void showTeamPreviewDialog(String teamId) {
        MyTeamsDialogFragment myTeamsFg = MyTeamsDialogFragment.newInstance(_matchId);
        myTeamsFg.show(getSupportFragmentManager().beginTransaction(),"my-teams-dialog-fragment");
    }

    /**
     * Shows the contests loading message while fetching. It notifies whichever of the home and
     * my-contests fragments is currently attached; neither, one, or both may be present.
     */
    class ContestListHandler extends BasicAPIHandler {
        ContestListHandler() {
            super();
            _fm = getSupportFragmentManager();
            _message = getResources().getString(R.string.message_fetching_contests);
        }

        @Override
        public void onResponse() {
            ContestHomeFragment fg = (ContestHomeFragment) _fm.findFragmentByTag("contest-home-fragment");
            MyContestsFragment myContestFg  = (MyContestsFragment) _fm.findFragmentByTag("my-contest-fragment");
            if(fg != null)
                fg.onContestListResponse();
            if(myContestFg != null)
                myContestFg.onContestAndUserMatchInfoResponse();
        }
    }

    /**
     * Used only after a leaderboard click; the update is skipped if the detail screen is already
     * gone.
     */
    class ContestLeaderBoardHandler extends BasicAPIHandler {
        public ContestLeaderBoardHandler() {
            super();
            _fm = getSupportFragmentManager();
            _message = getResources().getString(R.string.message_fetching_leaderboard);
        }

        @Override
        public void onResponse() {
            ContestDetailFragment fg = (ContestDetailFragment) _fm.findFragmentByTag("contest-detail-fragment");
            if(fg != null)
                fg.updateList();
        }
    }

    /**
     * Runs without a loading indicator. It expects the MyContest for this match in the cache,
     * requests each of the user's teams, and then notifies the home and my-contests fragments.
     */
    class UserTeamsAndContestsHandler extends BasicAPIHandler {
        UserTeamsAndContestsHandler() {
            super();
            _showLoading = false;
            _fm = getSupportFragmentManager();
        }
        @Override
        public void onResponse() {
            ContestHomeFragment homeFg = (ContestHomeFragment) _fm.findFragmentByTag("contest-home-fragment");
            MyContestsFragment myContestsFg = (MyContestsFragment) _fm.findFragmentByTag("my-contest-fragment");
            MyContest umi = (MyContest) Locator.getInstance().getCache().get(MyContest.getKey(_matchId));
            if(umi.getTeams() != null) {
                for(int i = 0;i < umi.getTeams().size(); i++) {
                    Locator.getInstance().getAPIClient().getTeam(umi.getTeams().get(i),new GetUserTeamsAPIHandler());
                }
            }
            if(homeFg != null)
                homeFg.onUserMatchInfoResponse();
            if(myContestsFg != null) {
                myContestsFg.onContestAndUserMatchInfoResponse();
            }
        }
    }

    /**
     * Called once per team request; each reply refreshes the my-contests and my-teams fragments
     * when they are attached.
     */
    class GetUserTeamsAPIHandler extends BasicAPIHandler {
        public GetUserTeamsAPIHandler() {
            super();
            _showLoading = false;
            _fm = getSupportFragmentManager();
        }

        @Override
        public void onResponse() {
            MyContestsFragment myContestsFg = (MyContestsFragment) _fm.findFragmentByTag("my-contest-fragment");
            if(myContestsFg != null) {
                myContestsFg.onTeamResponse();
            }
            MyTeamsFragment myTeamsFg = (MyTeamsFragment) _fm.findFragmentByTag("my-teams-fragment");
            if(myTeamsFg != null) {
                myTeamsFg.onTeamResponse();
            }
        }
    }

    /**
     * After a join, the user's contests are refreshed in the background and a dialog confirms the
     * join. Its button replaces this activity with a fresh one that has only the match id, so the
     * new one opens on the home list.
     */
    class JoinContestHandler extends BasicAPIHandler {
        JoinContestHandler() {
            _fm = getSupportFragmentManager();
            _message = getResources().getString(R.string.message_joining_contest);
        }

        @Override
        public void onResponse() {
            Locator.getInstance().getAPIClient().getMyContests(new GetMyContestAPIHandler());
            _dm.showDialog(DialogManager.DialogType.k_eInfo, getSupportFragmentManager(),
                    "Contest", "You have joined the contest", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                    Intent i = new Intent(ContestActivity.this,ContestActivity.class);
                    i.putExtra(ContestActivity.EXTRA_MATCH_ID,_matchId);
                    startActivity(i);
                }
            });
        }
    }

    /**
     * Fills the cache only, so there is no loading indicator and nothing to update on response.
     */
    class GetPlayerListAPIHandler extends BasicAPIHandler {
        public GetPlayerListAPIHandler() {
            super();
            _fm = getSupportFragmentManager();
            _showLoading = false;
        }

        @Override
        public void onResponse() {

        }
    }

    /**
     * Runs fetchTeams with the refreshed contests, so teams of newly joined contests are
     * requested, and then redraws the home list if it is attached.
     */
    class GetMyContestAPIHandler extends BasicAPIHandler {
        public GetMyContestAPIHandler() {
            super();
            _showLoading = false;
        }

        @Override
        public void onResponse() {
            fetchTeams();
            ContestHomeFragment fg = (ContestHomeFragment) getSupportFragmentManager().findFragmentByTag("contest-home-fragment");
            if(fg != null) {
                fg.onContestListResponse();
            }
        }
    }

}
