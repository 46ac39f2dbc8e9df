/*
 * Finds selected media that must be converted before editing, asks the user once and converts them
 * one after another, replacing each media path with the converted file. process() registers a
 * conversion observer, builds a position-keyed map of the files needing conversion off the main
 * thread, then either succeeds at once or posts a confirmation dialog. Confirming starts the first
 * conversion. The observer's finish callback rewrites the path, advances doConvertIndex and starts
 * the next file until the map is used up. process() returns before any of this completes.
 */
package com.dranero.yyjj.ui.yone.kit.common.processor

import android.app.Dialog

import com.dranero.yyjj.ui.yone.util.MediaUtils
import com.dranero.yyjj.ui.yone.util.getFileName
import com.veltatix.base.utils.CoroutineUtils
import com.veltatix.base.utils.GsonUtils
import com.veltatix.base.utils.ThreadUtils
import com.veltatix.base.utils.YOneLogger
import com.veltatix.engine.bean.SettingParameter
import com.veltatix.engine.observer.ConvertFileObserver
import com.veltatix.engine.util.ConvertFileManager
import com.veltatix.engine.util.IConvertManager
import com.veltatix.engine.util.PathUtils
import com.veltatix.engine.util.PreferencesManager
import com.veltatix.engine.util.WhiteList
import com.zentazo.edit_business.base.AbstractProcessor
import com.zentazo.edit_platform.YoneEditorContext
import com.zentazo.lib_base.eventBus.YOneEventMsgEvent
import com.zentazo.lib_base.eventBus.YOnePostResultDlg
import com.zentazo.lib_base.eventBus.YoneEventTipDialogVO
import com.zentazo.lib_base.view.DialogPoolHelper

import java.util.Hashtable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus

/**
 *
 * <p>
 * 判断是否需要转码
 */
