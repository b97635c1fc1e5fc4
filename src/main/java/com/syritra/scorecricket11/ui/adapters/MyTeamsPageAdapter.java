package com.syritra.scorecricket11.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per team. Pages may be added after the pager has this adapter; the caller then calls
 * notifyDataSetChanged.
 */
public class MyTeamsPageAdapter extends FragmentPagerAdapter {

    List<Fragment> _fragments = new ArrayList<>();

    public MyTeamsPageAdapter(FragmentManager fm){ super(fm); }

    @Override
    public Fragment getItem(int position) {
        return this._fragments.get(position);
    }

    @Override
    public int getCount() {
        return this._fragments.size();
    }

    public void addFragment(Fragment fg){
        this._fragments.add(fg);
    }
}
