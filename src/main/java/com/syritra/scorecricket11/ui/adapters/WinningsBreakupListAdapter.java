/*
 * Lists the prize breakup of one contest, a rank or rank range and its prize on each row. The
 * breakup list is taken once from the cached contest list of the match when the adapter is built,
 * so later cache changes do not show. Prizes are formatted with the default locale's number
 * format.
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
import com.syritra.scorecricket11.responses.ContestList;
import com.syritra.scorecricket11.responses.ContestWinningBreakup;

import java.text.NumberFormat;
import java.util.List;

public class WinningsBreakupListAdapter extends BaseAdapter {
    Context _context;
    List<ContestWinningBreakup> _winningsBreakup;
    String _contestId;

    public WinningsBreakupListAdapter(Context context, String matchId, String contestId) {
        _context = context;
        ContestList cl = (ContestList) Locator.getInstance().getCache().get(ContestList.getKey(matchId));
        // Expects the match's contest list to be cached and to contain this contest.
        _winningsBreakup = cl.getContest(contestId).winningsBreakup;
    }

    @Override
    public int getCount() {
        return _winningsBreakup.size();
    }

    @Override
    public Object getItem(int position) {
        return _winningsBreakup.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){convertView = LayoutInflater.from(_context).inflate(R.layout.list_item_winning_breakup_1, parent, false);}
        TextView rankTV = (TextView)convertView.findViewById(R.id.tv_rank_breakup);
        TextView award = (TextView)convertView.findViewById(R.id.tv_award_breakup);

        ContestWinningBreakup breakup = _winningsBreakup.get(position);

        // A group covering several ranks shows a range; rank 4 with size 3 shows "4 - 6", while
        // size 1 shows just "4".
        if(breakup.size > 1){
            rankTV.setText(String.format("%d - %d", breakup.rank, breakup.rank + (breakup.size-1)));
        }else{
            rankTV.setText(String.format("%d", breakup.rank));
        }

        // Grouping follows the default locale; in an English locale a prize of 10000 shows as
        // "10,000".
        award.setText(NumberFormat.getNumberInstance().format(breakup.prize));
        return convertView;
    }
}
