/*
 * Shows a dialog where the user pages through their saved teams for a match and confirms one for a
 * contest, or moves on to creating a new team. The factory packs the match, contest and team ids
 * into arguments; onCreate reads them, and onCreateView reads the user's joined info for the match
 * from the shared cache and fills a pager with preview pages. When a team id is given, the pager
 * holds only that team's page. onPageSelected keeps the page dots, the alias label, the confirm
 * button and the arrows in step with the current page. Choices go back to the host activity as
 * "buttonClick" Uris through OnFragmentInteractionListener, which onAttach requires the host to
 * implement.
 */
package com.syritra.scorecricket11.ui.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syritra.scorecricket11.R;
import com.syritra.scorecricket11.core.CONSTANTS;
import com.syritra.scorecricket11.core.Locator;
import com.syritra.scorecricket11.responses.MyContest;
import com.syritra.scorecricket11.responses.MyContests;
import com.syritra.scorecricket11.responses.Team;
import com.syritra.scorecricket11.ui.adapters.MyTeamsPageAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChooseTeamDialogFragment extends DialogFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Command segments placed after "buttonClick" in the Uris sent to the listener; the contest id
     * and, for a chosen team, the team id follow them.
     */
    public static final String CMD_CREATE_TEAM = "create-team";
    public static final String CMD_TEAM_CHOSEN = "team-chosen";

    public static final String FRAGMENT_TAG = "choose-team-dialog-fragment";
    public static final String TAG = ChooseTeamDialogFragment.class.getSimpleName();

    public static final String EXTRA_MATCH_ID = "match-id";
    public static final String EXTRA_CONTEST_ID = "contest-id";
    public static final String EXTRA_TEAM_ID = "team-id";
    Button _confirmTeamBtn;
    TextView _teamAlias;

    String _matchId;
    String _contestId;

    MyContest _myContest;
    /**
     * Its length sets the mode used by onCreateView, onPageSelected and onClick: zero means browse
     * all of the user's teams, anything longer pins the dialog to this one team.
     */
    String _teamId;
    MyTeamsPageAdapter _teamsPA;
    ViewPager _teamsVP;

    private OnFragmentInteractionListener _listener;
    /**
     * Filled in layout order in onCreateView, so list index i is the dot for pager position i; six
     * views in all, and pager positions index straight into this list.
     */
    List<ImageView> _pageIndicatorsIV = new ArrayList<>();
    private ImageButton _leftButton;
    private ImageButton _rightButton;

    public ChooseTeamDialogFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @return A new instance of fragment ChooseTeamDialogFragment.
     */
    public static ChooseTeamDialogFragment newInstance(String matchId, String contestId, String teamId) {
        // Ids go in the arguments bundle rather than fields, so they survive when the framework
        // rebuilds the fragment through the empty constructor.
        ChooseTeamDialogFragment ctdf = new ChooseTeamDialogFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_MATCH_ID, matchId);
        args.putString(EXTRA_CONTEST_ID, contestId);
        args.putString(EXTRA_TEAM_ID, teamId);
        ctdf.setArguments(args);

        return ctdf;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _matchId = getArguments().getString(EXTRA_MATCH_ID);
        _contestId = getArguments().getString(EXTRA_CONTEST_ID);
        _teamId = getArguments().getString(EXTRA_TEAM_ID);
        // No title bar and the current theme; setCancelable lets back or an outside tap dismiss
        // the dialog without sending any command.
        setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
        setCancelable(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_choose_team_dialog, container, false);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.s11_dialog_error);

        _teamsVP = (ViewPager) v.findViewById(R.id.vp_teams);
        _teamsPA = new MyTeamsPageAdapter(getChildFragmentManager());

        _confirmTeamBtn = v.findViewById(R.id.btn_confirm);
        _confirmTeamBtn.setOnClickListener(this);

        getDialog().setTitle("Select a Team");

        // MyContests must already be cached with joined info for this match; its team id list sets
        // the page count and maps pager positions back to team ids.
        MyContests myc = (MyContests) Locator.getInstance().getCache().get(MyContests.getKey());
        _myContest = myc.getJoinedInfo(_matchId);
        List<String> teams = _myContest.getTeams();

        _teamAlias = v.findViewById(R.id.tv_team_name);

        _pageIndicatorsIV.add((ImageView)v.findViewById(R.id.iv_page_indicator_1));
        _pageIndicatorsIV.add((ImageView)v.findViewById(R.id.iv_page_indicator_2));
        _pageIndicatorsIV.add((ImageView)v.findViewById(R.id.iv_page_indicator_3));
        _pageIndicatorsIV.add((ImageView)v.findViewById(R.id.iv_page_indicator_4));
        _pageIndicatorsIV.add((ImageView)v.findViewById(R.id.iv_page_indicator_5));
        _pageIndicatorsIV.add((ImageView)v.findViewById(R.id.iv_page_indicator_6));

        _leftButton = v.findViewById(R.id.ib_button_left);
        _rightButton = v.findViewById(R.id.ib_button_right);

        // Browse mode adds one page per team in list order, so page i previews teams.get(i).
        if (_teamId.length() == 0) {
            for (int i = 0; i < teams.size(); i++) {
                _teamsPA.addFragment(TeamPreviewFragment.newInstance(teams.get(i), _matchId));
            }
            // Fewer than six teams: add a last page offering to create a team
            if (teams.size() < CONSTANTS.MAX_TEAMS) {
                // The extra page takes the first team id only so a preview fragment can be built;
                // showCreateTeam receives this fragment, and the btn_create_team click is handled
                // in onClick here. For example, 3 teams below the limit give 4 pages, the fourth
                // being the create-team page.
                TeamPreviewFragment fg = TeamPreviewFragment.newInstance(teams.get(0), _matchId);
                fg.showCreateTeam(this);

                _teamsPA.addFragment(fg);
            }
        } else {
            _teamsPA.addFragment(TeamPreviewFragment.newInstance(_teamId, _matchId));
        }

        // Arrows start hidden and are shown again only when there is more than one page.
        _leftButton.setVisibility(View.GONE);
        _rightButton.setVisibility(View.GONE);

        // A single page keeps zero dots; otherwise one dot per page. For example, 4 pages keep
        // dots 0 to 3 and hide dots 4 and 5.
        int indicatorCount = 0;
        if (_teamsPA.getCount() > 1) {
            indicatorCount = _teamsPA.getCount();
            _leftButton.setVisibility(View.VISIBLE);
            _rightButton.setVisibility(View.VISIBLE);
        }

        for (int i = indicatorCount; i < _pageIndicatorsIV.size(); i++) {
            _pageIndicatorsIV.get(i).setVisibility(View.GONE);
        }

        _teamsPA.notifyDataSetChanged();
        // Called by hand so the first page gets its dot, alias, confirm button and hidden left
        // arrow before any swipe happens.
        onPageSelected(0);

        _teamsVP.addOnPageChangeListener(this);
        _teamsVP.setAdapter(_teamsPA);
        return v;
    }

    @Override
    public void onClick(View v) {
        // Every Uri starts with the "buttonClick" segment and then the command and ids, e.g.
        // buttonClick/team-chosen/<contestId>/<teamId>.
        Uri.Builder builder = new Uri.Builder().appendPath("buttonClick");

        // btn_create_team is not in this layout; it comes from the create-team preview page that
        // was given this fragment as its listener.
        if (v.getId() == R.id.btn_create_team) {
            dismiss();
            // Goes through onButtonPressed, which skips the call when no listener is attached.
            onButtonPressed(builder.appendPath(CMD_CREATE_TEAM).appendPath(_contestId).build());
        } else if (v.getId() == R.id.btn_confirm) {
            dismiss();

            String s;
            if (_teamId.length() == 0) {
                // The pager position is also the team list index because pages were added in list
                // order; confirm is invisible on the create-team page, so only real team positions
                // reach here.
                s = _myContest.getTeams().get(_teamsVP.getCurrentItem());
            } else {
                s = _teamId;
            }

            _listener.onFragmentInteraction(builder.appendPath(CMD_TEAM_CHOSEN).appendPath(_contestId).appendPath(s).build());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Requiring the host to implement the listener makes a wrong host fail at attach time, not
        // on the first click.
        if (context instanceof OnFragmentInteractionListener) {
            _listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no reference to the detached activity is kept; onButtonPressed checks for
        // this null.
        _listener = null;
    }

    public void onButtonPressed(Uri uri) {
        if (_listener != null) {
            _listener.onFragmentInteraction(uri);
        }
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // All dots are cleared first, so only the current page's dot ends up selected.
        for (int i = 0; i < _pageIndicatorsIV.size(); i++) {
            _pageIndicatorsIV.get(i).setSelected(false);
        }

        _pageIndicatorsIV.get(position).setSelected(true);

        // Pinned mode has one page, so the alias comes from the cached Team for _teamId whatever
        // the position.
        if (_teamId.length() > 0) {

            Team t = (Team) Locator.getInstance().getCache().get(Team.getKey(_teamId));

            setTeamAlias(t.alias);

            // getItem returns the fragment added at this position, and refresh redraws that
            // preview.
            TeamPreviewFragment tg = (TeamPreviewFragment) _teamsPA.getItem(position);
            tg.refresh();

            _confirmTeamBtn.setVisibility(View.VISIBLE);

        } else {
            // Positions past the end of the team list can only be the appended create-team page.
            if (position < _myContest.getTeams().size()) {
                String tid = _myContest.getTeams().get(position);
                Team t = (Team) Locator.getInstance().getCache().get(Team.getKey(tid));

                setTeamAlias(t.alias);

                TeamPreviewFragment tg = (TeamPreviewFragment) _teamsPA.getItem(position);
                tg.refresh();

                _confirmTeamBtn.setVisibility(View.VISIBLE);
            } else { // past the last team: the create-team page
                setTeamAlias("");
                _confirmTeamBtn.setVisibility(View.INVISIBLE);
            }
        }

        // Both arrows are shown, then hidden at the ends with INVISIBLE, which keeps their layout
        // space. For example, with 4 pages, position 3 hides the right arrow; with one page both
        // are hidden.
        _leftButton.setVisibility(View.VISIBLE);
        _rightButton.setVisibility(View.VISIBLE);

        // Check edge cases
        if (position == 0) {
            _leftButton.setVisibility(View.INVISIBLE);
        }

        if (position == (_teamsPA.getCount() - 1)) {
            _rightButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * A non-null alias is shown as converted by CONSTANTS.getTeamName; null hides the label but
     * keeps its space and leaves the old text in place.
     */
    void setTeamAlias(String alias) {
        _teamAlias.setVisibility(View.VISIBLE);
        if (alias == null) {
           _teamAlias.setVisibility(View.INVISIBLE);
        } else {
            _teamAlias.setText(CONSTANTS.getTeamName(alias));
        }
    }
}
