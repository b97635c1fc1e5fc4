/*
 * Hosts the My Leagues screen: a TabLayout over a ViewPager with three pages, Joined, Live and
 * Completed, at indexes 0, 1 and 2. onReady, updateScores, onTeamResponse and the rank handler
 * rely on that order when they cast pages. API replies come in through the public on...Response
 * methods, which read the shared Locator cache. Once both the match list and the user's contests
 * are cached, they ask the pages to redraw. Selecting the Live or Completed tab requests the
 * user's team ranks for that tab's matches. The selected tab's title turns bold and coloured while
 * the rest turn light gray.
 */
package com.syritra.scorecricket11.ui.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syritra.scorecricket11.R;
import com.syritra.scorecricket11.core.APIHandlers.BackgroundAPIHandler;
import com.syritra.scorecricket11.core.APIHandlers.BasicAPIHandler;
import com.syritra.scorecricket11.core.Locator;
import com.syritra.scorecricket11.responses.Match;
import com.syritra.scorecricket11.responses.MatchList;
import com.syritra.scorecricket11.responses.MyContests;
import com.syritra.scorecricket11.responses.MyTeamRanks;
import com.syritra.scorecricket11.ui.adapters.MyLeaguesPageAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyLeaguesFragment extends Score11Fragment implements ViewPager.OnPageChangeListener {
    public static String FRAGMENT_TAG = "my-leagues-fragment";

    private OnFragmentInteractionListener _listener;
    private TabLayout _tabs;
    private ViewPager _pagesVP;
    private MyLeaguesPageAdapter _pagesPA;
    private boolean _isLoading = true;

    private List<TextView> _tabTitlesTV = new ArrayList<TextView>();

    public static MyLeaguesFragment newInstance() {
        MyLeaguesFragment fragment = new MyLeaguesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    public MyLeaguesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_my_leagues, container, false);
        _tabs = (TabLayout)v.findViewById(R.id.tl_my_leagues);
        _pagesVP = (ViewPager)v.findViewById(R.id.vp_my_leagues);
        // The pager is linked before its adapter is set. getTabAt(i) in the loop below relies on
        // the tabs having been built from the adapter set just after.
        _tabs.setupWithViewPager(_pagesVP);
        _pagesPA = new MyLeaguesPageAdapter(getActivity().getSupportFragmentManager());
        _pagesPA.addFragment(getString(R.string.caption_joined), MyLeaguesJoinedFragment.newInstance());
        _pagesPA.addFragment(getString(R.string.caption_live), MyLeaguesLiveFragment.newInstance());
        _pagesPA.addFragment(getString(R.string.caption_completed), MyLeaguesCompletedFragment.newInstance());

        _pagesVP.setAdapter(_pagesPA);
        _pagesVP.addOnPageChangeListener(this);

        _tabs.setSelectedTabIndicatorColor(ContextCompat.getColor(getContext(), R.color.colorT20));
        // Each tab gets a custom title view. Entry i of _tabTitlesTV belongs to tab i, which
        // onPageSelected relies on.
        for ( int i = 0; i < _pagesPA.getCount(); i++) {
            View customView = inflater.inflate(R.layout.content_my_leagues_tab_view, null, false);
            _tabTitlesTV.add((TextView)customView.findViewById(R.id.tv_my_leagues_tab_title));
            _tabTitlesTV.get(i).setText(_pagesPA.getPageTitle(i));
            _tabs.getTabAt(i).setCustomView(customView);
        }
        // ViewPager does not report its first page as selected, so this call styles tab 0 and runs
        // its selection logic by hand.
        this.onPageSelected(0);
        return v;
    }

    public void onButtonPressed(Uri uri) {
        if (_listener != null) {
            _listener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            _listener = (OnFragmentInteractionListener) context;
        } else {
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
     * True only once both the match list and the user's contests are in the shared cache; either
     * reply may arrive first.
     */
    boolean isReady() {
        MatchList ml = (MatchList) Locator.getInstance().getCache().get(MatchList.getKey());
        MyContests mc = (MyContests) Locator.getInstance().getCache().get(MyContests.getKey());
        return (ml != null && mc != null);
    }

    void onReady() {
        // Replies can come before the pages exist; each page loads the cache when it is created.
        if (_pagesPA == null)
            return;
        MyLeaguesJoinedFragment joinedFg = (MyLeaguesJoinedFragment)_pagesPA.getItem(0);
        MyLeaguesLiveFragment liveFg = (MyLeaguesLiveFragment)_pagesPA.getItem(1);
        MyLeaguesCompletedFragment completedFg = (MyLeaguesCompletedFragment)_pagesPA.getItem(2);
        joinedFg.updateUI();
        liveFg.updateUI();
        completedFg.updateUI();

    }

    /**
     * A team reply redraws only the Live page.
     */
    public void onTeamResponse() {
        MyLeaguesLiveFragment liveFg = (MyLeaguesLiveFragment)_pagesPA.getItem(1);
        liveFg.updateUI();
    }
    public void onMatchListResponse() {
        if (this.isReady()) {
            this.onReady();
        }
    }

    public void onMyContestsResponse() {
        if (this.isReady()) {
            this.onReady();
        }
    }

    /**
     * Unlike the two replies above, a contest list reply redraws the pages without checking that
     * the cache is ready.
     */
    public void onContestListResponse() {
        this.onReady();
    }

    /**
     * Score updates reach only the Live and Completed pages; Joined is left as it is.
     */
    public void updateScores() {
        if (_pagesPA == null)
            return;
        MyLeaguesLiveFragment liveFg = (MyLeaguesLiveFragment)_pagesPA.getItem(1);
        liveFg.onMatchInfoResponse();
        MyLeaguesCompletedFragment completedFg = (MyLeaguesCompletedFragment)_pagesPA.getItem(2);
        completedFg.onMatchInfoResponse();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // On the Live tab, ranks are requested for every live match each time the tab is selected.
        // On the Completed tab, they are fetched only for matches whose ranks are not already
        // cached.
        if(position == 1) {
            MyContests mc = (MyContests)Locator.getInstance().getCache().get(MyContests.getKey());
            // Nothing is asked for while the user's contests are still on their way.
            Object[] matches = mc == null ? new Object[0] : mc.getLiveMatches().keySet().toArray();
            for (int i = 0; i < matches.length; i++) {
                // The keys of the live-match map are Match objects, hence the cast.
                Locator.getInstance().getAPIClient().getMyTeamRanks(((Match)matches[i]).id, new GetMyTeamRanksHandler());
            }
        }else if(position == 2) {
            MyContests mc = (MyContests)Locator.getInstance().getCache().get(MyContests.getKey());
            Object[] matches = mc == null ? new Object[0] : mc.getCompletedMatches().keySet().toArray();
            for (int i = 0; i < matches.length; i++) {
                String mid = ((Match)matches[i]).id;
                if(Locator.getInstance().getCache().get(MyTeamRanks.getKey(mid)) == null) {
                    Locator.getInstance().getAPIClient().getMyTeamRanks(mid, new GetMyTeamRanksHandler());
                }
            }
        }
        // Every tab except the selected one gets the light font and gray colour. The selected tab
        // then gets the bold font and the T20 colour.
        for (int i = 0; i < _tabs.getTabCount(); i++ ) {
            if ( position == i ) continue;
            TextView tv = _tabTitlesTV.get(i);
            Typeface customFont = ResourcesCompat.getFont(this.getContext(), R.font.roboto_condensed_light);
            tv.setTypeface(customFont, Typeface.NORMAL);
            tv.setTextColor(ContextCompat.getColor(this.getContext(), R.color.colorGrayText));
        }
        TextView tv = _tabTitlesTV.get(position);
        Typeface customFont = ResourcesCompat.getFont(this.getContext(), R.font.roboto_condensed_bold);
        tv.setTypeface(customFont, Typeface.NORMAL);
        tv.setTextColor(ContextCompat.getColor(this.getContext(), R.color.colorT20));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Requests ranks for a match only while the Live page is showing. The reply goes to a
     * BackgroundAPIHandler rather than to the page-refreshing handler below.
     */
    void loadTeamRanks(String mid) {
        if(_pagesVP.getCurrentItem() == 1) {
            Locator.getInstance().getAPIClient().getMyTeamRanks(mid, new BackgroundAPIHandler(getFragmentManager()));
        }
    }

    /**
     * Handles the rank replies started by onPageSelected. It uses this fragment's fragment manager
     * and turns off the inherited loading flag.
     */
    class GetMyTeamRanksHandler extends BasicAPIHandler {
        GetMyTeamRanksHandler() {
            _fm = MyLeaguesFragment.this.getFragmentManager();
            _showLoading = false;
        }

        @Override
        public void onResponse() {
            // Both the Live and Completed pages are redrawn whichever tab made the request, each
            // only if the adapter returns it.
            MyLeaguesLiveFragment fg = (MyLeaguesLiveFragment)_pagesPA.getItem(1);
            if(fg != null) {
                fg.updateUI();
            }
            MyLeaguesCompletedFragment completedFg = (MyLeaguesCompletedFragment) _pagesPA.getItem(2);
            if(completedFg != null) {
                completedFg.updateUI();
            }
        }
    }

}
