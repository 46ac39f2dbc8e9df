package com.dranero.yyjj.tts;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.ParcelFileDescriptor;
import android.speech.tts.TextToSpeech;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowParcelFileDescriptor;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric puts its own recorder in place of every TextToSpeech; this shadow (named in
 * robolectric.properties) lets the framework's TextToSpeech run instead, and hands it the app's
 * speech engine (YoneTtsService) when it binds the engine's service, as the system would.
 */
@Implements(TextToSpeech.class)
public class SpeechEngine {
    @RealObject
    private TextToSpeech real;

    /** The system's speech manager binds the engine's service; here the engine binds it itself. */
    @Implementation
    protected void __constructor__(Context context, Executor executor, TextToSpeech.OnInitListener listener, String engine,
                                   String packageName, boolean useFallback, boolean isSystem) {
        bind();
        Shadow.invokeConstructor(TextToSpeech.class, real, ClassParameter.from(Context.class, context),
                ClassParameter.from(Executor.class, executor), ClassParameter.from(TextToSpeech.OnInitListener.class, listener),
                ClassParameter.from(String.class, engine), ClassParameter.from(String.class, packageName),
                ClassParameter.from(boolean.class, useFallback), ClassParameter.from(boolean.class, false));
    }

    /** The engine's service takes over the file the request hands it, by its descriptor's number. */
    @Implements(ParcelFileDescriptor.class)
    public static class Descriptors extends ShadowParcelFileDescriptor {
        private static final Map<Integer, ParcelFileDescriptor> DETACHED = new ConcurrentHashMap<>();
        @RealObject
        private ParcelFileDescriptor descriptor;

        private boolean detached;

        @Implementation
        protected int detachFd() {
            detached = true;
            DETACHED.put(getFd(), descriptor);
            return getFd();
        }

        /** A detached descriptor's close leaves the file open for its new owner. */
        @Override
        @Implementation
        protected void close() throws IOException {
            if (!detached) {
                super.close();
            }
        }

        @Implementation
        protected static ParcelFileDescriptor adoptFd(int fd) {
            return new ParcelFileDescriptor(DETACHED.remove(fd));
        }
    }

    private static void bind() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE).setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, YoneTtsService.class),
                Robolectric.setupService(YoneTtsService.class).onBind(intent));
    }
}
