/*
 * Drives the player-picking screen for one match. A ViewPager holds four role pages, and a row of
 * role images, labels and counters mirrors whichever page is current. Selections live in a shared
 * TeamSelector from Locator: handlePlayerSelection toggles a player in it, then updateUI copies
 * its counts into the counters and asks the current page to refresh. While resumed, a Timer ticks
 * once a second and shows, on the UI thread, the time left before the match starts. The next
 * button is enabled only at TeamSelector.TEAM_SIZE, and pressing it validates with canSubmit
 * before a URI is sent to the host activity.
 */
package com.syritra.scorecricket11.ui.fragments;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.syritra.scorecricket11.R;
import com.syritra.scorecricket11.core.Locator;
import com.syritra.scorecricket11.core.TeamSelector;
import com.syritra.scorecricket11.responses.Match;
import com.syritra.scorecricket11.responses.MatchList;
import com.syritra.scorecricket11.responses.Player;
import com.syritra.scorecricket11.ui.adapters.PlayerPageAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Listens to its own pager for page changes and to the role images and next button for clicks, so
 * one fragment keeps the role row, tip and counters in step.
 */
public class ChoosePlayersFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener{

    /**
     * Last path segment of the URI reported to the host activity once the chosen team passes
     * canSubmit.
     */
    public static final String CMD_CHOOSE_PLAYERS_NEXT = "choose-players-next";
    public static final String FRAGMENT_TAG = "choose-players-fragment";


    /**
     * Read from the TeamSelector in onCreate; also passed to every role page so each page works on
     * the same match.
     */
    String _matchId;
    /**
     * Looked up from the cached MatchList in onCreate; onCreateView and the countdown use it
     * without a null check.
     */
    Match _match;


    PlayerPageAdapter _playerRolesPA;
    ViewPager _playerRolesVP;
    TextView _arCountTV, _batCountTV, _bowCountTV, _wkCountTV;
    TextView _teamA1TV, _teamB1TV, _teamATV, _teamBTV, _teamACountTV, _teamBCountTV, _tipTV,_playersCountTV, _hhTV, _mmTV, _ssTV;


    Button _nextBtn;
    /**
     * Indexed by page position: 0 keeper, 1 batsmen, 2 all-rounders, 3 bowlers. This order comes
     * from the adds in onCreateView and must match the pager's page order, because onPageSelected
     * and onClick use the page index directly.
     */
    List<NetworkImageView> _roleImages = new ArrayList<>();
    /**
     * Parallel to _roleImages, with the same index per role.
     */
    List<TextView> _roleTVs = new ArrayList<>();
    TeamSelector _teamSelector;
    /**
     * Created in onResume and cancelled in onPause, so the countdown runs only while the fragment
     * is resumed.
     */
    Timer _countDownTimer;

    /**
     * Set in onAttach and cleared in onDetach; onButtonPressed does nothing while it is null.
     */
    private OnFragmentInteractionListener _listener;

    public ChoosePlayersFragment() {
        // Required empty public constructor
    }

