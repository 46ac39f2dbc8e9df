/*
 * Applies the stored volume settings to the clips of the current timeline. Clips on audio track 0
 * get the speaker volume, and clips on audio track 1 get the music volume. Each clip touched sends
 * one progress step, and calculateProgressTotal supplies the expected total as a clip count. After
 * both tracks, progress is ended and success is reported at once, and process returns an empty
 * string.
 */
package com.dranero.yyjj.ui.yone.kit.auto_mux_edit.processor

import com.meicam.sdk.NvsStreamingContext
import com.veltatix.base.utils.YOneLogger
import com.veltatix.engine.bean.CommonData
import com.veltatix.engine.bean.MeicamAudioTrack
import com.veltatix.engine.command.AudioCommand
import com.veltatix.engine.command.AudioTrackCommand
import com.zentazo.edit_business.base.AbstractProcessor
import com.zentazo.edit_platform.YoneEditorContext
import com.zentazo.edit_platform.util.AudioUtil
import kotlin.math.min

class ChangeRoleDbuBgMusicProcessor(private val mEditContext: YoneEditorContext) : AbstractProcessor() {
    override fun process(): String {
        val audioTrack = mEditContext.editorEngine.currentTimeline.getAudioTrack(0)
        audioTrack?.let {
            for (i in 0 until it.clipCount) {
                onLogicProgress()
                it.getAudioClip(i)?.apply {
                    // speakerVolumn is converted by CommonData.getVolumnSize rather than divided
                    // directly.
                    volume = CommonData.getVolumnSize(mEditContext.speakerInfo.speakerVolumn)
                }
            }
        }
        val musicTrack = mEditContext.editorEngine.currentTimeline.getAudioTrack(1)
        musicTrack?.apply {
            if (this.clipCount > 0) {
                for (i in 0 until clipCount) {
                    onLogicProgress()
                    getAudioClip(i)?.apply {
                        // musicVolumn is treated as a percentage, so 80 gives 0.8f.
                        volume = mEditContext.musicInfo.musicVolumn / 100.0f
                    }
                }
            }
        }
        // Ends progress and reports success even when a track is missing or has no clips.
        onEndProgress()
        onProcessSuccess()
        return ""
    }


    private fun doBgMusic(
            mEditorContext: YoneEditorContext,
        bgMusicInfo: AudioUtil.MusicInfo,
        startTime: Long,
        endTime: Long,
        bgAudioTrack: MeicamAudioTrack
    ) {
        val duration = endTime - startTime
        try {
            YOneLogger.e("${bgMusicInfo.trimOut}.......doBgMusic.....startDuration:${startTime}-----endSliceDuration:${endTime}")
            val bgAudioClip = AudioTrackCommand.addAudioClip(
                bgAudioTrack, bgMusicInfo.filePath, startTime, bgMusicInfo.trimIn, min(duration, bgMusicInfo.trimOut)
            )
            if (bgAudioClip != null) {
                val info = NvsStreamingContext.getInstance().getAVFileInfo(bgMusicInfo.filePath)
                if (info != null) {
                    bgAudioClip.originalDuration = info.duration
                }else{
                    YOneLogger.e(".......doBgMusic.....nvsAVFileInfo is null")
                }
                AudioCommand.setParam(bgAudioClip, AudioCommand.PARAM_AUDIO_TYPE, 3)
                AudioCommand.setParam(bgAudioClip, AudioCommand.PARAM_DRAW_TEXT, "bg audio$startTime")
                YOneLogger.e(".......doBgMusic.....volumn:${mEditorContext.musicInfo.musicVolumn}------transfer:${mEditorContext.musicInfo.musicVolumn / 100.0f}")
                bgAudioClip.volume = mEditorContext.musicInfo.musicVolumn / 100.0f
            } else {
                YOneLogger.e("bgAudioClip null error")
            }
        } catch (e: Exception) {
            YOneLogger.e(" ----- ${javaClass.name}" + "doBgMusic --> $e")
        }
    }

    var index = 0

    private fun onLogicProgress() {
        onProgress()
    }

    /**
     * Sums the clip counts of every audio track into the index field and returns that sum as the
     * progress total.
     */
    override fun calculateProgressTotal(): Int {
        val audioTrackCount = mEditContext.editorEngine.currentTimeline.audioTrackCount
        for (i in 0 until  audioTrackCount)
            index += mEditContext.editorEngine.currentTimeline.getAudioTrack(i).clipCount
        return index
    }

}
