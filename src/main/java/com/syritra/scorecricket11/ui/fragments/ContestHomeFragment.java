/*
 * Shows one match's contest list with a countdown to the match start, and passes the user's
 * choices to the hosting activity as path-style Uris. onCreate finds the match in the cached
 * MatchList using the id given to newInstance, and creates the list adapter. onCreateView binds
 * the views. onResume builds the countdown task and fills in the team short names.
 * onContestListResponse loads the cached contest list and joined-contest info into the adapter.
 * Clicks either open a winnings dialog or become /buttonClick/... or /contestItemClick/... Uris
 * sent to the host.
 */
package com.syritra.scorecricket11.ui.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.syritra.scorecricket11.R;
import com.syritra.scorecricket11.core.Locator;
import com.syritra.scorecricket11.responses.Contest;
import com.syritra.scorecricket11.responses.ContestList;
import com.syritra.scorecricket11.responses.Match;
import com.syritra.scorecricket11.responses.MatchList;
import com.syritra.scorecricket11.responses.MyContest;
import com.syritra.scorecricket11.responses.MyContests;
import com.syritra.scorecricket11.ui.adapters.ExpandableContestListAdapter;

import java.util.Calendar;
import java.util.TimerTask;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ContestHomeFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ContestHomeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ContestHomeFragment extends Score11Fragment implements View.OnClickListener {
    /**
     * These command segments follow buttonClick or contestItemClick in the Uri. Changing a value
     * changes the path the host receives.
     */
    public static final String FRAGMENT_TAG = "contest-home-fragment";
    public static final String CMD_MY_CONTESTS = "my-contests";
    public static final String CMD_MY_TEAMS = "my-teams";
    public static final String CMD_CONTEST_DETAIL = "contest-detail";

    // the fragment initialization parameters
    private static final String ARG_MATCH_ID = "match-id";

    // UI
    TextView _hhTV, _mmTV, _ssTV;
    TextView _teamATV, _teamBTV;
    ExpandableListView _contestListELV;
    ExpandableContestListAdapter _contestListELA;
    Button _myContestsBtn, _myTeamsBtn;

    // Other stuff
    Match _match;
    private String _matchId;

    /**
     * Set in onAttach and cleared in onDetach; onButtonPressed drops events while it is null.
     */
    private OnFragmentInteractionListener _listener;

    public ContestHomeFragment() {
        // Required empty public constructor
        super();
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ContestHomeFragment.
     */
    public static ContestHomeFragment newInstance(String matchId) {
        ContestHomeFragment fragment = new ContestHomeFragment();
        Bundle args = new Bundle();
        // The match id travels in the arguments bundle, so it is still there when the system
        // recreates the fragment; onCreate reads it back.
        args.putString(ARG_MATCH_ID, matchId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            _matchId = getArguments().getString(ARG_MATCH_ID);
        }

        _needsTimer = true;

        // A MatchList must already be cached under MatchList.getKey(), and the id must name a
        // match in it, because onResume dereferences _match.
        MatchList response = (MatchList) Locator.getInstance().getCache().get(MatchList.getKey());
        _match = response.getMatch(_matchId);
        // The adapter is created here rather than in onCreateView, so the same adapter instance is
        // reattached each time the view is rebuilt.
        _contestListELA = new ExpandableContestListAdapter(getActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_contest_home, container, false);

        _hhTV = (TextView) v.findViewById(R.id.tv_hh);
        _mmTV = (TextView) v.findViewById(R.id.tv_mm);
        _ssTV = (TextView) v.findViewById(R.id.tv_ss);
        _teamATV = (TextView) v.findViewById(R.id.tv_team_a);
        _teamBTV = (TextView) v.findViewById(R.id.tv_team_b);

        _contestListELV = (ExpandableListView) v.findViewById(R.id.elv_contest_home);
        _contestListELV.setAdapter(_contestListELA);
        _myContestsBtn = (Button) v.findViewById(R.id.btn_my_contests);
        _myContestsBtn.setOnClickListener(this);
        _myTeamsBtn = (Button) v.findViewById(R.id.btn_my_teams);
        _myTeamsBtn.setOnClickListener(this);


        return v;
    }

    @Override
    public void onResume() {
        // Countdown to the match start, refreshed on the UI thread
        _timerTask = new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Remaining time in whole milliseconds, clamped at zero once the start has
                        // passed, then turned into seconds. date.ts is multiplied by 1000, so it
                        // is treated as seconds, while Calendar gives milliseconds.
                        double seconds = Math.max(0, _match.date.ts * 1000L - Calendar.getInstance().getTimeInMillis()) / 1000.0;
                        // Example with 3725 s left: minutes = (3725 / 60) % 60 = 2.08 and hours =
                        // 1.03, so the fields show 01, 02 and 3725 % 60 = 05.
                        double minutes = (seconds / 60.0) % 60;
                        double hours = seconds / 3600.0;

                        // Hours are not wrapped into days. With 50 hours left this shows 50, and
                        // with 125 hours it shows 125, because %02d only pads to at least two
                        // digits.
                        _hhTV.setText(String.format("%02d", (long) hours));
                        if (minutes > 60) {
                            _mmTV.setText(String.format("%02d", (long) (minutes / 60.0)));
                        } else {
                            _mmTV.setText(String.format("%02d", (long) minutes));
                        }
                        _ssTV.setText(String.format("%02d", (long) (seconds % 60.0)));
                    }
                });
            }
        };
        // A fresh task replaces _timerTask on every resume and is assigned before super.onResume()
        // runs.
        super.onResume();
        // Team names are rewritten from the cached match on every resume.
        _teamATV.setText(_match.getTeamA().shortName);
        _teamBTV.setText(_match.getTeamB().shortName);
    }

    @Override
    public void onPause() {
        super.onPause();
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
            // A host that does not implement the listener fails at attach time, not on the first
            // click.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        _listener = null;
    }

    void onChildClick(View v){
        Contest c = (Contest) v.getTag();
        Uri.Builder builder = new Uri.Builder();
        // Builds /contestItemClick/contest-detail/<gId>/<id>. appendPath encodes each value, so an
        // id containing a slash stays one segment.
        builder.appendPath("contestItemClick").appendPath(CMD_CONTEST_DETAIL).appendPath(c.gId).appendPath(c.id);
        onButtonPressed(builder.build());

    }

    @Override
    public void onClick(View v){
        Uri.Builder builder = new Uri.Builder();
        builder.appendPath("buttonClick");
        // Payout and contest-row views must carry a Contest in their tag. The payout branch opens
        // WinningBreakupDialogFragment for that contest and match directly instead of notifying
        // the host.
        if (v.getId() == R.id.btn_payouts){
            FragmentManager fm = getFragmentManager();
            Contest c = (Contest) v.getTag();
            FragmentTransaction ft = fm.beginTransaction();
            WinningBreakupDialogFragment.newInstance(c.id, c.matchId).show(ft, "leaderboard-dialog-fragment");
        } else if (v.getId() == R.id.li_contest_1) {
            onChildClick(v);
        } else if (v.getId() == R.id.btn_my_contests) {
            // The two button branches extend the builder already holding buttonClick, giving
            // /buttonClick/my-contests or /buttonClick/my-teams.
            onButtonPressed(builder.appendPath(CMD_MY_CONTESTS).build());
        } else if (v.getId() == R.id.btn_my_teams) {
            onButtonPressed(builder.appendPath(CMD_MY_TEAMS).build());
        }
    }

    public void onContestListResponse(){
        // Joined info is optional. When MyContests is not cached, or has nothing for this match,
        // the adapter receives null.
        MyContests myContests = (MyContests) Locator.getInstance().getCache().get(MyContests.getKey());
        MyContest myContest = null;
        if (myContests != null && myContests.getJoinedInfo(_matchId) != null) {
            myContest =
                    myContests.getJoinedInfo(_matchId);
        }
        // Reads whatever ContestList is cached under this match's key and replaces the adapter's
        // data with it.
        ContestList response = (ContestList) Locator.getInstance().getCache().get(ContestList.getKey(_matchId));
        _contestListELA.setContestList(response, myContest);
        _contestListELA.notifyDataSetChanged();
        // Expansion runs after notifyDataSetChanged so getGroupCount reflects the new list, and
        // every group opens without a tap.
        for (int i=0; i < _contestListELA.getGroupCount(); i++){
            _contestListELV.expandGroup(i);
        }
    }

    public void onUserMatchInfoResponse(){
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