    /**
     * Factory method creating a new instance of this fragment.
     *
     * @return A new instance of fragment ChoosePlayersFragment.
     */
    public static ChoosePlayersFragment newInstance() {
        ChoosePlayersFragment fragment = new ChoosePlayersFragment();
        // The Bundle is empty, and onCreate reads nothing from the arguments.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
        // The TeamSelector is shared state: the counts shown here and the page lists both come
        // from it.
        _teamSelector = Locator.getInstance().getTeamSelector();
        _matchId = _teamSelector.getMatchId();
        // This relies on the cache already holding a MatchList under MatchList.getKey() that
        // contains this match id.
        _match = ((MatchList)Locator.getInstance().getCache().get(MatchList.getKey())).getMatch(_matchId);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v =  inflater.inflate(R.layout.fragment_choose_players, container, false);

        _playerRolesVP = (ViewPager) v.findViewById(R.id.vp_choose_players_roles);
        _nextBtn = (Button) v.findViewById(R.id.btn_choose_players_next);
        _playerRolesPA = new PlayerPageAdapter(getChildFragmentManager());
        // The order of these four adds sets the page indexes 0 to 3 that the role images, labels
        // and tip text depend on.
        _playerRolesPA.addFragment(PlayerSelectionPageFragment.newInstance(getString(R.string.wk),_matchId), getString(R.string.wk));
        _playerRolesPA.addFragment(PlayerSelectionPageFragment.newInstance(getString(R.string.bat),_matchId), getString(R.string.bat));
        _playerRolesPA.addFragment(PlayerSelectionPageFragment.newInstance(getString(R.string.ar),_matchId), getString(R.string.ar));
        _playerRolesPA.addFragment(PlayerSelectionPageFragment.newInstance(getString(R.string.bol),_matchId), getString(R.string.bol));

        _playerRolesVP.setAdapter(_playerRolesPA);
        // Registering this fragment lets swipes update the role highlight, the tip and the counter
        // selection through onPageSelected.
        _playerRolesVP.addOnPageChangeListener(this);

        _teamATV = (TextView) v.findViewById(R.id.tv_choose_players_team_a);
        _teamA1TV = (TextView) v.findViewById(R.id.tv_choose_players_team_a_1);
        _teamBTV = (TextView) v.findViewById(R.id.tv_choose_players_team_b);
        _teamB1TV = (TextView) v.findViewById(R.id.tv_choose_players_team_b_1);

        _teamATV.setText(_match.getTeamA().shortName);
        _teamA1TV.setText(_match.getTeamA().shortName);

        _teamBTV.setText(_match.getTeamB().shortName);
        _teamB1TV.setText(_match.getTeamB().shortName);

        _playersCountTV = (TextView) v.findViewById(R.id.tv_choose_player_player_count);
        // For example, with seven players picked this shows "7/11".
        _playersCountTV.setText(String.format("%d/11", _teamSelector.getPlayers().size()));



        _teamACountTV = (TextView) v.findViewById(R.id.tv_choose_players_team_a_count);
        _teamBCountTV = (TextView) v.findViewById(R.id.tv_choose_players_team_b_count);


        _teamACountTV.setText(String.format("%d", _teamSelector.getTeamPlayerCount(_match.getTeamA().shortName)));
        _teamBCountTV.setText(String.format("%d", _teamSelector.getTeamPlayerCount(_match.getTeamB().shortName)));


        _tipTV = (TextView) v.findViewById(R.id.tv_choose_players_tip);
        _arCountTV = (TextView) v.findViewById(R.id.tv_ar_count);
        _batCountTV = (TextView) v.findViewById(R.id.tv_bat_count);
        _bowCountTV = (TextView) v.findViewById(R.id.tv_bow_count);
        _wkCountTV = (TextView) v.findViewById(R.id.tv_wk_count);
        // These are placeholders only: onResume runs after onCreateView and calls updateUI, which
        // writes the real counts.
        _arCountTV.setText("0");
        _batCountTV.setText("0");
        _bowCountTV.setText("0");
        _wkCountTV.setText("0");

        _hhTV = (TextView) v.findViewById(R.id.tv_choose_players_hh);
        _mmTV = (TextView) v.findViewById(R.id.tv_choose_players_mm);
        _ssTV = (TextView) v.findViewById(R.id.tv_choose_players_ss);

        String host = "http://media-host.example:8081/";
        // All four role images load through the same shared Volley ImageLoader from one base host.
        ImageLoader imgLoader = Locator.getInstance().getImageLoader();
        // Each image is added in page order so that _roleImages.get(i) matches page i.
        _roleImages.add((NetworkImageView) v.findViewById(R.id.ib_wk));
        _roleImages.get(0).setScaleType(ImageView.ScaleType.FIT_CENTER);
        _roleImages.get(0).setImageUrl(host + "img/wicketkeeper.png", imgLoader);

        _roleImages.add((NetworkImageView) v.findViewById(R.id.ib_bat));
        _roleImages.get(1).setScaleType(ImageView.ScaleType.FIT_CENTER);
        _roleImages.get(1).setImageUrl(host + "img/batsman.png", imgLoader);

        _roleImages.add((NetworkImageView) v.findViewById(R.id.ib_ar));
        _roleImages.get(2).setScaleType(ImageView.ScaleType.FIT_CENTER);
        _roleImages.get(2).setImageUrl(host + "img/allrounder.png", imgLoader);

        _roleImages.add((NetworkImageView) v.findViewById(R.id.ib_bow));
        _roleImages.get(3).setScaleType(ImageView.ScaleType.FIT_CENTER);
        _roleImages.get(3).setImageUrl(host + "img/bowler.png", imgLoader);


        _roleTVs.add((TextView) v.findViewById(R.id.tv_wk));
        _roleTVs.add((TextView) v.findViewById(R.id.tv_bat));
        _roleTVs.add((TextView) v.findViewById(R.id.tv_ar));
        _roleTVs.add((TextView) v.findViewById(R.id.tv_bow));


        // Every role starts dimmed and non-selected. Index 0 is then highlighted by hand because
        // the pager opens on page 0 and does not call onPageSelected for that first page.
        for (int i =0; i < _roleImages.size(); ++i) {
            _roleImages.get(i).setOnClickListener(this);
            _roleTVs.get(i).setTextColor(getResources().getColor(R.color.colorDisableTextView));
        }

        _roleImages.get(0).setSelected(true);
        _roleTVs.get(0).setTextColor(Color.WHITE);

        _wkCountTV.setSelected(true);

        // The button starts disabled. It is re-enabled here when the team is already full, for
        // example when coming back to this screen with all players picked.
        _nextBtn.setEnabled(false);
        _nextBtn.setOnClickListener(this);
        if(_teamSelector.getTeamSize() == TeamSelector.TEAM_SIZE) {
            _nextBtn.setEnabled(true);
        }
        return v;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Counts are refreshed on every resume, so changes made elsewhere to the shared
        // TeamSelector show up.
        updateUI();
        _countDownTimer = new Timer();
        // First run has no delay, then one run every 1000 ms. TimerTask runs on a background
        // thread, so views are only touched inside runOnUiThread.
        _countDownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The match timestamp is in seconds, so it is scaled to milliseconds
                        // before subtracting now. Clamping at 0 shows 00:00:00 once the start has
                        // passed.
                        long countdown = Math.max(0, _match.date.ts * 1000L - Calendar.getInstance().getTimeInMillis());
                        // The compound assignment truncates back to whole seconds in the long.
                        // Example: 3725 s gives hh 1.03 and "01", mm 62.08 % 60 = 2.08 and "02",
                        // ss 3725 % 60 = 5 and "05". Hours are not wrapped at 24, so 90000 s shows
                        // "25".
                        countdown /= 1000.0; // convert to secs;
                        double hh = countdown / 3600.0;
                        double mm = countdown / 60.0;
                        mm = mm % 60;

                        double ss = (countdown % 60);


                        _hhTV.setText(String.format("%02d",(long)hh));
                        if (mm > 60) {
                            _mmTV.setText(String.format("%02d",(long)(mm/60)));
                        }
                        else {
                            _mmTV.setText(String.format("%02d",(long)(mm)));
                        }
                        _ssTV.setText(String.format("%02d",(long)(ss)));

                    }
                });
            }
        },0, 1000);
    }


    @Override
    public void onPause() {

        super.onPause();
        // A cancelled java.util.Timer cannot be scheduled again, so onResume always builds a new
        // one instead of reusing this field.
        _countDownTimer.cancel();
        _countDownTimer = null;
    }

    public void onButtonPressed(Uri uri) {
        // When the fragment is detached, the URI is dropped silently.
        if (_listener != null) {
            _listener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; any other context fails at attach time
        // rather than when the next button is pressed.
        if (context instanceof OnFragmentInteractionListener) {
            _listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        _listener = null;
    }



    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Clear all four roles first, then highlight only the one at position. Position is 0 to 3
        // because the adapter holds four pages.
        for (int i = 0; i < _roleImages.size(); ++i) {
            _roleImages.get(i).setSelected(false);
            _roleTVs.get(i).setTextColor(getResources().getColor(R.color.colorDisableTextView));
        }

        _roleImages.get(position).setSelected(true);
        _roleTVs.get(position).setTextColor(Color.WHITE);

        // Exactly one counter is left selected, chosen by the same index as the tip text below.
        _wkCountTV.setSelected(false);
        _batCountTV.setSelected(false);
        _arCountTV.setSelected(false);
        _bowCountTV.setSelected(false);

        if(position == 0) {
            _tipTV.setText(R.string.tip_wk_selection);
            _wkCountTV.setSelected(true);

        }
        else if(position == 1) {
            _tipTV.setText(R.string.tip_bat_selection);
            _batCountTV.setSelected(true);


        }
        else if(position == 2) {
            _tipTV.setText(R.string.tip_ar_selection);
            _arCountTV.setSelected(true);

        }
        else if(position == 3) {
            _tipTV.setText(R.string.tip_bow_selection);
            _bowCountTV.setSelected(true);

        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        // Pressing next validates again through canSubmit. Only e_NoError reports the relative URI
        // "buttonClick/choose-players-next"; any other code shows the matching toast and keeps the
        // user here.
        if (v.getId() == R.id.btn_choose_players_next) {
            TeamSelector.TeamSelectionErrors err = _teamSelector.canSubmit();
            if ( err == TeamSelector.TeamSelectionErrors.e_NoError) {
                Uri.Builder builder = new Uri.Builder().
                        appendEncodedPath("buttonClick").
                        appendPath(CMD_CHOOSE_PLAYERS_NEXT);
                onButtonPressed(builder.build());
            }
            else {
                showTeamSelectionErrors(err);
            }
        }
        else if(v.getId() == R.id.ib_wk) {
            // Tapping a role image only moves the pager; the highlight and tip then update through
            // onPageSelected.
            _playerRolesVP.setCurrentItem(0);
        }
        else if(v.getId() == R.id.ib_bat) {
            _playerRolesVP.setCurrentItem(1);
        }
        else if(v.getId() == R.id.ib_ar) {
            _playerRolesVP.setCurrentItem(2);
        }
        else if(v.getId() == R.id.ib_bow) {
            _playerRolesVP.setCurrentItem(3);
        }
    }

    void updateUI() {
        // The page at the current pager index is fetched before the counts are written, and it is
        // notified last so its list shows the new selection.
        PlayerSelectionPageFragment pageFragment = (PlayerSelectionPageFragment)_playerRolesPA.getItem(_playerRolesVP.getCurrentItem());
        _arCountTV.setText(String.format("%d", _teamSelector.getAllroundersCount()));
        _batCountTV.setText(String.format("%d", _teamSelector.getBatsmenCount()));
        _bowCountTV.setText(String.format("%d", _teamSelector.getBowlersCount()));
        _wkCountTV.setText(String.format("%d", _teamSelector.getWKCount()));
        // Team counts here are looked up by the team's name field.
        _teamACountTV.setText(String.format("%d", _teamSelector.getTeamPlayerCount(_match.getTeamA().name)));
        _teamBCountTV.setText(String.format("%d", _teamSelector.getTeamPlayerCount(_match.getTeamB().name)));
        _playersCountTV.setText(String.format("%d/11", _teamSelector.getPlayers().size()));

        pageFragment.onNotifySelectionChanged();
    }

    /**
     * Toggles one player. A player who is already selected is removed with no check. Otherwise
     * trySelect applies the team rules and returns an error code. Only on success are the next
     * button and counters refreshed; on an error nothing is redrawn, and a toast names the rule
     * that was broken.
     */
    public void handlePlayerSelection(Player p) {
        // Toggle the player's selection, then update UI
        TeamSelector.TeamSelectionErrors err = TeamSelector.TeamSelectionErrors.e_NoError;

        if (_teamSelector.isSelected(p.id) == true) {
            _teamSelector.remove(p);
        }
        else {
            err = _teamSelector.trySelect(p);
        }

        if (TeamSelector.TeamSelectionErrors.e_NoError == err) {
            // Example: with 10 players chosen, adding one reaches TEAM_SIZE and enables next;
            // removing any player then disables it again.
            if (_teamSelector.getTeamSize() == TeamSelector.TEAM_SIZE){
                // can submit, enable next button
                _nextBtn.setEnabled(true);
            }
            else
            {
                // team not complete, disable next button
                _nextBtn.setEnabled(false);
            }
            updateUI();
        }

        else {
            // Show an error to user in a toast
            showTeamSelectionErrors(err);
        }

    }

    void showTeamSelectionErrors(TeamSelector.TeamSelectionErrors err) {

        // One custom toast view is inflated for each call. The case that matches sets its message
        // text and shows it at the top, offset 25 pixels down.
        View v = getLayoutInflater().inflate(R.layout.content_error_toast, null, false);
        TextView messageTV = (TextView) v.findViewById(R.id.tv_message);

        switch (err) {
            // A success code shows nothing, so callers may pass any result straight in.
            case e_NoError:
                break;
            case e_Min3BatsmenRequired:
            {
                Toast t = Toast.makeText(getActivity(), getText(R.string.error_three_batsmen_required), Toast.LENGTH_SHORT);
                messageTV.setText(getText(R.string.error_three_batsmen_required));
                t.setGravity(Gravity.TOP, 0, 25);
                t.setView(v);
                t.show();
            }
            break;
            case e_Min3BowlersRequired:
            {
                Toast t = Toast.makeText(getActivity(), getText(R.string.error_three_bowlers_required), Toast.LENGTH_SHORT);
                messageTV.setText(getText(R.string.error_three_bowlers_required));
                t.setGravity(Gravity.TOP, 0, 25);
                t.setView(v);
                t.show();
            }
            break;
            case e_Min1KeeperRequired:
            {
                Toast t = Toast.makeText(getActivity(), getText(R.string.error_one_wicket_keeper_required), Toast.LENGTH_SHORT);
                messageTV.setText(getText(R.string.error_one_wicket_keeper_required));
                t.setGravity(Gravity.TOP, 0, 25);
                t.setView(v);
                t.show();
            }
            break;
            case e_Min1AllRounderRequired:
            {
                Toast t = Toast.makeText(getActivity(), getText(R.string.error_one_all_rounder_required), Toast.LENGTH_SHORT);
                messageTV.setText(getText(R.string.error_one_all_rounder_required));
                t.setGravity(Gravity.TOP, 0, 25);
                t.setView(v);
                t.show();
            }
            break;
            case e_Max11PlayersAllowed:
            {
                Toast t = Toast.makeText(getActivity(), getText(R.string.error_max_eleven_players_allowed), Toast.LENGTH_SHORT);
                messageTV.setText(getText(R.string.error_max_eleven_players_allowed));
                t.setGravity(Gravity.TOP, 0, 25);
                t.setView(v);
                t.show();
            }

            break;
            case e_11PlayersRequired:
            {
                Toast t = Toast.makeText(getActivity(), getText(R.string.error_eleven_players_required), Toast.LENGTH_SHORT);
                messageTV.setText(getText(R.string.error_eleven_players_required));
                t.setGravity(Gravity.TOP, 0, 25);
                t.setView(v);
                t.show();
            }
            break;
            case e_Max1KeeperAllowed:
            {
                Toast t = Toast.makeText(getActivity(), getText(R.string.error_max_one_keeper_allowed), Toast.LENGTH_SHORT);
                messageTV.setText(getText(R.string.error_max_one_keeper_allowed));
                t.setGravity(Gravity.TOP, 0, 25);
                t.setView(v);
                t.show();
            }
            break;
            case e_Max3AllRoundersAllowed:
            {
                Toast t = Toast.makeText(getActivity(), getText(R.string.error_max_three_all_rounders_allowed), Toast.LENGTH_SHORT);
                messageTV.setText(getText(R.string.error_max_three_all_rounders_allowed));
                t.setGravity(Gravity.TOP, 0, 25);
                t.setView(v);
                t.show();
            }
            break;
            case e_Max5BatsmenAllowed:
            {
                Toast t = Toast.makeText(getActivity(), getText(R.string.error_max_five_batsmen_allowed), Toast.LENGTH_SHORT);
                messageTV.setText(getText(R.string.error_max_five_batsmen_allowed));
                t.setGravity(Gravity.TOP, 0, 25);
                t.setView(v);
                t.show();
            }
            break;
            case e_Max5BowlersAllowed:
            {
                Toast t = Toast.makeText(getActivity(), getText(R.string.error_max_five_bowlers_allowed), Toast.LENGTH_SHORT);
                messageTV.setText(getText(R.string.error_max_five_bowlers_allowed));
                t.setGravity(Gravity.TOP, 0, 25);
                t.setView(v);
                t.show();
            }
            break;
            case e_Max7PlayersPerTeam:
            {
                Toast t = Toast.makeText(getActivity(), getText(R.string.error_max_seven_player_allowed), Toast.LENGTH_SHORT);
                messageTV.setText(getText(R.string.error_max_seven_player_allowed));
                t.setGravity(Gravity.TOP, 0, 25);
                t.setView(v);
                t.show();
            }
            break;
        }
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the relative button URI built in onClick; the activity decides what happens
         * after a valid team is submitted.
         */
        void onFragmentInteraction(Uri uri);
    }
}
