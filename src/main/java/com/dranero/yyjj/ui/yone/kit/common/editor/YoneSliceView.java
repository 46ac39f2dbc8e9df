/*
 * Drives a bottom editor panel that lists a timeline's marked slices in a horizontal RecyclerView
 * and lets the user add slices, move a selected slice's start or end to the playhead, delete
 * slices and submit them for generation. attachView and onChildFlowNode both inflate the panel and
 * call initView, which wires the list, adapter and buttons. Requests go to the host as
 * Integer-keyed bundles through childNodeChannel, each tagged with tag. Host events come back
 * through notifyNodeBundle and update selection, scrolling and the left and right tools.
 * mSliceSign, its mChooseSlice and the adapter's select position are shared selection state that
 * the click, scroll and add paths keep in step, while a background Timer feeds a main-looper
 * Handler that animates the generate button until nofityFunView stops it.
 */
package com.dranero.yyjj.ui.yone.kit.common.editor;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.config.UserConfig;
import com.dranero.yyjj.config.vo.RechargeVo;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.zentazo.lib_base.eventBus.YOneEventMsgEvent;
import com.zentazo.edit_business.base.AbsYOneFlowNode;
import com.zentazo.edit_business.base.IFlowNode;
import com.zentazo.edit_business.base.INodeHelper;
import com.zentazo.edit_business.base.IViewHelper;
import com.dranero.yyjj.ui.yone.kit.edit.track.other.LinearLayoutManagerWrapper;
import com.zentazo.lib_base.eventBus.YOnePostResultDlg;
import com.zentazo.lib_base.eventBus.YoneEventTipDialogVO;
import com.zentazo.lib_base.view.DialogPoolHelper;
import com.dranero.yyjj.utils.DeviceUtils;
import com.veltatix.base.utils.ToastUtils;
import com.veltatix.base.utils.Utils;
import com.veltatix.base.utils.YOneLogger;
import com.veltatix.base.view.decoration.ItemDecoration;
import com.veltatix.myvideo.util.CommonLoadingText;
import com.veltatix.third.adpater.TBaseSelectAdapter;
import com.zentazo.edit_platform.YOneTransferCore;
import com.zentazo.edit_platform.YoneEditorContext;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * 分段视图
 */
public class YoneSliceView extends AbsYOneFlowNode implements View.OnClickListener, IFlowNode.IFlowNodeBoard {

    /**
     * Sender tag passed with every bundle this node sends through childNodeChannel.
     */
    public static final String tag = "bottom-node-slice-bottom";

    /**
     * Flow mode given at construction; onBackPressed writes it into the back bundle when the host
     * does not consume the press.
     */
    private int flowMode = -1;
    /**
     * Suffix that logicNodeName appends to "bottom-node-".
     */
    private final String logicName;

    private View contentView;
    /**
     * Set only in attachHostArea; onBackPressed and the detach after preview confirmation both use
     * it.
     */
    private IFlowNode.IFlowNodeHost mHost;
    private ViewGroup mHostArea;
    private View mLeftTool;
    private View mRightTool;
    private View mSliceAdd;
    private RecyclerView mSliceList;
    /**
     * Generate button whose text switches between "一键生成", "下一步", "编辑" and the animated "生成中"
     * states.
     */
    private TextView mGainSliceBtn;
    /**
     * Adapter over the sign's slice list; its select position is the row that the tools and
     * onClick act on.
     */
    private YOneSliceAdapter mSliceAdapter;

    public YoneSliceView(int flowMode, String logicName) {
        this.flowMode = flowMode;
        this.logicName = logicName;
    }

    /**
     * Stores the editor context, takes its slice sign and inflates the panel into viewGroup.
     * initView reads mEditorContext, so the context must be assigned first. Returns
     * childNodeChannel so the caller can route bundles to this node.
     */
    public INodeHelper.IChildNodeChannel attachView(YoneEditorContext context, ViewGroup viewGroup) {
        mEditorContext = context;
        mSliceSign = context.getSliceSign();
        // The helper is built only once and is reused when the panel is inflated again.
        if (null == viewHelper) {
            viewHelper = new SliceViewHelper(viewCore, context);
        }
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        contentView = inflater.inflate(getViewLayoutId(), viewGroup, false);
        viewGroup.addView(contentView);
        initView();

        return childNodeChannel;
    }

