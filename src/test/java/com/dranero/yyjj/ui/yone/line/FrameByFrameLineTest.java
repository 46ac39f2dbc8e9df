/*
 * Robolectric tests that drive funType 4 through an EditLine: a test media file is made, the line
 * is started and the first video picked, and the test waits for the frame-by-frame dedup node
 * before reading the timeline, tapping the ratio list and export button, and checking the saved
 * file or the failure toast. Each test needs media before start, start before pickFirstVideo, and
 * the node wait before touching the editor context.
 */
package com.dranero.yyjj.ui.yone.line;

import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.ui.yone.kit.common.FrameByFrameDupFlowNode;
import com.dranero.yyjj.ui.yone.kit.common.YoneExportFlowNode;
import com.meicam.sdk.NvsStreamingContext;
import com.veltatix.engine.bean.MeicamAudioClip;
import com.veltatix.engine.bean.MeicamTimeline;
import com.veltatix.engine.bean.MeicamVideoClip;
import com.veltatix.engine.bean.MeicamVideoTrack;
import com.zentazo.edit_platform.YoneEditorContext;
import com.zentazo.lib_base.view.FixedPositionSeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** funType 4: pick a video, frame-by-frame dedup, export at the chosen ratio and resolution. */
@RunWith(RobolectricTestRunner.class)
public class FrameByFrameLineTest {
    /**
     * Rebuilt before every test and stopped after, so no line state carries from one test to the
     * next.
     */
    private EditLine line;

    @Before
    public void signIn() throws Exception {
        line = new EditLine();
    }

    @After
    public void stop() {
        line.stop();
    }

    @Test
    public void dedupsThePickedVideoAndExportsItAtTheChosenRatioAndResolution() throws Exception {
        File clip = line.media("clip.mp4", 4000);
        line.start(4);
        line.pickFirstVideo();
        EditLine.await(() -> line.group().getCurFlowNode() instanceof FrameByFrameDupFlowNode);

        MeicamTimeline timeline = line.group().getEditorContext().getCoreTimeLine();
        MeicamVideoTrack track = timeline.getVideoTrack(0);
        // The home screen took the speed settings from /app/speed/config: a cut every 1.5 s, a
        // speed drawn from 1.1..1.3; 30 ms are dropped from each piece.
        assertEquals(3, track.getClipCount());
        // Expected source lengths in microseconds: the 4 s clip cut every 1.5 s leaves 1.5, 1.5
        // and a 1.0 s remainder, and the loop checks each against its trimmed span minus 30 000.
        long[] lengths = {1_500_000, 1_500_000, 1_000_000};
        for (int i = 0; i < 3; i++) {
            MeicamVideoClip piece = track.getVideoClip(i);
            // Every piece is muted; the sound is carried by the separate audio clip checked after
            // the loop.
            assertEquals(0f, piece.getVolume(), 0f);
            assertEquals(lengths[i] - 30_000, piece.getTrimOut() - piece.getTrimIn());
            assertTrue(piece.getSpeed() >= 1.1 && piece.getSpeed() <= 1.3);
        }
        MeicamAudioClip sound = timeline.getAudioTrack(0).getAudioClip(0);
        assertEquals(clip.getPath(), sound.getFilePath());
        // The audio speed is the 4 s source length over the sped-up timeline's duration, so the
        // original sound spans the whole timeline; a 3.2 s timeline, for example, needs speed
        // 1.25.
        assertEquals(4_000_000.0 / timeline.getDuration(), sound.getSpeed(), 1e-6);
        assertEquals(track.getDuration(), sound.getOutPoint(), 1); // to the microsecond the speed rounds

        // The ratio list shows its six ratios; 9 : 16 is chosen.
        RecyclerView ratios = EditLine.await(() -> {
            // Returning null keeps await polling until the list is shown with more than one child
            // laid out, since child 1 is read and tapped next.
            RecyclerView rv = line.flow.findViewById(R.id.rvVideoRatio);
            return rv.isShown() && rv.getChildCount() > 1 ? rv : null;
        });
        assertEquals(6, ratios.getAdapter().getItemCount());
        TextView nineBySixteen = ratios.getChildAt(1).findViewById(R.id.textView);
        assertEquals("9 : 16", nineBySixteen.getText().toString());
        // Tapping child 1 picks 9 : 16, and idling lets the main looper apply it before the
        // resolution is read.
        ratios.getChildAt(1).performClick();
        EditLine.idle();
        // The 426x240 picture is laid 9 : 16 on its short side.
        assertEquals("240x426", timeline.getVideoResolution().imageWidth + "x" + timeline.getVideoResolution().imageHeight);
        ((FixedPositionSeekBar) line.flow.findViewById(R.id.exportMultiBar)).setTargetPosition(1);
        line.flow.findViewById(R.id.tv_export_btn).performClick();
        // The export counts as done only when exactly one file sits in DCIM/yyjj with the source's
        // byte length, and the byte comparison below then checks it is the same content.
        File out = EditLine.await(() -> {
            File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "yyjj").listFiles();
            return files != null && files.length == 1 && files[0].length() == clip.length() ? files[0] : null;
        });
        assertTrue(line.group().getCurFlowNode() instanceof YoneExportFlowNode);
        // 720p at 9 : 16: 720x1280.
        assertEquals(1280, NvsStreamingContext.getInstance().getCustomCompileVideoHeight());
        assertArrayEquals(Files.readAllBytes(clip.toPath()), Files.readAllBytes(out.toPath()));
        // Half a second after the export shows, the dedup node is let go: its looping preview no
        // longer follows the editor's playback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The private callback list is read by reflection, and an empty list shows no node still
        // listens to the editor's events.
        Field callbacks = YoneEditorContext.class.getDeclaredField("eventCallbackList");
        callbacks.setAccessible(true);
        assertEquals(List.of(), callbacks.get(line.group().getEditorContext()));
    }

    @Test
    public void aFailedExportIsShown() throws Exception {
        line.media("clip.mp4", 4000);
        line.start(4);
        line.pickFirstVideo();
        EditLine.await(() -> line.group().getCurFlowNode() instanceof FrameByFrameDupFlowNode);
        // A file stands where the export's folder should be, so the video can't be written.
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        // createNewFile returns true only when nothing stood at that path, so this also checks the
        // folder did not exist before the file took its place.
        assertTrue(new File(dcim, "yyjj").createNewFile());
        line.flow.findViewById(R.id.tv_export_btn).performClick();
        EditLine.await(() -> "合成失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
