package com.dranero.yyjj.ui.yone.kit.auto_mux_edit

import android.app.Dialog
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dranero.yyjj.ui.yone.kit.auto_mux_edit.processor.AutoMuxProcessor
import com.veltatix.base.utils.YOneLogger
import com.veltatix.base.utils.closeDialogSafely
import com.zentazo.edit_business.util.BusinessEventConstants
import com.zentazo.lib_base.eventBus.YOnePostResultDlg
import com.zentazo.lib_base.view.DialogPoolHelper

/**
 * Runs [scene] of the auto-sign node again with the source video, after a failed text fetch.
 */
private fun MaterialAutoSignListFlowNode.retryScene(scene: String) {
    DialogPoolHelper.showLoadingDialog()
    modeDoor?.modeHandleByCondition(scene, sceneHandle = {
        if (it == AutoMuxProcessor::class.java) {
            hashMapOf<String, Any>("param_01" to mEditorContext.sourceEditorSource.path)
        } else {
            null
        }
    }, condition = { map, confirm ->
        map["param_01"] = mEditorContext.coreTimeLine.duration
        confirm?.invoke(map) {}
    })
}

/**
 * The text fetch (door_init) failed: confirm fetches it again.
 */
class TextFetchFailedListener(private val node: MaterialAutoSignListFlowNode) : YOnePostResultDlg.YoneTipDialogClickListener {
    override fun onLeftClick(dialog: Dialog) {
        dialog.dismiss()
    }

    override fun onRightClick(dialog: Dialog) {
        dialog.dismiss()
        node.retryScene(BusinessEventConstants.door_init)
    }
}

/**
 * The upload retry (door_upload_retry) failed: confirm uploads again.
 */
class UploadRetryFailedListener(private val node: MaterialAutoSignListFlowNode) : YOnePostResultDlg.YoneTipDialogClickListener {
    override fun onLeftClick(dialog: Dialog) {
        dialog.dismiss()
    }

    override fun onRightClick(dialog: Dialog) {
        dialog.dismiss()
        node.retryScene(BusinessEventConstants.door_upload_retry)
    }
}

/**
 * The node was opened without a video: either button closes the page.
 */
class NoVideoCloseListener : YOnePostResultDlg.YoneTipDialogClickListener {
    override fun onLeftClick(dialog: Dialog) {
        dialog.closeDialogSafely()
    }

    override fun onRightClick(dialog: Dialog) {
        dialog.closeDialogSafely()
    }
}

/**
 * Confirms the chosen pieces. With something chosen ([hasSelected]) confirm runs door_next through
 * the door; otherwise the dialog only closes so the user can choose.
 */
class ConfirmSelectionListener(
    private val hasSelected: Boolean,
    private val node: MaterialAutoSignListFlowNode,
    private val allSelected: Boolean
) : YOnePostResultDlg.YoneTipDialogClickListener {
    override fun onLeftClick(dialog: Dialog) {
        dialog.dismiss()
    }

    override fun onRightClick(dialog: Dialog) {
        dialog.dismiss()
        if (!hasSelected) {
            return
        }
        YOneLogger.e("MaterialAutoSignListFlowNode confirm, all selected: $allSelected")
        node.modeDoor?.modeHandle(BusinessEventConstants.door_next) { null }
    }
}

/**
 * 10 dp between the text rows.
 */
class TextRowSpacingDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val gap = (10 * view.resources.displayMetrics.density).toInt()
        outRect.set(0, 0, 0, gap)
    }
}
