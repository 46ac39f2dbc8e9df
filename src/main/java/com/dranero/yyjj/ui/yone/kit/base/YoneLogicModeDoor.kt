/*
 * Maps a flow node's named scene events to ordered lists of processor classes, builds those
 * processors and runs them on a processor pool kept per node key. attachEditContext must come
 * first: it stores the editor context, picks or creates the pool for the node key and rebuilds the
 * scene-to-classes table through loadNodeLogicTaskPool. modeHandle and modeHandleByCondition look
 * up the class list for a scene and pass it to childNodeHandle. That method creates instances
 * through configProcessor, then either calls runProgress at once or defers the run behind a
 * point-consumption confirmation dialog posted over EventBus. Pool results are forwarded to an
 * optional IAddDoorModeSceneCallback, and failures also raise a toast.
 */
package com.dranero.yyjj.ui.yone.kit.base

import android.app.Dialog
import com.dranero.yyjj.config.UserConfig
import com.dranero.yyjj.ui.yone.kit.auto_mux_edit.processor.AutoMuxProcessor
import com.dranero.yyjj.ui.yone.kit.auto_mux_edit.processor.ChangeRoleDbuBgMusicProcessor
import com.dranero.yyjj.ui.yone.kit.auto_mux_edit.processor.TTSAudioHandleDataProcessor
import com.dranero.yyjj.ui.yone.kit.common.MaterialPreviewFlowNode
import com.dranero.yyjj.ui.yone.kit.common.choose.ChooseWiselyAtWillProcessor
import com.dranero.yyjj.ui.yone.kit.common.guide.util.GuideViewHelper
import com.dranero.yyjj.ui.yone.kit.common.hotnews.HotNewsAudioHandleDataProcessor
import com.dranero.yyjj.ui.yone.kit.common.mixmux.processor.MixMuxUploadTextProcessor
import com.dranero.yyjj.ui.yone.kit.common.processor.CaptionSupplyProcessor
import com.dranero.yyjj.ui.yone.kit.common.processor.ConfigDuplicateProcessor
import com.dranero.yyjj.ui.yone.kit.common.processor.DeepDuplicatesExportProcessor
import com.dranero.yyjj.ui.yone.kit.common.processor.HandleCaptionProcessor
import com.dranero.yyjj.ui.yone.kit.common.processor.PreCompilerProcessor
import com.dranero.yyjj.ui.yone.kit.common.processor.PreDuplicateProcessor
import com.dranero.yyjj.ui.yone.kit.common.processor.ReDuplicateProcessor
import com.dranero.yyjj.ui.yone.kit.common.processor.ReDuplicateRetryProcessor
import com.dranero.yyjj.ui.yone.kit.common.processor.RestorCaptionProcessor
import com.dranero.yyjj.ui.yone.kit.common.processor.SpeakerLogicProcessor
import com.dranero.yyjj.ui.yone.kit.common.processor.TTSAudioProcessor
import com.dranero.yyjj.ui.yone.kit.common.processor.YoneExportProcessor
import com.dranero.yyjj.ui.yone.kit.create_edit.processor.RoleConfigProcessor
import com.dranero.yyjj.utils.point.PointUtils
import com.veltatix.base.utils.ToastUtils
import com.veltatix.base.utils.YOneLogger
import com.zentazo.edit_business.base.AbstractProcessor
import com.zentazo.edit_business.base.YoneProcessorPool
import com.zentazo.edit_business.interfaces.IAddDoorModeSceneCallback
import com.zentazo.edit_business.interfaces.YoneLogicModeDoorInterface
import com.zentazo.edit_business.util.BusinessEventConstants
import com.zentazo.edit_business.util.BusinessEventConstants.door_caption_confirm
import com.zentazo.edit_business.util.BusinessEventConstants.door_dup_change_confirm
import com.zentazo.edit_business.util.BusinessEventConstants.door_init
import com.zentazo.edit_business.util.BusinessEventConstants.door_next
import com.zentazo.edit_business.util.BusinessEventConstants.door_preview_auto_sign_mod
import com.zentazo.edit_business.util.BusinessEventConstants.door_select_role_config
import com.zentazo.edit_business.util.BusinessEventConstants.door_select_role_multi_config
import com.zentazo.edit_platform.YoneEditorContext
import com.zentazo.edit_platform.tts.NTTSTransferCore
import com.zentazo.edit_platform.tts.TtsActor
import com.zentazo.lib_base.eventBus.YOneEventMsgEvent
import com.zentazo.lib_base.eventBus.YOnePostResultDlg
import com.zentazo.lib_base.eventBus.YoneEventTipDialogVO
import com.zentazo.lib_base.view.DialogPoolHelper
import org.greenrobot.eventbus.EventBus
import kotlin.math.ceil

