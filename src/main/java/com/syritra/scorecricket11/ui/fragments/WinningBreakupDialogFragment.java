/*
 * Shows a dialog that lists a contest's prize breakup and whose title carries the number of
 * winners. The contest and match ids arrive through the arguments. onCreateView looks the contest
 * up in the ContestList cached for that match and passes both ids to WinningsBreakupListAdapter,
 * which fills the list.
 */
package com.syritra.scorecricket11.ui.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.syritra.scorecricket11.R;
import com.syritra.scorecricket11.core.Locator;
import com.syritra.scorecricket11.responses.Contest;
import com.syritra.scorecricket11.responses.ContestList;
import com.syritra.scorecricket11.ui.adapters.WinningsBreakupListAdapter;

import java.text.NumberFormat;

public class WinningBreakupDialogFragment extends DialogFragment {
  /**
   * These are only bundle keys; newInstance writes them and onCreate reads them, so the pairs must
   * stay in step.
   */
  private static final String ARG_CONTEST_ID = "param1";
  private static final String ARG_MATCH_ID = "param2";
  public static final String FRAGMENT_TAG = "winning-breakup-dialog-fragment";
  private String _contestId;
  private String _matchId;
  private TextView _titleTV;
  private ListView _breakupList;

  private OnFragmentInteractionListener mListener;

  public WinningBreakupDialogFragment() {
  }

  public static WinningBreakupDialogFragment newInstance(String contestId, String matchId) {
    WinningBreakupDialogFragment fragment = new WinningBreakupDialogFragment();
    Bundle args = new Bundle();
    args.putString(ARG_CONTEST_ID, contestId);
    args.putString(ARG_MATCH_ID, matchId);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      this._contestId = getArguments().getString(ARG_CONTEST_ID);
      this._matchId = getArguments().getString(ARG_MATCH_ID);
    }
    // DialogFragment applies the style when it builds its dialog, so the style is set here in
    // onCreate, before that happens.
    setStyle(STYLE_NO_TITLE, getTheme());
    setCancelable(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_winning_breakup_dialog, container, false);
    // The match's ContestList must already be cached, or this lookup throws a NullPointerException
    // before any view is bound.
    Contest contest = ((ContestList)Locator.getInstance().getCache()
        .get(ContestList.getKey(_matchId))).getContest(_contestId);

    this._titleTV = (TextView) view.findViewById(R.id.tv_winning_break_up_title);
    this._breakupList = (ListView) view.findViewById(R.id.lv_winning_break_up);
    this._breakupList.setAdapter(new WinningsBreakupListAdapter(getContext(), _matchId, _contestId));
    // The winners count uses the default locale's grouping, e.g. 1500 becomes "1,500" under an
    // English locale, giving "caption - 1,500".
    this._titleTV.setText(String.format("%s - %s", getContext().getString(R.string.caption_contest_winners),
        NumberFormat.getNumberInstance().format(contest.winners)));
    // This assumes the fragment is shown as a dialog; when it is embedded, getDialog() returns
    // null.
    getDialog().getWindow().setBackgroundDrawableResource(R.drawable.s11_dw_leaderboard_dialog_bg);
    return view;
  }

  public void onButtonPressed(Uri uri) {
    // Forwards only while a listener is set; onDetach clears it.
    if (mListener != null) {
      mListener.onFragmentInteraction(uri);
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mListener = null;
  }

  public interface OnFragmentInteractionListener {
    void onFragmentInteraction(Uri uri);
  }
}
