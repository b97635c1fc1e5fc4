/*
 * Shows one list of matches, chosen by a match-type argument of "Upcoming", "Live" or "Completed".
 * newInstance stores the type, onCreate reads it back, and from then on the type picks the page
 * title, the status filter and the order handed to MatchListAdapter. A MatchList passed to
 * setMatchList before the view exists is kept and applied in onCreateView. Once the adapter
 * exists, a new list is applied at once. While resumed, a timer task built here redraws the rows
 * on the UI thread. The host activity must act as both the row click listener and the
 * OnFragmentInteractionListener.
 */
package com.syritra.scorecricket11.ui.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.syritra.scorecricket11.R;
import com.syritra.scorecricket11.responses.Match;
import com.syritra.scorecricket11.responses.MatchList;
import com.syritra.scorecricket11.ui.adapters.MatchListAdapter;

import java.util.TimerTask;

public class MatchPageFragment extends Score11Fragment {

    private static final String MATCH_TYPE = "match_type";

    private String _matchType;
    private TextView _pageTitleTV;
    private MatchList _matchList;
    private ListView _matchesLV;
    private MatchListAdapter _matchesLA;

    private OnFragmentInteractionListener _listener;

    public static MatchPageFragment newInstance(String matchType) {
        MatchPageFragment fragment = new MatchPageFragment();
        Bundle args = new Bundle();
        args.putString(MATCH_TYPE, matchType);
        fragment.setArguments(args);
        return fragment;
    }

    public MatchPageFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            _matchType = getArguments().getString(MATCH_TYPE);
            // _needsTimer and _timerTask are inherited from Score11Fragment. The flag is raised
            // only when arguments exist, which is the case when the fragment was made through
            // newInstance.
            _needsTimer = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_match_page, container, false);
        _pageTitleTV = (TextView) v.findViewById(R.id.tv_page_title);
        _matchesLV = (ListView) v.findViewById(R.id.lv_matches);
        // The host activity is cast to the rows' click listener, so a host that is not a
        // View.OnClickListener fails here with a ClassCastException.
        _matchesLA = new MatchListAdapter(getActivity(), (View.OnClickListener) getActivity());
        _matchesLV.setAdapter(_matchesLA);

        // A list delivered before the view existed is applied now. Otherwise the adapter gets no
        // list until setMatchList is called.
        if (_matchList != null) {
            _matchesLA.setMatchList(_matchList, getStatus(), getOrder());
        }

        _pageTitleTV.setText(getPageTitle());
        return v;
    }

    public void onButtonPressed(Uri uri) {
        if (_listener != null) {
            _listener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onResume() {
        // A fresh task is built on each resume and stored before super.onResume() runs. Timer
        // tasks run off the main thread, so the redraw is posted to the UI thread, where Android
        // requires view changes to happen.
        _timerTask = new TimerTask() {
            @Override
            public void run() {
                if (_matchesLA != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            _matchesLA.notifyDataSetChanged();

                        }
                    });
                }
            }
        };
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            _listener = (OnFragmentInteractionListener) context;
        } else {
            // A host that does not implement the interface fails at attach time rather than on the
            // first button press.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        _listener = null;
    }

    /**
     * Any type other than the three known values gives an empty title.
     */
    String getPageTitle() {
        String pageTitle = "";
        if (_matchType.compareTo("Upcoming") == 0) {
            pageTitle = getActivity().getResources().getString(R.string.caption_upcoming_matches);
        } else if (_matchType.compareTo("Completed") == 0) {
            pageTitle = getActivity().getResources().getString(R.string.caption_match_results);
        } else if (_matchType.compareTo("Live") == 0) {
            pageTitle = getActivity().getResources().getString(R.string.caption_live_matches);
        }
        return pageTitle;
    }

    /**
     * "Live" maps to e_Started and "Completed" to e_Completed. Every other value, null included,
     * falls back to e_NotStarted.
     */
    Match.MatchStatus getStatus() {
        Match.MatchStatus status = Match.MatchStatus.e_NotStarted;
        if("Live".equals(_matchType)) {
            status = Match.MatchStatus.e_Started;
        } else if("Completed".equals(_matchType)) {
            status = Match.MatchStatus.e_Completed;
        }
        return status;
    }

    /**
     * The order is -1 only for "Completed" and 1 for every other type. It goes to the adapter
     * together with the status.
     */
    int getOrder() {
        int order = 1;
        if("Completed".equals(_matchType)) {
            order = -1;
        }

        return order;
    }

    /**
     * Keeps the list so that a later onCreateView can apply it, and pushes it straight to the
     * adapter when the view already exists.
     */
    public void setMatchList(MatchList ml) {
        _matchList = ml;
        if (_matchesLA != null) {
            _matchesLA.setMatchList(ml, getStatus(), getOrder());
        }
    }

    public void refreshList() {
        if (_matchesLA != null) {
            _matchesLA.notifyDataSetChanged();
        }
    }

    /**
     * Redraws the rows from the data the adapter already holds; no new list is read.
     */
    public void timerUpdate() { _matchesLA.notifyDataSetChanged(); }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
