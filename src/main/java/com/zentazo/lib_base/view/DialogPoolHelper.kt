/*
 * Manages one app-wide loading dialog by holding at most one DialogHandlerThread and forwarding
 * show, dismiss, progress, title and task-stage calls to it, ignoring those calls when no handler
 * exists. startDialog must run first. showLoadingDialog starts a coroutine on the main dispatcher
 * that, every five seconds, picks a weighted random tip and pushes it to the dialog and to
 * registered listeners. dismissLoadingDialog and destroyDialog stop that coroutine and drop the
 * listeners. setShowLoading gives a caller a progress sink that feeds sendProgress and closes the
 * dialog when progress completes or an error is reported.
 */
package com.zentazo.lib_base.view

import android.content.Context
import com.zentazo.lib_base.view.adapter.BusinessLoadingItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.jvm.JvmStatic

object DialogPoolHelper {

    /**
     * The single handler shared by every method here; null before startDialog and after
     * destroyDialog, and most calls do nothing while it is null.
     */
    private var _dialogHandler: DialogHandlerThread? = null

    @JvmStatic
    fun startDialog(context: Context) {
        try {
            // Any previous handler is torn down before the new one is created, so two handlers
            // never coexist.
            _dialogHandler?.let {
                it.destroyDialog()
                _dialogHandler = null
            }
            _dialogHandler = DialogHandlerThread(context)
            _dialogHandler?.start()
        } catch (e: Throwable) {

        }
    }

