package com.dranero.yyjj.ui.yone.kit;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson2.JSON;
import com.dranero.yyjj.R;
import com.dranero.yyjj.Wait;
import com.dranero.yyjj.config.LocalDataKeyConfig;
import com.dranero.yyjj.config.UserConfig;
import com.dranero.yyjj.config.vo.RechargeVo;
import com.dranero.yyjj.ui.yone.kit.common.AutoEditorPreviewFlowNode;
import com.dranero.yyjj.ui.yone.kit.common.ExportPreviewFlowNode;
import com.dranero.yyjj.ui.yone.kit.common.MaterialPreviewFlowNode;
import com.dranero.yyjj.ui.yone.kit.common.YoneExportFlowNode;
import com.dranero.yyjj.ui.yone.kit.common.YoneSpeakerFlowNode;
import com.zentazo.edit_business.base.IFlowNode;
import com.zentazo.edit_business.base.YoneFlowLineGroup;
import com.zentazo.edit_platform.util.MMKVS;
import com.zentazo.lib_base.eventBus.YOnePostResultDlg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;


import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The editor lines of the home drawer, each run from its card to its exported file. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorLinesTest extends HomeLines {

    /** The phone's videos as MediaStore lists them: the test clips. */
    public static class Videos extends ContentProvider {
        static String[] paths = new String[0];

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(p);
            for (int i = 0; i < paths.length; i++) {
                Object[] row = new Object[p.length];
                for (int c = 0; c < p.length; c++) {
                    row[c] = p[c].equals(MediaStore.MediaColumns._ID) ? i + 1 : p[c].equals(MediaStore.MediaColumns.DATA) ? paths[i]
                            : p[c].equals(MediaStore.MediaColumns.SIZE) ? new File(paths[i]).length()
                            : p[c].equals(MediaStore.Video.Media.DURATION) ? 4000 : new File(paths[i]).getName();
                }
                cursor.addRow(row);
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    static String media(String name) throws Exception {
        return new File(EditorLinesTest.class.getResource("/media/" + name).toURI()).getPath();
    }

    private static Object get(Object target, String field) throws Exception {
        Field f = target.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(target);
    }

    /** Lets the main thread run for a moment (the engine's steps are timed). */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(40));
    }

    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (Wait wait = new Wait(); !done.getAsBoolean(); ) {
            if (!wait.on()) {
                throw Wait.failed(what + " at node " + node());
            }
            idle();
            Thread.sleep(25);
        }
    }

    static String node() {
        IFlowNode cur = YoneFlowLineGroup.getInstance().getCurFlowNode();
        return cur == null ? null : cur.logicNodeName();
    }

    /** Confirms the tip dialog showing. */
    static void confirmTip() throws InterruptedException {
        waitFor("a tip", () -> tip() != null);
        tip().findViewById(com.veltatix.base.R.id.fl_msg_right).performClick();
        idle();
    }

    /** A loading dialog shows: the user waits. */
    static boolean busy() {
        for (Dialog dialog : Wait.shownDialogs()) {
            if (dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    static YOnePostResultDlg tip() {
        for (Dialog dialog : Wait.shownDialogs()) {
            if (dialog instanceof YOnePostResultDlg && dialog.isShowing()) {
                return (YOnePostResultDlg) dialog;
            }
        }
        return null;
    }

    private View view(int id) {
        return flow.get().findViewById(id);
    }

    /** The nodes the line passed, by class. */
    private final List<String> passed = new ArrayList<>();

    /** The view of the page node showing (a board shows in its host's page). */
    private View page() {
        Fragment shown = flow.get().getSupportFragmentManager().findFragmentById(R.id.fl_container);
        return shown == null ? null : shown.getView();
    }

    private boolean visible(int id) {
        View page = page();
        View v = page == null ? null : page.findViewById(id);
        return v != null && v.isShown();
    }

    private void click(int id) {
        View page = page();
        View v = page == null ? null : page.findViewById(id);
        if (v != null && v.isShown()) {
            v.performClick();
        }
    }

    /**
     * Goes on through the line as a user would: confirms each tip and taps each node's "next"
     * (the preview's confirm, the export button), until the export shows its saved file.
     */
    private void runToExport() throws Exception {
        runTo(null);
    }

    /** As runToExport, stopping when a node of the given class opens. */
    private void runTo(Class<?> until) throws Exception {
        runUntil(() -> until != null && until.isInstance(YoneFlowLineGroup.getInstance().getCurFlowNode()));
    }

    private void runUntil(BooleanSupplier done) throws Exception {
        Wait wait = new Wait();
        for (int i = 0; wait.on(); i++) {
            idle();
            IFlowNode cur = YoneFlowLineGroup.getInstance().getCurFlowNode();
            if (done.getAsBoolean()) {
                return;
            }
            String name = cur == null ? "none" : cur.getClass().getSimpleName();
            if (passed.isEmpty() || !passed.get(passed.size() - 1).equals(name)) {
                passed.add(name);
            }
            if (tip() != null) {
                confirmTip();
                continue;
            }
            if (busy()) {
                Thread.sleep(25);
                continue;
            }
            if (cur instanceof YoneExportFlowNode) {
                View finish = page() == null ? null : page().findViewById(R.id.fl_finish_layer);
                if (finish != null && finish.isShown() && ((android.view.ViewGroup) finish).getChildCount() > 0) {
                    return;
                }
            } else if (cur instanceof MaterialPreviewFlowNode) {
                click(R.id.tv_selected_confirm);
            } else if (cur instanceof AutoEditorPreviewFlowNode) {
                View finish = page() == null ? null : page().findViewById(R.id.fl_finish_layer);
                if (finish != null && finish.isShown() && ((android.view.ViewGroup) finish).getChildCount() > 0) {
                    return;
                }
            } else if (cur instanceof ExportPreviewFlowNode) {
                click(R.id.tv_export_btn);
            } else if (i % 20 == 0) {
                click(R.id.tv_edit_confirm);
            }
            Thread.sleep(25);
        }
        throw Wait.failed("the line's end; it stopped at " + passed);
    }

    /** The timeline the line built: its duration, main-track clips, audio clips and captions. */
    static String timeline() {
        com.veltatix.engine.bean.MeicamTimeline t = YoneFlowLineGroup.getInstance().getEditorContext().getCoreTimeLine();
        int audio = 0;
        for (com.veltatix.engine.bean.MeicamAudioTrack track : t.getAudioTrackList()) {
            audio += track.getClipCount();
        }
        int captions = 0;
        for (com.veltatix.engine.bean.MeicamStickerCaptionTrack track : t.getStickerCaptionTrackList()) {
            captions += track.getClipCount();
        }
        return t.getDuration() / 1000 + " ms, " + t.getVideoTrack(0).getClipCount() + " clips, "
                + audio + " audio clips, " + captions + " captions";
    }

    /** The file the export saved (to DCIM/yyjj). */
    static File exported() {
        File[] files = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM), "yyjj").listFiles();
        assertNotNull(files);
        assertEquals(1, files.length);
        return files[0];
    }

    /** Picks the phone's videos on the selection page (positions in the list) and confirms. */
    private void pick(int... positions) throws Exception {
        waitFor("the videos", () -> view(R.id.rv_material_list) != null
                && ((RecyclerView) view(R.id.rv_material_list)).getAdapter().getItemCount() == Videos.paths.length);
        RecyclerView list = (RecyclerView) view(R.id.rv_material_list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        for (int position : positions) {
            list.findViewHolderForAdapterPosition(position).itemView.performClick();
            idle();
        }
        view(R.id.tv_selected_confirm).performClick();
    }

    @Test
    public void dedupLineRunsToExportedFile() throws Exception {
        open(start(0));
        pick(0);
        runToExport();
        // The server found one scene per 2 s of the 4 s video; the main track is cut at each, each
        // cut at its scene's speed.
        assertEquals(2, YoneFlowLineGroup.getInstance().getEditorContext().getTransferCore().getEffectConfig().scene.size());
        assertEquals("3921 ms, 2 clips, 0 audio clips, 0 captions", timeline());
        com.veltatix.engine.bean.MeicamVideoTrack main = YoneFlowLineGroup.getInstance().getEditorContext().getCoreTimeLine().getVideoTrack(0);
        assertEquals(1.01, main.getVideoClip(0).getSpeed(), 1e-6);
        assertEquals(1.03, main.getVideoClip(1).getSpeed(), 1e-6);
        // The engine stand-in's export is a copy of the pre-compiled video, itself the source's copy.
        assertArrayEquals(Files.readAllBytes(new File(media("clip.mp4")).toPath()), Files.readAllBytes(exported().toPath()));
    }

    @Test
    public void dedupLineConvertsA4kVideoBeforeItsPreview() throws Exception {
        Videos.paths = new String[]{media("clip-4k.mp4")};
        open(start(0));
        pick(0);
        waitFor("the 4K ask", () -> tip() != null);
        assertEquals("4K视频需要做转码处理,是否继续",
                ((android.widget.TextView) tip().findViewById(com.veltatix.base.R.id.tv_msgContent)).getText().toString());
        confirmTip();
        // Converted to the end of the video, the converted file is the preview's.
        runTo(MaterialPreviewFlowNode.class);
        String converted = YoneFlowLineGroup.getInstance().getEditorContext().getEditorSource().getPath();
        assertEquals(com.veltatix.engine.util.PathUtils.getVideoConvertFilePath("clip-4k.mp4"), converted);
        assertTrue(new File(converted).isFile());
        runToExport();
        assertEquals("990 ms, 1 clips, 0 audio clips, 0 captions", timeline());
        assertArrayEquals(Files.readAllBytes(new File(media("clip-4k.mp4")).toPath()), Files.readAllBytes(exported().toPath()));
    }

    @Test
    public void frameByFrameLineRunsToExportedFile() throws Exception {
        // A non-member, on the free uses of the day.
        account.recharge.put("isVip", 0);
        set(UserConfig.getInstance(), "recharge", JSON.parseObject(account.recharge.toJSONString(), RechargeVo.class));
        open(start(4));
        pick(0);
        runToExport();
        // Cut every 1.5 s (the server's speed settings), each cut but the last sped up 1.1-1.3x;
        // the original sound moved to its own track and sped to the picture's length.
        com.veltatix.engine.bean.MeicamTimeline edit = YoneFlowLineGroup.getInstance().getEditorContext().getCoreTimeLine();
        com.veltatix.engine.bean.MeicamVideoTrack main = edit.getVideoTrack(0);
        assertEquals(main.getDuration() / 1000 + " ms, 3 clips, 1 audio clips, 0 captions", timeline());
        assertEquals(main.getDuration(), edit.getAudioTrack(0).getAudioClip(0).getOutPoint(), 1); // to the microsecond the speed rounds
        double speed = main.getVideoClip(0).getSpeed();
        assertTrue(String.valueOf(speed), speed >= 1.1 && speed < 1.3);
        assertTrue(main.getDuration() < 3_700_000);
        assertArrayEquals(Files.readAllBytes(new File(media("clip.mp4")).toPath()), Files.readAllBytes(exported().toPath()));
        // One of the three free uses of the day was taken.
        waitFor("the use counted", () -> MMKVS.getMmkv().decodeInt(LocalDataKeyConfig.MMKV_AUTO_EDITOR_SPEED_COUNT) == 2);
    }

    @Test
    public void joinLineRunsToExportedFile() throws Exception {
        Videos.paths = new String[]{media("clip.mp4"), media("clip.mp4")};
        open(start(6));
        pick(0, 1);
        runUntil(() -> visible(R.id.tvPartition));
        com.veltatix.myvideo.view.MYEditorTimeLine line = find(page(), com.veltatix.myvideo.view.MYEditorTimeLine.class);
        // Split the second video at 6 s: the user drags the playhead there, taps the clip and "split".
        line.scrollToFromUser(6_000_000);
        line.showSpanView(6_000_000, true);
        click(R.id.tvPartition);
        assertEquals("0-4000 (0-4000) 4000-6000 (0-2000) 6000-8000 (2000-4000), 8000 ms", clips(line));
        // Delete the right part; undo puts it back; undo joins the split again.
        line.showSpanView(7_000_000, true);
        click(R.id.tvDelete);
        assertEquals("0-4000 (0-4000) 4000-6000 (0-2000), 6000 ms", clips(line));
        click(R.id.tvRecover);
        assertEquals("0-4000 (0-4000) 4000-6000 (0-2000) 6000-8000 (2000-4000), 8000 ms", clips(line));
        Thread.sleep(510); // the button takes one tap in half a second
        click(R.id.tvRecover);
        assertEquals("0-4000 (0-4000) 4000-8000 (0-4000), 8000 ms", clips(line));
        runToExport();
        // Both videos one after the other on the main track.
        assertEquals("8000 ms, 2 clips, 0 audio clips, 0 captions", timeline());
        assertArrayEquals(Files.readAllBytes(new File(media("clip.mp4")).toPath()), Files.readAllBytes(exported().toPath()));
    }

    /** The main-track clips: timeline in-out (trim in-out) in ms, checked against the track view's; the duration. */
    private static String clips(com.veltatix.myvideo.view.MYEditorTimeLine line) {
        StringBuilder s = new StringBuilder();
        List<com.veltatix.engine.bean.MeicamVideoClip> list = YoneFlowLineGroup.getInstance().getEditorContext().getCoreTimeLine().getVideoTrack(0).getClipList();
        for (com.veltatix.engine.bean.MeicamVideoClip c : list) {
            com.veltatix.myvideo.ui.bean.ITrackClip shown = line.findMainTrackClip(list.indexOf(c));
            assertEquals(c.getInPoint() + "-" + c.getOutPoint() + " " + c.getTrimIn() + "-" + c.getTrimOut(),
                    shown.getInPoint() + "-" + shown.getOutPoint() + " " + shown.getTrimIn() + "-" + shown.getTrimOut());
            s.append(s.length() == 0 ? "" : " ").append(c.getInPoint() / 1000).append('-').append(c.getOutPoint() / 1000)
                    .append(" (").append(c.getTrimIn() / 1000).append('-').append(c.getTrimOut() / 1000).append(')');
        }
        assertNull(line.findMainTrackClip(list.size()));
        return s.append(", ").append(YoneFlowLineGroup.getInstance().getEditorContext().getCoreTimeLine().getDuration() / 1000).append(" ms").toString();
    }

    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void createLineAsksPointsAndNarratesTheRoles() throws Exception {
        open(start(3));
        pick(0);
        // 4 s of film at 60 s a point (the app config): one point, asked before anything is taken.
        waitFor("the points tip", () -> tip() != null);
        assertEquals("原片原创将按全视频时长扣除点数（每60 s扣除1点），预计扣除1点",
                ((android.widget.TextView) tip().findViewById(com.veltatix.base.R.id.tv_msgContent)).getText().toString());
        assertEquals(100, account.recharge.getIntValue("foreverPoint"));
        runTo(YoneSpeakerFlowNode.class);
        assertEquals(99, account.recharge.getIntValue("foreverPoint"));
        // The roles found in the 4 s of audio (two speakers, 2 s each) narrated into the captions.
        assertEquals("角色1说：原片第1句。|角色2说：原片第2句。|", sliceTexts());
        // Dubbed with the first voice: one take per role's slice (11 characters, 2.75 s each), each
        // slice slowed to its take; the captions laid phrase by phrase over the takes.
        dub();
        runToExport();
        assertEquals("5500 ms, 2 clips, 2 audio clips, 4 captions 角色1说|原片第1句|角色2说|原片第2句| 0-1250 1250-2750 2750-4000 4000-5500",
                timeline() + " " + captions() + spans());
        assertArrayEquals(Files.readAllBytes(new File(media("clip.mp4")).toPath()), Files.readAllBytes(exported().toPath()));
    }

    @Test
    public void createLineAsksPointsForA4kVideoOnceItIsConverted() throws Exception {
        Videos.paths = new String[]{media("clip-4k.mp4")};
        open(start(3));
        pick(0);
        waitFor("the 4K ask", () -> tip() != null);
        confirmTip();
        // The converted video meets the same checks as any other: the points are asked first.
        waitFor("the points tip", () -> tip() != null && ((android.widget.TextView) tip().findViewById(com.veltatix.base.R.id.tv_msgContent))
                .getText().toString().equals("原片原创将按全视频时长扣除点数（每60 s扣除1点），预计扣除1点"));
        assertEquals(100, account.recharge.getIntValue("foreverPoint"));
    }

    /** The texts of the marked slices, "|" after each. */
    static String sliceTexts() {
        StringBuilder texts = new StringBuilder();
        for (com.zentazo.edit_platform.YOneTransferCore.YOneSliceSign.YOneSlice slice : YoneFlowLineGroup.getInstance().getEditorContext().getSliceSign().getSlicesList()) {
            for (com.zentazo.edit_platform.YOneTransferCore.YOneAITextDesc d : slice.getSliceText().getTextSlices()) {
                texts.append(d.getSliceText()).append('|');
            }
        }
        return texts.toString();
    }

    @Test
    public void commentaryLineCaptionsTheMarkedSliceEditsAndRewritesIt() throws Exception {
        open(start(1));
        pick(0);
        runUntil(() -> visible(R.id.iv_slice_add));
        click(R.id.iv_slice_add);
        idle();
        click(R.id.tv_slice_gain_btn);
        confirmTip();
        waitFor("the slice's captions", () -> !sliceTexts().isEmpty());
        // The slice's audio (4 s) was uploaded and recognised: one caption per 2 s, one point taken.
        assertEquals("片段0第1句。|片段0第2句。|", sliceTexts());
        assertEquals(99, account.recharge.getIntValue("foreverPoint"));
        // "Next" on the slice board; the caption board opens its editor on the slice's lines.
        waitFor("next", () -> visible(R.id.tv_slice_gain_btn) && "下一步".equals(((android.widget.TextView) page().findViewById(R.id.tv_slice_gain_btn)).getText().toString()));
        click(R.id.tv_slice_gain_btn);
        runUntil(() -> visible(R.id.rv_edit_txt));
        RecyclerView lines = page().findViewById(R.id.rv_edit_txt);
        lines.measure(0, 0);
        lines.layout(0, 0, 1080, 1920);
        lines.findViewHolderForAdapterPosition(0).itemView.performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        android.widget.TextView text = edit.findViewById(R.id.et_slice_editText);
        // 6 characters: the limits allow 3 to 8; a longer text is refused, the dialog stays.
        text.setText("片段0第1句很长很长");
        edit.findViewById(R.id.tv_selected_confirm).performClick();
        assertTrue(edit.isShowing());
        text.setText("片段零，第一句");
        edit.findViewById(R.id.iv_selected_confirm).performClick();
        assertTrue(!edit.isShowing());
        // The slice's label caption stays on the timeline while the lines are edited.
        assertEquals("4000 ms, 1 clips, 0 audio clips, 1 captions 片段-1|", timeline() + " " + captions());
        // Rewriting: the server rewrites the lines' texts, the edited one as edited (the stand-in turns its clauses round).
        click(R.id.tv_selected_confirm);
        waitFor("the rewritten texts", () -> !aiTexts().equals("||") && !busy());
        assertEquals("第一句，片段零。|片段0第2句。|", aiTexts());
        // Saved: the lines go on the timeline as captions (an edited line as edited);
        click(R.id.iv_save);
        waitFor("the captions", () -> captions().contains("片段0第2句") && !busy());
        assertEquals("4000 ms, 1 clips, 0 audio clips, 3 captions 片段-1|片段零第一句|片段0第2句|", timeline() + " " + captions());
        // Past the watermark board, the picture-in-picture board's "完成" opens the caption style: bold;
        runUntil(() -> "bottom-nodepip-bottom".equals(node()) && visible(R.id.ll_end_area));
        click(R.id.ll_end_area);
        idle();
        click(R.id.tv_font_bold);
        click(R.id.iv_bottom_confirm);
        idle();
        // then the speaker board, where the captions wait for the dubbing.
        runTo(YoneSpeakerFlowNode.class);
        assertEquals("4000 ms, 1 clips, 0 audio clips, 0 captions ", timeline() + " " + captions());
        // The dubbing speaks the slice's lines (15 characters, 3.75 s); the slice is sped up to it and
        // its captions laid again phrase by phrase, bold as set; the export compiles that timeline.
        dub();
        runToExport();
        assertEquals("3750 ms, 1 clips, 1 audio clips, 3 captions 片段零|第一句|片段0第2句| 0-1000b 1000-2000b 2000-3750b",
                timeline() + " " + captions() + spans());
        assertArrayEquals(Files.readAllBytes(new File(media("clip.mp4")).toPath()), Files.readAllBytes(exported().toPath()));
    }

    /** On the speaker board: the dubbing tab (no background music), a voice, "generate". */
    private void dub() throws Exception {
        waitFor("the speaker board", () -> visible(R.id.ll_config_dub_vg));
        click(R.id.ll_config_dub_vg);
        waitFor("the music tip", () -> tip() != null);
        tip().findViewById(com.veltatix.base.R.id.tv_msg_left).performClick();
        // The board's speech engine is bound and set up in the background.
        Object board = get(get(flow.get().getSupportFragmentManager().findFragmentById(R.id.fl_container), "mNSpeakerView"), "mSpeakerBottom");
        android.speech.tts.TextToSpeech engine = (android.speech.tts.TextToSpeech) get(get(board, "mOnePlayer"), "mTTS");
        waitFor("the speech engine", () -> engine.getLanguage() != null);
        waitFor("the voices", () -> visible(R.id.rv_speaker_list));
        RecyclerView voices = page().findViewById(R.id.rv_speaker_list);
        voices.measure(0, 0);
        voices.layout(0, 0, 1080, 1920);
        voices.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        click(R.id.fl_confirm_group);
        waitFor("the dubbing", () -> !timeline().contains(" 0 audio clips") && !busy());
    }

    /** The captions' times on the timeline in ms, "b" for a bold one. */
    static String spans() {
        StringBuilder s = new StringBuilder();
        for (com.veltatix.engine.bean.MeicamStickerCaptionTrack track : YoneFlowLineGroup.getInstance().getEditorContext().getCoreTimeLine().getStickerCaptionTrackList()) {
            for (int i = 0; i < track.getClipCount(); i++) {
                if (track.getCaptionStickerClip(i) instanceof com.veltatix.engine.bean.MeicamCaptionClip) {
                    com.veltatix.engine.bean.MeicamCaptionClip c = (com.veltatix.engine.bean.MeicamCaptionClip) track.getCaptionStickerClip(i);
                    s.append(' ').append(c.getInPoint() / 1000).append('-').append(c.getOutPoint() / 1000).append(c.isBold() ? "b" : "");
                }
            }
        }
        return s.toString();
    }

    /** The rewritten texts of the lines, "|" after each. */
    static String aiTexts() {
        StringBuilder texts = new StringBuilder();
        for (com.zentazo.edit_platform.YOneTransferCore.YOneSliceSign.YOneSlice slice : YoneFlowLineGroup.getInstance().getEditorContext().getSliceSign().getSlicesList()) {
            for (com.zentazo.edit_platform.YOneTransferCore.YOneAITextDesc d : slice.getSliceText().getTextSlices()) {
                texts.append(d.getSliceAIText()).append('|');
            }
        }
        return texts.toString();
    }

    /** The timeline's caption texts, "|" after each. */
    static String captions() {
        StringBuilder texts = new StringBuilder();
        for (com.veltatix.engine.bean.MeicamStickerCaptionTrack track : YoneFlowLineGroup.getInstance().getEditorContext().getCoreTimeLine().getStickerCaptionTrackList()) {
            for (int i = 0; i < track.getClipCount(); i++) {
                if (track.getCaptionStickerClip(i) instanceof com.veltatix.engine.bean.MeicamCaptionClip) {
                    texts.append(((com.veltatix.engine.bean.MeicamCaptionClip) track.getCaptionStickerClip(i)).getText()).append('|');
                }
            }
        }
        return texts.toString();
    }
}
