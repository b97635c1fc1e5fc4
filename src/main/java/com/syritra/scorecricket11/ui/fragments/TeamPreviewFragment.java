/*
 * Inflates eleven player slots, each with a name, points and a photo, and fills them from the
 * cached Team and PlayerList: the captain goes in slot 0, the vice-captain in slot 1 and the rest
 * follow in team order. onCreate reads the ids from the arguments and onCreateView binds the
 * views, then refresh() reads the cache and writes the views, and it can be called again once the
 * cache fills. showCreateTeam, if called before the view is built, hides the grid and shows a
 * create button wired to the caller's listener. The edit button opens CreateTeamActivity for the
 * same team and match.
 */
package com.syritra.scorecricket11.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.syritra.scorecricket11.CreateTeamActivity;
import com.syritra.scorecricket11.R;
import com.syritra.scorecricket11.core.Locator;
import com.syritra.scorecricket11.responses.PlayerList;
import com.syritra.scorecricket11.responses.Team;

import java.util.ArrayList;
import java.util.List;

public class TeamPreviewFragment extends Fragment implements View.OnClickListener {
  private static final String TAG = TeamPreviewFragment.class.getSimpleName();
  /**
   * These keys also name the Intent extras in onClick, and both newInstance methods write the same
   * literal strings, so all of them must match.
   */
  protected static final String ARG_TEAM_ID = "team-id";
  protected static final String ARG_MATCH_ID = "match-id";
  protected String _teamId;
  protected String _matchId;

  /**
   * These are three parallel lists over slots 0 to 10, and index i in each refers to the same
   * player slot.
   */
  protected List<TextView> _playerNamesTV = new ArrayList<TextView>();
  protected List<TextView> _playerPointsTV = new ArrayList<TextView>();
  protected List<NetworkImageView> _playerImagesIV = new ArrayList<NetworkImageView>();
  protected CardView _editCard;
  protected Button _createTeamBtn;
  protected GridLayout _playersGL;
  /**
   * Only onCreateView reads this, so showCreateTeam takes effect only if it is called before the
   * view is created.
   */
  boolean _createTeamMode = false;
  View.OnClickListener _createTeamListener = null;


  public TeamPreviewFragment() {
  }

  public static TeamPreviewFragment newInstance(String teamId, String matchId) {
    TeamPreviewFragment fragment = new TeamPreviewFragment();
    Bundle args = new Bundle();
    args.putString("team-id", teamId);
    args.putString("match-id", matchId);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without arguments both ids stay null.
    if (getArguments() != null) {
      this._teamId = getArguments().getString(ARG_TEAM_ID);
      this._matchId = getArguments().getString(ARG_MATCH_ID);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_team_preview, container, false);

    // Clearing first keeps each list at exactly eleven entries when the view is inflated again
    // after being destroyed; the add order ties slot i to the views numbered i+1.
    this._playerNamesTV.clear();
    this._playerNamesTV.add((TextView) view.findViewById(R.id.tv_p1_name));
    this._playerNamesTV.add((TextView) view.findViewById(R.id.tv_p2_name));
    this._playerNamesTV.add((TextView) view.findViewById(R.id.tv_p3_name));
    this._playerNamesTV.add((TextView) view.findViewById(R.id.tv_p4_name));
    this._playerNamesTV.add((TextView) view.findViewById(R.id.tv_p5_name));
    this._playerNamesTV.add((TextView) view.findViewById(R.id.tv_p6_name));
    this._playerNamesTV.add((TextView) view.findViewById(R.id.tv_p7_name));
    this._playerNamesTV.add((TextView) view.findViewById(R.id.tv_p8_name));
    this._playerNamesTV.add((TextView) view.findViewById(R.id.tv_p9_name));
    this._playerNamesTV.add((TextView) view.findViewById(R.id.tv_p10_name));
    this._playerNamesTV.add((TextView) view.findViewById(R.id.tv_p11_name));

    this._playerImagesIV.clear();
    this._playerImagesIV.add((NetworkImageView) view.findViewById(R.id.iv_p1));
    this._playerImagesIV.add((NetworkImageView) view.findViewById(R.id.iv_p2));
    this._playerImagesIV.add((NetworkImageView) view.findViewById(R.id.iv_p3));
    this._playerImagesIV.add((NetworkImageView) view.findViewById(R.id.iv_p4));
    this._playerImagesIV.add((NetworkImageView) view.findViewById(R.id.iv_p5));
    this._playerImagesIV.add((NetworkImageView) view.findViewById(R.id.iv_p6));
    this._playerImagesIV.add((NetworkImageView) view.findViewById(R.id.iv_p7));
    this._playerImagesIV.add((NetworkImageView) view.findViewById(R.id.iv_p8));
    this._playerImagesIV.add((NetworkImageView) view.findViewById(R.id.iv_p9));
    this._playerImagesIV.add((NetworkImageView) view.findViewById(R.id.iv_p10));
    this._playerImagesIV.add((NetworkImageView) view.findViewById(R.id.iv_p11));

    this._playerPointsTV.clear();
    this._playerPointsTV.add((TextView) view.findViewById(R.id.tv_p1_points));
    this._playerPointsTV.add((TextView) view.findViewById(R.id.tv_p2_points));
    this._playerPointsTV.add((TextView) view.findViewById(R.id.tv_p3_points));
    this._playerPointsTV.add((TextView) view.findViewById(R.id.tv_p4_points));
    this._playerPointsTV.add((TextView) view.findViewById(R.id.tv_p5_points));
    this._playerPointsTV.add((TextView) view.findViewById(R.id.tv_p6_points));
    this._playerPointsTV.add((TextView) view.findViewById(R.id.tv_p7_points));
    this._playerPointsTV.add((TextView) view.findViewById(R.id.tv_p8_points));
    this._playerPointsTV.add((TextView) view.findViewById(R.id.tv_p9_points));
    this._playerPointsTV.add((TextView) view.findViewById(R.id.tv_p10_points));
    this._playerPointsTV.add((TextView) view.findViewById(R.id.tv_p11_points));

    this._editCard = (CardView) view.findViewById(R.id.cv_edit_team);
    this._createTeamBtn = (Button) view.findViewById(R.id.btn_create_team);
    this._playersGL = (GridLayout) view.findViewById(R.id.gl_players);

    view.findViewById(R.id.btn_edit_team).setOnClickListener(this);
    // This runs after all three lists are filled, so refresh's guard passes; in a subclass it
    // dispatches to the override.
    refresh();
    if (this._createTeamMode) {
      this._playersGL.setVisibility(View.GONE);
      this._createTeamBtn.setVisibility(View.VISIBLE);
      this._createTeamBtn.setOnClickListener(_createTeamListener);
    }
    return view;
  }

