/*
 * Holds one process-wide ExoPlayer for audio and relays its events to a single replaceable
 * ExoPlayerListener. initializePlayer must run first; until then play, pause, stop and setVolume
 * do nothing, and isPlaying reports false. releasePlayer drops both listener and player, after
 * which initializePlayer can build a fresh one. Control methods discard any Throwable instead of
 * passing it on.
 */
package com.zentazo.edit_platform.util

import android.net.Uri
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.veltatix.base.utils.Utils

class ExoPlayerManager private constructor() {

    companion object {
        @Volatile
        private var instance: ExoPlayerManager? = null

        @JvmStatic
        fun getInstance(): ExoPlayerManager {
            // Double-checked locking: the volatile read skips the lock once set, and the second
            // check inside synchronized stops two racing threads from each creating an instance.
            return instance ?: synchronized(this) {
                instance ?: ExoPlayerManager().also { instance = it }
            }
        }
    }

    private var player: ExoPlayer? = null
    /**
     * Read at every event, so assigning a new listener redirects later callbacks and null drops
     * them.
     */
    var listener: ExoPlayerListener? = null

    /**
     * 初始化播放器
     */
    fun initializePlayer() {
        // Repeat calls keep the existing player and its one registered relay instead of adding
        // another.
        if (player == null) {
            // 创建 ExoPlayer 时传入 Context
            player = ExoPlayer.Builder(Utils.getApp().applicationContext)
                .build()

            // 配置音频属性
            val audioAttributes = AudioAttributes.Builder()
                .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
                .setUsage(C.USAGE_MEDIA)
                .build()
            // Passing true lets the player handle audio focus itself for this media usage.
            player?.setAudioAttributes(audioAttributes, true)

            // 添加播放器事件监听
            player?.addListener(object : Player.Listener {
                override fun onPlaybackStateChanged(playbackState: Int) {
                    listener?.onPlaybackStateChanged(playbackState)
                }

                override fun onPlayerError(error: PlaybackException) {
                    listener?.onPlayerError(error)
                }

                override fun onIsPlayingChanged(isPlaying: Boolean) {
                    listener?.onIsPlayingChanged(isPlaying)
                }
            })
        }
    }

    /**
     * 播放指定音频
     * @param uri 音频文件的 URI
     */
    fun play(uri: Uri) {
        try {
            player?.let {
                val mediaItem = MediaItem.fromUri(uri)
                // Replaces whatever item was loaded, so each call starts the new URI from its
                // beginning.
                it.setMediaItem(mediaItem)
                it.prepare()
                it.play()
            }
        } catch (e: Throwable) {
        }
    }

    /**
     * 暂停播放
     */
    fun pause() {
        try {
            player?.pause()
        } catch (e: Throwable) {
        }
    }

    /**
     * 停止播放
     */
    fun stop() {
        try {
            player?.stop()
        } catch (e: Throwable) {
        }
    }

    /**
     * 释放播放器资源
     */
    fun releasePlayer() {
        try {
            // 在置空 player 前清理 listener
            listener = null
            player?.release()
            player = null
        } catch (e: Throwable) {
        }
    }

    /**
     * 检查播放器是否正在播放
     */
    fun isPlaying(): Boolean {
        return player?.isPlaying ?: false
    }

    /**
     * 设置播放器音量
     * @param volume 音量大小（0.0f 到 1.0f）
     */
    fun setVolume(volume: Float) {
        try {
            player?.volume = volume
        } catch (e: Throwable) {
        }
    }
}
