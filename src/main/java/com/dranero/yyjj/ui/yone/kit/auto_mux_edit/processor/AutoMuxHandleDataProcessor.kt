/*
 * Turns the caption slices of the first AI text into editor slices. Runs of consecutive roleType 1
 * descs are gathered into groups of at most 26, and any other desc closes the current run. Descs
 * that share a split mark are merged into the first one that carries it, and the rest are dropped.
 * The groups then replace every slice and AI text in sliceSign. Progress is sent along the way,
 * and success is reported later on the UI thread, while any exception reports failure instead.
 */
package com.dranero.yyjj.ui.yone.kit.auto_mux_edit.processor

import android.text.TextUtils
import com.veltatix.base.utils.ThreadUtils
import com.veltatix.base.utils.YOneLogger
import com.zentazo.edit_business.base.AbstractProcessor
import com.zentazo.edit_platform.YOneTransferCore.YOneAITextDesc
import com.zentazo.edit_platform.YOneTransferCore.YOneSliceSign
import com.zentazo.edit_platform.YoneEditorContext
import java.util.LinkedList
import java.util.UUID

class AutoMuxHandleDataProcessor(private val mEditContext: YoneEditorContext) : AbstractProcessor() {
    override fun process(): String {

        try {
            // Only the first entry of aiTextsList is read. An empty list throws here and ends in
            // the catch, which reports failure.
            val aiText = mEditContext.supply.autoCaptionSign.aiTextsList[0] as YOneSliceSign.YOneAIText
            val textSlices = aiText.getTextSlices()
            val iterator = textSlices.iterator()
            var desc: YOneAITextDesc
            // The key is the map size at insertion, so groups are numbered 0, 1, 2 in the order
            // they close.
            val continuousM: MutableMap<Int, ArrayList<YOneAITextDesc>> = HashMap()
            var currentTextDescList = ArrayList<YOneAITextDesc>()
            val splitCombineDict = aiText.splitCombineDict
            // Holds each split mark already merged, so only the first desc with that mark is kept.
            val tempLastListMap = HashMap<String, LinkedList<YOneAITextDesc>>()
            while (iterator.hasNext()) {
                desc = iterator.next()
                if (desc.autoMuxBean.roleType == 1) {
                    if (!TextUtils.isEmpty(desc.autoMuxSplitMark)) {
                        if (tempLastListMap.containsKey(desc.autoMuxSplitMark)) {
                            // A skipped desc may be the last one, so the open group is flushed
                            // here or it would never be stored.
                            if (!iterator.hasNext() && currentTextDescList.size > 0) {
                                continuousM[continuousM.size] = currentTextDescList
                                currentTextDescList = ArrayList()
                            }
                            continue
                        }
                        // With no list for the mark, the desc is kept unmerged and the mark is not
                        // recorded, so later descs with the same mark are kept too.
                        val splitToCombineList: LinkedList<YOneAITextDesc>? = splitCombineDict[desc.autoMuxSplitMark]
                        if (null != splitToCombineList) {
                            val origStart = desc.start_time
                            var prefix = ""
                            for (piece in splitToCombineList) {
                                if (origStart > piece.start_time) {
                                    if (desc.start_time > piece.start_time) {
                                        desc.start_time = piece.start_time
                                    }
                                    prefix += piece.sliceText
                                }
                                if (desc.end_time < piece.end_time) {
                                    desc.end_time = piece.end_time
                                    desc.autoMuxResetTxt(desc.sliceText + piece.sliceText)
                                }
                            }
                            desc.autoMuxResetTxt("$prefix${desc.sliceText},")
                            tempLastListMap[desc.autoMuxSplitMark!!] = splitToCombineList
                        }
                    }
                    currentTextDescList.add(desc)

                    // A group closes once it holds 26 descs, or at the last desc.
                    if (currentTextDescList.size > 25 || (!iterator.hasNext() && currentTextDescList.size > 0)) {
                        continuousM[continuousM.size] = currentTextDescList
                        currentTextDescList = ArrayList()
                    }
                } else {
                    if (currentTextDescList.size > 0) {
                        continuousM[continuousM.size] = currentTextDescList
                        currentTextDescList = ArrayList()
                    }
                }
            }
            // Progress starts at 40, rises by 1 per built slice up to 100, then jumps to 100.
            var progressValue = 40
            progressHandle?.sendProgress(javaClass.hashCode(), 40)
            // Earlier slices and AI texts are cleared, so only the groups built below remain.
            mEditContext.sliceSign.slicesList.clear()//清空多余多余的无效切片
            mEditContext.sliceSign.aiTextsList.clear()
            var temStartIndex = -1;

            for ((key, value) in continuousM) {
                val sliceItem = mEditContext.sliceSign.addYOneSlice()
                sliceItem.sliceStartIndex = -1
                ++temStartIndex
                sliceItem.sliceIndex = temStartIndex
                var temString = ""
                for ((textDescId, desc) in value.withIndex()) {
                    // sliceStartIndex starts at -1, so the first desc always sets it. After that,
                    // the smallest start_time times 1000 wins.
                    if (sliceItem.sliceStartIndex < 0 || sliceItem.sliceStartIndex > (desc.start_time * 1000)) {
                        sliceItem.sliceStartIndex = (desc.start_time * 1000)
                    }
                    // Takes the largest end_time times 1000, and also replaces any value that is
                    // not above zero.
                    if (sliceItem.sliceEndIndex <= 0 || sliceItem.sliceEndIndex < (desc.end_time * 1000)) {
                        sliceItem.sliceEndIndex = (desc.end_time * 1000)
                    }
                    desc.aiTextIndex = sliceItem.sliceIndex
                    // textDescId restarts at 0 in every slice, and aiTextIndex links the desc back
                    // to its slice.
                    desc.textDescId = textDescId.toLong()
                    temString += desc.sliceText
                    sliceItem.sliceText.addTextSlice(desc)
                }
                // A random UUID with the slice counter appended.
                sliceItem.taskId = "${UUID.randomUUID()}${temStartIndex}"
                sliceItem.sliceText.totalText = (temString)
                mEditContext.sliceSign.slicesList.add(sliceItem)
                progressHandle?.sendProgress(javaClass.hashCode(), minOf(++progressValue, 100))
            }
            progressHandle?.sendProgress(javaClass.hashCode(), 100)
            // Success is posted 500 ms later on the UI thread, after process has already returned.
            ThreadUtils.runOnUiThreadDelayed({
                onProcessSuccess()
            }, 500)
            YOneLogger.e("----tmpAiTextsMap:$continuousM")
        } catch (e: Exception) {
            YOneLogger.e(e)
            YOneLogger.e("----${javaClass.name}" + "process --> ${Unit}")
            onProcessFailed("解析异常")
        }
        return ""
    }
}
