/*
 * Shows a non-cancellable loading dialog in one of two layouts: a small spinner, or a full-screen
 * layout with a list of per-task progress rows. show() runs switchDialog, which picks the layout
 * by whether loadingTaskList is empty and looks the views up again, so showMultiLoading sets the
 * list before showing. updateTotalProgress spreads one overall value across the adapter's rows.
 * The title, tip text choice and tip visibility are kept in fields so each new layout reapplies
 * them, and dismiss resets the title and tip text choice and drops view and adapter references.
 */
package com.zentazo.lib_base.view

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.veltatix.base.R
import com.veltatix.base.utils.YOneLogger
import com.veltatix.base.view.decoration.ItemDecoration
import com.zentazo.lib_base.view.adapter.BusinessLoadingAdapter
import com.zentazo.lib_base.view.adapter.BusinessLoadingItem

class BusinessLoadingDialog(private val context: Context) : Dialog(
    context, R.style.FullScreenDialog
) {

    private var rvTipList: RecyclerView? = null
    private var tvSynthesisTip: TextView? = null
    private var tvProgress: TextView? = null
    private var ivProgress: ImageView? = null
    private var ivLoadingAnim: ImageView? = null
    private var tvLoadingTitle: TextView? = null
    private var tvSynthesisDefaultTip: TextView? = null
    /**
     * An empty list means show() picks the single spinner layout; a non-empty one picks the
     * multi-task layout and becomes the adapter's data.
     */
    private var loadingTaskList = mutableListOf<BusinessLoadingItem>()
    private var mBusinessLoadingAdapter: BusinessLoadingAdapter? = null
    private var mProgressBar: ProgressBar? = null
    private var loadingTitleText = ""
    private var isShowBottomTip = false
    /**
     * Held so a freshly inflated layout can reapply the tip text choice and tip visibility set
     * before show().
     */
    private var isShowBottomTipStatus = true

    init {
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        // The single layout is inflated up front so the dialog has content, though show() inflates
        // again.
        initSingleLoading()
    }

    private fun setupRecyclerView() {
        // 添加间隔
        rvTipList?.addItemDecoration(ItemDecoration(0, 0, 0, 40))
        rvTipList?.layoutManager = LinearLayoutManager(context)
        // A new adapter is created on each multi-task inflation; switchDialog fills it with
        // setData right after.
        mBusinessLoadingAdapter = BusinessLoadingAdapter(context)
        rvTipList?.adapter = mBusinessLoadingAdapter
    }

    /**
     * 更新总进度
     * @param progress 当前进度
     * @param totalProgress 总进度
     */
    fun updateTotalProgress(progress: Int, totalProgress: Int) {
        // Ignored when there are no tasks, when no progress bar was found (single layout), or when
        // progress is not positive.
        if (loadingTaskList.isEmpty()) return
        if (mProgressBar == null) return
        if (progress <= 0) return
        // When progress goes below the bar's current value, the bar stays put and the raw value
        // goes to the first row not at 100; for example, bar at 80 and progress 30 sets that row
        // to 30.
        if (progress < mProgressBar!!.progress) {
            var isAllComplete: Boolean
            for (i in 0 until (mBusinessLoadingAdapter?.itemCount ?: 0)) {
                val itemProgress = mBusinessLoadingAdapter?.getItemProgress(i)
                isAllComplete = itemProgress != null && itemProgress == 100
                if (!isAllComplete) {
                    mBusinessLoadingAdapter?.updateProgress(i, progress)
                    break
                }
            }
            return
        }
        // 总进度已满但仍有未完成的子任务时，只推进第一个未完成的子任务
        if (progress == 100 && totalProgress == 100) {
            if (mBusinessLoadingAdapter == null) return
            var isAllComplete = true
            var tempPosition = 0
            for (i in 0 until mBusinessLoadingAdapter!!.itemCount) {
                if (mBusinessLoadingAdapter?.getItemProgress(i) == 100) {
                    continue
                }
                tempPosition = i
                isAllComplete = false
                break
            }
            if (!isAllComplete) {
                val itemProgress = mBusinessLoadingAdapter?.getItemProgress(tempPosition) ?: 0
                // Each 100/100 call moves the first unfinished row up by one, for example 57 to
                // 58, or to 1 when the adapter gives null; only once every row is 100 does it fall
                // through to the even split.
                mBusinessLoadingAdapter?.updateProgress(tempPosition, (if (itemProgress < 100) itemProgress else 100) + 1)
                return
            }
        }
        mProgressBar?.progress = progress
        val taskCount = mBusinessLoadingAdapter?.itemCount ?: return
        if (taskCount == 0) return
        // 每个子任务占的进度
        val avgProgress = totalProgress.toFloat() / taskCount
        // A totalProgress of zero or below gives no share per task, so no rows are changed.
        if (avgProgress <= 0f) return
        for (i in 0 until taskCount) {
            if (progress >= (i + 1) * avgProgress) {
                mBusinessLoadingAdapter?.updateProgress(i, 100)
            } else if (progress >= i * avgProgress) {
                // 计算进度
                mBusinessLoadingAdapter?.updateProgress(i, ((progress - i * avgProgress) * 100 / avgProgress).toInt())
            } else {
                mBusinessLoadingAdapter?.updateProgress(i, 0)
            }
        }
    }

    /**
     * Does nothing while there is no adapter; nulling the adapter makes the next multi-task
     * inflation build a new one.
     */
    private fun resetProgress() {
        if (mBusinessLoadingAdapter != null) {
            mProgressBar?.progress = 0
            tvProgress?.text = "加载中... 0%"
            mBusinessLoadingAdapter?.resetProgress()
            mBusinessLoadingAdapter = null
        }
    }

    /**
     * Full-screen layout with a 0.7 dim; errors are logged, not thrown, so some views may stay
     * null.
     */
    private fun initMultiTaskLoading() {
        try {
            setContentView(R.layout.business_loading_layout)
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            window?.setDimAmount(0.7f)
            ivLoadingAnim = findViewById(R.id.ivLoadingAnim)
            mProgressBar = findViewById(R.id.progressBar)
            rvTipList = findViewById(R.id.rvTipList)
            tvSynthesisTip = findViewById(R.id.tvSynthesisTip)
            tvProgress = findViewById(R.id.tvProgress)
            ivProgress = findViewById(R.id.iv_progress)
            tvLoadingTitle = findViewById(R.id.tvLoadingTitle)
            tvSynthesisDefaultTip = findViewById(R.id.tvSynthesisDefaultTip)
            if (loadingTitleText.isNotEmpty()) tvLoadingTitle?.text = loadingTitleText
            if (isShowBottomTip) {
                tvSynthesisDefaultTip?.text = "耐心是创造美好作品的关键，精彩只差一步。"
            } else {
                tvSynthesisDefaultTip?.text = "合成中请勿锁屏或切换到其他应用"
            }
            if (isShowBottomTipStatus) {
                tvSynthesisDefaultTip?.visibility = View.VISIBLE
            } else {
                tvSynthesisDefaultTip?.visibility = View.GONE
            }
            setupRecyclerView()
            startRotationAnimation()
        } catch (e: Exception) {
            e.printStackTrace()
            YOneLogger.e("BusinessLoadingDialog --> initMultiTaskLoading error=$e")
        }
    }

    /**
     * Wrap-content layout with a 0.5 dim; only four views are looked up here, and only tip
     * visibility is applied, not the tip text.
     */
    private fun initSingleLoading() {
        try {
            setContentView(R.layout.business_single_loading_layout)
            window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            window?.setDimAmount(0.5f)
            ivLoadingAnim = findViewById(R.id.ivLoadingAnim)
            tvLoadingTitle = findViewById(R.id.tvLoadingTitle)
            ivProgress = findViewById(R.id.iv_progress)
            tvSynthesisDefaultTip = findViewById(R.id.tvSynthesisDefaultTip)

            // 设置标题
            if (loadingTitleText.isNotEmpty()) tvLoadingTitle?.text = loadingTitleText

            if (isShowBottomTipStatus) {
                tvSynthesisDefaultTip?.visibility = View.VISIBLE
            } else {
                tvSynthesisDefaultTip?.visibility = View.GONE
            }
            startRotationAnimation()
        } catch (e: Exception) {
            e.printStackTrace()
            YOneLogger.e("BusinessLoadingDialog --> initSingleLoading error=$e")
        }
    }

    /**
     * The stored choice is reapplied on the next multi-task inflation; the current view is updated
     * if one exists.
     */
    fun setBottomDefaultTip(isShow: Boolean) {
        isShowBottomTip = isShow
        if (isShow) {
            tvSynthesisDefaultTip?.text = "耐心是创造美好作品的关键，精彩只差一步。"
        } else {
            tvSynthesisDefaultTip?.text = "合成中请勿锁屏或切换到其他应用"
        }
    }

    fun setDialogTitle(content: String) {
        loadingTitleText = content
        tvLoadingTitle?.text = content
    }

    fun setSynthesisDefaultTipShow(isShow: Boolean) {
        this.isShowBottomTipStatus = isShow
        tvSynthesisDefaultTip?.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    /**
     * Missing keys give -1 and return early; a value that is not an integer makes toInt throw; "2"
     * and "5" set the first row's text to "(2/5)".
     */
    fun updateTargetItemProgress(map: HashMap<String, String>) {
        // 修改业务状态的进度
        val currentIndex = map[PARAMS_ONE]?.toInt() ?: -1
        val totalNum = map[PARAMS_TWO]?.toInt() ?: -1
        if (currentIndex < 0 || totalNum < 0) return
        // 修改第一项的业务状态文字
        mBusinessLoadingAdapter?.updateTargetText(0, "($currentIndex/$totalNum)")
    }

    fun setSynthesisTip(tip: String) {
        tvSynthesisTip?.text = tip
    }

    /**
     * The list is held, not copied, so dismiss clears the caller's list; null becomes an empty
     * list and selects the single layout.
     */
    fun showMultiLoading(list: MutableList<BusinessLoadingItem>?) {
        loadingTaskList = list ?: mutableListOf()
        resetProgress()
        show()
    }

    /**
     * Full turn every 3 seconds, repeated without end, started again on each layout inflation.
     */
    private fun startRotationAnimation() {
        // 从0度旋转到360度
        val rotation = ObjectAnimator.ofFloat(ivLoadingAnim, "rotation", 0f, 360f)
        rotation.duration = 3000 // 设置动画时长为3秒
        rotation.repeatCount = ValueAnimator.INFINITE // 无限循环
        rotation.interpolator = LinearInterpolator() // 匀速动画
        rotation.start()
    }

    /**
     * Errors from switching layouts or showing are logged, and the dialog may then not appear.
     */
    override fun show() {
        try {
            switchDialog()
            super.show()
        } catch (e: Exception) {
            YOneLogger.e(e)
        }
    }

    /**
     * resetProgress runs first so the old adapter is dropped before initMultiTaskLoading creates
     * the one that receives the task list.
     */
    private fun switchDialog() {
        resetProgress()
        if (loadingTaskList.isEmpty()) {
            this.initSingleLoading()
        } else {
            this.initMultiTaskLoading()
        }
        if (loadingTaskList.isNotEmpty()) {
            mBusinessLoadingAdapter?.setData(loadingTaskList)
        }
    }

    /**
     * The window closes before references are released; isShowBottomTipStatus is not reset.
     */
    override fun dismiss() {
        super.dismiss()
        try {
            releaseDialogRes()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun releaseDialogRes() {
        loadingTitleText = ""
        isShowBottomTip = false
        this.resetProgress()
        loadingTaskList.clear()
        mProgressBar = null
        rvTipList = null
        tvSynthesisTip = null
        tvProgress = null
        ivLoadingAnim = null
        mBusinessLoadingAdapter = null
    }

    /**
     * Left empty so the back key cannot close the dialog.
     */
    override fun onBackPressed() {
        // 禁止返回键
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // 消耗触摸事件，避免穿透底部
        return true
    }

    private fun isMainThread(): Boolean {
        return context.mainLooper.isCurrentThread
    }

    private fun runOnUiThread(action: () -> Unit) {
        if (isMainThread()) {
            action()
        } else {
            Handler(context.mainLooper).post {
                action()
            }
        }
    }

    /**
     * Map keys read by updateTargetItemProgress.
     */
    companion object {
        const val PARAMS_ONE = "PARAMS_ONE"
        const val PARAMS_TWO = "PARAMS_TWO"
        const val PARAMS_THREE = "PARAMS_THREE"
    }
}
