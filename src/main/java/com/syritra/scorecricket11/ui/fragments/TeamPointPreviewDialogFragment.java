package com.syritra.scorecricket11.ui.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syritra.scorecricket11.R;
import com.syritra.scorecricket11.responses.TeamRank;

/**
 * A dialog showing a team's name, points and points preview.
 * Use the {@link TeamPointPreviewDialogFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TeamPointPreviewDialogFragment extends DialogFragment {
    // the fragment initialization parameters
    private static final String ARG_TEAM_ID = "param1";
    private static final String ARG_MATCH_ID = "param2";

    private String _teamId;
    private String _matchId;

    private TextView _teamNameTV;
    private TextView _teamPointsTV;

    public final static String FRAGMENT_TAG = "team-point-preview-dialog";

    public TeamPointPreviewDialogFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param teamId Team id.
     * @param matchId Match id.
     *
     * @return A new instance of fragment TeamPointPreviewDialogFragment.
     */
    public static TeamPointPreviewDialogFragment newInstance(String teamId, String matchId) {
        TeamPointPreviewDialogFragment fragment = new TeamPointPreviewDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TEAM_ID, teamId);
        args.putString(ARG_MATCH_ID, matchId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            _teamId = getArguments().getString(ARG_TEAM_ID);
            _matchId = getArguments().getString(ARG_MATCH_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_team_point_preview_dialog, container, false);

        _teamNameTV = (TextView) v.findViewById(R.id.tv_team_name);
        _teamPointsTV = (TextView) v.findViewById(R.id.tv_points);

        // The points preview for the same team and match is hosted as a child fragment inside the
        // dialog.
        TeamPointsPreviewFragment fg =
                TeamPointsPreviewFragment.newInstance(_teamId,_matchId);

        getDialog().getWindow().setBackgroundDrawableResource(
                R.drawable.s11_dialog_error);

        // The child is added into ll_fragment_container under its own tag, unless a recreated
        // dialog got it back from its saved state.
        if (getChildFragmentManager().findFragmentByTag("team-points-preview-Fragment") == null)
            getChildFragmentManager().beginTransaction()
                    .add(R.id.ll_fragment_container, fg, "team-points-preview-Fragment")
                    .commit();

        // updateUI may run before the view exists; a rank stored earlier is applied here.
        if( _teamRank != null ) {
            _teamNameTV.setText(_teamRank.getName());
            _teamPointsTV.setText(_teamRank.getPoints());
        }

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    TeamRank _teamRank;

    /**
     * Stores the rank for the next view creation. Only the name is updated at once; the points are
     * set only in onCreateView.
     */
    public void updateUI(TeamRank tr) {
        _teamRank = tr;
        if( _teamNameTV != null )
            _teamNameTV.setText(tr.getName());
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
