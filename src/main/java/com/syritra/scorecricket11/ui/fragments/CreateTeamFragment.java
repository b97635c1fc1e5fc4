/*
 * Shows the two sides of one match and forwards a tap on its next button to the hosting activity
 * as a path-only Uri. The match id given to newInstance travels in the arguments, onCreate reads
 * it back, and onCreateView looks it up in the cached MatchList. The host must implement
 * OnFragmentInteractionListener: onAttach enforces this and onDetach clears the reference.
 */
package com.syritra.scorecricket11.ui.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syritra.scorecricket11.R;
import com.syritra.scorecricket11.core.Locator;
import com.syritra.scorecricket11.responses.Match;
import com.syritra.scorecricket11.responses.MatchList;

/**
 * First step of the team flow: the match's two sides and a button sending
 * /buttonClick/create-team-next to the host.
 */
public class CreateTeamFragment extends Score11Fragment implements View.OnClickListener {
    public static final String FRAGMENT_TAG = "create-team-fragment";
    public static final String CMD_CREATE_TEAM_NEXT = "create-team-next";
    private static final String ARG_MATCH_ID = "match-id";

    private String _matchId;
    private OnFragmentInteractionListener _listener;

    public CreateTeamFragment() {
    }

    /**
     * Keeping the id in the arguments Bundle rather than only in a field lets the framework hand
     * it back when it recreates the fragment through the empty constructor.
     */
    public static CreateTeamFragment newInstance(String matchId) {
        CreateTeamFragment fragment = new CreateTeamFragment();
        Bundle args = new Bundle();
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
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_create_team, container, false);
        // The cache is read only when the view is created, so the names come from whatever
        // MatchList is cached then, and no fetch starts here. With no list cached, or no match
        // with this id, the two labels keep their layout text.
        MatchList ml = (MatchList) Locator.getInstance().getCache().get(MatchList.getKey());
        Match m = ml == null ? null : ml.getMatch(_matchId);
        if (m != null) {
            ((TextView) v.findViewById(R.id.tv_create_team_team_a)).setText(m.getTeamA().name);
            ((TextView) v.findViewById(R.id.tv_create_team_team_b)).setText(m.getTeamB().name);
        }
        v.findViewById(R.id.btn_create_team_next).setOnClickListener(this);
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            _listener = (OnFragmentInteractionListener) context;
        } else {
            // Failing on attach makes a host without the listener crash at once, instead of
            // dropping the next-button tap without notice.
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
        // After onDetach the listener is null, so a late tap is dropped. The Uri has no scheme or
        // authority, so the host must read its path segments.
        if (_listener != null)
            _listener.onFragmentInteraction(new Uri.Builder()
                    .appendPath("buttonClick").appendPath(CMD_CREATE_TEAM_NEXT).build());
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
