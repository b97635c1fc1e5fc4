/*
 * Shows a contest's ranks as one list, the user's own teams first and then the leaderboard's first
 * page. getCount re-reads both lists from the cache and stores them in fields, and getItem and
 * getView use those fields, so they depend on getCount having run since the cache changed.
 * Own-team rows use one layout and get the user's avatar name and a divider after the last of
 * them, while leaderboard rows use another.
 */
package com.syritra.scorecricket11.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syritra.scorecricket11.R;
import com.syritra.scorecricket11.core.Locator;
import com.syritra.scorecricket11.responses.LeaderBoard;
import com.syritra.scorecricket11.responses.MyTeamRanks;
import com.syritra.scorecricket11.responses.TeamRank;
import com.syritra.scorecricket11.responses.UserData;

public class RankListAdapter extends BaseAdapter {

    Context _context;
    LeaderBoard _lb;
    MyTeamRanks _myTeamRanks;
    String _matchId;
    String _contestId;

    public RankListAdapter(Context context, String contestId, String matchId) {
        _context = context;
        _contestId = contestId;
        _matchId = matchId;
    }


    @Override
    public int getCount() {
        int lbCount = 0;
        int myTeamsCount = 0;

        // Page 0 of the leaderboard is the only page this adapter reads.
        _lb = (LeaderBoard)Locator.getInstance().getCache().get(LeaderBoard.getKey(_contestId, 0));
        _myTeamRanks = (MyTeamRanks) Locator.getInstance().getCache().get(MyTeamRanks.getKey(_matchId));

        if(_lb != null){lbCount = _lb.getRankList().size();}
        if(_myTeamRanks != null){myTeamsCount = _myTeamRanks.getTeam(_contestId).size();}

        int count = 0;

        // The list stays empty unless both lists have entries; for example 2 own teams and 0
        // leaderboard rows give a count of 0, not 2.
        if(lbCount > 0 && myTeamsCount > 0){
            count = myTeamsCount + lbCount;
        }

        return count;
    }

    @Override
    public Object getItem(int position) {
        int lbCount = _lb.getRankList().size();
        int myTeamsCount = _myTeamRanks.getTeam(_contestId).size();

        // Own teams fill the first positions and the leaderboard follows; with 2 own teams and 10
        // leaderboard rows, position 1 is own team 1 and position 2 is leaderboard row 0.
        return lbCount>0 && myTeamsCount>0 ?
                position < myTeamsCount ?
                        _myTeamRanks.getTeam(_contestId).get(position)
                        : _lb.getRankList().get(position - myTeamsCount)
                : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        boolean isMyRanks = position < _myTeamRanks.getTeam(_contestId).size();

        if(convertView == null){
            if(isMyRanks){
                convertView = LayoutInflater.from(_context).inflate(R.layout.list_item_rank_2, parent, false);
            }else{
                convertView = LayoutInflater.from(_context).inflate(R.layout.list_item_rank_1, parent, false);
            }
        }else{
            // The adapter reports a single view type, so a recycled row may have the other layout;
            // its root id is checked and a mismatched row is inflated again.
            if(isMyRanks && convertView.getId() != R.id.ll_rank_2){
                convertView = LayoutInflater.from(_context).inflate(R.layout.list_item_rank_2, parent, false);
            }else if(!isMyRanks && convertView.getId() != R.id.ll_rank_1){
                convertView = LayoutInflater.from(_context).inflate(R.layout.list_item_rank_1, parent, false);
            }
        }

        TextView nameTV = (TextView)convertView.findViewById(R.id.tv_team_name);
        TextView pointsTV = (TextView)convertView.findViewById(R.id.tv_points);
        TextView rankTV = (TextView)convertView.findViewById(R.id.tv_rank);
        TeamRank tr = (TeamRank)getItem(position);

        if(position < _myTeamRanks.getTeam(_contestId).size()){
            // Own-team names are prefixed with the avatar name of the cached user data.
            UserData userData = (UserData)Locator.getInstance().getCache().get(UserData.getKey());
            nameTV.setText(String.format("%s %s", userData.avatarName, tr.getName()));

            // The divider is hidden first because rows are recycled, then shown only on the last
            // own-team row to separate it from the leaderboard; with 2 own teams it appears at
            // position 1.
            convertView.findViewById(R.id.ll_divider).setVisibility(View.GONE);
            if(position+1 == _myTeamRanks.getTeam(_contestId).size()){
                convertView.findViewById(R.id.ll_divider).setVisibility(View.VISIBLE);
            }
        }else{
            nameTV.setText(tr.getName());
        }

        pointsTV.setText(tr.getPoints());
        rankTV.setText(tr.getRank());

        // The tag lets a click handler get the TeamRank behind the row.
        convertView.setTag(tr);

        return convertView;
    }
}
