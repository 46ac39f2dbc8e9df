/*
 * Keeps a single MediaPlayer, which is created lazily, reused across tracks and driven from a
 * main-looper Handler. setCurrentMusic resets the player and prepares it asynchronously. A
 * startPlay before preparation only sets a flag that the prepared callback honours. Playing starts
 * a self-reposting task that converts the position to microseconds, enforces the trim-out and
 * feeds the listener. stopPlay, the error callback and destroyPlayer cancel that task, and
 * startPlay cancels it before reposting, so at most one polling chain runs.
 */
package com.zentazo.edit_platform.util;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.veltatix.base.utils.Utils;
import com.veltatix.base.utils.YOneLogger;

/**
 * One shared MediaPlayer for music previews. Plays the current music's trim range and reports
 * the position (µs) every 100 ms; with loop on it starts over at the trim-in, else it stops at
 * the trim-out.
 */
public final class AudioPlayer {

    private static final long POSITION_INTERVAL_MS = 100;

    public interface OnPlayListener {
        void onMusicPlay();

        void onMusicStop();

        /** Position in the file, in microseconds. */
        void onGetCurrentPos(int time);
    }

    private static volatile AudioPlayer sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mMediaPlayer;
    private AudioUtil.MusicInfo mCurrentMusic;
    private OnPlayListener mPlayListener;
    private boolean mLoop;
    /**
     * True only from onPrepared until the next reset, error or release; seeks, volume changes and
     * starts reach MediaPlayer only while it is set.
     */
    private boolean mPrepared;
    /**
     * Holds a start requested before preparation finished; stopPlay and loading another track
     * clear it.
     */
    private boolean mPlayWhenPrepared;
    private float mVolume = 1f;

    private final Runnable mPositionTask = new Runnable() {
        @Override
        public void run() {
            if (mMediaPlayer == null || !mPrepared || !mMediaPlayer.isPlaying()) {
                return;
            }
            // MediaPlayer reports milliseconds; e.g. 2,345 ms becomes 2,345,000 µs, the unit of
            // the trim values.
            long positionUs = mMediaPlayer.getCurrentPosition() * 1000L;
            long trimOut = mCurrentMusic == null ? 0 : mCurrentMusic.getTrimOut();
            // A trim-out of 0 enforces no end here; otherwise the check runs only every 100 ms, so
            // playback can pass the trim-out by about one interval.
            if (trimOut > 0 && positionUs >= trimOut) {
                if (mLoop) {
                    seekPosition(mCurrentMusic.getTrimIn());
                } else {
                    stopPlay();
                    return;
                }
            }
            if (mPlayListener != null) {
                mPlayListener.onGetCurrentPos((int) positionUs);
            }
            // The task reposts itself; once the player is no longer playing, the check at the top
            // ends the chain.
            mHandler.postDelayed(this, POSITION_INTERVAL_MS);
        }
    };

    private AudioPlayer() {
    }

    public static AudioPlayer getInstance() {
        if (sInstance == null) {
            synchronized (AudioPlayer.class) {
                if (sInstance == null) {
                    sInstance = new AudioPlayer();
                }
            }
        }
        return sInstance;
    }

    public void setPlayListener(OnPlayListener listener) {
        mPlayListener = listener;
    }

