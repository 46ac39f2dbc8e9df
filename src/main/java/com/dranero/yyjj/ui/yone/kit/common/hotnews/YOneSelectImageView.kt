/*
 * Shows a three-column grid of the device's images inside the host's node container and lets the
 * user pick one image, or up to ten in multiple mode, matching items by displayName. The selection
 * lives in selectMediaList: the adapter callback toggles it, loadData uses it to restore check
 * states, and the confirm button hands it to onItemClickCallback. setMultipleMode and
 * setSelectedMediaList must be called before onChildFlowNode, because initView passes isMultiple
 * to the adapter once and loadData reads the prior selection. attachHostArea must also come first,
 * since loadData casts the host to a Fragment. Closing or confirming removes the view and clears
 * the selection.
 */
package com.dranero.yyjj.ui.yone.kit.common.hotnews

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
import com.dranero.yyjj.ui.yone.kit.common.editor.SelectorAdapter
import com.dranero.yyjj.ui.yone.util.ItemDecoration
import com.dranero.yyjj.ui.yone.util.MediaUtils
import com.dranero.yyjj.utils.ToastUtils
import com.dranero.yyjj.utils.UIUtils
import com.veltatix.base.utils.YOneLogger
import com.zentazo.edit_business.base.AbsYOneFlowNode
import com.zentazo.edit_business.base.IFlowNode
import com.zentazo.edit_business.base.INodeHelper

/**
 * 选图界面
 *
 * */
class YOneSelectImageView : AbsYOneFlowNode(), IFlowNode.IFlowNodeBoard {

    companion object {
        const val TAG = "yone-select-image-view"
    }


    private var ivYoneSelectClose: ImageView? = null
    private var tvTipWarning: TextView? = null
    private var tvSelectedConfirm: TextView? = null
    private var mRvList: RecyclerView? = null

    private val selectMediaList = mutableListOf<MediaUtils.MediaVO>()//已经选择的
    private var isMultiple = false//是否多选
    var onItemClickCallback: ((List<MediaUtils.MediaVO>) -> Unit)? = null//已选择图片

    // 默认一条视频上可以编辑的视频最多 是 10张 图片，这里要做一次校检，第11张图片添加时，要拦住，并且提示不能添加图片
    private var imgCount = 11

    private var mNodeContainer: ViewGroup? = null
    private var contentView: View? = null

    override fun logicNodeName(): String {
        return TAG
    }

    private val viewLayoutId: Int
        get() = R.layout.yone_frag_select_material

    /**
     * mNodeContainer must be non-null here. The layout is inflated without attaching and then
     * appended as the container's last child, which is the view doViewLogicSwitch removes first.
     */
    override fun onChildFlowNode(result: Bundle?, mNodeContainer: ViewGroup?) {
        YOneLogger.e("-----apply---openFlowNode---mBottomContainer:" + (mNodeContainer?.hashCode() ?: 0))
        this.mNodeContainer = mNodeContainer

        contentView = LayoutInflater.from(mNodeContainer!!.context)
            .inflate(viewLayoutId, mNodeContainer, false)
        mNodeContainer.addView(contentView)
        initView()
    }

    private var mHostArea: ViewGroup? = null

    private var mHost: IFlowNode.IFlowNodeHost? = null

    // 子视图与兄弟视图沟通的桥梁
    private val childNodeChannel = object : INodeHelper.AbsChildNodeChannel() {

        override fun notifyNodeBundle(extras: MutableMap<Int, Any>) {}

    }

    override fun attachHostArea(hostArea: ViewGroup?, flowHost: IFlowNode.IFlowNodeHost?) {
        mHostArea = hostArea
        mHost = flowHost
        flowHost?.attachNodeChannel(childNodeChannel)
    }

    override fun getAttachHost(): IFlowNode.IFlowNodeHost? {
        return mHost
    }

    override fun onAttachArea(): ViewGroup? {
        return mHostArea
    }

