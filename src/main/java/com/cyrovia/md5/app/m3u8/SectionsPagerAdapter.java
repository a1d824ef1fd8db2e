/*
 * Supplies the download screen's four pages and their tab titles. TAB_TITLES sets the page count
 * and the titles, and getItem maps each position to a fragment. Page 0 is cached so M3U8Activity
 * can reach the same TaskFragment again.
 */
package com.cyrovia.md5.app.m3u8;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.szn.xmt.R;

/**
 * A [FragmentPagerAdapter] that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {

    /**
     * The array length is the page count, and its order has to match the positions used in
     * getItem.
     */
    @StringRes
    public static final int[] TAB_TITLES = new int[]{R.string.m3u8_tab_1, R.string.m3u8_tab_2,
            R.string.m3u8_tab_3, R.string.m3u8_tab_4};
    public final Context context;
    /**
     * Kept so that repeated getItem(0) calls, including the one from M3U8Activity.onNewIntent,
     * return one instance.
     */
    public TaskFragment taskFragment;

    public SectionsPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // getItem is called to instantiate the fragment for the given page.
        if (position == 0) {
            // Only page 0 is cached; pages 1 and 2 get a new fragment on every call, and position
            // 3 or any higher value falls through to LocalM3u8Fragment.
            if (taskFragment == null) {
                taskFragment = new TaskFragment();
            }
            return taskFragment;
        } else if (position == 1) {
            return DowningFragment.newInstance(1);
        } else if (position == 2) {
            return DownEndFragment.newInstance(2);
        } else {
            return LocalM3u8Fragment.newInstance();
        }
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // A position outside 0 to 3 throws ArrayIndexOutOfBoundsException here.
        return context.getResources().getString(TAB_TITLES[position]);
    }

    @Override
    public int getCount() {
        // Show 4 total pages.
        return TAB_TITLES.length;
    }
}
