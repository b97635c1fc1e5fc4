package com.syritra.scorecricket11.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * One page per player role, titled with the role's code. The titled page list is the one of
 * MyLeaguesPageAdapter; only the argument order of addFragment differs.
 */
public class PlayerPageAdapter extends MyLeaguesPageAdapter {

    public PlayerPageAdapter(FragmentManager fm){ super(fm); }

    public void addFragment(Fragment fg, String title){
        addFragment(title, fg);
    }
}
