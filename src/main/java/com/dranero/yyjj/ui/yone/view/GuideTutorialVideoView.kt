/*
 * Hosts an ExoPlayer-backed PlayerView whose overlay buttons play, pause, close and toggle full
 * screen, and lets the whole view be dragged inside its parent while not in full screen. Play and
 * pause requests go through private helpers that update isPlayer, drive the player and notify the
 * optional GuideTutorialPlayerCallback, so a listener sees each transition. Size and position are
 * applied by replacing layoutParams with FrameLayout.LayoutParams margins, so the view expects a
 * FrameLayout parent. A drag is detected in onInterceptTouchEvent and then carried out in onTouch,
 * which share lastX, lastY and isDragging. Detaching from the window releases the player, after
 * which ExoPlayer cannot be used again.
 */
package com.dranero.yyjj.ui.yone.view

import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.dranero.yyjj.R
import com.dranero.yyjj.state.OnSafeClickListener

class GuideTutorialVideoView : ConstraintLayout, View.OnTouchListener {

    private lateinit var playerView: PlayerView
    private lateinit var exoPlayer: ExoPlayer

    private var ivClose: ImageView? = null
    private var ivPlayer: ImageView? = null
    private var ivScale: ImageView? = null
    private var ivPause: ImageView? = null

    private var isFullScreen = false // 是否处于全屏状态
    /**
     * Window-mode size restored when leaving full screen; stored by setVideoSize and again by
     * toggleFullScreen just before expanding.
     */
    private var normalWidth: Int = 0
    private var normalHeight: Int = 0
    /**
     * Set by onInterceptTouchEvent once a gesture passes the move threshold; onTouch reads it to
     * move the view and to suppress the click on release.
     */
    private var isDragging: Boolean = false
    /**
     * Raw screen coordinates of the last handled pointer position, written by both the intercept
     * and the touch handler.
     */
    private var lastX: Float = 0f
    private var lastY: Float = 0f

    /**
     * Written by play, pause and onDetachedFromWindow to mirror the last requested playback state.
     */
    private var isPlayer: Boolean = false

    private var mGuideTutorialPlayerCallback: GuideTutorialPlayerCallback? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        // Attaching to this view makes the layout's children its own, so findViewById can reach
        // player_view.
        LayoutInflater.from(context).inflate(R.layout.guide_tutorial_video_view, this, true)
        playerView = findViewById(R.id.player_view)

        // The buttons are looked up inside playerView; a missing id leaves the field null and
        // every ?. call on it is skipped.
        ivClose = playerView.findViewById(R.id.ivClose)
        ivPlayer = playerView.findViewById(R.id.ivPlayer)
        ivScale = playerView.findViewById(R.id.ivScale)
        ivPause = playerView.findViewById(R.id.ivPause)

        // 创建并设置 ExoPlayer
        exoPlayer = ExoPlayer.Builder(context).build()
        playerView.player = exoPlayer
        // Writes Int.MAX_VALUE milliseconds into PlayerView's private controller timeout; if the
        // field is absent or inaccessible, the stack trace is printed and the default timeout
        // stays.
        try {
            val controllerShowTimeoutMs = PlayerView::class.java.getDeclaredField("controllerShowTimeoutMs")
            controllerShowTimeoutMs.isAccessible = true
            controllerShowTimeoutMs.set(playerView, Int.MAX_VALUE)
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }

        // As its own touch listener, onTouch receives this view's events before onTouchEvent does.
        setOnTouchListener(this) // 设置触摸监听器
        isClickable = true
        isFocusable = true

