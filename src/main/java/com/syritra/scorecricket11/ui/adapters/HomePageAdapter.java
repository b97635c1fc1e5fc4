package com.syritra.scorecricket11.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.syritra.scorecricket11.responses.MatchList;
import com.syritra.scorecricket11.ui.fragments.MatchPageFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The top-level pages of the home screen, in the order they are added.
 */
public class HomePageAdapter extends FragmentPagerAdapter {

    List<Fragment> _fragments = new ArrayList<>();

    public HomePageAdapter(FragmentManager fm){ super(fm); }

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

    /**
     * Hands the list to every match page; the other pages don't show it.
     */
    public void setMatchList(MatchList ml){
        for(int i = 0; i < getCount(); i++){
            if (this._fragments.get(i) instanceof MatchPageFragment)
                ((MatchPageFragment)this._fragments.get(i)).setMatchList(ml);
        }
    }
}
