/*
 * Binds paid-order rows. bind fills a RecordHolder with the product name, the time and the amount
 * prefixed with the yuan sign. The cast in bind only holds because getHolder always creates a
 * RecordHolder.
 */
package com.dranero.yyjj.ui.sub.record.adapter;

import android.content.Context;
import android.view.View;

import com.dranero.yyjj.base.BaseAdapter;
import com.dranero.yyjj.base.BaseHolder;
import com.dranero.yyjj.ui.sub.record.vo.RecordChargeVo;

/**
 * Paid orders.
 */
public class ChargeRecordAdapter extends BaseAdapter<RecordChargeVo> {

    public ChargeRecordAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    protected void bind(BaseHolder holder, RecordChargeVo item, int position) {
        RecordHolder h = (RecordHolder) holder;
        h.tv_title.setText(item.getProductName());
        h.tv_time.setText(item.getCreateTime());
        // String.format prints a null amount as "null", giving "¥null"; "12.50" gives "¥12.50".
        h.tv_money.setText(String.format("¥%s", item.getRmb()));
    }

    @Override
    protected BaseHolder getHolder(View itemView, int viewType) {
        return new RecordHolder(itemView);
    }
}
