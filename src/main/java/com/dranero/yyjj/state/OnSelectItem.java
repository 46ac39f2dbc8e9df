/*
 * Callback for choosing an item, given without a position.
 */
package com.dranero.yyjj.state;

public interface OnSelectItem<T> {
    void onSelect(T t);
}