    /**
     * Built lazily from viewCore and the editor context; it finds slices by timeline position,
     * adds slice clips and removes sign clips.
     */
    private SliceViewHelper viewHelper;

    /**
     * Working reference to the context's slice sign, re-read in onChildFlowNode and after caption
     * recognition ends.
     */
    private YOneTransferCore.YOneSliceSign mSliceSign;
    //具体业务分发器
    private final IViewHelper.IViewCore viewCore = new IViewHelper.IViewCore() {
        @Override
        public void handleViewExtra(Map<Integer, Object> varArgs) {

        }
    };
    //子节点通道
    private final INodeHelper.IChildNodeChannel childNodeChannel = new INodeHelper.AbsChildNodeChannel() {

        // Runs when the channel starts and asks the host, by sending slice_hide_next set to true,
        // to hide its next step while slices are being edited.
        @Override
        public void initLogicChannnel() {
            super.initLogicChannnel();
            valueMap.clear();
            valueMap.put(INodeHelper.NodeHelperEvent.helper_event_slice_hide_next, true);
            childNodeChannel.sendNodeBundle(valueMap, tag);
        }

        // Checks each known key in turn, so one bundle can trigger several branches. The
        // caption-recognition branch returns after it runs, and the select and scroll branches
        // return early when the sign has no slices.
        @Override
        public void notifyNodeBundle(Map<Integer, Object> varArgs) {
            if (varArgs.containsKey(INodeHelper.NodeHelperEvent.helper_event_track_item_state_update) && null != mSliceAdapter) {
                // Sets the chosen slice's sign UUID to an empty string, then redraws the selected
                // row so it reflects the new item state.
                if (null != mSliceSign.mChooseSlice) {
                    mSliceSign.mChooseSlice.setSignUUId("");
                }
                mSliceAdapter.notifyItemChanged(mSliceAdapter.getSelectPosition());
            }
            if (varArgs.containsKey(INodeHelper.NodeHelperEvent.helper_event_engine_auto_caption_recognize_end)) {
                // Clears the helper's sign clips and reloads the adapter from the context's
                // current sign. mSliceSign is then pointed at that same sign so later events and
                // tools act on what is listed. The return skips any other key in this bundle.
                viewHelper.removeAllSignClip();
                mSliceAdapter.setNewData(mEditorContext.getSliceSign().getSlicesList());
                mSliceSign = mEditorContext.getSliceSign();
                return;
            }
            if (varArgs.containsKey(INodeHelper.NodeHelperEvent.helper_event_track_select_clip)) {
                // An empty slice list ends handling here, so any later keys in the same bundle are
                // ignored too.
                if (mSliceSign != null && mSliceSign.getSlicesList().isEmpty())
                    return;
                // The value must be a boxed Long holding a timeline position; the cast fails for
                // any other type.
                long newSelectIndex = (long) varArgs.get(INodeHelper.NodeHelperEvent.helper_event_track_select_clip);
                int itemPosition = -1;
                YOneTransferCore.YOneSliceSign.YOneSlice targetItem = viewHelper.findSlicebyPosition(mSliceSign, newSelectIndex);
                // The chosen slice follows the selected position even when no slice is found
                // there, in which case it becomes null.
                mSliceSign.mChooseSlice = targetItem;
                if (null != targetItem) {
                    itemPosition = targetItem.getLayoutPosition();
                }
                // Scrolls only for a row inside the adapter; a missing slice leaves -1 and nothing
                // scrolls.
                if (itemPosition >= 0 && itemPosition < mSliceAdapter.getItemCount()) {
                    mSliceList.smoothScrollToPosition(itemPosition);
                }
            }
            if (varArgs.containsKey(INodeHelper.NodeHelperEvent.helper_event_engine_outside)) {
                YOneLogger.e("----childNodeChannel---helper_event_engine_outside---");
                // Clears the list selection and turns both tools off.
                mSliceAdapter.setSelectPosition(-1);
                mLeftTool.setEnabled(false);
                mRightTool.setEnabled(false);
            }
            if (varArgs.containsKey(INodeHelper.NodeHelperEvent.helper_event_track_scroll)) {
                if (mSliceSign != null && mSliceSign.getSlicesList().isEmpty())
                    return;
                // Same Long timeline position contract as the select branch above.
                long newSelectIndex = (long) varArgs.get(INodeHelper.NodeHelperEvent.helper_event_track_scroll);
                int itemPosition = -1;
                YOneTransferCore.YOneSliceSign.YOneSlice targetItem = viewHelper.findSlicebyPosition(mSliceSign, newSelectIndex);
                if (null != targetItem) {
                    itemPosition = targetItem.getLayoutPosition();
                }
                // When the slice under the playhead differs from the selected row, asks the track
                // to select it by its start index so the track and the list agree. No request is
                // sent when no slice is found.
                if (null != targetItem && mSliceAdapter.getSelectPosition() != itemPosition) {
                    valueMap.clear();
                    valueMap.put(INodeHelper.NodeHelperEvent.helper_event_track_select_clip_by_slice, targetItem.sliceStartIndex);
                    childNodeChannel.sendNodeBundle(valueMap, tag);
                }
                mSliceSign.mChooseSlice = targetItem;
                if (itemPosition >= 0 && itemPosition < mSliceAdapter.getItemCount()) {
                    mSliceList.smoothScrollToPosition(itemPosition);
                }
                // The selection becomes -1 when no slice is found.
                mSliceAdapter.setSelectPosition(itemPosition);
                YOneTransferCore.YOneSliceSign.YOneSlice tmpSlice = mSliceAdapter.getItem(mSliceAdapter.getSelectPosition());
                if (null != tmpSlice) {
                    //播放位置在片段内部时，禁用左右手柄
                    if (tmpSlice.sliceStartIndex <= newSelectIndex && tmpSlice.sliceEndIndex >= newSelectIndex) {
                        mLeftTool.setEnabled(false);
                        mRightTool.setEnabled(false);
                    } else {
                        // Outside the slice, tools are only ever enabled here, never disabled, so
                        // a tool turned on earlier stays on. Example: a slice of 2000000..5000000
                        // with the playhead at 6000000 enables the right tool, because the end is
                        // before the playhead and the length is positive. With the playhead at
                        // 1000000, the left tool is enabled instead.
                        if (tmpSlice.sliceEndIndex < newSelectIndex && tmpSlice.sliceEndIndex > tmpSlice.sliceStartIndex) {
                            mRightTool.setEnabled(true);
                        }
                        if (tmpSlice.sliceStartIndex > newSelectIndex) {
                            mLeftTool.setEnabled(true);
                        }
                    }
                }

            }
            if (varArgs.containsKey(INodeHelper.NodeHelperEvent.helper_event_processor_item_executeing)) {
                // The row index arrives as a boxed Integer and is redrawn shortly after through
                // nofityItemIndex.
                int itemPosition= (int) varArgs.get(INodeHelper.NodeHelperEvent.helper_event_processor_item_executeing);
                nofityItemIndex(itemPosition);
            }
            if (varArgs.containsKey(INodeHelper.NodeHelperEvent.helper_event_processor_all_success)) {
                // Success counts as complete only when the sign status equals 1; otherwise
                // nofityFunView treats it like a failure.
                nofityFunView(mEditorContext.getSliceSign().getSignStatus() == 1);
            }
            if (varArgs.containsKey(INodeHelper.NodeHelperEvent.helper_event_processor_all_failed)) {
                nofityFunView(false);
            }
        }
    };
    //主机可能挂载需要的Bundle参数集合
    private Map<Integer, Object> valueMap = new HashMap<>();

