/*
 * Shows completed matches as groups, with the contests joined in each match as children. refresh
 * reads the cached MyContests and keeps only matches with at least one contest that has teams. It
 * fills the match-to-MyContest map and a sorted match list together, then signals a redraw.
 * getGroup reads the sorted list from its end. Group and child views read match info, contest
 * lists and team ranks from the shared Locator cache on every bind, so rows show whatever those
 * entries hold at that moment. Clicks go to the single listener given at construction, which finds
 * the Contest through view tags.
 */
package com.syritra.scorecricket11.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syritra.scorecricket11.R;
import com.syritra.scorecricket11.core.Locator;
import com.syritra.scorecricket11.responses.Contest;
import com.syritra.scorecricket11.responses.ContestList;
import com.syritra.scorecricket11.responses.Match;
import com.syritra.scorecricket11.responses.MatchInfo;
import com.syritra.scorecricket11.responses.MyContest;
import com.syritra.scorecricket11.responses.MyContests;
import com.syritra.scorecricket11.responses.MyTeamRanks;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter for displaying completed matches and the contests joined in them.
 */

public class ExpandableCompletedMatchesListAdapter extends BaseExpandableListAdapter {
    /**
     * Match to its joined-contest info, filled only by refresh. Its keys are the same matches as
     * in _sortedList, so its size serves as the group count.
     */
    HashMap<Match, MyContest> _matchContestMap;
    /**
     * Matches in ascending natural order; group positions index it from the end.
     */
    List<Match> _sortedList;
    Context _context;
    View.OnClickListener _clickListener;

    public ExpandableCompletedMatchesListAdapter(Context context, View.OnClickListener listener) {
        _matchContestMap = new HashMap<Match, MyContest>();
        _sortedList = new ArrayList<Match>();
        _clickListener = listener;
        _context = context;
    }

    @Override
    public int
    getGroupCount() {
        return _matchContestMap != null ? _matchContestMap.size() : 0;
    }

    @Override
    public int
    getChildrenCount(int groupPosition) {
        Match m = (Match) this.getGroup(groupPosition);
        int i = 0;
        // Children are counted only once the match's ContestList is cached, because getChildView
        // looks each contest up in it. Until then the group has no children, even if contests were
        // joined.
        if (_matchContestMap != null && m != null && _matchContestMap.get(m).getContests() != null) {
            HashMap<String, List<String>> contestMap = _matchContestMap.get(m).getContests();
            ContestList cl = (ContestList) Locator.getInstance().getCache().get(ContestList.getKey(m.id));

            i = cl == null ? 0 : contestMap.size();

        }
        return i;
    }

    /**
     * Example: with sorted matches A, B, C, position 0 maps to index 3 - 1 - 0 = 2, so C is the
     * first group.
     */
    @Override
    public Object
    getGroup(int groupPosition) {
        /**
         * The sorted list is displayed in reverse order
         */
        return _matchContestMap != null ? _sortedList.get(_sortedList.size()  - 1 -groupPosition) : null;
    }

    @Override
    public Object
    getChild(int groupPosition, int childPosition) {
        Object o = null;
        if (_matchContestMap != null) {
            Match m = (Match) this.getGroup(groupPosition);
            // A child position indexes the key set of the match's contest map and yields a contest
            // id string. getChildrenCount uses the size of the same map, so positions stay within
            // it.
            o = _matchContestMap.get(m).getContests().keySet().toArray()[childPosition];
        }

        return o;
    }

    @Override
    public long
    getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long
    getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean
    hasStableIds() {
        return false;
    }

    @Override
    public View
    getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Match m = (Match) this.getGroup(groupPosition);
        // Match info may be missing from the cache; it only supplies the result text below.
        MatchInfo info = (MatchInfo) Locator.getInstance().getCache().get(MatchInfo.getKey(m.id));
        MyContests myContests = (MyContests) Locator.getInstance().getCache().get(MyContests.getKey());
        // The joined info from MyContests gives the number of teams shown for this match.
        MyContest teamsAndContests = myContests.getJoinedInfo(m.id);
        if (convertView == null) {
            LayoutInflater li = LayoutInflater.from(_context);
            convertView = li.inflate(R.layout.list_item_match_4, parent, false);
        }

