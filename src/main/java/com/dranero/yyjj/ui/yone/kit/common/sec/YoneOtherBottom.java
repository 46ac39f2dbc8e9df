/*
 * Builds a two-button bottom bar for one of two edit modes and reports each tap through a child
 * node channel that is returned to the caller. attachView stores the context, inflates and adds
 * the layout, wires the buttons and returns the channel. flowMode picks a row from the label table
 * and the icon table, so only 0 and 1 are valid. Each tap sends a click event holding the mode and
 * the side (0 left, 1 right). Setup itself sends one open-mode event.
 */
package com.dranero.yyjj.ui.yone.kit.common.sec;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import com.dranero.yyjj.R;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.zentazo.edit_business.base.INodeHelper;
import com.zentazo.edit_platform.YoneEditorContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YoneOtherBottom {

    /**
     * Row index into both tables below; attachView overwrites the default 0.
     */
    private int flowMode = 0;
    private TextView mRightIcon;
    private TextView mLeftIcon;
    private ImageView mIvLeftIcon;
    private ImageView mIvRightIcon;

    /**
     * One row per mode, holding the left label then the right label; it runs parallel to
     * bottomNodeModeRes, so the same index is the same mode.
     */
    private List<String[]> bottomNodeMode = new ArrayList<String[]>() {{
        add(new String[]{"新增打码", "编辑打码"});
        add(new String[]{"添加画中画", "删除画中画"});
    }};

    private List<int[]> bottomNodeModeRes = new ArrayList<int[]>() {{
        add(new int[]{R.mipmap.yone_edit_add_water_mark, R.mipmap.yone_edit_redit_water_mark});
        add(new int[]{R.mipmap.yone_edit_add_pip, R.mipmap.yone_edit_delete_pip});
    }};

    //插件频道
    private INodeHelper.IChildNodeChannel childNodeChannel = new INodeHelper.AbsChildNodeChannel() {
        @Override
        public void notifyNodeBundle(Map<Integer, Object> value) {

        }
    };
    /**
     * Both maps are reused on every tap and cleared first. The map put into valueMap is this same
     * mapValue instance, so the next tap overwrites what was sent before.
     */
    private Map<Integer, Object> valueMap = new HashMap<>();
    Map<String, Object> mapValue = new HashMap<>();

    private View contentView;
    private LifecycleOwner owner;
    private YoneEditorContext mEditorContext;

    /**
     * Must be called before any tap, because it sets the mode and context that the click handlers
     * read.
     */
    public INodeHelper.IChildNodeChannel attachView(int flowMode, YoneEditorContext mEditorContext, ViewGroup mBottomContainer, LifecycleOwner owner) {
        this.owner = owner;
        this.mEditorContext = mEditorContext;
        this.flowMode = flowMode;
        // Inflated without attaching, then added on the next line, so the view is added to the
        // container exactly once.
        contentView = LayoutInflater.from(mBottomContainer.getContext())
                .inflate(getViewLayoutId(), mBottomContainer, false);
        mBottomContainer.addView(contentView);
        initView(contentView);
        return childNodeChannel;
    }

    private int getViewLayoutId() {
        return R.layout.yone_view_water_mark_desc;
    }


    private void initView(View view) {
        mRightIcon = view.findViewById(R.id.tv_right_icon);
        mLeftIcon = view.findViewById(R.id.tv_left_icon);

        mIvLeftIcon = view.findViewById(R.id.iv_left_icon);
        mIvRightIcon = view.findViewById(R.id.iv_right_icon);

        // A flowMode other than 0 or 1 throws IndexOutOfBoundsException here.
        String[] labels = bottomNodeMode.get(flowMode);
        int[] iconResIds = bottomNodeModeRes.get(flowMode);

        mLeftIcon.setText(labels[0]);
        mRightIcon.setText(labels[1]);

        mIvLeftIcon.setBackgroundResource(iconResIds[0]);
        mIvRightIcon.setBackgroundResource(iconResIds[1]);

        //左侧按钮
        mIvLeftIcon.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                valueMap.clear();
                mapValue.clear();
                //模式，左右按钮
                mapValue.put("param_01", flowMode);
                mapValue.put("param_02", 0);
                valueMap.put(INodeHelper.NodeHelperEvent.helper_event_bottom_water_mark_click, mapValue);
                // Sent with an empty tag.
                childNodeChannel.sendNodeBundle(valueMap, "");
            }
        });
        mLeftIcon.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                valueMap.clear();
                mapValue.clear();
                //模式，左右按钮
                mapValue.put("param_01", flowMode);
                mapValue.put("param_02", 0);
                valueMap.put(INodeHelper.NodeHelperEvent.helper_event_bottom_water_mark_click, mapValue);
                childNodeChannel.sendNodeBundle(valueMap, "");
            }
        });

        //右侧按钮
        mRightIcon.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                valueMap.clear();
                mapValue.clear();
                //模式，左右按钮
                mapValue.put("param_01", flowMode);
                mapValue.put("param_02", 1);
                valueMap.put(INodeHelper.NodeHelperEvent.helper_event_bottom_water_mark_click, mapValue);
                childNodeChannel.sendNodeBundle(valueMap, "");
            }
        });
        mIvRightIcon.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                valueMap.clear();
                mapValue.clear();
                //模式，左右按钮
                mapValue.put("param_01", flowMode);
                mapValue.put("param_02", 1);
                valueMap.put(INodeHelper.NodeHelperEvent.helper_event_bottom_water_mark_click, mapValue);
                childNodeChannel.sendNodeBundle(valueMap, "");
            }
        });

        //初始化执行操作
        valueMap.clear();
        // Announces the opened mode once, before any tap can happen.
        valueMap.put(INodeHelper.NodeHelperEvent.helper_event_other_open_mode, flowMode);
        childNodeChannel.sendNodeBundle(valueMap, "");
    }

}
