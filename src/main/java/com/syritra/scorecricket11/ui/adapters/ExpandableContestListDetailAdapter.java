/*
 * Feeds an expandable list for one contest of one match, with two fixed groups: the prize
 * breakdown, and then either the user's teams or a leaderboard. Group 1 depends on the match
 * status. Before the match starts it lists the user's joined teams, or one placeholder row when
 * there are none. After that it lists the user's teams followed by the ranked teams from a cached
 * leaderboard. Child counts and child views both read the shared cache through Locator, so they
 * agree only while the cached entries stay unchanged between layout passes. getMyTeamCount is the
 * common source for titles, counts, selectability and the index offset of leaderboard rows.
 */
package com.syritra.scorecricket11.ui.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.syritra.scorecricket11.R;
import com.syritra.scorecricket11.core.Locator;
import com.syritra.scorecricket11.core.User;
import com.syritra.scorecricket11.responses.Contest;
import com.syritra.scorecricket11.responses.ContestWinningBreakup;
import com.syritra.scorecricket11.responses.LeaderBoard;
import com.syritra.scorecricket11.responses.Match;
import com.syritra.scorecricket11.responses.MyContest;
import com.syritra.scorecricket11.responses.MyContests;
import com.syritra.scorecricket11.responses.PlayerList;
import com.syritra.scorecricket11.responses.Team;
import com.syritra.scorecricket11.responses.TeamRank;

import java.text.NumberFormat;
import java.util.List;

public class ExpandableContestListDetailAdapter extends BaseExpandableListAdapter {

    /**
     * Context for inflating rows and reading string resources. The contest and match are set once
     * in the constructor and never replaced, so showing another contest needs a new adapter.
     */
    Context _ctxt;
    Contest _contest;
    Match _match;

    public ExpandableContestListDetailAdapter(Context context, Contest contest, Match match) {
        _ctxt = context;
        _contest = contest;
        _match = match;
    }

    @Override
    public int getGroupCount() {
        // Group 0 is the winnings breakdown and group 1 is the teams or leaderboard group, and
        // every other method branches on exactly these two positions.
        return 2;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int i = 0;

        if (groupPosition == 0) {
            // One child per ContestWinningBreakup entry, each covering a single rank or a span of
            // ranks.
            i = _contest.winningsBreakup.size();
        } else if (groupPosition == 1) {
            if (_match.getMatchStatus() == Match.MatchStatus.e_NotStarted) {
                if (getMyTeamCount() > 0) {
                    i = getMyTeamCount();
                } else {
                    // One placeholder row when the user has no team yet
                    i = 1;
                }
            } else {
                // Once the match has started, the group holds the user's teams plus the first
                // leaderboard page (key page 0), or no children while that page is not cached.
                // With 2 teams and 10 ranks it holds 12 children: rows 0-1 are the user's teams
                // and rows 2-11 are rank entries 0-9.
                LeaderBoard lb = (LeaderBoard) Locator.getInstance().getCache().get(LeaderBoard.getKey(_contest.id, 0));
                if (lb != null) {
                    i = getMyTeamCount() + lb.getRankList().size();
                }
            }

        }

        return i;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // No backing objects are returned, because the views are built straight from the fields
        // and the cache.
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Both groups share one layout, so any recycled group view can be reused without
            // checking its id.
            convertView = LayoutInflater.from(_ctxt).inflate(R.layout.list_group_item_contest_detail_1, parent, false);
        }

        TextView titleTV = (TextView)convertView.findViewById(R.id.tv_contest_detail_group_title);
        TextView subtitleLeftTV = (TextView)convertView.findViewById(R.id.tv_contest_detail_group_subtitle_l);
        TextView subtitleRightTV = (TextView)convertView.findViewById(R.id.tv_contest_detail_group_subtitle_r);

