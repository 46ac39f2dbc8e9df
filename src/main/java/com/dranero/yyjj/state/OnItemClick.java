/*
 * Callback for choosing an item, given with its position.
 */
package com.dranero.yyjj.state;

public interface OnItemClick<T> {
    void onSelect(T t,int position);
}
