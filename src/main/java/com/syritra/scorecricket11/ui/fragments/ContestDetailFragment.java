/*
 * Shows one contest of a match: the prize, how full it is, the number of winners, a live countdown
 * to the match start, and the user's teams for the match as a selectable list. onCreate reads the
 * match and the match's contest list from the shared cache, and onCreateView wires up the views.
 * Each time the fragment comes forward, onResume refills the views from the cache and starts a
 * one-second timer, which onPause cancels. For a logged-in user, onResume also decides whether
 * joining and team creation stay enabled and fetches any entered team that is not yet cached.
 * Button taps become "buttonClick" Uris for the host activity, except payouts, which opens a
 * WinningBreakupDialogFragment directly; GetTeamAPIHandler reloads the team list when a fetch
 * returns.
 */
package com.syritra.scorecricket11.ui.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syritra.scorecricket11.R;
import com.syritra.scorecricket11.core.APIHandlers.BasicAPIHandler;
import com.syritra.scorecricket11.core.CONSTANTS;
import com.syritra.scorecricket11.core.Locator;
import com.syritra.scorecricket11.core.TeamSelector;
import com.syritra.scorecricket11.core.User;
import com.syritra.scorecricket11.responses.Contest;
import com.syritra.scorecricket11.responses.ContestList;
import com.syritra.scorecricket11.responses.Match;
import com.syritra.scorecricket11.responses.MatchList;
import com.syritra.scorecricket11.responses.MyContest;
import com.syritra.scorecricket11.responses.MyContests;
import com.syritra.scorecricket11.responses.Team;
import com.syritra.scorecricket11.ui.adapters.TeamListAdapter;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ContestDetailFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ContestDetailFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ContestDetailFragment extends Fragment implements View.OnClickListener, ExpandableListView.OnChildClickListener {
    private static final String ARG_MATCH_ID = "match-id";
    private static final String ARG_CONTEST_ID = "contest-id";
    private static final String ARG_CONTEST_GROUP_ID = "contest-group-id";
    public static final String FRAGMENT_TAG = "contest-detail-fragment";

    /**
     * Command segments placed after "buttonClick"; the ids needed by each command follow as
     * further path segments.
     */
    public static final String CMD_JOIN_CONTEST = "join-contest";
    public static final String CMD_TAP_TEAM = "tap-team";
    public static final String CMD_CREATE_TEAM = "create-team";

    private String _matchId;
    private String _contestId;
    private String _contestGroupId;
    ContestList _contestList;
    ListView _teamsLV;
    TeamListAdapter _teamsLA;
    Match _match;
    TextView _joinedTV;
    TextView _hhTV;
    TextView _mmTV;
    TextView _ssTV;
    TextView _winnersTV;
    TextView _winningsTV;
    /**
     * Created in onResume and cancelled and cleared in onPause, so the countdown ticks only while
     * the fragment is resumed.
     */
    Timer _countDownTimer;
    Button _joinContestBtn;
    Button _createTeamBtn;
    ProgressBar _joinedProgress;
    ImageButton _payoutsBtn;
    private OnFragmentInteractionListener _listener;
    TextView _feeTV;


    public ContestDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param matchId Match id of this match.
     * @return A new instance of fragment ContestDetailFragment.
     */
    public static ContestDetailFragment newInstance(String matchId, String contestId, String contestGroupId) {
        // Ids go in the arguments bundle, so they survive when the framework rebuilds the fragment
        // through the empty constructor.
        ContestDetailFragment fragment = new ContestDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MATCH_ID, matchId);
        args.putString(ARG_CONTEST_ID, contestId);
        args.putString(ARG_CONTEST_GROUP_ID, contestGroupId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the three ids stay null.
        if (getArguments() != null) {
            _matchId = getArguments().getString(ARG_MATCH_ID);
            _contestId = getArguments().getString(ARG_CONTEST_ID);
            _contestGroupId = getArguments().getString(ARG_CONTEST_GROUP_ID);
        }

        // The match list and this match's contest list must already be cached; both are read once
        // here and reused by onResume and onClick.
        MatchList ml = (MatchList) Locator.getInstance().getCache().get(MatchList.getKey());
        _match = ml.getMatch(_matchId);
        _contestList = (ContestList) Locator.getInstance().getCache().get(ContestList.getKey(_matchId));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_contest_detail, container, false);
        _joinedTV = (TextView) v.findViewById(R.id.tv_joined);
        _teamsLV = (ListView) v.findViewById(R.id.lv_teams);
        _winnersTV = (TextView) v.findViewById(R.id.tv_winners);
        _payoutsBtn = (ImageButton) v.findViewById(R.id.btn_payouts);
        // The adapter is given this fragment, which implements both click interfaces below, and
        // the contest id; team-row taps arrive as li_team_1 in onClick or li_team_2 in
        // onChildClick.
        _teamsLA = new TeamListAdapter(getContext(), this, _contestId);
        _teamsLV.setAdapter(_teamsLA);
        _hhTV = (TextView) v.findViewById(R.id.tv_contest_detail_hh);
        _mmTV = (TextView) v.findViewById(R.id.tv_contest_detail_mm);
        _ssTV = (TextView) v.findViewById(R.id.tv_contest_detail_ss);

        _joinedProgress = (ProgressBar) v.findViewById(R.id.pb_joined);
        _joinContestBtn = (Button) v.findViewById(R.id.btn_contest_detail_join);
        _joinContestBtn.setOnClickListener(this);

        _createTeamBtn = (Button) v.findViewById(R.id.btn_create_team);
        _createTeamBtn.setOnClickListener(this);


        _winningsTV = (TextView) v.findViewById(R.id.tv_winnings);
        // Join, create-team and payouts all share onClick and are told apart by view id.
        _payoutsBtn.setOnClickListener(this);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Locale-aware formatting with grouping, e.g. 1234 becomes "1,234" in an English locale.
        NumberFormat nf = NumberFormat.getInstance();

        Contest c = _contestList.getContest(_contestId);
        _winningsTV.setText(String.format("%s", NumberFormat.getNumberInstance().format(c.winnings)));

        // Progress runs from usedSlots up to availableSlots as the maximum; for example, 150 used
        // of 1000 fills the bar to 15 percent.
        _joinedTV.setText(String.format(getString(R.string.format_joined), nf.format(c.usedSlots), nf.format(c.availableSlots)));
        _joinedProgress.setMax(c.availableSlots);
        _joinedProgress.setProgress(c.usedSlots);

        // Start thread to display time
        _countDownTimer = new Timer();
        // Delay 0 and period 1000 ms: the first tick runs at once, then once a second on the
        // timer's own thread, so each tick posts its view updates to the UI thread.
        _countDownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // date.ts is in seconds and is scaled to milliseconds; max(0, ...) makes a
                        // start time in the past show 00:00:00. Example: 3725 s left gives hours
                        // 1.03 shown as "01", minutes 62.08 % 60 = 2.08 shown as "02", and seconds
                        // 3725 % 60 = 5 shown as "05".
                        double  totalSecs = Math.max(0, _match.date.ts * 1000L - Calendar.getInstance().getTimeInMillis()) / 1000.0;

                        double hrsLeft = totalSecs / 3600;
                        double minsLeft = (totalSecs / 60) % 60;

                        // Hours do not wrap at 24, so 30 hours left shows "30".
                        _hhTV.setText(String.format("%02d", (long)hrsLeft));
                        if (minsLeft > 60) {
                            _mmTV.setText(String.format("%02d", (long) (minsLeft / 60)));
                        } else {
                            _mmTV.setText(String.format("%02d", (long) minsLeft));
                        }
                        _ssTV.setText(String.format("%02d", (long) (totalSecs % 60)));
                    }
                });
            }
        }, 0, 1000);

        _winnersTV.setText(nf.format(c.winners));
        // Logged-out users get no team list, and both buttons stay enabled.
        if (User.getInstance().isLoggedIn()) {
            MyContests mcs = (MyContests) Locator.getInstance().getCache().get(MyContests.getKey());
            MyContest mc = mcs.getJoinedInfo(_matchId);

            // The joined info and its team list must both exist; otherwise the adapter is never
            // given teams.
            if (mc != null && mc.getTeams() != null) {
                if (mc.getContests() != null) {
                    // A single-team contest that the user has already entered disables both
                    // buttons; nothing here enables them again.
                    if (!c.allowMultipleTeams) {
                        if (mc.getContests().get(_contestId) != null && mc.getContests().get(_contestId).size() > 0) {
                            // Disable joining and creation of teams
                            _joinContestBtn.setEnabled(false);
                            _createTeamBtn.setEnabled(false);
                        }
                    }
                    // If we have 6 teams, do not allow creating more teams
                    if (mc.getTeams().size() == CONSTANTS.MAX_TEAMS) {
                        _createTeamBtn.setEnabled(false);
                    }
                    // The contests map goes from contest id to the team ids entered in that
                    // contest.
                    List<String> teams = mc.getContests().get(_contestId);

                    // Ensure we have all the teams; fetch any missing ones
                    if (teams != null) {
                        for (int i = 0; i < teams.size(); i++) {
                            Team team = (Team) Locator.getInstance().getCache().get(Team.getKey(teams.get(i)));
                            if (team == null) {
                                // Each missing team is fetched on its own, and each response calls
                                // updateList, so n missing teams redraw the list n times.
                                Locator.getInstance().getAPIClient().getTeam(teams.get(i), new GetTeamAPIHandler());
                            }
                        }
                    }
                }

                // The adapter gets all of the user's teams for the match, not only those entered
                // in this contest.
                _teamsLA.setTeams(mc.getTeams(), _matchId);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops future ticks; the null marks that no timer exists until onResume creates a new
        // one.
        _countDownTimer.cancel();
        _countDownTimer = null;
    }

    public void onButtonPressed(Uri uri) {
        if (_listener != null) {
            _listener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            _listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        _listener = null;
    }

    @Override
    public void onClick(View v) {
        Uri.Builder builder = new Uri.Builder().appendPath("buttonClick");

        if (v.getId() == R.id.btn_contest_detail_join) {
            // Logged-out users have the group and contest id stored in the shared TeamSelector
            // before the join command is sent; logged-in users skip this step.
            if (!User.getInstance().isLoggedIn()) {
                TeamSelector ts = Locator.getInstance().getTeamSelector();
                ts.setGroupId(_contestGroupId);
                ts.setContestId(_contestId);
            }
            // Uri shape: buttonClick/join-contest/<groupId>/<contestId>/<selection>, where the
            // selection is whatever the adapter currently holds.
            onButtonPressed(builder.appendPath(CMD_JOIN_CONTEST).appendPath(_contestGroupId).appendPath(_contestId).appendPath(_teamsLA.getSelection()).build());

        } else if (v.getId() == R.id.btn_payouts) {
            FragmentManager fm = getFragmentManager();
            Contest c = _contestList.getContest(_contestId);
            FragmentTransaction ft = fm.beginTransaction();

            WinningBreakupDialogFragment wbdf = WinningBreakupDialogFragment.newInstance(c.id, c.matchId);
            wbdf.show(ft, "leaderboard-dialog-fragment");
        } else if (v.getId() == R.id.li_team_1) {
            // Each team row carries its team id as the view tag.
            String teamId = (String) v.getTag();
            MyContests mcs = (MyContests) Locator.getInstance().getCache().get(MyContests.getKey());
            MyContest mc = mcs.getJoinedInfo(_matchId);

            // A team already in this contest is opened instead of toggling its selection
            if (mc.getContests() != null && mc.getContests().get(_contestId) != null && mc.getContests().get(_contestId).contains(teamId)) {
                _listener.onFragmentInteraction(builder.appendPath(CMD_TAP_TEAM).appendPath(teamId).build());
            } else {
                // This keeps at most one team selected: tapping the selected team deselects it,
                // and tapping another clears all selections and then selects it. Example: with A
                // selected, tapping B leaves only B; tapping B again leaves none.
                if (_teamsLA.isSelected(teamId)) {
                    _teamsLA.toggleSelection(teamId);
                } else {
                    _teamsLA.clearSelections();
                    _teamsLA.selectTeam(teamId);
                }
            }
            // The list is redrawn after every row tap, including one that only sends tap-team.
            _teamsLA.notifyDataSetChanged();
        } else if (v.getId() == R.id.btn_create_team) {
            _listener.onFragmentInteraction((builder.appendPath(CMD_CREATE_TEAM).appendPath(_contestId).build()));
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        Uri.Builder builder = new Uri.Builder().appendPath("buttonClick");

        // Child rows always open the team with tap-team; returning false tells the list the click
        // was not consumed.
        if (v.getId() == R.id.li_team_2) {
            String teamId = (String) v.getTag();
            _listener.onFragmentInteraction(builder.appendPath(CMD_TAP_TEAM).appendPath(teamId).build());
        }
        return false;
    }
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Rebuilds the adapter from the cached MyContests, which requires joined info for the match;
     * GetTeamAPIHandler calls this once a fetched team has arrived.
     */
    public void updateList() {
        MyContests mcs = (MyContests) Locator.getInstance().getCache().get(MyContests.getKey());
        MyContest mc = mcs.getJoinedInfo(_matchId);
        _teamsLA.setTeams(mc.getTeams(), _matchId);
    }
    /**
     * Handles a single team fetch; the constructor sets the inherited loading options: the child
     * fragment manager, the loading flag and the message text.
     */
    class GetTeamAPIHandler extends BasicAPIHandler {
        public GetTeamAPIHandler() {
            _fm = getChildFragmentManager();
            _showLoading = true;
            _message = "Loading teams...";
        }

        @Override
        public void onResponse() {
            // Each response redraws the whole team list from the cache.
            updateList();
        }
    }
}
