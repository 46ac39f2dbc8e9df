/*
 * Shows a preview of the media being edited and lets the user pick a transition and toggle six AI
 * tuning switches, writing each choice into the editor context's AI option config. openFlowNode
 * puts this fragment into the given container through a back-stack transaction. Once the view
 * exists, initView wires the spinner, the switches and a ReDuplicateProcessor registered with the
 * node's processor group, and loadData restores switch states and the preview thumbnail. The
 * confirm button runs the processor, and the loader callback closes the loading dialog and either
 * reports node success or posts an error tip. While the node lives, a player callback restarts
 * playback near the timeline end.
 */
package com.dranero.yyjj.ui.yone.kit.common;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dranero.yyjj.MyApplication;
import com.dranero.yyjj.R;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.zentazo.lib_base.eventBus.YOneEventMsgEvent;
import com.zentazo.edit_business.base.AbsPageFlowNode;
import com.zentazo.edit_business.base.AbstractProcessor;
import com.zentazo.edit_business.base.YoneProcessorGroup;
import com.dranero.yyjj.ui.yone.kit.common.processor.ReDuplicateProcessor;
import com.zentazo.lib_base.eventBus.YOnePostResultDlg;
import com.zentazo.lib_base.eventBus.YoneEventTipDialogVO;
import com.dranero.yyjj.ui.yone.view.SwitchButton;
import com.meicam.sdk.NvsIconGenerator;
import com.veltatix.engine.asset.bean.AssetInfo;
import com.zentazo.lib_base.view.CommonLoadingDialog;
import com.zentazo.edit_platform.YOneTransferCore;
import com.zentazo.edit_platform.YoneEditorContext;
import com.zentazo.edit_platform.data.YoneDataManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * A simple {@link androidx.fragment.app.Fragment} subclass.
 * 该节点事描述对媒体信息进行预览的页面，允许用户选则某些制作模板和AI参数去进行
 * AI微调
 */
public class MaterialPreviewFlowNode extends AbsPageFlowNode {
    /**
     * Used both as the node name and as the back-stack entry name in openFlowNode.
     */
    public static final String TAG = "preview logic node";



    private ArrayAdapter<String> adapterForSpinner;
    /**
     * Created in initView and added to the processor group; the confirm button starts it.
     */
    private ReDuplicateProcessor rdProcessor;
    private ImageView mPreviewImageView;
    private TextView mChooseSelectText;
    /**
     * Created in initView, shown by the processor's progress callback and dismissed by both
     * outcomes of the loader callback.
     */
    CommonLoadingDialog mLoadingDialog;
    private View mSelectedConfirm;
    private SwitchButton mCbSpeed;// 变速
    private SwitchButton mCbFrame;// 补帧
    private SwitchButton mCbColor;// 调色
    private SwitchButton mCbMirror;// 镜像
    private SwitchButton mCbWipe;// 擦除
    private SwitchButton mCbScale;// 缩放
    /**
     * Index-aligned with listForSpinner, so a spinner position picks both the shown name and the
     * asset.
     */
    List<AssetInfo> mTransitions;


    @Override
    public String logicNodeName() {
        return TAG;
    }