        LinearLayout matchFormatLayout = (LinearLayout) convertView.findViewById(R.id.ll_format_text_container);
        List<TextView> formatTVs = new ArrayList<TextView>();
        TextView teamATitleTV = (TextView) convertView.findViewById(R.id.tv_team_a);
        TextView teamBTitleTV = (TextView) convertView.findViewById(R.id.tv_team_b);
        TextView seasonTV = (TextView) convertView.findViewById(R.id.tv_season_name);

        TextView contestJoinedTV = (TextView) convertView.findViewById(R.id.tv_contests_joined);
        TextView resultTV = (TextView) convertView.findViewById(R.id.tv_result);
        TextView teamsTV = (TextView) convertView.findViewById(R.id.tv_teams_count);
        TextView winningsTV = (TextView) convertView.findViewById(R.id.tv_award);
        NumberFormat nf = NumberFormat.getNumberInstance();
        formatTVs.add( (TextView) convertView.findViewById(R.id.tv_format_1));
        formatTVs.add((TextView) convertView.findViewById(R.id.tv_format_2));
        formatTVs.add((TextView) convertView.findViewById(R.id.tv_format_3));

        teamATitleTV.setText(m.getTeamA().shortName);
        teamBTitleTV.setText(m.getTeamB().shortName);
        seasonTV.setText(m.getSeasonTitle());
        if (_matchContestMap != null) {
            // The joined count is the number of contest ids in the match's map, formatted for the
            // default locale.
            contestJoinedTV.setText(nf.format(_matchContestMap.get(m).getContests().size()));
        }
        // Cleared first so a recycled row does not keep another match's result when no MatchInfo
        // is cached.
        resultTV.setText("");
        if (info != null) {
            resultTV.setText(info.getCompletedMessage());
        }
        teamsTV.setText(String.format("%d",teamsAndContests.getTeams().size()));

        MyTeamRanks trs = (MyTeamRanks) Locator.getInstance().getCache().get(MyTeamRanks.getKey(m.id));
        // Shows "-" until team ranks for this match are cached.
        winningsTV.setText("-");
        if (trs != null) {
            winningsTV.setText(trs.getWinnings());
        }

        if (matchFormatLayout != null) {
            // The type is compared case-insensitively, and its first three characters go one per
            // TextView, e.g. "T20" gives T, 2 and 0. Only these two types set the colour and the
            // letters.
            if (m.getType().toLowerCase().compareTo("t20") == 0) {
                matchFormatLayout.setBackgroundColor(_context.getResources().getColor(R.color.colorT20));
                formatTVs.get(0).setText(String.format("%c", m.getType().charAt(0)));
                formatTVs.get(1).setText(String.format("%c", m.getType().charAt(1)));
                formatTVs.get(2).setText(String.format("%c", m.getType().charAt(2)));
            } else if (m.getType().toLowerCase().compareTo("odi") == 0) {
                matchFormatLayout.setBackgroundColor(_context.getResources().getColor(R.color.colorODI));
                formatTVs.get(0).setText(String.format("%c", m.getType().charAt(0)));
                formatTVs.get(1).setText(String.format("%c", m.getType().charAt(1)));
                formatTVs.get(2).setText(String.format("%c", m.getType().charAt(2)));
            }

        }



