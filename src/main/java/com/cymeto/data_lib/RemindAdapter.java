/*
 * Serves fragments from the given list by position, so the page count and order follow that list.
 * The list is held by reference, not copied.
 */
package com.cymeto.data_lib;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter that still calls setUserVisibleHint (LineFragment / SettingFragment load on it).
 */
public class RemindAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragmentList;

    @SuppressWarnings("deprecation")
    public RemindAdapter(FragmentManager fm, Context context, List<Fragment> fragmentList) {
        // The legacy behavior makes the pager toggle each fragment's visible hint, instead of
        // capping every fragment except the current one below RESUMED.
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }
}