    @Override
    public void openFlowNode(Bundle paramsBundle, ViewGroup containerVG) {
       // A null bundle is treated as no path having been chosen, so an error tip is shown instead
       // of opening the page; the bundle's contents are not read here.
       if(paramsBundle!=null){
           // The attach owner must be a FragmentActivity, or this cast throws.
           FragmentActivity fragmentActivity= (FragmentActivity)mLineGroup.getAttachOwner();
           FragmentManager fmsr=fragmentActivity.getSupportFragmentManager();
           FragmentTransaction ft=  fmsr.beginTransaction();
           // The container must carry an id in the activity's view hierarchy, since the
           // transaction targets it by id.
           ft.replace(containerVG.getId(),this);
           ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
           ft.addToBackStack(logicNodeName());
           // Commits even after the activity has saved its state, accepting that this transaction
           // may be lost on restore.
           ft.commitAllowingStateLoss();

       }else{
           // The tip's right button dismisses it and the left button does nothing.
           EventBus.getDefault().post( YOneEventMsgEvent.buildTextBtn("请选择路径",
                   "error", YoneEventTipDialogVO.EventTipConstant.TIPTXT_CONFIRM, new YOnePostResultDlg.YoneTipDialogClickListener() {
                   @Override
                   public void onLeftClick(Dialog dialog) {

                   }

                   @Override
                   public void onRightClick(Dialog dialog) {
                       dialog.dismiss();
                   }
               }));
       }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.yone_frag_preview_material, container, false);
    }

    @Override
    public void childViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // initView must run first, because loadData calls setChecked on switches that initView
        // looks up.
        initView(view);
        loadData();
    }


    /**
     * Kept across view re-creation on the same instance; the size check in initView stops names
     * being appended twice.
     */
    List<String> listForSpinner = new ArrayList<>();

    private void initView(View rootView) {

        mLoadingDialog = new CommonLoadingDialog(getActivity());

        if(listForSpinner.size()==0){
            // mTransitions is only loaded together with the names, keeping both lists the same
            // length and order.
            mTransitions = YoneDataManager.getTransition(MyApplication.application);
            for(int n=0;n< mTransitions.size();n++){
                listForSpinner.add(mTransitions.get(n).getName());
            }
        }

        mPreviewImageView = rootView.findViewById(R.id.preview_video_img);
        mChooseSelectText = rootView.findViewById(R.id.tv_choose_select_text);

        // Registers the looping callback; it is removed in onDestroy.
        mEditorContext.addPlayerCallBack(eventCallback);

        Spinner spinner = rootView.findViewById(R.id.spinner_transition);

        adapterForSpinner = new ArrayAdapter<String>(getContext(), R.layout.yone_view_menu_speaker_child_spinner_item, listForSpinner);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Without a config the selection is ignored and the label is not updated either.
                if(mEditorContext.getAiOptConfig()==null){
                    return;
                }
                // Position 0 is treated as no transition even though mTransitions holds an asset
                // there; for example, position 2 stores mTransitions.get(2) and shows its name.
                if (position==0){
                    mEditorContext.getAiOptConfig().transition = null;
                }else{
                    mEditorContext.getAiOptConfig().transition = mTransitions.get(position);
                }

                mChooseSelectText.setText(listForSpinner.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinner.setAdapter(adapterForSpinner);
        mSelectedConfirm =rootView.findViewById(R.id.tv_selected_confirm);
        mCbSpeed = rootView.findViewById(R.id.cb_speed);
        mCbFrame =rootView.findViewById(R.id.cb_frame);
        mCbColor = rootView.findViewById(R.id.cb_color);
        mCbMirror =rootView.findViewById(R.id.cb_mirror);
        mCbWipe = rootView.findViewById(R.id.cb_sweep);
        mCbScale =rootView.findViewById(R.id.cb_scale);
        mCbSpeed.setmOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void OnCheckedChanged(boolean isSet) {
                // On maps to 1 and off to -1; loadData later treats any value above 0 as on. The
                // five switches below follow the same rule.
                if(mEditorContext.getAiOptConfig()!=null) mEditorContext.getAiOptConfig().speed = isSet?1:-1;
            }
        });
        mCbFrame.setmOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void OnCheckedChanged(boolean isSet) {
                if(mEditorContext.getAiOptConfig()!=null) mEditorContext.getAiOptConfig().frame = isSet?1:-1;
            }
        });
        mCbColor.setmOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void OnCheckedChanged(boolean isSet) {
                if(mEditorContext.getAiOptConfig()!=null) mEditorContext.getAiOptConfig().filter = isSet?1:-1;
            }
        });
        mCbMirror.setmOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void OnCheckedChanged(boolean isSet) {
                if(mEditorContext.getAiOptConfig()!=null) mEditorContext.getAiOptConfig().mirror = isSet?1:-1;
            }
        });
        mCbWipe.setmOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void OnCheckedChanged(boolean isSet) {
                if(mEditorContext.getAiOptConfig()!=null) mEditorContext.getAiOptConfig().sweep = isSet?1:-1;
            }
        });
        mCbScale.setmOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void OnCheckedChanged(boolean isSet) {
                if(mEditorContext.getAiOptConfig()!=null) mEditorContext.getAiOptConfig().scale = isSet?1:-1;
            }
        });
        // The progress callback may arrive off the main thread, so the dialog is updated through
        // rootView.post.
        rdProcessor = new ReDuplicateProcessor(mEditorContext, new AbstractProcessor.IProcessorProgreeCallback() {
            @Override
            public void onLoadDialog(CommonLoadingDialog.IAttachProgress paramsProcess) {
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        if(mLoadingDialog!=null){
                            mLoadingDialog.showProgress(paramsProcess);
                            mLoadingDialog.setTitleTip("视频加载中");
                            mLoadingDialog.show();
                        }
                    }
                });

            }
        });
        // Left empty; success and failure are handled through the loader callback below.
        rdProcessor.setExecuteStatusCallBack(new AbstractProcessor.IProcessorCallback() {
            @Override
            public void onProcessorResult(Bundle resultBundle) {

            }
        });
        // Registering with the group is what routes this processor's outcome to the loader
        // callback.
        addProcessor(rdProcessor);

        mSelectedConfirm.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                rdProcessor.process();
            }
        });

        setLoaderCallback(new YoneProcessorGroup.ILoaderCallback() {
            @Override
            public void onSuccess(String message) {
                // The loading dialog is this node's own; it closes with the node.
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
                Bundle nodeValue = new Bundle();
                 // Success carries an empty bundle; nothing chosen here is passed on through it.
                 onNodeSuccess(nodeValue);
            }

            @Override
            public void onNext(AbstractProcessor nextProcessor) {

            }

            @Override
            public void onFailed(AbstractProcessor failProcessor, String message) {
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
                // The failing processor's message is shown as-is, and the tip's right button
                // dismisses it.
                EventBus.getDefault().post( YOneEventMsgEvent.buildTextBtn(message,
                        "error", YoneEventTipDialogVO.EventTipConstant.TIPTXT_CONFIRM, new YOnePostResultDlg.YoneTipDialogClickListener() {
                    @Override
                    public void onLeftClick(Dialog dialog) {

                    }

                    @Override
                    public void onRightClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                }));
            }
        });

        // Set after the listener is attached, so the default entry at position 1, the first real
        // transition, is written into the config when one exists.
        spinner.setSelection(1);
    }

    private void loadData(){

        // The preview image is filled whenever the engine's icon generator delivers a bitmap;
        // without a generator the image stays empty.
        NvsIconGenerator iconGenerator = mEditorContext.getEditorEngine().getIconGenerator();
        if (iconGenerator != null) {
            iconGenerator.setIconCallback(new NvsIconGenerator.IconCallback() {
                @Override
                public void onIconReady(Bitmap bitmap, long cacheCode, long timelinePos) {
                    mPreviewImageView.setImageBitmap(bitmap);
                }
            });
        }

        // Reads the transfer core's config, not the context's, and only turns switches on; values
        // of 0 or below leave each switch in its layout default.
        YOneTransferCore.YOneAIOptConfig oneAIOptConfig =  mEditorContext.getTransferCore().getAiOptConfig();
        if(oneAIOptConfig!=null){
            if(oneAIOptConfig.speed>0)
                mCbSpeed.setChecked(true);
            if(oneAIOptConfig.frame>0)
                mCbFrame.setChecked(true);
            if(oneAIOptConfig.filter>0)
                mCbColor.setChecked(true);
            if(oneAIOptConfig.mirror>0)
                mCbMirror.setChecked(true);
            if(oneAIOptConfig.sweep>0)
                mCbWipe.setChecked(true);
            if(oneAIOptConfig.scale>0)
                mCbScale.setChecked(true);
        }
    }




    @Override
    public void onStop() {
        super.onStop();
        if(mEditorContext!=null){
            // Rewinds and stops the engine so playback does not continue while the page is hidden.
            mEditorContext.getEditorEngine().seekTimeline(0,0);
            mEditorContext.getEditorEngine().stop();
        }

    }

    @Override
    public boolean onBackPressed(Bundle backPressedMsg) {
        // Outside create mode, back closes the whole activity and returns false; in create mode
        // the base class handles it.
        if(mEditorContext.getEditorMode()!= YoneEditorContext.EditorMode.mode_create){
            if(getActivity()!=null){
                getActivity().finish();
            }
            return false ;
        }

        return super.onBackPressed(backPressedMsg);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mEditorContext!=null) {
            mEditorContext.removePlayerCallBack(eventCallback);
        }

    }



    /**
     * Only the progress event is used; state changes and stop are ignored.
     */
    YoneEditorContext.IEngineEventCallback eventCallback = new YoneEditorContext.IEngineEventCallback() {


        @Override
        public void onVideoChangeState(int currentState) {

        }

        @Override
        public void onVideoProgress(long currentTime, long totalTime) {

            // Loop playback when close to the end of the timeline
            if(totalTime - currentTime<50000){
                mEditorContext.getEditorEngine().playBackTimeline(0,mEditorContext.getCoreTimeLine().getDuration());
            }
        }

        @Override
        public void onVideoStop() {

        }
    };




}
