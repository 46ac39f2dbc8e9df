/*
 * Drives a step-by-step guide overlay. A caller passes a target view and an integer step type, and
 * the helper cuts a highlighted hole around that view in a GuideMarkView, sometimes adding a hand
 * or click image and a tip image that appears after a delay. The singleton's nodeMap records each
 * step type already handled, so doSetTargetView runs a type at most once until clearNodeMap
 * empties it; checkCurrentIsShow reads the same map. The two isOpenGuideTech overloads decide
 * whether the guide applies at all, by combining two UserConfig flags with the localGuideOpen
 * switch set through setLocalGuideOpen. Most step methods follow one order: build a RectF from the
 * view's located coordinates and size, call setHoleAreaWithGuides, then post the tip view after
 * addViewDelayMillis.
 */
package com.dranero.yyjj.ui.yone.kit.common.guide.util

import android.content.Context
import android.graphics.RectF
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.DrawableRes

import com.dranero.yyjj.R
import com.dranero.yyjj.config.UserConfig
import com.dranero.yyjj.ui.yone.kit.common.guide.view.GuideMarkView
import com.dranero.yyjj.ui.yone.kit.common.guide.view.GuideScene
import com.dranero.yyjj.ui.yone.kit.common.guide.view.Position
import com.dranero.yyjj.ui.yone.kit.common.guide.view.ViewLocator
import com.veltatix.base.utils.YOneLogger
import com.zentazo.edit_platform.YoneEditorContext

object GuideViewHelper {
    /**
     * Delay in milliseconds between setting the hole and adding a tip view. Each step that adds a
     * tip posts that work on the mark view with this delay.
     */
    private const val addViewDelayMillis = 300L
    /**
     * Step types already dispatched by doSetTargetView, stored as type to itself, so only the keys
     * matter. The map lives in the singleton, so it persists across screens until clearNodeMap is
     * called.
     */
    private val nodeMap = mutableMapOf<Int, Int>()
    /**
     * In-memory switch combined with the config flags in both isOpenGuideTech overloads. It starts
     * true and changes only through setLocalGuideOpen.
     */
    private var localGuideOpen = true

    @JvmStatic
    fun checkCurrentIsShow(type: Int): Boolean {
        return nodeMap.containsKey(type)
    }

    @JvmStatic
    fun clearNodeMap() {
        nodeMap.clear()
    }

    /**
     * Returns true only when the config is present, automaticSwitch and ifFirstAutomaticUser both
     * equal 1, the editor is in type_auto_mux mode and localGuideOpen is set. Any exception is
     * logged through YOneLogger and yields false.
     */
    @JvmStatic
    fun isOpenGuideTech(editorContext: YoneEditorContext): Boolean {
        try {
            if (UserConfig.getInstance().config == null) {
                return false
            }
            val automaticSwitch =
                UserConfig.getInstance().config?.automaticSwitch == 1
            val ifFirstAutomaticUser =
                UserConfig.getInstance().config?.ifFirstAutomaticUser == 1
            return if (automaticSwitch && ifFirstAutomaticUser) {
                editorContext.checkCurrentEditor(YoneEditorContext.EditorMode.type_auto_mux) && localGuideOpen
            } else {
                false
            }
        } catch (e: Exception) {
            YOneLogger.e(e)
        }
        return false

    }

    /**
     * Same config and local-switch checks as the editor overload, but the editor mode is not
     * consulted and only type 5 can return true. For example, type 4 with both flags at 1 still
     * gives false. An exception here yields false without being logged.
     */
    @JvmStatic
    fun isOpenGuideTech(type: Int): Boolean {
        try {
            if (UserConfig.getInstance().config == null) {
                return false
            }
            val automaticSwitch =
                UserConfig.getInstance().config?.automaticSwitch == 1
            val ifFirstAutomaticUser =
                UserConfig.getInstance().config?.ifFirstAutomaticUser == 1
            // 5 对应剪辑页下一步引导
            return automaticSwitch && ifFirstAutomaticUser && (5 == type) && localGuideOpen
        } catch (e: Exception) {

        }
        return false


    }

