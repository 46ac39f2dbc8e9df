/*
 * Builds the row holders of a home list and the card holders for the lists nested inside some
 * rows. A function row shows icons, a lock badge and a free badge from a HomeFunItem. A study row
 * and a draft row each own a nested RecyclerView, whose BaseListAdapter creates its inner cards
 * through InnerVHolderFactory. A click on a nested card is copied onto the outer holder's
 * onItemClickListener as model, position and item view type before its onClick runs, so one
 * listener serves both levels. On every bind, the study and draft rows pass the shared
 * IVHolderNoticeCallback a callback tagged with their view type, which later makes the nested list
 * take the data again.
 */
package com.dranero.yyjj.ui.yone.home;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.dranero.yyjj.R;
import com.dranero.yyjj.ui.yone.home.base.BaseListAdapter;
import com.dranero.yyjj.ui.yone.home.base.BaseVHolder;
import com.dranero.yyjj.ui.yone.home.base.ItemClickListener;
import com.dranero.yyjj.ui.yone.home.vo.HomeVOWrapper;
import com.dranero.yyjj.ui.yone.util.DraftsHelper;
import com.dranero.yyjj.ui.yone.util.ItemDecoration;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

/**
 * Serves only to group the nested static holder classes; it declares no fields or methods of its
 * own.
 */
public class HomeHolder {
    /**
     * Row for type_func. Every value comes from the HomeFunItem returned by
     * item.provideMultiType(), so binding any other item kind fails with a ClassCastException.
     */
    static class ItemHomeViewHolder extends BaseVHolder<HomeVOWrapper> {
        ImageView mYoneItemHomeTv;
        ImageView mYoneItemHomeLockTv;
        ImageView mYoneItemHomeBgTv;
        ImageView mYoneFreeItem;
        TextView item_home_tubTitle;

        public ItemHomeViewHolder(Context context, ViewGroup parent, HomeVHolderFactory.IVHolderNoticeCallback mNoticeCallback) {
            super(context, parent, R.layout.item_yone_home_func_adapter);
            mYoneItemHomeTv = itemView.findViewById(R.id.item_yone_home_tv);
            mYoneItemHomeLockTv = itemView.findViewById(R.id.iv_home_icon_lock);
            mYoneItemHomeBgTv = itemView.findViewById(R.id.iv_home_icon_bg);
            mYoneFreeItem = itemView.findViewById(R.id.iv_home_icon_free);
            item_home_tubTitle = itemView.findViewById(R.id.item_home_tubTitle);
        }

        @Override
        public void onBindVHClick(ItemClickListener itemClickListener) {
            // The whole row is the click target, and the view id set in onBindView tells which
            // function was clicked.
            itemView.setOnClickListener(itemClickListener);
        }

        @Override
        public void onBindView(HomeVOWrapper item, int position, int viewType) {
            // The icon and background are resource ids taken from the item, not URLs, so they are
            // set directly without an image loader.
            mYoneItemHomeTv.setImageResource(((HomeVOWrapper.HomeFunItem) item.provideMultiType()).getHomeThemeTxt());
            // Hidden badges use GONE rather than INVISIBLE, so they take no layout space.
            mYoneItemHomeLockTv.setVisibility(((HomeVOWrapper.HomeFunItem) item.provideMultiType()).isLock() ? View.VISIBLE : View.GONE);
            mYoneItemHomeBgTv.setImageResource(((HomeVOWrapper.HomeFunItem) item.provideMultiType()).getHomeThemeContent());
            int freeVisibility = ((HomeVOWrapper.HomeFunItem) item.provideMultiType()).isShowFree() ? View.VISIBLE : View.GONE;
            item_home_tubTitle.setText(((HomeVOWrapper.HomeFunItem) item.provideMultiType()).getSubTitle());
            mYoneFreeItem.setVisibility(freeVisibility);
            // The row view is recycled across positions, so the id is rewritten on every bind to
            // keep the clicked view's getId() matched to the function now shown.
            itemView.setId(((HomeVOWrapper.HomeFunItem) item.provideMultiType()).getLogicViewId());
        }
    }

    /**
     * Row for type_video: a title over a sideways list of video cards that supports
     * pull-to-refresh and load-more.
     */
    static class ItemStudyViewHolder extends BaseVHolder<HomeVOWrapper> {
        HomeVHolderFactory.IVHolderNoticeCallback notifyCallback;
        RecyclerView mTargetRecycler;
        SmartRefreshLayout mSRefreshLayout;
        TextView mTvTitle;
        TextView mTvMore;
        /**
         * Created once in the constructor and kept for the holder's life; binds only change the
         * list submitted to it.
         */
        private BaseListAdapter<HomeVOWrapper.HomeStudyItem.InnerItemVideo> studyAdapter;

