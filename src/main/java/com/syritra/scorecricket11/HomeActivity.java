/*
 * Builds a swipeable home screen whose pages are kept in step with a bottom navigation bar, and
 * loads match and contest data through the Locator's API client and cache. On create and on every
 * resume it requests the match list. Unless the skip-login extra is set, it also requests the
 * user's contests and adds the leagues and profile pages. Responses arrive in inner handler
 * classes, which read the cache and push updates to the page adapter or to the leagues fragment at
 * page index 1. Fragments report taps back as a URI command, which starts fetches of contests,
 * players and teams only when the cache lacks them.
 */
package com.syritra.scorecricket11;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.syritra.scorecricket11.core.APIHandlers.BackgroundAPIHandler;
import com.syritra.scorecricket11.core.APIHandlers.BasicAPIHandler;
import com.syritra.scorecricket11.core.DialogManager;
import com.syritra.scorecricket11.core.Locator;
import com.syritra.scorecricket11.core.Score11Activity;
import com.syritra.scorecricket11.responses.ContestList;
import com.syritra.scorecricket11.responses.Match;
import com.syritra.scorecricket11.responses.MatchInfo;
import com.syritra.scorecricket11.responses.MatchList;
import com.syritra.scorecricket11.responses.MyContest;
import com.syritra.scorecricket11.responses.MyContests;
import com.syritra.scorecricket11.responses.PlayerList;
import com.syritra.scorecricket11.responses.Team;
import com.syritra.scorecricket11.ui.adapters.HomePageAdapter;
import com.syritra.scorecricket11.ui.fragments.MatchPageFragment;
import com.syritra.scorecricket11.ui.fragments.MyLeaguesCompletedFragment;
import com.syritra.scorecricket11.ui.fragments.MyLeaguesFragment;
import com.syritra.scorecricket11.ui.fragments.MyLeaguesJoinedFragment;
import com.syritra.scorecricket11.ui.fragments.MyLeaguesLiveFragment;
import com.syritra.scorecricket11.ui.fragments.ProfilePageFragment;

import java.util.List;
import java.util.Timer;

