package com.dranero.yyjj.ui.yone.line;

import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.ui.yone.kit.common.ExportPreviewFlowNode;
import com.dranero.yyjj.ui.yone.kit.common.MaterialPreviewFlowNode;
import com.dranero.yyjj.ui.yone.kit.common.MultiEditorFlowNode;
import com.dranero.yyjj.ui.yone.kit.common.YoneExportFlowNode;
import com.dranero.yyjj.ui.yone.kit.common.YoneSpeakerFlowNode;
import com.dranero.yyjj.ui.yone.kit.common.editor.YoneSliceView;
import com.veltatix.engine.bean.MeicamAudioClip;
import com.veltatix.engine.bean.MeicamCaptionClip;
import com.veltatix.engine.bean.MeicamStickerCaptionTrack;
import com.veltatix.engine.bean.MeicamTimeline;
import com.veltatix.engine.bean.MeicamTimelineVideoFxClip;
import com.zentazo.edit_business.MultiActionBarFlowNode;
import com.zentazo.edit_platform.YOneTransferCore;
import com.zentazo.lib_base.eventBus.YOnePostResultDlg;
import com.zentazo.lib_base.view.DialogPoolHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * funTypes 0, 1 and 3: a marked slice of the picked video is heard, the action bar's functions
 * edit the timeline, the speaker reads the captions, the preview exports.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiActionLineTest {
    private EditLine line;

    @Before
    public void signIn() throws Exception {
        line = new EditLine();
    }

    @After
    public void stop() {
        line.stop();
    }

    /** From the preview to the action bar: one slice over the video, heard (one point), "下一步". */
    private File toActionBar(int funType) throws Exception {
        File clip = line.media("clip.mp4", 4000);
        line.start(funType);
        line.pickFirstVideo();
        if (funType == 3) {
            assertEquals("原片原创将按全视频时长扣除点数（每60 s扣除1点），预计扣除1点", line.confirmTip());
        }
        EditLine.await(() -> line.group().getCurFlowNode() instanceof MaterialPreviewFlowNode);
        line.flow.findViewById(R.id.tv_selected_confirm).performClick();
        EditLine.await(() -> line.group().getCurFlowNode() instanceof MultiEditorFlowNode);
        line.flow.findViewById(R.id.iv_slice_add).performClick();
        TextView gain = line.flow.findViewById(R.id.tv_slice_gain_btn);
        gain.performClick();
        line.confirmTip();
        EditLine.await(() -> "下一步".contentEquals(gain.getText()) && !DialogPoolHelper.dialogIsShow());
        assertEquals("片段0第1句。片段0第2句。", line.group().getEditorContext().getSliceSign().getSlicesList().get(0).getSliceText().totalText);
        gain.performClick();
        if (funType == 1) {
            // The slice board again, as its own node: its "下一步" goes on.
            EditLine.await(() -> line.group().getCurFlowNode() instanceof YoneSliceView);
            EditLine.idle();
            line.flow.findViewById(R.id.tv_slice_gain_btn).performClick();
        }
        EditLine.await(() -> line.group().getCurFlowNode() instanceof MultiActionBarFlowNode);
        return clip;
    }

    /** Taps the action bar's function of that title. */
    private void function(String title) {
        RecyclerView functions = line.flow.findViewById(R.id.func_list);
        functions.measure(0, 0);
        functions.layout(0, 0, 1080, 300);
        for (int i = 0; i < functions.getChildCount(); i++) {
            TextView name = functions.getChildAt(i).findViewById(R.id.tv_function_item);
            if (name != null && title.contentEquals(name.getText())) {
                functions.getChildAt(i).performClick();
                EditLine.idle();
                return;
            }
        }
        throw new AssertionError("no function " + title);
    }

    /** The captions of the timeline's caption tracks, "|" after each. */
    private String captions() {
        StringBuilder texts = new StringBuilder();
        for (MeicamStickerCaptionTrack track : line.group().getEditorContext().getCoreTimeLine().getStickerCaptionTrackList()) {
            for (int i = 0; i < track.getClipCount(); i++) {
                if (track.getCaptionStickerClip(i) instanceof MeicamCaptionClip) {
                    texts.append(((MeicamCaptionClip) track.getCaptionStickerClip(i)).getText()).append('|');
                }
            }
        }
        return texts.toString();
    }

    /** The action bar's "完成" with its confirm tip, to the speaker. */
    private void toSpeaker() throws Exception {
        EditLine.await(() -> !DialogPoolHelper.dialogIsShow());
        Thread.sleep(1600); // the button takes one tap in 1.5 s
        line.flow.findViewById(R.id.tv_edit_confirm).performClick();
        assertEquals("确认后下一步将无法进行修改", line.confirmTip());
        EditLine.await(() -> line.group().getCurFlowNode() instanceof YoneSpeakerFlowNode);
    }

    /** The dub tab's confirm with its first voice: the slice's text is spoken into a file and laid on the timeline. */
    private YOneTransferCore.YOneSliceSign.YOneAIText dub() throws Exception {
        // The first voice shows chosen.
        EditLine.await(() -> {
            RecyclerView voices = line.flow.findViewById(R.id.rv_speaker_list);
            return voices.getChildCount() > 0 && voices.getChildAt(0).findViewById(R.id.iv_acotr_speaker_choose).isShown();
        });
        line.flow.findViewById(R.id.fl_confirm_group).performClick();
        YOneTransferCore.YOneSliceSign.YOneAIText spoken = line.group().getEditorContext().getSliceSign().getSlicesList().get(0).getSliceText();
        // The speech engine's service works on its own thread: a busy machine may take a while.
        EditLine.await(() -> spoken.getLocalFile() != null && spoken.getLocalFile().exists() && !DialogPoolHelper.dialogIsShow());
        return spoken;
    }

    /**
     * The export preview, once its door has laid the dedup settings on the recompiled video and
     * put back its captions (the given ones).
     */
    private MeicamTimeline preview(String restored) throws Exception {
        EditLine.await(() -> line.group().getCurFlowNode() instanceof ExportPreviewFlowNode);
        EditLine.await(() -> restored.equals(captions()) && !DialogPoolHelper.dialogIsShow());
        return line.group().getEditorContext().getCoreTimeLine();
    }

    /** The preview's export, and the saved file. */
    private File export() throws Exception {
        line.flow.findViewById(R.id.tv_export_btn).performClick();
        File out = EditLine.await(() -> {
            File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "yyjj").listFiles();
            return files != null && files.length == 1 && files[0].length() > 0 ? files[0] : null;
        });
        assertTrue(line.group().getCurFlowNode() instanceof YoneExportFlowNode);
        return out;
    }

    @Test
    public void createLineCaptionsDubsAndExports() throws Exception {
        File clip = toActionBar(3);
        // Caption edit: the slice's heard lines, saved, become captions on the sign track.
        function("字幕编辑");
        RecyclerView lines = EditLine.await(() -> {
            RecyclerView rv = line.flow.findViewById(R.id.rv_edit_txt);
            return rv != null && rv.isShown() ? rv : null;
        });
        assertEquals(2, lines.getAdapter().getItemCount());
        line.flow.findViewById(R.id.iv_save).performClick();
        EditLine.await(() -> captions().contains("片段0第2句") && !DialogPoolHelper.dialogIsShow());
        MeicamTimeline timeline = line.group().getEditorContext().getCoreTimeLine();
        MeicamStickerCaptionTrack signs = timeline.findStickCaptionTrack(line.group().getEditorContext().getSupply().getSignCaptionTrackIndex());
        assertEquals(2, signs.getClipCount());
        assertEquals("片段0第1句", ((MeicamCaptionClip) signs.getCaptionStickerClip(0)).getText());
        // Caption style: bold, confirmed, goes on every caption.
        function("字幕样式");
        line.flow.findViewById(R.id.tv_font_bold).performClick();
        line.flow.findViewById(R.id.iv_bottom_confirm).performClick();
        EditLine.idle();
        assertTrue(((MeicamCaptionClip) signs.getCaptionStickerClip(1)).isBold());
        // Saved once more, the lines stand once on the timeline.
        function("字幕编辑");
        EditLine.await(() -> line.flow.findViewById(R.id.iv_save) != null && line.flow.findViewById(R.id.iv_save).isShown());
        line.flow.findViewById(R.id.iv_save).performClick();
        // The save lays the captions from the main looper, so each read sees them before or after it.
        EditLine.await(() -> !DialogPoolHelper.dialogIsShow());
        assertEquals("片段-1|片段0第1句|片段0第2句|", captions());
        // New text: a text of the user's own over the whole video.
        function("新增文本");
        line.flow.findViewById(R.id.ll_add_txt).performClick();
        ((TextView) line.flow.findViewById(R.id.et_text_area)).setText("我自己的字幕");
        line.flow.findViewById(R.id.iv_bottom_confirm).performClick();
        line.flow.findViewById(R.id.iv_bottom_confirm).performClick();
        EditLine.idle();
        assertEquals("片段-1|片段0第1句|片段0第2句|我自己的字幕|", captions());
        // The speaker puts the text back: it stands once.
        toSpeaker();
        assertEquals("片段-1|片段0第1句|片段0第2句|我自己的字幕|", captions());
        // The dub tab (no music: "取消").
        line.flow.findViewById(R.id.ll_config_dub_vg).performClick();
        EditLine.idle();
        YOnePostResultDlg music = EditLine.shown(YOnePostResultDlg.class);
        assertEquals("您当前还未选择背景音乐，是否添加?", ((TextView) music.findViewById(R.id.tv_msgContent)).getText().toString());
        music.findViewById(R.id.tv_msg_left).performClick();
        EditLine.idle();
        // The two lines are spoken in one take (the engine: 250 ms a character).
        assertEquals(14 * 250_000, dub().ttsDuration);
        line.confirmBar();
        // The speaker's door recompiled the video and found its one scene; the preview's door put
        // back the caption laid to the voice, and the text.
        assertEquals(4_000_000, preview("片段0第1句|片段0第2句|我自己的字幕|").getDuration());
        assertArrayEquals(Files.readAllBytes(clip.toPath()), Files.readAllBytes(export().toPath()));
    }

    @Test
    public void dedupLineAddsPictureInPictureAndExports() throws Exception {
        File clip = toActionBar(0);
        // Picture-in-picture: the phone's video picked in the float layer goes over the main one.
        function("画中画");
        RecyclerView gallery = EditLine.await(() -> {
            RecyclerView rv = line.flow.findViewById(R.id.rv_media_content);
            return rv != null && rv.isShown() && rv.getChildCount() > 0 ? rv : null;
        });
        gallery.getChildAt(0).performClick();
        EditLine.idle();
        line.flow.findViewById(R.id.bt_use_music).performClick();
        EditLine.idle();
        MeicamTimeline timeline = line.group().getEditorContext().getCoreTimeLine();
        assertEquals(2, timeline.videoTrackCount());
        assertEquals(clip.getPath(), timeline.getVideoTrack(1).getVideoClip(0).getFilePath());
        // New text: typed into the text panel, a text over the whole video.
        function("新增文本");
        line.flow.findViewById(R.id.ll_add_txt).performClick();
        ((TextView) line.flow.findViewById(R.id.et_text_area)).setText("新增的文字");
        line.flow.findViewById(R.id.iv_bottom_confirm).performClick();
        line.flow.findViewById(R.id.iv_bottom_confirm).performClick();
        EditLine.idle();
        assertEquals("片段-1|新增的文字|", captions());
        MeicamCaptionClip text = line.group().getEditorContext().getTxtSign().getTxtListClips().get(0);
        assertEquals("txt", text.getType());
        assertEquals(4_000_000, text.getOutPoint() - text.getInPoint());
        // Marks: a new blur region over the whole video; editing takes the same one up again.
        function("打码");
        function("新增打码");
        function("编辑打码");
        assertEquals(1, timeline.getTimelineVideoFxClips().size());
        MeicamTimelineVideoFxClip mark = timeline.getTimelineVideoFxClips().get(0);
        assertEquals("Gaussian Blur", mark.getDesc());
        assertTrue(mark.isRegional());
        assertEquals(4_000_000, mark.getOutPoint() - mark.getInPoint());
        toSpeaker();
        Thread.sleep(1600);
        line.flow.findViewById(R.id.tv_edit_confirm).performClick();
        assertEquals("未选择背景音乐，是否进行下一步", line.confirmTip());
        // The dedup: the recompiled video cut at the server's scenes (2 s each), each at its
        // scene's speed; the text put back.
        MeicamTimeline shown = preview("新增的文字|");
        assertEquals(2, shown.getVideoTrack(0).getClipCount());
        assertEquals(1.01, shown.getVideoTrack(0).getVideoClip(0).getSpeed(), 1e-6);
        assertEquals(1.03, shown.getVideoTrack(0).getVideoClip(1).getSpeed(), 1e-6);
        assertEquals(3_921, shown.getDuration() / 1000);
        assertArrayEquals(Files.readAllBytes(clip.toPath()), Files.readAllBytes(export().toPath()));
    }

    @Test
    public void commentaryLineGoesThroughTheSliceBoardToExport() throws Exception {
        File song = line.music("clip.mp4", "我的歌", 4000);
        File clip = toActionBar(1);
        function("字幕编辑");
        EditLine.await(() -> line.flow.findViewById(R.id.iv_save) != null && line.flow.findViewById(R.id.iv_save).isShown());
        line.flow.findViewById(R.id.iv_save).performClick();
        EditLine.await(() -> captions().contains("片段0第2句") && !DialogPoolHelper.dialogIsShow());
        assertEquals("片段-1|片段0第1句|片段0第2句|", captions());
        toSpeaker();
        // Background music: "选择音乐" lists the phone's music; the song is played and used.
        line.flow.findViewById(R.id.ll_choose_music).performClick();
        ViewGroup layer = line.flow.findViewById(R.id.fl_other_container);
        RecyclerView songs = EditLine.await(() -> {
            RecyclerView rv = layer.findViewById(R.id.rv_edit_txt);
            return rv != null && rv.isShown() && rv.getChildCount() > 0 ? rv : null;
        });
        songs.getChildAt(0).findViewById(R.id.ibt_play).performClick();
        EditLine.idle();
        layer.findViewById(R.id.bt_use_music).performClick();
        EditLine.idle();
        assertEquals("我的歌", ((TextView) line.flow.findViewById(R.id.tv_choose_music_info)).getText().toString());
        // Its volume slid to 60 %.
        ViewGroup volume = line.flow.findViewById(R.id.view_seek_bar);
        volume.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        volume.layout(0, 0, 1000, 150);
        SeekBar bar = (SeekBar) volume.getChildAt(1);
        float x = bar.getPaddingLeft() + 0.6f * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, 10, 0));
        // The dub tab: the music is confirmed first.
        line.flow.findViewById(R.id.ll_config_dub_vg).performClick();
        assertEquals("确定提交该背景音乐么？", line.confirmTip());
        dub();
        // Each heard line keeps its own caption over its voice; the song lies on the music track
        // under the dubbed slice, at its volume.
        assertEquals("3500 ms; clips 0-3500; audio 0-3500 0-3500; captions 片段0第1句 0-1750 片段0第2句 1750-3500", line.timeline());
        MeicamAudioClip music = line.group().getEditorContext().getCoreTimeLine().getAudioTrack(1).getAudioClip(0);
        assertEquals(song.getPath(), music.getFilePath());
        assertEquals(0.6f, music.getVolume(), 0.001f);
        line.confirmBar();
        preview("片段0第1句|片段0第2句|");
        assertArrayEquals(Files.readAllBytes(clip.toPath()), Files.readAllBytes(export().toPath()));
    }
}
