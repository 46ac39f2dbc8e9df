/*
 * Binds points-spent rows. bind fills a RecordHolder with the description, the time and the points
 * shown as a negative amount. The cast in bind relies on getHolder always returning a
 * RecordHolder.
 */
package com.dranero.yyjj.ui.sub.record.adapter;

import android.content.Context;
import android.view.View;

import com.dranero.yyjj.base.BaseAdapter;
import com.dranero.yyjj.base.BaseHolder;
import com.dranero.yyjj.ui.sub.record.vo.RecordExpendVo;

/**
 * Points spent.
 */
public class ExpendecordAdapter extends BaseAdapter<RecordExpendVo> {

    public ExpendecordAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    protected void bind(BaseHolder holder, RecordExpendVo item, int position) {
        RecordHolder h = (RecordHolder) holder;
        h.tv_title.setText(item.getDescription());
        h.tv_time.setText(item.getCreateTime());
        // A point value of 30 shows as "-30点". A negative stored value would show with two minus
        // signs.
        h.tv_money.setText(String.format("-%s点", item.getPoint()));
    }

    @Override
    protected BaseHolder getHolder(View itemView, int viewType) {
        return new RecordHolder(itemView);
    }
}
