/*
 * Feeds an expandable list whose groups are live matches the user has joined and whose children
 * are the contest ids joined in each match. refresh() reads MyContests from the Locator cache,
 * keeps the matches that have at least one contest with a non-empty team list, and notifies the
 * list. Group and child views then read ContestList, MyTeamRanks, MatchInfo and Team entries from
 * the same cache to show scores, ranks and contest details. Positions follow HashMap key order,
 * which is recomputed with toArray on every lookup, so positions hold only between refreshes.
 * Child rows and their leaderboard buttons send clicks to the listener passed in, with the Contest
 * as the view tag.
 */
package com.syritra.scorecricket11.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.syritra.scorecricket11.R;
import com.syritra.scorecricket11.core.Locator;
import com.syritra.scorecricket11.responses.Contest;
import com.syritra.scorecricket11.responses.ContestList;
import com.syritra.scorecricket11.responses.Match;
import com.syritra.scorecricket11.responses.MatchInfo;
import com.syritra.scorecricket11.responses.MyContest;
import com.syritra.scorecricket11.responses.MyContests;
import com.syritra.scorecricket11.responses.MyTeamRanks;
import com.syritra.scorecricket11.responses.Team;
import com.syritra.scorecricket11.responses.TeamRank;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExpandableLiveMatchesListAdapter extends BaseExpandableListAdapter {

    /**
     * Used to inflate layouts and to resolve colours and strings.
     */
    Context _context;

    /**
     * Group data: each kept live match mapped to its MyContest. Only refresh() fills it, and it
     * clears the map before refilling.
     */
    HashMap<Match, MyContest> _matchContestMap = new HashMap<>();

    /**
     * Shared by every child row and its leaderboard button; both views carry the bound Contest as
     * their tag.
     */
    View.OnClickListener _clickListener;
    /**
     * Base that image paths for the innings icons are appended to.
     */
    String _host;

    public ExpandableLiveMatchesListAdapter(Context context, View.OnClickListener clickListener){
        this._context = context;
        this._clickListener = clickListener;
        this._host = "http://game-api.example:8081/";
    }

    /**
     * Equals the number of matches kept by the last refresh(), and is zero before the first
     * refresh.
     */
    @Override
    public int getGroupCount() { return this._matchContestMap !=null ? this._matchContestMap.size() : 0; }

    /**
     * Stays zero until the match's ContestList is cached, so a group cannot expand into rows whose
     * getChildView needs that list. Once the list is cached, the count is the number of joined
     * contest ids, not the number of teams.
     */
    @Override
    public int getChildrenCount(int groupPosition) { int count = 0;
        Match m = (Match) getGroup(groupPosition);
        if(this._matchContestMap !=null && m!=null && this._matchContestMap.get(m).getContests() !=null) {
            HashMap<String,List<String>> contestMap = this._matchContestMap.get(m).getContests();
            ContestList cl = Locator.getInstance().getCache().get(ContestList.getKey(m.id));
            count = (cl == null) ? 0 : contestMap.size();
        }
        return count; }

    /**
     * Indexes the key array of the HashMap, so group order is the map's iteration order; a
     * position past the end throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public Object getGroup(int groupPosition) { return this._matchContestMap !=null ? this._matchContestMap.keySet().toArray()[groupPosition] : null; }

    /**
     * Returns the contest id key at that index of the match's contest map, ordered the same way as
     * the groups.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) { Object o = null;
        if(this._matchContestMap != null) {
            Match m = (Match) getGroup(groupPosition);
            o = this._matchContestMap.get(m).getContests().keySet().toArray()[childPosition];
        }
        return o; }

    /**
     * Every id is 0 and hasStableIds is false, so the list cannot track rows by id across
     * refreshes.
     */
    @Override
    public long getGroupId(int groupPosition) { return 0; }

    @Override
    public long getChildId(int groupPosition, int childPosition) {return 0; }

    @Override
    public boolean hasStableIds() {return false; }

    /**
     * Fills a match header from cached data: team names, season, joined contest count, best rank
     * or a spinner, format badge, and up to two innings scores with bat and bowl icons.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        Match m = (Match) getGroup(groupPosition);

        if(convertView == null){
            // A recycled header is reused as is, so every field below is set or reset on each
            // bind.
            convertView = LayoutInflater.from(_context).inflate(R.layout.list_item_match_3, parent, false);
        }

        LinearLayout matchFormatLayout = convertView.findViewById(R.id.ll_format_text_container);
        List<TextView> formatTVs = new ArrayList<>();


        TextView teamATitleTV = convertView.findViewById(R.id.tv_team_a);
        TextView teamBTitleTV = convertView.findViewById(R.id.tv_team_b);
        TextView seasonTV = convertView.findViewById(R.id.tv_season_name);
        TextView contestJoinedTV = convertView.findViewById(R.id.tv_contests_joined);
        TextView contestJoinedHeaderTV = convertView.findViewById(R.id.tv_contest_joined_header);

        TextView teamInnings1TV = convertView.findViewById(R.id.tv_team_innings_1);
        TextView teamInnings2TV = convertView.findViewById(R.id.tv_team_innings_2);
        TextView runsInnings1TV = convertView.findViewById(R.id.tv_runs_innings_1);
        TextView runsInnings2TV = convertView.findViewById(R.id.tv_runs_innings_2);
        TextView oversInnings2TV = convertView.findViewById(R.id.tv_overs_innings_2);
        TextView oversInnings1TV = convertView.findViewById(R.id.tv_overs_innings_1);
        NetworkImageView innings1Img = convertView.findViewById(R.id.niv_innings_1);
        NetworkImageView innings2Img = convertView.findViewById(R.id.niv_innings_2);

        ProgressBar loadingRankPB = convertView.findViewById(R.id.pb_loading_best_rank);
        TextView bestRankTV = convertView.findViewById(R.id.tv_best_rank);

        NumberFormat nf = NumberFormat.getNumberInstance();

        // The three letter slots are read by index 0 to 2 and match the three characters of the
        // match type.
        formatTVs.add((TextView) convertView.findViewById(R.id.tv_format_1));
        formatTVs.add((TextView) convertView.findViewById(R.id.tv_format_2));
        formatTVs.add((TextView) convertView.findViewById(R.id.tv_format_3));

        teamATitleTV.setText(m.getTeamA().shortName);
        teamBTitleTV.setText(m.getTeamB().shortName);
        seasonTV.setText(m.getSeasonTitle());

        // Shows how many contest ids were joined for this match, not how many teams.
        contestJoinedTV.setText(nf.format(this._matchContestMap.get(m).getContests().size()));


        MyTeamRanks trs = Locator.getInstance().getCache().get(MyTeamRanks.getKey(m.id));
        // While MyTeamRanks is not cached, a spinner stands in for the best rank.
        if(trs == null){
            bestRankTV.setVisibility(View.GONE);
            loadingRankPB.setVisibility(View.VISIBLE);
        }
        else{
            loadingRankPB.setVisibility(View.GONE);
            bestRankTV.setVisibility(View.VISIBLE);
            bestRankTV.setText(trs.getBestTeam().getRank());
        }

        // Hidden first, then shown only when the group is expanded and has rows, so a recycled
        // view never keeps an old visibility.
        contestJoinedHeaderTV.setVisibility(View.GONE);
        if(isExpanded && getChildrenCount(groupPosition) > 0)
            contestJoinedHeaderTV.setVisibility(View.VISIBLE);

        if(matchFormatLayout !=null)
        {
            // Only "t20" and "odi" (case-insensitive) restyle the badge, and the letters keep the
            // original case, for example "T20" gives T, 2, 0. Any other type leaves whatever the
            // recycled view showed.
            if(m.getType().toLowerCase().compareTo("t20") == 0)
            {
                matchFormatLayout.setBackgroundColor(_context.getResources().getColor(R.color.colorT20));
                formatTVs.get(0).setText(String.format("%c", m.getType().charAt(0)));
                formatTVs.get(1).setText(String.format("%c", m.getType().charAt(1)));
                formatTVs.get(2).setText(String.format("%c", m.getType().charAt(2)));
            }
            else if(m.getType().toLowerCase().compareTo("odi") == 0)
            {
                matchFormatLayout.setBackgroundColor(_context.getResources().getColor(R.color.colorODI));
                formatTVs.get(0).setText(String.format("%c", m.getType().charAt(0)));
                formatTVs.get(1).setText(String.format("%c", m.getType().charAt(1)));
                formatTVs.get(2).setText(String.format("%c", m.getType().charAt(2)));
            }
        }

        // Defaults of team A first and zero scores show when MatchInfo is not cached, and they
        // also clear values left on a recycled view.
        teamInnings1TV.setText(m.getTeamA().shortName);
        teamInnings2TV.setText(m.getTeamB().shortName);
        runsInnings1TV.setText("0/0");
        runsInnings2TV.setText("0/0");
        oversInnings2TV.setText("(0 ov)");
        oversInnings1TV.setText("(0 ov)");

        MatchInfo mi = Locator.getInstance().getCache().get(MatchInfo.getKey(m.id));
        if(mi != null){

            if(mi.getBattingOrder() != null && mi.getBattingOrder().size() > 0){
                String b1 = mi.getBattingOrder().get(0).get(0);
                // The first element of the first batting entry picks the side. Only "a" puts team
                // A in the first row, and any other value puts team B first.
                if(b1.compareTo("a")==0){
                    teamInnings1TV.setText(m.getTeamA().shortName);
                    teamInnings2TV.setText(m.getTeamB().shortName);
                }
                else{
                    teamInnings1TV.setText(m.getTeamB().shortName);
                    teamInnings2TV.setText(m.getTeamA().shortName);
                }
            }

            if(mi.getScores() !=null && mi.getBattingOrder() != null){
                for(int i = 0; i < mi.getBattingOrder().size(); i++){
                    // The score key joins the first two elements of a batting entry, for example
                    // ["a","1"] gives "a_1". Only the first two entries fill rows; later ones are
                    // looked up but not shown.
                    String key = String.format("%s_%s", mi.getBattingOrder().get(i).get(0), mi.getBattingOrder().get(i).get(1));
                    MatchInfo.Score score = mi.getScores().get(key);

                    if(i == 0){
                        runsInnings1TV.setText(String.format("%d/%d",score.getRuns(), score.getWickets()));
                        // Balls become overs notation: 45 balls gives 45/6 = 7 and 45%6 = 3, so
                        // "(7.3 ov)".
                        oversInnings1TV.setText(String.format("(%d.%d ov)", score.getBalls()/6, (score.getBalls() % 6)));
                    }
                    else if(i == 1){
                        runsInnings2TV.setText(String.format("%d/%d",score.getRuns(), score.getWickets()));
                        oversInnings2TV.setText(String.format("(%d.%d ov)", score.getBalls()/6, (score.getBalls() % 6)));
                    }
                }
            }

            // With exactly one innings in the order, row 1 gets the batting icon. With zero, two
            // or more entries, row 2 gets it.
            if(mi.getBattingOrder() != null && mi.getBattingOrder().size() == 1){
                innings1Img.setImageUrl(_host + "/img/inn_bat.png", Locator.getInstance().getImageLoader());
                innings2Img.setImageUrl(_host + "/img/inn_bowl.png", Locator.getInstance().getImageLoader());
            }
            else{
                innings2Img.setImageUrl(_host + "/img/inn_bat.png", Locator.getInstance().getImageLoader());
                innings1Img.setImageUrl(_host + "/img/inn_bowl.png", Locator.getInstance().getImageLoader());
            }

        }


        return convertView;
    }

    /**
     * Fills a contest row from the cached ContestList, with the user's team count, winnings, fee,
     * type captions and best team details when ranks are cached. It runs only for groups whose
     * getChildrenCount was non-zero, which guarantees the ContestList cache entry exists.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        String cId = (String) getChild(groupPosition, childPosition);
        Match m = (Match) getGroup(groupPosition);

        MyContest umi = this._matchContestMap.get(m);
        Contest c = ((ContestList) Locator.getInstance().getCache().get(ContestList.getKey(m.id))).getContest(cId);

        boolean didCreate = false;
        // Group and child views share a parent, so a recycled view is checked by its root id.
        // didCreate marks a fresh inflation so listeners are attached only once.
        if(convertView == null || convertView.getId() != R.id.li_contest_3){
            convertView = LayoutInflater.from(_context).inflate(R.layout.list_item_contest_3, parent, false);
            didCreate = true;
        }

        Button leaderboardBtn = (Button) convertView.findViewById(R.id.btn_show_leaderboard);
        TextView winningsTV = (TextView) convertView.findViewById(R.id.tv_winning_1);
        TextView entryFeeTV = (TextView) convertView.findViewById(R.id.tv_entry);
        TextView multipleTV = (TextView) convertView.findViewById(R.id.tv_multiple);
        TextView confirmedTV = (TextView) convertView.findViewById(R.id.tv_confirmed);
        TextView teamCountTV = (TextView) convertView.findViewById(R.id.tv_team_count);
        TextView teamTitleTV = (TextView) convertView.findViewById(R.id.tv_team_title);

        TextView bestTeamTV = (TextView) convertView.findViewById(R.id.tv_best_team);
        TextView bestTeamPointsTV = (TextView) convertView.findViewById(R.id.tv_best_points);
        TextView bestRankTeamTV = (TextView) convertView.findViewById(R.id.tv_best_rank);

        // Number of teams the user entered in this contest. For example, 2 gives "2" with the
        // plural caption.
        int teamsCount = umi.getContests().get(c.id).size();

        NumberFormat nf = NumberFormat.getNumberInstance();

        winningsTV.setText(nf.format(c.winnings));
        teamCountTV.setText(nf.format(teamsCount));

        teamTitleTV.setText(_context.getText(R.string.caption_team));
        if(teamsCount > 1)
            teamTitleTV.setText(_context.getText(R.string.caption_teams));

        MyTeamRanks trs = Locator.getInstance().getCache().get(MyTeamRanks.getKey(m.id));
        // Without cached ranks, all three best team fields are hidden rather than left with a
        // recycled row's values.
        if(trs == null){
            bestTeamTV.setVisibility(View.GONE);
            bestTeamPointsTV.setVisibility(View.GONE);
            bestRankTeamTV.setVisibility(View.GONE);
        }
        else {
            bestTeamTV.setVisibility(View.VISIBLE);
            bestTeamPointsTV.setVisibility(View.VISIBLE);
            bestRankTeamTV.setVisibility(View.VISIBLE);

            // Best team within this contest, unlike the header, which shows the best team across
            // the match.
            TeamRank tr = trs.getBestTeam(c.id);
            Team t = Locator.getInstance().getCache().get(Team.getKey(tr.getTeamId()));
            // The alias shows only when the Team is cached; otherwise the text is cleared.
            bestTeamTV.setText(t != null ? t.alias : "");
            bestTeamPointsTV.setText(tr.getPoints());
            bestRankTeamTV.setText(tr.getRank());
        }

        if(c.allowMultipleTeams)
            multipleTV.setText(_context.getText(R.string.caption_multiple_teams));
        else
            multipleTV.setText(_context.getText(R.string.caption_single_team));

        if(c.needsToFill)
            confirmedTV.setText(_context.getText(R.string.caption_needs_to_fill));
        else
            confirmedTV.setText(_context.getText(R.string.caption_confirmed));

        // A fee of exactly 0 shows the free caption instead of the formatted number 0.
        if(c.fee == 0)
            entryFeeTV.setText(_context.getText(R.string.caption_free));
        else
            entryFeeTV.setText(nf.format(c.fee));

        // Tags are set on every bind because a recycled row may now show a different contest. The
        // listener reads the Contest from the clicked view.
        convertView.setTag(c);
        leaderboardBtn.setTag(c);

        // A recycled row already carries the same listener, so it is attached only to views
        // inflated in this call.
        if(didCreate) {

            leaderboardBtn.setOnClickListener(_clickListener);
            convertView.setOnClickListener(_clickListener);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) { return true; }

    /**
     * Rebuilds groups from the cached MyContests; a live match is kept only if some contest has a
     * non-empty team list. While no MyContests is cached, the groups stay as they were.
     */
    public void refresh(){

        MyContests myContests = Locator.getInstance().getCache().get(MyContests.getKey());
        if (myContests == null)
            return;
        HashMap<Match, MyContest> myLiveContests = myContests.getLiveMatches();
        // A snapshot of keys to walk while looking up each match's MyContest.
        Object[] liveMatches = myLiveContests.keySet().toArray();

        // Cleared only after MyContests is found, so a missing cache entry leaves the current
        // groups in place.
        this._matchContestMap.clear();

        for(int i =0; i < liveMatches.length; i++){
            MyContest mc = myLiveContests.get(liveMatches[i]);
            if(mc.getContests()!=null){
                Object[] contestIds = mc.getContests().keySet().toArray();
                for(int j = 0; j < contestIds.length; j++){
                    String cid = (String) contestIds[j];
                    // Skips null or empty team lists; the first non-empty one adds the match.
                    if(mc.getContests().get(cid)!=null && mc.getContests().get(cid).size() > 0){
                        this._matchContestMap.put((Match) liveMatches[i], mc);
                        // one joined team is enough to list the match
                        j = contestIds.length;
                    }
                }
            }
        }

        // Notifies once after the whole rebuild, not after each insertion.
        notifyDataSetChanged();

    }
}
