/*
 * Lists VIP plans as cards showing price, duration, an HTML description, an optional
 * struck-through original price and an optional second description, and keeps one card
 * highlighted. refresh stores the list, clears the remembered highlighted holder and reports the
 * item at defaultPosition through OnItemSelect.onDefault; the next bind of that position then
 * highlights its card. A tap reports the item through onSelect, reverts the previously highlighted
 * card and highlights the tapped one. select and unSelect toggle background, text color and a 1.1
 * scale, and unSelect reads the item stored in the row's tag to pick its background.
 */
package com.dranero.yyjj.ui.sub.charge.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.ui.sub.charge.vo.ChargeVipVo;

import java.util.List;

public class ChargeVipAdapter extends RecyclerView.Adapter<ChargeVipAdapter.ChargeHolder> {

    private List<ChargeVipVo> mList;
    private Context mContext;
    private OnItemSelect<ChargeVipVo> onItemSelect;
    /**
     * Holder currently drawn as selected; null lets the card at defaultPosition claim the
     * highlight on its next bind.
     */
    private ChargeHolder chargeHolder;
    private int defaultPosition;


    public ChargeVipAdapter(Context context, OnItemSelect<ChargeVipVo> onItemSelect) {
        this.mContext = context;
        this.onItemSelect = onItemSelect;
    }

    public void refresh(List<ChargeVipVo> chargeVipVoList) {
        this.mList = chargeVipVoList;
        // notifyDataSetChanged only schedules rebinding, so clearing chargeHolder right after it
        // still happens before any row is bound again.
        notifyDataSetChanged();
        chargeHolder = null;
        // The list must contain index defaultPosition, or this read throws.
        onItemSelect.onDefault(mList.get(defaultPosition), defaultPosition);
    }

    @NonNull
    @Override
    public ChargeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChargeHolder(LayoutInflater.from(mContext).inflate(R.layout.item_charge_vip, parent, false));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ChargeHolder holder, @SuppressLint("RecyclerView") int position) {
        ChargeVipVo chargeVipVo = mList.get(position);
        holder.tv_rmb.setText(chargeVipVo.getRmb());
        // dateType picks the unit appended to getExpireMonth: 1 day (日), 2 week (周), 3 months
        // (个月), 4 year (年); for example type 3 with value 6 shows 6个月. Any other type leaves
        // tv_time as it was.
        if (chargeVipVo.getDateType() == 1) {
            holder.tv_time.setText(String.format("%s日", chargeVipVo.getExpireMonth()));
        } else if (chargeVipVo.getDateType() == 2) {
            holder.tv_time.setText(String.format("%s周", chargeVipVo.getExpireMonth()));
        } else if (chargeVipVo.getDateType() == 3) {
            holder.tv_time.setText(String.format("%s个月", chargeVipVo.getExpireMonth()));
        } else if (chargeVipVo.getDateType() == 4) {
            holder.tv_time.setText(String.format("%s年", chargeVipVo.getExpireMonth()));
        }
        // The tag must be set before select or unSelect runs below, because unSelect reads it to
        // choose between the renew and plain backgrounds.
        holder.itemView.setTag(chargeVipVo);
        // The description is parsed as HTML markup, and a thin black shadow offset one pixel left
        // and one down is added to the title.
        holder.tv_title.setText(Html.fromHtml(chargeVipVo.getDescription()));
        holder.tv_title.setShadowLayer(0.5f, -1, 1, Color.BLACK);

        if (chargeHolder == null && position == defaultPosition) {
            chargeHolder = holder;
            select(holder);
        } else {
            unSelect(holder);
        }
        //isOriginal 为 1 时显示原价
        if (chargeVipVo.getIsOriginal() == 1) {
            holder.tv_originalRmb.setVisibility(View.VISIBLE);
            holder.tv_originalRmb.setText(String.format("原价¥%s", chargeVipVo.getOriginalRmb()));
            // OR-ing the strike-through flag keeps the view's other paint flags.
            holder.tv_originalRmb.setPaintFlags(holder.tv_originalRmb.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.tv_originalRmb.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(chargeVipVo.getDescription2())){
            holder.tv_description2.setText(chargeVipVo.getDescription2());
            holder.tv_description2.setVisibility(View.VISIBLE);
        }else {
            holder.tv_description2.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the list at the position captured when this row was bound.
                onItemSelect.onSelect(mList.get(position), position);
                if (chargeHolder != null) {
                    unSelect(chargeHolder);
                }
                chargeHolder = holder;
                select(holder);
            }
        });
    }

    private void select(ChargeHolder chargeHolder) {
        chargeHolder.ll_root.setBackgroundResource(R.mipmap.charge4);
        chargeHolder.tv_rmb_coin.setTextColor(Color.BLACK);
        chargeHolder.tv_rmb.setTextColor(Color.BLACK);
        chargeHolder.tv_time.setTextColor(Color.BLACK);
        chargeHolder.itemView.setScaleX(1.1f);
        chargeHolder.itemView.setScaleY(1.1f);
        chargeHolder.tv_title.setScaleX(1.1f);
        chargeHolder.tv_title.setScaleY(1.1f);
    }

    private void unSelect(ChargeHolder chargeHolder) {
        // Rows whose tagged item has getIfShowRenew equal to 1 get the charge24 background instead
        // of charge5 when not selected.
        ChargeVipVo chargeVipVo = (ChargeVipVo) chargeHolder.itemView.getTag();
        if (chargeVipVo != null && chargeVipVo.getIfShowRenew() == 1) {
            chargeHolder.ll_root.setBackgroundResource(R.mipmap.charge24);
        } else {
            chargeHolder.ll_root.setBackgroundResource(R.mipmap.charge5);
        }
        chargeHolder.tv_rmb_coin.setTextColor(Color.WHITE);
        chargeHolder.tv_rmb.setTextColor(Color.WHITE);
        chargeHolder.tv_time.setTextColor(Color.WHITE);
        // Scales are reset to 1 so a recycled card that select enlarged does not stay enlarged.
        chargeHolder.itemView.setScaleX(1f);
        chargeHolder.itemView.setScaleY(1f);
        chargeHolder.tv_title.setScaleX(1f);
        chargeHolder.tv_title.setScaleY(1f);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    public static class ChargeHolder extends RecyclerView.ViewHolder {
        RelativeLayout ll_root;
        TextView tv_title;
        TextView tv_rmb_coin;
        TextView tv_rmb;
        TextView tv_time;
        TextView tv_originalRmb;
        TextView tv_description2;

        public ChargeHolder(@NonNull View itemView) {
            super(itemView);
            ll_root = itemView.findViewById(R.id.ll_root);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_rmb_coin = itemView.findViewById(R.id.tv_rmb_coin);
            tv_rmb = itemView.findViewById(R.id.tv_rmb);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_originalRmb = itemView.findViewById(R.id.tv_originalRmb);
            tv_description2 = itemView.findViewById(R.id.tv_description2);
        }
    }


}
