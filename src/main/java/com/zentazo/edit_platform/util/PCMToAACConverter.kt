package com.zentazo.edit_platform.util

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import com.veltatix.base.utils.YOneLogger
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.math.min

class PCMToAACConverter {
    private val status_init="status_init"
    private val status_busy="status_busy"
    private var TIMEOUT_US = 0
    private val AUDIO_MIME_TYPE = "audio/mp4a-latm"
    private val SAMPLE_RATE = 44100
    private val CHANNEL_COUNT = 1
    private val BIT_RATE = 128000
    private val BUFFER_SIZE=2048
    private var codec: MediaCodec?=null
    private var format: MediaFormat?=null

    private var presentationTimeUs = 0L
    private var status=status_init

    /**
     * 初始化编码器
     */
    fun initCodec(){
        try {
            status=status_busy

            codec=MediaCodec.createEncoderByType(AUDIO_MIME_TYPE)
            format=MediaFormat.createAudioFormat(AUDIO_MIME_TYPE, SAMPLE_RATE, CHANNEL_COUNT)
            format?.apply {
                setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE)
                setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
                // Limits each input buffer to 1 MB, far above the 2048-byte chunks that are
                // queued.
                setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 1024 * 1024) // 1MB buffer size
            }
            codec?.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            codec?.start()
            presentationTimeUs = 0
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Encode PCM data to AAC format, and append to output file as writer.
     *
     * @param outputFile Output file that the encoded AAC data will be appended to.
     * @param pcmData PCM data to be encoded.
     */
    @Throws(IOException::class)
    fun convertPCMToAAC(outputFile: File?, pcmData: ByteArray) {

        if (outputFile == null) {
            status=status_init
            throw IllegalArgumentException("Output file cannot be null")
        }
        var elapsedTimeMs = 0L
        val bufferInfo = MediaCodec.BufferInfo()
        // Opened in append mode, so successive calls extend the same file.
        FileOutputStream(outputFile, true).use { fos ->
            var pcmDataOffset = 0
            while (pcmDataOffset < pcmData.size) {
                // TIMEOUT_US is 0, so dequeues never wait. With no free input buffer, the outer
                // loop simply polls again.
                val dequeueInputBufferIndex = codec?.dequeueInputBuffer(TIMEOUT_US.toLong()) ?: -1
                if (dequeueInputBufferIndex >= 0) {
                    val inputBuffer = codec?.getInputBuffer(dequeueInputBufferIndex)
                    inputBuffer?.clear()

                    // Copy PCM data to the input buffer.
                    val bytesToRead = min((BUFFER_SIZE), pcmData.size - pcmDataOffset)
                    // Samples are counted as two bytes each (16-bit mono), so 2048 bytes make 1024
                    // samples.
                    val sampleCount = (bytesToRead / 2).toLong()
                    // Uses the running presentation time, which advances by the duration of each
                    // queued chunk and carries over between calls until initCodec resets it.
                    val sampleTimeUs = presentationTimeUs
                    inputBuffer?.put(pcmData, pcmDataOffset, bytesToRead)
                    val bytesReadPerSecond = SAMPLE_RATE / 1000 // SAMPLE_RATE divided by 1000 (integer division)
                    // Integer division throughout: 44100 / 1000 = 44, and 2048 / 44 = 46, so each
                    // full chunk adds 46000.
                    elapsedTimeMs += (bytesToRead / bytesReadPerSecond) * 1000
                    pcmDataOffset += bytesToRead
                    presentationTimeUs += sampleCount * 1000000L / SAMPLE_RATE
                    codec?.queueInputBuffer(dequeueInputBufferIndex, 0, bytesToRead, sampleTimeUs, 0)
                }

                var hasOutputBuffer = codec != null
                var dequeueOutputBufferIndex = codec?.dequeueOutputBuffer(bufferInfo, TIMEOUT_US.toLong()) ?: -1
                // Drains every output buffer ready after each input chunk, adding an ADTS header
                // to each one before writing.
                while (hasOutputBuffer && dequeueOutputBufferIndex >= 0) {
                    val outputBuffer = codec?.getOutputBuffer(dequeueOutputBufferIndex)
                    val outputData = ByteArray(bufferInfo.size)
                    outputBuffer!!.get(outputData)
                    outputBuffer.clear()

                    // Write AAC data to the output file.
                    val adtsHeader = createADTSHeader( outputData.size)
                    val adtsData = ByteArray(adtsHeader.size + outputData.size)
                    adtsHeader.copyInto(adtsData, 0, 0, adtsHeader.size)
                    outputData.copyInto(adtsData, adtsHeader.size, 0, outputData.size)

                    if ((bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                        fos.write(adtsData)
                    }

                    // Released only after its bytes are copied out, since the codec may reuse the
                    // buffer afterwards.
                    codec?.releaseOutputBuffer(dequeueOutputBufferIndex, false)
                    if (codec != null) {
                        dequeueOutputBufferIndex = codec?.dequeueOutputBuffer(bufferInfo, TIMEOUT_US.toLong()) ?: -1
                        hasOutputBuffer = true
                    } else {
                        hasOutputBuffer = false
                    }
                }
            }
            fos.close()
        }
    }



    /**
     * 释放资源
     */
    fun release(){
        try {
            codec?.stop()
            codec?.release()
        }catch (e:Exception){
            YOneLogger.e(e)
        }finally {
            // Runs even if stop or release throws.
            status=status_init
        }
    }

    /**
     * 创建ADTS头部，用于将AAC数据写入ADTS文件
     * @param aacLength AAC数据长度
     * @return ADTS头部数据
     */
    private fun createADTSHeader(aacLength: Int): ByteArray {
        // packetLen counts the 7 header bytes. Example: 300 AAC bytes give 307, written as 0 in
        // the top 2 bits, 38 in the next 8 bits and 3 in the low 3 bits.
        val packetLen = aacLength + 7 // 7 bytes for the ADTS header
        val profile = 1 // AAC LC (Low Complexity), written as object type minus one
        // Must match SAMPLE_RATE; changing the rate requires changing this index as well.
        val freqIdx = 4 // 44.1 kHz

        return byteArrayOf(
            0xFF.toByte(), 0xF9.toByte(), // syncword (0xFFF), MPEG-2 (1), Layer (0), protection absent (1)
            ((profile shl 6) + (freqIdx shl 2) + (CHANNEL_COUNT shr 2)).toByte(), // profile (2 bits), sampling frequency index (4 bits), private bit (1 bit)
            (((CHANNEL_COUNT and 3) shl 6) + (packetLen shr 11)).toByte(), // channel configuration (2 bits), original/copy (1 bit), home (1 bit), copyrighted (1 bit), copyright start (1 bit), packet length (2 bits)
            ((packetLen and 0x7FF) shr 3).toByte(), // packet length (8 bits)
            (((packetLen and 7) shl 5) + 0x1F).toByte(), // packet length (3 bits), buffer fullness (11 bits)
            0xFC.toByte() // buffer fullness (continued), number of AAC frames (2 bits)
        )
    }
}