/**
 * 工程流程任务调度
 * 注意这里的分层,首先是Door-->再是内部默认子Key--->才是对应子key的具体实现逻辑
 * 内部任务在[loadNodeLogicTaskPool]这里完成配置，再由通用流程[childNodeHandle]来内部调度执行
 */
abstract class YoneLogicModeDoor : YoneLogicModeDoorInterface {
    /**
     * Scene key to ordered processor classes for the node last attached. It is rebuilt on every
     * attach and stays null before the first one, so configProcessor then only logs.
     */
    private var nodeTaskPools: Map<String, List<Class<out AbstractProcessor>>>? = null
    /**
     * Pool for the current node key; it is the same object stored under that key in
     * processorNodePools, so processors configured here live in the cached pool.
     */
    private var processorPool: YoneProcessorPool? = null
    /**
     * Read when the pool reports a result rather than when the pool is created, so registering
     * after an attach still takes effect; while it is null, results are dropped and no toast is
     * shown.
     */
    private var sceneStatusCallback: IAddDoorModeSceneCallback? = null
    /**
     * Node key from the last attach; modeHandleByCondition passes it to childNodeHandle to choose
     * the branch.
     */
    private var nodeLogicName = ""
    /**
     * Instances built by the most recent configProcessor call. runProgress runs exactly this list,
     * so a run deferred behind a dialog runs whatever configProcessor produced last.
     */
    private val listProcessor = ArrayList<AbstractProcessor>()

    /**
     * 确保每个子任务块拥有独立的业务运行环境
     */
    private val processorNodePools = HashMap<String, YoneProcessorPool>()

    /**
     * 绑定当前的上下文
     * @param nodeLogicName 子node任务的标识
     * 每个标识对应独立的任务池
     */
    override fun attachEditContext(nodeLogicName: String, editContext: YoneEditorContext) {
        // Assigned before the table is built because loadNodeLogicTaskPool reads editContext to
        // pick mode-specific chains.
        this.editContext = editContext
        this@YoneLogicModeDoor.nodeLogicName = nodeLogicName
        // Re-attaching a key reuses its pool, e.g. attaching A, then B, then A again returns the
        // first A pool with its state.
        if (processorNodePools.containsKey(nodeLogicName)) {
            processorPool = processorNodePools.get(nodeLogicName)
        } else {
            // The result callback receives sceneLogicName, isSuccess, data and msg from the pool
            // and reports nodeLogicName as captured at creation, which matches the key the pool is
            // cached under.
            processorPool = YoneProcessorPool({ sceneLogicName, isSuccess, data, msg ->
                val success = isSuccess as Boolean
                if (sceneStatusCallback != null) {
                    if (success) {
                        sceneStatusCallback?.onModeSceneSuccess(nodeLogicName, sceneLogicName, data)
                    } else {
                        // The toast sits inside the callback null check, so failures are only
                        // toasted when a scene callback is registered.
                        ToastUtils.showShort(msg)
                        sceneStatusCallback?.onModeSceneFailed(sceneLogicName, data, msg)
                    }
                }
            })
            // The new pool is cleared before it is cached, so the first configuration starts
            // empty.
            processorPool?.clear()
            processorPool?.let {
                processorNodePools.put(nodeLogicName, it)
            }
        }
        // Rebuilt even when the pool came from the cache, so a change of editor mode between
        // attaches changes the chains.
        this.nodeTaskPools = loadNodeLogicTaskPool(nodeLogicName)
    }


