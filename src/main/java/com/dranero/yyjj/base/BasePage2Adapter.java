/*
 * Feeds ViewPager2 from a list of fragment objects made up front. The page count and the fragment
 * at each position come straight from that list, so the list must not change while the pager shows
 * it.
 */
package com.dranero.yyjj.base;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

/**
 * ViewPager2 pages over a fixed list of fragments.
 */
public class BasePage2Adapter extends FragmentStateAdapter {

    private final List<BaseFragment> fragments;

    public BasePage2Adapter(@NonNull FragmentActivity activity, List<BaseFragment> fragments) {
        super(activity);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }
}
