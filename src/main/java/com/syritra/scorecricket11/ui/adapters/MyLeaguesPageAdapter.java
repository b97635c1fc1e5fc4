/*
 * Supplies a ViewPager with titled pages. addFragment appends a title and a fragment in one call.
 * The pager reads page i's fragment through getItem and its tab label through getPageTitle, and
 * takes the page count from the fragment list.
 */
package com.syritra.scorecricket11.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Titles and fragments are parallel lists; addFragment() keeps them the same length, so page i
 * shows title i.
 */
public class MyLeaguesPageAdapter extends FragmentPagerAdapter {

    List<String> _titles = new ArrayList<>();
    List<Fragment> _fragments = new ArrayList<>();

    public MyLeaguesPageAdapter(FragmentManager fm){ super(fm); }

    @Override
    public String getPageTitle(int position) {
        // An index at or past getCount throws IndexOutOfBoundsException from the list.
        return this._titles.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        return this._fragments.get(position);
    }

    @Override
    public int getCount() {
        return this._fragments.size();
    }

    public void addFragment(String title, Fragment fg){
        this._titles.add(title);
        this._fragments.add(fg);
    }
}
