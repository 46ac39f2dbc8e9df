/*
 * Keeps one DialogHandlerThread and forwards loading-dialog calls to it. startDialog must run
 * first; until it succeeds, every other call does nothing and dialogIsShow returns false. Each
 * forward sits in a try/catch that swallows any Throwable, so callers never see a failure from the
 * handler.
 */
package com.dranero.yyjj.ui.yone.util

import android.content.Context
import android.content.DialogInterface

import com.veltatix.myvideo.view.CommonLoadingDialog
import com.veltatix.myvideo.view.DialogHandlerThread

/**提示弹框工具类*/
object DialogPoolHelper {
    /**
     * If the constructor throws, the old reference stays; if start throws, the field holds a
     * handler that was never started.
     */
    private var _dialogHandler: DialogHandlerThread? = null

    /**
     * 启动弹框线程
     */
    @JvmStatic
    fun startDialog(context: Context) {
        try {
            _dialogHandler = DialogHandlerThread(context)
            _dialogHandler!!.start()
        } catch (e: Throwable) {

        }
    }

    /**
     * 提示文字
     */
    @JvmStatic
    fun setTitleTip(str: String?) {
        // Inside run the handler is the innermost receiver, so its same-named member is picked
        // before this object's method.
        _dialogHandler?.run {
            try {
                var title = str
                // Null and empty input both become "", so the handler never gets null; for
                // example, null gives "".
                if (title.isNullOrEmpty()){
                    title = ""
                }
                setTitleTip(title)
            } catch (e: Throwable) {

            }
        }
    }

    /**取消弹框*/
    @JvmStatic
    fun dismissLoadingDialog() {
        _dialogHandler?.run {
            try {
                dismissLoadingDialog()
            } catch (e: Throwable) {

            }
        }
    }

    /**销毁弹框*/
    @JvmStatic
    fun destroyDialog() {
        _dialogHandler?.run {
            try {
                // The dialog is dismissed before the handler is destroyed, and _dialogHandler
                // still points at that handler afterwards.
                dismissLoadingDialog()
                destroyDialog()
            } catch (e: Throwable) {

            }
        }
    }

    /**
     * 展示Loading
     */
    @JvmStatic
    fun showLoadingDialog() {
        _dialogHandler?.run {
            try {
                showLoadingDialog()
            } catch (e: Throwable) {

            }
        }
    }

    /**
     * 刷新进度
     */
    @JvmStatic
    fun sendProgress(
        mDialogProgress: CommonLoadingDialog.ICommonDialogProgress?,
        progress: Int,
        totalProgress: Int
    ) {
        _dialogHandler?.run {
            try {
                sendProgress(
                    mDialogProgress,
                    progress,
                    totalProgress
                )
            } catch (e: Throwable) {

            }
        }
    }

    /**
     * 显示Loading
     */
    @JvmStatic
    fun setShowLoading(progress: CommonLoadingDialog.IAttachProgress) {
        _dialogHandler?.run {
            try {
                showProgress(progress)
            } catch (e: Throwable) {

            }
        }
    }

    /**
     * 清理监听
     */
    @JvmStatic
    fun cleanDialogListener() {
        _dialogHandler?.run {
            try {
                cleanDialogListener()
            } catch (e: Throwable) {

            }
        }
    }

    /**
     * 弹框是否正在显示
     */
    @JvmStatic
    fun dialogIsShow(): Boolean {
        // A missing handler gives false through the elvis, not null.
        return _dialogHandler?.run {
            isShowing()
        } ?: false
    }

    /**
     * 监听Dismiss（传入的监听不做处理）
     */
    @JvmStatic
    fun setOnDismissListener(listener: DialogInterface.OnDismissListener) {

    }

}
