/*
 * Turns a block of text and a list of media items into a timed edit. The media become the editor
 * source, and each clip is trimmed to an equal share of a duration derived from the text length.
 * The text is cut into 14-character chunks, and each chunk becomes a one-second caption. process
 * drives every step in order. The timeline is retimed before the single slice is marked, because
 * the slice end is read from the timeline duration. Each chunk is recorded both as a text
 * description in the slice and as a caption clip, and the two are linked by track, clip index and
 * uid before styling is applied.
 */
package com.dranero.yyjj.ui.yone.kit.common.hotnews

import android.text.TextUtils
import com.dranero.yyjj.ui.yone.util.MediaUtils
import com.dranero.yyjj.ui.yone.util.toMediaData
import com.veltatix.base.utils.secondsToMicroseconds
import com.veltatix.base.utils.YOneLogger
import com.veltatix.engine.bean.MeicamCaptionClip
import com.veltatix.engine.command.CaptionCommand
import com.veltatix.engine.command.VideoClipCommand
import com.veltatix.engine.util.ColorUtil
import com.zentazo.edit_business.base.AbstractProcessor
import com.zentazo.edit_platform.YOneTransferCore
import com.zentazo.edit_platform.YoneEditorContext

class GenerateTextProcessor(val mEditContext: YoneEditorContext,
                            val text: String,
                            val list: MutableList<MediaUtils.MediaVO>) :
    AbstractProcessor() {

    companion object {
        const val TAG = "generate-text-processor"
    }

    override fun processorName(): String {
        return TAG
    }

    override fun process(): String {
        // Reading speed is fixed at 14 characters per second, so a 28-character text gives 2.0
        // seconds, which is then converted to microseconds.
        val totalDuration = calculateTime(text.length, 14).secondsToMicroseconds()
        mEditContext.setEditorSource(list.toMediaData())
        val textList = splitStringByLength(text, 14)
        // Each media item gets an equal share of the total; with 2 items and a 2-second total,
        // each clip targets 1 second.
        val videoDuration = totalDuration / list.size
        YOneLogger.e("generate-text-processor  totalDuration=$totalDuration  videoDuration=$videoDuration")
        //调整视频时长
        val videoTrack = mEditContext.coreTimeLine.getVideoTrack(0)
        for (index in 0 until videoTrack.clipCount) {
            val videoClip = videoTrack.getVideoClip(index)
            // This is the difference between the target and the clip's current length. A 3-second
            // clip aiming for 1 second gives -2 seconds, so trimOut moves back by 2 seconds, while
            // a shorter clip gets a positive value that extends it. updateInAndOutPoint then
            // refreshes the clip's timeline positions after the trim.
            val resetLength = videoDuration - (videoClip.outPoint - videoClip.inPoint)
            VideoClipCommand.setTrimOut(
                videoClip,
                videoClip.trimOut + resetLength,
                true
            )
            VideoClipCommand.updateInAndOutPoint(videoClip)
        }
        //添加切片标志
        mEditContext.sliceSign.clearAll()
        val ySilce = mEditContext.sliceSign.addYOneSlice()
        ySilce.sliceStartIndex = 0
        ySilce.sliceEndIndex = mEditContext.coreTimeLine.duration
        mEditContext.sliceSign.getSlicesList().add(ySilce)
        val textSignInfo = ySilce.sliceText
        //生成片段文字
        val captionTrack = mEditContext.coreTimeLine.addStickCaptionTrack(mEditContext.coreTimeLine.stickerCaptionTrackCount)
        mEditContext.supply.signCaptionTrackIndex = captionTrack.index

        // Each chunk gets its own one-second window: chunk 0 covers 0 to 1 s, chunk 1 covers 1 to
        // 2 s, and so on. These windows do not depend on the video duration computed above.
        var startTime: Long = 0
        var endTime = 1L.secondsToMicroseconds()
        val everyTextDuration = 1L.secondsToMicroseconds()
        textList.forEachIndexed { index, s ->
            // 创建文字描述，并映射出对应的字幕
            val desc = textSignInfo.buildDesc(textSignInfo.sliceNameIndex, "", s, "", "", startTime, endTime)
            desc.autoMuxSpeaker = "1"
            desc.trackIndex = 0
            desc.logicStartTime = startTime
            desc.logicEndTime = endTime
            desc.attachRoleInfo("1")
            textSignInfo.addTextSlice(desc)
            //init info
            val captionClip = mEditContext.editorEngine.addCaption(
                removePunctuation(s),
                startTime,
                endTime,
                captionTrack,
                false,
                1,
                true
            )
            // The window advances only after addCaption, and buildDesc before it, have used the
            // current start and end values.
            startTime = endTime
            endTime += everyTextDuration
            captionClip.cutTxtIndex = captionClip.index
            captionClip.type = "caption"
            captionClip.logicUid = index
            // The description's track, clip index and uid are overwritten with the caption's real
            // values so that the text sign and the caption point at each other. logicUid is the
            // chunk's position in textList.
            desc.trackIndex = captionClip.trackIndex
            desc.clipIndex = captionClip.index
            desc.clipUid = captionClip.logicUid
            desc.isTextAdd = true
            mEditContext.txtSign.run {
                addTextDesc(desc, true)
                addCaptionClip(captionClip, false)
            }
            // Styling runs only after the description and caption are registered with txtSign.
            applyCaptionStyle(captionClip)
        }
        // Progress and success are reported once the loop over textList has finished, and the
        // processor name is returned as the result.
        onEndProgress()
        onProcessSuccess()
        return processorName()
    }

    private fun isOverLen(word: String): Boolean {
        return word.length >= 11
    }

    private fun removePunctuation(input: String): String {
        // Strips every punctuation mark, symbol and whitespace character, so "Hi, there!" becomes
        // "Hithere".
        val punctuationRegex = "[\\p{P}\\p{S}\\s]".toRegex()

        // 移除识别语义中的标点符号
        return punctuationRegex.replace(input, "")
    }

    /**
     * Cuts input into consecutive pieces of at most length characters, so 30 characters with
     * length 14 give pieces of 14, 14 and 2. Empty input, or a length of zero or less, gives an
     * empty list.
     */
    private fun splitStringByLength(input: String, length: Int): List<String> {
        val result = mutableListOf<String>()

        if (length > 0) {
            var start = 0
            while (start < input.length) {
                val end = (start + length).coerceAtMost(input.length)
                val substring = input.substring(start, end)
                result.add(substring)
                start = end
            }
        }

        return result
    }

    /**
     * Copies the default text style onto a caption through the engine. Captions made by process
     * have type "caption", so they take the shared captionStyle rather than a per-caption style.
     * Bold, italic and underline are turned on only when the style's flag is above zero and are
     * otherwise set to false. Scale is fixed at 1.1 on both axes, and outline width is fixed at
     * 6.6.
     */
    private fun applyCaptionStyle(curCaption: MeicamCaptionClip) {
        //设置默认样式对象
        val curCaptionStyle: YOneTransferCore.YOneTxtStyle = if ("txt" == curCaption.type) {
            mEditContext.txtCaption.getTxtStyle(curCaption)
        } else {
            mEditContext.txtCaption.captionStyle
        }
        val styId = mEditContext.txtCaption.getTxtBoxStyleId()
        YOneLogger.e("GenerateTextProcessor --- $curCaption------applyCaptionStyle------------curCaption:$styId")
        curCaption.styleId = mEditContext.txtCaption.getTxtBoxStyleId()

        val mEngine = mEditContext.editorEngine

        //生成的字幕对象，要赋值粗体
        if (curCaptionStyle.bold > 0) {
            // When bold is on, the caption's current value is passed as the old value. The off
            // branch passes false for both old and new values.
            mEngine.changeCaptionParam(curCaption, CaptionCommand.PARAM_IS_BOLD, curCaption.isBold, curCaptionStyle.bold > 0)
        } else {
            mEngine.changeCaptionParam(curCaption, CaptionCommand.PARAM_IS_BOLD, false, curCaptionStyle.bold > 0)
        }
        CaptionCommand.setParam(curCaption, CaptionCommand.PARAM_SCALE_X, 1.1f)
        CaptionCommand.setParam(curCaption, CaptionCommand.PARAM_SCALE_Y, 1.1f)
        //外描边宽度
        val oldwidht: Float = curCaption.outlineWidth
        YOneLogger.e("GenerateTextProcessor --- $curCaption------2-------cx------------oldwidht:" + oldwidht)
        mEngine.changeCaptionParam(curCaption, CaptionCommand.PARAM_OUTLINE_WIDTH, oldwidht, 6.6f)
        //生成的字幕对象，要赋值斜体
        if (curCaptionStyle.italitic > 0) {
            mEngine.changeCaptionParam(curCaption, CaptionCommand.PARAM_IS_ITALIC, curCaption.isItalic, curCaptionStyle.italitic > 0)
        } else {
            mEngine.changeCaptionParam(curCaption, CaptionCommand.PARAM_IS_ITALIC, false, curCaptionStyle.italitic > 0)
        }
        //生成的字幕对象，要复制下划线
        if (curCaptionStyle.underline > 0) {
            mEngine.changeCaptionParam(
                curCaption,
                CaptionCommand.PARAM_IS_UNDERLINE,
                curCaption.isUnderLine,
                curCaptionStyle.underline > 0
            )
        } else {
            mEngine.changeCaptionParam(curCaption, CaptionCommand.PARAM_IS_UNDERLINE, false, curCaptionStyle.underline > 0)
        }
        //生成的字幕对象，要赋值字体颜色
        if (curCaptionStyle.color != 0) {
            //设置字体的颜色
            val colorValueWithAlpha = ColorUtil.intColorToHexString(curCaptionStyle.color)
            if (!TextUtils.isEmpty(colorValueWithAlpha)) {
                val color = ColorUtil.stringColorToColor(colorValueWithAlpha)
                mEngine.changeCaptionParam(curCaption, CaptionCommand.PARAM_TEXT_COLOR, curCaption.textColor, color)
            }
        }
        // A style without a font path resets the caption's font path to an empty string.
        if (curCaptionStyle.fontPath != null && curCaptionStyle.fontPath.isNotEmpty()) {
            //设置原始字幕字体路径，用来修改字幕字体
            val originFontPath = curCaption.fontPath
            mEditContext.editorEngine.changeCaptionParam(
                curCaption,
                CaptionCommand.PARAM_FONT_PATH,
                originFontPath,
                curCaptionStyle.fontPath
            )
        } else {
            mEditContext.editorEngine.changeCaptionParam(curCaption, CaptionCommand.PARAM_FONT_PATH, "", "")
        }
    }

    /**
     * Returns the seconds needed to read totalWords at wordsPerSecond, so 20 characters at 14 per
     * second gives about 1.43.
     */
    private fun calculateTime(totalWords: Int, wordsPerSecond: Int): Double {
        return totalWords.toDouble() / wordsPerSecond
    }

}
