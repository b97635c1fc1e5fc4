/*
 * Lists the upcoming matches the user joined as groups, with the contests the user joined in each
 * match as children. refresh pulls MyContests from the shared cache, replaces the
 * match-to-MyContest map and notifies the list; until the first successful refresh there are no
 * groups. Group positions follow the iteration order of that HashMap's key set, and child
 * positions follow the key set of each match's contests map. Contest details are read from the
 * cached ContestList of the match, so a match with no cached ContestList shows no children. One
 * click listener is attached to group rows, child rows and the payout and show-teams buttons, and
 * each view's tag carries the Match or Contest it shows.
 */
package com.syritra.scorecricket11.ui.adapters;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.syritra.scorecricket11.R;
import com.syritra.scorecricket11.core.Locator;
import com.syritra.scorecricket11.responses.Contest;
import com.syritra.scorecricket11.responses.ContestList;
import com.syritra.scorecricket11.responses.Match;
import com.syritra.scorecricket11.responses.MyContest;
import com.syritra.scorecricket11.responses.MyContests;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class ExpandableJoinedMatchesListAdapter extends BaseExpandableListAdapter {

    FragmentManager _fm;
    Context _context;
    /**
     * Maps each joined upcoming match to the user's joined contests and teams for it. It is null
     * until refresh finds MyContests in the cache.
     */
    HashMap<Match, MyContest> _matchContestMap;
    View.OnClickListener _listener;
    int _bottomMargin;

    public ExpandableJoinedMatchesListAdapter(Context context, FragmentManager fm, View.OnClickListener listener) {
        _fm = fm;
        _context = context;
        _listener = listener;
    }

    @Override
    public int getGroupCount() {
        // Zero groups until refresh has set the map.
        return _matchContestMap != null ?  _matchContestMap.size():0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int i = 0;
        Match m = (Match) getGroup(groupPosition);
        // Children exist only when the match's MyContest has a contests map, and only once the
        // match's ContestList is cached, because getChildView needs it to resolve each contest id.
        if (_matchContestMap != null && m != null && _matchContestMap.get(m).getContests() != null) {
            HashMap<String, List<String>> contestMap = _matchContestMap.get(m).getContests();
            ContestList cl = (ContestList)Locator.getInstance().getCache().get(ContestList.getKey(m.id));
            if (cl == null) {
                i = 0;
            } else {
                i = contestMap.size();
            }
        }
        return i;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // The key set is copied into an array on every call. Positions stay consistent only while
        // the map is not replaced or changed, which refresh signals with notifyDataSetChanged.
        return _matchContestMap != null ? _matchContestMap.keySet().toArray()[groupPosition] : null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // A child is a contest id string, taken by position from the key set of the match's
        // contests map.
        return _matchContestMap != null ? _matchContestMap.get(getGroup(groupPosition)).getContests().keySet().toArray()[childPosition] : null;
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
        Match m = (Match) getGroup(groupPosition);
        MyContest joinedContest = _matchContestMap.get(m);

        if (convertView == null) {
            convertView = LayoutInflater.from(_context).inflate(R.layout.list_item_match_2, parent, false);
            // The listener is attached only when the view is inflated, and recycled views keep it.
            convertView.setOnClickListener(_listener);
        }

        TextView hhTV = (TextView)convertView.findViewById(R.id.tv_hh);
        TextView mmTV = (TextView)convertView.findViewById(R.id.tv_mm);
        TextView ssTV = (TextView)convertView.findViewById(R.id.tv_ss);

        // The start time is in seconds, so it is scaled to milliseconds before subtracting the
        // current time. Past start times give zero.
        double totalMs = Math.max(0, m.date.ts*1000L-Calendar.getInstance().getTimeInMillis());
        double totalSecs = totalMs/1000;
        // Hours are not reduced modulo 24, so a start 26 hours away shows 26. For 5025 seconds
        // left this gives hours 1.39 shown as 01, minutes 83.75 % 60 = 23.75 shown as 23, and
        // seconds 5025 % 60 = 45.
        double hrsLeft = totalSecs/3600;
        double minsLeft = totalSecs/60;
        minsLeft %= 60;
        hhTV.setText(String.format("%02d", (long) hrsLeft));
        if (minsLeft > 60) {
            mmTV.setText(String.format("%02d", (long) (minsLeft / 60)));
        } else {
            mmTV.setText(String.format("%02d", (long) (minsLeft)));
        }
        ssTV.setText(String.format("%02d", (long) (totalSecs%60)));

        LinearLayout matchFormatLayout = (LinearLayout)convertView.findViewById(R.id.ll_format_text_container);
        List<TextView> formatTVs = new ArrayList<TextView>();
        TextView teamATitleTV = (TextView)convertView.findViewById(R.id.tv_team_a);
        TextView teamBTitleTV = (TextView)convertView.findViewById(R.id.tv_team_b);
        TextView seasonTV = (TextView)convertView.findViewById(R.id.tv_season_name);

        NetworkImageView teamAIV = (NetworkImageView)convertView.findViewById(R.id.iv_match_team_a);
        NetworkImageView teamBIV = (NetworkImageView)convertView.findViewById(R.id.iv_match_team_b);
        TextView joinedContestsTV = (TextView)convertView.findViewById(R.id.tv_match_contests_joined);
        TextView teamsTV = (TextView)convertView.findViewById(R.id.tv_match_teams_created);

        formatTVs.add((TextView)convertView.findViewById(R.id.tv_format_1));
        formatTVs.add((TextView)convertView.findViewById(R.id.tv_format_2));
        formatTVs.add((TextView)convertView.findViewById(R.id.tv_format_3));

        teamATitleTV.setText(m.getTeamA().shortName);
        teamBTitleTV.setText(m.getTeamB().shortName);
        seasonTV.setText(m.getSeasonTitle());
        // Team logos are loaded through the shared ImageLoader from the API host joined with each
        // team's relative imageUrl.
        teamAIV.setImageUrl("http://api.example:8081/" + m.getTeamA().imageUrl, Locator.getInstance().getImageLoader());
        teamBIV.setImageUrl("http://api.example:8081/" + m.getTeamB().imageUrl, Locator.getInstance().getImageLoader());

        NumberFormat nf = NumberFormat.getNumberInstance();
        // The joined-contest and team counts are set only when their collections are non-null, so
        // otherwise the text is not updated.
        if (joinedContest.getContests() != null) {
            joinedContestsTV.setText(nf.format(joinedContest.getContests().size()));
        }

        if (joinedContest.getTeams() != null) {
            teamsTV.setText(nf.format(joinedContest.getTeams().size()));
        }

        if (matchFormatLayout != null) {
            // The type is matched case-insensitively against t20 and odi. Each sets its own colour
            // and puts the first three characters of the type into the three format TextViews, and
            // any other type leaves them untouched.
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

        // The group row's tag is its Match.
        convertView.setTag(m);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        String cId= (String)getChild(groupPosition, childPosition);
        Match m = (Match) getGroup(groupPosition);
        MyContest umi = _matchContestMap.get(m);
        // The contest is resolved from the cached ContestList of the match, which getChildrenCount
        // requires before it reports any children.
        Contest c = ((ContestList)Locator.getInstance().getCache().get(ContestList.getKey(m.id))).getContest(cId);

        // didCreate makes the listeners attach once per inflated view rather than on every rebind.
        boolean didCreate = false;
        if (convertView == null) {
            convertView = LayoutInflater.from(_context).inflate(R.layout.list_item_contest_2, parent, false);
            didCreate = true;
        }


        TextView winningsTV = (TextView)convertView.findViewById(R.id.tv_winning_1);
        TextView entryFeeTV = (TextView)convertView.findViewById(R.id.tv_entry);
        TextView multipleTV = (TextView)convertView.findViewById(R.id.tv_multiple);
        TextView confirmedTV = (TextView)convertView.findViewById(R.id.tv_confirmed);
        TextView teamCountTV = (TextView)convertView.findViewById(R.id.tv_team_count);
        TextView teamTitleTV = (TextView)convertView.findViewById(R.id.tv_team_title);
        TextView joinedTV = (TextView)convertView.findViewById(R.id.tv_joined);
        ImageView joinedProgressIV = (ImageView)convertView.findViewById(R.id.iv_joined);
        ImageButton payoutBtn = (ImageButton)convertView.findViewById(R.id.btn_payouts);
        LinearLayout showTeamsBtn = (LinearLayout)convertView.findViewById(R.id.btn_show_teams);
        TextView btnTitle = (TextView)convertView.findViewById(R.id.tv_btn_show_teams);
        TextView winnersTV = (TextView)convertView.findViewById(R.id.tv_winners_count);

        if (didCreate) {
            payoutBtn.setOnClickListener(_listener);
            showTeamsBtn.setOnClickListener(_listener);
            convertView.setOnClickListener(_listener);
        }
        // The show-teams button is tagged with the Match, while the row and the payout button are
        // tagged with the Contest.
        showTeamsBtn.setTag(m);
        // The button caption counts all of the user's teams for the match, not just those in this
        // contest.
        btnTitle.setText(String.format(_context.getString(R.string.caption_button_my_teams_format), umi.getTeams().size()));

        // Only the first contest row of a match shows the "my teams" button
        if (childPosition != 0) {
            showTeamsBtn.setVisibility(View.GONE);
        } else {
            showTeamsBtn.setVisibility(View.VISIBLE);
        }

        // The number of teams the user entered in this contest, from the list of team ids stored
        // under the contest's id.
        int teamsCount = umi.getContests().get(c.id).size();

        NumberFormat nf = NumberFormat.getNumberInstance();

        winningsTV.setText(nf.format(c.winnings));
        winnersTV.setText(nf.format(c.winners));
        joinedTV.setText(String.format(_context.getText(R.string.format_joined).toString(), nf.format(c.usedSlots), nf.format(c.availableSlots)));
        int aw = joinedTV.getWidth();
        int mw = joinedTV.getMeasuredWidth();
        // The laid-out width is used when known, otherwise the measured width. Before the first
        // layout both can be zero, which makes the bar zero wide.
        int w = aw != 0 ? aw:mw;
        if ((double) c.usedSlots/c.availableSlots > 0) {
            // The bar width is the filled fraction times the text width, so 30 used of 120 slots
            // with a width of 400 px gives 100 px.
            joinedProgressIV.getLayoutParams().width = (int)((double) c.usedSlots/c.availableSlots * w);
        } else {
            joinedProgressIV.getLayoutParams().width = 0;
        }
        teamCountTV.setText(nf.format(teamsCount));
        teamTitleTV.setText(_context.getText(R.string.caption_team));
        // The plural caption is used only for more than one team.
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

        // A zero fee shows the free caption instead of the number.
        if (c.fee == 0) {
            entryFeeTV.setText(_context.getText(R.string.caption_free));
        } else {
            entryFeeTV.setText(nf.format(c.fee));
        }

        convertView.setTag(c);
        payoutBtn.setTag(c);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable through the list, so clicks reach the listener attached to
        // the row and its buttons.
        return false;
    }

    public void refresh() {
        // When MyContests is not cached, the previous map and the displayed rows are kept
        // unchanged.
        MyContests myContests = (MyContests) Locator.getInstance().getCache().get(MyContests.getKey());
        if(myContests != null) {
            _matchContestMap = myContests.getUpcomingMatches();
            notifyDataSetChanged();
        }
    }
}
