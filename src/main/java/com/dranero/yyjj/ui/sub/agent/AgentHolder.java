/*
 * Holds four TextViews (phone, time, recharge, commission), each looked up once by id from the row
 * view, so binding code can set them without searching the view tree again.
 */
package com.dranero.yyjj.ui.sub.agent;

import android.view.View;
import android.widget.TextView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.base.BaseHolder;

public class AgentHolder extends BaseHolder {

    TextView tv_phone;
    TextView tv_time;
    TextView tv_recharge;
    TextView tv_commission;

    public AgentHolder(View itemView) {
        super(itemView);
        tv_phone = itemView.findViewById(R.id.tv_phone);
        tv_time = itemView.findViewById(R.id.tv_time);
        tv_recharge = itemView.findViewById(R.id.tv_recharge);
        tv_commission = itemView.findViewById(R.id.tv_commission);
    }
}
