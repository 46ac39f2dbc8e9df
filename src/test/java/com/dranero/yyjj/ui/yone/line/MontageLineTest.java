package com.dranero.yyjj.ui.yone.line;

import android.view.View;
import android.widget.TextView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.ui.yone.kit.common.YoneSpeakerFlowNode;
import com.dranero.yyjj.ui.yone.kit.common.mixmux.YOneBottomMixMuxFlowNode;
import com.dranero.yyjj.ui.yone.kit.common.mixmux.YOneTextMixMuxFlowNode;
import com.veltatix.engine.bean.MeicamTimeline;
import com.zentazo.edit_platform.YOneTransferCore;
import com.zentazo.lib_base.eventBus.YOnePostResultDlg;
import com.zentazo.lib_base.view.DialogPoolHelper;

import com.dranero.yyjj.ui.yone.kit.common.MultiEditorFlowNode;
import com.dranero.yyjj.ui.yone.kit.common.mixmux.VideoPlusSplitFlowNode;
import com.zentazo.edit_platform.YoneEditorContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** funType 7 (montage): the picked video is spliced, its speech heard for points, cut at its sentences, dubbed and exported. */
@RunWith(RobolectricTestRunner.class)
public class MontageLineTest {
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
    public void splicesTheVideoAndHearsItsSpeech() throws Exception {
        File video = line.media("clip-7s.mp4", 7000);
        line.start(7);
        line.pickFirstVideo();
        EditLine.await(() -> line.group().getCurFlowNode() instanceof VideoPlusSplitFlowNode);
        // Two seconds off the video's head and one off its foot (counters in seconds), then "下一步".
        EditLine.await(() -> line.flow.findViewById(R.id.ocHead) != null);
        // The counters paint their rounded white background themselves.
        assertFalse(line.flow.findViewById(R.id.ocHead).willNotDraw());
        line.flow.findViewById(R.id.ocHead).findViewById(R.id.buttonPlus).performClick();
        line.flow.findViewById(R.id.ocHead).findViewById(R.id.buttonPlus).performClick();
        line.flow.findViewById(R.id.ocFoot).findViewById(R.id.buttonPlus).performClick();
        ArrayList<View> next = new ArrayList<>();
        line.flow.getWindow().getDecorView().findViewsWithText(next, "下一步", View.FIND_VIEWS_WITH_TEXT);
        next.get(0).performClick();
        assertEquals("高燃混剪将按全视频时长扣除点数（每60 s扣除1点），预计扣除1点", line.confirmTip());

        EditLine.await(() -> line.group().getCurFlowNode() instanceof MultiEditorFlowNode);
        YoneEditorContext context = line.group().getEditorContext();
        assertEquals(4_000_000, context.getCoreTimeLine().getDuration());
        assertEquals(2_000_000, context.getCoreTimeLine().getVideoTrack(0).getVideoClip(0).getTrimIn());
        assertEquals(99, line.account.recharge.getIntValue("foreverPoint"));
        // The two speakers heard, and a free role for the narration.
        assertEquals(3, context.getRoleInfo().getRoleInfos().size());
        assertEquals(1, context.getSliceSign().getSlicesList().size());
        assertEquals(4_000_000, context.getSliceSign().getSlicesList().get(0).sliceEndIndex);
        // The slice board hears the spliced video's speech (one more point), then "下一步".
        TextView gain = line.flow.findViewById(R.id.tv_slice_gain_btn);
        gain.performClick();
        line.confirmTip();
        EditLine.await(() -> "下一步".contentEquals(gain.getText()) && !DialogPoolHelper.dialogIsShow());
        assertEquals(98, line.account.recharge.getIntValue("foreverPoint"));
        gain.performClick();
        // The montage board cuts the video at its sentences (2 s each); nothing picked, all goes on.
        MeicamTimeline timeline = context.getCoreTimeLine();
        EditLine.await(() -> line.group().getCurFlowNode() instanceof YOneBottomMixMuxFlowNode
                && timeline.getVideoTrack(0).getClipCount() == 2 && !DialogPoolHelper.dialogIsShow());
        // The slice board's hearing of the 4 s compiled from the cut timeline (not of the whole 7 s
        // video) takes the place of the sentences heard before the editor: each sentence once.
        StringBuilder heard = new StringBuilder();
        for (YOneTransferCore.YOneAITextDesc said : context.getSliceSign().getSlicesList().get(0).getSliceText().getTextSlices()) {
            heard.append(said.getStart_time()).append('-').append(said.getEnd_time()).append(' ');
        }
        assertEquals("0-2000 2000-4000 ", heard.toString());
        next(this::tipShows);
        assertEquals("没选择片段会默认全部导出,是否继续?", line.confirmTip());
        EditLine.await(() -> line.group().getCurFlowNode() instanceof YOneTextMixMuxFlowNode);
        assertEquals(2, context.getMixMuxUIClip().size());
        next(this::tipShows);
        assertEquals("文案是否添加完成，下一步将无法进行修改", line.confirmTip());
        EditLine.await(() -> line.group().getCurFlowNode() instanceof YoneSpeakerFlowNode);
        // The dub tab (no music: "取消") reads the slice's text in with its first voice.
        line.flow.findViewById(R.id.ll_config_dub_vg).performClick();
        EditLine.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg_left).performClick();
        EditLine.idle();
        line.flow.findViewById(R.id.fl_confirm_group).performClick();
        EditLine.await(() -> timeline.getAudioTrackCount() > 0 && timeline.getAudioTrack(0).getClipCount() == 1 && !DialogPoolHelper.dialogIsShow());
        YOneTransferCore.YOneSliceSign.YOneAIText read = context.getSliceSign().getSlicesList().get(0).getSliceText();
        // The voice (250 ms a character) of the slice's two sentences, each read once, on the first
        // audio track.
        assertEquals(3_500_000L, timeline.getAudioTrack(0).getAudioClip(0).getOutPoint() - timeline.getAudioTrack(0).getAudioClip(0).getInPoint());
        assertEquals(read.getLocalFile().getAbsolutePath(), timeline.getAudioTrack(0).getAudioClip(0).getFilePath());
        // Each line keeps its own caption.
        String shown = line.timeline();
        assertEquals("captions 片段0第1句 片段0第2句", shown.substring(shown.indexOf("captions")).replaceAll(" \\d+-\\d+", ""));
        // The editor's next, the preview's export: the saved file.
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(line.export().toPath()));
        // Both charges stand in the user's points records, each the point its tip showed.
        assertEquals(Arrays.asList("语音标记 -1点", "高燃混剪 -1点"), line.pointRecords());
    }

    private Boolean tipShows() {
        return ShadowDialog.getLatestDialog() instanceof YOnePostResultDlg && ShadowDialog.getLatestDialog().isShowing() ? true : null;
    }

    /** Taps the editor's "next" (it takes one tap in 1.5 s) until what follows shows. */
    private <T> T next(EditLine.Probe<T> then) throws InterruptedException {
        return EditLine.await(() -> {
            T shown = then.get();
            if (shown == null) {
                line.flow.findViewById(R.id.tv_edit_confirm).performClick();
            }
            return shown;
        });
    }
}