    /**
     * 隐藏进度弹窗
     */
    @JvmStatic
    fun dismissLoadingDialog() {
        // Shares the object lock with sendProgress, so a dismiss and a progress update never
        // interleave.
        synchronized(this) {
            if (null != _dialogHandler) {
                try {
                    // Stopping the timer also clears every registered tip listener, so listeners
                    // must register again for the next showing.
                    releaseTimer()
                    _dialogHandler?.dismissLoadingDialog()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * 设置信息
     */
    @JvmStatic
    fun setTitleTip(str: String?) {
        _dialogHandler?.run {
            try {
                // Null and empty titles both become an empty string, so setDialogTitle never
                // receives null.
                val title = if (str.isNullOrEmpty()) {
                    ""
                } else {
                    str
                }
                setDialogTitle(title)
            } catch (e: Throwable) {

            }
        }
    }

    /**
     *  设置底部文案状态
     * @param isShow
     */
    @JvmStatic
    fun seBottomDefaultStatus(isShow: Boolean) {
        _dialogHandler?.run {
            try {
                seBottomDefaultStatus(isShow)
            } catch (e: Throwable) {

            }
        }
    }

    /**
     *  设置底部文案是否展示
     * @param isShow
     */
    @JvmStatic
    fun seBottomDefaultShowStatus(isShow: Boolean) {
        _dialogHandler?.run {
            try {
                seBottomDefaultShowStatus(isShow)
            } catch (e: Throwable) {

            }
        }
    }

    /**
     * 销毁进度弹窗
     */
    @JvmStatic
    fun destroyDialog() {
        // The timer is released even when no handler exists.
        releaseTimer()
        _dialogHandler?.run {
            try {
                // Inside run the handler is the receiver, so this calls the handler's own dismiss
                // and destroy, not this object's methods.
                dismissLoadingDialog()
                destroyDialog()
                // Qualified because, inside run, an unqualified name would be looked up on the
                // handler first.
                DialogPoolHelper._dialogHandler = null

            } catch (e: Throwable) {

            }
        }
    }

    private fun getTaskList(type: Int): MutableList<BusinessLoadingItem> {
        // Codes without a case, such as 2 or the default -1, fall through and return this empty
        // list.
        var taskList: MutableList<BusinessLoadingItem> = mutableListOf()
        when (type) {
            // Each code maps to its own ordered list of stage labels, and every stage starts with
            // the same 0, 100 and false arguments.
            0 -> {
                taskList =
                    mutableListOf(
                        BusinessLoadingItem("上传视频中...", 0, 100, false),
                        BusinessLoadingItem("正在视频解码中...", 0, 100, false),
                        BusinessLoadingItem("正在音频解码中...", 0, 100, false)
                    )
            }

            1 -> {
                taskList =
                    mutableListOf(
                        BusinessLoadingItem("视频合成中...", 0, 100, false),
                        BusinessLoadingItem("正在视频去重中...", 0, 100, false),
                        BusinessLoadingItem("正在生成预览视频中...", 0, 100, false)
                    )
            }

            3 -> {
                taskList = mutableListOf(
                    BusinessLoadingItem("提取视频中...", 0, 100, false),
                    BusinessLoadingItem("正在视频解码中...", 0, 100, false),
                    BusinessLoadingItem("正在音频解码中...", 0, 100, false),
                )
            }

            4 -> {
                taskList = mutableListOf(
                    BusinessLoadingItem("提取音频中...", 0, 100, false),
                    BusinessLoadingItem("正在添加背景音或配音...", 0, 100, false),
                    BusinessLoadingItem("正在视频深度去重中...", 0, 100, false),
                )
            }

            5 -> {
                taskList = mutableListOf(
                    BusinessLoadingItem("提取音频中...", 0, 100, false),
                    BusinessLoadingItem("正在添加背景配音中...", 0, 100, false)
                )
            }

            6 -> {
                taskList = mutableListOf(
                    BusinessLoadingItem("视频上传中...", 0, 100, false),
                    BusinessLoadingItem("正在视频解码中...", 0, 100, false),
                )
            }

            7 -> {
                taskList =
                    mutableListOf(
                        BusinessLoadingItem("正在视频转码中...", 0, 100, false),
                    )
            }

            8 -> {
                taskList = mutableListOf(
                    BusinessLoadingItem("上传视频中...", 0, 100, false),
                    BusinessLoadingItem("正在视频解码中...", 0, 100, false),
                    BusinessLoadingItem("正在逐帧去重中...", 0, 100, false),
                )
            }
        }
        return taskList
    }

    @JvmStatic
    fun configLoadingTaskConfig(node: Int = -1) {
        _dialogHandler?.run {
            try {
                // With the default node of -1 this passes an empty stage list.
                setLoadingTaskConfig(getTaskList(node))
            } catch (e: Throwable) {

            }

        }
    }

    @JvmStatic
    fun updateTargetItemProgress(map: HashMap<String, String>) {
        _dialogHandler?.run {
            try {
                updateTargetItemProgress(map)
            } catch (e: Throwable) {

            }

        }
    }

    @JvmStatic
    fun showLoadingDialog() {
        _dialogHandler?.run {
            try {
                // The tip timer starts before the dialog is shown, and it cancels any timer that
                // is already running.
                startTimer()
                showLoadingDialog()
            } catch (e: Throwable) {

            }

        }

    }

    @JvmStatic
    fun sendProgress(progress: Int, totalProgress: Int) {
        synchronized(this) {
            _dialogHandler?.sendProgress(progress, totalProgress)
        }
    }

    /** The callback last given to setShowLoading; it is told null when replaced or cleaned. */
    private var _attachProgress: CommonLoadingDialog.IAttachProgress? = null

    /**
     * 显示Loading，并把进度入口交给回调：进度走 sendProgress，进度走满或出错时关闭弹框
     */
    @JvmStatic
    fun setShowLoading(progress: CommonLoadingDialog.IAttachProgress) {
        // Without a handler the callback is never stored and never receives a progress sink.
        if (_dialogHandler == null) return
        // The previous callback is handed null before it is replaced, so only the newest caller
        // holds a live sink.
        cleanDialogListener()
        _attachProgress = progress
        showLoadingDialog()
        progress.onCallbackProgress(object : CommonLoadingDialog.ICommonDialogProgress {
            override fun onProgress(value: Int, max: Int) {
                sendProgress(value, max)
                // The dialog closes only when value equals max. For example, onProgress(100, 100)
                // forwards the progress, then dismisses the dialog, stopping the timer and
                // clearing the tip listeners.
                if (value == max) dismissLoadingDialog()
            }
            override fun onError() = dismissLoadingDialog()
        })
    }

    /**
     * 清理监听
     */
    @JvmStatic
    fun cleanDialogListener() {
        _attachProgress?.onCallbackProgress(null)
        _attachProgress = null
    }


    @JvmStatic
    fun dialogIsShow(): Boolean {
        // Reports false when no handler exists.
        return _dialogHandler?.isShowing() ?: false
    }

    //优先概率来显示底部文案
    @JvmStatic
    fun getRandomTextByWeight(): String {
        // With no tips configured, the last cached text is returned, which is an empty string
        // until one has been chosen.
        if (mEditVideoWaitTipTextVo.isEmpty()) {
            return cachedText
        }

        val currentTime = System.currentTimeMillis()
        // Tips are redrawn at most once per CACHE_DURATION_MS. Because lastUpdateTime starts at 0,
        // the first call always draws.
        if (currentTime - lastUpdateTime > CACHE_DURATION_MS) {
            val list = mutableListOf<String>()
            mEditVideoWaitTipTextVo.forEach {
                // Each text is repeated weight.toInt() times. For example, A with weight 2 and B
                // with weight 1 give [A, A, B], and a weight of zero or less adds nothing.
                for (i in 0 until (it.weight.toInt())) {
                    list.add(it.text)
                }
            }
            val result = getRandomText(list)
            // The timestamp only advances on a successful draw, so a failed draw is retried on the
            // next call.
            if (result) {
                lastUpdateTime = currentTime
                return cachedText
            }
        }
        return cachedText
    }

    private fun getRandomText(weightedList: List<String>): Boolean {
        if (weightedList.isEmpty()) {
            return false
        }
        // 没有其他文案可选时不再重抽
        if (weightedList.all { it == cachedText }) {
            return false
        }
        val randomValue = weightedList.random()
        // 确保不会连续两次一样
        if (cachedText == randomValue) {
            // Redraws until the pick differs from the current text. With [A, A, B] and A cached,
            // the result is always B, so a new tip never repeats the one shown.
            return getRandomText(weightedList)
        }
        cachedText = randomValue
        return true
    }

    /**
     *  设置底部文案
     */
    @JvmStatic
    fun setEditVideoWaitTipTextVo(list: List<EditVideoWaitTipTextVo>?) {
        // A null or empty list is ignored and the earlier tips are kept. Otherwise the tips are
        // replaced.
        if (!list.isNullOrEmpty()) {
            mEditVideoWaitTipTextVo.clear()
            mEditVideoWaitTipTextVo.addAll(list)
        }
    }

    private val mEditVideoWaitTipTextVo: MutableList<EditVideoWaitTipTextVo> = mutableListOf()
    /**
     * Listeners receive every tip the timer picks and are cleared by releaseTimer.
     */
    private val mTimerObserverList: MutableList<DialogPoolHandleTipListener> = arrayListOf()
    private var lastUpdateTime: Long = 0
    /**
     * The tip most recently chosen, shared by the timer loop and the weighted draw.
     */
    private var cachedText: String = ""

    private const val CACHE_DURATION_MS = 1000L * 5


    private var startPeriodicJob: Job? = null

    @JvmStatic
    fun startTimer() {
        try {
            startPeriodicJob?.cancel()
            startPeriodicJob = null
            // Runs on the main dispatcher, so dialog and listener updates happen on the UI thread.
            startPeriodicJob = CoroutineScope(Dispatchers.Main).launch {
                while (isActive) {
                    cachedText = getRandomTextByWeight()
                    // An empty tip is not sent to the dialog, but listeners are still called with
                    // it.
                    if (_dialogHandler != null && cachedText.length > 0) {
                        _dialogHandler?.setSynthesisTip(cachedText)
                    }
                    if (mTimerObserverList.isNotEmpty()) {
                        mTimerObserverList.forEach {
                            it.handleTipCallback(cachedText)
                        }
                    }
                    delay(1000 * 5)
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }


    @JvmStatic
    fun releaseTimer() {
        try {
            // Listeners are cleared even if no timer is running.
            mTimerObserverList.clear()
            if (startPeriodicJob != null) {
                // An inactive job is left in place rather than set to null, and startTimer cancels
                // it anyway before launching a new one.
                if (startPeriodicJob!!.isActive) {
                    startPeriodicJob?.cancel()
                    startPeriodicJob = null
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun registerHandleTipListener(listener: DialogPoolHandleTipListener) {
        mTimerObserverList.add(listener)
    }

    @JvmStatic
    fun unregisterHandleTipListener(listener: DialogPoolHandleTipListener) {
        mTimerObserverList.remove(listener)
    }


}
