/*
 * Shows a panel with two sliders for the role dub volume and the background music volume, both
 * kept as percentages in mEditorContext. The same two-step setup applies: attachHostArea stores
 * the host and registers the channel, then onChildFlowNode inflates the layout into the container
 * and runs initView. initView seeds the sliders from the context, and from then on each slider
 * change writes its value straight back into the context. The confirm button stops the editor
 * engine, sends one bundle through the channel keyed by the change event with flowMode as its
 * value, and empties the container. doChangeVoice applies the stored percentages to the clips on
 * audio tracks 0 and 1.
 */
package com.dranero.yyjj.ui.yone.kit.common.editor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.dranero.yyjj.R
import com.veltatix.base.utils.YOneLogger
import com.veltatix.engine.bean.CommonData
import com.veltatix.myvideo.view.MYSeekBarTextView
import com.veltatix.third.adpater.util.OnYoneSafeClickListener
import com.zentazo.edit_business.base.AbsYOneFlowNode
import com.zentazo.edit_business.base.IFlowNode
import com.zentazo.edit_business.base.INodeHelper

/**
 * flowMode plays no part in the layout; it is only sent back as the value of the confirm event.
 */
class YOneChangeRoleDubBgView(val flowMode: Int): AbsYOneFlowNode(), IFlowNode.IFlowNodeBoard {

    companion object{
        const val TAG = "role-bg-change-panel"
    }

    private var contentView: View?=null

    private var mHost: IFlowNode.IFlowNodeHost? =null
    private var mHostArea: ViewGroup? = null
    private var mNodeContainer: ViewGroup? = null

    /**
     * Reused for every outgoing bundle; it is cleared before each send, so a bundle holds only the
     * single confirm entry.
     */
    private val valueMap: MutableMap<Int, Any> = LinkedHashMap()

    private val childNodeChannel = object : INodeHelper.AbsChildNodeChannel(){

        override fun notifyNodeBundle(extras: MutableMap<Int, *>) {
            //开放子父结点传值通道
        }
    }

    override fun logicNodeName(): String = TAG

    override fun onChildFlowNode(result: Bundle?, mNodeContainer: ViewGroup?) {
        YOneLogger.e("-----apply---openFlowNode---mBottomContainer:${mNodeContainer?.hashCode() ?: 0}")
        mNodeContainer?.removeAllViews()
        this.mNodeContainer = mNodeContainer
        contentView = LayoutInflater.from(mNodeContainer!!.context).inflate(getViewLayoutId(),mNodeContainer,false)
        mNodeContainer.addView(contentView)
        initView()
    }

    override fun attachHostArea(hostArea: ViewGroup?, nodeHost: IFlowNode.IFlowNodeHost?) {
        this.mHostArea = hostArea
        this.mHost = nodeHost
        // Uses a safe call, so a null nodeHost leaves the channel unregistered instead of
        // throwing.
        this.mHost?.attachNodeChannel(childNodeChannel)
    }

    override fun getAttachHost(): IFlowNode.IFlowNodeHost? = mHost

    override fun onAttachArea(): ViewGroup? = mHostArea

    private var roleProgress: MYSeekBarTextView? = null
    private var bgProgress: MYSeekBarTextView? = null
    private var tvRoleProgress: TextView? = null
    private var tvBgProgress: TextView? = null
    private var bgPanelIdGroup: Group? = null
    private var ivBottomConfirm: ImageView? = null

    private fun getViewLayoutId(): Int
            = R.layout.yone_change_role_dub_bg_music

    private fun initView(){
        roleProgress = contentView?.findViewById(R.id.roleProgress)
        roleProgress?.setNeedHideText(true)
        bgProgress = contentView?.findViewById(R.id.bgProgress)
        bgProgress?.setNeedHideText(true)
        // The percentages are shown in these separate TextViews, which the listeners below keep up
        // to date.
        tvRoleProgress = contentView?.findViewById(R.id.tvRoleProgress)
        tvBgProgress = contentView?.findViewById(R.id.tvBgProgress)
        bgPanelIdGroup = contentView?.findViewById(R.id.bgPanelIdGroup)
        ivBottomConfirm = contentView?.findViewById(R.id.ivBottomConfirm)
        // 有数据进行数据回显
        if (mEditorContext.musicInfo.bgSelectMusic != null){
            // The background slider is seeded only when background music has been selected;
            // otherwise its whole group is hidden.
            bgProgress?.progress = mEditorContext.musicInfo.musicVolumn
            tvBgProgress?.text = "${mEditorContext.musicInfo.musicVolumn}%"
        }else{
            bgPanelIdGroup?.visibility = View.GONE
        }
        if (mEditorContext.speakerInfo != null){
            // Seeds the role slider and its label from the saved value, so a stored 80 shows as
            // "80%".
            roleProgress?.progress = mEditorContext.speakerInfo.speakerVolumn
            tvRoleProgress?.text = "${mEditorContext.speakerInfo.speakerVolumn}%"
        }
        ivBottomConfirm?.setOnClickListener(object:OnYoneSafeClickListener(){
            override fun onSafeClick(v: View) {
                // Playback stops first, then the event goes out to the host, and only then is the
                // panel's view removed.
                mEditorContext.editorEngine.stop()
                valueMap.clear()
                valueMap[INodeHelper.NodeHelperEvent.helper_event_change_role_dup_bgMusic] = flowMode
                childNodeChannel.sendNodeBundle(valueMap,logicNodeName())
                mNodeContainer?.removeAllViews()
            }
        })
        // These listeners are set after seeding, so the initial progress assignments do not write
        // back into the context; fromUser is not checked, so any later change does.
        roleProgress?.setOnSeekBarChangeListener(object :MYSeekBarTextView.OnSeekBarListener{
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                tvRoleProgress?.text = "${progress}%"
                mEditorContext.speakerInfo.speakerVolumn = progress
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(value: Int, text: String?) {
            }
        })
        bgProgress?.setOnSeekBarChangeListener(object :MYSeekBarTextView.OnSeekBarListener{
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                tvBgProgress?.text = "${progress}%"
                mEditorContext.musicInfo.musicVolumn = progress
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(value: Int, text: String?) {
            }
        })
        changeViewStatus()
    }

    /**
     * Can only make the group visible, never hide it, so hiding stays with initView when no
     * background music is selected.
     */
    private fun changeViewStatus(){
        if (mEditorContext.musicInfo.bgSelectMusic != null){
            bgPanelIdGroup?.visibility = View.VISIBLE
        }
    }

    /**
     * Each clip on track 0 gets CommonData.getVolumnSize of the speaker percentage. Each clip on
     * track 1 gets the music percentage divided by 100, so 60 becomes 0.6. A missing track is
     * skipped.
     */
    private fun doChangeVoice(){
        //角色声道
        var audioTrack = mEditorContext.editorEngine.currentTimeline.getAudioTrack(0)
        audioTrack?.let {
            for (i in 0 until it.clipCount) {
                it.getAudioClip(i)?.setVolume(
                    CommonData.getVolumnSize(
                        mEditorContext.speakerInfo.speakerVolumn))
            }
        }
        //背景声道
        audioTrack = mEditorContext.editorEngine.currentTimeline.getAudioTrack(1)
        if (audioTrack != null && audioTrack.clipCount > 0) {
            for (i in 0 until audioTrack.clipCount) {
                audioTrack.getAudioClip(i)
                    ?.setVolume( mEditorContext.musicInfo.musicVolumn.toFloat() / 100)
            }
        }
    }

}
