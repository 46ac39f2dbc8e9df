/*
 * Callback contract through which ExoPlayerManager forwards its player's state changes, errors and
 * play/pause transitions.
 */
package com.zentazo.edit_platform.util

import androidx.media3.common.PlaybackException

interface ExoPlayerListener {
    fun onPlaybackStateChanged(state: Int)
    fun onPlayerError(error: PlaybackException)
    fun onIsPlayingChanged(isPlaying: Boolean)
}
