/*
 * Routes each step of the automatic mixed-cut editing flow to the processors that do the work.
 * loadNodeLogicTaskPool starts from the parent's map and, for each flow node name, adds an ordered
 * list of processor classes under each scene key. childNodeHandle later receives one of those
 * lists. For each node and scene pair it knows, it gives configProcessor a factory that turns each
 * listed class into an instance. It then starts the work with runProgress(true), either at once or
 * only after a queue callback or a point-cost confirmation dialog; pairs it does not know go to
 * the parent implementation.
 */
package com.dranero.yyjj.ui.yone.kit.auto_mux_edit;

import android.app.Dialog;
import android.text.TextUtils;

import com.dranero.yyjj.config.UserConfig;
import com.dranero.yyjj.ui.yone.kit.auto_mux_edit.processor.AutoMuxHandleDataProcessor;
import com.dranero.yyjj.ui.yone.kit.auto_mux_edit.processor.AutoMuxProcessor;
import com.dranero.yyjj.ui.yone.kit.auto_mux_edit.processor.AutoMuxRetryProcessor;
import com.dranero.yyjj.ui.yone.kit.base.YoneLogicModeDoor;
import com.dranero.yyjj.ui.yone.kit.common.choose.ChooseWiselyAtWillProcessor;
import com.dranero.yyjj.ui.yone.kit.common.choose.ChooseWiselyAtWillRetryProcessor;
import com.dranero.yyjj.ui.yone.kit.common.choose.ChooseWiselyCaptionGainProcessor;
import com.dranero.yyjj.ui.yone.kit.common.guide.util.GuideViewHelper;
import com.dranero.yyjj.ui.yone.kit.common.hotnews.GenerateTextProcessor;
import com.dranero.yyjj.ui.yone.kit.common.mixmux.processor.MixMuxAudioExportProcessor;
import com.dranero.yyjj.ui.yone.kit.common.mixmux.processor.MixMuxAudioProcessor;
import com.dranero.yyjj.ui.yone.kit.common.mixmux.processor.MixMuxDoTextVideoComplied;
import com.dranero.yyjj.ui.yone.kit.common.mixmux.processor.MixMuxHandleCaptionProcessor;
import com.dranero.yyjj.ui.yone.kit.common.mixmux.processor.MultiVideoSplitProcessor;
import com.dranero.yyjj.ui.yone.kit.common.processor.DeduplicationFrameProcessor;
import com.dranero.yyjj.ui.yone.kit.common.processor.FileCheckConvertProcessor;
import com.dranero.yyjj.utils.point.PointUtils;
import com.veltatix.base.utils.SafeFinishActivityKt;
import com.zentazo.edit_business.base.AbstractProcessor;
import com.zentazo.edit_business.util.BusinessEventConstants;
import com.zentazo.edit_platform.YoneEditorContext;
import com.zentazo.lib_base.eventBus.YOneEventMsgEvent;
import com.zentazo.lib_base.eventBus.YOnePostResultDlg;
import com.zentazo.lib_base.eventBus.YoneEventTipDialogVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.greenrobot.eventbus.EventBus;

/**
 * 全自动混剪的逻辑入口
 *    1. 选择素材来源
 *    2. 获取素材标签
 *    3. 混剪执行
 *
 */
public class AutoMuxModeDoor extends YoneLogicModeDoor {

