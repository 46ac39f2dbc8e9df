/*
 * Binds each knowledge item to a row: title, description, a lock icon, and a cover image loaded by
 * Glide as a bitmap. The lock icon shows only when the item's ifShow flag is false, and in that
 * case the cover is also blurred. Tapping a row either opens the item's video URL or posts an
 * EventBus message for a two-button tip dialog whose right button leads to the charge page. The
 * image view's tag holds the bound item, so a late image result for a recycled row is ignored.
 */
package com.dranero.yyjj.ui.knowledge.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dranero.yyjj.base.BaseAdapter;
import com.dranero.yyjj.base.BaseHolder;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.ui.knowledge.KnowledgeVo;
import com.dranero.yyjj.utils.JumpUtils;
import com.dranero.yyjj.utils.UIUtils;
import com.veltatix.base.utils.ImageUtils;
import com.zentazo.lib_base.eventBus.YOneEventMsgEvent;
import com.zentazo.lib_base.eventBus.YOnePostResultDlg;
import com.zentazo.lib_base.eventBus.YoneEventTipDialogVO;

import org.greenrobot.eventbus.EventBus;

public class KnowledgeAdapter extends BaseAdapter<KnowledgeVo> {
    public KnowledgeAdapter(Context context, int layout_id) {
        super(context, layout_id);
    }

    @Override
    protected void bind(BaseHolder holder, KnowledgeVo item, int position) {
        // The cast holds because getHolder always creates a KnowledgeHolder.
        KnowledgeHolder knowledgeHolder = (KnowledgeHolder) holder;

        knowledgeHolder.tv_content.setText(item.getDescription());
        knowledgeHolder.tv_title.setText(item.getTitle());

        if (item.isIfShow()) {
            knowledgeHolder.iv_lock.setVisibility(View.GONE);
        } else {
            knowledgeHolder.iv_lock.setVisibility(View.VISIBLE);
        }

        // The tag must be set before the load starts. When the row is rebound to another item, the
        // tag changes and the older callback's reference comparison makes it return without
        // touching the view.
        knowledgeHolder.iv_img.setTag(item);
        Glide.with(mContext)
                .asBitmap()
                .load(item.getCoverUrl())
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        if (knowledgeHolder.iv_img.getTag() != item) {
                            return;
                        }
                        if (item.isIfShow()) {
                            knowledgeHolder.iv_img.setImageBitmap(resource);
                        } else {//未解锁   做高斯模糊显示

                            // If the blur returns null, nothing is set, and the view keeps
                            // whatever bitmap it showed before.
                            Bitmap result = ImageUtils.fastBlur(resource, 1f, 8);

                            if (result != null) {
                                knowledgeHolder.iv_img.setImageBitmap(result);
                            }
                        }
                    }
                });

        knowledgeHolder.itemView.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Locked items and unlocked items with an empty or null video URL both get the
                // dialog, which shows the item's own message with the charge tip type.
                if (!item.isIfShow() || TextUtils.isEmpty(item.getVideoUrl())) {
                    EventBus.getDefault().post(YOneEventMsgEvent.buildTextBtnWithLeftBtn(
                            item.getMessage(),
                            "系统提示",
                            "取消",
                            YoneEventTipDialogVO.EventTipConstant.TIPTXT_CHARGE,
                            new YOnePostResultDlg.YoneTipDialogClickListener() {
                                @Override
                                public void onLeftClick(Dialog dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void onRightClick(Dialog dialog) {
                                    // The dialog is dismissed first, then the charge page is
                                    // opened from the adapter's context.
                                    dialog.dismiss();
                                    JumpUtils.jump(mContext, "PAGE_CHARGE");

                                }

                            }
                    ));
                } else if (item.isIfShow() && !TextUtils.isEmpty(item.getVideoUrl())) {
                    UIUtils.openInChrome(mContext, item.getVideoUrl());
                }
            }
        });
    }

    @Override
    protected KnowledgeHolder getHolder(View v, int viewType) {
        return new KnowledgeHolder(v);
    }
}
