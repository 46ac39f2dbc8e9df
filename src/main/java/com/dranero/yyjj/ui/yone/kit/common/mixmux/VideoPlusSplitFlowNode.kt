/*
 * A fragment page that lists the videos of a multi-video editor context and drives the door
 * through two scenes. openFlowNode puts the fragment into the container and registers the scene
 * callback. onCreateView builds the layout in code, and childViewCreated fills the shared adapter.
 * The "next" button calls doSplit, which starts door_init with the adapter's split points. When
 * door_init succeeds, the callback starts door_next with the timeline duration, and when door_next
 * succeeds the node finishes. The callback must be registered before the button is pressed, or
 * those successes are not seen.
 */
package com.dranero.yyjj.ui.yone.kit.common.mixmux

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dranero.yyjj.state.OnSafeClickListener
import com.dranero.yyjj.ui.yone.kit.common.mixmux.adapter.VideoPlusSpiltAdapter
import com.dranero.yyjj.ui.yone.kit.common.mixmux.processor.MultiVideoSplitProcessor
import com.dranero.yyjj.utils.ToastUtils
import com.veltatix.base.bean.MediaData
import com.zentazo.edit_business.base.AbsPageFlowNode
import com.zentazo.edit_business.base.YoneProcessorGroup
import com.zentazo.edit_business.interfaces.IAddDoorModeSceneCallback
import com.zentazo.edit_business.util.BusinessEventConstants
import com.zentazo.edit_platform.YoneMultiEditorContext
import com.zentazo.edit_platform.vo.VideoPlusSplitVO

/**
 * Builds one VO per source media, in the same order (the cover is loaded from the video itself).
 * An empty sourceList gives an empty list.
 */
fun YoneMultiEditorContext.toVideoPlusSplitVOList(): List<VideoPlusSplitVO> {
    return sourceList.map { it: MediaData ->
        VideoPlusSplitVO(it.path, it.path)
    }
}

/**
 * Video splicing page: lists the chosen videos with head / foot trim counters. "Next" runs the
 * door's door_init (split the videos by the counters, then export the audio), then door_next
 * (points confirmation for the spliced duration, then audio recognition); after that the flow
 * moves on.
 */
class VideoPlusSplitFlowNode : AbsPageFlowNode() {
    companion object {
        const val TAG = "video-plus-split-node"
    }

    /**
     * One adapter instance is shared by the view, the data load in childViewCreated and doSplit,
     * so doSplit reads whatever rows and counters the list currently holds.
     */
    private val mAdapter = VideoPlusSpiltAdapter()

    override fun logicNodeName(): String {
        return TAG
    }

    override fun openFlowNode(result: Bundle?, mNodeContainer: ViewGroup?) {
        super.openFlowNode(result, mNodeContainer)
        // The owner must be a FragmentActivity and the container must be non-null; otherwise the
        // cast or the !! throws before the fragment is shown.
        val activity = mLineGroup.attachOwner
        val transaction = (activity as FragmentActivity).supportFragmentManager.beginTransaction()
        transaction.replace(mNodeContainer!!.id, this)
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        // commitAllowingStateLoss lets the replace go through even after the activity has saved
        // its state, at the risk of the change being lost on restore.
        transaction.commitAllowingStateLoss()
        setModeSceneCallback(object : IAddDoorModeSceneCallback {
            override fun onModeSceneSuccess(nodeStr: String?, sceneName: String, group: YoneProcessorGroup) {
                // A null nodeStr is accepted as this node's own scene; a scene tagged with any
                // other node name is ignored.
                if (nodeStr != null && nodeStr != TAG) {
                    return
                }
                if (sceneName == BusinessEventConstants.door_init) {
                    // The spliced timeline is ready: confirm the points for its duration.
                    modeDoor?.modeHandleByCondition(BusinessEventConstants.door_next, { null }) { map, confirm ->
                        map["param_01"] = mEditorContext.coreTimeLine.duration
                        // If the door passes no confirm function, the door_next step stops here
                        // and onNodeSuccess is never reached.
                        confirm?.invoke(map) {}
                    }
                } else if (sceneName == BusinessEventConstants.door_next) {
                    // Only the completion of door_next moves the flow on, with an empty result
                    // bundle.
                    onNodeSuccess(Bundle())
                }
            }

            override fun onModeSceneFailed(sceneName: String, group: YoneProcessorGroup, extra: String?) {
                // Failures are not filtered by node; a failure with no message shows nothing, and
                // the page stays where it is.
                if (!extra.isNullOrEmpty()) {
                    ToastUtils.show(extra)
                }
            }
        })
    }

    /**
     * A vertical black column where the list, with height 0 and weight 1, takes all the height the
     * fixed-size button below it leaves.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val density = context.resources.displayMetrics.density
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.BLACK)
        }
        val list = RecyclerView(context).apply {
            id = View.generateViewId()
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = mAdapter
        }
        root.addView(list, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        val next = TextView(context).apply {
            text = "下一步"
            textSize = 16f
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
            setBackgroundColor(Color.parseColor("#FF4B7BFF"))
            setOnClickListener(object : OnSafeClickListener() {
                override fun onSafeClick(v: View?) {
                    doSplit()
                }
            })
        }
        // The dp values are scaled by screen density; at density 3.0 the button is 144 px tall
        // with 48 px margins.
        val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (48 * density).toInt())
        val margin = (16 * density).toInt()
        lp.setMargins(margin, margin, margin, margin)
        root.addView(next, lp)
        return root
    }

    override fun childViewCreated(view: View, savedInstanceState: Bundle?) {
        val context = mEditorContext
        // Only a multi-video context fills the list; any other context leaves it empty, so doSplit
        // just shows the toast.
        if (context is YoneMultiEditorContext) {
            mAdapter.setNewData(context.toVideoPlusSplitVOList().toMutableList())
        }
    }

    private fun doSplit() {
        if (mAdapter.data.isEmpty()) {
            ToastUtils.show("请先选择视频")
            return
        }
        // The split points are read before the door call, so the values sent are those on screen
        // at the moment of the tap.
        val splitList = mAdapter.getSplitPointList()
        modeDoor?.modeHandle(BusinessEventConstants.door_init) {
            // The door asks for parameters per processor class; only MultiVideoSplitProcessor gets
            // the split list under param_01, and every other processor gets null.
            if (it == MultiVideoSplitProcessor::class.java) hashMapOf("param_01" to splitList) else null
        }
    }
}