    /**
     * Each node key has its own if block, and an unknown key yields an empty map, so every scene
     * lookup for it returns null.
     */
    override fun loadNodeLogicTaskPool(nodeLogicName: String): MutableMap<String, List<Class<out AbstractProcessor>>> {
        val tasks = HashMap<String, List<Class<out AbstractProcessor>>>()
        // With a null context every checkCurrentEditor comparison below is false, so the else
        // branches are chosen.
        val context = editContext
        if (nodeLogicName == "bottom-nodecaption-bottom") {
            //字幕节点的
            tasks[door_caption_confirm] = mutableListOf(HandleCaptionProcessor::class.java)
        }

        if (nodeLogicName == MaterialPreviewFlowNode.TAG) {
            /**
             * 替换素材
             */
            tasks[door_next] = mutableListOf(ReDuplicateProcessor::class.java)
            // List order is run order: the role configuration processor comes before
            // ReDuplicateProcessor, and the other two-element lists follow the same pattern.
            tasks[door_select_role_config] = mutableListOf(RoleConfigProcessor::class.java, ReDuplicateProcessor::class.java)
            tasks[door_select_role_multi_config] = mutableListOf(ChooseWiselyAtWillProcessor::class.java, ReDuplicateProcessor::class.java)
            tasks[door_preview_auto_sign_mod] = mutableListOf(AutoMuxProcessor::class.java, ReDuplicateProcessor::class.java)

        }
        if (nodeLogicName == "MultiActionBarFlowNode") {
            tasks[door_caption_confirm] = mutableListOf(HandleCaptionProcessor::class.java)
            tasks[door_next] = mutableListOf(CaptionSupplyProcessor::class.java)
        }
        if (nodeLogicName == "bottom-nodewatermark-bottom") {
            tasks[door_next] = mutableListOf(PreCompilerProcessor::class.java)
        }
        if (nodeLogicName == "bottom-nodepip-bottom") {
            tasks[door_init] = mutableListOf(PreCompilerProcessor::class.java)
        }
        if (nodeLogicName == "mix-mux-text-flow-node") {
            tasks[door_next] = mutableListOf(MixMuxUploadTextProcessor::class.java)
        }
        if (nodeLogicName == "yone-speaker-nodespeaker-bottom") {
            // door_init for the speaker node: default and mix-mux modes get only the data handler,
            // hot-news mode gets TTS then the hot-news handler, and any other mode gets TTS then
            // the data handler.
            if (context?.checkCurrentEditor(YoneEditorContext.EditorMode.type_default) == true) {
                tasks[door_init] = mutableListOf(TTSAudioHandleDataProcessor::class.java)
            } else if (context?.checkCurrentEditor(YoneEditorContext.EditorMode.mode_mix_mux) == true) {
                tasks[door_init] = mutableListOf(TTSAudioHandleDataProcessor::class.java)
            } else if (context?.checkCurrentEditor(YoneEditorContext.EditorMode.mode_hot_news) == true) {
                tasks[door_init] = mutableListOf(TTSAudioProcessor::class.java, HotNewsAudioHandleDataProcessor::class.java)
            } else {
                tasks[door_init] = mutableListOf(TTSAudioProcessor::class.java, TTSAudioHandleDataProcessor::class.java)
            }
            // door_next for the speaker node: default and unmatched modes get export,
            // pre-duplicate, retry and speaker-logic processors in that order, while mix-mux and
            // hot-news modes get only DeepDuplicatesExportProcessor.
            val tasksDup = ArrayList<Class<out AbstractProcessor>>()
            if (context?.checkCurrentEditor(YoneEditorContext.EditorMode.type_default) == true) {
                tasksDup.add(YoneExportProcessor::class.java)
                tasksDup.add(PreDuplicateProcessor::class.java)
                tasksDup.add(ReDuplicateRetryProcessor::class.java)
                tasksDup.add(SpeakerLogicProcessor::class.java)
                tasks[door_next] = tasksDup
            } else if (editContext?.checkCurrentEditor(YoneEditorContext.EditorMode.mode_mix_mux) == true) {
                //混剪模式
                tasksDup.add(DeepDuplicatesExportProcessor::class.java)
                tasks[door_next] = tasksDup
            } else if (editContext?.checkCurrentEditor(YoneEditorContext.EditorMode.mode_hot_news) == true) {
                //热点模式
                tasksDup.add(DeepDuplicatesExportProcessor::class.java)
                tasks[door_next] = tasksDup
            } else {
                tasksDup.add(YoneExportProcessor::class.java)
                tasksDup.add(PreDuplicateProcessor::class.java)
                tasksDup.add(ReDuplicateRetryProcessor::class.java)
                tasksDup.add(SpeakerLogicProcessor::class.java)
                tasks[door_next] = tasksDup
            }

            // Whichever branch ran, door_next ends up pointing at tasksDup.
            tasks[door_next] = tasksDup
            tasks[door_dup_change_confirm] = mutableListOf(ChangeRoleDbuBgMusicProcessor::class.java)
        }

        if (nodeLogicName == "export-preview-node") {
            val listDoorInit = ArrayList<Class<out AbstractProcessor>>()

            // ConfigDuplicateProcessor is added in every mode except hot news; a null context
            // makes the comparison false, leaving it out.
            if (editContext?.let { !it.checkCurrentEditor(YoneEditorContext.EditorMode.mode_hot_news) } == true) {
                listDoorInit.add(ConfigDuplicateProcessor::class.java)
            }

            //默认模式
            if (editContext?.checkCurrentEditor(YoneEditorContext.EditorMode.type_default) == true) {
                // Example chains: default mode gives ConfigDuplicate, DeepDuplicatesExport,
                // RestorCaption; hot-news mode gives only RestorCaption.
                listDoorInit.add(DeepDuplicatesExportProcessor::class.java)
            }

            listDoorInit.add(RestorCaptionProcessor::class.java)
            tasks[door_init] = listDoorInit
        }
        return tasks
    }

