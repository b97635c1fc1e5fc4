/*
 * Lists the user's team ids for a match so one can be chosen for a contest. setTeams must run
 * before the list is shown: it stores the ids, loads the match, player list and joined contests
 * from the cache, and refreshes. Each row looks up its Team in the cache for a name, is disabled
 * and labelled when that team has already joined this contest, and is highlighted when its id is
 * in the selection list. The selection methods change only that list and do not refresh, so
 * callers call notifyDataSetChanged afterwards.
 */
package com.syritra.scorecricket11.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.syritra.scorecricket11.R;
import com.syritra.scorecricket11.core.CONSTANTS;
import com.syritra.scorecricket11.core.Locator;
import com.syritra.scorecricket11.responses.Match;
import com.syritra.scorecricket11.responses.MatchList;
import com.syritra.scorecricket11.responses.MyContests;
import com.syritra.scorecricket11.responses.PlayerList;
import com.syritra.scorecricket11.responses.Team;

import java.util.ArrayList;
import java.util.List;

public class TeamListAdapter extends BaseAdapter {
    View.OnClickListener _listener;
    Context _context;
    MyContests _myContests;
    List<String> _teamIds;
    Match _match;
    PlayerList _playerList;
    String _contestId;
    /**
     * selectTeam adds without checking, so only toggleSelection keeps an id from appearing twice;
     * deselectTeam removes one occurrence.
     */
    List<String> _selection = new ArrayList<>();

    public TeamListAdapter(Context ctxt, View.OnClickListener listener, String contestId) {
        _context = ctxt;
        _listener = listener;
        _contestId = contestId;
    }

    @Override
    public int getCount() {
        return _teamIds!=null?_teamIds.size():0;
    }

    @Override
    public Object getItem(int position) {
        return _teamIds!=null?_teamIds.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = LayoutInflater.from(_context).inflate(R.layout.list_item_team_1, parent, false);
            // Attached only when a row is inflated; the id tag set on each bind tells the listener
            // which team was tapped.
            convertView.setOnClickListener(_listener);
        }

        TextView teamTitle = (TextView)convertView.findViewById(R.id.tv_my_team_name);
        LinearLayout contentLL = (LinearLayout)convertView.findViewById(R.id.ll_content);
        TextView statusTV = (TextView)convertView.findViewById(R.id.tv_status);
        NetworkImageView teamNIV = (NetworkImageView)convertView.findViewById(R.id.niv_team);

        String tid = (String) getItem(position);

        Team t = (Team)Locator.getInstance().getCache().get(Team.getKey(tid));

        // A team that is not cached gets no name, rather than the one a recycled row showed.
        teamTitle.setText(t != null ? CONSTANTS.getTeamName(t.alias) : "");

        teamNIV.setImageUrl("http://api.example:8081//img/j1.png",  Locator.getInstance().getImageLoader());
        // Enabled, unselected and no status is the default each bind, so a recycled row never
        // keeps a joined label from another team.
        contentLL.setEnabled(true);
        contentLL.setSelected(false);
        statusTV.setVisibility(View.INVISIBLE);

        // Joined info for this match maps contest ids to the team ids already entered; a null map
        // or no entry for this contest leaves the row enabled.
        if(_myContests.getJoinedInfo(_match.id).getContests() != null && _myContests.getJoinedInfo(_match.id).getContests().get(_contestId) != null) {
            if (_myContests.getJoinedInfo(_match.id).getContests().get(_contestId).contains(tid)) {
                contentLL.setEnabled(false);
                statusTV.setVisibility(View.VISIBLE);
                statusTV.setText(_context.getText(R.string.message_already_joined));
            }
        }

        contentLL.setSelected(false);

        // Highlight follows the selection list, which survives scrolling because it is kept in the
        // adapter rather than in the views.
        if(_selection.contains(tid)){
            contentLL.setSelected(true);
        }

        convertView.setTag(tid);

        return convertView;
    }

    public void setTeams(List<String> teamIds, String matchId){
        _teamIds = teamIds;
        // Expects the match list and joined contests to be cached, since every row reads them.
        _match = ((MatchList)Locator.getInstance().getCache().get(MatchList.getKey())).getMatch(matchId);
        _playerList = (PlayerList) Locator.getInstance().getCache().get(PlayerList.getKey(matchId));
        _myContests = (MyContests) Locator.getInstance().getCache().get(MyContests.getKey());
        notifyDataSetChanged();
    }

    public void selectTeam(String tid){
        _selection.add(tid);
    }

    public void deselectTeam(String tid){
        _selection.remove(tid);
    }

    public void clearSelections(){
        _selection.clear();
    }

    public boolean isSelected(String tid){
        return _selection.contains(tid);
    }

    public void toggleSelection(String tid){
        if(isSelected(tid)){
            deselectTeam(tid);
        }else{
            selectTeam(tid);
        }
    }

    /**
     * Returns the earliest selected id, or an empty string when nothing is selected; with two ids
     * selected only the first added is returned.
     */
    public String getSelection() {
        return _selection.size() > 0 ? _selection.get(0) : "";
    }
}
