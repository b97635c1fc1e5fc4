/*
 * Lists live matches in an expandable list and reloads the adapter once, when the view is built.
 * This fragment never sets _needsTimer, so the base class schedules no timer. The list expands
 * groups itself and calls onGroupExpand, which reports each expansion to the host as a Uri with
 * the segments group-expand and the match id. The leaderboard button and the contest rows open
 * dialogs built from the Contest in the tapped view's tag. onMatchInfoResponse redraws from the
 * adapter's current data, while updateUI reloads it.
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
import com.syritra.scorecricket11.ui.adapters.ExpandableLiveMatchesListAdapter;

/**
 * Fragments that allow expand/collapse of group.
 */
public class MyLeaguesLiveFragment extends Score11Fragment implements
        ExpandableListView.OnGroupExpandListener,
        View.OnClickListener {

    public final static String FRAGMENT_TAG = "my-leagues-live-fragment";

    /**
     * The host activity, set in onAttach and cleared in onDetach; onButtonPressed skips the
     * callback while it is null.
     */
    private OnFragmentInteractionListener _listener;

    private ExpandableListView _matchesELV;
    private ExpandableLiveMatchesListAdapter _matchesELA;

    public MyLeaguesLiveFragment() {}

    /**
     * Use this factory method to create a new instance of
     * this fragment
     *
     * @return A new instance of fragment MyLeaguesLiveFragment.
     */
    public static MyLeaguesLiveFragment newInstance() {
        MyLeaguesLiveFragment fragment = new MyLeaguesLiveFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for the fragment
        View v = inflater.inflate(R.layout.fragment_my_leagues_live,
                container, false);

        _matchesELV = (ExpandableListView) v.findViewById(
                R.id.elv_my_leagues_live);

        // This fragment is passed in; the leaderboard buttons and contest rows it supplies are the
        // views that onClick handles.
        _matchesELA = new ExpandableLiveMatchesListAdapter(
                getContext(), this);

        _matchesELV.setAdapter(
                _matchesELA);
        // Expansion is handled by the list itself; this listener only reports it.
        _matchesELV.setOnGroupExpandListener(this);
        // The data is loaded only here, so resuming the fragment does not reload it; callers use
        // updateUI for that.
        _matchesELA.refresh();

        return v;
    }

    @Override
    public void onResume() {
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
        // The host must implement the listener, otherwise attaching throws.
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
    public void onGroupExpand(int groupPosition) {
        // Runs only after a group opens, so collapsing sends nothing; the Match is read from the
        // adapter at the same position.
        Match m = (Match) _matchesELA.getGroup(groupPosition);
        Uri.Builder builder = new Uri.Builder()
                .appendPath("group-expand")
                .appendPath(m.id);
        this.onButtonPressed(builder.build());

    }

    @Override
    public void onClick(View v) {
        if( v.getId() == R.id.btn_show_leaderboard ) {
            FragmentManager fm = getFragmentManager();
            Contest c = (Contest) v.getTag();
            fm.beginTransaction();
            // The leaderboard dialog takes the match id first and the contest id second.
            LeaderboardDialogFragment ldf =
                    LeaderboardDialogFragment.newInstance(c.matchId, c.id);
            ldf.show(fm.beginTransaction(),
                    "leaderboard-dialog-fragment");

        } else if ( v.getId() == R.id.li_contest_3 ) {
            FragmentManager fm = getFragmentManager();
            Contest c = (Contest) v.getTag();
            fm.beginTransaction();
            // The winning breakup dialog takes the contest id first, the reverse of the
            // leaderboard dialog, and is shown under the same tag.
            WinningBreakupDialogFragment wbdf =
                    WinningBreakupDialogFragment.newInstance(c.id, c.matchId);
            wbdf.show(fm.beginTransaction(),
                    "leaderboard-dialog-fragment");
        }
    }

    public void onMatchInfoResponse() {
        // Both update methods do nothing until onCreateView has created the adapter.
        if (_matchesELA != null)
            _matchesELA.notifyDataSetChanged();
    }

    public void updateUI() {
        if (_matchesELA != null)
            _matchesELA.refresh();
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
