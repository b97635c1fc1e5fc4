/*
 * Shows the matches of one status from a MatchList, in stored order or reversed, as rows of
 * list_item_match_1. setMatchList must run before rows appear, and until then the count is zero.
 * Not-started matches also show total spots and an hours, minutes and seconds countdown to the
 * start time. Every row shows team names and logos, season, total winnings and a format badge.
 * Each row is tagged with its Match for the shared click listener.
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
import com.syritra.scorecricket11.core.Locator;
import com.syritra.scorecricket11.responses.Match;
import com.syritra.scorecricket11.responses.MatchList;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MatchListAdapter extends BaseAdapter {

    /**
     * Null until setMatchList; it then holds the list that getMatches returns for the chosen
     * status.
     */
    List<Match> _matches = null;
    Context _context;
    /**
     * 1 reads the list forward and -1 reads it backward; any other value makes getItem return
     * null.
     */
    int _order = 1;
    final String TAG = "sc11_match_list_adapter";
    /**
     * Status given to setMatchList; only e_NotStarted fills the countdown and spots.
     */
    Match.MatchStatus _status;

    View.OnClickListener _clickListener;

    public MatchListAdapter(Context context, View.OnClickListener clickListener){
        this._context = context;
        this._clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return this._matches !=null ? this._matches.size():0;
    }

    /**
     * Reverse order maps position to size-1-position; with 5 matches, position 0 gives index 4.
     */
    @Override
    public Object getItem(int position) {

        if(this._matches !=null) {
            if (this._order == 1)
                return this._matches.get(position);
            else if (this._order == -1)
                return this._matches.get((this._matches.size() - 1) - position);
        }

        return null;

    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Match m = (Match) getItem(position);

        View v = convertView;

        NumberFormat nf = NumberFormat.getNumberInstance();

        // Only not-started matches get a countdown; other lists get the same layout, its countdown
        // left unset.
        if(this._status != Match.MatchStatus.e_NotStarted && v == null){
            v = LayoutInflater.from(_context).inflate(R.layout.list_item_match_1, parent, false);
            // The listener is attached only when a view is inflated; recycled views keep it.
            v.setOnClickListener(this._clickListener);
        }
        if(this._status == Match.MatchStatus.e_NotStarted){
                if(v == null) {
                    v = LayoutInflater.from(_context).inflate(R.layout.list_item_match_1, parent, false);
                    v.setOnClickListener(this._clickListener);
                }

                TextView hhTV = (TextView) v.findViewById(R.id.tv_hh);
                TextView mmTV = (TextView) v.findViewById(R.id.tv_mm);
                TextView ssTV = (TextView) v.findViewById(R.id.tv_ss);
                TextView contestsTV = (TextView) v.findViewById(R.id.tv_match_item_contests);

                contestsTV.setText(nf.format(m.totalSpots));

                // Start time in seconds is converted to milliseconds and compared with now,
                // clamped at zero. For example, 3725 s left gives hours 1.03 shown as "01",
                // minutes 62.08%60 = 2.08 shown as "02" and seconds 3725%60 = 5 shown as "05".
                // Hours have no upper limit, so 30 hours shows "30".
                double totalMs = Math.max(0, m.date.ts * 1000L - Calendar.getInstance().getTimeInMillis());
                double totalSecs = totalMs / 1000;
                double hrsLeft = totalSecs / 3600;
                double minsLeft = (totalSecs / 60) % 60;

                hhTV.setText(String.format("%02d", (long) hrsLeft));
                if(minsLeft > 60)
                    mmTV.setText(String.format("%02d", (long) (minsLeft / 60)));
                else
                    mmTV.setText(String.format("%02d", (long) minsLeft));
                ssTV.setText(String.format("%02d", (long) (totalSecs % 60)));
        }

        LinearLayout matchFormatLayout = v.findViewById(R.id.ll_format_text_container);
        List<TextView> formatTVs = new ArrayList<>();


        TextView teamATitleTV = v.findViewById(R.id.tv_team_a);
        TextView teamBTitleTV = v.findViewById(R.id.tv_team_b);
        TextView seasonTV = v.findViewById(R.id.tv_season_name);
        NetworkImageView teamAIV = v.findViewById(R.id.iv_match_team_a);
        NetworkImageView teamBIV = v.findViewById(R.id.iv_match_team_b);
        TextView winningsTV = v.findViewById(R.id.tv_match_item_winnings);

        formatTVs.add((TextView) v.findViewById(R.id.tv_format_1));
        formatTVs.add((TextView) v.findViewById(R.id.tv_format_2));
        formatTVs.add((TextView) v.findViewById(R.id.tv_format_3));

        teamATitleTV.setText(m.getTeamA().shortName);
        teamBTitleTV.setText(m.getTeamB().shortName);
        seasonTV.setText(m.getSeasonTitle());
        // Team logo paths from the Match are appended to the server base and loaded through the
        // shared image loader.
        teamAIV.setImageUrl("http://game-api.example:8081/" + m.getTeamA().imageUrl, Locator.getInstance().getImageLoader());
        teamBIV.setImageUrl("http://game-api.example:8081/" + m.getTeamB().imageUrl, Locator.getInstance().getImageLoader());

        winningsTV.setText(nf.format(m.totalWinnings));


        // Same badge rule as the live list: only "t20" or "odi" restyle, and any other type leaves
        // recycled letters and colour.
        if(matchFormatLayout !=null)
        {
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

        // The click listener reads the Match from this tag.
        v.setTag(m);
        return v;
    }

    /**
     * Replaces the rows, status and order together, then notifies the list. Pass 1 or -1 as the
     * order.
     */
    public void setMatchList(MatchList ml, Match.MatchStatus filterCriteria, int order){
        this._matches = ml.getMatches(filterCriteria);
        this._status = filterCriteria;
        this._order = order;
        notifyDataSetChanged();
    }


}