        NumberFormat nf = NumberFormat.getNumberInstance();
        Resources res = _ctxt.getResources();
        if (groupPosition == 0) {
            titleTV.setText(_ctxt.getResources().getString(R.string.caption_contest_winning_break_up));
            subtitleLeftTV.setText(String.format("%d %s", _contest.winners, res.getString(R.string.caption_contest_winners)));
            subtitleRightTV.setText(String.format(res.getString(R.string.caption_winnings_format), nf.format(_contest.winnings)));
        } else if (groupPosition == 1) {
            if (_match.getMatchStatus() == Match.MatchStatus.e_NotStarted) {
                titleTV.setText(String.format(res.getString(R.string.caption_button_my_teams_format), getMyTeamCount()));
                // Spots left is availableSlots minus usedSlots, so 100 slots with 37 used shows
                // 63.
                subtitleLeftTV.setText(String.format(res.getString(R.string.caption_spots_left_format), nf.format(_contest.availableSlots-_contest.usedSlots)));
                subtitleRightTV.setText(String.format(res.getString(R.string.caption_available_spots_format), nf.format(_contest.availableSlots)));
            } else {
                // After the start, group 1 shows fixed, non-localised text and an empty right
                // subtitle.
                titleTV.setText("LEADERBOARD");
                subtitleLeftTV.setText("You can view the teams of your competitors");
                subtitleRightTV.setText("");
            }
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (groupPosition == 0) {
            // Child rows use different layouts by group and match status, so a recycled view is
            // reused only when its root id matches this row type, and is re-inflated otherwise.
            if (convertView == null || convertView.getId() != R.id.li_winning_breakup) {
                convertView = LayoutInflater.from(_ctxt).inflate(R.layout.list_item_winning_breakup_1, parent, false);
            }

            TextView rankTV = (TextView)convertView.findViewById(R.id.tv_rank_breakup);
            TextView awardTV = (TextView)convertView.findViewById(R.id.tv_award_breakup);

            ContestWinningBreakup cwb = _contest.winningsBreakup.get(childPosition);
            // A prize span covers size ranks starting at rank: rank 4 with size 3 shows "Rank
            // 4-6", and size 1 shows just "Rank 4".
            if (cwb.size == 1) {
                rankTV.setText(String.format("Rank %d", cwb.rank));
            } else {
                rankTV.setText(String.format("Rank %d-%d", cwb.rank, cwb.rank+cwb.size-1));
            }

            NumberFormat nf = NumberFormat.getNumberInstance();
            awardTV.setText(String.format("₹ %s", nf.format(cwb.prize)));
        } else if (groupPosition == 1) {
            if (_match.getMatchStatus() == Match.MatchStatus.e_NotStarted) {
                convertView = getMyTeamsView(convertView, childPosition, parent);
            } else {
                convertView = getLeaderBoardView(convertView, childPosition, parent);
            }
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Only group 1 rows are selectable, and only when the user has at least one team. The
        // placeholder row is therefore never selectable, while leaderboard rows after the start
        // are selectable whenever the user has teams.
        return groupPosition == 1 && getMyTeamCount() > 0;
    }

    View getLeaderBoardView(View convertView, int childPosition, ViewGroup parent) {
        // The first getMyTeamCount children are the user's own teams. Later positions are shifted
        // back by that count to index the leaderboard's rank list.
        if (childPosition < getMyTeamCount()) {
            convertView = getMyTeamsView(convertView, childPosition, parent);
        } else {
            int index = childPosition - getMyTeamCount();
            LeaderBoard lb = (LeaderBoard) Locator.getInstance().getCache().get(LeaderBoard.getKey(_contest.id, 0));
            TeamRank teamRank = lb.getRankList().get(index);
            if (convertView == null || convertView.getId() != R.id.li_team_3) {
                convertView = LayoutInflater.from(_ctxt).inflate(R.layout.list_item_team_3, parent, false);
            }
            TextView teamNameTV = (TextView)convertView.findViewById(R.id.tv_team_name);
            TextView teamPointsTV = (TextView)convertView.findViewById(R.id.tv_team_points);
            TextView teamRankTV = (TextView)convertView.findViewById(R.id.tv_team_rank);

            teamNameTV.setText(teamRank.getName());
            teamPointsTV.setText(teamRank.getPoints());
            teamRankTV.setText(teamRank.getRank());
        }
        return convertView;
    }

    View getMyTeamsView(View convertView, int childPosition, ViewGroup parent) {
        // With no joined teams, the row is the no-team placeholder layout, matching the single
        // child counted before the match starts.
        if(getMyTeamCount() > 0) {
            if (convertView == null || convertView.getId() != R.id.li_team_2) {
                convertView = LayoutInflater.from(_ctxt).inflate(R.layout.list_item_team_2, parent, false);
            }

            // The team id comes from the MyContest entry cached under the contest's match id,
            // while the player names come from the cached PlayerList for that match.
            String teamId = getTeamId(childPosition);
            PlayerList pl = (PlayerList) Locator.getInstance().getCache().get(PlayerList.getKey(_contest.matchId));
            Team team = (Team) Locator.getInstance().getCache().get(Team.getKey(teamId));

            TextView nameTV = (TextView)convertView.findViewById(R.id.tv_my_team_name);
            TextView captainTV = (TextView)convertView.findViewById(R.id.tv_my_team_captain);
            TextView vcaptainTV = (TextView)convertView.findViewById(R.id.tv_my_team_vice_captain);

            // Name, captain and vice-captain text are set only when the Team is in the cache.
            if (team != null) {
                nameTV.setText(team.alias);
                captainTV.setText(pl.getPlayer(team.c).name);
                vcaptainTV.setText(pl.getPlayer(team.vc).name);
            }

            // The row's tag carries the team id, which is null when getTeamId finds no entry for
            // this contest.
            convertView.setTag(teamId);
        } else {
            if (convertView == null || convertView.getId() != R.id.li_no_team_1) {
                convertView = LayoutInflater.from(_ctxt).inflate(R.layout.list_item_no_team_1, parent, false);
            }
        }
        return convertView;
    }

    String getTeamId(int index) {
        // The team id is looked up positionally in the list of team ids joined for this contest.
        // It returns null when the MyContest entry, its contests map or this contest's key is
        // absent.
        MyContest myContest = (MyContest) Locator.getInstance().getCache().get(MyContest.getKey(_contest.matchId));
        String tid = null;

        if (myContest != null && myContest.getContests() != null) {
            if (myContest.getContests().containsKey(_contest.id)) {
                tid = myContest.getContests().get(_contest.id).get(index);
            }
        }
        return tid;
    }

    /**
     * Returns zero for a logged-out user. Otherwise it returns the size of the team id list joined
     * for this contest, read from the cached MyContests for this match, or zero when there is no
     * joined entry.
     */
    int getMyTeamCount() {
        int i = 0;
        if (!User.getInstance().isLoggedIn()) {
            i = 0;
        } else {
            MyContests myContests = (MyContests) Locator.getInstance().getCache().get(MyContests.getKey());

            MyContest mc = myContests.getJoinedInfo(_match.id);
            if (mc != null && mc.getContests() != null) {
                if (mc.getContests().containsKey(_contest.id)) {
                    i = mc.getContests().get(_contest.id).size();
                }
            }
        }
        return i;
    }
}
