/*
 * Shows local videos in a three-column grid, lets the user pick one, and hands the pick to the
 * editor context before reporting success to the flow. openFlowNode swaps this fragment into the
 * container. Once the view exists, childViewCreated wires the grid and the buttons, then loads the
 * video list. The pick is held in curSelect: the adapter callbacks set it, the confirm dialog and
 * the conversion observer read it, and onDestroyView clears it. On confirm, a video on the white
 * list is converted first and the observer finishes the node with the converted path; any other
 * video finishes the node at once.
 */
package com.dranero.yyjj.ui.yone.kit.common;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.net.RetrofitRequest;
import com.dranero.yyjj.net.config.Subscriber;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.ui.sub.PreVideoActivity;
import com.zentazo.lib_base.eventBus.YOneEventMsgEvent;
import com.zentazo.edit_business.base.AbsPageFlowNode;
import com.dranero.yyjj.ui.yone.kit.common.editor.SelectorAdapter;
import com.dranero.yyjj.ui.yone.kit.vo.SpeedConfigVo;
import com.zentazo.lib_base.eventBus.YOnePostResultDlg;
import com.zentazo.lib_base.eventBus.YoneEventTipDialogVO;
import com.zentazo.lib_base.view.DialogPoolHelper;
import com.dranero.yyjj.ui.yone.util.FileUtil;
import com.dranero.yyjj.ui.yone.util.ItemDecoration;
import com.dranero.yyjj.ui.yone.util.MediaUtils;
import com.dranero.yyjj.utils.ToastUtils;
import com.dranero.yyjj.utils.UIUtils;
import com.veltatix.base.utils.GsonUtils;
import com.veltatix.engine.bean.SettingParameter;
import com.veltatix.engine.observer.ConvertFileObserver;
import com.veltatix.engine.util.ConvertFileManager;
import com.veltatix.engine.util.IConvertManager;
import com.veltatix.engine.util.PathUtils;
import com.veltatix.engine.util.PreferencesManager;
import com.veltatix.engine.util.WhiteList;
import com.zentazo.lib_base.view.CommonLoadingDialog;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class AutoMaterialSelectFlowNode extends AbsPageFlowNode {
    private View mSelectClose, mSelectConfirm;
    private RecyclerView mRvList;
    private SelectorAdapter mAdapter;
    private MediaUtils.MediaVO curSelect;

    @Override
    public void openFlowNode(Bundle passBundle, ViewGroup container) {
        // The attach owner is cast to FragmentActivity, so any other owner type throws
        // ClassCastException. Unlike the export preview node, no back-stack entry is added, and
        // committing with state loss allowed avoids an exception if the activity has already saved
        // its state.
        FragmentTransaction fragmentTransaction = ((FragmentActivity) mLineGroup.getAttachOwner()).getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(container.getId(), this);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yone_frag_select_material, container, false);
    }

    @Override
    public void childViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // initView must run first because the list callback started by loadData fills the adapter
        // that initView creates.
        initView(view);
        loadData();
    }

    private void initView(View rootView) {
        mSelectClose = rootView.findViewById(R.id.iv_yone_select_close);
        mSelectConfirm = rootView.findViewById(R.id.tv_selected_confirm);
        mRvList = rootView.findViewById(R.id.rv_material_list);
        // Three columns per row.
        mRvList.setLayoutManager(new GridLayoutManager(getContext(), 3));
        TextView tipTxt = rootView.findViewById(R.id.tv_tip_warning);
        String aDefault = "视频总时长限制不大于30分钟";
        tipTxt.setText(aDefault);
        // Both callbacks store the tapped item, so a video opened for preview also becomes the
        // current selection.
        mAdapter = new SelectorAdapter(new SelectorAdapter.IMediaSelectCallBack() {
            @Override
            public void doSelectMedia(MediaUtils.MediaVO vo) {
                curSelect = vo;
            }

            @Override
            public void doPlayMedia(MediaUtils.MediaVO vo) {
                curSelect = vo;
                PreVideoActivity.open(getContext(), vo.getPath());
            }
        });
        // The spacing values are given in dp (13 and 8) and converted to pixels for the current
        // screen density.
        mRvList.addItemDecoration(new ItemDecoration(UIUtils.dp2px(getContext(), 13f), UIUtils.dp2px(getContext(), 8f), UIUtils.dp2px(getContext(), 13f), UIUtils.dp2px(getContext(), 8f)));
        mRvList.setAdapter(mAdapter);

        mSelectClose.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Closing finishes the whole hosting activity rather than stepping back one node.
                getActivity().finish();
            }
        });

        mSelectConfirm.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                //进入自动编辑配置窗口
                jumpToAutoEditorPreviewDialog();
            }
        });
    }

    /**
     * Posts a confirm dialog on EventBus for a subscriber to display; only the right button
     * validates the selection and either starts a conversion or completes the node. The conversion
     * observer is registered after the post, so it is in place before the user can confirm.
     */
    private void jumpToAutoEditorPreviewDialog() {
        String content = "是否开始逐帧处理";
        String title = "系统提示";
        String leftTxt = "取消";
        YoneEventTipDialogVO.EventTipConstant rigthTxt = YoneEventTipDialogVO.EventTipConstant.TIPTXT_CONFIRM;
        EventBus.getDefault().post(YOneEventMsgEvent.buildTextBtnWithLeftBtn(content, title, leftTxt, rigthTxt, new YOnePostResultDlg.YoneTipDialogClickListener() {
            @Override
            public void onLeftClick(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightClick(Dialog dialog) {
                dialog.dismiss();
                // A null selection or an empty path falls through to the toast asking the user to
                // choose a video.
                if (curSelect != null && !curSelect.getPath().isEmpty()) {
                    // duration is in milliseconds. The limit is checked against them, so anything
                    // past exactly 30 minutes is rejected.
                    if (AutoMaterialSelectFlowNode.this.curSelect.getDuration() > 30L * 60 * 1000) {
                        ToastUtils.show("请选择小于30分钟的视频");
                        return;
                    }
                    FileUtil.getPrintSize(AutoMaterialSelectFlowNode.this.curSelect.getSize());
                    // Only white-listed paths go through conversion; every other video skips
                    // straight to the else branch.
                    if (!TextUtils.isEmpty(curSelect.getPath()) && WhiteList.isCovert4KFileWhiteList(curSelect.getPath())) {
                        // The loading dialog opened here stays up through conversion progress and
                        // is reused by onConvertProgress.
                        DialogPoolHelper.showLoadingDialog();
                        // The output path is derived from the source file's name.
                        String destPath = PathUtils.getVideoConvertFilePath(PathUtils.getFileName(curSelect.getPath()));
                        IConvertManager.ConvertParam convertParam = new IConvertManager.ConvertParam();
                        Hashtable<String, Object> mParams = new Hashtable<>();
                        String settingParams = PreferencesManager.get().getSettingParams();
                        SettingParameter settingParameter = GsonUtils.fromJson(settingParams, SettingParameter.class);
                        // The output height is 1080 only when the stored settings parse and the
                        // compile resolution equals 3. For example, missing or unparseable
                        // settings give null and therefore 720.
                        mParams.put("custom-video-height", (settingParameter == null || settingParameter.getCompileResolution() != 3) ? 720 : 1080);
                        // The source path becomes the key in the param map, which onConvertFinish
                        // looks up through curSelect.getPath(), so the selection's path must not
                        // change before the result arrives.
                        convertParam.appendParam(curSelect.getPath(), destPath, false, 0, mParams);
                        ConvertFileManager.getInstance().convertFile(convertParam);
                    } else {
                        // A non-converted video is handed over as-is, with an empty result bundle.
                        Bundle resultBundle = new Bundle();
                        mEditorContext.setEditorSource(AutoMaterialSelectFlowNode.this.curSelect.transferVO());
                        onNodeSuccess(resultBundle);
                    }
                } else {
                    ToastUtils.show("请选择要编辑的视频");
                }
            }
        }));
        ConvertFileManager.getInstance().registerConvertFileObserver(convertFileObserver);
    }

    @Override
    public void onDestroyView() {
        // Clearing the selection and unregistering the observer before super means conversion
        // callbacks stop reaching this page once its view is gone.
        curSelect = null;
        ConvertFileManager.getInstance().unregisterConvertFileObserver(convertFileObserver);
        super.onDestroyView();
    }

    private void loadData() {
        // The list arrives through a callback; the adapter null check guards against a callback
        // arriving before the adapter exists.
        MediaUtils.getAllVideoInfos(getActivity(), new MediaUtils.LocalMediaCallback() {
            @Override
            public void onLocalMediaCallback(List<MediaUtils.MediaVO> data) {
                if (mAdapter != null) {
                    mAdapter.setNewData(data);
                }
            }
        });
        RetrofitRequest.sendGetRequest("/app/speed/config",null, new Subscriber<SpeedConfigVo>() {
            @Override
            public void onResult(SpeedConfigVo entityBean) {
            }
        });
    }

    @Override
    public String logicNodeName() {
        return "auto-select-material-source";
    }

    @Override
    public boolean onBackPressed(Bundle cacheBundle) {
        return false;
    }

    /**
     * Drives the loading dialog while converting and completes the node with the converted file
     * once the conversion matching the current selection succeeds.
     */
    private final ConvertFileObserver convertFileObserver = new ConvertFileObserver() {
        @Override
        public void onConvertProgress(float progress) {
            // Progress is truncated to an int out of 100; for example, 42.7 shows as 42.
            DialogPoolHelper.setShowLoading(new CommonLoadingDialog.IAttachProgress() {
                @Override
                public void onCallbackProgress(CommonLoadingDialog.ICommonDialogProgress mProgress) {
                    if (null != mProgress) {
                        mProgress.onProgress((int) progress, 100);
                    }
                }
            });
            DialogPoolHelper.showLoadingDialog();
        }

        @Override
        public void onConvertFinish(IConvertManager.ConvertParam result, boolean success) {
            Map<String, IConvertManager.ConvertParam.Param> paramMap = result.getParamMap();
            // An empty result or an empty selected path ends the callback without touching the
            // dialog.
            if (paramMap == null || paramMap.isEmpty() || TextUtils.isEmpty(curSelect.getPath())) {
                return;
            }
            // Results are matched by the source path; a finish for some other file returns here
            // and is ignored.
            IConvertManager.ConvertParam.Param param = paramMap.get(curSelect.getPath());
            if (param == null) {
                return;
            }
            // On failure the loading dialog is dismissed and a toast shown. On success the dialog
            // stays open, and the export preview node dismisses it when its view is built.
            if (!success) {
                DialogPoolHelper.dismissLoadingDialog();
                ToastUtils.show("视频转换失败");
                return;
            }
            // The selection now points at the converted file, so the editor receives the converted
            // video instead of the original.
            curSelect.setPath(param.getDstFile());
            Bundle resultBundle = new Bundle();
            mEditorContext.setEditorSource(AutoMaterialSelectFlowNode.this.curSelect.transferVO());
            onNodeSuccess(resultBundle);
        }

        @Override
        public void onConvertCancel() {
            // Cancelling closes the dialog and also tells the manager to cancel its conversion.
            DialogPoolHelper.dismissLoadingDialog();
            ConvertFileManager.getInstance().cancelConvert();
        }
    };
}
