/*
 * A dialog that pages through the user's teams for one match. onCreateView shows a loading dialog,
 * takes the team ids for the match from the cached MyContests, and requests each team from the API
 * client. Each handler response decrements a shared counter. When the counter reaches zero, the
 * loading dialog is dismissed, one TeamPreviewFragment page is added per team, the arrows and
 * indicator dots show only for more than one team, and page 0 is selected. onPageSelected reads
 * the selected Team from the cache to set the title, marks its dot and refreshes its page.
 */
package com.syritra.scorecricket11.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syritra.scorecricket11.R;
import com.syritra.scorecricket11.core.APIHandlers.BackgroundAPIHandler;
import com.syritra.scorecricket11.core.DialogManager;
import com.syritra.scorecricket11.core.Locator;
import com.syritra.scorecricket11.responses.MyContest;
import com.syritra.scorecricket11.responses.MyContests;
import com.syritra.scorecricket11.responses.Team;
import com.syritra.scorecricket11.ui.adapters.MyTeamsPageAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyTeamsDialogFragment extends DialogFragment
        implements ViewPager.OnPageChangeListener {
    private static final String ARG_MATCH_ID = "param1";

    private static final String TAG = MyTeamsDialogFragment.class.getSimpleName();

    private String _matchId;

    /**
     * The team ids, in page order; the same index selects the page, its cached Team and its
     * indicator dot.
     */
    List<String> _tids;

    /**
     * The number of team requests not yet answered; the pages are built only when this reaches
     * zero.
     */
    private int _pendingResponses;

    public static final String FRAGMENT_TAG = "my-teams-dialog-fragment";

    TextView _teamAlias;
    private ViewPager _teamsVP;
    private MyTeamsPageAdapter _teamsPA;
    /**
     * The six indicator dots in layout order; dot i stands for page i.
     */
    List<ImageView> _pageIndicatorsIV = new ArrayList<ImageView>();
    private ImageButton _leftButton;
    private ImageButton _rightButton;

    public MyTeamsDialogFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param matchId MatchId.
     * @return A new instance of fragment MyTeamsDialogFragment.
     */
    public static MyTeamsDialogFragment newInstance(String matchId) {
        MyTeamsDialogFragment fragment = new MyTeamsDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MATCH_ID, matchId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            _matchId = getArguments().getString(ARG_MATCH_ID);
        }

        // No title bar is shown, and a touch outside or the back key closes the dialog.
        setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
        setCancelable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_teams_dialog,
                container, false);

        getDialog().getWindow().setBackgroundDrawableResource(
                R.drawable.s11_dialog_error );

        _teamsVP = (ViewPager) v.findViewById(R.id.vp_my_teams_90);
        // Pages are nested fragments, so they use the child fragment manager.
        _teamsPA = new MyTeamsPageAdapter(getChildFragmentManager());
        _teamsVP.addOnPageChangeListener(this);

        _teamsVP.setAdapter(_teamsPA);

        _leftButton = (ImageButton) v.findViewById(R.id.ib_button_left);
        _rightButton = (ImageButton) v.findViewById(R.id.ib_button_right);

        _teamAlias = (TextView) v.findViewById(R.id.tv_team_name);

        _pageIndicatorsIV.add( (ImageView) v.findViewById(R.id.iv_page_indicator_1) );
        _pageIndicatorsIV.add( (ImageView) v.findViewById(R.id.iv_page_indicator_2) );
        _pageIndicatorsIV.add( (ImageView) v.findViewById(R.id.iv_page_indicator_3) );
        _pageIndicatorsIV.add( (ImageView) v.findViewById(R.id.iv_page_indicator_4) );
        _pageIndicatorsIV.add( (ImageView) v.findViewById(R.id.iv_page_indicator_5) );
        _pageIndicatorsIV.add( (ImageView) v.findViewById(R.id.iv_page_indicator_6) );

        // Shown before any request is sent; it is dismissed either just below when there are no
        // teams, or by the last response.
        Locator.getInstance().getDialogManager().showDialog(
                DialogManager.DialogType.k_eLoading, getFragmentManager(),
                "", getString(R.string.message_fetching_teams));

        // MyContests must already be in the cache with joined info for _matchId, since both
        // results are used without checks.
        MyContests mcs = (MyContests) Locator.getInstance().getCache().get(MyContests.getKey());
        MyContest mc = mcs.getJoinedInfo(_matchId);

        _tids = mc.getTeams();

        // Set before any request is sent so it counts all of them. With no team ids, no request is
        // sent and onGetTeamResponse never runs, so the loading dialog is dismissed here.
        _pendingResponses = _tids.size();
        for( int i = 0; i < _tids.size(); i++ ) {
            Locator.getInstance().getAPIClient().getTeam(
                    _tids.get(i),
                    new GetTeamAPIHandler() );
        }
        if( _pendingResponses == 0 )
            Locator.getInstance().getDialogManager().dismissDialog(DialogManager.DialogType.k_eLoading);
        return v;
    }

    /**
     * Called once per team response. Only the last one builds the pages, so partial results never
     * show. Example: three ids set the counter to 3, and the third response takes it to 0 and
     * builds three pages.
     */
    void onGetTeamResponse() {
        _pendingResponses--;
        if( _pendingResponses == 0 ) {
            Locator.getInstance().getDialogManager().dismissDialog(DialogManager.DialogType.k_eLoading);
            for (int i = 0; i < _tids.size(); i++) {
                _teamsPA.addFragment(TeamPreviewFragment.newInstance(_tids.get(i), _matchId));
            }

            // Both arrows are hidden first and shown again only when there is more than one team.
            _leftButton.setVisibility(View.GONE);
            _rightButton.setVisibility(View.GONE);

            // With one team the count stays 0, so all six dots hide; with three teams, dots 3 to 5
            // hide and dots 0 to 2 stay.
            int indicatorCount = 0;
            if( _tids.size() > 1 ) {
                indicatorCount = _tids.size();
                _leftButton.setVisibility(View.VISIBLE);
                _rightButton.setVisibility(View.VISIBLE);
            }

            for( int i = indicatorCount; i < _pageIndicatorsIV.size(); i++ ) {
                _pageIndicatorsIV.get(i).setVisibility(View.GONE);
            }

            _teamsPA.notifyDataSetChanged();

            // ViewPager does not call onPageSelected for the first page, so it is called here to
            // set the title and the first dot.
            onPageSelected(0);
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Each team's Team object must be in the cache under Team.getKey(tid), because its alias
        // is read without a null check.
        String tid = _tids.get(position);
        Team t = (Team) Locator.getInstance().getCache().get(Team.getKey(tid));
        setTeamAlias(t.alias);

        // Every dot is cleared before the current one is set, so only one dot is marked at a time.
        for( int i = 0; i < _pageIndicatorsIV.size(); i++ ) {
            _pageIndicatorsIV.get(i).setSelected(false);
        }

        _pageIndicatorsIV.get(position).setSelected(true);

        if( position < _tids.size() ) {
            TeamPreviewFragment tg = (TeamPreviewFragment) _teamsPA.getItem(position);
            tg.refresh();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    void setTeamAlias(String alias) {
        // T1 to T6 map to "Team n (Tn)"; for example T3 gives "Team 3 (T3)". Any other alias
        // leaves the current text unchanged.
        switch (alias) {
            case "T1":
                _teamAlias.setText(String.format("Team %d (%s)", 1, alias));
                break;
            case "T2":
                _teamAlias.setText(String.format("Team %d (%s)", 2, alias));
                break;
            case "T3":
                _teamAlias.setText(String.format("Team %d (%s)", 3, alias));
                break;
            case "T4":
                _teamAlias.setText(String.format("Team %d (%s)", 4, alias));
                break;
            case "T5":
                _teamAlias.setText(String.format("Team %d (%s)", 5, alias));
                break;
            case "T6":
                _teamAlias.setText(String.format("Team %d (%s)", 6, alias));
                break;
        }
    }

    /**
     * An inner class so each response can reach the enclosing fragment's counter through
     * onGetTeamResponse.
     */
    class GetTeamAPIHandler extends BackgroundAPIHandler {
        public GetTeamAPIHandler() {
            super(MyTeamsDialogFragment.this.getFragmentManager());
        }

        @Override
        public void onResponse() {
           onGetTeamResponse();
        }
    }
}
