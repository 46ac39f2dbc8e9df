/*
 * Builds a media picker panel inside a given parent view. It inflates the layout, lays out
 * SelectorAdapter in a 3-column grid, and loads local videos each time the panel attaches to a
 * window. The last media item either adapter callback reports is kept in curSeletMedia. The use
 * button sends that item to the parent node through childNodeChannel as a media-select event
 * followed by a float-layer-clear event, and the back button sends only the clear event.
 * attachView is the entry point and returns that channel.
 */
package com.dranero.yyjj.ui.yone.kit.common.editor;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.zentazo.edit_business.base.INodeHelper;
import com.zentazo.edit_business.base.IViewHelper;
import com.dranero.yyjj.ui.yone.util.ItemDecoration;
import com.dranero.yyjj.ui.yone.util.MediaUtils;
import com.dranero.yyjj.utils.UIUtils;
import com.zentazo.edit_platform.YoneEditorContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 选择器，
 * 挂载到卡片上面的节点视图
 */
public class YOneSelectorView {

    private final String tag = "select-media-view";
    private View contentView;

    private RecyclerView mRvMediaContent;
    private View mBtUseMusic, mIvBack;
    private SelectorAdapter mAdapter;
    private YoneEditorContext mEditorContext;
    /**
     * Null until the first row or play tap, and kept even if the later tap deselected the item.
     */
    private MediaUtils.MediaVO curSeletMedia;
    /**
     * Cast to Activity in loadData, so attachView needs an Activity here.
     */
    private LifecycleOwner owner;

    /**
     * 装配视图的核心方法
     */
    public INodeHelper.IChildNodeChannel attachView(YoneEditorContext context, ViewGroup viewroot,
                                       LifecycleOwner o) {
        owner = o;
        mEditorContext = context;
        contentView = LayoutInflater.from(viewroot.getContext())
                .inflate(getViewLayoutId(), viewroot, false);
        // The listener is added before addView, so an attach during addView already triggers
        // loadData, which can run before initView creates mAdapter.
        contentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                loadData();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        // initView runs only after this, so mAdapter is still null if loading starts synchronously
        // during the attach.
        viewroot.addView(contentView);
        initView(contentView);
        return childNodeChannel;
    }

    /**
     * 子视图跟父视图的通信机制
     */
    private IViewHelper.IViewCore viewCore = new IViewHelper.IViewCore() {
        @Override
        public void handleViewExtra(Map<Integer, Object> extra) {

        }
    };

    /**
     * Incoming bundles are ignored; the panel only uses sendNodeBundle to notify its parent.
     */
    private INodeHelper.IChildNodeChannel childNodeChannel = new INodeHelper.AbsChildNodeChannel() {

        @Override
        public void notifyNodeBundle(Map<Integer, Object> data) {

        }
    };
    /**
     * One shared map, cleared before each event so every bundle carries a single key.
     */
    private Map<Integer, Object> valueMap = new HashMap<>();

    private int getViewLayoutId() {
        return R.layout.yone_view_select_media;
    }

    /**
     * 界面的交互
     */
    private void initView(View contentView) {
        mRvMediaContent = contentView.findViewById(R.id.rv_media_content);
        mBtUseMusic = contentView.findViewById(R.id.bt_use_music);
        mIvBack = contentView.findViewById(R.id.iv_back);
        // Three columns, with 13dp and 8dp item spacing added below.
        mRvMediaContent.setLayoutManager(new GridLayoutManager(contentView.getContext(), 3));
        // Both callbacks store the item, so tapping a play icon also changes what the use button
        // sends.
        mAdapter = new SelectorAdapter(new SelectorAdapter.IMediaSelectCallBack() {
            @Override
            public void doSelectMedia(MediaUtils.MediaVO mediaVO) {
                curSeletMedia = mediaVO;
            }

            @Override
            public void doPlayMedia(MediaUtils.MediaVO mediaVO) {
                curSeletMedia = mediaVO;
            }
        });
        mRvMediaContent.addItemDecoration(new ItemDecoration(UIUtils.dp2px(
                contentView.getContext(), 13), UIUtils.dp2px(contentView.getContext(), 8),
                UIUtils.dp2px(contentView.getContext(), 13), UIUtils.dp2px(contentView.getContext(), 8)));
        mRvMediaContent.setAdapter(mAdapter);

        mBtUseMusic.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // The select event goes out first and the clear event second. If nothing was
                // tapped, both carry null.
                valueMap.clear();
                valueMap.put(INodeHelper.NodeHelperEvent.helper_event_media_select_pip,
                        curSeletMedia);
                childNodeChannel.sendNodeBundle(valueMap, null);
                valueMap.clear();
                valueMap.put(INodeHelper.NodeHelperEvent.helper_event_float_layer_clear,
                        curSeletMedia);
                childNodeChannel.sendNodeBundle(valueMap, null);

            }
        });

        mIvBack.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Back closes the layer without a select event, carrying whatever item was last
                // tapped.
                valueMap.clear();
                valueMap.put(INodeHelper.NodeHelperEvent.helper_event_float_layer_clear,
                        curSeletMedia);
                childNodeChannel.sendNodeBundle(valueMap, null);
            }
        });
    }

    /**
     * 加载本地视频
     */
    private void loadData() {
        // Runs on each attach, and setNewData replaces the list with whatever MediaUtils returns.
        // The null check covers a callback that arrives before initView.
        MediaUtils.getAllVideoInfos((Activity) owner, new MediaUtils.LocalMediaCallback() {
            @Override
            public void onLocalMediaCallback(List<MediaUtils.MediaVO> localMedias) {
                if (mAdapter != null) {
                    mAdapter.setNewData(localMedias);
                }
            }
        });

    }

}
