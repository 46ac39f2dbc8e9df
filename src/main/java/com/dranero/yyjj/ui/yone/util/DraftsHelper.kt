/*
 * Reopens a saved editing draft. jumpToDrafts shows a loading dialog and fetches subtitle
 * character limits from the server. When they arrive, doJumpAction finds the draft in DraftCore by
 * uuid and turns it away if its mode or media is wrong. Otherwise it rebuilds the shared
 * YoneFlowLineGroup singleton: it clears it, sets the draft's mode, adds a node sequence chosen by
 * that mode, and loads the draft's media, effects, roles and slices. FlowLineActivity then starts
 * with a small Bundle. The other helpers parse draft source paths and check editor modes.
 */
package com.dranero.yyjj.ui.yone.util

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dranero.yyjj.net.RetrofitRequest
import com.dranero.yyjj.net.config.Subscriber
import com.dranero.yyjj.ui.yone.home.vo.HomeVOWrapper
import com.dranero.yyjj.ui.yone.kit.FlowLineActivity
import com.zentazo.edit_business.base.YoneFlowLineGroup
import com.dranero.yyjj.ui.yone.kit.common.ExportPreviewFlowNode
import com.dranero.yyjj.ui.yone.kit.common.MaterialSelectFlowNode
import com.dranero.yyjj.ui.yone.kit.common.MultiEditorFlowNode
import com.dranero.yyjj.ui.yone.kit.common.YoneExportFlowNode
import com.dranero.yyjj.ui.yone.kit.common.YoneSpeakerFlowNode
import com.dranero.yyjj.ui.yone.kit.common.sec.YoneBottomFlowNode
import com.dranero.yyjj.ui.yone.kit.common.sec.YoneCaptionFlowNode
import com.dranero.yyjj.ui.yone.kit.create_edit.MaterialRoleConfigFlowNode
import com.dranero.yyjj.utils.ToastUtils
import com.alibaba.fastjson2.JSON
import com.veltatix.base.bean.MediaData
import com.veltatix.engine.extend.getMediaData
import com.zentazo.lib_base.view.CommonLoadingDialog
import com.zentazo.edit_platform.YOneTransferCore
import com.zentazo.edit_platform.YoneEditorContext.EditorMode
import com.zentazo.edit_platform.draft.DraftCore
import com.zentazo.edit_platform.draft.DraftVo
import com.zentazo.edit_platform.vo.ResSubtitleCharLimitVo

object DraftsHelper {

    /**
     * The media of a draft's source path: a JSON array of media, or one plain path. Never null;
     * empty when the path is empty or unreadable.
     */
    @JvmStatic
    fun parseMediaDataList(sourcePath: String?): List<MediaData> {
        if (sourcePath.isNullOrBlank()) {
            return emptyList()
        }
        val text = sourcePath.trim()
        // A leading bracket selects JSON parsing; otherwise the trimmed text is one path, so "
        // /a/b.mp4 " yields a single MediaData with path "/a/b.mp4".
        if (text.startsWith("[")) {
            return try {
                // Null array entries are dropped, and a parse failure returns an empty list rather
                // than falling back to the plain-path case.
                JSON.parseArray(text, MediaData::class.java)?.filterNotNull() ?: emptyList()
            } catch (e: Exception) {
                emptyList()
            }
        }
        return listOf(MediaData().apply { path = text })
    }

    /**
     * Navigation only happens after the char-limit request succeeds, because doJumpAction needs
     * the limits to build the caption rule; on failure the dialog closes and no screen opens.
     */
    @JvmStatic
    fun jumpToDrafts(
        draftItem: HomeVOWrapper.HomeEditItem.InnerItemEdit,
        context: Context
    ) {
        val dialog = CommonLoadingDialog(context)
        dialog.show()
        RetrofitRequest.sendGetRequest("/scenedetect/subtitle/char/limit", null, object :
            Subscriber<List<ResSubtitleCharLimitVo>>() {
            override fun onResult(limitVos: List<ResSubtitleCharLimitVo>) {
               doJumpAction(draftItem,context,limitVos)
                dialog.dismiss()
            }

            override fun onAfterFailure(resultCode: Int, msg: String?) {
                super.onAfterFailure(resultCode, msg)
                dialog.dismiss()
            }
        })


    }