    override fun configProcessor(clazs: List<Class<out AbstractProcessor>>?, nodeSceneLogicName: String, param: (clazs: Class<out AbstractProcessor>) -> AbstractProcessor?) {
        // Without an attached pool nothing is touched, not even listProcessor.
        processorPool?.let { pool ->
            pool.setSceneLogicName(nodeSceneLogicName)
            // Both the pool and the instance list are reset on every call, so scenes never stack
            // processors from earlier calls.
            pool.clear()
            listProcessor.clear()
            // A null table or a null or empty class list leaves both collections empty, so a
            // following runProgress runs nothing.
            if (nodeTaskPools == null || clazs == null || clazs.isEmpty()) {
                YOneLogger.e("$nodeSceneLogicName:nodeSceneLogicName------zzhello----clazs is null")
            } else {
                YOneLogger.e("$nodeSceneLogicName:nodeSceneLogicName------zzhello----clazs:$clazs")
                listProcessor.clear()
                clazs.forEach {
                    // Every class is registered with the pool, even when the factory below returns
                    // no instance for it.
                    pool.addProcessor(it)
                    // The factory returns null for classes it does not handle; those are left out
                    // of listProcessor, and the order of the others is kept.
                    val processor: AbstractProcessor? = param.invoke(it)
                    if (processor != null) {
                        listProcessor.add(processor)
                        YOneLogger.e("$nodeSceneLogicName:nodeSceneLogicName------zzhello----processor clazs:$processor")

                    }
                }
            }
        }
    }


    /**
     * Runs only when configProcessor produced at least one instance; showloading is passed
     * straight to the pool.
     */
    override fun runProgress(showloading: Boolean) {
        processorPool?.let {
            if (listProcessor.isEmpty()) {
                null
            } else {
                it
            }
        }?.doRunProcessor(listProcessor, showloading)
    }


    /**
     * Delegates without a condition argument, so the interface's default for that parameter
     * applies.
     */
    override fun modeHandle(nodeSceneLogicName: String, sceneHandle: ((clazs: Class<out AbstractProcessor>) -> java.util.HashMap<String, Any>?)?): Boolean {
        return modeHandleByCondition(nodeSceneLogicName, sceneHandle)
    }


    override fun modeHandleByCondition(nodeSceneLogicName: String, sceneHandle: ((clazs: Class<out AbstractProcessor>) -> java.util.HashMap<String, Any>?)?, condition: (param: HashMap<String, Any>, callBack: ((params: HashMap<String, Any>, callBack: (params: HashMap<String, Any>) -> Unit) -> Unit)?) -> Unit): Boolean {
        // An unknown scene gives null tasks; the Boolean returned by childNodeHandle says only
        // that a node/scene branch matched, not that any processor ran.
        val nodeTaskPool = nodeTaskPools?.get(nodeSceneLogicName)
        return childNodeHandle(nodeLogicName, nodeTaskPool, nodeSceneLogicName, editContext, sceneHandle, condition)
    }