    /**
     * Affects every later isOpenGuideTech result; it does not alter nodeMap or any guide already
     * on screen.
     */
    @JvmStatic
    fun setLocalGuideOpen(isOpen: Boolean) {
        localGuideOpen = isOpen
    }

    /**
     * Sets only the hole around the view, with no hand image and no tip. It does not touch
     * nodeMap, so it can be repeated freely.
     */
    fun doSetTargetEmptyView(
        view: View,
        mGuideMarkView: GuideMarkView?,
    ) {
        val (x, y) = ViewLocator.getCoordinates(view)
        mGuideMarkView?.setHoleAreaWithGuides(
            RectF(
                x.toFloat(),
                y.toFloat(),
                x + view.width.toFloat(),
                y + view.height.toFloat()
            ),
        )
    }

    /**
     * Central dispatcher from step type to the matching do* method.
     */
    fun doSetTargetView(
        view: View,
        type: Int,
        mGuideMarkView: GuideMarkView?,
    ) {
        // A duplicate call for a type already in nodeMap returns before any drawing.
        if (nodeMap.containsKey(type)) {
            return
        }
        // The type is recorded before dispatch, so a type outside 0..18 is still marked as shown
        // even though the else branch draws nothing.
        nodeMap[type] = type
        when (type) {
            0 -> {
                doMaterialSelectGuide(view, mGuideMarkView)
            }
            1 -> {
                doMaterialPreviewGuide(view, mGuideMarkView)
            }
            2 -> {
                doMaterialAutoSingListGuide(view, mGuideMarkView)
            }
            3 -> {
                doRoleCaptionGainGuide(view, mGuideMarkView)
            }
            4 -> {
                doClipEditorGuide(mGuideMarkView)
            }
            5 -> {
                doClipEditorNextGuide(view, mGuideMarkView)
            }
            6 -> {
                doAddMarkGuide(view, mGuideMarkView)
            }
            7 -> {
                doAddPipGuide(view, mGuideMarkView)
            }
            8 -> {
                doAddPipSecondGuide(view, mGuideMarkView)
            }
            9 -> {
                doAddTextGuide(view, mGuideMarkView)
            }
            10 -> {
                doAddTextSecondGuide(view, mGuideMarkView)
            }
            11 -> {
                doAddCaptionGuide(view, mGuideMarkView)
            }
            12 -> {
                doAddCaptionSecondGuide(view, mGuideMarkView)
            }
            13 -> {
                doAddRoleBGMGuide(view, mGuideMarkView)
            }
            14 -> {
                doAddRoleBGMHandGuide(view, mGuideMarkView)
            }
            15 -> {
                doChangeRoleBGMVolumeGuide(view, mGuideMarkView)
            }
            16 -> {
                doExportPreviewGuide(view, mGuideMarkView)
            }
            17 -> {
                doMaterialSelectGuideNoBg(view, mGuideMarkView)
            }
            18 -> {
                doRoleCaptionGainEmptyGuide(view, mGuideMarkView)
            }
            else -> {}
        }
    }

    /**
     * 素材选择引导
     */
    fun doMaterialSelectGuide(
        view: View,
        mGuideMarkView: GuideMarkView?,
        ) {
        // Rect spans the located origin plus the view's size. For example, coordinates (100, 200)
        // with width 50 and height 40 give RectF(100, 200, 150, 240).
        val (x, y) = ViewLocator.getCoordinates(view)
        mGuideMarkView?.setHoleAreaWithGuides(
            RectF(x.toFloat(), y.toFloat(), x + view.width.toFloat(), y + view.height.toFloat()),
            R.mipmap.icon_guide_click_bg,
            listOf(
                GuideScene.BOTTOM_RIGHT,
            )
        )
        // The earlier safe call tolerates a null mark view, but this !! throws on null, so callers
        // must pass a non-null GuideMarkView.
        val materialClipSelectTipBg = buildImageTipBgView(
            R.mipmap.icon_guide_selecte_tip_bg,
            mGuideMarkView!!.context
        )
        // The tip goes below the hole and is added addViewDelayMillis after the hole is set.
        mGuideMarkView.postDelayed({
            mGuideMarkView.addTipImageView(
                materialClipSelectTipBg,
                Position.BOTTOM
            )
        }, addViewDelayMillis)
    }