    /**
     * Runs only once the limits have arrived. It changes the process-wide YoneFlowLineGroup, so
     * each step builds on the state left by the one before.
     */
    private fun doJumpAction(
        draftItem: HomeVOWrapper.HomeEditItem.InnerItemEdit,
        context: Context,
        limitVos: List<ResSubtitleCharLimitVo>
    ) {
        // The createExFlowNode* helpers only append nodes, so clearing first keeps nodes from an
        // earlier session out of this one.
        YoneFlowLineGroup.getInstance().clear()
        val draft = DraftCore.getInstance().drafts!!.find {
            it?.uuidStr != null && it.uuidStr.equals(draftItem.uuIdStr)
        }
        if (draft == null) {
            ToastUtils.show("文件不支持")
            return
        }
        // 草稿拦截判断
        if (draft.interceptDraftData()) {
            ToastUtils.show("文件不支持")
            return
        }
        // Only media with a non-null path is accepted; otherwise a path error toast is shown and
        // nothing past the cleared group is touched.
        val mediaData = draft.sourcePath.getMediaData()
        if (null == mediaData || null == mediaData.path) {
            ToastUtils.show("文件路径异常")
            return
        }
        // mode() makes the group's editor context, so it comes before anything is set on it.
        YoneFlowLineGroup.getInstance().mode(draft.editorMode)
        YoneFlowLineGroup.getInstance().buildCaptionLimitRule(limitVos)
        // Chooses the node sequence by mode: mode_create gets the role-config flow,
        // type_plus_video the material-select flow, and any other mode, e.g. mode_explain, the
        // default nine-node flow; the returned Bundle is what the activity receives.
        var initData = if (draft.editorMode == EditorMode.mode_create) {
            createExFlowNodeCreateType(draft.sliceSign)
        } else if (draft.editorMode == EditorMode.type_plus_video) {
            createExFlowNodePlusType(draft.sliceSign)
        } else {
            createExFlowNodeType(draft.sliceSign)
        }
        // Source media and effect path are assigned on the editor context before the draft itself
        // is loaded into the transfer core.
        YoneFlowLineGroup.getInstance().editorContext.editorSource = mediaData
        YoneFlowLineGroup.getInstance().editorContext.transferCore.effectPath =
            draft.scenePath
        YoneFlowLineGroup.getInstance().editorContext.transferCore
            .loadDraft(draft.uuidStr, draft.sliceSign, draft.effectConfig)
        // Only create-mode drafts bring role data; their list is appended to the transfer core's
        // role info, so such drafts need a non-null roleInfoList.
        if (draft.editorMode == EditorMode.mode_create) {
            YoneFlowLineGroup.getInstance().editorContext.transferCore.roleInfo.roleInfos
                .addAll(draft.roleInfoList!!)
            YoneFlowLineGroup.getInstance().editorContext.transferCore.roleInfo.taskId =
                draft.roleTaskId
        }


        // Reads the slice sign from the transfer core after loadDraft, not draft.sliceSign; each
        // slice is registered with the editor engine by label, index and start/end bounds, then
        // synced into the sign's data container.
        val yOneSliceSign = YoneFlowLineGroup.getInstance().editorContext.transferCore.sliceSign
        yOneSliceSign.slicesList.forEach {
            YoneFlowLineGroup.getInstance().editorContext
                .editorEngine
                .addYoneSign(
                    it.sliceText.aItextLabel,
                    it.sliceIndex,
                    it.sliceStartIndex,
                    it.sliceEndIndex
                )
            yOneSliceSign.syncDataContainer(it)
        }

        context.startActivity(
            Intent(context,
                FlowLineActivity::class.java).putExtra("draft_sign", initData)
        )
    }

