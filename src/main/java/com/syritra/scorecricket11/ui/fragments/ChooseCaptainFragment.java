/*
 * Lets the user pick a captain and vice-captain from the players already held by the shared
 * TeamSelector, while counting down to the match start. onCreate reads the match id from the
 * selector and looks up the Match in the cached MatchList. onCreateView binds the views, and
 * onResume fills them, builds the player adapter and starts a one-second timer that onPause
 * cancels. Clicks on the row buttons write the choice back to the selector and refresh the Next
 * button. Next either opens ContestActivity or hands a command Uri to the host activity, depending
 * on login state.
 */
package com.syritra.scorecricket11.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.syritra.scorecricket11.ContestActivity;
import com.syritra.scorecricket11.R;
import com.syritra.scorecricket11.core.Locator;
import com.syritra.scorecricket11.core.TeamSelector;
import com.syritra.scorecricket11.core.User;
import com.syritra.scorecricket11.responses.Match;
import com.syritra.scorecricket11.responses.MatchList;
import com.syritra.scorecricket11.responses.Player;
import com.syritra.scorecricket11.ui.adapters.PlayerListAdapter;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ChooseCaptainFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ChooseCaptainFragment extends Fragment implements View.OnClickListener
{
    String _matchId;
    Match _match;
    TextView _teamATV;
    TextView _teamBTV;

    TextView _hhTV;
    TextView _mmTV;
    TextView _ssTV;

    ListView _playersLV;
    Button _nextBtn;
    TeamSelector _ts;

    PlayerListAdapter _playersLA;

    /**
     * Created in onResume and cancelled then nulled in onPause, so each onPause relies on a
     * preceding onResume having set it.
     */
    Timer _countDownTimer;

    public static final String FRAGMENT_TAG = "choose-captain-fragment";
    /**
     * Second path segment, after "buttonClick", of the Uri passed to the host when Next is pressed
     * by a logged-in user.
     */
    public static final String CMD_CHOOSE_CAPTAIN_NEXT = "choose-captain-next";

    private OnFragmentInteractionListener _listener;

    public ChooseCaptainFragment()
    {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment ChooseCaptainFragment.
     */
    public static ChooseCaptainFragment newInstance()
    {
        ChooseCaptainFragment fragment = new ChooseCaptainFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
        }

        // Get team specific info
        _ts = Locator.getInstance().getTeamSelector();
        _matchId = _ts.getMatchId();
        // Casts the cached entry stored under MatchList.getKey() and selects this match by id;
        // onResume and the countdown read team names and start time from the result.
        _match = ((MatchList)Locator.getInstance().getCache().get(MatchList.getKey())).getMatch(_matchId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_choose_captain, container, false);
        _teamATV = (TextView)v.findViewById(R.id.tv_choose_captain_team_a);
        _teamBTV = (TextView)v.findViewById(R.id.tv_choose_captain_team_b);

        _hhTV = (TextView)v.findViewById(R.id.tv_choose_captain_hh);
        _mmTV = (TextView)v.findViewById(R.id.tv_choose_captain_mm);
        _ssTV = (TextView)v.findViewById(R.id.tv_choose_captain_ss);

        _playersLV = (ListView)v.findViewById(R.id.lv_choose_captain_players);
        _nextBtn = (Button)v.findViewById(R.id.btn_choose_captain_next);
        // The fragment is the single click listener: it also receives row button clicks through
        // the adapter, and onClick tells them apart by view id.
        _nextBtn.setOnClickListener(this);
        return v;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Show the join caption when a contest is already chosen
        TeamSelector ts = Locator.getInstance().getTeamSelector();
        if (ts.getContestId() != null)
        {
            _nextBtn.setText(R.string.caption_contest_join);
        }
        else
        {
            _nextBtn.setText(R.string.caption_next);
        }

        // Set textviews
        _teamATV.setText(_match.getTeamA().shortName);
        _teamBTV.setText(_match.getTeamB().shortName);

        // Show player lists and make button adapter

        _playersLA = new PlayerListAdapter(getActivity(), this, PlayerListAdapter.PlayerListType.e_CaptainSelection);
        _playersLV.setAdapter(_playersLA);
        _playersLA.setPlayers(_ts.getPlayers());
        _playersLA.setMatch(_match);
        _playersLA.notifyDataSetChanged();

        // Enable the next only when vc and c are selected
        updateNextBtn();

        // Fires immediately (delay 0) and then every 1000 ms on a background thread, so all view
        // updates are posted to the UI thread.
        _countDownTimer = new Timer();
        _countDownTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The match timestamp is multiplied by 1000, i.e. treated as seconds, and
                        // the remaining time is clamped at zero, so a match already started shows
                        // 00:00:00. Example: 3725 s left gives hours 1.03 → "01", minutes 62.08 %
                        // 60 = 2.08 → "02", seconds 3725 % 60 = 5 → "05".
                        double totalSecs = Math.max(0, (_match.date.ts * 1000L) - Calendar.getInstance().getTimeInMillis())/1000.0;
                        // Hours are not wrapped at 24, so 30 hours left displays "30"; %02d only
                        // pads and prints extra digits past 99.
                        double hrsLeft = totalSecs/3600;
                        double minsLeft =  (totalSecs/60)%60;
                        _hhTV.setText(String.format("%02d", (long)hrsLeft));
                        if (minsLeft > 60)
                            _mmTV.setText(String.format("%02d", (long)(minsLeft/60)));
                        else
                            _mmTV.setText(String.format("%02d", (long)minsLeft));
                        _ssTV.setText(String.format("%02d", (long) (totalSecs % 60)));
                    }
                });
            }
        }, 0, 1000);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Stop count down
        _countDownTimer.cancel();
        _countDownTimer = null;
    }

    public void onButtonPressed(Uri uri)
    {
        if (_listener != null)
        {
            _listener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The host activity must implement the listener; attaching to any other context throws.
        if (context instanceof OnFragmentInteractionListener)
        {
            _listener = (OnFragmentInteractionListener) context;
        }
        else
        {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        _listener = null;
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.btn_make_c)
        {
            // Row buttons carry their Player in the view tag; after the selector is updated the
            // adapter is redrawn so the rows show the new selection.
            Player p = (Player)v.getTag();
            _ts.setCaptain(p);
            _playersLA.notifyDataSetChanged();
            updateNextBtn();
        }
        else if (v.getId() == R.id.btn_make_vc)
        {
            Player p = (Player)v.getTag();
            _ts.setViceCaptain(p);
            _playersLA.notifyDataSetChanged();
            updateNextBtn();
        }
        else if (v.getId() == R.id.btn_choose_captain_next)
        {
            // A user who is not logged in goes straight to ContestActivity with the match id under
            // the "match-id" extra; otherwise the host decides the next step from the Uri.
            if (User.getInstance().isLoggedIn() == false)
            {

                // Start contest activity
                Intent i = new Intent(getActivity(), ContestActivity.class);
                i.putExtra("match-id", _ts.getMatchId());
                startActivity(i);
            }
            else
            {
                // Call the activity with fragment id and data to be processed
                Uri.Builder builder = new Uri.Builder();
                builder.appendPath("buttonClick").appendPath(CMD_CHOOSE_CAPTAIN_NEXT);
                onButtonPressed(builder.build());
            }
        }
    }

    /**
     * Keeps Next disabled until both captain and vice-captain are set; called on resume and after
     * each selection.
     */
    void updateNextBtn()
    {
        if (_ts.getViceCaptain() == null || _ts.getCaptain() == null)
            _nextBtn.setEnabled(false);
        else
            _nextBtn.setEnabled(true);
    }
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener
    {
        /**
         * Receives the Uri built in onClick, with path segments "buttonClick" and the command
         * constant.
         */
        void onFragmentInteraction(Uri uri);
    }
}
