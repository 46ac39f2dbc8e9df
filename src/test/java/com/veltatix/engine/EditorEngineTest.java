/*
 * Uses the editor's video engine singleton on real media resources: it reads duration, dimensions
 * and file type from a video, a 4K video and an image. It then builds a timeline from one clip,
 * compiles it to a file while an observer on the callback manager records progress and completion,
 * and drives the main looper until completion arrives. The output must be byte-identical to the
 * source and must read back with the same duration. Times are in microseconds, so 4_000_000 is the
 * clip's 4 s.
 */
package com.veltatix.engine;

import android.os.Looper;

import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsSize;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsVideoResolution;
import com.veltatix.base.bean.MediaData;
import com.veltatix.engine.bean.MeicamTimeline;
import com.veltatix.engine.observer.EngineCallbackObserver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.Hashtable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video engine as the editor uses it: file information read from real files, and a compile. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorEngineTest {
    /**
     * Gives each test a fresh directory that is deleted afterwards, so compiled output never
     * carries over.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Only the path is set; the engine reads everything else from the file itself.
     */
    private static MediaData media(String name) throws Exception {
        MediaData mediaData = new MediaData();
        mediaData.setPath(new File(EditorEngineTest.class.getResource("/media/" + name).toURI()).getPath());
        return mediaData;
    }

    /**
     * Comparing the two sizes as a single "WxH" string puts both dimensions into any failure
     * message; stream 0 is the first video stream.
     */
    private static void assertSize(int width, int height, NvsAVFileInfo info) {
        NvsSize size = info.getVideoStreamDimension(0);
        assertEquals(width + "x" + height, size.width + "x" + size.height);
    }

    @Test
    public void readsRealFilesAndCompilesAPlayableFile() throws Exception {
        EditorEngine engine = EditorEngine.getInstance();
        MediaData clip = media("clip.mp4");
        assertEquals(4_000_000, engine.getFileDuration(clip));
        assertSize(320, 240, engine.getFileInfo(clip));
        assertSize(3840, 2160, engine.getFileInfo(media("clip-4k.mp4")));
        NvsAVFileInfo image = engine.getFileInfo(media("image.jpg"));
        assertEquals(NvsAVFileInfo.AV_FILE_TYPE_IMAGE, image.getAVFileType());
        assertSize(640, 480, image);

        // A timeline built from the one 320x240 clip takes that clip's resolution.
        MeicamTimeline timeline = engine.createTimeline(Collections.singletonList(clip));
        NvsVideoResolution resolution = timeline.getVideoResolution();
        assertEquals("320x240", resolution.imageWidth + "x" + resolution.imageHeight);
        // One-element arrays let the anonymous observer write results that the test method can
        // then read.
        int[] progress = {-1};
        boolean[] completed = {false};
        EngineCallbackManager.get().registerCallbackObserver(new EngineCallbackObserver() {
            @Override
            public boolean isActive() {
                return true;
            }

            @Override
            public void onCompileProgress(NvsTimeline t, int value) {
                progress[0] = value;
            }

            @Override
            public void onCompileCompleted(NvsTimeline t, boolean isCanceled) {
                completed[0] = !isCanceled;
            }
        });
        File out = new File(folder.getRoot(), "out/compiled.mp4");
        // Compiles the whole timeline, from 0 to its duration, into the temporary folder; the call
        // itself must report success.
        assertTrue(engine.compileTimeline(timeline, 0, timeline.getDuration(), out.getPath(), 256, 1080, 2, 2336, new Hashtable<>()));
        // Advances the main looper 100 ms at a time for at most 100 rounds, about 10 s of looper
        // time, and stops early once completion is seen.
        for (int i = 0; i < 100 && !completed[0]; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(completed[0]);
        // Progress must end at 100, the value last reported before completion.
        assertEquals(100, progress[0]);
        assertArrayEquals(Files.readAllBytes(new File(clip.getPath()).toPath()), Files.readAllBytes(out.toPath()));
        MediaData compiled = new MediaData();
        compiled.setPath(out.getPath());
        // Reading the compiled file back must give the source's 4 s, just as the source did.
        assertEquals(4_000_000, engine.getFileDuration(compiled));
    }
}
