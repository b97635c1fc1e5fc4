/*
 * Shows the contests for one match, given by id, as an expandable list. A header shows the two
 * teams and either a countdown to the start or a completed state. onCreate finds the match in the
 * cached MatchList and builds the adapter once, and onCreateView binds the views. onResume fills
 * the contests from the cache and starts a once-a-second countdown, which onPause stops. Clicking
 * a contest row sends a leaderboard Uri to the host, which must implement
 * OnFragmentInteractionListener.
 */
package com.syritra.scorecricket11.ui.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syritra.scorecricket11.R;
import com.syritra.scorecricket11.core.Locator;
import com.syritra.scorecricket11.responses.Contest;
import com.syritra.scorecricket11.responses.ContestList;
import com.syritra.scorecricket11.responses.Match;
import com.syritra.scorecricket11.responses.MatchList;
import com.syritra.scorecricket11.responses.MyContest;
import com.syritra.scorecricket11.ui.adapters.ExpandableContestListAdapter;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class MyContestsFragment extends Fragment implements  ExpandableListView.OnChildClickListener, View.OnClickListener {
    private static final String ARG_MATCH_ID = "match-id";
    private static final String ARG_PARAM2 = "param2";
    public static final String CMD_CONTEST_LEADERBOARD = "contest-leader-board";
    public static final String FRAGMENT_TAG = "my-contest-fragment";

    private String _matchId;
    private String mParam2;
    private ExpandableListView _contestELV;
    private ExpandableContestListAdapter _contestELA;

    Timer _countDownTimer;
    LinearLayout _matchResultLL;
    LinearLayout _timeContainerLL;
    TextView _hhTV;
    TextView _mmTV;
    TextView _ssTV;
    TextView _teamATV;
    TextView _teamBTV;
    TextView _statusTV;
    Match _match;

    private OnFragmentInteractionListener mListener;

    public MyContestsFragment() {
        // Required empty public constructor
    }

    public static MyContestsFragment newInstance(String matchId, String param2) {
        MyContestsFragment fragment = new MyContestsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MATCH_ID, matchId);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            _matchId = getArguments().getString(ARG_MATCH_ID);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Expects the match list to be cached under MatchList.getKey() already. The Match found
        // for _matchId is kept for the fragment's whole life.
        MatchList ml  = (MatchList) Locator.getInstance().getCache().get(MatchList.getKey());
        _match = ml.getMatch(_matchId);
        // The adapter is built once per fragment, so the same adapter and its contest data are
        // reattached to each new list view made in onCreateView. This fragment is passed as its
        // click listener.
        _contestELA = new ExpandableContestListAdapter(getActivity(), this, true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_my_contests, container, false);
        _contestELV = (ExpandableListView) v.findViewById(R.id.elv_my_contests);
        _contestELV.setAdapter(_contestELA);
        _contestELV.setOnChildClickListener(this);
        _hhTV = (TextView) v.findViewById(R.id.tv_hh);
        _mmTV = (TextView) v.findViewById(R.id.tv_mm);
        _ssTV = (TextView) v.findViewById(R.id.tv_ss);
        _teamATV = (TextView) v.findViewById(R.id.tv_team_a);
        _teamBTV = (TextView) v.findViewById(R.id.tv_team_b);
        _timeContainerLL = (LinearLayout) v.findViewById(R.id.ll_time_container);
        _matchResultLL = (LinearLayout) v.findViewById(R.id.ll_match_result_container);
        _statusTV = (TextView) v.findViewById(R.id.tv_match_status);

        // The status text and result block start hidden; onResume shows them only for a completed
        // match.
        _statusTV.setVisibility(View.GONE);
        _matchResultLL.setVisibility(View.GONE);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Contests are reloaded from the cache on every resume, so data that arrived while the
        // fragment was paused is shown.
        onContestAndUserMatchInfoResponse();

        _teamATV.setText(_match.getTeamA().shortName);
        _teamBTV.setText(_match.getTeamB().shortName);

        // A started match takes neither branch. Its time container stays as laid out, and the
        // status and result stay hidden.
        if(_match.getMatchStatus() == Match.MatchStatus.e_NotStarted) {
            // Countdown to the match start, refreshed every second
            _countDownTimer = new Timer();
            // The first tick runs at once, then one follows every 1000 ms. Each tick touches
            // views, so its work is posted to the UI thread.
            _countDownTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // date.ts is in seconds, so it is scaled to ms before subtracting now.
                            // Example: 7,530,000 ms left gives secondsLeft = 7530, which shows hh "02",
                            // mm "05" (125.5 % 60) and ss "30".
                            // Past the start it stays at zero.
                            double msLeft = Math.max(0, (_match.date.ts * 1000) - Calendar.getInstance().getTimeInMillis());
                            double secondsLeft = msLeft / 1000;
                            // Hours do not wrap at 24: 30 hours left shows hh "30", and 100 hours
                            // or more prints three digits.
                            double hh = secondsLeft / 3600;
                            double mm = secondsLeft / 60 %60;
                            double ss = secondsLeft % 60;

                            // The casts to long truncate, so 59.9 seconds left shows "59".
                            _hhTV.setText(String.format("%02d",(long)hh));
                            if(mm > 60){
                                _mmTV.setText(String.format("%02d",(long)(mm/60)));
                            }else{
                                _mmTV.setText(String.format("%02d",(long)mm));
                            }
                            _ssTV.setText(String.format("%02d",(long)ss));
                        }
                    });

                }
            }, 0, 1000);
        }else if(_match.getMatchStatus() == Match.MatchStatus.e_Completed) {
            _timeContainerLL.setVisibility(View.GONE);
            _statusTV.setText("COMPLETED");
            _statusTV.setVisibility(View.VISIBLE);
            _matchResultLL.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        // A cancelled java.util.Timer cannot take new tasks, so it is dropped here and onResume
        // builds a new one.
        if(_countDownTimer != null) {
            _countDownTimer.cancel();
            _countDownTimer = null;
        }

    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                int childPosition, long id) {
        // Builds the relative path contestItemClick/contest-leader-board/<gId>/<id> from the
        // Contest stored as the row's tag. The tag must hold a Contest.
        Uri.Builder frUri = new Uri.Builder()
                .appendPath("contestItemClick");
        Contest c = (Contest) v.getTag();
        onButtonPressed(frUri.appendPath(CMD_CONTEST_LEADERBOARD).appendPath(c.gId).appendPath(c.id).build());

        // Returning false reports the click as not consumed.
        return false;
    }

    /**
     * The rows take their clicks themselves, so a row click is passed on as a child click.
     */
    @Override
    public void onClick(View v) {
        // Only the view with id li_contest_1 is forwarded. The positions passed in go unused,
        // since onChildClick reads only the view's tag.
        if (v.getId() == R.id.li_contest_1)
            onChildClick(_contestELV, v, 0, 0, 0);
    }

    /**
     * Needs both the contest list and the user's contest entry for this match in the cache; if
     * either is missing, the adapter is left as it was. After a fill, every group is expanded so
     * all contests show without a tap.
     */
    public void onContestAndUserMatchInfoResponse() {
        ContestList cl = (ContestList) Locator.getInstance().getCache().get(ContestList.getKey(_matchId));
        MyContest myContest = (MyContest) Locator.getInstance().getCache().get(MyContest.getKey(_matchId));
        if (myContest != null && cl != null) {
            _contestELA.setContestList(cl, myContest);
            for(int i=0; i < _contestELA.getGroupCount(); i++) {
                _contestELV.expandGroup(i);
            }
        }
    }

    public void onTeamResponse() {
        // Redraws the rows from the data the adapter already holds.
        _contestELA.notifyDataSetChanged();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
