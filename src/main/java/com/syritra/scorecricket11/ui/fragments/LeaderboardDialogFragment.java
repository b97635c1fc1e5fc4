/*
 * Dialog that lists team ranks for one contest of a match. onCreateView attaches a RankListAdapter
 * built from the contest and match ids, then starts three requests: leaderboard index 0 for the
 * contest, the user's team ranks, and the match's player points. Each handler's onResponse only
 * calls notifyDataSetChanged, so the list is redrawn as each answer arrives, in whatever order
 * they come. Tapping a row opens a team point preview, fetching the team first when it is not yet
 * cached.
 */
package com.syritra.scorecricket11.ui.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syritra.scorecricket11.R;
import com.syritra.scorecricket11.core.APIHandlers.BasicAPIHandler;
import com.syritra.scorecricket11.core.Locator;
import com.syritra.scorecricket11.responses.Team;
import com.syritra.scorecricket11.responses.TeamRank;
import com.syritra.scorecricket11.ui.adapters.RankListAdapter;

/**
 * A simple {@link DialogFragment} subclass.
 * Use the {@link LeaderboardDialogFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LeaderboardDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {
    public static final String FRAGMENT_TAG = "leaderboard-dialog-fragment";
    // the fragment initialization parameters
    private static final String ARG_MATCH_ID = "param1";
    /**
     * Bundle keys for the match and contest ids; newInstance writes both and onCreate reads them
     * back.
     */
    private static final String ARG_CONTEST_ID = "param2";

    private String _matchId;
    private String _contestId;

    private OnFragmentInteractionListener mListener;
    private ListView _rankListLV;
    private RankListAdapter _rankListLA;

    public LeaderboardDialogFragment() {
        // Required empty public constructor
    }

    public static LeaderboardDialogFragment newInstance(String matchId, String contestId) {
        LeaderboardDialogFragment fragment = new LeaderboardDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MATCH_ID, matchId);
        args.putString(ARG_CONTEST_ID, contestId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            _matchId = getArguments().getString(ARG_MATCH_ID);
            _contestId = getArguments().getString(ARG_CONTEST_ID);


            // setStyle sits in onCreate because it must be called before the dialog is created.
            // Both calls are inside the arguments check, which newInstance always satisfies.
            setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
            setCancelable(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_leaderboard_dialog, container, false);
        // getDialog() is non-null only when the fragment is shown as a dialog, so it must be
        // opened with show() rather than embedded in a layout.
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.s11_dw_leaderboard_dialog_bg);

        _rankListLV = (ListView) v.findViewById(R.id.lv_leaderboard);
        _rankListLA = new RankListAdapter(getContext(), _contestId, _matchId);

        _rankListLV.setAdapter(_rankListLA);
        _rankListLV.setOnItemClickListener(this);

        // All three handlers refresh the same adapter, so no request waits on another.
        Locator.getInstance().getAPIClient().getLeaderboard(_contestId, 0, new GetContestLeaderBoardHandler());
        Locator.getInstance().getAPIClient().getMyTeamRanks(_matchId, new GetMyTeamRanksAPIHandler());
        Locator.getInstance().getAPIClient().getMatchPlayerPoints(_matchId, new GetMatchPlayerPointsAPIHandler());

        return v;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each row view's tag must hold its TeamRank.
        TeamRank tr = (TeamRank) view.getTag();

        // A cached team opens the preview at once. Otherwise GetTeamAPIHandler fetches the team
        // and opens the preview from onResponse with the same TeamRank.
        if (Locator.getInstance().getCache().get(Team.getKey(tr.getTeamId())) != null){
            openTeamPreviewDialog(tr);
        } else {
            Locator.getInstance().getAPIClient().getTeam(tr.getTeamId(), new GetTeamAPIHandler(tr));
        }
    }

    /**
     * Keeps the tapped TeamRank so the preview opened after the fetch belongs to that row. It is
     * built in onItemClick while the fragment is attached, which getFragmentManager and getString
     * need.
     */
    class GetTeamAPIHandler extends BasicAPIHandler {
        TeamRank _teamRank;

        public GetTeamAPIHandler(TeamRank tr){
            super();
            _fm = getFragmentManager();
            _message = getString(R.string.message_fetching_players);
            _teamRank = tr;
        }

        public void onResponse() {
            openTeamPreviewDialog(_teamRank);
        }
    }

    public void openTeamPreviewDialog(TeamRank tr) {
        // The preview receives the team and match ids as arguments, and is then given the TeamRank
        // itself through updateUI.
        TeamPointPreviewDialogFragment dfg = TeamPointPreviewDialogFragment.newInstance(tr.getTeamId(), _matchId);
        dfg.show(getFragmentManager(), "team-point-preview-dialog");
        dfg.updateUI(tr);

    }

    class GetMyTeamRanksAPIHandler extends BasicAPIHandler {
        public GetMyTeamRanksAPIHandler() {
            super();
            _fm = getFragmentManager();
            // The team-rank and player-point handlers set _showLoading to false and no message.
            // The leaderboard and team handlers instead set a message string.
            _showLoading = false;
        }

        public void onResponse() {
            _rankListLA.notifyDataSetChanged();
        }
    }

    class GetContestLeaderBoardHandler extends BasicAPIHandler {
        public GetContestLeaderBoardHandler() {
            super();
            _fm = getFragmentManager();
            _message = getString(R.string.message_fetching_leaderboard);
        }

        public void onResponse() {
            _rankListLA.notifyDataSetChanged();
        }
    }

    class GetMatchPlayerPointsAPIHandler extends BasicAPIHandler {
        public GetMatchPlayerPointsAPIHandler() {
            super();
            _fm = getFragmentManager();
            _showLoading = false;
        }

        public void onResponse() {
            _rankListLA.notifyDataSetChanged();
        }
    }

    /**
     * Allows an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
