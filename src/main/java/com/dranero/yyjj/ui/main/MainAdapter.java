/*
 * Supplies the main screen's tab pages by passing the given fragment list to the shared pager
 * adapter base, and adds no behaviour of its own.
 */
package com.dranero.yyjj.ui.main;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.dranero.yyjj.base.BaseFragment;
import com.dranero.yyjj.base.BasePage2Adapter;

import java.util.List;

/**
 * Pages of the main screen's tabs.
 */
public class MainAdapter extends BasePage2Adapter {

    public MainAdapter(@NonNull FragmentActivity activity, List<BaseFragment> fragments) {
        super(activity, fragments);
    }
}
