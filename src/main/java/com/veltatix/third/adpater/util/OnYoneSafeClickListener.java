package com.veltatix.third.adpater.util;

import com.dranero.yyjj.state.OnSafeClickListener;

/**
 * The app's debounced click listener (clicks within 500 ms are dropped) under the adapter
 * library's name; subclasses implement onSafeClick(View).
 */
public abstract class OnYoneSafeClickListener extends OnSafeClickListener {
}