    /**
     * 初始化view
     */
    private fun initView() {
        ivYoneSelectClose = contentView?.findViewById(R.id.iv_yone_select_close)
        tvTipWarning = contentView?.findViewById(R.id.tv_tip_warning)
        tvSelectedConfirm = contentView?.findViewById(R.id.tv_selected_confirm)
        tvTipWarning?.visibility = View.GONE

        mRvList = contentView?.findViewById(R.id.rv_material_list)
        mRvList?.let { it.layoutManager = GridLayoutManager(it.context, 3) }

        // Tapping an item toggles it by displayName. In single mode the list is cleared first, so
        // a tap always leaves exactly that one item selected, even when it was already chosen.
        mAdapter = SelectorAdapter(object : SelectorAdapter.IMediaSelectCallBack {
            override fun doSelectMedia(selectMedia: MediaUtils.MediaVO) {
                if (!isMultiple) {//单选逻辑
                    //单项选择模式，先清除【视频或者图片】其他内容（比如之前已经勾选过了）
                    selectMediaList.clear()
                }

                // In multiple mode, tapping an item already in the list removes it. When 10 are
                // already chosen, a new item has its isState reset to false and its row refreshed
                // so it shows unchecked, and a toast names the limit.
                val exitOne = selectMediaList.firstOrNull { it.displayName == selectMedia.displayName }
                if (exitOne != null) {
                    //选中的已存在，删除
                    selectMediaList.remove(exitOne)
                } else {
                    //新进选中媒体
                    if (isMultiple && selectMediaList.size >= imgCount - 1) {
                        //如果已经选择到了最多图片数后继续点击，则需要将新选中的视图更改状态
                        //如果选中的图片已经是最多，则要将 MediaVO 的 state改成false
                        selectMedia.isState = false
                        //刷新等待被添加位置
                        mAdapter?.notifyItemChanged(selectMedia.position)
                        ToastUtils.show("最多支持${imgCount - 1}张图片")
                        return
                    }
                    //满足条件，则加入选中队列
                    selectMediaList.add(selectMedia)
                }
            }

            override fun doPlayMedia(curSelect: MediaUtils.MediaVO) {
            }
        })

        // Multiple mode is passed to the adapter only here, so changing it after the view is built
        // does not reach the adapter.
        mAdapter!!.setMultipleMode(isMultiple)
        mRvList!!.addItemDecoration(
            ItemDecoration(
                UIUtils.dp2px(mRvList!!.context, 13f),
                UIUtils.dp2px(mRvList!!.context, 8f),
                UIUtils.dp2px(mRvList!!.context, 13f),
                UIUtils.dp2px(mRvList!!.context, 8f)
            )
        )
        mRvList!!.adapter = mAdapter

        // Closing drops the selection without calling onItemClickCallback.
        ivYoneSelectClose?.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                doViewLogicSwitch()
            }
        })

        tvSelectedConfirm?.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                if (selectMediaList.isEmpty()) {
                    ToastUtils.show("请选择要编辑的图片")
                    return
                }
                // The callback receives selectMediaList itself, and doViewLogicSwitch clears that
                // list right after, so a receiver that keeps the items must copy them first.
                onItemClickCallback?.invoke(selectMediaList)
                doViewLogicSwitch()

            }
        })
        loadData()
    }


    //适配 Adapter
    private var mAdapter: SelectorAdapter? = null

    private fun loadData() {
        try {
            // mHost must be a Fragment. A failed cast, or any exception thrown while starting the
            // load, is caught and logged, leaving the grid empty. Results are ignored if mAdapter
            // is null.
            MediaUtils.getAllImages((mHost as Fragment).activity) { localMedias ->
                if (mAdapter != null) {
                    // When reopening in multiple mode with a prior selection, each loaded item
                    // whose displayName matches a selected one takes that item's isState, so
                    // earlier ticks show again. The name set keeps the membership test cheap
                    // before the linear lookup.
                    if (selectMediaList.isNotEmpty() && isMultiple) {
                        //编辑情况，再次打开，勾选状态要更新
                        // 将兄弟列表转换为ID集合以提高查找效率
                        val selectMediaList = selectMediaList
                        val siblingIDs = selectMediaList.map { it.displayName }.toSet()

                        // 遍历主列表并更新选中状态
                        localMedias.forEach { localMedia ->
                            // 检查当前项是否在兄弟列表中
                            if (localMedia.displayName in siblingIDs) {
                                // 查找在兄弟列表中的匹配项
                                val matchingSibling = selectMediaList.firstOrNull { sibling ->
                                    sibling.displayName == localMedia.displayName
                                }
                                // 更换状态
                                matchingSibling?.let {
                                    localMedia.isState = it.isState
                                }
                            }
                        }
                        mAdapter!!.setNewData(localMedias)
                    } else {
                        //首次打开，需要展示，不设置下标
                        mAdapter!!.setNewData(localMedias)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            YOneLogger.e(e)
        }
    }

    /**
     * 多选模式开关
     */
    fun setMultipleMode(isOpen: Boolean) {
        isMultiple = isOpen
    }

    /**
     * 设置已选择的视频或者图片
     */
    fun setSelectedMediaList(data: MutableList<MediaUtils.MediaVO>) {
        // Replaces the selection with the given items. The list itself is new, but the items are
        // shared with the caller. Call this before the view is built so loadData can restore their
        // states.
        selectMediaList.clear()
        // 使用addAll添加新的MediaVO项
        selectMediaList.addAll(data)
    }

    /**
     * If the container holds more than one child, only the topmost view is removed, uncovering the
     * one beneath. Otherwise the container is emptied and hidden. The selection is cleared in
     * every case, including when no container was set.
     */
    private fun doViewLogicSwitch() {
        if (mNodeContainer != null) {
            if (mNodeContainer!!.childCount > 1) {
                mNodeContainer!!.removeViewAt(mNodeContainer!!.childCount - 1)
            } else {
                //移除所有
                mNodeContainer!!.removeAllViews()
                //隐藏 bottom bar
                mNodeContainer!!.visibility = View.GONE
            }
        }
        selectMediaList.clear()
    }

}
