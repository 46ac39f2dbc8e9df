// Plain speech engine stand-in (no voice is synthesised): YOnePlayer asks for the TextToSpeech
// engine of the app's own package, and this is it. It "speaks" any text as a 16 kHz mono tone whose
// length follows the text, MS_PER_CHAR ms per character, so a synthesised file (a WAV written by
// the framework) is as long as the text would take to say. Like a synthesis service it hands back
// the time of each spoken word (here each character), which the dubbing lays as captions.
package com.dranero.yyjj.tts;

import android.media.AudioFormat;
import android.speech.tts.SynthesisCallback;
import android.speech.tts.SynthesisRequest;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeechService;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;
import com.zentazo.edit_platform.tts.TTSRes;
import com.zentazo.edit_platform.util.MMKVS;

import java.util.ArrayList;
import java.util.List;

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
        saveWords(request.getParams().getString("yone-uuid"), text);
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

    /**
     * The request's word times, as the speech processor reads them: the extra JSON (its "frontend"
     * holding the words, in seconds) under the request's id, and the id added to the "yone-uuid"
     * list.
     */
    private static void saveWords(String uuid, String text) {
        if (TextUtils.isEmpty(uuid) || TextUtils.isEmpty(text)) {
            return;
        }
        Gson gson = new Gson();
        MMKV store = MMKVS.getMmkv();
        List<String> uuids = new ArrayList<>();
        if (!TextUtils.isEmpty(store.decodeString("yone-uuid"))) {
            uuids = gson.fromJson(store.decodeString("yone-uuid"), new TypeToken<List<String>>() {
            }.getType());
        }
        uuids.add(uuid);
        TTSRes.InnerTTSFrontEnd frontEnd = new TTSRes.InnerTTSFrontEnd();
        frontEnd.words = new ArrayList<>();
        for (int i = 0, offset = 0; offset < text.length(); i++) {
            TTSRes.InnerTTSWord word = new TTSRes.InnerTTSWord();
            word.word = new String(Character.toChars(text.codePointAt(offset)));
            word.startTime = i * MS_PER_CHAR / 1000.0;
            word.endTime = (i + 1) * MS_PER_CHAR / 1000.0;
            frontEnd.words.add(word);
            offset += word.word.length();
        }
        TTSRes.InnerTTSExtra extra = new TTSRes.InnerTTSExtra();
        extra.frontend = gson.toJson(frontEnd);
        store.encode(uuid, gson.toJson(extra));
        store.encode("yone-uuid", gson.toJson(uuids));
    }
}