        public ItemStudyViewHolder(Context context, ViewGroup parent, HomeVHolderFactory.IVHolderNoticeCallback mNoticeCallback) {
            super(context, parent, R.layout.item_yone_home_study_adapter);
            this.notifyCallback = mNoticeCallback;
            mTargetRecycler = itemView.findViewById(R.id.rv_stu_list);
            mSRefreshLayout = itemView.findViewById(R.id.sr_refresh_layout);
            mTvTitle = itemView.findViewById(R.id.tv_item_home_title);
            mTvMore = itemView.findViewById(R.id.item_yone_study_more);
            // Added in the constructor and not in onBindView, because each addItemDecoration call
            // stacks another decoration on the same RecyclerView.
            mTargetRecycler.addItemDecoration(new ItemDecoration(12, 9));
            mTvMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            studyAdapter = new BaseListAdapter<>(new DiffUtil.ItemCallback<HomeVOWrapper.HomeStudyItem.InnerItemVideo>() {
                @Override
                public boolean areItemsTheSame(HomeVOWrapper.HomeStudyItem.InnerItemVideo oldItem,
                                               HomeVOWrapper.HomeStudyItem.InnerItemVideo newItem) {
                    // Cards are identified by video URL. TextUtils.equals counts two nulls as
                    // equal, so all cards without a URL are treated as the same item.
                    return TextUtils.equals(oldItem.getVideoUrl(), newItem.getVideoUrl());
                }

                @Override
                public boolean areContentsTheSame(HomeVOWrapper.HomeStudyItem.InnerItemVideo oldItem,
                                                  HomeVOWrapper.HomeStudyItem.InnerItemVideo newItem) {
                    // Only the duration is compared, so a card whose name or cover changed but
                    // whose duration did not is treated as unchanged and is not rebound by the
                    // differ.
                    return oldItem.getVideoDuration() == newItem.getVideoDuration();
                }
            }, new HomeVHolderFactory.InnerVHolderFactory(), new ItemClickListener.BaseItemLogic() {
                @Override
                public void itemClick(View v, Object item, int position, int itemType) {
                    // The outer listener's fields are overwritten with the inner card's model,
                    // position and type before onClick. Whoever handles that listener therefore
                    // sees the nested card's data, not this row's.
                    ItemStudyViewHolder.this.onItemClickListener.model = item;
                    ItemStudyViewHolder.this.onItemClickListener.position = position;
                    ItemStudyViewHolder.this.onItemClickListener.itemViewType = itemType;
                    ItemStudyViewHolder.this.onItemClickListener.onClick(v);
                }

                @Override
                public void itemMoreData(int moreType, int itemType) {
                    super.itemMoreData(moreType, itemType);
                    // A more-data request from the nested list becomes a gainData() call on the
                    // outer listener. The same call serves the refresh and load-more paths set up
                    // in onBindView.
                    ItemStudyViewHolder.this.onItemClickListener.gainData();//触发数据源更新
                }
            });
            // A horizontal layout lets the videos scroll sideways inside a single vertical home
            // row.
            mTargetRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            mTargetRecycler.setAdapter(studyAdapter);
        }

        @Override
        public void onBindView(HomeVOWrapper item, int position, int viewType) {
            mTvTitle.setText(((HomeVOWrapper.HomeStudyItem) item.provideMultiType()).getStudyItemTitle());
            // Listeners are set again on every bind so they capture the current viewType. They
            // record moreType and itemViewType on the shared listener and request data.
            mSRefreshLayout.setEnableLoadMore(true);
            mSRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(RefreshLayout refreshLayout) {
                    // MORE_RESET marks a pull-to-refresh and MORE_MORE a load-more, so the shared
                    // gainData() can tell the two requests apart.
                    onItemClickListener.moreType = ItemClickListener.MORE_RESET;
                    onItemClickListener.itemViewType = viewType;
                    onItemClickListener.gainData();
                    // The indicator closes as soon as gainData() returns. New cards appear only
                    // when the callback registered at the end of onBindView runs.
                    refreshLayout.finishRefresh();
                }
            });

            mSRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(RefreshLayout refreshLayout) {
                    onItemClickListener.moreType = ItemClickListener.MORE_MORE;
                    onItemClickListener.itemViewType = viewType;
                    onItemClickListener.gainData();
                    refreshLayout.finishLoadMore();
                }
            });
            // The current videos are shown at once, and the differ compares them with whatever
            // this recycled holder showed before.
            studyAdapter.submitList(((HomeVOWrapper.HomeStudyItem) item.provideMultiType()).getInnerItemVideoList());
            // A new callback is registered on every bind under this viewType. It captures this
            // bind's item, so each notification reads that item's list again.
            notifyCallback.callVHolderNotify(new HomeVHolderFactory.IVHolderNotifyCallback() {
                @Override
                public void vHolderNotify() {
                    //提交数据
                    studyAdapter.submitList(((HomeVOWrapper.HomeStudyItem) item.provideMultiType()).getInnerItemVideoList());
                    // The list is the same instance, grown in place, so the differ sees no change:
                    // every row is rebound.
                    studyAdapter.notifyDataSetChanged();
                }
            }, viewType);
        }

        static class InnerItemStudyViewHolder extends BaseVHolder<HomeVOWrapper.HomeStudyItem.InnerItemVideo> {
            ImageView mStuItemUrl;
            ImageView mIconPlayStudy;
            TextView mStuItemDesc;
            /**
             * The placeholder shows while the cover loads, and corners are rounded with a 20-pixel
             * radius. Target.SIZE_ORIGINAL makes Glide decode at the source image's own size
             * rather than the view's.
             */
            private RequestOptions requestOptions = new RequestOptions().placeholder(R.mipmap.iv_yone_inner_item_bg)
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(20))).override(Target.SIZE_ORIGINAL);

            public InnerItemStudyViewHolder(Context context, ViewGroup parent) {
                super(context, parent, R.layout.inner_item_yone_home_study_adapter);
                mStuItemUrl = itemView.findViewById(R.id.iv_yone_stu_video_bg);
                mStuItemDesc = itemView.findViewById(R.id.tv_stu_item_desc);
                mIconPlayStudy = itemView.findViewById(R.id.iv_icon_play_study);
            }

            @Override
            public void onBindVHClick(ItemClickListener itemClickListener) {
                itemView.setOnClickListener(itemClickListener);
            }

            @Override
            public void onBindView(HomeVOWrapper.HomeStudyItem.InnerItemVideo item, int position, int viewType) {
                // The play icon marks only cards that have a video URL; both null and empty
                // strings hide it.
                if (TextUtils.isEmpty(item.getVideoUrl())) {
                    mIconPlayStudy.setVisibility(View.GONE);
                } else {
                    mIconPlayStudy.setVisibility(View.VISIBLE);
                }
                // Calling into() again cancels any load still pending on this ImageView, so a
                // recycled card does not end up showing an earlier cover.
                Glide.with(itemView.getContext()).asBitmap().apply(requestOptions).load(item.getCoverUrl()).into(mStuItemUrl);
                mStuItemDesc.setText(item.getName());
            }
        }
    }

    /**
     * Row for type_edit: a title over a list of draft cards that lies inside the home list and has
     * no scrolling of its own.
     */
    static class ItemEditViewHolder extends BaseVHolder<HomeVOWrapper> {
        HomeVHolderFactory.IVHolderNoticeCallback notifyCallback;
        RecyclerView mTargetRecycler;
        TextView mTvTitle;
        TextView mTvMore;
        private BaseListAdapter<HomeVOWrapper.HomeEditItem.InnerItemEdit> editAdapter;

        public ItemEditViewHolder(Context context, ViewGroup parent, HomeVHolderFactory.IVHolderNoticeCallback mNoticeCallback) {
            super(context, parent, R.layout.item_yone_home_edit_adapter);
            this.notifyCallback = mNoticeCallback;
            mTargetRecycler = itemView.findViewById(R.id.rv_stu_list);
            mTvTitle = itemView.findViewById(R.id.tv_item_home_title);
            mTvMore = itemView.findViewById(R.id.item_yone_edit_more);
            mTargetRecycler.addItemDecoration(new ItemDecoration(12, 12, 9, 12));
            mTvMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            editAdapter = new BaseListAdapter<HomeVOWrapper.HomeEditItem.InnerItemEdit>(new DiffUtil.ItemCallback<HomeVOWrapper.HomeEditItem.InnerItemEdit>() {
                @Override
                public boolean areItemsTheSame(HomeVOWrapper.HomeEditItem.InnerItemEdit oldItem, HomeVOWrapper.HomeEditItem.InnerItemEdit newItem) {
                    // A draft is identified by title plus date, and areContentsTheSame uses the
                    // same test. Any pair judged to be the same item is therefore also judged
                    // unchanged, and the differ alone never rebinds it.
                    return oldItem.getEditTitle().equals(newItem.getEditTitle())
                            && oldItem.getEditDate().equals(newItem.getEditDate());
                }

                @Override
                public boolean areContentsTheSame(HomeVOWrapper.HomeEditItem.InnerItemEdit oldItem, HomeVOWrapper.HomeEditItem.InnerItemEdit newItem) {
                    return oldItem.getEditTitle().equals(newItem.getEditTitle())
                            && oldItem.getEditDate().equals(newItem.getEditDate());
                }
            }, new HomeVHolderFactory.InnerVHolderFactory(), new ItemClickListener.BaseItemLogic() {
                @Override
                public void itemClick(View v, Object item, int position, int itemType) {
                    ItemEditViewHolder.this.onItemClickListener.model = item;
                    ItemEditViewHolder.this.onItemClickListener.position = position;
                    ItemEditViewHolder.this.onItemClickListener.itemViewType = itemType;
                    ItemEditViewHolder.this.onItemClickListener.onClick(v);
                    // The draft opens only after the outer listener has run. The cast holds
                    // because this adapter is only given InnerItemEdit entries.
                    DraftsHelper.jumpToDrafts((HomeVOWrapper.HomeEditItem.InnerItemEdit) item, v.getContext());
                }
            });
            // Vertical scrolling is turned off so these cards do not start a second vertical
            // scroll inside the home list, which moves them instead.
            mTargetRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            mTargetRecycler.setAdapter(editAdapter);
        }

        @Override
        public void onBindView(HomeVOWrapper item, int position, int viewType) {
            mTvTitle.setText(((HomeVOWrapper.HomeEditItem) item.provideMultiType()).getEditItemTitle());
            //提交数据
            editAdapter.submitList(((HomeVOWrapper.HomeEditItem) item.provideMultiType()).getInnerItemEdits());
            // Works like the study row's registration: when invoked, the callback resubmits this
            // bind's draft list and forces a full rebind.
            notifyCallback.callVHolderNotify(new HomeVHolderFactory.IVHolderNotifyCallback() {
                @Override
                public void vHolderNotify() {
                    int startSize = editAdapter.getCurrentList().size();
                    editAdapter.submitList(((HomeVOWrapper.HomeEditItem) item.provideMultiType()).getInnerItemEdits());
                    editAdapter.notifyDataSetChanged();
                }
            }, viewType);
        }


        /**
         * Draft card showing the title, the date, a size text and a still image taken from the
         * draft's video.
         */
        static class InnerItemEditViewHolder extends BaseVHolder<HomeVOWrapper.HomeEditItem.InnerItemEdit> {
            TextView mEditItemTitile;
            TextView mEditItemDate;
            TextView mEditItemDesc;
            ImageView mEditItemUrl;
            /**
             * CenterCrop runs before RoundedCorners inside the MultiTransformation, so the corners
             * are rounded on the image already cropped to the view.
             */
            private RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.mipmap.iv_yone_inner_item_edit_bg)
                    .apply(RequestOptions.centerCropTransform())
                    .apply(new RequestOptions().transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(20))));

            public InnerItemEditViewHolder(Context context, ViewGroup parent) {
                super(context, parent, R.layout.inner_item_yone_home_edit_adapter);
                mEditItemTitile = itemView.findViewById(R.id.tv_edit_item_title);
                mEditItemDate = itemView.findViewById(R.id.tv_edit_item_date);
                mEditItemDesc = itemView.findViewById(R.id.tv_edit_item_desc);
                mEditItemUrl = itemView.findViewById(R.id.iv_yone_edit_video_bg);
            }

            @Override
            public void onBindVHClick(ItemClickListener itemClickListener) {
                itemView.setOnClickListener(itemClickListener);
            }

            @Override
            public void onBindView(HomeVOWrapper.HomeEditItem.InnerItemEdit item, int position, int viewType) {
                mEditItemTitile.setText(item.getEditTitle());
                // The date is shown after a fixed Chinese label meaning time.
                mEditItemDate.setText("时间: " + item.getEditDate());
                mEditItemDesc.setText(item.getEditSize());
                // frame(0) asks Glide's video decoder for the frame at time zero, so the video
                // path gives a still thumbnail instead of moving content.
                Glide.with(itemView.getContext()).asBitmap().frame(0).apply(requestOptions).load(item.getEditVideoPath()).into(mEditItemUrl);
            }
        }
    }
}
