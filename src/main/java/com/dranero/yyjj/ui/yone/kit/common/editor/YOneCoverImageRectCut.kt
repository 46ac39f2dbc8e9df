/*
 * Shows one frame of the selected media in an ImageView behind a fixed-ratio RectSelectView, and
 * lets the user drag, pinch and rotate that image while the selection box stays covered by it. The
 * host must call setMediaVO and showRectSelectView before onChildFlowNode, because initView reads
 * both when it inflates the layout. initView grabs the frame and fits the image view to its
 * parent. initRectSelectState then records screen-space corner points and the minimum covering
 * scale, and applies the starting TransformData. Gesture callbacks change mTransX, mTransY, mScale
 * and mRotation only after canTrans or computeScale checks them against those corners. On confirm,
 * getTransFromDataInFile turns the view state back into TransformData, which is sent with the
 * media path through childNodeChannel.
 */
package com.dranero.yyjj.ui.yone.kit.common.editor

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment

import com.dranero.yyjj.R
import com.dranero.yyjj.state.OnSafeClickListener
import com.dranero.yyjj.ui.yone.util.MediaUtils
import com.meicam.sdk.NvsRational
import com.meicam.sdk.NvsStreamingContext
import com.meicam.sdk.NvsVideoResolution
import com.veltatix.base.bean.FloatPoint
import com.veltatix.base.utils.CommonUtils
import com.veltatix.base.utils.ToastUtils
import com.veltatix.base.utils.Utils
import com.veltatix.base.utils.YOneLogger
import com.veltatix.engine.EditorEngine
import com.veltatix.player.view.RectSelectView
import com.veltatix.player.view.bean.TransformData
import com.zentazo.edit_business.base.AbsYOneFlowNode
import com.zentazo.edit_business.base.IFlowNode
import com.zentazo.edit_business.base.INodeHelper
import com.zentazo.lib_base.view.DialogPoolHelper

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import kotlin.math.acos
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sqrt

/**
 * 主轨剪切图片替换封面
 */
class YOneCoverImageRectCut : AbsYOneFlowNode(), IFlowNode.IFlowNodeBoard {

    companion object {
        /**
         * Serves both as the logic node name and as the sender tag passed to sendNodeBundle.
         */
        const val TAG = "track-main-cover-clip-replace"
    }

    private var mNodeContainer: ViewGroup? = null
    private var mHost: IFlowNode.IFlowNodeHost? = null
    private var mHostArea: ViewGroup? = null
    private var contentView: View? = null
    private var selectMedia: MediaUtils.MediaVO? = null

    private var mPlayerLayout: RelativeLayout? = null
    private var mNvsLiveWindow: ImageView? = null
    private var mRectSelectView: RectSelectView? = null
    /**
     * Width and height after stream rotation is taken into account; getFileSize fills this once
     * and returns the cached array after that.
     */
    private var mFileSize: IntArray? = null  //真实媒体分辨率
    /**
     * Current view scale, which includes the mMinLiveWindowScale factor; getTransFromDataInFile
     * divides that factor out again.
     */
    private var mScale = 1f
    private var mMinLiveWindowScale = 0f //确保框与framLayout内切的预览窗缩放比例
    private var mTransX = 0f
    private var mTransY = 0f
    private var mRotation = 0f
    /**
     * Screen-space centre of the image; each accepted drag moves it, and it is the pivot for the
     * rotate and scale checks in canTrans and computeScale.
     */
    private var mLiveWindowCenterPoint = FloatPoint()
    private var mOriginalLiveWindowCenterPoint = FloatPoint()
    /**
     * Set only by showRectSelectView; while it is false, initView installs no gesture listener and
     * onLiveWindowSizeChanged does nothing.
     */
    private var mIsShowRectSelectView = false
    private var mRectRatio = 0f
    private var mTransFormData: TransformData? = null
    /**
     * Corners of the selection box in screen space, in the order left-top, left-bottom,
     * right-bottom, right-top; computeScale reads them by those indexes.
     */
    private val mSelectRectPointList: MutableList<FloatPoint> = mutableListOf() //裁剪矩形在屏幕上的位置
    /**
     * Corners of the untransformed image in screen space, in the same order as the box corners;
     * canTrans refuses every move while this list is empty.
     */
    private val mOriginalLiveWindowPointList: MutableList<FloatPoint> = mutableListOf()  //预览窗原始位置

    /**
     * Registered with the host in attachHostArea; the confirm button sends its result through it.
     */
    private val childNodeChannel = YOneCoverImageRectCutChildNodeChannel()
    /**
     * Reused for each send and cleared first, so only one event key is ever in it.
     */
    private val valueMap = mutableMapOf<Int, Any>()

    /**
     * Must be called before onChildFlowNode, because initView reads the path to size and fill the
     * image.
     */
    fun setMediaVO(media: MediaUtils.MediaVO) {
        this.selectMedia = media
    }

    override fun logicNodeName(): String {
        return TAG
    }

    override fun onAttachArea(): ViewGroup? {
        return mHostArea
    }

