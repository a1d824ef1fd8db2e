/*
 * Supplies a view pager with pages from two parallel lists, where fragment i is shown under title
 * i. Because the page count comes from the titles list, both lists must have the same length and
 * order. findFileFragment scans the pages for the first SelectFileFragment and falls back to the
 * fileFragment field when none of the pages is one.
 */
package com.cyrovia.md5.app.select.ui.main;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * A [FragmentPagerAdapter] that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {

    public final Context context;
    public List<Fragment> fragments;
    public List<String> titles;
    public SelectFileFragment fileFragment;

    public SectionsPagerAdapter(Context context, FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.context = context;
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public int getCount() {
        // getItem indexes fragments with positions up to this count, so a titles list longer than
        // fragments makes getItem throw IndexOutOfBoundsException.
        return titles.size();
    }

    public SelectFileFragment findFileFragment() {
        for (Fragment fragment : fragments) {
            if (fragment instanceof SelectFileFragment) {
                return (SelectFileFragment) fragment;
            }
        }
        // This class never assigns fileFragment, so the method returns null unless a caller has
        // set the field.
        return fileFragment;
    }
}
