/*
 * Lists a match's players in one of two modes chosen at construction: a team-pick row whose whole
 * row is the click target and is highlighted when the shared TeamSelector reports the player
 * picked, or a captain row with separate captain and vice-captain buttons. Players come from a
 * given list, from a PlayerList, or from the cache by match id with a role filter. Team A's name,
 * set by setMatch or the cached lookup, picks the jersey image, and setMatch also fills the short
 * team names shown in captain rows. Each clickable view is tagged with its Player so one shared
 * listener can tell rows apart. No setter calls notifyDataSetChanged, so callers refresh the list
 * after changing data.
 */
package com.syritra.scorecricket11.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.syritra.scorecricket11.R;
import com.syritra.scorecricket11.core.Locator;
import com.syritra.scorecricket11.core.TeamSelector;
import com.syritra.scorecricket11.responses.Match;
import com.syritra.scorecricket11.responses.MatchList;
import com.syritra.scorecricket11.responses.Player;
import com.syritra.scorecricket11.responses.PlayerList;

import java.util.HashMap;
import java.util.List;

public class PlayerListAdapter extends BaseAdapter {
    public enum PlayerListType {
        e_TeamSelection,
        e_CaptainSelection
    }

    Context _context = null;
    PlayerListType _listType;
    /**
     * Fetched once from the Locator, then read on every bind, so rows always show the selector's
     * state at the time they are drawn.
     */
    TeamSelector _teamSelector;
    View.OnClickListener _clickListener;
    /**
     * Stays null until setMatch or the cached setPlayerList runs; while it is null every player
     * gets the second jersey.
     */
    String _teamA;

    public PlayerListAdapter(Context ctxt, View.OnClickListener clickListener, PlayerListType type) {
        _context = ctxt;
        _clickListener = clickListener;
        _listType = type;
        _teamSelector = Locator.getInstance().getTeamSelector();
    }

    /**
     * Null until a setter runs, which is why getCount and getItem guard against it.
     */
    List<Player> _players = null;
    /**
     * Maps a full team name to its short name; only setMatch fills it, so after the cached
     * setPlayerList alone the captain rows get null for the team name.
     */
    HashMap <String, String> _teamNameMap = new HashMap<>();

    @Override
    public int getCount() {
        return _players != null?_players.size():0;
    }

    @Override
    public Object getItem(int position) {
        return _players!=null?_players.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell players apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(_listType == PlayerListType.e_TeamSelection){
            return getTeamSelectionView(position, convertView, parent);
        }else if(_listType == PlayerListType.e_CaptainSelection){
            return getCaptainSelectionView(position, convertView, parent);
        }
        // Reached only if the list type is neither known mode.
        return null;
    }

    String _host = "http://api.example:8081/";