    /**
     * ................处理通用逻辑...............
     * 内部节点构建业务逻辑
     */
    override fun childNodeHandle(nodeLogicName: String, tasks: List<Class<out AbstractProcessor>>?, nodeSceneLogicName: String, editContext: YoneEditorContext?, sceneHandle: ((clazs: Class<out AbstractProcessor>) -> java.util.HashMap<String, Any>?)?, condition: ((param: HashMap<String, Any>, callBack: ((params: HashMap<String, Any>, callBack: (params: HashMap<String, Any>) -> Unit) -> Unit)?) -> Unit)?): Boolean {
        // Set to true by every branch that matches the node and scene pair.
        var hasHandle = false
        /**
         * 替换素材的环节
         */
        if (nodeLogicName == MaterialPreviewFlowNode.TAG) {
            /**
             * 替换素材
             */
            if (nodeSceneLogicName == door_next) {
                // Replacing material on door_next runs immediately with loading shown.
                configProcessor(tasks, nodeSceneLogicName) {
                    var processor: AbstractProcessor? = null
                    if (it == ReDuplicateProcessor::class.java) {
                        processor = ReDuplicateProcessor(editContext)
                    }
                    processor
                }
                runProgress(true)
                hasHandle = true
                /**
                 * 选择角色配置，执行前先弹窗确认扣点
                 */
            } else if (nodeSceneLogicName == door_select_role_config) {
                // The material info comes from sceneHandle under "param_01" and may be null; a
                // null map from sceneHandle throws here.
                configProcessor(tasks, nodeSceneLogicName) {
                    var processor: AbstractProcessor? = null
                    if (sceneHandle != null && it == RoleConfigProcessor::class.java) {
                        val params = sceneHandle.invoke(it)!!
                        val materialInfo = params.get("param_01") as String?
                        processor = RoleConfigProcessor(editContext, materialInfo)
                    } else if (it == ReDuplicateProcessor::class.java) {
                        processor = ReDuplicateProcessor(editContext)
                    }
                    processor
                }
                // No runProgress here: the processors are only configured, and the run starts from
                // the dialog's confirm button. If condition is null, the dialog is never offered
                // and nothing runs.
                hasHandle = true
                // condition receives an empty map plus a function that, given its own map and a
                // continuation, shows the basic consumption dialog.
                condition?.invoke(HashMap(), { hashMap, function ->
                    showBasicPointConsumeDialog(editContext, this@YoneLogicModeDoor, hashMap, function)
                })
            } else if (nodeSceneLogicName == door_select_role_multi_config) {
                configProcessor(tasks, nodeSceneLogicName) {
                    var processor: AbstractProcessor? = null
                    if (sceneHandle != null && it == ChooseWiselyAtWillProcessor::class.java) {
                        // A null map from sceneHandle returns null from the factory, so no
                        // ChooseWiselyAtWillProcessor is added; ReDuplicateProcessor is also built
                        // only when sceneHandle is non-null.
                        val map = sceneHandle.invoke(it) ?: return@configProcessor null
                        val materialInfo = map.get("param_01") as String?
                        processor = ChooseWiselyAtWillProcessor(editContext!!, materialInfo!!)
                    } else if (sceneHandle != null && it == ReDuplicateProcessor::class.java) {
                        processor = ReDuplicateProcessor(editContext)
                    }
                    processor
                }
                hasHandle = true//告知外部的调用,内部已有处理具体情况
                condition?.invoke(HashMap(), { hashMap, function ->
                    showAdvancedPointConsumeDialog(editContext, this@YoneLogicModeDoor, hashMap, function)
                })
            } else if (nodeSceneLogicName == door_preview_auto_sign_mod) {
                // Same deferred pattern as the role scenes, gated by the auto-mark consumption
                // dialog.
                configProcessor(tasks, nodeSceneLogicName) {
                    var processor: AbstractProcessor? = null
                    if (sceneHandle != null && it == AutoMuxProcessor::class.java) {
                        val map = sceneHandle.invoke(it) ?: return@configProcessor null
                        val materialInfo = map.get("param_01") as String?
                        processor = AutoMuxProcessor(editContext, materialInfo)
                    } else if (sceneHandle != null && it == ReDuplicateProcessor::class.java) {
                        processor = ReDuplicateProcessor(editContext)
                    }
                    processor

                }
                hasHandle = true//告知外部的调用,内部已有处理具体情况
                condition?.invoke(HashMap(), { hashMap, function ->
                    showAutoMarkPointConsumeDialog(editContext, this@YoneLogicModeDoor, hashMap, function)
                })
            }
        }
        //处理字幕栏
        if (nodeLogicName == "bottom-nodecaption-bottom") {
            if (nodeSceneLogicName == door_caption_confirm) {
                // Caption confirmation runs at once through runProgress with no argument, so the
                // interface's default loading flag is used.
                configProcessor(tasks, nodeSceneLogicName) {
                    var processor: AbstractProcessor? = null
                    if (it == HandleCaptionProcessor::class.java) {
                        processor = HandleCaptionProcessor(editContext)
                    }
                    processor
                }
                runProgress()
                hasHandle = true
            }
        }
        if (nodeLogicName == "MultiActionBarFlowNode") {
            if (nodeSceneLogicName == door_caption_confirm) {
                configProcessor(tasks, nodeSceneLogicName) {
                    var processor: AbstractProcessor? = null
                    if (it == HandleCaptionProcessor::class.java) {
                        processor = HandleCaptionProcessor(editContext)
                    }
                    processor
                }
                runProgress()
                hasHandle = true
            } else if (nodeSceneLogicName == door_next) {
                // In this node door_next builds only CaptionSupplyProcessor and runs it at once.
                configProcessor(tasks, nodeSceneLogicName) {
                    var processor: AbstractProcessor? = null
                    if (it == CaptionSupplyProcessor::class.java) {
                        processor = CaptionSupplyProcessor(editContext)
                    }
                    processor
                }
                runProgress()
                hasHandle = true
            }
        }
        if (nodeLogicName == "bottom-nodewatermark-bottom") {
            if (nodeSceneLogicName == door_next) {
                configProcessor(tasks, nodeSceneLogicName) {
                    var processor: AbstractProcessor? = null
                    // The watermark node's door_next builds PreCompilerProcessor and runs it
                    // immediately.
                    if (it == PreCompilerProcessor::class.java) {
                        processor = PreCompilerProcessor(editContext)
                    }
                    processor
                }
                runProgress()
                hasHandle = true
            }
        }
        if (nodeLogicName == "bottom-nodepip-bottom") {
            if (nodeSceneLogicName == door_next) {
                configProcessor(tasks, nodeSceneLogicName) {
                    // Returns null for every class, so classes can still be registered in the pool
                    // while listProcessor stays empty and runProgress runs nothing.
                    null
                }
                runProgress()
                hasHandle = true
            }
        }
        //配音的扩展接入
        if (nodeLogicName == "yone-speaker-nodespeaker-bottom") {
            if (nodeSceneLogicName == door_init) {
                configProcessor(tasks, nodeSceneLogicName) { clazs ->
                    var processor: AbstractProcessor? = null
                    // TTSAudioProcessor needs a sceneHandle map holding an NTTSTransferCore under
                    // EVENT_MAP_ARG1 and a TtsActor under EVENT_MAP_ARG2; the actor is set after
                    // construction. Without sceneHandle this class matches no branch and yields
                    // null.
                    if (sceneHandle != null && clazs == TTSAudioProcessor::class.java) {
                        val map = sceneHandle.invoke(clazs)!!
                        val ttsTransferCore = map["EVENT_MAP_ARG1"] as NTTSTransferCore
                        val ttsActor = map["EVENT_MAP_ARG2"] as TtsActor
                        processor = TTSAudioProcessor(editContext, ttsTransferCore)
                        processor.setActor(ttsActor)
                    } else if (clazs == TTSAudioHandleDataProcessor::class.java) {
                        processor = TTSAudioHandleDataProcessor(editContext)
                    } else if (clazs == HotNewsAudioHandleDataProcessor::class.java) {
                        processor = HotNewsAudioHandleDataProcessor(editContext)
                    }
                    processor
                }
                runProgress(true)
                hasHandle = true
            } else if (nodeSceneLogicName == BusinessEventConstants.door_dup_change_confirm) {
                configProcessor(tasks, nodeSceneLogicName) { clazs ->
                    var processor: AbstractProcessor? = null
                    // Built only when a context is present; otherwise the list stays empty and
                    // nothing runs.
                    if (clazs == ChangeRoleDbuBgMusicProcessor::class.java && editContext != null) {
                        processor = ChangeRoleDbuBgMusicProcessor(editContext)
                    }
                    processor
                }
                runProgress(true)
                hasHandle = true
            } else if (nodeSceneLogicName == BusinessEventConstants.door_next) {
                configProcessor(tasks, nodeSceneLogicName) { clazs ->
                    var processor: AbstractProcessor? = null
                    if (clazs == DeepDuplicatesExportProcessor::class.java) {
                        processor = DeepDuplicatesExportProcessor(editContext)
                    } else if (clazs == ReDuplicateRetryProcessor::class.java) {
                        processor = ReDuplicateRetryProcessor(editContext)
                    } else if (clazs == PreDuplicateProcessor::class.java) {
                        processor = PreDuplicateProcessor(editContext)
                    } else if (clazs == SpeakerLogicProcessor::class.java) {
                        processor = SpeakerLogicProcessor(editContext)
                    } else if (clazs == YoneExportProcessor::class.java) {
                        // The export type is read from "param_01" as an Int, and both sceneHandle
                        // and its map must be non-null or this throws.
                        val params = sceneHandle!!.invoke(clazs)!!
                        val type = params["param_01"] as Int
                        processor = YoneExportProcessor(type, editContext)
                    }
                    processor
                }
                runProgress(true)
                hasHandle = true
            }
        }

        //混剪文案的扩展接入
        if (nodeLogicName == "mix-mux-text-flow-node") {
            if (nodeSceneLogicName == door_init) {
                configProcessor(tasks, nodeSceneLogicName) { clazs ->
                    var processor: AbstractProcessor? = null
                    // Only YoneExportProcessor is built for door_init here; any other listed class
                    // yields null.
                    if (clazs == YoneExportProcessor::class.java) {
                        val params = sceneHandle!!.invoke(clazs)!!
                        val type = params["param_01"] as Int
                        processor = YoneExportProcessor(type, editContext)
                    }
                    processor
                }
                runProgress(true)
                hasHandle = true
            } else if (nodeSceneLogicName == door_next) {
                configProcessor(tasks, nodeSceneLogicName) { clazs ->
                    var processor: AbstractProcessor? = null
                    // The upload processor is built only with a non-null context.
                    if (clazs == MixMuxUploadTextProcessor::class.java && editContext != null) {
                        processor = MixMuxUploadTextProcessor(editContext)
                    }
                    processor
                }
                runProgress(true)
                hasHandle = true
            }
        }

        //预览
        if (nodeLogicName == "export-preview-node") {
            if (nodeSceneLogicName == door_init) {
                // Preview init builds instances in table order and runs them at once, without a
                // dialog.
                configProcessor(tasks, nodeSceneLogicName) { clazs ->
                    var processor: AbstractProcessor? = null
                    if (clazs == ConfigDuplicateProcessor::class.java) {
                        processor = ConfigDuplicateProcessor(editContext)
                    } else if (clazs == RestorCaptionProcessor::class.java) {
                        processor = RestorCaptionProcessor(editContext)
                    } else if (clazs == DeepDuplicatesExportProcessor::class.java) {
                        processor = DeepDuplicatesExportProcessor(editContext)
                    }
                    processor
                }
                //直接运行
                runProgress(true)
                hasHandle = true
            }
        }
        return hasHandle
    }