class FileCheckConvertProcessor(val mEditorContext: YoneEditorContext,
                                val curSelectList: List<MediaUtils.MediaVO>) : AbstractProcessor() {

    /**
     * Key in convertFileMap of the file being converted. Only the finish callback advances it.
     */
    private var doConvertIndex = 0

    companion object {
        const val TAG = "file-check-convert-processor"
    }

    /**
     * Files to convert, keyed 0, 1, 2 and so on in their curSelectList order, so a key equals that
     * file's conversion turn.
     */
    private val convertFileMap: MutableMap<Int, MediaUtils.MediaVO> = mutableMapOf()

    private val convertFileObserver = object : ConvertFileObserver() {

        override fun onConvertProgress(i: Float) {
            // Overall percent across all files. For example, with 2 files and the second (index 1)
            // at 50, this gives (100 + 50) / 200 * 100 = 75.
            val progress = (doConvertIndex * 100 + i.toInt()) / (100.0f * convertFileMap.size) * 100
            getProgressHandle()?.sendProgress(this@FileCheckConvertProcessor.hashCode(), progress.toInt())
            if (doConvertIndex >= 0 && convertFileMap.isNotEmpty()) {
                val tempMap = hashMapOf<String, String>()
                // The dialog gets the 1-based number of the current file and the total count.
                tempMap["PARAMS_ONE"] = (doConvertIndex.plus(1)).toString()
                tempMap["PARAMS_TWO"] = convertFileMap.size.toString()
                DialogPoolHelper.updateTargetItemProgress(tempMap)
            }
        }

        override fun onConvertFinish(convertParam: IConvertManager.ConvertParam, success: Boolean) {
            // One failed file ends the whole processor, and the remaining files are not converted.
            if (!success) {
                ConvertFileManager.getInstance().unregisterConvertFileObserver(this)
                onEndProgress()
                onProcessFailed("转码失败")
                return
            }
            val paramMap: Map<String, IConvertManager.ConvertParam.Param?>? = convertParam.paramMap
            val convertFinishVO = convertFileMap[doConvertIndex]

            // Found by equality in curSelectList, so the path is changed on the list's own
            // element. A missing entry is only logged, and the sequence continues.
            val indexOf = curSelectList.indexOf(convertFinishVO)
            if (indexOf in 0 until curSelectList.size) {
                val mediaVO = curSelectList[indexOf]
                paramMap?.apply {
                    get(mediaVO.path)?.also { param ->
                        val dstFile = param.dstFile
                        YOneLogger.e("FileCheckConvertProcessor --> convertFileObserver oldPath=${mediaVO.path}, newPath=$dstFile")
                        mediaVO.path = dstFile
                    }
                }
            } else {
                YOneLogger.e("FileCheckConvertProcessor --> Invalid mediaVoIndex: $indexOf")
            }

            doConvertIndex++
            resetProgress()
            if (doConvertIndex < convertFileMap.size) {
                doConvertFile(doConvertIndex)
            } else {
                ConvertFileManager.getInstance().unregisterConvertFileObserver(this)
                onEndProgress()
                onProcessSuccess()
                YOneLogger.e("FileCheckConvertProcessor --> All files processed.")
            }
        }

        override fun onConvertCancel() {
            YOneLogger.e("FileCheckConvertProcessor --> convertFileObserver  cancel")
        }
    }


    override fun process(): String {
        ConvertFileManager.getInstance().registerConvertFileObserver(convertFileObserver)
        // Runs on the main dispatcher, with only the whitelist scan moved to IO, so the map is
        // fully built before the dialog or success path runs.
        CoroutineScope(Dispatchers.Main+SupervisorJob()).launch {
            convertFileMap.clear()
            withContext(Dispatchers.IO){
                curSelectList.forEach {
                    if (it.path.isNotEmpty() && WhiteList.checkConvertFile(it.path)) {
                        // Using the current size as the key gives consecutive keys starting at 0.
                        convertFileMap[convertFileMap.size] = it
                    }
                }
            }
            if (convertFileMap.isNotEmpty()) {
                transcodingDialog()
            } else {
                ThreadUtils.runOnUiThread {
                    ConvertFileManager.getInstance().unregisterConvertFileObserver(convertFileObserver)
                    onEndProgress()
                    onProcessSuccess()
                }
            }
        }
        // Returns at once; success or failure is reported later by the coroutine, the dialog or
        // the observer.
        return processorName()
    }


    private fun doConvertFile(index: Int) {
        convertFileMap[index]?.also {
            YOneLogger.e("FileCheckConvertProcessor --> doActionCovert path=${it.path}")
            doActionCovert(it)
        } ?: run {
            ConvertFileManager.getInstance().unregisterConvertFileObserver(convertFileObserver)
            onEndProgress()
            onProcessSuccess()
        }
    }

    private fun doActionCovert(selectMedia: MediaUtils.MediaVO) {
        CoroutineUtils.executeIO {
            // The duration is multiplied by 1000 before being passed into the conversion param.
            val convertParam = realDoActionConvert(selectMedia.path, (selectMedia.duration * 1000))
            ConvertFileManager.getInstance().convertFile(convertParam)
        }
    }

    private fun realDoActionConvert(sourcePath: String, duration: Long): IConvertManager.ConvertParam {
        val dstPath = PathUtils.getVideoConvertFilePath(sourcePath.getFileName())
        val convertParam = IConvertManager.ConvertParam()
        val hashtable = Hashtable<String, Any?>()
        //根据设置参数中的编译分辨率获取转码高度，默认720
        val parameter = GsonUtils.fromJson(PreferencesManager.get().settingParams, SettingParameter::class.java)
        // A resolution setting of 3 gives 1080; any other value, or settings that fail to parse,
        // give 720.
        val height: Int = if (parameter != null && parameter.compileResolution == 3) {
            1080
        } else {
            720
        }
        hashtable["custom-video-height"] = height
        //转码时禁用硬件视频解码
        hashtable["disable_hardware_video_decoder"] = true
        convertParam.appendParam(sourcePath, dstPath, false, 0, duration, hashtable)
        return convertParam
    }


    private fun transcodingDialog() {
        // If no entry exists at the current index, the observer is unregistered and the processor
        // succeeds without a dialog.
        val convertFinishVO = convertFileMap[doConvertIndex] ?: run {
            ConvertFileManager.getInstance().unregisterConvertFileObserver(convertFileObserver)
            onEndProgress()
            onProcessSuccess()
            return
        }
        EventBus.getDefault().post(YOneEventMsgEvent.buildTextBtnWithLeftBtn("当前视频格式不支持编辑，是否进行转码？",
                "系统提示", "取消", YoneEventTipDialogVO.EventTipConstant.TIPTXT_CONFIRM, object : YOnePostResultDlg.YoneTipDialogClickListener {

            override fun onLeftClick(dialog: Dialog) {
                dialog.dismiss()
                ConvertFileManager.getInstance().unregisterConvertFileObserver(convertFileObserver)
                // Cancelling unregisters the observer and fails the processor with a cancel
                // message.
                onProcessFailed("取消任务")
            }

            override fun onRightClick(dialog: Dialog) {
                dialog.dismiss()
                DialogPoolHelper.configLoadingTaskConfig(7)
                DialogPoolHelper.showLoadingDialog()
                // Only the first file is started here; later ones are chained from
                // onConvertFinish.
                doActionCovert(convertFinishVO)
            }
        }))
    }

    override fun processorName(): String = TAG

    /**
     * 计算进度
     *
     * @return 进度计数
     */
    override fun calculateProgressTotal(): Int = 100
}
