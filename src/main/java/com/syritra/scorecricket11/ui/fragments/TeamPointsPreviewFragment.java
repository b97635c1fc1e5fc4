/*
 * Shows a team's players with the points each earned in a match. It reuses the parent's layout and
 * slot order but takes points from the cached MatchPlayerPoints rather than each player's own
 * points field. The team, player list and match points all come from Locator's cache, keyed by the
 * ids in the arguments, and nothing is filled until all three are present. The edit card is
 * hidden.
 */
package com.syritra.scorecricket11.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;
import com.syritra.scorecricket11.core.CONSTANTS;
import com.syritra.scorecricket11.core.Locator;
import com.syritra.scorecricket11.responses.MatchPlayerPoints;
import com.syritra.scorecricket11.responses.PlayerList;
import com.syritra.scorecricket11.responses.Team;

public class TeamPointsPreviewFragment extends TeamPreviewFragment {
  public static final String FRAGMENT_TAG = "team-points-preview-Fragment";
  /**
   * These keys must stay equal to ARG_TEAM_ID and ARG_MATCH_ID, which the parent's onCreate reads
   * back.
   */
  public static TeamPointsPreviewFragment newInstance(String teamId, String matchId) {
    TeamPointsPreviewFragment fragment = new TeamPointsPreviewFragment();
    Bundle args = new Bundle();
    args.putString("team-id", teamId);
    args.putString("match-id", matchId);
    fragment.setArguments(args);
    return fragment;
  }

  public void refresh() {
    Team team = (Team)Locator.getInstance().getCache().get(Team.getKey(_teamId));
    PlayerList playerList = (PlayerList) Locator.getInstance().getCache().get(PlayerList.getKey(_matchId));
    MatchPlayerPoints matchPlayerPoints = (MatchPlayerPoints) Locator.getInstance().getCache().get(MatchPlayerPoints.getKey(_matchId));
    // Unlike the parent, this also needs the match points cached; an empty name list means the
    // views are not bound yet.
    if (_playerNamesTV.size() == 0 || playerList == null || team == null || matchPlayerPoints == null) {
      return;
    }
    String host = "http://game-server.example:8081/";
    ImageLoader imgLoader = Locator.getInstance().getImageLoader();
    // Captain scores triple, vice-captain double
    _playerNamesTV.get(0).setText(playerList.getPlayer(team.c).name);
    // Only the two leaders are scaled, e.g. a raw score of 40 shows as 40 times
    // CAPTAIN_MULTIPLIER; the loop below shows raw scores.
    _playerPointsTV.get(0).setText(String.format("%d", matchPlayerPoints.getPoints(team.c) * CONSTANTS.CAPTAIN_MULTIPLIER));
    _playerImagesIV.get(0).setImageUrl(host + playerList.getPlayer(team.c).imageUrl, imgLoader);
    _playerNamesTV.get(1).setText(playerList.getPlayer(team.vc).name);
    _playerPointsTV.get(1).setText(String.format("%d", matchPlayerPoints.getPoints(team.vc) * CONSTANTS.VICE_CAPTAIN_MULTIPLIER));
    _playerImagesIV.get(1).setImageUrl(host + playerList.getPlayer(team.vc).imageUrl, imgLoader);
    int j = 2;
    for (int i = 0; i < team.getPlayers().size(); i++) {
      String pid = team.getPlayers().get(i);
      if (pid.compareTo(team.c) == 0 || pid.compareTo(team.vc) == 0) {
        continue;
      }
      _playerNamesTV.get(j).setText(playerList.getPlayer(pid).name);
      _playerPointsTV.get(j).setText(String.format("%d", matchPlayerPoints.getPoints(pid)));
      _playerImagesIV.get(j).setImageUrl(host + playerList.getPlayer(pid).imageUrl, imgLoader);
      j++;
    }
  }
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // On first creation the view lists are still empty here, so this call stops at the guard;
    // super.onCreate must run first to set the ids.
    refresh();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // The parent calls refresh(), which dispatches to this class's override, so the slots get
    // match points; hideEditCard must come after because _editCard is set only inside the parent's
    // onCreateView.
    View view = super.onCreateView(inflater, container, savedInstanceState);
    hideEditCard();
    return view;
  }
}