        return convertView;
    }

    @Override
    public View
    getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        String cId = (String) this.getChild(groupPosition, childPosition);
        Match m = (Match) this.getGroup(groupPosition);
        MyContest umi = _matchContestMap.get(m);
        // The contest is resolved by id from the cached ContestList. getChildrenCount reports no
        // children while that list is absent.
        ContestList ci = (ContestList) Locator.getInstance().getCache().get(ContestList.getKey(m.id));
        Contest c = ci.getContest(cId);
        boolean didCreate = false;

        // A fresh row is inflated when there is no view or the recycled view's id is not
        // li_contest_3. Only then are listeners attached, further down.
        if (convertView == null || (convertView != null && convertView.getId() != R.id.li_contest_3)) {
            didCreate = true;
            LayoutInflater li = LayoutInflater.from(_context);
            convertView = li.inflate(R.layout.list_item_contest_4, parent, false);
        }

        Button leaderboardBtn = (Button) convertView.findViewById(R.id.btn_show_leaderboard);
        TextView winningsTV = (TextView) convertView.findViewById(R.id.tv_winning_1);
        TextView entryFeeTV = (TextView) convertView.findViewById(R.id.tv_entry);
        TextView multipleTV = (TextView) convertView.findViewById(R.id.tv_multiple);
        TextView confirmedTV = (TextView) convertView.findViewById(R.id.tv_confirmed);
        TextView teamCountTV = (TextView) convertView.findViewById(R.id.tv_team_count);
        TextView teamTitleTV = (TextView) convertView.findViewById(R.id.tv_team_title);
        TextView myWinningsTV = (TextView) convertView.findViewById(R.id.tv_my_winnings);
        // The number of teams entered in this contest, e.g. 1 shows the singular caption and 2 or
        // more the plural.
        int teamsCount = umi.getContests().get(c.id).size();
        NumberFormat nf = NumberFormat.getNumberInstance();
        winningsTV.setText(nf.format(c.winnings));
        teamCountTV.setText(nf.format(teamsCount));
        teamTitleTV.setText(_context.getText(R.string.caption_team));
        if (teamsCount > 1) {
            teamTitleTV.setText(_context.getText(R.string.caption_teams));
        }
        if (c.allowMultipleTeams) {
            multipleTV.setText(_context.getText(R.string.caption_multiple_teams));
        } else {
            multipleTV.setText(_context.getText(R.string.caption_single_team));
        }
        if (c.needsToFill) {
            confirmedTV.setText(_context.getText(R.string.caption_needs_to_fill));
        } else {
            confirmedTV.setText(_context.getText(R.string.caption_confirmed));
        }
        // Per-contest winnings come from cached ranks; "-" remains when none are cached.
        MyTeamRanks trs = (MyTeamRanks) Locator.getInstance().getCache().get(MyTeamRanks.getKey(m.id));
        myWinningsTV.setText("-");
        if (trs != null) {
            myWinningsTV.setText(trs.getWinnings(cId));
        }

        // A fee of 0 shows the free caption instead of a number.
        if (c.fee == 0) {
            entryFeeTV.setText(_context.getText(R.string.caption_free));
        } else {
            entryFeeTV.setText(nf.format(c.fee));
        }
        // Both the row and the button carry the Contest so the shared listener can tell which
        // contest was clicked. The tags are reset on every bind because rows are reused.
        convertView.setTag(c);
        leaderboardBtn.setTag(c);

        if (didCreate) {
            //Listeners are only registered on newly inflated views
            leaderboardBtn.setOnClickListener(_clickListener);
            convertView.setOnClickListener(_clickListener);
        }

        return convertView;
    }

    @Override
    public boolean
    isChildSelectable(int groupPosition, int childPosition) {
        // Rows are not selectable through the list; clicks arrive through the row's own listener.
        return false;
    }

    public void refresh() {
        // When MyContests is not cached, nothing is cleared and the previous groups stay.
        MyContests myContests = (MyContests) Locator.getInstance().getCache().get(MyContests.getKey());
        if (myContests != null) {
            HashMap<Match, MyContest> myCompletedContests = myContests.getCompletedMatches();
            Object completedMatches[] = myCompletedContests.keySet().toArray();
            MyContest mc;
            // The map and the list are cleared and refilled together so they always hold the same
            // matches.
            _sortedList.clear();
            _matchContestMap.clear();

            for (int i = 0; i < completedMatches.length; i++) {
                mc = myCompletedContests.get(completedMatches[i]);
                if (mc.getContests() != null) {
                    Object [] contestIds = mc.getContests().keySet().toArray();
                    for (int j = 0; j < contestIds.length; j++) {
                        String cid = (String) contestIds[j];
                        // A match is kept as soon as any of its contests has a non-empty team
                        // list. Setting j to the length ends the inner loop so each match is added
                        // once.
                        if (mc.getContests().get(cid) != null &&
                            mc.getContests().get(cid).size() > 0) {
                            _matchContestMap.put((Match) completedMatches[i], mc);
                            _sortedList.add((Match) completedMatches[i]);
                            j = contestIds.length;
                        }
                    }
                }
            }
            // Sorting uses Match's natural ordering; the display order is the reverse of it.
            Collections.sort(_sortedList);
            notifyDataSetChanged();
        }
    }
}
