/*
 * Fills a profile screen from the UserData in the shared cache, and starts a user fetch on every
 * resume whose handler repaints the screen when the reply arrives. Logging out clears the User and
 * restarts at LoginActivity in a fresh task. updateUI is the one place that writes the text views,
 * and it needs both cached data and a created view.
 */
package com.syritra.scorecricket11.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syritra.scorecricket11.LoginActivity;
import com.syritra.scorecricket11.R;
import com.syritra.scorecricket11.core.APIHandlers.BasicAPIHandler;
import com.syritra.scorecricket11.core.Locator;
import com.syritra.scorecricket11.core.User;
import com.syritra.scorecricket11.responses.UserData;

import java.text.NumberFormat;

/**
 * The signed-in user's profile as the server has it, refreshed from the server each time the page
 * resumes, and the log-out button.
 */
public class ProfilePageFragment extends Score11Fragment implements View.OnClickListener {
    private static final String ARG_TITLE = "title";
    private static final String ARG_PARAM2 = "param2";

    TextView _nameTV, _phoneTV, _emailTV;
    TextView _coinsEarnedTV, _coinsRedeemedTV, _contestsPlayedTV, _contestsWonTV;

    public ProfilePageFragment() {
    }

    public static ProfilePageFragment newInstance(String title, String param2) {
        ProfilePageFragment fragment = new ProfilePageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile_page, container, false);
        _nameTV = (TextView) v.findViewById(R.id.tv_profile_name);
        _phoneTV = (TextView) v.findViewById(R.id.tv_profile_phone);
        _emailTV = (TextView) v.findViewById(R.id.tv_profile_email);
        _coinsEarnedTV = (TextView) v.findViewById(R.id.tv_profile_coins_earned);
        _coinsRedeemedTV = (TextView) v.findViewById(R.id.tv_profile_coins_redeemed);
        _contestsPlayedTV = (TextView) v.findViewById(R.id.tv_profile_contests_played);
        _contestsWonTV = (TextView) v.findViewById(R.id.tv_profile_contests_won);
        v.findViewById(R.id.btn_logout).setOnClickListener(this);
        // Shows whatever is already cached at once, before the fetch started in onResume replies.
        updateUI();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is made while the fragment is attached, so its constructor can take the
        // fragment manager; each resume starts one request.
        Locator.getInstance().getAPIClient().getUser(new GetUserAPIHandler());
    }

    /**
     * Shows the UserData cached by login or getUser; nothing while none is cached.
     */
    void updateUI() {
        UserData ud = (UserData) Locator.getInstance().getCache().get(UserData.getKey());
        // _nameTV stands for all seven views, since onCreateView sets them together. A reply that
        // arrives before the view exists is skipped here and shown later by onCreateView's own
        // call.
        if (ud == null || _nameTV == null)
            return;
        // The number format of the default locale adds grouping: for example, 12345 coins show as
        // 12,345 in an English locale.
        NumberFormat nf = NumberFormat.getNumberInstance();
        _nameTV.setText(ud.displayName);
        _phoneTV.setText(ud.phone);
        _emailTV.setText(ud.email);
        _coinsEarnedTV.setText(nf.format(ud.coinsEarned));
        _coinsRedeemedTV.setText(nf.format(ud.coinsRedeemed));
        _contestsPlayedTV.setText(nf.format(ud.contestsPlayed));
        _contestsWonTV.setText(nf.format(ud.contestsWon));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_logout) {
            User.getInstance().logout();
            Intent i = new Intent(getActivity(), LoginActivity.class);
            // CLEAR_TASK together with NEW_TASK empties the whole task, so Back on the login
            // screen cannot return to the signed-in screens.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            getActivity().finish();
        }
    }

    /**
     * An inner class, so onResponse can call this fragment's updateUI.
     */
    class GetUserAPIHandler extends BasicAPIHandler {
        GetUserAPIHandler() {
            _fm = getFragmentManager();
            _showLoading = false;
        }

        @Override
        public void onResponse() {
            updateUI();
        }
    }
}