    override fun attachHostArea(hostArea: ViewGroup?, nodeHost: IFlowNode.IFlowNodeHost?) {
        this.mHostArea = hostArea
        this.mHost = nodeHost
        nodeHost?.attachNodeChannel(childNodeChannel)
    }

    override fun getAttachHost(): IFlowNode.IFlowNodeHost? {
        return mHost
    }

    /**
     * flowNode must not be null; the layout is inflated without attaching, added by hand, and only
     * then wired up by initView.
     */
    override fun onChildFlowNode(input: Bundle?, flowNode: ViewGroup?) {
        YOneLogger.e("-----apply---openFlowNode---mBottomContainer:${flowNode?.hashCode() ?: 0}")
        mNodeContainer = flowNode
        contentView = LayoutInflater.from(flowNode!!.context).inflate(getViewLayoutId(), flowNode, false)
        flowNode.addView(contentView)
        initView()
    }

    private fun getViewLayoutId(): Int {
        return R.layout.yone_cover_editor_tailor
    }


    @SuppressLint("ClickableViewAccessibility")
    private fun initView() {

        // Back removes only the topmost view when more than one view is stacked in the container;
        // otherwise it empties the container and hides it.
        contentView?.findViewById<ImageView>(R.id.activity_tailor_back)?.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View?) {
                val count = (mNodeContainer?.childCount ?: 0)
                if (count > 1) {
                    mNodeContainer?.removeViewAt(count - 1)
                } else {
                    mNodeContainer?.removeAllViews()
                    mNodeContainer?.visibility = View.GONE
                }
            }

        })
        contentView?.findViewById<Button>(R.id.activity_tailor_sure)?.let { btn ->
            btn.setOnClickListener(object : OnSafeClickListener() {
                override fun onSafeClick(v: View?) {
                    // A null result means initView has not run or showRectSelectView was never
                    // called, so only a toast is shown.
                    getTransFromDataInFile()?.let {
                        DialogPoolHelper.showLoadingDialog()
                        // This check runs after the loading dialog appears, so the dialog is
                        // dismissed before returning.
                        if (selectMedia == null || selectMedia?.path.isNullOrEmpty()) {
                            DialogPoolHelper.dismissLoadingDialog()
                            ToastUtils.showLong("不支持的裁剪区域")
                            return
                        }
                        valueMap.clear()
                        // The payload is keyed by the helper event id: params1 holds the
                        // TransformData and params2 holds the media path.
                        valueMap[INodeHelper.NodeHelperEvent.helper_event_create_rect_image_video_cover] = mapOf("params1" to it, "params2" to selectMedia?.path)
                        childNodeChannel.sendNodeBundle(valueMap, TAG)
                        mNodeContainer?.removeAllViews()
                        mNodeContainer?.visibility = View.GONE
                    } ?: ToastUtils.showLong("获取封面异常请重试")
                }
            })

            // A custom background is built only when the host is a Fragment; otherwise the button
            // keeps its layout background.
            val background = (mHost as? Fragment)?.resources?.let {
                CommonUtils.getRadiusDrawable(
                    Color.WHITE,
                    Color.WHITE,
                    it.getDimensionPixelOffset(com.veltatix.base.R.dimen.dp_px_150),
                    it.getColor(R.color.activity_tailor_button_background)
                )
            }
            if (background != null) {
                btn.background = background
            }
        }

        mPlayerLayout = contentView?.findViewById(R.id.fragment_base_parent)
        mNvsLiveWindow = contentView?.findViewById(R.id.fragment_base_live_window)
        // This may defer its work with post until the parent has been measured, so the rect setup
        // can run after the rest of initView.
        setLiveWindowRatio()
        // Grabs the frame at timeline time 0 with a 1:1 proxy scale.
        val bitmap = getBitmap(selectMedia?.path)
        mNvsLiveWindow!!.setImageBitmap(bitmap)
        mRectSelectView = contentView?.findViewById(R.id.rect_selector)
        if (mIsShowRectSelectView) {
            mRectSelectView!!.visibility = View.VISIBLE
            //设置rect
            mRectSelectView!!.setRatio(mRectRatio)
            mRectSelectView!!.setEventListener(object : RectSelectView.EventListener {
                override fun onActionDown() {
                }

                override fun onActionMove(deltaX: Float, deltaY: Float) {
                    // Each axis is checked on its own, so a drag blocked on X can still slide
                    // along Y; the centre point moves with the accepted offset.
                    if (canTrans(deltaX, 0f, 1f, 0f)) {
                        mTransX += deltaX
                        mLiveWindowCenterPoint.x += deltaX
                    }
                    if (canTrans(0f, deltaY, 1f, 0f)) {
                        mTransY += deltaY
                        mLiveWindowCenterPoint.y += deltaY
                    }
                    transLiveWindow(mTransX, mTransY)
                    YOneLogger.d("CropDebug", "--------move ------ mTransX: $mTransX, mTransY: $mTransY")
                }

                override fun onActionUp() {
                }

                override fun onScaleAndRotate(scale: Float, degree: Float) {
                    // Shrinking is allowed only if rotating by -degree at the current scale keeps
                    // the box inside the image; a rotation that would pass 45 degrees while degree
                    // is negative is refused.
                    if (scale < 1 && !canTrans(0f, 0f, 1f, -degree)) {
                        return
                    } else if (mRotation - degree > 45f && degree < 0) {
                        return
                    }
                    // The new rotation is cut to whole degrees by toInt before it is stored in
                    // mRotation.
                    rotateLiveWindow((mRotation - degree).toInt().toFloat())
                    // Runs after rotateLiveWindow, so the mRotation used inside computeScale
                    // already includes this gesture's rotation.
                    val newScale = computeScale(scale, -degree)
                    var computeScale = mScale * scale
                    // Example: mScale 1.2 and scale 0.9 give 1.08; if newScale is 1.3, then 1.3 is
                    // used so the box stays covered.
                    if (computeScale < newScale && newScale > 1) {
                        //如果ratio不是等比缩放,避免缩放预览窗，预览框面积会超出预览窗的情况出现
                        computeScale = newScale.toFloat()
                    }
                    // Scale is applied when no box corner is outside (newScale is 1.0) or when the
                    // gesture is not shrinking; the result is never below the covering minimum, so
                    // with mMinLiveWindowScale 1.5 a computed 1.2 becomes 1.5.
                    if (newScale == 1.0 || !(scale < 1)) {  //缩小时不移动位置
                        if (computeScale < mMinLiveWindowScale) {
                            computeScale = mMinLiveWindowScale
                        }
                        scaleLiveWindow(computeScale)
                    }
                }

                override fun onClick() {
                }
            })
        }
    }

    /**
     * Builds a one-clip timeline from the path and grabs its first frame as a Bitmap through the
     * engine's streaming context.
     */
    private fun getBitmap(fileName: String?): Bitmap {
        return EditorEngine.getInstance()
            .createSingleClipTimelineExt(fileName)
            .grabImageFromTimeline(EditorEngine.getInstance().streamingContext, 0, NvsRational(1, 1))
    }

    private fun setLiveWindowRatio() {

        val mFilePath = selectMedia?.path ?: ""
        val fileSize: IntArray? = getFileSize(mFilePath)
        if (fileSize == null) {
            YOneLogger.e("fileSize is null!")
            return
        }
        val videoResolution = NvsVideoResolution()
        videoResolution.imageWidth = fileSize[0]
        videoResolution.imageHeight = fileSize[1]
        // Both sizes are 0 before the first layout pass, so the work is posted until the parent
        // has real dimensions.
        if (mPlayerLayout!!.width == 0 && mPlayerLayout!!.height == 0) {
            mPlayerLayout!!.post {
                setLiveWindowRatio(videoResolution)
                // Runs after the new layout params are set, so the rect setup posted from here
                // measures the resized image.
                onLiveWindowSizeChanged()
            }
        } else {
            setLiveWindowRatio(videoResolution)
            onLiveWindowSizeChanged()
        }
    }


    private fun getFileSize(mFilePath: String): IntArray? {
        // Once filled, the cached size is returned for any path this instance is asked about.
        if (mFileSize != null) return mFileSize
        val avFileInfo = NvsStreamingContext.getInstance().getAVFileInfo(mFilePath)
        if (avFileInfo == null) {
            YOneLogger.e("avFileInfo is null!")
            return null
        }

        mFileSize = IntArray(2)
        // Both rotation and dimension are read from video stream index 0.
        val videoStreamRotation = avFileInfo.getVideoStreamRotation(0)
        val videoStreamDimension = avFileInfo.getVideoStreamDimension(0)
        val videoResolution = NvsVideoResolution()
        // rotation 1 and 3 are the 90° and 270° cases: width and height swap
        if (videoStreamRotation == 1 || videoStreamRotation == 3) {
            mFileSize!![0] = videoStreamDimension.height
            mFileSize!![1] = videoStreamDimension.width
        } else {
            mFileSize!![0] = videoStreamDimension.width
            mFileSize!![1] = videoStreamDimension.height
        }
        return mFileSize
    }

    /**
     * Fits the image inside the parent, keeping its aspect ratio, by changing one layout
     * dimension; the other keeps its layout value. Example: parent 1000x1000 and image 1920x1080
     * give videoRatio 1.78 > 1.0, so height becomes 1000 / 1.78 = 562.
     */
    private fun setLiveWindowRatio(videoResolution: NvsVideoResolution) {
        val layoutParams = mNvsLiveWindow!!.layoutParams
        val layoutParamsWidth = mPlayerLayout!!.width
        val layoutParamsHeight = mPlayerLayout!!.height
        val videoRatio = videoResolution.imageWidth * 1.0f / videoResolution.imageHeight
        val layoutRatio = layoutParamsWidth * 1.0f / layoutParamsHeight
        if (videoRatio > layoutRatio) {
            layoutParams.height = (layoutParamsWidth / videoRatio).toInt()
        } else {
            layoutParams.width = (layoutParamsHeight * videoRatio).toInt()
        }
        mNvsLiveWindow!!.layoutParams = layoutParams
    }

    /**
     * Scales both axes equally about the view's pivot and remembers the value for the gesture
     * checks.
     */
    private fun scaleLiveWindow(scale: Float) {
        mScale = scale
        mNvsLiveWindow!!.scaleX = scale
        mNvsLiveWindow!!.scaleY = scale
    }

    //使用该方法之前，注意当前缩放比例使其预览窗大小等于预览区
    private fun rotateLiveWindow(degree: Float) {
        mRotation = degree
        mNvsLiveWindow!!.rotation = degree
    }

    /**
     * Returns the larger ratio, so the image scaled by it covers the box in both directions.
     * Example: box 800x600 on view 1000x562 gives 0.8 and 1.068, so 1.068.
     */
    private fun getSuitLiveWindowScale(rectSize: FloatArray): Float {
        val width = mNvsLiveWindow!!.width
        val height = mNvsLiveWindow!!.height
        val scaleW = rectSize[0] / width
        val scaleH = rectSize[1] / height
        return if (scaleW < scaleH) {
            scaleH
        } else {
            scaleW
        }
    }

    /**
     * Only records the setup; it takes effect only when called before onChildFlowNode runs
     * initView.
     */
    fun showRectSelectView(ratio: Float, transformData: TransformData) {
        mIsShowRectSelectView = true
        mRectRatio = ratio
        mTransFormData = transformData
    }

    /**
     * 预览窗大小改变了就重置下 rect
     */
    protected fun onLiveWindowSizeChanged() {
        if (mIsShowRectSelectView) {
            initRectSelectState()
        }
    }

    private fun initRectSelectState() {
        // Posted so the selector has been measured before its rect and rectSize are read.
        mRectSelectView!!.post {
            val rectSize = mRectSelectView!!.rectSize
            // Corners are recorded before any transform is applied, so they describe the image at
            // its untransformed place.
            initLiveWindowAndRectPointData()
            mMinLiveWindowScale = getSuitLiveWindowScale(rectSize)
            // Converts the stored transform to view units and folds in the minimum scale before
            // transLiveWindow reads it.
            getTransFromDataInView()
            transLiveWindow()
        }
    }

    /**
     * Needs mTransFormData; the stored rotation is negated because view rotation and transform
     * rotation use opposite signs, and the centre point is shifted by the starting translation.
     */
    private fun transLiveWindow() {
        mTransX = mTransFormData!!.transX
        mTransY = mTransFormData!!.transY
        mRotation = -mTransFormData!!.rotation
        mLiveWindowCenterPoint.x += mTransX
        mLiveWindowCenterPoint.y += mTransY
        transLiveWindow(mTransX, mTransY)
        mNvsLiveWindow!!.translationX = mTransX
        mNvsLiveWindow!!.translationY = mTransY
        scaleLiveWindow(mTransFormData!!.scale)
        rotateLiveWindow(mRotation)
    }

    private fun transLiveWindow(transX: Float, transY: Float) {
        mNvsLiveWindow!!.translationX = transX
        mNvsLiveWindow!!.translationY = transY
    }

    /**
     * Image corners come from its own screen location; the selector rect is relative to
     * mPlayerLayout, so the parent's screen location is added to each box corner.
     */
    private fun initLiveWindowAndRectPointData() {
        val location = IntArray(2)
        mNvsLiveWindow!!.getLocationOnScreen(location)
        val width = mNvsLiveWindow!!.width
        val height = mNvsLiveWindow!!.height
        mLiveWindowCenterPoint.x = location[0] + width / 2f
        mLiveWindowCenterPoint.y = location[1] + height / 2f
        mOriginalLiveWindowCenterPoint.x = location[0] + width / 2f
        mOriginalLiveWindowCenterPoint.y = location[1] + height / 2f
        mOriginalLiveWindowPointList.add(FloatPoint(location[0].toFloat(), location[1].toFloat()))
        mOriginalLiveWindowPointList.add(FloatPoint(location[0].toFloat(), (location[1] + height).toFloat()))
        mOriginalLiveWindowPointList.add(FloatPoint((location[0] + width).toFloat(), (location[1] + height).toFloat()))
        mOriginalLiveWindowPointList.add(FloatPoint((location[0] + width).toFloat(), location[1].toFloat()))
        val rectF = mRectSelectView!!.rect
        // The same location array is reused, so image values must be used before this call
        // overwrites them.
        mPlayerLayout!!.getLocationOnScreen(location)
        mSelectRectPointList.add(FloatPoint(location[0] + rectF.left, location[1] + rectF.top))
        mSelectRectPointList.add(FloatPoint(location[0] + rectF.left, location[1] + rectF.bottom))
        mSelectRectPointList.add(FloatPoint(location[0] + rectF.right, location[1] + rectF.bottom))
        mSelectRectPointList.add(FloatPoint(location[0] + rectF.right, location[1] + rectF.top))
    }

    private fun getTransFromDataInView() {
        // Needs a cached or readable file size; without stored transform data nothing is
        // converted.
        if (mTransFormData != null) {
            val mFilePath = selectMedia?.path ?: ""
            val videoSize = getFileSize(mFilePath)
            val width = videoSize!![0]
            val height = videoSize[1]
            val rectSize = mRectSelectView!!.rectSize
            mTransFormData = parseTransToView(width, height, videoSize, rectSize, mTransFormData!!)
            mTransFormData!!.scale = mTransFormData!!.scale * mMinLiveWindowScale
        }
    }

    /**
     * 将位置信息，旋转角度和缩放比例转换为预览控件对应的值
     *
     * @param width  视频宽
     * @param height 视频高
     * @param transFormData 原始的位置数据
     * @return 预览控件的对应的位置数据
     */
    private fun parseTransToView(width: Int, height: Int, videoSize: IntArray?, rectSize: FloatArray, transFormData: TransformData): TransformData? {
        // Changes transFormData in place and returns the same object. Its only caller passes the
        // file size as both width/height and videoSize, so the display size equals the file size:
        // for 1920x1080, videoRatio 1.778 is not greater than 1.778, so displayWidth = 1080 *
        // 1.778 = 1920.
        if (videoSize == null) {
            return transFormData
        }
        val x = transFormData.transX
        val y = transFormData.transY
        val videoRatio = 1.0f * videoSize[0] / videoSize[1]
        var displayWidth = width.toFloat()
        var displayHeight = height.toFloat()
        if (videoRatio > 1.0f * displayWidth / displayHeight) {
            displayHeight = displayWidth / videoRatio
        } else {
            displayWidth = displayHeight * videoRatio
        }

        // Fits the box ratio inside the display size. Example: an 800x800 box (ratio 1) with
        // videoRatio 1.778 gives imageWidth = 1 * 1080 = 1080 and imageHeight 1080.
        val w = rectSize[0]
        val h = rectSize[1]
        val rectRatio = w / h
        var imageWidth = displayWidth
        var imageHeight = displayHeight
        if (rectRatio > videoRatio) {
            imageHeight = displayWidth / rectRatio
        } else {
            imageWidth = rectRatio * displayHeight
        }

        val mh = y / imageHeight * h //先映射到裁剪框上,再转换为像素值
        // The X offset follows the same path as Y: normalise by imageWidth, map onto the box
        // width, then scale by half the display width.
        transFormData.setTransX(x / imageWidth * w * displayWidth / 2)
        transFormData.setTransY(mh * displayHeight / 2)
        return transFormData
    }

    /**
     * Writes the current view state into the same mTransFormData object and returns it. Scale is
     * divided by the minimum, so 1 means the image just covers the box, and rotation is negated
     * back. Returns null before initView or without showRectSelectView.
     */
    fun getTransFromDataInFile(): TransformData? {
        if (mNvsLiveWindow == null || mTransFormData == null) {
            return null
        }
        mTransFormData!!.setTransX(mTransX)
        mTransFormData!!.setTransY(mTransY)
        mTransFormData!!.setRegion(updateRegionData())
        mTransFormData!!.setScale(mScale / mMinLiveWindowScale)
        mTransFormData!!.setRectSize(mRectSelectView!!.rectSize)
        mTransFormData!!.setRotation(-mRotation)
        return mTransFormData
    }

    private fun updateRegionData(): RectF {
        val rectSize = mRectSelectView!!.rectSize
        return getRectEx(rectSize[0], rectSize[1], mNvsLiveWindow!!.width, mNvsLiveWindow!!.height)
    }

    /**
     * Gives the box size relative to the image at minimum scale, as a rectangle symmetric about 0.
     * Example: view 1000x562 at 1.068 is 1068x600 after truncation; an 800x600 box has ratio 1.33,
     * which is not above 1.78, so top = 600/600 = 1 and right = 800/600 = 1.33.
     */
    private fun getRectEx(w: Float, h: Float, width: Int, height: Int): RectF {
        val scale = mMinLiveWindowScale
        val rectF = RectF()
        val videoWith = (width * scale).toInt().toFloat()
        val videoHeight = (height * scale).toInt().toFloat()
        if (w / h > 1.0f * videoWith / videoHeight) {
            //填充宽
            rectF.right = w / videoWith
            rectF.left = -rectF.right
            rectF.top = h / (videoWith * rectF.right)
            rectF.bottom = -rectF.top
        } else {
            //填充高
            rectF.top = h / videoHeight
            rectF.bottom = -rectF.top
            rectF.right = w / (videoHeight * rectF.top)
            rectF.left = -rectF.right
        }
        return rectF
    }

    /**
     * For each box corner outside the image after the proposed scale and rotation, the distance
     * from the image centre to that corner is projected onto the image axes and divided by half
     * the view width or height. That gives the scale that would reach the corner, and the largest
     * of the four is returned.
     */
    private fun computeScale(scale: Float, degree: Float): Double {
        val newScale = scale * mScale
        val newAngle = degree + mRotation
        val liveWindowPoint1 = transformData(FloatPoint(mOriginalLiveWindowPointList[0]), mLiveWindowCenterPoint, newScale, mTransX, mTransY, newAngle)
        val liveWindowPoint2 = transformData(FloatPoint(mOriginalLiveWindowPointList[1]), mLiveWindowCenterPoint, newScale, mTransX, mTransY, newAngle)
        val liveWindowPoint3 = transformData(FloatPoint(mOriginalLiveWindowPointList[2]), mLiveWindowCenterPoint, newScale, mTransX, mTransY, newAngle)
        val liveWindowPoint4 = transformData(FloatPoint(mOriginalLiveWindowPointList[3]), mLiveWindowCenterPoint, newScale, mTransX, mTransY, newAngle)
        val scaleX = mNvsLiveWindow!!.width / 2f
        val scaleY = mNvsLiveWindow!!.height / 2f
        // Only s1 starts at 1.0, so the result is never below 1.0, and 1.0 means every box corner
        // is already inside.
        var s1 = 1.0
        // corners already inside the live window don't raise the result
        var s2 = 0.0
        var s3 = 0.0
        var s4 = 0.0
        val leftTop = mSelectRectPointList[0]
        if (!isInRect(liveWindowPoint1, liveWindowPoint4, liveWindowPoint3, liveWindowPoint2, leftTop)) {
            // angle gives the acute angle between the centre-to-corner line and an image edge, so
            // the cosine of (90 minus that angle) turns the distance into its part across that
            // edge.
            val s = 90 - angle(mLiveWindowCenterPoint, leftTop, liveWindowPoint1, liveWindowPoint4)
            val cosine = cos(Math.toRadians(s.toDouble()))
            val dist = lineSpace(mLiveWindowCenterPoint.x, mLiveWindowCenterPoint.y, leftTop.x, leftTop.y).toDouble()
            val side = dist * cos(Math.toRadians((90 - angle(mLiveWindowCenterPoint, leftTop, liveWindowPoint1, liveWindowPoint2)).toDouble()))
            s1 = max(side / scaleX, cosine * dist / scaleY)
            // A zero-length vector in angle gives NaN, and NaN falls back to the neutral 1.0.
            if (s1.isNaN()) s1 = 1.0
        }
        val rightTop = mSelectRectPointList[3]
        if (!isInRect(liveWindowPoint1, liveWindowPoint4, liveWindowPoint3, liveWindowPoint2, rightTop)) {
            val s = 90 - angle(mLiveWindowCenterPoint, rightTop, liveWindowPoint4, liveWindowPoint3)
            val cosine = cos(Math.toRadians(s.toDouble()))
            val dist = lineSpace(mLiveWindowCenterPoint.x, mLiveWindowCenterPoint.y, rightTop.x, rightTop.y).toDouble()
            val side = dist * cos(Math.toRadians((90 - angle(mLiveWindowCenterPoint, rightTop, liveWindowPoint4, liveWindowPoint1)).toDouble()))
            s2 = max(side / scaleY, cosine * dist / scaleX)
            if (s2.isNaN()) s2 = 1.0
        }
        val rightBottom = mSelectRectPointList[2]
        if (!isInRect(liveWindowPoint1, liveWindowPoint4, liveWindowPoint3, liveWindowPoint2, rightBottom)) {
            val s = 90 - angle(mLiveWindowCenterPoint, rightBottom, liveWindowPoint3, liveWindowPoint2)
            val cosine = cos(Math.toRadians(s.toDouble()))
            val dist = lineSpace(mLiveWindowCenterPoint.x, mLiveWindowCenterPoint.y, rightBottom.x, rightBottom.y).toDouble()
            val side = dist * cos(Math.toRadians((90 - angle(mLiveWindowCenterPoint, rightBottom, liveWindowPoint3, liveWindowPoint4)).toDouble()))
            s3 = max(cosine * dist / scaleY, side / scaleX)
            if (s3.isNaN()) s3 = 1.0
        }
        val leftBottom = mSelectRectPointList[1]
        if (!isInRect(liveWindowPoint1, liveWindowPoint4, liveWindowPoint3, liveWindowPoint2, leftBottom)) {
            val s = 90 - angle(mLiveWindowCenterPoint, leftBottom, liveWindowPoint2, liveWindowPoint3)
            val cosine = cos(Math.toRadians(s.toDouble()))
            val dist = lineSpace(mLiveWindowCenterPoint.x, mLiveWindowCenterPoint.y, leftBottom.x, leftBottom.y).toDouble()
            val side = dist * cos(Math.toRadians((90 - angle(mLiveWindowCenterPoint, leftBottom, liveWindowPoint1, liveWindowPoint2)).toDouble()))
            s4 = max(cosine * dist / scaleY, side / scaleX)
            if (s4.isNaN()) s4 = 1.0
        }
        return max(max(max(s1, s2), s3), s4)
    }

    /**
     * The absolute cosine keeps the result between 0 and 90 degrees, whatever the line directions
     * are. Example: (1,0) and (1,1) give cos 0.707, so 45 degrees; a zero-length vector gives NaN.
     */
    fun angle(pointA1: FloatPoint, pointA2: FloatPoint, pointB1: FloatPoint, pointB2: FloatPoint): Double {
        val a1 = pointA1.x - pointA2.x
        val b1 = pointA1.y - pointA2.y
        val a2 = pointB1.x - pointB2.x
        val b2 = pointB1.y - pointB2.y
        val cosb = (a1 * a2 + b1 * b2) / (sqrt((a1 * a1 + b1 * b1).toDouble()) * sqrt((a2 * a2 + b2 * b2).toDouble()))
        return Math.toDegrees(acos(Math.abs(cosb)))
    }

    /**
     * The point is inside the convex quad p1..p4 when it lies on the same side of each pair of
     * opposite edges; a product of 0 puts it on an edge, which counts as inside. Callers pass the
     * corners in the order 1, 4, 3, 2.
     */
    fun isInRect(p1: FloatPoint, p2: FloatPoint, p3: FloatPoint, p4: FloatPoint, p: FloatPoint): Boolean {
        return (getCross(p1, p2, p) * getCross(p3, p4, p) >= 0) &&
                (getCross(p2, p3, p) * getCross(p4, p1, p) >= 0)
    }

    /**
     * Returns the z part of the cross product: its sign tells which side of p1->p2 the point p
     * lies on, and it is zero when the points are on one line.
     */
    fun getCross(p1: FloatPoint, p2: FloatPoint, p: FloatPoint): Float {
        return (p2.x - p1.x) * (p.y - p1.y) - (p.x - p1.x) * (p2.y - p1.y)
    }

    fun lineSpace(x1: Float, y1: Float, x2: Float, y2: Float): Float {
        return sqrt(
            ((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2)).toDouble()
        )
            .toFloat()
    }

    /**
     * Works like a dry run of the gesture: the recorded image corners are translated, then rotated
     * and scaled about the current centre, and every box corner must still be inside them.
     */
    private fun canTrans(deltaX: Float, deltaY: Float, deltaScale: Float, deltaRotation: Float): Boolean {
        if (mOriginalLiveWindowPointList.isEmpty()) {
            return false
        }
        //transform the live window corner points, then check every selector point lies inside them
        val newScale = mScale * deltaScale
        val newTransX = mTransX + deltaX
        val newTransY = mTransY + deltaY
        val newAngle = mRotation + deltaRotation
        val liveWindowPoint1 = transformData(FloatPoint(mOriginalLiveWindowPointList[0]), mLiveWindowCenterPoint, newScale, newTransX, newTransY, newAngle)
        val liveWindowPoint2 = transformData(FloatPoint(mOriginalLiveWindowPointList[1]), mLiveWindowCenterPoint, newScale, newTransX, newTransY, newAngle)
        val liveWindowPoint3 = transformData(FloatPoint(mOriginalLiveWindowPointList[2]), mLiveWindowCenterPoint, newScale, newTransX, newTransY, newAngle)
        val liveWindowPoint4 = transformData(FloatPoint(mOriginalLiveWindowPointList[3]), mLiveWindowCenterPoint, newScale, newTransX, newTransY, newAngle)
        for (selectPoint in mSelectRectPointList) {
            if (!isInRect(liveWindowPoint1, liveWindowPoint4, liveWindowPoint3, liveWindowPoint2, selectPoint)) {
                return false
            }
        }
        return true
    }

    /**
     * Translates first, then scales about the centre; the returned point is new, so p is not
     * changed.
     */
    private fun transformData(p: FloatPoint, centerPoint: FloatPoint, scale: Float, transX: Float, transY: Float): FloatPoint {
        val point = transformData(p, transX, transY)
        val dataArray = floatArrayOf(point.x, point.y)
        val matrix = Matrix()
        matrix.setScale(scale, scale, centerPoint.x, centerPoint.y)
        matrix.mapPoints(dataArray)
        point.x = dataArray[0]
        point.y = dataArray[1]
        return point
    }

    /**
     * setRotate and setScale each replace the matrix, so the point is mapped twice: rotated first,
     * then scaled about the same centre.
     */
    private fun transformData(p: FloatPoint, centerPoint: FloatPoint, scale: Float, transX: Float, transY: Float, degree: Float): FloatPoint {
        val point = transformData(p, transX, transY)
        val src = floatArrayOf(point.x, point.y)
        val matrix = Matrix()
        matrix.setRotate(degree, centerPoint.x, centerPoint.y)
        matrix.mapPoints(src)
        matrix.setScale(scale, scale, centerPoint.x, centerPoint.y)
        matrix.mapPoints(src)
        point.x = src[0]
        point.y = src[1]
        return point
    }

    /**
     * Unlike the other overloads this one changes p itself and rounds the result to whole pixels.
     */
    private fun transformData(p: FloatPoint, centerPoint: FloatPoint, scale: Float, degree: Float): FloatPoint {
        val src = floatArrayOf(p.x, p.y)
        val matrix = Matrix()
        matrix.setRotate(degree, centerPoint.x, centerPoint.y)
        matrix.mapPoints(src)
        matrix.setScale(scale, scale, centerPoint.x, centerPoint.y)
        matrix.mapPoints(src)
        p.x = Math.round(src[0]).toFloat()
        p.y = Math.round(src[1]).toFloat()
        return p
    }

    /**
     * Returns a new point and leaves p unchanged.
     */
    private fun transformData(p: FloatPoint, transX: Float, transY: Float): FloatPoint {
        val t = FloatPoint()
        val src = floatArrayOf(p.x, p.y)
        val matrix = Matrix()
        matrix.setTranslate(transX, transY)
        matrix.mapPoints(src)
        t.x = src[0]
        t.y = src[1]
        return t
    }

    /**
     * Maps the selector rect into bitmap pixels using the ratio of bitmap size to view size and
     * the translation and scale from getTransFromDataInFile. That call also updates
     * mTransFormData. Example: a 1920-wide bitmap in a 1000-wide view gives widthRatio 1.92, so an
     * 800-wide box at scale 1 is 1536 pixels wide.
     */
    private fun cropBitmapFromRectSelectView(): Bitmap? {
        val drawable = mNvsLiveWindow?.drawable as? BitmapDrawable
        drawable?.let { drawable ->
            val originalBitmap = drawable.bitmap
            originalBitmap?.let { originalBitmap ->
                val transFormDataInFile = getTransFromDataInFile()
                if (transFormDataInFile == null) {
                    return null
                }
                val transX = transFormDataInFile.transX
                val transY = transFormDataInFile.transY
                val scale = transFormDataInFile.scale
                val rotation = transFormDataInFile.rotation
                mRectSelectView?.let {
                    it.getRect().let { rect ->
                        if (rect == null) return null

                        // 原始位图宽高
                        val originalWidth = originalBitmap.width
                        val originalHeight = originalBitmap.height

                        // 预览窗的宽高
                        val screenWidth = mNvsLiveWindow!!.width.toFloat()
                        val screenHeight = mNvsLiveWindow!!.height.toFloat()

                        // 计算原始位图和预览窗之间的比例
                        val widthRatio = originalWidth / screenWidth
                        val heightRatio = originalHeight / screenHeight

                        // 将预览窗内裁剪框的坐标转换为实际位图中的坐标
                        val rawCropX = ((rect.left / screenWidth) - (transX / screenWidth)) * widthRatio / scale
                        val rawCropY = ((rect.top / screenHeight) - (transY / screenHeight)) * heightRatio / scale
                        val rawCropWidth = (rect.width() / screenWidth) * widthRatio / scale * screenWidth
                        val rawCropHeight = (rect.height() / screenHeight) * heightRatio / scale * screenHeight

                        // 确保裁剪区域的坐标和尺寸不会超出原始位图范围
                        val cropX = rawCropX.toInt().coerceIn(0, originalWidth)
                        val cropY = rawCropY.toInt().coerceIn(0, originalHeight)
                        val cropWidth = rawCropWidth.toInt().coerceAtLeast(0).coerceAtMost(originalWidth - cropX)
                        val cropHeight = rawCropHeight.toInt().coerceAtLeast(0).coerceAtMost(originalHeight - cropY)

                        // 调试信息
                        YOneLogger.d("CropDebug", "CropX: $cropX, CropY: $cropY, CropWidth: $cropWidth, CropHeight: $cropHeight")
                        YOneLogger.d("CropDebug", "Bitmap Width: ${originalBitmap.width}, Bitmap Height: ${originalBitmap.height}")

                        // 确保裁剪区域参数有效
                        if (cropWidth > 0 && cropHeight > 0) {
                            val croppedBitmap = Bitmap.createBitmap(originalBitmap, cropX, cropY, cropWidth, cropHeight)
                            return croppedBitmap
                        } else {
                            YOneLogger.e("CropDebug", "Invalid crop dimensions: CropWidth: $cropWidth, CropHeight: $cropHeight")
                        }
                    }
                }
            }
        }
        return null
    }

    @Throws(FileNotFoundException::class)
    private fun saveCroppedBitmap(croppedBitmap: Bitmap): String {
        // The file goes in a "cover" subfolder of the app cache, with a millisecond timestamp in
        // its name; FileOutputStream throws FileNotFoundException if that folder does not exist.
        val imagePath = File.separator + "cover" + File.separator + "cropped_image_${System.currentTimeMillis()}.png"
        val imageFile = File(Utils.getApp().cacheDir.absolutePath, imagePath)
        // use closes the stream even if compress throws; PNG is lossless, so the quality value 100
        // has no effect.
        FileOutputStream(imageFile).use { out ->
            croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        }
        return imageFile.absolutePath
    }
}
