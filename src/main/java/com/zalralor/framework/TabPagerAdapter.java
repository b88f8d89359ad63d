/*
 * Pager adapter that keeps fragments and their tab titles in two parallel lists, where index i in
 * one belongs with index i in the other. addFragment appends to both, and the title lookups let
 * callers find a tab's fragment or position by its exact title string.
 */
package com.zalralor.framework;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> mFragments = new ArrayList<>();
    private final List<String> mFragmentTitles = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(Fragment fragment, String title) {
        mFragments.add(fragment);
        mFragmentTitles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    public Fragment getFragmentByTitle(String title){
        // Matching uses equals and takes the first occurrence, so with duplicate titles the
        // earlier fragment wins; without a match it returns null.
        int index = mFragmentTitles.contains(title) ? mFragmentTitles.indexOf(title) : -1;

        if(index != -1)
            return mFragments.get(index);
        else
            return null;
    }

    public int getPositionByTitle(String title){
        // Returns -1 when no title matches, which callers check before selecting a tab.
        return mFragmentTitles.contains(title) ? mFragmentTitles.indexOf(title) : -1;
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // An index outside 0 to getCount()-1 throws IndexOutOfBoundsException, as getItem does.
        return mFragmentTitles.get(position);
    }



}
