/*
 * Lists the user's joined matches in an expandable list. The adapter gets this fragment, and
 * onClick handles taps on views whose tag holds a Match or a Contest. onResume reloads the adapter
 * and builds a new TimerTask before calling the base onResume, which then runs that task about
 * once a second to redraw the list on the UI thread. Groups are expanded and collapsed by
 * toggleGroup, and each expansion is reported to the host activity as a Uri with the segments
 * group-expand and the match id.
 */
package com.syritra.scorecricket11.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.syritra.scorecricket11.ContestActivity;
import com.syritra.scorecricket11.R;
import com.syritra.scorecricket11.responses.Contest;
import com.syritra.scorecricket11.responses.Match;
import com.syritra.scorecricket11.ui.adapters.ExpandableJoinedMatchesListAdapter;

import java.util.TimerTask;

/**
 * Fragments that allow expand/collapse of group.
 */
public class MyLeaguesJoinedFragment extends Score11Fragment implements
        View.OnClickListener {

    public final static String FRAGMENT_TAG = "my-leagues-joined-fragment";

    /**
     * The host activity, set in onAttach and cleared in onDetach; onButtonPressed sends nothing
     * while this is null.
     */
    private OnFragmentInteractionListener _listener;

    private ExpandableListView _matchesELV;
    ExpandableJoinedMatchesListAdapter _matchesELA;

    public MyLeaguesJoinedFragment() {}

    /**
     * Use this factory method to create a new instance of
     * this fragment
     *
     * @return A new instance of fragment MyLeaguesJoinedFragment.
     */
    public static MyLeaguesJoinedFragment newInstance() {
        MyLeaguesJoinedFragment fragment = new MyLeaguesJoinedFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Opts in to the base class timer; without this flag Score11Fragment.onResume never
        // schedules _timerTask.
        _needsTimer = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for the fragment
        View v = inflater.inflate(R.layout.fragment_my_leagues_joined,
                container, false);

        _matchesELV = (ExpandableListView) v.findViewById(
                R.id.elv_my_leagues_joined);

        // This fragment is handed to the adapter, so taps on its match rows, contest rows and
        // buttons are the views that onClick tells apart by id.
        _matchesELA = new ExpandableJoinedMatchesListAdapter(
                            getContext(), getFragmentManager(), this);

        _matchesELV.setAdapter(_matchesELA);

        return v;
    }

    @Override
    public void onResume() {
        _matchesELA.refresh();

        // A new task is needed on every resume: once a TimerTask has been scheduled it cannot be
        // scheduled again, and the base class cancels its Timer in onPause.
        _timerTask = new TimerTask() {
            @Override
            public void run() {
                    // Timer callbacks run on a background thread, so the redraw is posted to the
                    // UI thread.
                    getActivity().runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // Stuff that updates the UI
                                    _matchesELA.notifyDataSetChanged();
                                }
                            }
                    );
                }
        };

        // Must come after _timerTask is assigned, because the base onResume schedules the task
        // only if it is not null.
        super.onResume();
    }

    public void onButtonPressed(Uri uri) {
        if (_listener != null) {
            _listener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; any other host throws as soon as the fragment
        // attaches.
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

    public void updateUI() {
        // The null check makes this a no-op if it is called before onCreateView has built the
        // adapter.
        if (_matchesELA != null)
            _matchesELA.refresh();
    }

    @Override
    public void onClick(View v) {
        // Match rows toggle their group here rather than through the list's own expansion.
        if(v.getId() == R.id.li_match_2) {
            Match m = (Match) v.getTag();
            toggleGroup(m);
        } else if( v.getId() == R.id.btn_show_teams ) {
            Match m = (Match) v.getTag();
            // Opens the dialog that pages through the user's teams for the tapped match.
            MyTeamsDialogFragment myTeamsFg =
                    MyTeamsDialogFragment.newInstance(m.id);
            myTeamsFg.show(getFragmentManager().beginTransaction(),
                    MyTeamsDialogFragment.FRAGMENT_TAG);

        } else if( v.getId() == R.id.btn_payouts ) {
            FragmentManager fm = getFragmentManager();
            Contest c = (Contest) v.getTag();
            FragmentTransaction ft = fm.beginTransaction();
            // The arguments go in the order contest id, then match id.
            WinningBreakupDialogFragment wBDFg =
                    WinningBreakupDialogFragment.newInstance(c.id, c.matchId);
            wBDFg.show(ft, "leaderboard-dialog-fragment");
        } else if( v.getId() == R.id.li_contest_2 ) {
            Contest c = (Contest) v.getTag();
            // The contest and match ids travel as the extras contest-id and match-id.
            Intent i = new Intent(getContext(), ContestActivity.class);
            i.putExtra( "contest-id", c.id);
            i.putExtra( "match-id", c.matchId);
            getActivity().startActivity( i );
        }
    }

    /**
     * Scans the groups in order and toggles the first one whose Match id equals m.id; if no group
     * has that id, nothing changes. Example: with groups A, B, C and m equal to B, i reaches 1,
     * which is collapsed if it is open and otherwise reported and expanded.
     */
    public void toggleGroup(Match m) {
        // fake the expansion of groups
        for( int i = 0; i < _matchesELA.getGroupCount(); i++ ) {
            Match m_it = (Match) _matchesELA.getGroup(i);

            if( m_it.id.compareTo( m.id ) != 0 )
                continue;

            if( _matchesELV.isGroupExpanded( i ) ) {
                _matchesELV.collapseGroup(i);
            } else {
                // The host is told only about expansions, never collapses. For match id 42, the
                // Uri has the segments group-expand and 42.
                Uri.Builder builder = new Uri.Builder()
                        .appendPath("group-expand")
                        .appendPath(m.id);
                this.onButtonPressed(builder.build());

                _matchesELV.expandGroup(i);
            }
            // Ids are taken to be unique, so the search stops at the first group it finds.
            break;
        }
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
