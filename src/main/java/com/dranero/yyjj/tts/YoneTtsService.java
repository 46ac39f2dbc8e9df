// Plain speech engine stand-in (no voice is synthesised): YOnePlayer asks for the TextToSpeech
// engine of the app's own package, and this is it. It "speaks" any text as a 16 kHz mono tone whose
// length follows the text, MS_PER_CHAR ms per character, so a synthesised file (a WAV written by
// the framework) is as long as the text would take to say. As the speech service does, it leaves
// the time of each spoken character (its front end) under the request's "yone-uuid" in MMKV, where
// TTSAudioProcessor reads the words of the captions.
package com.dranero.yyjj.tts;

import android.media.AudioFormat;
import android.speech.tts.SynthesisCallback;
import android.speech.tts.SynthesisRequest;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeechService;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.tencent.mmkv.MMKV;
import com.zentazo.edit_platform.util.MMKVS;

public class YoneTtsService extends TextToSpeechService {
    public static final int MS_PER_CHAR = 250;
    static final int SAMPLE_RATE = 16000;

    private String[] language = {"zho", "CHN", ""};

    @Override
    protected int onIsLanguageAvailable(String lang, String country, String variant) {
        return TextToSpeech.LANG_COUNTRY_AVAILABLE;
    }

    @Override
    protected String[] onGetLanguage() {
        return language;
    }

    @Override
    protected int onLoadLanguage(String lang, String country, String variant) {
        language = new String[]{lang, country == null ? "" : country, variant == null ? "" : variant};
        return TextToSpeech.LANG_COUNTRY_AVAILABLE;
    }

    @Override
    protected void onStop() {
    }

    @Override
    protected void onSynthesizeText(SynthesisRequest request, SynthesisCallback callback) {
        String text = request.getCharSequenceText() != null ? request.getCharSequenceText().toString() : request.getText();
        int chars = text == null ? 0 : text.codePointCount(0, text.length());
        String uuid = request.getParams().getString("yone-uuid");
        if (uuid != null && chars > 0) {
            JSONArray words = new JSONArray();
            for (int i = 0, c = 0; i < text.length(); i += Character.charCount(text.codePointAt(i)), c++) {
                words.add(JSONObject.of("word", new String(Character.toChars(text.codePointAt(i))),
                        "start_time", c * MS_PER_CHAR / 1000.0, "end_time", (c + 1) * MS_PER_CHAR / 1000.0));
            }
            MMKV mmkv = MMKVS.getMmkv();
            mmkv.encode(uuid, JSONObject.of("frontend", JSONObject.of("words", words).toJSONString()).toJSONString());
            String listed = mmkv.decodeString("yone-uuid");
            JSONArray uuids = listed == null ? new JSONArray() : JSON.parseArray(listed);
            uuids.add(uuid);
            mmkv.encode("yone-uuid", uuids.toJSONString());
        }
        if (callback.start(SAMPLE_RATE, AudioFormat.ENCODING_PCM_16BIT, 1) != TextToSpeech.SUCCESS) {
            return;
        }
        long samples = (long) chars * MS_PER_CHAR * SAMPLE_RATE / 1000;
        byte[] buffer = new byte[Math.max(2, callback.getMaxBufferSize() / 2 * 2)];
        for (long written = 0; written < samples; ) {
            int n = (int) Math.min(buffer.length / 2, samples - written);
            for (int i = 0; i < n; i++) {
                // A quiet 440 Hz tone.
                short value = (short) (2000 * Math.sin(2 * Math.PI * 440 * (written + i) / SAMPLE_RATE));
                buffer[2 * i] = (byte) value;
                buffer[2 * i + 1] = (byte) (value >> 8);
            }
            if (callback.audioAvailable(buffer, 0, n * 2) != TextToSpeech.SUCCESS) {
                return;
            }
            written += n;
        }
        callback.done();
    }
}