public class HomeActivity extends Score11Activity
        implements BottomNavigationView.OnNavigationItemSelectedListener, ViewPager.OnPageChangeListener, View.OnClickListener,
        MatchPageFragment.OnFragmentInteractionListener, MyLeaguesFragment.OnFragmentInteractionListener, MyLeaguesJoinedFragment.OnFragmentInteractionListener, MyLeaguesLiveFragment.OnFragmentInteractionListener, MyLeaguesCompletedFragment.OnFragmentInteractionListener {
    /**
     * First path segment that onFragmentInteraction reacts to; the segment after it is read as the
     * match id.
     */
    public static final String CMD_MY_LEAGUES_GROUP_EXPAND = "group-expand";
    /**
     * Boolean intent extra. When true, only the matches page is built, the bottom bar is hidden,
     * contests are not fetched, and a match tap opens team creation instead of the contest screen.
     */
    public static final String SKIP_LOGIN_EXTRA = "skip-login";
    final String TAG = HomeActivity.class.getSimpleName();

    ViewPager _navVP;
    HomePageAdapter _navFragPA;
    BottomNavigationView _bottomNV;
    DialogManager _dm;

    /**
     * Cancelled and set back to null in onPause when it holds a timer.
     */
    Timer _countdownTimer;

    boolean _skipLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Must be read before setup(), which uses it to decide which pages to add.
        _skipLogin = getIntent().getBooleanExtra(SKIP_LOGIN_EXTRA, false);
        // onResume runs right after onCreate and requests the matches again, so a fresh launch
        // sends two match-list requests.
        Locator.getInstance().getAPIClient().getMatches(new GetMatchesAPIHandler());
        if(!_skipLogin)
            Locator.getInstance().getAPIClient().getMyContests(new GetMyContestAPIHandler());
        _dm = Locator.getInstance().getDialogManager();
        setup();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground: live scores are always re-requested, while
        // completed matches are fetched only if their info is not cached.
        Locator.getInstance().getAPIClient().getMatches(new GetMatchesAPIHandler());
        updateLiveScores();
        updateCompletedMatches();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (_countdownTimer != null) {
            _countdownTimer.cancel();
            _countdownTimer = null;
        }
    }

    /**
     * Page order is fixed here as 0 matches, 1 leagues, 2 profile; the bottom-nav mapping,
     * onPageSelected and every handler calling getItem(1) depend on it. In skip-login mode only
     * page 0 exists, so the bar is hidden.
     */
    void setup() {
        _navVP = (ViewPager)findViewById(R.id.vp_home_nav);
        _bottomNV = (BottomNavigationView)findViewById(R.id.bottom_nav_home);
        _bottomNV.setOnNavigationItemSelectedListener(this);

        _navFragPA = new HomePageAdapter(getSupportFragmentManager());
        _navFragPA.addFragment(MatchPageFragment.newInstance("Upcoming"));
        if (!_skipLogin) {
            _navFragPA.addFragment(MyLeaguesFragment.newInstance());
            _navFragPA.addFragment(ProfilePageFragment.newInstance("Profile", null));
        } else
            _bottomNV.setVisibility(View.GONE);
        _navVP.setAdapter(_navFragPA);
        _navVP.addOnPageChangeListener(this);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the start drawer if it is open; only a closed drawer lets the activity
        // handle back normally.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Menu ids map to the page indices set up in setup(); returning true marks the tapped item
        // as selected.
        int id = item.getItemId();
        Log.v(TAG, String.format("Bottom Nav : %s", item.getTitle().toString()));
        if (id == R.id.menu_nav_home) {
            _navVP.setCurrentItem(0);
        } else if (id == R.id.menu_nav_leagues) {
            _navVP.setCurrentItem(1);
        } else if (id == R.id.menu_nav_profile) {
            _navVP.setCurrentItem(2);
        }
        return true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the bottom bar in sync when the user swipes instead of tapping.
        switch(position) {
            case 0:
                _bottomNV.setSelectedItemId(R.id.menu_nav_home);
                break;
            case 1:
                _bottomNV.setSelectedItemId(R.id.menu_nav_leagues);

                // Opening the leagues page refreshes scores for the user's live and completed
                // matches.
                updateLiveScores();
                updateCompletedMatches();
                break;
            case 2:
                _bottomNV.setSelectedItemId(R.id.menu_nav_profile);
                break;
        }
    }

    /**
     * Reads the cached MyContests and returns quietly if it is not there yet, as before the first
     * contests response or in skip-login mode. The live-match map's keys are Match objects, and
     * one match-info request is sent per key even when cached. For example, three live matches
     * send three requests, and each response calls updateScores on the leagues fragment.
     */
    void updateLiveScores() {
        MyContests myC = (MyContests)Locator.getInstance().getCache().get(MyContests.getKey());
        if (myC == null)
            return;
        Object[] objects = myC.getLiveMatches().keySet().toArray();

        for (int i = 0; i < objects.length; i++) {
            Match m = (Match)objects[i];
            Locator.getInstance().getAPIClient().getMatchInfo(m.id, new GetMatchInfoAPIHandler());
        }
    }

    /**
     * Like updateLiveScores, but a match whose MatchInfo is already cached is skipped, so each
     * completed match is fetched at most once while it stays cached.
     */
    void updateCompletedMatches() {
        MyContests myC = (MyContests)Locator.getInstance().getCache().get(MyContests.getKey());
        if (myC == null)
            return;

        Object[] objects = myC.getCompletedMatches().keySet().toArray();

        for (int i = 0; i < objects.length; i++) {
            Match m = (Match)objects[i];
            if (Locator.getInstance().getCache().get(MatchInfo.getKey(m.id)) == null) {
                Locator.getInstance().getAPIClient().getMatchInfo(m.id, new GetMatchInfoAPIHandler());
            }
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onFragmentInteraction(Uri uri) {
        // For a URI path of /group-expand/42, the segments are "group-expand" and "42", so mid is
        // "42". compareTo returning 0 means an exact string match.
        List<String> segments = uri.getPathSegments();
        if (segments.get(0).compareTo(CMD_MY_LEAGUES_GROUP_EXPAND) == 0) {
            String mid = segments.get(1);
            ContestList cl = (ContestList)Locator.getInstance().getCache().get(ContestList.getKey(mid));
            // The contest list is fetched only when it is not cached. The player list is checked
            // separately and fetched in the background.
            if (cl == null) {
                Locator.getInstance().getAPIClient().getMatchContests(mid,new GetMatchContestsAPIHandler());
                if (Locator.getInstance().getCache().get(PlayerList.getKey(mid)) == null)
                    Locator.getInstance().getAPIClient().getPlayerList(mid, new BackgroundAPIHandler(getSupportFragmentManager()));
            }

            // Requires the match list to be cached and to contain mid; both are dereferenced
            // without a null check.
            MatchList ml = (MatchList)Locator.getInstance().getCache().get(MatchList.getKey());
            Match m = ml.getMatch(mid);
            // For a started match, each of the user's teams missing from the cache is fetched, and
            // every response notifies the leagues fragment.
            if (m.getMatchStatus() == Match.MatchStatus.e_Started) {
                MyContests mcs = (MyContests)Locator.getInstance().getCache().get(MyContests.getKey());
                MyContest mc = mcs.getJoinedInfo(mid);
                for (int i = 0; i < mc.getTeams().size(); i++) {
                    if(Locator.getInstance().getCache().get(Team.getKey(mc.getTeams().get(i))) == null) {
                        Locator.getInstance().getAPIClient().getTeam(mc.getTeams().get(i), new GetTeamAPIHandler());
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The match row carries its Match as the view tag, and its id is passed as the "match-id"
        // extra.
        if (v.getId() == R.id.li_match_1) {
            if(_skipLogin) {
                Intent i = new Intent(this, CreateTeamActivity.class);
                i.putExtra("match-id", ((Match)v.getTag()).id);
                startActivity(i);
            } else {
                Intent i = new Intent(this, ContestActivity.class);
                i.putExtra("match-id", ((Match) v.getTag()).id);
                startActivity(i);
            }
        }
    }


    /**
     * Fetches one team without a loading indicator and tells the leagues fragment when it arrives.
     */
    class GetTeamAPIHandler extends BasicAPIHandler {
        public GetTeamAPIHandler() {
            _fm = getSupportFragmentManager();
            _showLoading = false;
        }

        @Override
        public void onResponse() {
            // Index 1 is the leagues page, which setup() adds only when login is not skipped.
            MyLeaguesFragment fg = (MyLeaguesFragment)_navFragPA.getItem(1);
            if (fg != null)
                fg.onTeamResponse();
        }
    }

    /**
     * Silent handler for per-match score info; each response makes the leagues fragment redraw
     * scores.
     */
    class GetMatchInfoAPIHandler extends BasicAPIHandler {

        public GetMatchInfoAPIHandler() {
            _fm = getSupportFragmentManager();
            _showLoading = false;
        }

        @Override
        public void onResponse() {
            MyLeaguesFragment fg = (MyLeaguesFragment)_navFragPA.getItem(1);
            if (fg != null)
                fg.updateScores();
        }
    }

    /**
     * Shows the loading indicator with the fetching-contests message, since this fetch follows a
     * user tap.
     */
    class GetMatchContestsAPIHandler extends BasicAPIHandler {

        public GetMatchContestsAPIHandler() {
            _fm = getSupportFragmentManager();
            _message = HomeActivity.this.getString(R.string.message_fetching_contests);
        }

        @Override
        public void onResponse() {
            MyLeaguesFragment fg = (MyLeaguesFragment)_navFragPA.getItem(1);
            if (fg != null)
                fg.onContestListResponse();
        }
    }


    /**
     * The loading indicator is suppressed when MyContests is already cached, so refreshes after
     * the first load stay silent.
     */
    class GetMyContestAPIHandler extends BasicAPIHandler {

        public GetMyContestAPIHandler(){
            if (Locator.getInstance().getCache() != null && Locator.getInstance().getCache().get(MyContests.getKey()) != null)
                _showLoading = false;
            _message = getResources().getString(R.string.message_fetching_contests);
            _fm = getSupportFragmentManager();
        }

        @Override
        public void onResponse() {
            MyLeaguesFragment fg = (MyLeaguesFragment)_navFragPA.getItem(1);
            if (fg != null)
                fg.onMyContestsResponse();
        }
    }

    /**
     * Loading is shown only while no match list is cached, so the fetch on resume does not block
     * the screen once data exists.
     */
    class GetMatchesAPIHandler extends BasicAPIHandler {

        public GetMatchesAPIHandler(){
            _message = getResources().getString(R.string.message_fetching_matches);
            _fm = getSupportFragmentManager();
            if (Locator.getInstance().getCache() != null && Locator.getInstance().getCache().get(MatchList.getKey()) != null)
                _showLoading = false;
        }

        @Override
        public void onResponse() {
            // Hands the cached list to the adapter for the matches page. The leagues fragment is
            // notified only when login is not skipped, because only then does page 1 exist.
            MatchList ml = (MatchList)Locator.getInstance().getCache().get("match_list");
            _navFragPA.setMatchList(ml);
            if (!_skipLogin) {
                MyLeaguesFragment fg = (MyLeaguesFragment) _navFragPA.getItem(1);
                if (fg != null)
                    fg.onMatchListResponse();
            }
        }
    }
}
