/*
 * Callbacks for a tapped item and for the item preselected on refresh.
 */
package com.dranero.yyjj.ui.sub.charge.adapter;

public interface OnItemSelect<T> {
    public void onSelect(T t, int position);

    public void onDefault(T t, int position);
}