    /**
     * 智能短剧解说的扣点确认弹窗，确认后继续执行任务
     */
    private fun showBasicPointConsumeDialog(editContext: YoneEditorContext?, door: YoneLogicModeDoor, paramMap: HashMap<String, Any>, function1: (params: HashMap<String, Any>) -> Unit) {
        // Without "param_01" nothing happens, so no dialog appears and the configured processors
        // are never run.
        if (paramMap.containsKey("param_01")) {
            val duration = paramMap.get("param_01") as Long
            // Computed in Double: for a duration of 90,000,000 and pointConsumeSecond of 60,
            // 90,000,000 / 1,000,000 = 90, 90 / 60 = 1.5, and the ceiling gives 2 points.
            val pointCount =
                ceil(duration / 1000.0 / 1000.0 / UserConfig.getInstance().config.pointConsumeSecond).toInt()
            // The message states the configured seconds-per-point rate and the estimated point
            // count.
            val time: String = "智能短剧解说将按全视频时长扣除点数（每${
                UserConfig.getInstance().config.pointConsumeSecond
            } s扣除1点），预计扣除${pointCount} 点"
            val listener = object : YOnePostResultDlg.YoneTipDialogClickListener {
                // Cancel reports the event and dismisses; the configured processors stay in
                // listProcessor without running.
                override fun onLeftClick(dialog: Dialog) {
                    door.doReportEventData(editContext!!, "consume_cancel", "扣点弹窗取消按钮点击")
                    dialog.dismiss()
                }

                // Confirm reports the event, calls the continuation with an empty map, dismisses
                // the dialog, shows a loading dialog and then runs the configured processors.
                override fun onRightClick(dialog: Dialog) {
                    door.doReportEventData(editContext!!, "consume_click", "扣点弹窗确认按钮点击")
                    function1.invoke(java.util.HashMap())
                    dialog.dismiss()
                    DialogPoolHelper.showLoadingDialog()
                    door.runProgress(true)
                }
            }
            // During the beginner guide a single-button notice is used instead, sharing the same
            // listener, so confirming still runs the processors. A null editContext throws here.
            val event: YOneEventMsgEvent =
                if (GuideViewHelper.isOpenGuideTech(editContext!!)) {
                    //新手引导中不扣点
                    YOneEventMsgEvent.buildTextBtn("新手引导不做扣费处理", "系统提示", YoneEventTipDialogVO.EventTipConstant.TIPTXT_CONFIRM, listener)
                } else {
                    YOneEventMsgEvent.buildTextBtnWithLeftBtn(
                        time, "系统提示", "取消", YoneEventTipDialogVO.EventTipConstant.TIPTXT_CONFIRM, listener)
                }

            // The dialog is only posted as an event for a subscriber to display, so this method
            // returns before any button is pressed.
            EventBus.getDefault().post(event)
        }
    }


    /**
     * 进阶版智能短剧解说的扣点确认弹窗，确认后继续执行任务
     */
    private fun showAdvancedPointConsumeDialog(editContext: YoneEditorContext?, door: YoneLogicModeDoor, paramMap: HashMap<String, Any>, function1: (params: HashMap<String, Any>) -> Unit) {
        if (paramMap.containsKey("param_01")) {
            val duration = paramMap.get("param_01") as Long
            // Same estimate as the basic dialog, but in Float: 45,000,000 with a 60-second rate
            // gives 45 / 60 = 0.75, which rounds up to 1 point.
            val pointCount =
                ceil(duration.toFloat() / 1000f / 1000f / UserConfig.getInstance().config.pointConsumeSecond)
                    .toInt()
            val time: String = "进阶版智能短剧解说将按全视频时长扣除点数（每${
                UserConfig.getInstance().config.pointConsumeSecond
            } s扣除1点），预计扣除${pointCount}点"
            val listener = object : YOnePostResultDlg.YoneTipDialogClickListener {
                override fun onLeftClick(dialog: Dialog) {
                    door.doReportEventData(editContext!!, "consume_cancel", "扣点弹窗取消按钮点击")
                    dialog.dismiss()
                }

                // Confirm reports, calls the continuation, dismisses, shows loading and runs the
                // configured processors.
                override fun onRightClick(dialog: Dialog) {
                    door.doReportEventData(editContext!!, "consume_click", "扣点弹窗确认按钮点击")
                    function1.invoke(java.util.HashMap())
                    dialog.dismiss()
                    DialogPoolHelper.showLoadingDialog()
                    door.runProgress(true)
                }
            }
            val event: YOneEventMsgEvent =
                if (GuideViewHelper.isOpenGuideTech(editContext!!)) {
                    //新手引导中不扣点
                    YOneEventMsgEvent.buildTextBtn("新手引导不做扣费处理", "系统提示", YoneEventTipDialogVO.EventTipConstant.TIPTXT_CONFIRM, listener)
                } else {
                    YOneEventMsgEvent.buildTextBtnWithLeftBtn(
                        time, "系统提示", "取消", YoneEventTipDialogVO.EventTipConstant.TIPTXT_CONFIRM, listener)
                }

            EventBus.getDefault().post(event)
        }
    }

    /**
     * 自动标记的扣点确认弹窗，确认后继续执行任务
     */
    private fun showAutoMarkPointConsumeDialog(editContext: YoneEditorContext?, door: YoneLogicModeDoor, paramMap: HashMap<String, Any>, function1: (params: HashMap<String, Any>) -> Unit) {
        if (paramMap.containsKey("param_01")) {
            val duration = paramMap.get("param_01") as Long
            // Float estimate as in the advanced dialog; 120,000,000 with a 60-second rate gives
            // exactly 2 points.
            val pointCount =
                ceil(duration.toFloat() / 1000f / 1000f / UserConfig.getInstance().config.pointConsumeSecond)
                    .toInt()
            val time: String = "自动标记将按全视频时长扣除点数（每${
                UserConfig.getInstance().config.pointConsumeSecond
            } s扣除1点），预计扣除${pointCount}点"
            val listener = object : YOnePostResultDlg.YoneTipDialogClickListener {
                override fun onLeftClick(dialog: Dialog) {
                    door.doReportEventData(editContext!!, "consume_cancel", "扣点弹窗取消按钮点击")
                    dialog.dismiss()
                }

                // This confirm path calls runProgress(true) without calling showLoadingDialog
                // first.
                override fun onRightClick(dialog: Dialog) {
                    door.doReportEventData(editContext!!, "consume_click", "扣点弹窗确认按钮点击")
                    function1.invoke(java.util.HashMap())
                    dialog.dismiss()
                    door.runProgress(true)
                }
            }
            // Beginner-guide sessions get the single-button notice with the same listener.
            val event: YOneEventMsgEvent =
                if (GuideViewHelper.isOpenGuideTech(editContext!!)) {
                    //新手引导中不扣点
                    YOneEventMsgEvent.buildTextBtn("新手引导不做扣费处理", "系统提示", YoneEventTipDialogVO.EventTipConstant.TIPTXT_CONFIRM, listener)
                } else {
                    YOneEventMsgEvent.buildTextBtnWithLeftBtn(
                        time, "系统提示", "取消", YoneEventTipDialogVO.EventTipConstant.TIPTXT_CONFIRM, listener)
                }

            EventBus.getDefault().post(event)
        }
    }

    override fun addDoorModeSceneCallback(sceneStatusCallback: IAddDoorModeSceneCallback) {
        // One callback for this door; every cached pool reads this field when it reports, so
        // replacing it redirects all nodes.
        this.sceneStatusCallback = sceneStatusCallback
    }

    /**
     * 上报打点
     */
    private fun doReportEventData(editorContext: YoneEditorContext, event: String, behavior: String) {
        // Sends the named event and behavior text with the editor context through PointUtils.
        PointUtils.send(editorContext, event, behavior)
    }

    /**
     * Null until attachEditContext; the dialog handlers and the processor factories read it.
     */
    private var editContext: YoneEditorContext? = null
}