    /**
     * Returns true when this class handled the node and scene pair; otherwise the parent's result
     * is returned. Every factory returns null for a class it does not build, so each factory must
     * cover every class that loadNodeLogicTaskPool lists for the same pair. scene_handle supplies
     * a class's construction parameters under keys such as "param_01". businessSnapToastWithTxtFun
     * is given an empty map and a handler; it later calls that handler with result parameters and
     * a continuation callback.
     */
    @Override
    public boolean childNodeHandle(String nodeLogicName,
                                   List<? extends Class<? extends AbstractProcessor>> taskPool,
                                   String sceneLogicName,
                                   YoneEditorContext editorContext,
                                   Function1<? super Class<? extends AbstractProcessor>, ? extends HashMap<String, Object>> scene_handle,
                                   Function2<? super HashMap<String, Object>, ? super Function2<? super HashMap<String, Object>, ? super Function1<? super HashMap<String, Object>, Unit>, Unit>, Unit> businessSnapToastWithTxtFun) {


        // The material source node handles two scenes here: frame-by-frame deduplication, which
        // needs no caller input, and format conversion, which reads its item list from
        // scene_handle.
        if(nodeLogicName.equals("select-material-source")){
            //-选择素材来源-
            if(sceneLogicName.equals(BusinessEventConstants.door_frame_by_frame_deduplication)){
                //- 1. 执行某项任务
                configProcessor(taskPool, sceneLogicName, new Function1<Class<? extends AbstractProcessor>, AbstractProcessor>() {
                    @Override
                    public AbstractProcessor invoke(Class<? extends AbstractProcessor> aClass) {
                        // DeduplicationFrameProcessor needs only the editor context, so this
                        // factory never consults scene_handle.
                        if(aClass.equals(DeduplicationFrameProcessor.class)){
                            return new DeduplicationFrameProcessor(editorContext);
                        }
                        return null;
                    }
                });

                //- 2. 排队状态回调
                if (businessSnapToastWithTxtFun != null) {
                    // This scene shows no dialog. As soon as the queue callback fires, the
                    // continuation callback gets an empty map and the tasks start. When
                    // businessSnapToastWithTxtFun is null, the processors stay configured but this
                    // method never starts them, yet it still reports the scene as handled.
                    businessSnapToastWithTxtFun.invoke(new HashMap<>(), new Function2<HashMap<String, Object>, Function1<? super HashMap<String, Object>, Unit>, Unit>() {
                        @Override
                        public Unit invoke(HashMap<String, Object> hashMap, Function1<? super HashMap<String, Object>, Unit> callback) {
                            // The continuation callback may be absent, so it is checked before
                            // use; runProgress below runs either way.
                            if(callback != null){
                                callback.invoke(new HashMap<>());
                            }

                            //- 3. 执行任务
                            runProgress(true);
                            return null;
                        }
                    });
                }
                return true;
            }

            //- 选择素材来源 - 转换格式
            if(sceneLogicName.equals(BusinessEventConstants.door_select_do_convert_file)){
                //- 1. 执行任务
                configProcessor(taskPool, sceneLogicName, new Function1<Class<? extends AbstractProcessor>, AbstractProcessor>() {
                    @Override
                    public AbstractProcessor invoke(Class<? extends AbstractProcessor> aClass) {
                        // Without scene_handle no FileCheckConvertProcessor can be built, so the
                        // factory yields null for it. Otherwise "param_01" is expected to hold the
                        // list of local items to check and convert, and the tasks start right
                        // after configuration with no dialog.
                        if(scene_handle != null){
                            if(aClass.equals(FileCheckConvertProcessor.class)){
                                HashMap<String, Object> params = scene_handle.invoke(aClass);
                                List local_items = (List) params.get("param_01");
                                return new FileCheckConvertProcessor(editorContext, local_items);
                            }
                        }
                        return null;
                    }
                });
                //- 2. 执行任务
                runProgress(true);
                return true;
            }
        }

        // The material tag list node handles three scenes. Init asks the user to confirm a point
        // charge before tagging starts. Upload retry runs AutoMuxProcessor again at once. Next
        // hands the result to AutoMuxHandleDataProcessor.
        if(nodeLogicName.equals(MaterialAutoSignListFlowNode.TAG)){
            //-获取素材标签列表-
            if(sceneLogicName.equals(BusinessEventConstants.door_init)){
                //- 1. 执行某项任务
                configProcessor(taskPool, sceneLogicName, new Function1<Class<? extends AbstractProcessor>, AbstractProcessor>() {
                    @Override
                    public AbstractProcessor invoke(Class<? extends AbstractProcessor> aClass) {
                        // AutoMuxRetryProcessor needs only the context. AutoMuxProcessor takes its
                        // source path from "param_01" of scene_handle, which is called here
                        // without a null check, so this scene needs a non-null scene_handle.
                        if (aClass.equals(AutoMuxRetryProcessor.class)) {
                            return new AutoMuxRetryProcessor(editorContext);
                        }

                        if (aClass.equals(AutoMuxProcessor.class)) {
                            HashMap<String, Object> params = scene_handle.invoke(aClass);
                            String sourcePath = (String) params.get("param_01");
                            return new AutoMuxProcessor(editorContext, sourcePath);
                        } else {
                            return null;
                        }
                    }
                });

                //- 2. 排队状态回调
                if (businessSnapToastWithTxtFun != null) {
                    businessSnapToastWithTxtFun.invoke(new HashMap<>(), new Function2<HashMap<String, Object>, Function1<? super HashMap<String, Object>, Unit>, Unit>() {
                        @Override
                        public Unit invoke(HashMap<String, Object> params, Function1<? super HashMap<String, Object>, Unit> callback) {
                            //- 回调得到的结果处理
                            if(params.containsKey("param_01")) {
                                // "param_01" holds the full video duration. The code divides it by
                                // 1,000,000, divides that by the configured seconds per point and
                                // rounds up. Example: 95,000,000 at 30 seconds per point gives 95
                                // / 30 ≈ 3.17, so 4 points. When the key is absent, no dialog is
                                // posted and this path never starts the tasks.
                                Long time = (Long) params.get("param_01");
                                int necessary_point = (int) Math.ceil( (time / 1000f / 1000f) / UserConfig.getInstance().getConfig().getPointConsumeSecond() );
                                // The message shows the user the per-point rate in seconds and the
                                // estimated number of points before anything is charged.
                                String filler_text = "自动标记将按全视频时长扣除点数（每"+ UserConfig.getInstance().getConfig().getPointConsumeSecond() + " s扣除1点），预计扣除"+necessary_point+"点";
                                // Cancel only reports the event and closes the dialog, so the
                                // configured processors never start. Confirm reports, passes an
                                // empty map to the continuation callback, closes the dialog and
                                // only then starts the processors.
                                YOnePostResultDlg.YoneTipDialogClickListener listener = new YOnePostResultDlg.YoneTipDialogClickListener() {
                                    @Override
                                    public void onLeftClick(Dialog dialog) {
                                        doReportEventData(editorContext,"consume_cancel", "扣点弹窗取消按钮点击");
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onRightClick(Dialog dialog) {
                                        doReportEventData(editorContext,"consume_click", "扣点弹窗确认按钮点击");
                                        if(callback != null){
                                            callback.invoke(new HashMap<>());
                                        }
                                        dialog.dismiss();
                                        //- 3. 执行任务
                                        runProgress(true);
                                    }
                                };

                                YOneEventMsgEvent msgEvent;
                                // While the guide is active the dialog gets a single confirm
                                // button, so the charge cannot be declined during the guide.
                                // Otherwise a cancel button is added on the left.
                                if(GuideViewHelper.isOpenGuideTech(editorContext)){
                                    msgEvent = YOneEventMsgEvent.buildTextBtn(filler_text, "系统提示", YoneEventTipDialogVO.EventTipConstant.TIPTXT_CONFIRM, listener);
                                }else{
                                    msgEvent = YOneEventMsgEvent.buildTextBtnWithLeftBtn(filler_text, "系统提示", "取消", YoneEventTipDialogVO.EventTipConstant.TIPTXT_CONFIRM, listener);
                                }
                                // The dialog is not built here. It is posted on the default
                                // EventBus as a YOneEventMsgEvent, and the listener above only
                                // runs once a subscriber shows it and routes its button clicks.
                                EventBus.getDefault().post(msgEvent);
                            }
                            return null;
                        }
                    });
                }

                return true;
            }

            // Upload retry skips the charge dialog and builds AutoMuxProcessor again with the
            // source path from scene_handle. Without scene_handle the factory returns null for it.
            if(sceneLogicName.equals(BusinessEventConstants.door_upload_retry)){
                //- 1. 执行某项任务
                configProcessor(taskPool, sceneLogicName, new Function1<Class<? extends AbstractProcessor>, AbstractProcessor>() {
                    @Override
                    public AbstractProcessor invoke(Class<? extends AbstractProcessor> aClass) {
                        if(scene_handle != null){
                            if (aClass.equals(AutoMuxProcessor.class)) {
                                HashMap<String, Object> params = scene_handle.invoke(aClass);
                                String sourcePath = (String) params.get("param_01");
                                return new AutoMuxProcessor(editorContext, sourcePath);
                            }
                        }
                        return null;
                    }
                });

                //- 2. 执行任务
                runProgress(true);
                return true;
            }


            //-完成发布-
            if(sceneLogicName.equals(BusinessEventConstants.door_next)){
                //- 1. 执行某项任务
                configProcessor(taskPool, sceneLogicName, new Function1<Class<? extends AbstractProcessor>, AbstractProcessor>() {
                    @Override
                    public AbstractProcessor invoke(Class<? extends AbstractProcessor> aClass) {
                        // Publishing runs AutoMuxHandleDataProcessor alone, the only class listed
                        // for door_next on this node, and starts it immediately.
                        if(aClass.equals(AutoMuxHandleDataProcessor.class)){
                            return new AutoMuxHandleDataProcessor(editorContext);
                        }
                        return null;
                    }
                });

                //- 2. 执行任务
                runProgress(true);
                return true;
            }
        }


        //---------------------------------------
        //-关键词集合时间编辑-
        //---------------------------------------
        if(nodeLogicName.equals("sb-auto-sign-list-flow-node")){
            // The keyword subtitle node mirrors the tag list node. Init uses the same point
            // formula, rate and dialog around the ChooseWiselyAtWill processors. Next runs
            // ChooseWiselyCaptionGainProcessor without a dialog.
            if(sceneLogicName.equals(BusinessEventConstants.door_init)){
                //- 1. 执行某项任务
                configProcessor(taskPool, sceneLogicName, new Function1<Class<? extends AbstractProcessor>, AbstractProcessor>() {
                    @Override
                    public AbstractProcessor invoke(Class<? extends AbstractProcessor> aClass) {
                        if(aClass.equals(ChooseWiselyAtWillRetryProcessor.class)){
                            return new ChooseWiselyAtWillRetryProcessor(editorContext);
                        }

                        // As in the tag list init scene, scene_handle is called without a null
                        // check, and "param_01" is read as the source path for
                        // ChooseWiselyAtWillProcessor.
                        if(aClass.equals(ChooseWiselyAtWillProcessor.class)){
                            HashMap<String, Object> params = scene_handle.invoke(aClass);
                            String sourcePath = (String) params.get("param_01");
                            return new ChooseWiselyAtWillProcessor(editorContext, sourcePath);
                        }
                        return null;
                    }
                });

                //- 2. 排队状态回调
                if (businessSnapToastWithTxtFun != null) {
                    businessSnapToastWithTxtFun.invoke(new HashMap<>(), new Function2<HashMap<String, Object>, Function1<? super HashMap<String, Object>, Unit>, Unit>() {
                        @Override
                        public Unit invoke(HashMap<String, Object> params, Function1<? super HashMap<String, Object>, Unit> callback) {
                            //- 回调得到的结果处理
                            if(params.containsKey("param_01")) {
                                // Same charge as tag list init: duration / 1,000,000 /
                                // getPointConsumeSecond, rounded up. Example: 60,000,000 at 30
                                // seconds per point is exactly 2 points, while 61,000,000 rounds
                                // up to 3.
                                Long time = (Long) params.get("param_01");
                                int necessary_point = (int) Math.ceil( (time / 1000f / 1000f) / UserConfig.getInstance().getConfig().getPointConsumeSecond() );
                                String filler_text = "自动标记将按全视频时长扣除点数（每"+ UserConfig.getInstance().getConfig().getPointConsumeSecond() + " s扣除1点），预计扣除"+necessary_point+"点";
                                YOnePostResultDlg.YoneTipDialogClickListener listener = new YOnePostResultDlg.YoneTipDialogClickListener() {
                                    @Override
                                    public void onLeftClick(Dialog dialog) {
                                        doReportEventData(editorContext,"consume_cancel", "扣点弹窗取消按钮点击");
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onRightClick(Dialog dialog) {
                                        doReportEventData(editorContext,"consume_click", "扣点弹窗确认按钮点击");
                                        // Order matters as in the tag list node: the continuation
                                        // callback runs before the dialog closes and the
                                        // processors start, and cancel skips all three.
                                        if(callback != null){
                                            callback.invoke(new HashMap<>());
                                        }
                                        dialog.dismiss();
                                        //- 3. 执行任务
                                        runProgress(true);
                                    }
                                };

                                YOneEventMsgEvent msgEvent;
                                if(GuideViewHelper.isOpenGuideTech(editorContext)){
                                    msgEvent = YOneEventMsgEvent.buildTextBtn(filler_text, "系统提示", YoneEventTipDialogVO.EventTipConstant.TIPTXT_CONFIRM, listener);
                                }else{
                                    msgEvent = YOneEventMsgEvent.buildTextBtnWithLeftBtn(filler_text, "系统提示", "取消", YoneEventTipDialogVO.EventTipConstant.TIPTXT_CONFIRM, listener);
                                }
                                EventBus.getDefault().post(msgEvent);
                            }
                            return null;
                        }
                    });
                }
                return true;
            }

            // Next on this node builds ChooseWiselyCaptionGainProcessor from the context alone and
            // starts it without asking for points.
            if(sceneLogicName.equals(BusinessEventConstants.door_next)){
                //- 1. 执行某项任务
                configProcessor(taskPool, sceneLogicName, new Function1<Class<? extends AbstractProcessor>, AbstractProcessor>() {
                    @Override
                    public AbstractProcessor invoke(Class<? extends AbstractProcessor> aClass) {
                        if(aClass.equals(ChooseWiselyCaptionGainProcessor.class)){
                            return new ChooseWiselyCaptionGainProcessor(editorContext);
                        }
                        return null;
                    }
                });

                //- 2. 执行任务
                runProgress(true);
                return true;
            }
        }


        //---------------------------------------
        // 视频拼剪节点流
        //---------------------------------------
        if(nodeLogicName.equals("video-plus-split-node")){
            //- 进入拼剪
            if(sceneLogicName.equals(BusinessEventConstants.door_init)){
                //- 1. 执行任务
                configProcessor(taskPool, sceneLogicName, (aClass) -> {
                    // If scene_handle is null, or returns null, MultiVideoSplitProcessor is not
                    // built and the lambda ends in return null for it. "param_01" is read as the
                    // list of videos to split. MixMuxAudioExportProcessor needs no parameters.
                    if(scene_handle != null){
                        if(aClass.equals(MultiVideoSplitProcessor.class)){
                            HashMap<String, Object> _params = scene_handle.invoke(aClass);

                            if(_params != null){
                                List list = (List) _params.get("param_01");
                                return new MultiVideoSplitProcessor(editorContext, list);
                            }
                        }
                    }

                    if(aClass.equals(MixMuxAudioExportProcessor.class)){
                        return new MixMuxAudioExportProcessor(editorContext);
                    }
                    return null;
                });

                //- 2. 执行任务
                runProgress(true);
                return true;
            }


            if(sceneLogicName.equals(BusinessEventConstants.door_next)){
                //- 1. 执行某项任务
                configProcessor(taskPool, sceneLogicName, (aClass) -> {
                    // Next on the split node builds MixMuxAudioProcessor and then waits for the
                    // queue callback and a charge confirmation before running.
                    if(aClass.equals(MixMuxAudioProcessor.class)){
                        return new MixMuxAudioProcessor(editorContext);
                    }
                    return null;
                });

                //- 2. 排队状态回调
                if (businessSnapToastWithTxtFun != null) {
                    businessSnapToastWithTxtFun.invoke(new HashMap<>(), new Function2<HashMap<String, Object>, Function1<? super HashMap<String, Object>, Unit>, Unit>() {
                        @Override
                        public Unit invoke(HashMap<String, Object> params, Function1<? super HashMap<String, Object>, Unit> callback) {
                            //- 回调得到的结果处理
                            if(params.containsKey("param_01")) {
                                // The montage charge uses getMontagePointConsumeSecond instead of
                                // the tagging rate. Example: 120,000,000 at 60 seconds per point
                                // gives exactly 2 points. Unlike the tagging dialogs, this one
                                // always has a cancel button, whatever the guide state.
                                Long time = (Long) params.get("param_01");
                                int necessary_point = (int) Math.ceil( (time / 1000f / 1000f) / UserConfig.getInstance().getConfig().getMontagePointConsumeSecond() );
                                String filler_text = "高燃混剪将按全视频时长扣除点数（每"+ UserConfig.getInstance().getConfig().getMontagePointConsumeSecond() + " s扣除1点），预计扣除"+necessary_point+"点";
                                YOneEventMsgEvent msgEvent = YOneEventMsgEvent.buildTextBtnWithLeftBtn(filler_text, "系统提示", "取消", YoneEventTipDialogVO.EventTipConstant.TIPTXT_CONFIRM, new YOnePostResultDlg.YoneTipDialogClickListener() {
                                    @Override
                                    public void onLeftClick(Dialog dialog) {
                                        // Cancelling reports the event and closes the dialog,
                                        // leaving MixMuxAudioProcessor configured but never
                                        // started.
                                        doReportEventData(editorContext,"consume_cancel", "扣点弹窗取消按钮点击");
                                        dialog.dismiss();
                                        SafeFinishActivityKt.closeDialogSafely(dialog);
                                    }

                                    @Override
                                    public void onRightClick(Dialog dialog) {
                                        // Confirming runs the continuation callback first, then
                                        // closes the dialog and starts the configured processors.
                                        doReportEventData(editorContext,"consume_click", "扣点弹窗确认按钮点击");
                                        if(callback != null){
                                            callback.invoke(new HashMap<>());
                                        }
                                        dialog.dismiss();
                                        //- 3. 执行任务
                                        runProgress(true);
                                    }
                                });
                                EventBus.getDefault().post(msgEvent);
                            }
                            return null;
                        }
                    });
                }
                return true;
            }
        }

        // 底部混剪节点流
        if(nodeLogicName.equals("bottom-mix-mux-flow-node")){
            // The bottom mix node needs no charge dialog. Init runs MixMuxHandleCaptionProcessor
            // and next runs MixMuxDoTextVideoComplied, each built from the context alone and
            // started right away.
            if(sceneLogicName.equals(BusinessEventConstants.door_init)){
                //- 1. 执行任务
                configProcessor(taskPool, sceneLogicName, (aClass) -> {
                    if(aClass.equals(MixMuxHandleCaptionProcessor.class)){
                        return new MixMuxHandleCaptionProcessor(editorContext);
                    }
                    return null;
                });

                //- 2. 执行任务
                runProgress(true);
                return true;
            }

            //- 点击下一步
            if(sceneLogicName.equals(BusinessEventConstants.door_next)){
                //- 1. 执行任务
                configProcessor(taskPool, sceneLogicName, (aClass) -> {
                    if(aClass.equals(MixMuxDoTextVideoComplied.class)){
                        return new MixMuxDoTextVideoComplied(editorContext);
                    }
                    return null;
                });

                //- 2. 执行任务
                runProgress(true);
                return true;
            }

        }

        //- 热点 + 图文混剪 + AI文案
        if(nodeLogicName.equals("hot-news-generate-txt-flow-node")){
            //- 1. 下一步
            if(sceneLogicName.equals(BusinessEventConstants.door_next)){
                //- 1. 执行任务
                configProcessor(taskPool, sceneLogicName, (aClass) -> {
                    // Hot-news text generation reads the article text from "param_01" and the
                    // chosen images from "param_02". scene_handle and its result are used without
                    // null checks.
                    if (aClass.equals(GenerateTextProcessor.class)) {
                        HashMap<String, Object> params = scene_handle.invoke(aClass);

                        String news_txt = (String) params.get("param_01");
                        List select_imgs = (List) params.get("param_02");
                        // A missing image list becomes a new empty list, so the processor always
                        // receives a list.
                        List local_imgs = select_imgs != null ? select_imgs : new ArrayList<>();

                        String article_id = "";
                        // Null or empty text leaves article_id as the empty string, so the
                        // constructor never receives null for it.
                        if(!TextUtils.isEmpty(news_txt)){
                            article_id = news_txt;
                        }
                        return new GenerateTextProcessor(editorContext, article_id, local_imgs);
                    }

                    // MixMuxHandleCaptionProcessor is the second class in this scene's task list
                    // and needs no parameters.
                    if(aClass.equals(MixMuxHandleCaptionProcessor.class)){
                        return new MixMuxHandleCaptionProcessor(editorContext);
                    }
                    return null;
                });

                //- 2. 执行任务
                runProgress(true);
                return true;
            }
        }

        // Any node and scene pair not matched above, including pairs listed in
        // loadNodeLogicTaskPool without a branch here, is left to the parent with the same
        // arguments.
        return super.childNodeHandle(nodeLogicName, taskPool, sceneLogicName, editorContext, scene_handle, businessSnapToastWithTxtFun);
    }

    /**
     * Builds on the parent's map for this node. Each put adds or replaces the entry for one scene
     * constant, so an entry listed here overrides any the parent set for the same key. Node names
     * not matched below get the parent's map back unchanged.
     */
    @Override
    public Map<String, List<Class<? extends AbstractProcessor>>> loadNodeLogicTaskPool(String nodeLogicName) {
        Map<String, List<Class<? extends AbstractProcessor>>> taskMap = super.loadNodeLogicTaskPool(nodeLogicName);

        if(nodeLogicName.equals("select-material-source")){
            //-进入选择素材选择视频文件-
            List<Class<? extends AbstractProcessor>> state_01 = new ArrayList<Class<? extends AbstractProcessor>>(){{
                add(AutoMuxProcessor.class);
            }};
            taskMap.put(BusinessEventConstants.door_init, state_01);


            //-逐帧查重-
            List<Class<? extends AbstractProcessor>> state_02 = new ArrayList<Class<? extends AbstractProcessor>>(){{
                add(DeduplicationFrameProcessor.class);
            }};
            // Deduplication and conversion each list a single class, matching the single class
            // their factories in childNodeHandle can build.
            taskMap.put(BusinessEventConstants.door_frame_by_frame_deduplication, state_02);


            //-转码任务
            List<Class<? extends AbstractProcessor>> state_03 = new ArrayList<Class<? extends AbstractProcessor>>(){{
                add(FileCheckConvertProcessor.class);
            }};
            taskMap.put(BusinessEventConstants.door_select_do_convert_file, state_03);
        }

        if(nodeLogicName.equals(MaterialAutoSignListFlowNode.TAG)){
            //-进入素材打标签列表，初始化执行任务-
            List<Class<? extends AbstractProcessor>> state_01 = new ArrayList<Class<? extends AbstractProcessor>>(){{
                add(AutoMuxRetryProcessor.class);
                add(AutoMuxProcessor.class);
            }};
            taskMap.put(BusinessEventConstants.door_init, state_01);


            //-执行发布下一步操作-
            List<Class<? extends AbstractProcessor>> state_02 = new ArrayList<Class<? extends AbstractProcessor>>(){{
                add(AutoMuxHandleDataProcessor.class);
            }};
            // door_next lists only the data-handling processor, and door_upload_retry lists
            // AutoMuxProcessor alone, so a retry skips the retry processor and the charge dialog.
            taskMap.put(BusinessEventConstants.door_next, state_02);

            //-执行上传纠错任务-
            List<Class<? extends AbstractProcessor>> state_03 = new ArrayList<Class<? extends AbstractProcessor>>(){{
                add(AutoMuxProcessor.class);
            }};
            taskMap.put(BusinessEventConstants.door_upload_retry, state_03);
        }


        //---------------------------------------
        //-关键词字幕编辑 节点-
        //---------------------------------------
        if(nodeLogicName.equals("sb-auto-sign-list-flow-node")){
            // Keyword subtitle init lists the retry processor and then the main processor, like
            // the tag list node; next lists only caption gain.
            List<Class<? extends AbstractProcessor>> state_init = new ArrayList<Class<? extends AbstractProcessor>>(){{
                add(ChooseWiselyAtWillRetryProcessor.class);
                add(ChooseWiselyAtWillProcessor.class);
            }};
            taskMap.put(BusinessEventConstants.door_init, state_init);


            List<Class<? extends AbstractProcessor>> state_next = new ArrayList<Class<? extends AbstractProcessor>>(){{
                add(ChooseWiselyCaptionGainProcessor.class);
            }};
            taskMap.put(BusinessEventConstants.door_next, state_next);
        }


        //---------------------------------------
        //-视频拼剪 - 节点流-
        //---------------------------------------
        if(nodeLogicName.equals("video-plus-split-node")){
            // Split init lists the split processor before the audio export processor. If split
            // cannot be built because scene_handle is missing, its factory returns null for it.
            List<Class<? extends AbstractProcessor>> state_init = new ArrayList<Class<? extends AbstractProcessor>>(){{
                add(MultiVideoSplitProcessor.class);

                add(MixMuxAudioExportProcessor.class);
            }};
            taskMap.put(BusinessEventConstants.door_init, state_init);

            List<Class<? extends AbstractProcessor>> state_next = new ArrayList<Class<? extends AbstractProcessor>>(){{
                add(MixMuxAudioProcessor.class);
            }};
            taskMap.put(BusinessEventConstants.door_next, state_next);
        }

        if(nodeLogicName.equals("bottom-mix-mux-flow-node")){
            // The bottom mix node lists one caption processor for init and one text-video
            // processor for next, one class per scene.
            List<Class<? extends AbstractProcessor>> state_init = new ArrayList<Class<? extends AbstractProcessor>>(){{
                add(MixMuxHandleCaptionProcessor.class);
            }};
            taskMap.put(BusinessEventConstants.door_init, state_init);

            List<Class<? extends AbstractProcessor>> state_next = new ArrayList<Class<? extends AbstractProcessor>>(){{
                add(MixMuxDoTextVideoComplied.class);
            }};
            taskMap.put(BusinessEventConstants.door_next, state_next);
        }

        //- 热点 + 图文混剪 + AI文案
        if(nodeLogicName.equals("hot-news-generate-txt-flow-node")){

            // The hot-news node defines only door_next: text generation followed by caption
            // handling. Any other scene key for it comes only from the parent's map.
            List<Class<? extends AbstractProcessor>> state_next = new ArrayList<Class<? extends AbstractProcessor>>(){{
                add(GenerateTextProcessor.class);
                add(MixMuxHandleCaptionProcessor.class);
            }};
            taskMap.put(BusinessEventConstants.door_next, state_next);
        }

        return taskMap;
    }

    //-上报事件-
    private void doReportEventData(YoneEditorContext editorContext, String tag, String content){
        // Both dialog buttons forward the editor context, an event tag ("consume_cancel" or
        // "consume_click") and a readable description to PointUtils.send. This happens before the
        // dialog closes or any task starts.
        PointUtils.send(editorContext, tag, content);
    }

}