    /**
     * Uses the same target as type 0 but sets only the hole with a hand image at TOP_LEFT, and
     * adds no tip view.
     */
    fun doMaterialSelectGuideNoBg(
        view: View,
        mGuideMarkView: GuideMarkView?,
        ) {
        val coordinates = ViewLocator.getCoordinates(view)
        val x = coordinates.first
        val y = coordinates.second
        mGuideMarkView?.setHoleAreaWithGuides(
            RectF(x.toFloat(), y.toFloat(), x + view.width.toFloat(), y + view.height.toFloat()),
            R.mipmap.icon_guide_hand_bottom_right,
            listOf(GuideScene.TOP_LEFT)
        )
    }

    /**
     * 预览
     */
    fun doMaterialPreviewGuide(
        view: View,
        mGuideMarkView: GuideMarkView?,
        ) {
        // Works like the material-select step, but the click image is at BOTTOM_CENTER and the tip
        // image differs; the tip is still placed at Position.BOTTOM after the delay.
        val (x, y) = ViewLocator.getCoordinates(view)
        mGuideMarkView?.setHoleAreaWithGuides(
            RectF(x.toFloat(), y.toFloat(), x + view.width.toFloat(), y + view.height.toFloat()),
            R.mipmap.icon_guide_click_bg,
            listOf(
                GuideScene.BOTTOM_CENTER,
            )
        )
        val materialPreviewTipBg = buildImageTipBgView(
            R.mipmap.icon_guide_preview_tip_bg,
            mGuideMarkView!!.context
        )
        mGuideMarkView.postDelayed({
            mGuideMarkView.addTipImageView(
                materialPreviewTipBg,
                Position.BOTTOM
            )
        }, addViewDelayMillis)
    }

    /**
     * 自动套用
     */
    fun doMaterialAutoSingListGuide(
        view: View,
        mGuideMarkView: GuideMarkView?,
        ) {
        // Hand image at TOP_LEFT of the hole; the later !! again requires a non-null mark view.
        val (x, y) = ViewLocator.getCoordinates(view)
        mGuideMarkView?.setHoleAreaWithGuides(
            RectF(x.toFloat(), y.toFloat(), x + view.width.toFloat(), y + view.height.toFloat()),
            R.mipmap.icon_guide_hand_bottom_right,
            listOf(GuideScene.TOP_LEFT)
        )

        val materialAutoSingListTipBg = buildImageTipBgView(
            R.mipmap.icon_guide_auto_sign_tip_bg,
            mGuideMarkView!!.context
        )
        mGuideMarkView.postDelayed({
            // The tip is placed at Position.TOP with a top offset of dpToPx(80), unlike the BOTTOM
            // placement of types 0 and 1.
            mGuideMarkView.addTipImageView(
                materialAutoSingListTipBg,
                Position.TOP, top = dpToPx(80)
            )
        }, addViewDelayMillis)
    }

    /**
     * Has the same layout as the auto-apply step: hand image at TOP_LEFT, then after the delay a
     * TOP tip offset by dpToPx(80), with its own tip image.
     */
    fun doRoleCaptionGainGuide(
        view: View,
        mGuideMarkView: GuideMarkView?,
        ) {
        val (x, y) = ViewLocator.getCoordinates(view)
        mGuideMarkView?.setHoleAreaWithGuides(
            RectF(x.toFloat(), y.toFloat(), x + view.width.toFloat(), y + view.height.toFloat()),
            R.mipmap.icon_guide_hand_bottom_right,
            listOf(GuideScene.TOP_LEFT)
        )

        val captionTipImage = buildImageTipBgView(
            R.mipmap.icon_guide_caption_gain_tip_bg,
            mGuideMarkView!!.context
        )
        mGuideMarkView.postDelayed({
            mGuideMarkView.addTipImageView(
                captionTipImage,
                Position.TOP, top = dpToPx(80)
            )
        }, addViewDelayMillis)

    }

