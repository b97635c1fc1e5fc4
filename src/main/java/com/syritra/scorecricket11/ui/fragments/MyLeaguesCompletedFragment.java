/*
 * Lists the user's completed matches in an expandable list whose adapter loads from the cache, and
 * relays what the user does. Expanding a match becomes a Uri sent to the host activity, while taps
 * on contest views open a leaderboard or winnings dialog directly. The host pushes data changes
 * back in two ways: updateUI reloads from the cache, and onMatchInfoResponse only redraws. Both do
 * nothing until onCreateView has made the adapter.
 */
package com.syritra.scorecricket11.ui.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.syritra.scorecricket11.R;
import com.syritra.scorecricket11.responses.Contest;
import com.syritra.scorecricket11.responses.Match;
import com.syritra.scorecricket11.ui.adapters.ExpandableCompletedMatchesListAdapter;

/**
 * The completed matches the user joined, newest first, each expanding into its joined contests.
 */
public class MyLeaguesCompletedFragment extends Score11Fragment implements
        ExpandableListView.OnGroupExpandListener,
        View.OnClickListener {

    public final static String FRAGMENT_TAG = "my-leagues-completed-fragment";

    private OnFragmentInteractionListener _listener;

    private ExpandableListView _matchesELV;
    private ExpandableCompletedMatchesListAdapter _matchesELA;

    public MyLeaguesCompletedFragment() {}

    public static MyLeaguesCompletedFragment newInstance() {
        MyLeaguesCompletedFragment fragment = new MyLeaguesCompletedFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_leagues_completed, container, false);

        _matchesELV = (ExpandableListView) v.findViewById(R.id.elv_my_leagues_completed);
        // The adapter is passed this fragment, which is the View.OnClickListener whose onClick
        // reads the Contest tags.
        _matchesELA = new ExpandableCompletedMatchesListAdapter(getContext(), this);
        _matchesELV.setAdapter(_matchesELA);
        _matchesELV.setOnGroupExpandListener(this);
        // The page may be created after the data arrived, so it loads what is cached.
        _matchesELA.refresh();

        return v;
    }

    /**
     * Forwards a Uri to the host; after onDetach the listener is null and the Uri is dropped.
     */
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
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        _listener = null;
    }

    /**
     * Reports each expansion as /group-expand/<match id>, so the host fetches the match's contests.
     */
    @Override
    public void onGroupExpand(int groupPosition) {
        // getGroup returns Object, so the groups are taken to be Match items. The match id becomes
        // the second path segment: for example, id m1 gives /group-expand/m1.
        Match m = (Match) _matchesELA.getGroup(groupPosition);
        Uri.Builder builder = new Uri.Builder()
                .appendPath("group-expand")
                .appendPath(m.id);
        this.onButtonPressed(builder.build());
    }

    @Override
    public void onClick(View v) {
        // Tags on these views hold a Contest.
        FragmentManager fm = getFragmentManager();
        // The tag is read before the id is checked; a view whose id matches neither branch does
        // nothing.
        Contest c = (Contest) v.getTag();
        if (v.getId() == R.id.btn_show_leaderboard) {
            // The leaderboard dialog is shown through this fragment's FragmentManager in a
            // transaction of its own, with the match id as the first argument and the contest id
            // as the second.
            LeaderboardDialogFragment.newInstance(c.matchId, c.id)
                    .show(fm.beginTransaction(), "leaderboard-dialog-fragment");
        } else if (v.getId() == R.id.li_contest_3) {
            WinningBreakupDialogFragment.newInstance(c.id, c.matchId)
                    .show(fm.beginTransaction(), "leaderboard-dialog-fragment");
        }
    }

    /**
     * Redraws the current rows, e.g. when a result message arrives.
     */
    public void onMatchInfoResponse() {
        // Unlike updateUI, this keeps the data the adapter already holds and only redraws it, so
        // it suits changes to objects the rows already show.
        if (_matchesELA != null)
            _matchesELA.notifyDataSetChanged();
    }

    /**
     * Reloads the rows from the cache. Before the page's view exists there is nothing to reload.
     */
    public void updateUI() {
        if (_matchesELA != null)
            _matchesELA.refresh();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