  protected void hideEditCard() {
    // INVISIBLE keeps the card's space in the layout, unlike GONE.
    this._editCard.setVisibility(View.INVISIBLE);
  }

  protected void showCreateTeam(View.OnClickListener listener) {
    this._createTeamMode = true;
    this._createTeamListener = listener;
  }

  public void refresh() {
    Team team = (Team)Locator.getInstance().getCache().get(Team.getKey(_teamId));
    PlayerList playerList = (PlayerList) Locator.getInstance().getCache().get(PlayerList.getKey(_matchId));
    // Returns without change when the views are not bound or either object is missing from the
    // cache.
    if (_playerNamesTV.size() == 0 || playerList == null || team == null) {
      return;
    }
    String host = "http://game-server.example:8081/";
    ImageLoader imgLoader = Locator.getInstance().getImageLoader();
    // First two slots hold captain and vice-captain, the rest follow in team order
    _playerNamesTV.get(0).setText(playerList.getPlayer(team.c).name);
    _playerPointsTV.get(0).setText(String.format("%d", playerList.getPlayer(team.c).points));
    _playerImagesIV.get(0).setImageUrl(host + playerList.getPlayer(team.c).imageUrl, imgLoader);
    _playerNamesTV.get(1).setText(playerList.getPlayer(team.vc).name);
    _playerPointsTV.get(1).setText(String.format("%d", playerList.getPlayer(team.vc).points));
    _playerImagesIV.get(1).setImageUrl(host + playerList.getPlayer(team.vc).imageUrl, imgLoader);
    // Slots from 2 onward take the remaining players in team order, e.g. team [a, b, C, d] with
    // captain C gives a to 2, b to 3 and d to 4; only indexes up to 10 exist, so more than nine
    // other players makes get(j) throw IndexOutOfBoundsException.
    int j = 2;
    for (int i = 0; i < team.getPlayers().size(); i++) {
      String pid = team.getPlayers().get(i);
      // compareTo returns zero for equal strings, so the captain and vice-captain, already placed
      // above, are skipped.
      if (pid.compareTo(team.c) == 0 || pid.compareTo(team.vc) == 0) {
        continue;
      }
      _playerNamesTV.get(j).setText(playerList.getPlayer(pid).name);
      _playerPointsTV.get(j).setText(String.format("%d", playerList.getPlayer(pid).points));
      _playerImagesIV.get(j).setImageUrl(host + playerList.getPlayer(pid).imageUrl, imgLoader);
      j++;
    }
  }

  public void onButtonPressed(Uri uri) {
    // Forwards only while a listener is set; onDetach clears it.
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

  public String getTeamId() {
    return _teamId;
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.btn_edit_team) {
      // Reuses the argument keys as extra names, so the activity receives the same match and team
      // ids.
      Intent i = new Intent(getActivity(), CreateTeamActivity.class);
      i.putExtra(ARG_MATCH_ID, this._matchId);
      i.putExtra(ARG_TEAM_ID, this._teamId);
      startActivity(i);
    }
  }

  public interface OnFragmentInteractionListener {
    void onFragmentInteraction(Uri uri);
  }

  private OnFragmentInteractionListener mListener;
}