    /**
     * Hole and hand image only, without the tip view that doRoleCaptionGainGuide adds.
     */
    fun doRoleCaptionGainEmptyGuide(
        view: View,
        mGuideMarkView: GuideMarkView?,
        ) {
        val coordinates = ViewLocator.getCoordinates(view)
        val x = coordinates.first
        val y = coordinates.second
        mGuideMarkView?.setHoleAreaWithGuides(
            RectF(x.toFloat(), y.toFloat(), x + view.width.toFloat(), y + view.height.toFloat()),
            R.mipmap.icon_guide_hand_bottom_right,
            listOf(GuideScene.TOP_LEFT)
        )
    }

    /**
     * 进入剪辑页面 点击
     */
    fun doClipEditorGuide(
        mGuideMarkView: GuideMarkView?,
        ) {
        // No hole is set here, and the dispatcher ignores the target view for type 4; only a
        // centred tip is shown.
        val createClipEditorTipImage =
            ImageView(mGuideMarkView!!.context).apply {
                setImageResource(R.mipmap.icon_guide_clip_editor_tip_bg)
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
                // Returning true consumes every touch on this tip, unlike buildImageTipBgView,
                // whose listener returns false.
                setOnTouchListener { v, event ->
                    return@setOnTouchListener true
                }
            }

        // The !! above already throws on a null mark view, so this call is reached only with a
        // non-null one.
        mGuideMarkView.postDelayed({
            mGuideMarkView.addTipImageViewToCenter(
                createClipEditorTipImage,
            )
        }, addViewDelayMillis)
    }

    /**
     * 进入剪辑页面 点击
     */
    fun doClipEditorNextGuide(
        view: View,
        mGuideMarkView: GuideMarkView?,
        ) {
        // Hole plus click image at BOTTOM_LEFT, with no tip view.
        val coordinates = ViewLocator.getCoordinates(view)
        val x = coordinates.first
        val y = coordinates.second
        mGuideMarkView?.setHoleAreaWithGuides(
            RectF(x.toFloat(), y.toFloat(), x + view.width.toFloat(), y + view.height.toFloat()),
            R.mipmap.icon_guide_click_bg,
            listOf(GuideScene.BOTTOM_LEFT)
        )
    }

    /**
     * 添加马赛克
     */
    fun doAddMarkGuide(
        view: View,
        mGuideMarkView: GuideMarkView?,
        ) {
        val (x, y) = ViewLocator.getCoordinates(view)
        // Passes 90F as the extra float argument that most other setHoleAreaWithGuides calls here
        // omit.
        mGuideMarkView?.setHoleAreaWithGuides(
            RectF(x.toFloat(), y.toFloat(), x + view.width.toFloat(), y + view.height.toFloat()),
            R.mipmap.icon_guide_hand_bottom_right,
            listOf(GuideScene.TOP_CENTER),
            90F
        )
        val addMarkTipImage = buildImageTipBgView(
            R.mipmap.icon_guide_add_mark_tip_bg,
            mGuideMarkView!!.context
        )
        mGuideMarkView.postDelayed({
            mGuideMarkView.addTipImageView(
                addMarkTipImage,
                Position.TOP, top = dpToPx(80)
            )
        }, addViewDelayMillis)
    }

    /**
     * 添加画中画
     */
    fun doAddPipGuide(
        view: View,
        mGuideMarkView: GuideMarkView?,
        ) {
        // Hole plus hand image at TOP_LEFT, with the same 90F argument as the mark step; no tip
        // view follows.
        val coordinates = ViewLocator.getCoordinates(view)
        val x = coordinates.first
        val y = coordinates.second
        mGuideMarkView?.setHoleAreaWithGuides(
            RectF(x.toFloat(), y.toFloat(), x + view.width.toFloat(), y + view.height.toFloat()),
            R.mipmap.icon_guide_hand_bottom_right,
            listOf(GuideScene.TOP_LEFT),
            90F
        )

    }