    /**
     * Default flow of nine nodes in this order; param_02 is 1 only when the slice sign exists and
     * its signStatus is 1, else 0.
     */
    private fun createExFlowNodeType(yOneSliceSign: YOneTransferCore.YOneSliceSign?): Bundle {
        YoneFlowLineGroup.getInstance().addFlowNode(MultiEditorFlowNode(1))
        YoneFlowLineGroup.getInstance().addFlowNode(YoneCaptionFlowNode(1, "caption-bottom"))
        YoneFlowLineGroup.getInstance().addFlowNode(YoneBottomFlowNode(2, "watermark-bottom"))
        YoneFlowLineGroup.getInstance().addFlowNode(MultiEditorFlowNode(2))
        YoneFlowLineGroup.getInstance().addFlowNode(YoneBottomFlowNode(3, "pip-bottom"))
        YoneFlowLineGroup.getInstance().addFlowNode(MultiEditorFlowNode(3))
        YoneFlowLineGroup.getInstance().addFlowNode(YoneSpeakerFlowNode(2, "speaker-bottom"))
        YoneFlowLineGroup.getInstance().addFlowNode(ExportPreviewFlowNode())
        YoneFlowLineGroup.getInstance().addFlowNode(YoneExportFlowNode())
        val initData = Bundle()
        initData.putString("param_01","sign")
        if (yOneSliceSign != null && yOneSliceSign.signStatus == 1) {
            initData.putInt("param_02",1)
        }else{
            initData.putInt("param_02",0)
        }
        return initData
    }

    /**
     * Create-mode flow opening with role configuration; param_02 is 1 when the slice sign has at
     * least one slice, e.g. three slices give 1 and a null sign gives 0.
     */
    private fun createExFlowNodeCreateType(yOneSliceSign: YOneTransferCore.YOneSliceSign?): Bundle {
        YoneFlowLineGroup.getInstance().addFlowNode(MaterialRoleConfigFlowNode())
        YoneFlowLineGroup.getInstance().addFlowNode(MultiEditorFlowNode(2))
        YoneFlowLineGroup.getInstance().addFlowNode(YoneCaptionFlowNode(2, "caption-bottom"))
        YoneFlowLineGroup.getInstance().addFlowNode(YoneBottomFlowNode(2, "watermark-bottom"))
        YoneFlowLineGroup.getInstance().addFlowNode(MultiEditorFlowNode(3))
        YoneFlowLineGroup.getInstance().addFlowNode(YoneBottomFlowNode(3, "pip-bottom"))
        YoneFlowLineGroup.getInstance().addFlowNode(MultiEditorFlowNode(5))
        YoneFlowLineGroup.getInstance().addFlowNode(YoneSpeakerFlowNode(3, "speaker-bottom"))
        YoneFlowLineGroup.getInstance().addFlowNode(ExportPreviewFlowNode())
        YoneFlowLineGroup.getInstance().addFlowNode(YoneExportFlowNode())
        val initData = Bundle()
        initData.putString("param_01","sign")
        if (yOneSliceSign != null && !yOneSliceSign.slicesList.isNullOrEmpty()) {
            initData.putInt("param_02",1)
        }else{
            initData.putInt("param_02",0)
        }
        return initData
    }

    /**
     * Shortest flow, four nodes starting at material selection; param_02 is always 1 whatever the
     * slice sign holds.
     */
    private fun createExFlowNodePlusType(yOneSliceSign: YOneTransferCore.YOneSliceSign?): Bundle {
        YoneFlowLineGroup.getInstance().addFlowNode(MaterialSelectFlowNode())
        YoneFlowLineGroup.getInstance().addFlowNode(MultiEditorFlowNode(4))
        YoneFlowLineGroup.getInstance().addFlowNode(ExportPreviewFlowNode())
        YoneFlowLineGroup.getInstance().addFlowNode(YoneExportFlowNode())
        val initData = Bundle()
        initData.putString("param_01","sign")
        initData.putInt("param_02",1)
        return initData
    }


    /**
     * Returns true, meaning the draft is refused, for any mode other than mode_create and
     * mode_explain.
     */
    @JvmStatic
    fun DraftVo.interceptDraftData(): Boolean {
        // 草稿拦截判断
        if (this.editorMode != EditorMode.mode_create
            && this.editorMode != EditorMode.mode_explain
        ) {
            return true
        }
        return false
    }

    /**
     * Null or blank text maps to type_default; otherwise the lowercased text must match an
     * EditorMode constant name, e.g. "MODE_CREATE" gives mode_create, and any other text makes
     * valueOf throw IllegalArgumentException.
     */
    @JvmStatic
    fun String?.checkEditorMode(): EditorMode {
        return if (this.isNullOrEmpty() || this.isBlank()) {
            EditorMode.type_default
        } else {
            EditorMode.valueOf(this.lowercase())
        }
    }
}