        ivScale?.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                toggleFullScreen()
            }
        })
        ivClose?.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                pause()
                // Icon swap is posted to the UI queue: the play button is shown and the pause
                // button hidden.
                ivPlayer?.post {
                    ivPlayer?.visibility = VISIBLE
                    ivPause?.visibility = GONE
                }
                // Full screen is left before close is reported, so the listener sees window mode
                // restored.
                if (isFullScreen) {
                    // 切换回窗口模式
                    toggleFullScreen()
                }

                mGuideTutorialPlayerCallback?.close()
            }
        })

        ivPlayer?.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                // When already playing, the listener gets a pause before the play; otherwise play
                // is called directly.
                if (exoPlayer.isPlaying) {
                    pause()
                }
                ivPause?.post {
                    ivPause?.visibility = VISIBLE
                    ivPlayer?.visibility = GONE
                }
                play()
            }
        })

        ivPause?.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                // Acts only while playing, so a tap while stopped leaves the icons unchanged.
                if (exoPlayer.isPlaying) {
                    ivPlayer?.post {
                        ivPlayer?.visibility = VISIBLE
                        ivPause?.visibility = GONE
                    }
                    pause()
                }     
            }
        })
    }

    /**
     * prepare starts loading the media but does not begin playback; playback starts from the
     * ivPlayer tap.
     */
    fun setMediaItem(mediaUrl: String) {
        val mediaItem = MediaItem.fromUri(mediaUrl)
        exoPlayer.setMediaItem(mediaItem)
        exoPlayer.prepare()
    }

    private fun play() {
        isPlayer = true
        exoPlayer.play()
        mGuideTutorialPlayerCallback?.play()
    }

    private fun pause() {
        isPlayer = false
        exoPlayer.pause()
        mGuideTutorialPlayerCallback?.pause()
    }

    private fun playPause() {
        // The listener gets playPause first and then a second notice from pause or play.
        mGuideTutorialPlayerCallback?.playPause()
        if (exoPlayer.isPlaying) {
            pause()
        } else {
            play()
        }
    }

    private fun release() {
        mGuideTutorialPlayerCallback?.release()
        exoPlayer.release()
    }

    /**
     * Centers the view and records the size as window mode; e.g. screen 1080x1920 with 720x405
     * gives margins 180 and 757 (1515 / 2 truncated).
     */
    fun setVideoSize(width: Int, height: Int) {
        val displayMetrics = context.resources.displayMetrics
        val screenWidth = displayMetrics.widthPixels
        val screenHeight = displayMetrics.heightPixels

        normalWidth = width
        normalHeight = height

        val params = FrameLayout.LayoutParams(width, height)
        params.leftMargin = (screenWidth - width) / 2
        params.topMargin = (screenHeight - height) / 2

        this.layoutParams = params
    }

    /**
     * Fits the given width/height ratio into the screen; e.g. 1080x1920 with ratio 1.78: 1080 /
     * 1.78 ≈ 607 fits under 1920, so the result is 1080x607 with top margin (1920 - 607) / 2 =
     * 656.
     */
    fun resizeView(aspectRatio: Float) {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)

        val screenWidth = displayMetrics.widthPixels
        val screenHeight = displayMetrics.heightPixels

        val widthBasedOnScreen = screenWidth / aspectRatio
        val heightBasedOnScreen = screenHeight * aspectRatio

        val newWidth: Int
        val newHeight: Int

        if (widthBasedOnScreen <= screenHeight) {
            newWidth = screenWidth
            newHeight = widthBasedOnScreen.toInt()
        } else {
            newHeight = screenHeight
            newWidth = heightBasedOnScreen.toInt()
        }

        // 设置最大限制
        val finalWidth = newWidth.coerceAtMost(screenWidth)
        val finalHeight = newHeight.coerceAtMost(screenHeight)

        val params = FrameLayout.LayoutParams(finalWidth, finalHeight)
        params.leftMargin = (screenWidth - newWidth) / 2
        params.topMargin = (screenHeight - newHeight) / 2

        this.layoutParams = params
    }

    fun toggleFullScreen() {
        // Returning through setVideoSize re-centers the view instead of restoring any dragged
        // position.
        if (isFullScreen) {
            // 切换回窗口模式
            ivScale?.setBackgroundResource(R.mipmap.icon_gudie_tutorial_scale_big)
            setVideoSize(normalWidth, normalHeight)
        } else {
            // 切换到全屏模式
            ivScale?.setBackgroundResource(R.mipmap.icon_gudie_tutorial_scale_small)
            // The current measured size is captured here so that leaving full screen restores it;
            // MATCH_PARENT params carry no margins.
            normalWidth = width
            normalHeight = height
            this.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
        }
        isFullScreen = !isFullScreen // 切换状态
    }

    // 触摸事件处理
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return super.onTouchEvent(event)
    }

    // 拦截事件
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // Dragging is disabled in full screen, so events pass to the children unchanged.
        if (isFullScreen) {
            // 全屏状态下不拦截事件
            return super.onInterceptTouchEvent(ev)
        }
        when (ev?.action) {
            MotionEvent.ACTION_DOWN -> {
                // Intercept returns false on ACTION_DOWN, so children still receive the press.
                lastX = ev.rawX
                lastY = ev.rawY
                isDragging = false // 重置拖动状态
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = Math.abs(ev.rawX - lastX)
                val dy = Math.abs(ev.rawY - lastY)
                // Once either axis moves more than 10 px from the down point, returning true takes
                // the rest of the gesture from the child and routes it to onTouch.
                if (dx > 10 || dy > 10) { // 超过阈值
                    isDragging = true // 设置拖动状态为true
                    return true // 拦截后续的触摸事件
                }
            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    // 悬停事件处理
    override fun onInterceptHoverEvent(event: MotionEvent?): Boolean {
        return super.onInterceptHoverEvent(event)
    }

    // 实现 onTouch 方法以处理拖动
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.rawX
                lastY = event.rawY
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                if (isDragging) {
                    val dx = event.rawX - lastX
                    val dy = event.rawY - lastY
                    // Cast holds because every layoutParams set in this class is a
                    // FrameLayout.LayoutParams.
                    val params = layoutParams as MarginLayoutParams
                    val screenWidth = context.resources.displayMetrics.widthPixels
                    val screenHeight = context.resources.displayMetrics.heightPixels
                    val newLeft = params.leftMargin + dx
                    val newTop = params.topMargin + dy

                    // 确保新位置不超出可视区域底部
                    if (newTop.toInt() + height > screenHeight) {
                        return true // 不移动
                    }
                    // Keeps the view on screen; e.g. screen width 1080 and view width 720 limit
                    // leftMargin to 0..360.
                    params.leftMargin = newLeft.toInt().coerceIn(0, screenWidth - width)
                    params.topMargin = newTop.toInt().coerceIn(0, screenHeight - height)

                    layoutParams = params
                    lastX = event.rawX
                    lastY = event.rawY
                    return true
                }
            }
            MotionEvent.ACTION_UP -> {
                // A release without a drag counts as a tap and fires performClick.
                if (!isDragging) {
                    // 处理点击事件
                    performClick()
                }
                isDragging = false // 重置拖动状态
                return false // 返回false以允许其他事件处理
            }
        }
        return false
    }

    // 处理点击事件
    override fun performClick(): Boolean {
        return super.performClick()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        // onVisibilityChanged also fires when an ancestor changes, so hiding any parent resets the
        // icons, pauses and leaves full screen.
        if (View.GONE == visibility) {
            ivPlayer?.post {
                ivPlayer?.visibility = VISIBLE
                ivPause?.visibility = GONE
            }
            pause()

            if (isFullScreen) {
                toggleFullScreen()
            }
        }
        super.onVisibilityChanged(changedView, visibility)
    }

    override fun onDetachedFromWindow() {
        // Flags are reset and pause notifies the listener before release notifies it again and
        // frees the player; isFullScreen is cleared without restoring window-mode layout.
        isFullScreen = false
        isPlayer = false
        pause()
        super.onDetachedFromWindow()
        release()
    }

    fun setPlayerListener(guideTutorialPlayerCallback: GuideTutorialPlayerCallback) {
        mGuideTutorialPlayerCallback = guideTutorialPlayerCallback
    }

    /**
     * Every method has an empty default body, so an implementer overrides only the events it
     * needs.
     */
    interface GuideTutorialPlayerCallback {
        // 播放/暂停切换
        fun playPause() {}

        // 播放
        fun play() {}

        // 暂停
        fun pause() {}

        // 释放播放器
        fun release() {}

        // 关闭播放器
        fun close() {}
    }

}