    /**
     * Click image at BOTTOM_RIGHT, then after the delay a TOP tip offset by dpToPx(80).
     */
    fun doAddPipSecondGuide(
        view: View,
        mGuideMarkView: GuideMarkView?,
        ) {
        val coordinates = ViewLocator.getCoordinates(view)
        val x = coordinates.first
        val y = coordinates.second
        mGuideMarkView?.setHoleAreaWithGuides(
            RectF(x.toFloat(), y.toFloat(), x + view.width.toFloat(), y + view.height.toFloat()),
            R.mipmap.icon_guide_click_bg,
            listOf(GuideScene.BOTTOM_RIGHT)
        )

        val addPipSecondTipImage = buildImageTipBgView(
            R.mipmap.icon_guide_add_pip_second_tip_bg,
            mGuideMarkView!!.context
        )
        mGuideMarkView.postDelayed({
            mGuideMarkView.addTipImageView(
                addPipSecondTipImage,
                Position.TOP, top = dpToPx(80)
            )
        }, addViewDelayMillis)

    }

    /**
     * 添加文字
     */
    fun doAddTextGuide(
        view: View,
        mGuideMarkView: GuideMarkView?,
) {
        val coordinates = ViewLocator.getCoordinates(view)
        val x = coordinates.first
        val y = coordinates.second
        // The hole is set without a guide image. The hand is added separately so that its anchor
        // rect can differ from the hole.
        val absRectF = RectF(x.toFloat(), y.toFloat(), x + view.width.toFloat(), y + view.height.toFloat())
        mGuideMarkView?.setHoleAreaWithGuides(absRectF)
        // The anchor moves the left edge left by dpToPx(35) and the top edge up by dpToPx(45),
        // while right and bottom stay. The TOP_LEFT hand is therefore drawn relative to a larger
        // rect than the hole.
        val newRectF = RectF(absRectF.left - dpToPx(35),
            absRectF.top - dpToPx(45),
            absRectF.right,
            absRectF.bottom)
        // Passes 0F where the mark and PiP steps pass 90F.
        mGuideMarkView?.addGuideImages(newRectF, R.mipmap.icon_guide_hand_bottom_right,
            GuideScene.TOP_LEFT, 0F)
    }

    fun doAddTextSecondGuide(
        view: View,
        mGuideMarkView: GuideMarkView?,
        ) {
        // Coordinates are read now, while width and height are read inside the delayed block. A
        // size change during the delay is picked up, but a move is not.
        val coordinates = ViewLocator.getCoordinates(view)


        // The tip is built from the target view's context, so a null mark view does not throw
        // here.
        val addTextSecondTipImage = buildImageTipBgView(
            R.mipmap.icon_guide_add_text_tip_bg,
            view.context
        )
        // The safe call skips everything when the mark view is null. Inside the block the hole is
        // set before the centred tip is added.
        mGuideMarkView?.postDelayed({
            val x = coordinates.first
            val y = coordinates.second
            val absRectF =  RectF(
                x.toFloat(), y.toFloat(), x + view.width.toFloat(), y + view.height.toFloat()
            )
            mGuideMarkView.setHoleAreaWithGuides(absRectF)
            mGuideMarkView.addTipImageViewToCenter(
                addTextSecondTipImage,
            )
        }, addViewDelayMillis)
    }



    /**
     *  添加字幕
     */
    fun doAddCaptionGuide(
        view: View,
        mGuideMarkView: GuideMarkView?,
    ) {
        val coordinates = ViewLocator.getCoordinates(view)
        val x = coordinates.first
        val y = coordinates.second
        // Follows the same steps as doAddTextGuide: a plain hole, then a hand anchored on a rect
        // shifted by dpToPx(35) and dpToPx(45).
        val absRectF = RectF(x.toFloat(), y.toFloat(), x + view.width.toFloat(), y + view.height.toFloat())
        mGuideMarkView?.setHoleAreaWithGuides(absRectF)
        val newRectF = RectF(absRectF.left - dpToPx(35),
            absRectF.top - dpToPx(45),
            absRectF.right,
            absRectF.bottom)
        mGuideMarkView?.addGuideImages(newRectF, R.mipmap.icon_guide_hand_bottom_right,
            GuideScene.TOP_LEFT, 0F)
    }

    fun doAddCaptionSecondGuide(
        view: View,
        mGuideMarkView: GuideMarkView?,
        ) {
        // The view parameter is unused; this step shows only a centred tip after the delay and
        // sets no hole.
        val captionSecondTipImage = buildImageTipBgView(
            R.mipmap.icon_guide_add_caption_tip_bg,
            mGuideMarkView!!.context
        )

        mGuideMarkView.postDelayed({
            mGuideMarkView.addTipImageViewToCenter(
                captionSecondTipImage,
            )
        }, addViewDelayMillis)

    }


