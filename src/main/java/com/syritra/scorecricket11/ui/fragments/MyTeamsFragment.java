/*
 * Lists the user's teams for one match and turns taps into path-only Uris for the host activity.
 * onCreate restores the match id passed to newInstance. Each onResume reads the cached MyContests,
 * finds the joined entry for that match and gives its team ids to the TeamListAdapter.
 * onTeamResponse redraws the rows as the host reports teams arriving, and edit Uris carry the team
 * id taken from the tapped row's tag.
 */
package com.syritra.scorecricket11.ui.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.syritra.scorecricket11.R;
import com.syritra.scorecricket11.core.Locator;
import com.syritra.scorecricket11.responses.MyContest;
import com.syritra.scorecricket11.responses.MyContests;
import com.syritra.scorecricket11.ui.adapters.TeamListAdapter;

/**
 * The user's teams for one match. A row sends /buttonClick/edit-team/<team id> and the create
 * button /buttonClick/create-team to the host.
 */
public class MyTeamsFragment extends Score11Fragment implements View.OnClickListener {
    public static final String FRAGMENT_TAG = "my-teams-fragment";
    public static final String CMD_EDIT_TEAM = "edit-team";
    public static final String CMD_CREATE_TEAM = "create-team";
    private static final String ARG_MATCH_ID = "match-id";
    private static final String ARG_PARAM2 = "param2";

    private String _matchId;
    private TeamListAdapter _teamsLA;
    private OnFragmentInteractionListener _listener;

    public MyTeamsFragment() {
    }

    public static MyTeamsFragment newInstance(String matchId, String param2) {
        MyTeamsFragment fragment = new MyTeamsFragment();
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
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_teams, container, false);
        // The adapter gets the activity as context and this fragment, whose onClick handles the
        // row taps.
        _teamsLA = new TeamListAdapter(getActivity(), this, "");
        ((ListView) v.findViewById(R.id.lv_my_teams)).setAdapter(_teamsLA);
        v.findViewById(R.id.btn_team_create).setOnClickListener(this);
        return v;
    }

    /**
     * Lists the cached team ids of the match. The host fetches the teams; a row gets its name when
     * its team arrives (onTeamResponse).
     */
    @Override
    public void onResume() {
        super.onResume();
        MyContests mcs = (MyContests) Locator.getInstance().getCache().get(MyContests.getKey());
        MyContest mc = mcs == null ? null : mcs.getJoinedInfo(_matchId);
        // With no cached MyContests, no joined entry for the match, or no teams, the adapter is
        // left as it was, so a match without teams shows an empty list with count 0.
        if (mc == null || mc.getTeams() == null)
            return;
        // This runs on every resume, so coming back from editing a team reloads the ids from the
        // cache.
        _teamsLA.setTeams(mc.getTeams(), _matchId);
    }

    public void onTeamResponse() {
        // Before onCreateView there is no adapter, and the redraw is skipped.
        if (_teamsLA != null)
            _teamsLA.notifyDataSetChanged();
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

    @Override
    public void onClick(View v) {
        Uri.Builder b = new Uri.Builder().appendPath("buttonClick");
        if (v.getId() == R.id.li_team_1) {
            // The row's tag must be a String team id; for example, tag t2 gives
            // /buttonClick/edit-team/t2.
            b.appendPath(CMD_EDIT_TEAM).appendPath((String) v.getTag());
        } else if (v.getId() == R.id.btn_team_create) {
            b.appendPath(CMD_CREATE_TEAM);
        } else {
            // Clicks from any other view send nothing.
            return;
        }
        if (_listener != null)
            _listener.onFragmentInteraction(b.build());
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