    View getCaptainSelectionView(int position, View convertView, ViewGroup parent){
        if(convertView == null)
            convertView = LayoutInflater.from(_context).inflate(R.layout.list_item_player_2, parent, false);

        Player p = _players.get(position);

        Button captainBtn = (Button)convertView.findViewById(R.id.btn_make_c);
        Button vicecaptainBtn = (Button)convertView.findViewById(R.id.btn_make_vc);
        View contentView = convertView.findViewById(R.id.li_captain_content);

        TextView playerNameTV = (TextView)convertView.findViewById(R.id.tv_choose_captain_player_name);
        TextView teamNameTV = (TextView)convertView.findViewById(R.id.tv_choose_captain_team_name);
        TextView playerPointsTV = (TextView)convertView.findViewById(R.id.tv_choose_captain_points);

        NetworkImageView niv = (NetworkImageView)contentView.findViewById(R.id.iv_player);
        // compareTo equal to 0 means the strings match exactly; a player on team A gets the first
        // jersey and everyone else the second.
        if(_teamA != null && p.team.compareTo(_teamA) == 0){
            niv.setImageUrl(_host + "/img/j1.png",  Locator.getInstance().getImageLoader());
        }else{
            niv.setImageUrl(_host + "/img/j2.png",  Locator.getInstance().getImageLoader());
        }

        // Listener and tags are set on every bind, not only on inflation, because a recycled row
        // must report the player now in it.
        captainBtn.setOnClickListener(_clickListener);
        vicecaptainBtn.setOnClickListener(_clickListener);

        captainBtn.setTag(p);
        vicecaptainBtn.setTag(p);

        playerNameTV.setText(p.name);
        teamNameTV.setText(_teamNameMap.get(p.team));
        playerPointsTV.setText(String.format("%d", p.points));

        // The captain is checked first, so a player matching both ids shows as captain. Disabling
        // the other role's button keeps one player from holding both roles. Both buttons start
        // from their plain state, since a recycled row may show another player's role.
        captainBtn.setSelected(false);
        vicecaptainBtn.setSelected(false);
        captainBtn.setEnabled(true);
        vicecaptainBtn.setEnabled(true);
        if(_teamSelector.getCaptain() != null && _teamSelector.getCaptain().id == p.id){
            captainBtn.setSelected(true);
            vicecaptainBtn.setEnabled(false);
            contentView.setSelected(true);
            // The selected row's text turns black and the other branch sets white, so each branch
            // sets all three colors and a recycled row never keeps the last player's colors.
            playerNameTV.setTextColor(Color.BLACK);
            teamNameTV.setTextColor(Color.BLACK);
            playerPointsTV.setTextColor(Color.BLACK);
        }else if(_teamSelector.getViceCaptain() != null && _teamSelector.getViceCaptain().id == p.id){
            captainBtn.setEnabled(false);
            vicecaptainBtn.setSelected(true);
            contentView.setSelected(true);
            playerNameTV.setTextColor(Color.BLACK);
            teamNameTV.setTextColor(Color.BLACK);
            playerPointsTV.setTextColor(Color.BLACK);
        }else {
            captainBtn.setEnabled(true);
            vicecaptainBtn.setEnabled(true);
            contentView.setSelected(false);
            playerNameTV.setTextColor(Color.WHITE);
            teamNameTV.setTextColor(Color.WHITE);
            playerPointsTV.setTextColor(Color.WHITE);
        }

        return convertView;
    }

    View getTeamSelectionView(int position, View convertView, ViewGroup parent){
        if(convertView == null) {
            convertView = LayoutInflater.from(_context).inflate(R.layout.list_item_player_1, parent, false);
            // The listener is attached once per inflated row; the tag set on each bind tells the
            // listener which player the row holds.
            convertView.setOnClickListener(_clickListener);
        }

        TextView playerNameTV = (TextView)convertView.findViewById(R.id.tv_player_name);
        TextView playerPointsTV = (TextView)convertView.findViewById(R.id.tv_player_points);
        View contentView = convertView.findViewById(R.id.li_player_content);

        NetworkImageView niv = (NetworkImageView)contentView.findViewById(R.id.niv_jersy);

        Player p = _players.get(position);

        if(_teamA != null && p.team.compareTo(_teamA) == 0){
            niv.setImageUrl(_host + "/img/j1.png",  Locator.getInstance().getImageLoader());
        }else{
            niv.setImageUrl(_host + "/img/j2.png",  Locator.getInstance().getImageLoader());
        }

        playerNameTV.setText(p.name);
        playerPointsTV.setText(String.format("%d", p.points));
        convertView.setTag(p);

        // Highlight is rebuilt from the selector on every bind so a recycled row loses another
        // player's highlight.
        if(_teamSelector.isSelected(p.id)){
            contentView.setSelected(true);
        }else{
            contentView.setSelected(false);
        }

        return convertView;
    }

    public void setPlayers(List<Player> pls){
        // The caller's list is kept as given, not copied.
        _players = pls;
    }

    public void setPlayerList(PlayerList pl){
        _players = pl.getPlayers();
    }

    public void setMatch(Match m){
        // Team A's full name keys the jersey choice, and both teams' full names key the short-name
        // map.
        _teamA = m.getTeamA().name;
        _teamNameMap.put(m.getTeamA().name, m.getTeamA().shortName);
        _teamNameMap.put(m.getTeamB().name, m.getTeamB().shortName);
    }

    public void setPlayerList(String matchId, Player.PlayerRole filter){
        // Expects both the player list and the match list to be in the cache; unlike setMatch it
        // leaves the short-name map untouched.
        PlayerList pl = (PlayerList) Locator.getInstance().getCache().get(PlayerList.getKey(matchId));
        Match m = ((MatchList) Locator.getInstance().getCache().get(MatchList.getKey())).getMatch(matchId);
        _teamA = m.getTeamA().name;
        _players = pl.getPlayers(filter);
    }
}
