/*
 * Serves tabbed match pages from two parallel lists that addPage appends together, so title i
 * belongs to page i. The page count comes from the title list. setMatchList hands one MatchList to
 * every page, and each page filters it itself.
 */
package com.syritra.scorecricket11.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.syritra.scorecricket11.responses.MatchList;
import com.syritra.scorecricket11.ui.fragments.MatchPageFragment;

import java.util.ArrayList;
import java.util.List;

public class MatchPageAdapter extends FragmentPagerAdapter {

    List<String> _tabTitles = new ArrayList<>();
    List<MatchPageFragment> _pageFragments = new ArrayList<>();

    public MatchPageAdapter(FragmentManager fm){
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return this._pageFragments.get(position);
    }

    @Override
    public int getCount() {
        return this._tabTitles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this._tabTitles.get(position);
    }

    public void addPage(String title, MatchPageFragment page){
        this._tabTitles.add(title);
        this._pageFragments.add(page);
    }

    /**
     * Forwards the same list to each page in tab order.
     */
    public void setMatchList(MatchList ml){
        for(int i = 0; i < getCount(); i++){
            this._pageFragments.get(i).setMatchList(ml);
        }
    }




}
