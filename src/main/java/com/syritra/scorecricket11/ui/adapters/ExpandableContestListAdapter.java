/*
 * Lists contests under their ContestGroups for an expandable list. setContestList rebuilds the
 * groups in order through addGroup and buckets the contests by group id. In joined-only mode it
 * keeps just the contests the given MyContest has joined and drops groups left empty. Child rows
 * show prize, winners, slots with a progress bar, entry fee and six team bubbles. They are checked
 * against that MyContest to switch between a join look and a joined "view" look. The click
 * listener receives the Contest through view tags.
 */
package com.syritra.scorecricket11.ui.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syritra.scorecricket11.R;
import com.syritra.scorecricket11.responses.Contest;
import com.syritra.scorecricket11.responses.ContestGroup;
import com.syritra.scorecricket11.responses.ContestList;
import com.syritra.scorecricket11.responses.MyContest;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExpandableContestListAdapter extends BaseExpandableListAdapter {
    /**
     * Groups kept in ascending order of their order value by addGroup.
     */
    List<ContestGroup> _groups = new ArrayList<>();
    /**
     * Group id to its contests, in the order they appear in the ContestList.
     */
    HashMap<String, List<Contest>> _contestMap = new HashMap<>();
    Context _ctxt;
    /**
     * Matches the six bubble views in the row layout.
     */
    final int TEAM_BUBBLE_SIZE = 6;
    /**
     * Joined state from the last setContestList; null until then.
     */
    MyContest _myContest;
    View.OnClickListener _clickListener;
    /**
     * Set only by the three-argument constructor; false otherwise.
     */
    boolean _joinedOnly;

    public ExpandableContestListAdapter(Context ctxt, View.OnClickListener clickListener) {
        _ctxt = ctxt;
        _clickListener = clickListener;
    }

    /**
     * With joinedOnly, only the contests myContest has joined are listed, under their groups.
     */
    public ExpandableContestListAdapter(Context ctxt, View.OnClickListener clickListener, boolean joinedOnly) {
        this(ctxt, clickListener);
        _joinedOnly = joinedOnly;
    }

    @Override
    public int getGroupCount() {
        return _groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group with no bucketed contests reports zero children.
        return _contestMap.get(_groups.get(groupPosition).id) != null ?
                _contestMap.get(_groups.get(groupPosition).id).size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return _groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return _contestMap.get(_groups.get(groupPosition).id).get(childPosition);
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
    public View
    getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater li = LayoutInflater.from(_ctxt);
            convertView = li.inflate(R.layout.list_group_item_contest_1, parent, false);
        }
        TextView titleTV = (TextView) convertView.findViewById(R.id.tv_contest_group_title);
        TextView subtitleTV = (TextView) convertView.findViewById(R.id.tv_contest_group_subtitle);

        titleTV.setText(_groups.get(groupPosition).title);
        subtitleTV.setText(_groups.get(groupPosition).subtitle);
        return convertView;
    }

    @Override
    public View
    getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Contest c = (Contest) this.getChild(groupPosition, childPosition);
        boolean didCreate = false;

        if (convertView == null) {
            LayoutInflater li = LayoutInflater.from(_ctxt);
            convertView = li.inflate(R.layout.list_item_contest_1, parent, false);
            didCreate = true;
        }

        List<ImageView> bubblesIV = new ArrayList<>();

        TextView winningsTV = (TextView) convertView.findViewById(R.id.tv_winning_1);
        TextView winnersTV =  (TextView) convertView.findViewById(R.id.tv_winners_count);
        TextView joinedTV = (TextView) convertView.findViewById(R.id.tv_joined);
        TextView entryFeeTV = (TextView) convertView.findViewById(R.id.tv_entry);
        ImageView joinedProgressIV = (ImageView) convertView.findViewById(R.id.iv_joined);
        TextView multipleTV = (TextView) convertView.findViewById(R.id.tv_multiple);
        TextView confirmedTV = (TextView) convertView.findViewById(R.id.tv_confirmed);
        TextView joinedMsgTV = (TextView) convertView.findViewById(R.id.tv_joined_message);
        ImageButton payoutsBtn = (ImageButton) convertView.findViewById(R.id.btn_payouts);
        LinearLayout btn_join = (LinearLayout) convertView.findViewById(R.id.btn_join);

        // Listeners are attached only to newly inflated rows; recycled rows already carry them.
        if (didCreate) {
            payoutsBtn.setOnClickListener(_clickListener);
            convertView.setOnClickListener(_clickListener);
        }

        payoutsBtn.setTag(c);
        convertView.setTag(c);


        ImageView iv = null;

        // Each of the six bubbles is reset to disabled and invisible on every bind, so a recycled
        // row starts blank. Later steps show and enable them.
        iv = (ImageView) convertView.findViewById(R.id.iv_team_bubble_1);
        iv.setEnabled(false);
        iv.setVisibility(View.INVISIBLE);
        bubblesIV.add(iv);
        iv = (ImageView) convertView.findViewById(R.id.iv_team_bubble_2);
        iv.setEnabled(false);
        iv.setVisibility(View.INVISIBLE);
        bubblesIV.add(iv);
        iv = (ImageView) convertView.findViewById(R.id.iv_team_bubble_3);
        iv.setEnabled(false);
        iv.setVisibility(View.INVISIBLE);
        bubblesIV.add(iv);
        iv = (ImageView) convertView.findViewById(R.id.iv_team_bubble_4);
        iv.setEnabled(false);
        iv.setVisibility(View.INVISIBLE);
        bubblesIV.add(iv);
        iv = (ImageView) convertView.findViewById(R.id.iv_team_bubble_5);
        iv.setEnabled(false);
        iv.setVisibility(View.INVISIBLE);
        bubblesIV.add(iv);
        iv = (ImageView) convertView.findViewById(R.id.iv_team_bubble_6);
        iv.setEnabled(false);
        iv.setVisibility(View.INVISIBLE);
        bubblesIV.add(iv);

        NumberFormat nf = NumberFormat.getNumberInstance();
        winnersTV.setText(nf.format(c.winners));
        winningsTV.setText(nf.format(c.winnings));
        joinedTV.setText(String.format(
                _ctxt.getText(R.string.format_joined).toString(),
                nf.format(c.usedSlots),
                nf.format(c.availableSlots)));
        // getWidth is 0 before the view's first layout, so the measured width is used in that
        // case.
        int aw = joinedTV.getWidth();
        int mw = joinedTV.getMeasuredWidth();
        double w = aw != 0 ? aw : mw;


        // The progress width scales with the filled share. For example, 30 used of 120 slots at a
        // width of 240 gives 0.25 * 240 = 60 pixels. With no used slots the width is 0.
        if (c.usedSlots / (double) c.availableSlots > 0) {
            joinedProgressIV.getLayoutParams().width =
                    (int) ( (c.usedSlots / (double) c.availableSlots) * w);
        } else {
            joinedProgressIV.getLayoutParams().width = 0;
        }
        // Multi-team contests show all six bubbles; single-team contests show only the first.
        if (c.allowMultipleTeams) {
            multipleTV.setText(_ctxt.getText(R.string.caption_multiple_teams));
            joinedMsgTV.setText(_ctxt.getText(R.string.message_can_join_multiple_teams));
            for (int i = 0; i < bubblesIV.size(); i++) {
                bubblesIV.get(i).setVisibility(View.VISIBLE);
            }

        } else {
            multipleTV.setText(_ctxt.getText(R.string.caption_single_team));
            joinedMsgTV.setText(_ctxt.getText(R.string.message_can_join_single_team));
            bubblesIV.get(0).setVisibility(View.VISIBLE);
        }
        if (c.needsToFill) {
            confirmedTV.setText(_ctxt.getText(R.string.caption_needs_to_fill));
        } else {
            confirmedTV.setText(_ctxt.getText(R.string.caption_confirmed));
        }
        if (c.fee == 0) {
            entryFeeTV.setText(_ctxt.getText(R.string.caption_free));
        } else {
            entryFeeTV.setText(nf.format(c.fee));
        }
        // The join look is set for every row, since a recycled row may show a joined contest's.
        entryFeeTV.setTextColor(ContextCompat.getColor(_ctxt, R.color.colorBubbleGreen));
        btn_join.setBackground(ContextCompat.getDrawable(_ctxt, R.drawable.s11_btn_contest_entry));

        //If we joined a contest, we have to find out how many times we joined
        if (_myContest != null && _myContest.getContests() != null) {
            //We have joined at least once, so we enable the team bubbles
            if (_myContest.getContests().containsKey(c.id)) {
                // The number of teams this user has entered in the contest.
                int teamsCount = _myContest.getContests().get(c.id).size();

                if (c.allowMultipleTeams) {
                    // Below six teams, the joined count is shown with the join look. At exactly
                    // six, the already-joined message and the view look are shown. One bubble is
                    // enabled per team, e.g. 3 teams enable the first three.
                    if (teamsCount < TEAM_BUBBLE_SIZE) {
                        joinedMsgTV.setText(String.format(_ctxt.getString(R.string.message_joined_teams),
                                teamsCount));
                        entryFeeTV.setText(R.string.caption_contest_join);
                        entryFeeTV.setTextColor(ContextCompat.getColor(_ctxt, R.color.colorBubbleGreen));
                        btn_join.setBackground(ContextCompat.getDrawable(_ctxt, R.drawable.s11_btn_contest_entry));
                    } else if (teamsCount == TEAM_BUBBLE_SIZE) {
                        joinedMsgTV.setText(_ctxt.getString(R.string.message_already_joined));
                        entryFeeTV.setTextColor(ContextCompat.getColor(_ctxt, R.color.colorJoinedRed));
                        entryFeeTV.setText(R.string.caption_view);
                        btn_join.setBackground(ContextCompat.getDrawable(_ctxt, R.drawable.s11_btn_contest_entry_1));
                    }
                    for (int i = 0; i < teamsCount; i++) {
                        bubblesIV.get(i).setEnabled(true);
                    }
                } else {
                    // In a single-team contest, exactly one team gives the joined look; any other
                    // count keeps the join look.
                    if (teamsCount == 1) {
                        joinedMsgTV.setText(_ctxt.getString(R.string.message_already_joined));
                        bubblesIV.get(0).setEnabled(true);
                        entryFeeTV.setTextColor(ContextCompat.getColor(_ctxt, R.color.colorJoinedRed));
                        entryFeeTV.setText(R.string.caption_view);
                        btn_join.setBackground(ContextCompat.getDrawable(_ctxt, R.drawable.s11_btn_contest_entry_1));
                    }else
                    {
                        entryFeeTV.setTextColor(ContextCompat.getColor(_ctxt, R.color.colorBubbleGreen));
                        entryFeeTV.setText(R.string.caption_contest_join);
                        btn_join.setBackground(ContextCompat.getDrawable(_ctxt, R.drawable.s11_btn_contest_entry));
                    }
                }
            }
        }

        entryFeeTV.setVisibility(View.VISIBLE);
        convertView.setTag(c);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are selectable.
        return true;
    }


    public void
    setContestList(ContestList ci, MyContest myContest) {
        // Each call replaces all state. In joined-only mode, myContest and its contest map must be
        // non-null, because the filter below reads them.
        _groups.clear();
        _contestMap.clear();
        _myContest = myContest;

        List<ContestGroup> groups = ci.getGroups();
        for (int i = 0; i < groups.size(); i++) {
            // Groups go through addGroup, so _groups ends up ordered whatever order the
            // ContestList gives.
            addGroup(groups.get(i));
        }
        for (int i = 0; i < ci.getContests().size(); i++) {
            String gid = ci.getContests().get(i).gId;
            if (_joinedOnly && !myContest.getContests().containsKey(ci.getContests().get(i).id))
                continue;
            // A contest whose gId matches no group is still stored, but it is never displayed,
            // since children are reached only through group ids.
            if (!_contestMap.containsKey(gid)) {
                _contestMap.put(gid, new ArrayList<>());
                _contestMap.get(gid).add(ci.getContests().get(i));
            } else {
                _contestMap.get(gid).add(ci.getContests().get(i));
            }
        }
        // Runs only in joined-only mode. It walks backwards so that removals do not shift indexes
        // still to be checked.
        for (int i = _groups.size() - 1; _joinedOnly && i >= 0; i--) {
            if (!_contestMap.containsKey(_groups.get(i).id))
                _groups.remove(i);
        }
    }

    /*
    Adds groups in sorted order
     */
    void
    addGroup(ContestGroup cg) {
        // Inserts before the first group with a larger order. For example, with orders [1, 3],
        // adding 2 goes in at index 1, giving [1, 2, 3]. Adding 3 finds no larger order, the size
        // stays unchanged, and it is appended, giving [1, 3, 3], so ties follow the existing
        // groups. Setting j to the size ends the loop after an insert.
        int size, j;
        if (_groups.size() == 0) {
            _groups.add(cg);
        } else {
            size = _groups.size();
            for (j = 0; j < size; j++) {
                if (_groups.get(j).order > cg.order) {
                    _groups.add(j, cg);
                    j = _groups.size();
                }
            }
            if (size == _groups.size()) {
                _groups.add(cg);
            }
        }
    }
}