    /**
     * Row click first selects the row. It then either acts again on the already chosen slice or
     * makes the clicked slice chosen and asks the track to select it.
     */
    private final TBaseSelectAdapter.OnItemClickListener clickListener = new TBaseSelectAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(TBaseSelectAdapter adapter, View view, int position) {
            mSliceAdapter.setSelectPosition(position);
            YOneTransferCore.YOneSliceSign.YOneSlice slice = mSliceAdapter.getItem(position);
            if (null == slice)
                return;
            // For status -3 or -4, a second click on the chosen slice calls gainText. For any
            // other status, a second click plays the clip from its start.
            if (slice.getStatus() == -3 || slice.getStatus() == -4) {
                // Identity comparison, so only the same slice object counts as a second click.
                if (mEditorContext.getSliceSign().mChooseSlice == slice) {
                    viewHelper.gainText(slice);
                } else {
                    mEditorContext.getSliceSign().mChooseSlice = slice;
                    valueMap.clear();
                    valueMap.put(INodeHelper.NodeHelperEvent.helper_event_track_select_clip_by_click, slice.sliceStartIndex);
                    childNodeChannel.sendNodeBundle(valueMap, tag);
                }
            } else {
                valueMap.clear();
                if (mEditorContext.getSliceSign().mChooseSlice == slice) {
                    valueMap.put(INodeHelper.NodeHelperEvent.helper_event_track_play_clip_by_click, slice.sliceStartIndex);
                    childNodeChannel.sendNodeBundle(valueMap, tag);
                } else {
                    mEditorContext.getSliceSign().mChooseSlice = slice;
                    valueMap.put(INodeHelper.NodeHelperEvent.helper_event_track_select_clip_by_click, slice.sliceStartIndex);
                    childNodeChannel.sendNodeBundle(valueMap, tag);
                }
            }
        }
    };
    private final TBaseSelectAdapter.ISelectItemLogicListener logicListener = new TBaseSelectAdapter.ISelectItemLogicListener() {
        // Re-entry guard around the delete request; it is set and cleared within the same call.
        boolean isDeleteFast = false;

        @Override
        public void doItemLogicClick(TBaseSelectAdapter.EnumSelectLogicType logicType, int position) {
            if (logicType == YOneSliceAdapter.EnumSliceSelectLogicType.LOGIC_TYPE_DELETE) {
                if (!isDeleteFast) {
                    isDeleteFast = true;
                    // Drops the choice when the deleted row is the chosen one, so mChooseSlice
                    // does not keep a removed slice.
                    if (mSliceSign.mChooseSlice != null && mSliceSign.mChooseSlice.getLayoutPosition() == position) {
                        mSliceSign.mChooseSlice = null;
                    }
                    YOneTransferCore.YOneSliceSign.YOneSlice slice = mSliceAdapter.getItem(position);
                    if (null == slice) return;
                    valueMap.clear();
                    // Refresh payload holds "sign" under param_01, -1L under param_02 and the
                    // slice under param_04. The add path instead sends the start index and slice
                    // index under param_02 and param_03.
                    Map<String, Object> values = new HashMap<>();
                    values.put("param_01", "sign");
                    values.put("param_02", -1L);
                    values.put("param_04", slice);
                    valueMap.put(INodeHelper.NodeHelperEvent.helper_event_track_panel_refresh, values);
                    childNodeChannel.sendNodeBundle(valueMap, tag);
                    isDeleteFast = false;
                    // Stops any animation and, 50 ms later, shows "下一步" if the sign status is 1 or
                    // "一键生成" otherwise.
                    nofityFunView(mEditorContext.getSliceSign().getSignStatus() == 1);
                }
            }
        }

        @Override
        public void doItemLogicClickAfter(TBaseSelectAdapter.EnumSelectLogicType logicType, int position) {
            // Runs after the adapter's delete handling: the button shows whether slices remain,
            // and both tools stay off until a scroll event enables them.
            if (mSliceSign.getSlicesList().size() > 0) {
                mGainSliceBtn.setTextColor(Color.BLACK);
                mGainSliceBtn.setText("一键生成");
            } else {
                mGainSliceBtn.setTextColor(Color.parseColor("#9f9f9f"));
                mGainSliceBtn.setText("编辑");
                // With no slices left the selection is cleared, so the add button's select-last
                // shortcut does not apply.
                mSliceAdapter.setSelectPosition(-1);
            }
            mLeftTool.setEnabled(false);
            mRightTool.setEnabled(false);
        }
    };


    /**
     * Looks up the views and attaches listeners and the adapter. It needs contentView and
     * mEditorContext to be set already. Both tools start disabled until a scroll event enables
     * them.
     */
    private void initView() {
        mSliceList = contentView.findViewById(R.id.yone_slice_rv_list);
        mLeftTool = contentView.findViewById(R.id.iv_left_tool);
        mRightTool = contentView.findViewById(R.id.iv_right_tool);
        mGainSliceBtn = contentView.findViewById(R.id.tv_slice_gain_btn);
        mSliceAdd = contentView.findViewById(R.id.iv_slice_add);

        mLeftTool.setOnClickListener(this);
        mRightTool.setOnClickListener(this);
        mGainSliceBtn.setOnClickListener(this);

        mRightTool.setEnabled(false);
        mLeftTool.setEnabled(false);
        // Horizontal list with item spacing taken from the v_rv_list_decoration dimension.
        LinearLayoutManagerWrapper layoutManager = new LinearLayoutManagerWrapper(contentView.getContext(), RecyclerView.HORIZONTAL, false);
        mSliceList.setLayoutManager(layoutManager);
        mSliceList.addItemDecoration(new ItemDecoration((int) contentView.getContext().getResources().getDimension(R.dimen.v_rv_list_decoration), 0));

        mSliceAdapter = new YOneSliceAdapter(mEditorContext, mEditorContext.getSliceSign().getSlicesList());
        // Text colour is black when slices exist and grey (#9f9f9f) otherwise; the text itself
        // stays as the layout sets it.
        if (mEditorContext.getSliceSign().getSlicesList() != null && mEditorContext.getSliceSign().getSlicesList().size() > 0) {
            mGainSliceBtn.setTextColor(Color.BLACK);

        } else {
            mGainSliceBtn.setTextColor(Color.parseColor("#9f9f9f"));
        }
        mSliceList.setAdapter(mSliceAdapter);
        mSliceAdapter.setOnItemClickListener(clickListener);
        mSliceAdapter.setSelectLogicListener(logicListener);
        mSliceAdd.setOnClickListener(new OnSafeClickListener() {
            boolean isAddFast = false;

            @Override
            protected void onSafeClick(View view) {
                // With slices present but none selected, a tap only selects the last slice and
                // adds nothing. For example, with 3 slices and selection -1, row 2 is selected.
                if (mSliceAdapter.getSelectPosition() == -1 && mSliceAdapter.getItemCount() != 0) {
                    mSliceAdapter.setSelectPosition(mSliceAdapter.getItemCount() - 1);
                    return;
                }
                // Refuses to add when fewer than 100000 timeline units remain between the playhead
                // and the end of the timeline.
                if (mEditorContext.getCoreTimeLine().getDuration() - mEditorContext.getCoreTimeLine().getCurrentPosition() < 100000) {
                    ToastUtils.showShort("无法添加片段，请删除后在进行添加处理");
                    return;
                }
                // isAddFast blocks re-entry while one add is in progress and is cleared at the end
                // of the block.
                if (mSliceSign != null && !isAddFast) {
                    isAddFast = true;
                    // The slice is created in the sign before the helper places it. If the helper
                    // refuses it, the slice is removed from the sign again below so the sign and
                    // the list stay consistent.
                    YOneTransferCore.YOneSliceSign.YOneSlice slice = mSliceSign.addYOneSlice();
                    switchBtnStatus(true);
                    if (viewHelper.addSlice(slice)) {
                        valueMap.clear();
                        Map<String, Object> values = new HashMap<>();
                        values.put("param_01", "sign");
                        values.put("param_02", slice.sliceStartIndex);
                        values.put("param_03", slice.getSliceIndex());
                        valueMap.put(INodeHelper.NodeHelperEvent.helper_event_track_panel_refresh, values);
                        childNodeChannel.sendNodeBundle(valueMap, tag);
                        mLeftTool.setEnabled(false);
                        mRightTool.setEnabled(false);
                        // Appended to the adapter only after the panel refresh, then made the
                        // chosen slice and selected on the track by its start.
                        mSliceAdapter.appendData(mSliceSign, slice, clickListener);
                        mEditorContext.getSliceSign().mChooseSlice = slice;
                        valueMap.clear();
                        valueMap.put(INodeHelper.NodeHelperEvent.helper_event_track_select_clip_by_click, slice.sliceStartIndex);
                        childNodeChannel.sendNodeBundle(valueMap, tag);
                        // The new slice is the last adapter row, so it is selected and scrolled
                        // to. Appending to 2 slices gives a count of 3 and selects index 2.
                        int sItemCount = mSliceAdapter.getItemCount() - 1;

                        if (sItemCount < 0 && sItemCount >= mSliceList.getChildCount()) {
                            sItemCount = 0;
                        }
                        mSliceAdapter.setSelectPosition(sItemCount);
                        mSliceList.smoothScrollToPosition(sItemCount);
                    } else {
                        mSliceSign.removeSlice(slice);
                        ToastUtils.showShort("无法添加片段，请删除后在进行添加处理");
                    }
                    isAddFast = false;
                }
            }
        });


    }

    /**
     * Dispatches by view id. The left and right tools set the selected slice's bounds from the
     * playhead, and the generate button either submits the slices or confirms the preview.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_left_tool) {
            YOneTransferCore.YOneSliceSign.YOneSlice slice = mSliceAdapter.getItem(mSliceAdapter.getSelectPosition());
            if (null == slice) return;
            // The start is moved to the playhead with no range check here. The scroll branch turns
            // this tool on only when the playhead lies before the slice start.
            slice.sliceStartIndex = mEditorContext.getCoreTimeLine().getCurrentPosition();
            // Pushes the changed bounds into the sign's data container before the track is told to
            // update.
            mSliceSign.syncDataContainer(slice);
            // A slice with status 0 changes to status -4 and gets an empty sign UUID once its
            // bounds change; the right tool does the same.
            if (slice.getStatus() == 0) {
                slice.setStatus(-4);
                slice.setSignUUId("");
            }
            valueMap.clear();
            valueMap.put(INodeHelper.NodeHelperEvent.helper_event_track_left_range_update, 0);
            childNodeChannel.sendNodeBundle(valueMap, tag);
            mSliceAdapter.notifyItemChanged(mSliceAdapter.getSelectPosition());
            // Bounds changed, so the button goes back to "一键生成".
            switchBtnStatus(true);
        } else if (v.getId() == R.id.iv_right_tool) {
            YOneTransferCore.YOneSliceSign.YOneSlice mSlice = mSliceAdapter.getItem(mSliceAdapter.getSelectPosition());
            long endDuration = mEditorContext.getCoreTimeLine().getCurrentPosition();
            // Only extends the end: a playhead at or before the current end returns unchanged, so
            // end 5000000 with playhead 4000000 does nothing.
            if (null == mSlice || endDuration <= mSlice.sliceEndIndex) return;
            mSlice.sliceEndIndex = mEditorContext.getCoreTimeLine().getCurrentPosition();
            mSliceSign.syncDataContainer(mSlice);
            if (mSlice.getStatus() == 0) {
                mSlice.setStatus(-4);
                mSlice.setSignUUId("");
            }
            valueMap.clear();
            valueMap.put(INodeHelper.NodeHelperEvent.helper_event_track_right_range_update, 0);
            childNodeChannel.sendNodeBundle(valueMap, tag);
            mSliceAdapter.notifyItemChanged(mSliceAdapter.getSelectPosition());
            YOneLogger.e(mSlice.getSliceIndex() + "----1-----mSlice.sliceStartIndex+" + mSlice.sliceStartIndex + "------mSlice.sliceEndIndex:" + mSlice.sliceEndIndex);
            switchBtnStatus(true);
        } else if (v.getId() == R.id.tv_slice_gain_btn) {
            if (mSliceSign.getSlicesList().size() > 0) {
                // Without a parent UUID the slices are submitted for generation; with one, the
                // panel confirms the preview and hands control back to the host.
                if (TextUtils.isEmpty(mSliceSign.getSignParentUUID())) {
                    // When auto caption is on and a caption sign exists, submits at once without
                    // the points dialog.
                    if (mEditorContext.getAiOptConfig().getAutoCaption() > 0 && mEditorContext.getSupply().getAutoCaptionSign() != null) {
                        // The submission id is the device id with a random UUID appended, so each
                        // submit carries a new id.
                        mSliceSign.submit(DeviceUtils.getDeviceId(Utils.getApp()) + UUID.randomUUID().toString());
                        valueMap.clear();
                        valueMap.put(INodeHelper.NodeHelperEvent.helper_event_engine_slice_gain, 0);
                        childNodeChannel.sendNodeBundle(valueMap, tag);
                        // Cancels any earlier timer so only one animates the button. count is
                        // reset to 1, so the first tick shows two dots.
                        if (timer != null) {
                            timer.cancel();
                        }
                        timer = new Timer();
                        count = 1;
                        // First tick after 300 ms, then every 300 ms until nofityFunView cancels
                        // it.
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                handler.sendEmptyMessage(0);
                            }
                        }, 300, 300);
                    } else {
                        long duration = 0;
                        // Adds up every slice's length for the cost message.
                        for (YOneTransferCore.YOneSliceSign.YOneSlice slice1 : mEditorContext.getSliceSign().getSlicesList()) {
                            duration = (slice1.sliceEndIndex - slice1.sliceStartIndex) + duration;
                        }
                        RechargeVo rechargeVo = UserConfig.getInstance().getRecharge();
                        int vipTime = 0;
                        if (rechargeVo != null) {
                             // The balance defaults to forever plus temporary points, but a
                             // non-negative surplus from the transfer core replaces it.
                             vipTime = rechargeVo.getForeverPoint()+rechargeVo.getTempPoint();
                        }
                        int aiAutoPoint = mEditorContext.getTransferCore().getPointSurplusNum();
                        if(aiAutoPoint >= 0){
                            vipTime = aiAutoPoint;
                        }
                        // Seconds shown are ceil(total / 1000000); points use the unrounded
                        // seconds divided by pointConsumeSecond, then ceil. For a total of
                        // 12500000 this shows 13 s, and with pointConsumeSecond 5 it gives 2.5,
                        // shown as 3 points.
                        EventBus.getDefault().post(YOneEventMsgEvent.buildTextBtn("当前剩余点数："
                                + vipTime + " ，本次标记共计时长 "
                                + (int) Math.ceil(((duration / 1000.0f / 1000.0f)))
                                + " s约需消耗 "
                                + (int) Math.ceil(((duration / 1000.0f / 1000.0f) / UserConfig.getInstance().getConfig().getPointConsumeSecond()))
                                + "点", "系统提示", YoneEventTipDialogVO.EventTipConstant.TIPTXT_CONFIRM, new YOnePostResultDlg.YoneTipDialogClickListener() {
                            @Override
                            public void onLeftClick(Dialog dialog) {
                            }

                            @Override
                            public void onRightClick(Dialog dialog) {
                                dialog.dismiss();
                                DialogPoolHelper.INSTANCE.setTitleTip(CommonLoadingText.FRAGMENT_GENERATION_PLEASE_WAIT);
                                mSliceSign.submit(DeviceUtils.getDeviceId(Utils.getApp()) + UUID.randomUUID().toString());
                                valueMap.clear();
                                valueMap.put(INodeHelper.NodeHelperEvent.helper_event_engine_slice_gain, 0);
                                childNodeChannel.sendNodeBundle(valueMap, tag);
                                if (timer != null) {
                                    timer.cancel();
                                }
                                timer = new Timer();
                                count = 1;
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        handler.sendEmptyMessage(0);
                                    }
                                }, 300, 300);
                            }
                        }));
                    }
                } else {
                    valueMap.clear();
                    // Sends preview confirmation with -1 as its value.
                    valueMap.put(INodeHelper.NodeHelperEvent.helper_event_engine_preview_confirm, -1);
                    childNodeChannel.sendNodeBundle(valueMap, tag);
                    // The slices are done: the editor's own confirm leads on from the next board.
                    valueMap.clear();
                    valueMap.put(INodeHelper.NodeHelperEvent.helper_event_slice_hide_next, false);
                    childNodeChannel.sendNodeBundle(valueMap, tag);
                    // Detaching stops the host from routing bundles to this node.
                    if (null != mHost) {
                        mHost.detachNodeChannel(childNodeChannel);
                    }
                }

            } else {
                ToastUtils.showShort("请先添加片段");
            }
        }
    }

    /**
     * Background timer that drives the button animation; it is replaced on each submit.
     */
    private Timer timer;
    /**
     * Dot phase for the animation, kept in 1..3.
     */
    private int count = 1;
    /**
     * The Timer runs on its own thread, so ticks arrive here on the main looper and the button
     * text is changed on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Increments before display and wraps 4 to 1. Starting from 1, the text goes "生成中..",
            // "生成中...", "生成中.", then repeats.
            count = count + 1;
            if (count > 3) {
                count = 1;
            }
            switch (count) {
                case 1:
                    mGainSliceBtn.setText("生成中.");
                    break;
                case 2:
                    mGainSliceBtn.setText("生成中..");
                    break;
                case 3:
                    mGainSliceBtn.setText("生成中...");
                    break;
            }
        }
    };


    /**
     * Redraws one row 50 ms later through the list's message queue; nothing happens before the
     * list exists.
     */
    public void nofityItemIndex(int position) {

        if (mSliceList != null) {

            mSliceList.postDelayed(new Runnable() {
                @Override
                public void run() {
                            mSliceAdapter.notifyItemChanged(position);
                }
            },50);
        }
    }

    /**
     * Stops the animation, then after 50 ms sets the button. status true shows "下一步"; false shows
     * "一键生成" and calls submit with an empty string.
     */
    public void nofityFunView(boolean status) {
        if (timer != null) {
            timer.cancel();
            // Removing queued messages keeps an already posted tick from overwriting the final
            // text.
            handler.removeCallbacksAndMessages(null);
        }
        mGainSliceBtn.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mGainSliceBtn != null) {
                    switchBtnStatus(!status);
                    if (!status)
                        mSliceSign.submit("");
                }
            }
        }, 50);

    }

    /**
     * Result of the most recent checkNextCondition.
     */
    boolean isNextCondition = false;

    /**
     * true shows "一键生成" and false shows "下一步"; both keep the button visible and black. Does
     * nothing before the button exists.
     */
    private void switchBtnStatus(boolean isGenerate) {
        if (mGainSliceBtn != null) {
            if (isGenerate) {
                mGainSliceBtn.setVisibility(View.VISIBLE);
                mGainSliceBtn.setTextColor(Color.BLACK);
                mGainSliceBtn.setText("一键生成");
            } else {
                mGainSliceBtn.setVisibility(View.VISIBLE);
                mGainSliceBtn.setTextColor(Color.BLACK);
                mGainSliceBtn.setText("下一步");
            }
        }
    }

    @Override
    public void onChildFlowNode(Bundle params, ViewGroup mBottomContainer) {
        YOneLogger.e("-----apply---openFlowNode---mBottomContainer:" + mBottomContainer.hashCode());
        mBottomContainer.removeAllViews();
        mSliceSign = mEditorContext.getSliceSign();
        if (null == viewHelper) {
            viewHelper = new SliceViewHelper(viewCore, mEditorContext);
        }
        LayoutInflater inflater = LayoutInflater.from(mBottomContainer.getContext());
        contentView = inflater.inflate(getViewLayoutId(), mBottomContainer, false);
        mBottomContainer.addView(contentView);
        initView();
    }

    @Override
    public String logicNodeName() {
        // With logicName "slice-bottom" this equals tag.
        return "bottom-node-" + logicName;
    }

    @Override
    public boolean onBackPressed(Bundle varArgs) {
        boolean isBack = mHost.doBackPressed(varArgs);
        if (!isBack) {
            varArgs.putInt("FlowNodeMode", flowMode);
        }
        return isBack;
    }

    private int getViewLayoutId() {
        return R.layout.yone_node_slice;
    }


    @Override
    public boolean checkNextCondition() {
        if (mEditorContext.getSliceSign().getSlicesList().size() > 0 && mEditorContext.getSliceSign().getSignStatus() == 1) {
            isNextCondition = true;
        } else {
            isNextCondition = false;
            EventBus.getDefault().post(YOneEventMsgEvent.buildTextBtn("您标记的片段不能为空，且要生成的内容，请检查", "系统提示", YoneEventTipDialogVO.EventTipConstant.TIPTXT_CONFIRM, new YOnePostResultDlg.YoneTipDialogClickListener() {
                @Override
                public void onLeftClick(Dialog dialog) {

                }

                @Override
                public void onRightClick(Dialog dialog) {
                    dialog.dismiss();
                }
            }));
        }
        return isNextCondition;
    }

    @Override
    public void attachHostArea(ViewGroup hostArea, IFlowNode.IFlowNodeHost host) {
        mHostArea = hostArea;
        mHost = host;
        //主节点获取本节点数据通道
        mHost.attachNodeChannel(childNodeChannel);
    }

    @Override
    public IFlowNode.IFlowNodeHost getAttachHost() {
        return mHost;
    }

    @Override
    public ViewGroup onAttachArea() {
        return mHostArea;
    }


}
