/*
 * Opens the draft editor activity on a copy of a 4 s video and drives it through its own views:
 * the play button, touches on the track strip, the voice toggle and an audio drag and split. After
 * each step it checks the engine's current timeline, the SDK objects behind it and the track
 * views, and each check must agree. Every touch is followed by idling the main looper so posted
 * work lands before the asserts. Positions map to strip x through the pixel-per-microsecond
 * helper, measured from the centre of the strip.
 */
package com.veltatix.myvideo.activity;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsVideoClip;
import com.veltatix.engine.EditorEngine;
import com.veltatix.engine.bean.MeicamAudioClip;
import com.veltatix.engine.bean.MeicamAudioTrack;
import com.veltatix.engine.bean.MeicamTimeline;
import com.veltatix.engine.bean.MeicamVideoClip;
import com.veltatix.engine.command.AudioCommand;
import com.veltatix.engine.command.AudioTrackCommand;
import com.veltatix.engine.command.TimelineCommand;
import com.veltatix.myvideo.R;
import com.veltatix.myvideo.ui.bean.ITrackClip;
import com.veltatix.myvideo.ui.bean.ThumbnailClip;
import com.veltatix.myvideo.util.PixelPerMicrosecondUtil;
import com.veltatix.myvideo.util.TrackViewDataHelper;
import com.veltatix.myvideo.view.MYEditorTimeLine;
import com.veltatix.myvideo.view.MYEditorTimelineTrackView;
import com.veltatix.player.fragment.VideoFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The draft editor opened on a real 4 s video: each edit made through its own views is read back
 * from the engine's timeline (MeicamTimeline and the SDK's NvsTimeline) and from the track views.
 */
@RunWith(RobolectricTestRunner.class)
public class DraftEditActivityTest {
    /**
     * The source clip's length in microseconds, 4 s.
     */
    private static final long FILE_DURATION = 4_000_000;
    private ActivityController<DraftEditActivity> controller;
    private DraftEditActivity activity;
    private MYEditorTimeLine trackLine;
    /**
     * The first child of the strip's first child; taps and handle drags are sent to it.
     */
    private View mainTrack;

