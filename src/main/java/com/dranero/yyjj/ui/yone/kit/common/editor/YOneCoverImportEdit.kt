/*
 * Shows the cover image and lets the user replace it with a cropped picture from the device.
 * Tapping the cover makes the frame layout given through setCoverFrameLayout visible and opens an
 * image picker node there with the same host. Results come back through the channel this node
 * registers with its host. A crop-completed event carrying a file path decodes that file into the
 * cover view, and a thumbnail event whose value is "1" clears the cover. setCoverFrameLayout must
 * be called before the first tap.
 */
package com.dranero.yyjj.ui.yone.kit.common.editor

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.dranero.yyjj.R
import com.dranero.yyjj.state.OnSafeClickListener
import com.veltatix.base.utils.ThreadUtils
import com.veltatix.base.utils.YOneLogger
import com.zentazo.edit_business.base.AbsYOneFlowNode
import com.zentazo.edit_business.base.IFlowNode
import com.zentazo.edit_business.base.INodeHelper
import java.io.File

class YOneCoverImportEdit : AbsYOneFlowNode(), IFlowNode.IFlowNodeBoard {
    companion object {
        const val TAG = "track-main-cover-import-edit"
    }

    private var mNodeContainer: ViewGroup? = null
    private var contentView: View? = null
    private var mHost: IFlowNode.IFlowNodeHost? = null
    private var mHostArea: ViewGroup? = null
    private var mCoverImage: ImageView? = null


    /**
     * Created on the first tap and then reused, so a reopened picker keeps its earlier selection.
     */
    private var yOneCoverEditSelectImage: YOneCoverEditSelectImage? = null
    private var coverSelectImageFrameLayout: ViewGroup? = null

    override fun logicNodeName(): String = TAG

    override fun onChildFlowNode(result: Bundle?, mBottomContainer: ViewGroup?) {
        YOneLogger.e("-----apply---openFlowNode---mBottomContainer:${mBottomContainer?.hashCode() ?: 0}")
        this.mNodeContainer = mBottomContainer
        contentView = LayoutInflater.from(mBottomContainer!!.context).inflate(getViewLayoutId(), mBottomContainer, false)
        mBottomContainer.addView(contentView)
        initView()
    }

    override fun attachHostArea(hostArea: ViewGroup?, nodeHost: IFlowNode.IFlowNodeHost?) {
        this.mHostArea = hostArea
        this.mHost = nodeHost
        // Registering this channel with the host is how the crop and thumbnail events below reach
        // this node.
        nodeHost?.attachNodeChannel(childNodeChannel)
    }

    override fun getAttachHost(): IFlowNode.IFlowNodeHost? {
        return mHost
    }

    override fun onAttachArea(): ViewGroup? {
        return mHostArea
    }


    private val childNodeChannel= object : INodeHelper.AbsChildNodeChannel() {
        
        override fun notifyNodeBundle(extras: Map<Int, Any?>?) {
            // A null map is ignored. When one map holds both events, the crop result is handled
            // before the thumbnail one.
            if(extras!=null){
                //封面裁剪完成，用裁剪封面
                if(extras.containsKey(INodeHelper.NodeHelperEvent.helper_event_create_local_image_video_cover)){
                    // The event value must be a HashMap or null; any other type makes the cast
                    // throw.
                    val result=  extras[INodeHelper.NodeHelperEvent.helper_event_create_local_image_video_cover] as java.util.HashMap<String, Any?>?
                    if (result != null && result.containsKey("params2")) {
                        val imagePath = result["params2"] as String?
                        if (imagePath.isNullOrEmpty()) {
                            mCoverImage?.setImageBitmap(null)
                            // Returning here also skips the thumbnail check for the same map.
                            return
                        } else{
                            val imageFile: File = File(imagePath)
                            if (!imageFile.exists()) {
                                // Only the parent directories are created, not the file itself.
                                // For a missing file, BitmapFactory.decodeFile returns null and
                                // the cover is cleared.
                                imageFile.parentFile?.mkdirs()
                            }
                            ThreadUtils.runOnUiThread {
                                // The decode is done inside the posted block together with
                                // setImageBitmap, not before posting.
                                val coverBitmap = BitmapFactory.decodeFile(imageFile.absolutePath)
                                mCoverImage?.setImageBitmap(coverBitmap)
                            }
                        }

                    }
                }
                //指定时间点的帧画面已拿到
                if(extras.containsKey(INodeHelper.NodeHelperEvent.helper_event_notify_thumb_cover)){
                    val result=  extras[INodeHelper.NodeHelperEvent.helper_event_notify_thumb_cover] as java.util.HashMap<String, Any?>?
                    if (result != null && result.containsKey("param_01")) {
                        val imagePath = result["param_01"] as String?
                        if(imagePath=="1"){
                            mCoverImage?.setImageBitmap(null)
                        }

                    }
                }

            }
        }
    }

    private fun getViewLayoutId(): Int {
        return R.layout.fragment_cover_edit_import
    }

    private fun initView() {
        mCoverImage = contentView?.findViewById(R.id.iv_cover)
        mCoverImage?.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                //显示封面裁剪图层
                coverSelectImageFrameLayout?.visibility = View.VISIBLE
                //打开封面图片选择
                if (yOneCoverEditSelectImage == null) {
                    yOneCoverEditSelectImage = YOneCoverEditSelectImage()
                }
                yOneCoverEditSelectImage?.attachEditContext(mEditorContext)
                yOneCoverEditSelectImage?.attachHostArea(coverSelectImageFrameLayout, mHost)
                // If no frame layout has been set, the picker's onChildFlowNode reaches !! on a
                // null container and throws.
                yOneCoverEditSelectImage?.openFlowNode(Bundle(), coverSelectImageFrameLayout)
            }
        })


    }


    fun setCoverFrameLayout(coverFrameLayout: ViewGroup?) {
        this.coverSelectImageFrameLayout = coverFrameLayout
    }
}
