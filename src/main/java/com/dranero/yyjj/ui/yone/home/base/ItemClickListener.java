/*
 * One click handler per holder that remembers the bound model, position and view type and forwards
 * clicks and more-data requests to an ItemClick callback.
 */
package com.dranero.yyjj.ui.yone.home.base;

import android.view.View;

import com.dranero.yyjj.ui.yone.home.vo.HomeVOWrapper;

public class ItemClickListener implements View.OnClickListener {

    public static int MORE_RESET = -1;
    public static int MORE_MORE = -2;

    public Object model;
    public int position;

    public int itemViewType;
    public ItemClick itemClick = null;
    public int moreType = MORE_MORE;

    public interface ItemClick {
        void itemClick(View view, Object t, int position, int viewType);

        void itemMoreData(int moreType, int viewType);
    }

    public abstract static class BaseItemLogic implements ItemClick {

        @Override
        public void itemMoreData(int moreType, int viewType) {

        }
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            // A HomeVOWrapper model is replaced by the object from provideMultiType before
            // dispatch, and the field keeps that value until the next bind.
            if (model instanceof HomeVOWrapper) {
                model = ((HomeVOWrapper) model).provideMultiType();
            }
            itemClick.itemClick(v, model, position, itemViewType);
        }
    }

    /**
     * Reports moreType, which starts as MORE_MORE, together with the stored view type.
     */
    public void gainData() {
        itemClick.itemMoreData(moreType, itemViewType);
    }
}