    @Before
    public void open() throws Exception {
        // Copies the resource into the app's files directory, overwriting any earlier copy, so the
        // activity gets a real file path through its "selectPath" extra.
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
        try (InputStream in = getClass().getResourceAsStream("/media/clip.mp4")) {
            Files.copy(in, video.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DraftEditActivity.class)
                .putExtra("selectPath", video.getAbsolutePath());
        controller = Robolectric.buildActivity(DraftEditActivity.class, intent).setup();
        activity = controller.get();
        // Runs work the activity posted during setup before its views are looked up.
        idle();
        trackLine = activity.findViewById(R.id.edit_timeline);
        mainTrack = ((ViewGroup) trackLine.getChildAt(0)).getChildAt(0);
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Read again on every call, so the checks see whatever timeline the engine holds at that
     * moment.
     */
    private static MeicamTimeline timeline() {
        return EditorEngine.getInstance().getCurrentTimeline();
    }

    private static MeicamVideoClip mainClip() {
        return timeline().getVideoTrack(0).getVideoClip(0);
    }

    private ThumbnailClip shownClip() {
        return (ThumbnailClip) trackLine.findMainTrackClip(0);
    }

    /** x on the main track strip of a timeline position. */
    private float x(long position) {
        // Position 0 lies at the strip's horizontal centre; for example, on a 1000 px wide strip
        // 500_000 maps to 500 plus the pixel length of half a second.
        return trackLine.getWidth() / 2f + PixelPerMicrosecondUtil.durationToLength(position);
    }

    private void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Every event is sent a third of the way down the strip, with no meta state.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, trackLine.getHeight() / 3f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    /**
     * The midpoint move splits the drag into two steps rather than one jump.
     */
    private void drag(View view, float fromX, float toX) {
        touch(view, MotionEvent.ACTION_DOWN, fromX);
        touch(view, MotionEvent.ACTION_MOVE, (fromX + toX) / 2);
        touch(view, MotionEvent.ACTION_MOVE, toX);
        touch(view, MotionEvent.ACTION_UP, toX);
    }

    private void tap(long position) {
        touch(mainTrack, MotionEvent.ACTION_DOWN, x(position));
        touch(mainTrack, MotionEvent.ACTION_UP, x(position));
    }

    /**
     * The time label is the first child of the operation bar, shown as "elapsed/total".
     */
    private String timeText() {
        return ((TextView) ((ViewGroup) activity.findViewById(R.id.edit_operation_view)).getChildAt(0)).getText().toString();
    }

    private static long position() {
        return EditorEngine.getInstance().getCurrentTimelinePosition();
    }

    @Test
    public void opensTheVideoPlaysStopsAndSeeksWhenTheTimelineIsScrolled() {
        assertEquals(1, timeline().getVideoTrack(0).getClipCount());
        assertEquals(FILE_DURATION, timeline().getDuration());
        assertEquals(FILE_DURATION, timeline().getObject().getDuration());
        assertEquals(FILE_DURATION, shownClip().getTrimOut());
        assertEquals(mainClip().getFilePath(), shownClip().getAssetPath());
        assertNull(trackLine.findMainTrackClip(1));
        VideoFragment preview = (VideoFragment) activity.getSupportFragmentManager().findFragmentById(R.id.edit_preview_view);
        assertTrue(preview.getLiveWindow().isShown());
        // With the playhead at 0, the label reads 0 of 4 s.
        assertEquals("00:00/00:04", timeText());

        View play = ((ViewGroup) activity.findViewById(R.id.edit_operation_view)).getChildAt(1);
        play.performClick();
        assertEquals(NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK, NvsStreamingContext.getInstance().getStreamingEngineState());
        // Advances the clock 2.1 s while playing; the position must pass 2 s and the strip must
        // scroll by exactly the pixel length of that position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(position() >= 2_000_000);
        assertEquals("00:02/00:04", timeText());
        assertEquals(PixelPerMicrosecondUtil.durationToLength(position()), trackLine.getChildAt(0).getScrollX());
        // A second click stops playback, and 500 ms later the position has not moved.
        play.performClick();
        assertEquals(NvsStreamingContext.STREAMING_ENGINE_STATE_STOPPED, NvsStreamingContext.getInstance().getStreamingEngineState());
        long stoppedAt = position();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(stoppedAt, position());

        // A finger moving right from 40% to 60% of the width scrolls the strip back, so the scroll
        // is less than at the stop point, and the engine seeks to the time of the new scroll.
        drag(trackLine, trackLine.getWidth() * 0.4f, trackLine.getWidth() * 0.6f);
        int scrollX = trackLine.getChildAt(0).getScrollX();
        assertTrue(scrollX < PixelPerMicrosecondUtil.durationToLength(stoppedAt));
        assertEquals(PixelPerMicrosecondUtil.lengthToDuration(scrollX), position());
        // After a further 500 ms the track view's scroll must match the strip's.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        MYEditorTimelineTrackView trackView = activity.findViewById(R.id.editor_track_view);
        assertEquals(scrollX, trackView.getHorizontalScrollX());
    }

    @Test
    public void trimsTheHeadAndTheTailOfTheMainClipWithTheHandles() {
        // Tapping the middle of the clip selects it, which the handle drags below depend on.
        tap(FILE_DURATION / 2);
        int halfSecond = PixelPerMicrosecondUtil.durationToLength(500_000);
        // Grabs 5 px left of the clip's start and drags right by half a second: the head is
        // trimmed by 0.5 s, the clip still starts at 0, and 4 s becomes 3.5 s.
        drag(mainTrack, x(0) - 5, x(0) - 5 + halfSecond);
        MeicamVideoClip clip = mainClip();
        NvsVideoClip sdkClip = clip.getObject();
        assertEquals(500_000, clip.getTrimIn());
        assertEquals(500_000, sdkClip.getTrimIn());
        assertEquals(0, clip.getInPoint());
        assertEquals(3_500_000, timeline().getDuration());
        assertEquals(3_500_000, timeline().getObject().getDuration());
        assertEquals(500_000, shownClip().getTrimIn());
        assertEquals(3_500_000, shownClip().getOutPoint());

        // Grabs 5 px past the new end at 3.5 s and drags left by half a second: trimOut goes from
        // 4 s to 3.5 s, trimIn stays at 0.5 s, and the timeline becomes 3 s.
        drag(mainTrack, x(3_500_000) + 5, x(3_500_000) + 5 - halfSecond);
        assertEquals(3_500_000, clip.getTrimOut());
        assertEquals(3_500_000, sdkClip.getTrimOut());
        assertEquals(500_000, sdkClip.getTrimIn());
        assertEquals(3_000_000, timeline().getDuration());
        assertEquals(3_000_000, timeline().getObject().getDuration());
        assertEquals(3_500_000, shownClip().getTrimOut());
        assertEquals(3_000_000, shownClip().getOutPoint());
    }

    @Test
    public void togglesTheOriginalVoiceOfTheMainTrack() {
        // The strip's third child is the voice toggle; each click flips the main clip between
        // volume 0 and 1 in the model, in the SDK gain and in the shown clip.
        TextView voice = (TextView) trackLine.getChildAt(2);
        voice.performClick();
        assertEquals(0f, mainClip().getVolume(), 0);
        assertEquals(0f, mainClip().getObject().getVolumeGain().leftVolume, 0);
        assertEquals(0f, shownClip().getVolume(), 0);
        voice.performClick();
        assertEquals(1f, mainClip().getVolume(), 0);
        assertEquals(1f, mainClip().getObject().getVolumeGain().rightVolume, 0);
        assertEquals(1f, shownClip().getVolume(), 0);
    }

    @Test
    public void selectsTheClipOnTheMainTrack() {
        VideoFragment preview = (VideoFragment) activity.getSupportFragmentManager().findFragmentById(R.id.edit_preview_view);
        View window = preview.getLiveWindow();
        // Before any tap, the centre of the preview is outside any clip operation box.
        assertTrue(!preview.insideVideoClipOperationBox(window.getWidth() / 2, window.getHeight() / 2));
        tap(FILE_DURATION / 2);
        assertSame(trackLine.findMainTrackClip(0), trackLine.getMainSelectedClip());
        assertTrue(preview.insideVideoClipOperationBox(window.getWidth() / 2, window.getHeight() / 2));
        // Tapping the selected clip again clears the selection and takes the box away.
        tap(FILE_DURATION / 2);
        assertNull(trackLine.getMainSelectedClip());
        assertTrue(!preview.insideVideoClipOperationBox(window.getWidth() / 2, window.getHeight() / 2));
    }

    @Test
    public void anAudioClipDroppedOnAnEmptyRowGetsANewTrackAndASplitFadesOnlyAtItsEnds() {
        // Puts an audio clip of the same file on a new audio track, then gives it 0.5 s fades at
        // both ends.
        MeicamAudioClip sound = AudioTrackCommand.addAudioClip(TimelineCommand.appendAudioTrack(timeline()), mainClip().getFilePath(), 0, 0, FILE_DURATION);
        AudioCommand.setFadeInDuration(sound, 500_000);
        AudioCommand.setFadeOutDuration(sound, 500_000);
        // Dropping the clip on row 1, which does not exist yet, at 1 s must create a second audio
        // track and move the clip there, now spanning 1 s to 5 s.
        activity.dragEnd(TrackViewDataHelper.getInstance().getTrackData("audio").get(0).get(0), 1, 1_000_000, true);
        assertEquals(2, timeline().getAudioTrackCount());
        MeicamAudioTrack row = timeline().getAudioTrack(1);
        assertEquals(1, row.getClipCount());
        assertEquals(1_000_000, row.getAudioClip(0).getInPoint());
        assertEquals(1_000_000 + FILE_DURATION, row.getAudioClip(0).getOutPoint());

        // Splitting at 3 s keeps the fade-in only on the head and the fade-out only on the tail;
        // the head's fade-out and the tail's fade-in are 0 both in the model and in the SDK
        // objects.
        assertTrue(AudioTrackCommand.splitClip(row, 0, 3_000_000));
        MeicamAudioClip head = row.getAudioClip(0);
        MeicamAudioClip tail = row.getAudioClip(1);
        assertEquals("500000 0 0 500000", head.getFadeInDuration() + " " + head.getFadeOutDuration() + " " + tail.getFadeInDuration() + " " + tail.getFadeOutDuration());
        assertEquals(0, tail.getObject().getFadeInDuration());
        assertEquals(0, head.getObject().getFadeOutDuration());
    }
}
