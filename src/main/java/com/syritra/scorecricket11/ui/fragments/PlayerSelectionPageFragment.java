package com.syritra.scorecricket11.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.syritra.scorecricket11.R;
import com.syritra.scorecricket11.responses.Player;
import com.syritra.scorecricket11.ui.adapters.PlayerListAdapter;

/**
 * The team selection page that lists the players of one role.
 * Use the {@link PlayerSelectionPageFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PlayerSelectionPageFragment extends Fragment
        implements View.OnClickListener {
    // the fragment initialization parameters
    private static final String ARG_ROLE = "param1";
    /**
     * These are Bundle keys; ARG_ROLE holds a role code read by getPlayerRole.
     */
    private static final String ARG_MATCH_ID = "param2";

    private String _role;
    private String _matchId;

    private ListView _playersLV;
    private TextView _selectionTipTV;

    private PlayerListAdapter _playerListAdapter;

    private OnFragmentInteractionListener _listener;

    public PlayerSelectionPageFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param role Role for which this fragment lists the players.
     * @return A new instance of fragment PlayerSelectionPageFragment.
     */
    public static PlayerSelectionPageFragment newInstance(String role,
                                                          String matchId) {
        PlayerSelectionPageFragment fragment = new PlayerSelectionPageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ROLE, role);
        args.putString(ARG_MATCH_ID, matchId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            _role = getArguments().getString(ARG_ROLE);
            _matchId = getArguments().getString(ARG_MATCH_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_player_selection_page,
                container, false);
        _playersLV = (ListView) v.findViewById(R.id.lv_player_selection);
        _playerListAdapter = new PlayerListAdapter(
                getActivity(), this,
                PlayerListAdapter.PlayerListType.e_TeamSelection);

        // The list is filled from the arguments read in onCreate, so both role and match id must
        // be set by newInstance.
        _playerListAdapter.setPlayerList(_matchId, getPlayerRole());

        _playersLV.setAdapter(_playerListAdapter);

        return v;
    }

    /**
     * May be called before onCreateView has built the adapter; until then it does nothing.
     */
    public void onNotifySelectionChanged() {
        if (_playerListAdapter != null)
            _playerListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // An activity that does not implement the listener fails at attach time.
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
        // Player rows carry their Player in the tag, and taps are passed to the activity.
        if (v.getId() == R.id.li_player_1) {
            _listener.playerTapped((Player) v.getTag());
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {

        void playerTapped(Player p);
    }

    /**
     * Maps a role code to its enum: "WK", "BAT", "BOL" and "AR". Any other code falls back to
     * keeper. A null _role, as when no arguments were set, throws NullPointerException in the
     * String switch.
     */
    Player.PlayerRole getPlayerRole() {
        Player.PlayerRole role;
        switch (_role) {
            case "WK":
                role = Player.PlayerRole.e_keeper;
                break;
            case "BAT":
                role = Player.PlayerRole.e_Batsman;
                break;
            case "BOL":
                role = Player.PlayerRole.e_Bowler;
                break;
            case "AR":
                role = Player.PlayerRole.e_AllRounder;
                break;
            default:
                role = Player.PlayerRole.e_keeper;
        }

        return role;
    }
}
