/*
 * Lets the user pick one device image from a three-column grid and hands it to a crop node sized
 * to the project's video aspect ratio. Opening clears the container and inflates the picker.
 * Tapping an item records it in selectMedia through the adapter callback. Confirm checks that
 * record, then creates or reuses the crop node and opens it in the same container and host. Images
 * load through MediaUtils using the host's activity, and the close button empties and hides the
 * container while this node keeps its state.
 */
package com.dranero.yyjj.ui.yone.kit.common.editor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dranero.yyjj.R
import com.dranero.yyjj.state.OnSafeClickListener
import com.dranero.yyjj.ui.yone.util.ItemDecoration
import com.dranero.yyjj.ui.yone.util.MediaUtils
import com.dranero.yyjj.utils.ToastUtils
import com.dranero.yyjj.utils.UIUtils
import com.meicam.sdk.NvsVideoResolution
import com.veltatix.base.utils.YOneLogger
import com.veltatix.engine.EditorEngine
import com.veltatix.player.view.bean.TransformData
import com.zentazo.edit_business.base.AbsYOneFlowNode
import com.zentazo.edit_business.base.IFlowNode
import com.zentazo.edit_business.base.INodeHelper

class YOneCoverEditSelectImage : AbsYOneFlowNode(), IFlowNode.IFlowNodeBoard {
    companion object {
        const val TAG = "track-main-cover-edit-select-image"
    }

    private var mNodeContainer: ViewGroup? = null
    private var contentView: View? = null
    private var mHost: IFlowNode.IFlowNodeHost? = null
    private var mHostArea: ViewGroup? = null
    private var mRvList: RecyclerView? = null
    private var mAdapter: SelectorAdapter? = null
    private var ivYoneSelectClose: ImageView? = null
    private var tvTipWarning: TextView? = null
    private var tvSelectedConfirm: TextView? = null

    /**
     * Holds the last item reported by the adapter. It stays null until a tap, and it survives
     * close and reopen of the same instance because initView does not reset it.
     */
    private var selectMedia: MediaUtils.MediaVO? = null


    /**
     * Created on the first confirm and reused afterwards, so the crop node keeps whatever state it
     * holds between confirms.
     */
    private var mYOneCoverClipReplace:YOneCoverImageRectCut?=null

    override fun logicNodeName(): String = TAG
    override fun onChildFlowNode(result: Bundle?, mBottomContainer: ViewGroup?) {
        YOneLogger.e("-----apply---openFlowNode---mBottomContainer:${mBottomContainer?.hashCode() ?: 0}")
        // Clearing first means the picker replaces anything already shown in the container,
        // including an earlier picker view.
        mBottomContainer?.removeAllViews()
        this.mNodeContainer = mBottomContainer
        contentView = LayoutInflater.from(mBottomContainer!!.context).inflate(getViewLayoutId(), mBottomContainer, false)
        mBottomContainer.addView(contentView)
        initView()
    }

    override fun attachHostArea(hostArea: ViewGroup?, nodeHost: IFlowNode.IFlowNodeHost?) {
        this.mHostArea = hostArea
        this.mHost = nodeHost
        nodeHost?.attachNodeChannel(childNodeChannel)
    }

    override fun getAttachHost(): IFlowNode.IFlowNodeHost? {
        return mHost
    }

    override fun onAttachArea(): ViewGroup? {
        return mHostArea
    }


    private val childNodeChannel = ChildNodeChannel()

    private class ChildNodeChannel : INodeHelper.AbsChildNodeChannel() {
        override fun notifyNodeBundle(extras: Map<Int, Any?>?) {

        }
    }

    private fun getViewLayoutId(): Int {
        return R.layout.yone_frag_select_material
    }

    private fun initView() {
        ivYoneSelectClose = contentView?.findViewById(R.id.iv_yone_select_close)
        tvTipWarning = contentView?.findViewById(R.id.tv_tip_warning)
        tvSelectedConfirm = contentView?.findViewById(R.id.tv_selected_confirm)
        tvTipWarning?.visibility = View.GONE


        mRvList = contentView?.findViewById(R.id.rv_material_list)
        mRvList?.layoutManager = GridLayoutManager(mRvList?.context, 3)

        val back = object : SelectorAdapter.IMediaSelectCallBack {
            override fun doSelectMedia(selectMedia: MediaUtils.MediaVO) {
                this@YOneCoverEditSelectImage.selectMedia = selectMedia
            }

            override fun doPlayMedia(curSelect: MediaUtils.MediaVO) {

            }
        }

        mAdapter = SelectorAdapter(back)
        // Item spacing is converted from dp to pixels for the device density before it is given to
        // the decoration.
        mRvList!!.addItemDecoration(
            ItemDecoration(
                UIUtils.dp2px(mRvList!!.context, 13f),
                UIUtils.dp2px(mRvList!!.context, 8f),
                UIUtils.dp2px(mRvList!!.context, 13f),
                UIUtils.dp2px(mRvList!!.context, 8f)
            )
        )
        mRvList!!.adapter = mAdapter


        ivYoneSelectClose?.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                mNodeContainer?.removeAllViews()
                // Hiding the container is what dismisses the picker, so the opener must make it
                // visible again before reopening.
                mNodeContainer?.visibility = View.GONE
            }
        })

        tvSelectedConfirm?.setOnClickListener(object:OnSafeClickListener(){
            override fun onSafeClick(v: View) {
                // A null selection, or one whose path is null or empty, only shows a toast asking
                // the user to choose an image.
                if(selectMedia==null||selectMedia?.path.isNullOrEmpty()){
                    ToastUtils.show("请选择要编辑的图片")
                }else{
                    // 已选中图片，打开裁剪界面
                    if(mYOneCoverClipReplace==null){
                        mYOneCoverClipReplace=YOneCoverImageRectCut()
                    }
                    val bestResolution: NvsVideoResolution = EditorEngine.getInstance().videoResolution
                    val editorWidth = bestResolution.imageWidth
                    val editorHeight = bestResolution.imageHeight
                    // Multiplying by 1.0f forces float division. For example, a 1080 by 1920
                    // resolution gives 0.5625, where integer division would give 0.
                    val aspectRatio = 1.0f* editorWidth/editorHeight
                    //打开图片编辑部分，裁剪
                    mYOneCoverClipReplace?.setMediaVO(selectMedia!!)
                    // A new default TransformData is passed each time, so no earlier transform is
                    // handed to the crop node.
                    mYOneCoverClipReplace?.showRectSelectView(aspectRatio,TransformData())
                    mYOneCoverClipReplace?.attachEditContext(mEditorContext)
                    mYOneCoverClipReplace?.attachHostArea(mNodeContainer,mHost)
                    // The crop node opens into this picker's own container and host. It uses the
                    // same sequence (attach context, attach area, open) that YOneCoverImportEdit
                    // uses to open this picker.
                    mYOneCoverClipReplace?.openFlowNode(Bundle(),mNodeContainer)

                }
            }
        })

        loadData()

    }

    private fun loadData() {
        try {
            // If the host is null or not a Fragment, the cast throws. The catch logs it and the
            // grid stays empty.
            MediaUtils.getAllImages((mHost as Fragment).activity) { list ->
                mAdapter?.apply {
                    // Each callback replaces the adapter's whole data set with the returned list.
                    mAdapter?.setNewData(list)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            YOneLogger.e(e)
        }
    }

}
