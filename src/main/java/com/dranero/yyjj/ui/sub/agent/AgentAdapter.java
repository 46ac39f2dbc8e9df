/*
 * Binds each AgentRechargeItem's phone, recharge date, recharge amount and commission into an
 * AgentHolder. BaseAdapter supplies the list handling behind AgentActivity's refresh and loadMore
 * calls.
 */
package com.dranero.yyjj.ui.sub.agent;

import android.content.Context;
import android.view.View;

import com.dranero.yyjj.base.BaseAdapter;
import com.dranero.yyjj.base.BaseHolder;
import com.dranero.yyjj.ui.sub.agent.vo.AgentRechargeItem;

public class AgentAdapter extends BaseAdapter<AgentRechargeItem> {

    public AgentAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    protected void bind(BaseHolder baseHolder, AgentRechargeItem agentRechargeItem, int position) {
        // The cast holds because getHolder below returns an AgentHolder for every view type.
        AgentHolder holder = (AgentHolder) baseHolder;

        holder.tv_phone.setText(agentRechargeItem.getPhone());
        holder.tv_time.setText(agentRechargeItem.getRechargeDate());
        holder.tv_recharge.setText(agentRechargeItem.getRecharge());
        holder.tv_commission.setText(agentRechargeItem.getCommission());
    }

    @Override
    protected AgentHolder getHolder(View v, int viewType) {
        return new AgentHolder(v);
    }
}