    /**
     * Loads the music (the player is reset); loop: start over at the trim-in when the trim-out
     * is reached.
     */
    public void setCurrentMusic(AudioUtil.MusicInfo music, boolean loop) {
        // Stopping first cancels polling and calls onMusicStop, even if nothing was playing.
        stopPlay();
        mCurrentMusic = music;
        mLoop = loop;
        mPrepared = false;
        mPlayWhenPrepared = false;
        if (music == null || TextUtils.isEmpty(music.getFilePath())) {
            return;
        }
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build());
        } else {
            // reset returns the reused player to its idle state, which setDataSource requires.
            mMediaPlayer.reset();
        }
        mMediaPlayer.setOnPreparedListener(mp -> {
            mPrepared = true;
            // Applies any volume set before preparation and starts from the trim-in; e.g. trimIn
            // 1,500,000 µs seeks to 1,500 ms.
            mp.setVolume(mVolume, mVolume);
            mp.seekTo((int) (mCurrentMusic.getTrimIn() / 1000));
            if (mPlayWhenPrepared) {
                startPlay();
            }
        });
        // Handles reaching the end of the file, e.g. when the trim-out equals the duration and the
        // 100 ms poll has not caught it; with loop on it rewinds and restarts.
        mMediaPlayer.setOnCompletionListener(mp -> {
            if (mLoop && mCurrentMusic != null) {
                seekPosition(mCurrentMusic.getTrimIn());
                startPlay();
            } else {
                stopPlay();
            }
        });
        mMediaPlayer.setOnErrorListener((mp, what, extra) -> {
            YOneLogger.e("AudioPlayer", "error " + what + "/" + extra);
            mPrepared = false;
            mHandler.removeCallbacks(mPositionTask);
            if (mPlayListener != null) {
                mPlayListener.onMusicStop();
            }
            // Returning true marks the error as handled, so MediaPlayer does not then call the
            // completion listener.
            return true;
        });
        try {
            String path = music.getFilePath();
            if (path.startsWith("content://")) {
                mMediaPlayer.setDataSource(Utils.getApp(), Uri.parse(path));
            } else {
                mMediaPlayer.setDataSource(path);
            }
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            YOneLogger.e("AudioPlayer", "cannot open " + music.getFilePath() + ": " + e);
            // With no current music, later startPlay calls do nothing.
            mCurrentMusic = null;
            if (mPlayListener != null) {
                mPlayListener.onMusicStop();
            }
        }
    }

    /**
     * Plays; before the music is prepared it starts once prepared.
     */
    public void startPlay() {
        if (mMediaPlayer == null || mCurrentMusic == null) {
            return;
        }
        if (!mPrepared) {
            mPlayWhenPrepared = true;
            return;
        }
        mMediaPlayer.start();
        // Removing before posting keeps a repeated startPlay from running two polling chains.
        mHandler.removeCallbacks(mPositionTask);
        mHandler.post(mPositionTask);
        if (mPlayListener != null) {
            mPlayListener.onMusicPlay();
        }
    }

    /**
     * Pauses and goes back to the trim-in.
     */
    public void stopPlay() {
        mPlayWhenPrepared = false;
        mHandler.removeCallbacks(mPositionTask);
        if (mMediaPlayer != null && mPrepared) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            }
            if (mCurrentMusic != null) {
                // Rewinds to the trim-in so the next startPlay plays the trim range from its
                // start.
                mMediaPlayer.seekTo((int) (mCurrentMusic.getTrimIn() / 1000));
            }
        }
        if (mPlayListener != null) {
            mPlayListener.onMusicStop();
        }
    }

    /** Position in microseconds. */
    public void seekPosition(long positionUs) {
        if (mMediaPlayer != null && mPrepared) {
            // Integer division to milliseconds: 1,234,567 µs seeks to 1,234 ms. Calls made before
            // preparation are dropped.
            mMediaPlayer.seekTo((int) (positionUs / 1000));
        }
    }

    /** Volume 0..1. */
    public void setMusicVoleme(float volume) {
        // Clamped and stored so onPrepared applies it to a later track; e.g. 1.5 becomes 1 and
        // -0.2 becomes 0.
        mVolume = Math.max(0f, Math.min(1f, volume));
        if (mMediaPlayer != null && mPrepared) {
            mMediaPlayer.setVolume(mVolume, mVolume);
        }
    }

    public void destroyPlayer() {
        mHandler.removeCallbacks(mPositionTask);
        if (mMediaPlayer != null) {
            // After release the field is nulled, so the next setCurrentMusic builds a new player;
            // the listener is kept and gets no onMusicStop.
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPrepared = false;
        mPlayWhenPrepared = false;
        mCurrentMusic = null;
    }
}