    /**
     * Like the caption second step, this ignores the view, sets no hole, and posts only a centred
     * tip.
     */
    fun doAddRoleBGMGuide(
        view: View,
        mGuideMarkView: GuideMarkView?,
        ) {
        // 添加bgm
        val bgmTipBgView = buildImageTipBgView(
            R.mipmap.icon_guide_bgm_tip_bg,
            mGuideMarkView!!.context
        )

        mGuideMarkView.postDelayed({
            mGuideMarkView.addTipImageViewToCenter(
                bgmTipBgView
            )
        }, addViewDelayMillis)

    }

    fun doAddRoleBGMHandGuide(
        view: View,
        mGuideMarkView: GuideMarkView?,
        ) {
        // Hole with a click image at TOP_LEFT and no tip view.
        val coordinates = ViewLocator.getCoordinates(view)
        val x = coordinates.first
        val y = coordinates.second
        mGuideMarkView?.setHoleAreaWithGuides(
            RectF(x.toFloat(), y.toFloat(), x + view.width.toFloat(), y + view.height.toFloat()),
            R.mipmap.icon_guide_click_bg,
            listOf(GuideScene.TOP_LEFT)
        )
    }


    /**
     *  调整配乐音量
     */
    fun doChangeRoleBGMVolumeGuide(
        view: View,
        mGuideMarkView: GuideMarkView?,
        ) {
        // Hand image at TOP_LEFT, then after the delay a TOP tip offset by dpToPx(80); !! requires
        // a non-null mark view.
        val coordinates = ViewLocator.getCoordinates(view)
        val x = coordinates.first
        val y = coordinates.second
        mGuideMarkView?.setHoleAreaWithGuides(
            RectF(x.toFloat(), y.toFloat(), x + view.width.toFloat(), y + view.height.toFloat()),
            R.mipmap.icon_guide_hand_bottom_right,
            listOf(GuideScene.TOP_LEFT)
        )
        val changeRoleBgmTipImage = buildImageTipBgView(
            R.mipmap.icon_guide_change_role_bgm_tip_bg,
            mGuideMarkView!!.context
        )
        mGuideMarkView.postDelayed({
            mGuideMarkView.addTipImageView(
                changeRoleBgmTipImage,
                Position.TOP, top = dpToPx(80)
            )
        }, addViewDelayMillis)
    }

    /**
     *   导出预览
     */
    fun doExportPreviewGuide(
        view: View,
        mGuideMarkView: GuideMarkView?,
        ) {
        // Follows the same hole, hand and delayed TOP-tip sequence as the BGM volume step, with
        // the export preview tip image.
        val coordinates = ViewLocator.getCoordinates(view)
        val x = coordinates.first
        val y = coordinates.second
        mGuideMarkView?.setHoleAreaWithGuides(
            RectF(x.toFloat(), y.toFloat(), x + view.width.toFloat(), y + view.height.toFloat()),
            R.mipmap.icon_guide_hand_bottom_right,
            listOf(GuideScene.TOP_LEFT)
        )

        val exportPreviewImage = buildImageTipBgView(
            R.mipmap.icon_guide_export_preview_tip_bg,
            mGuideMarkView!!.context
        )
        mGuideMarkView.postDelayed({
            mGuideMarkView.addTipImageView(
                exportPreviewImage,
                Position.TOP, top = dpToPx(80)
            )
        }, addViewDelayMillis)
    }

    /**
     * Builds a full-width, wrap-height ImageView for the FrameLayout-based overlay. This tip
     * factory is shared by every step except doClipEditorGuide.
     */
    private fun buildImageTipBgView(
        @DrawableRes tipBgImage: Int,
        targetContext: Context,
    ): View {
        return ImageView(targetContext).apply {
            setImageResource(tipBgImage)
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            // Returning false leaves the touch unconsumed by this listener, so normal touch
            // handling continues, in contrast to the clip editor tip.
            setOnTouchListener { _, _ ->
                return@setOnTouchListener false
            }
        }
    }
}
