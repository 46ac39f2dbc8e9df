package com.dranero.yyjj.ui.sub.record.adapter;

import android.view.View;
import android.widget.TextView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.base.BaseHolder;

/**
 * Row of item_record_charge: title and time on the left, amount on the right.
 */
public class RecordHolder extends BaseHolder {

    TextView tv_title;
    TextView tv_time;
    TextView tv_money;

    public RecordHolder(View itemView) {
        super(itemView);
        tv_title = itemView.findViewById(R.id.tv_title);
        tv_time = itemView.findViewById(R.id.tv_time);
        tv_money = itemView.findViewById(R.id.tv_money);
    }
}
