package com.dranero.yyjj.ui.yone.line;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.ui.yone.kit.common.guide.util.GuideViewHelper;
import com.dranero.yyjj.ui.yone.kit.auto_mux_edit.MaterialAutoSignListFlowNode;
import com.dranero.yyjj.ui.yone.kit.common.MultiEditorFlowNode;
import com.veltatix.engine.bean.MeicamVideoTrack;
import com.dranero.yyjj.config.UserConfig;
import com.zentazo.edit_business.MultiActionBarFlowNode;
import com.zentazo.edit_platform.YOneTransferCore;
import com.zentazo.edit_platform.YoneEditorContext;
import com.zentazo.lib_base.view.DialogPoolHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * funType 5: the recognised sentences of the picked video are listed for marking (points taken
 * on confirm), the marked rows become the slices the editor works on, read out and exported.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoMuxLineTest {
    private EditLine line;

    @Before
    public void signIn() throws Exception {
        line = new EditLine();
    }

    @After
    public void stop() {
        line.stop();
        GuideViewHelper.setLocalGuideOpen(true); // as in a newly started app
    }

    @Test
    public void theGuideLeadsAFirstUserThroughTheMarkedSentences() throws Exception {
        // The server offers the guide to this new user.
        assertEquals(1, UserConfig.getInstance().getConfig().getIfFirstAutomaticUser());
        GuideViewHelper.setLocalGuideOpen(true); // as in a newly started app
        EditLine.taskByTask = true;
        try {
            line.media("clip-7s.mp4", 7000);
            line.start(5);
            line.pickFirstVideo();
            EditLine.await(() -> line.flow.findViewById(R.id.cb_speed) != null);
            line.flow.findViewById(R.id.tv_selected_confirm).performClick();
            EditLine.await(() -> line.group().getCurFlowNode() instanceof MaterialAutoSignListFlowNode);
            assertEquals("自动标记将按全视频时长扣除点数（每60 s扣除1点），预计扣除1点", line.confirmTip());
            RecyclerView rows = EditLine.await(() -> {
                RecyclerView rv = line.flow.findViewById(R.id.rv_edit_txt);
                return rv.getAdapter().getItemCount() == 4 ? rv : null;
            });
            // The guide's mask lies over the list, its hole on the confirm button; the teaching
            // video's marks cannot be changed.
            View mask = EditLine.await(() -> {
                View v = line.flow.findViewById(R.id.guideFrameLayout);
                return v.isShown() && ((ViewGroup) v).getChildCount() > 0 ? v : null;
            });
            rows.scrollToPosition(1);
            EditLine.idle();
            rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.fl_check_icon).performClick();
            assertEquals("教学视频已默认勾选解说对话无需修改", ShadowToast.getTextOfLatestToast());
            mask.performClick();
            EditLine.idle();
            assertFalse(mask.isShown());
            line.flow.findViewById(R.id.tv_selected_confirm).performClick();
            assertEquals("确认解说后，后续将无法进行修改", line.confirmTip());
            EditLine.await(() -> line.group().getCurFlowNode() instanceof MultiEditorFlowNode);
            assertEquals("第1句。", line.group().getEditorContext().getSliceSign().getSlicesList().get(0).getSliceText().totalText);
            // The guide's two slices (0-2 s and 4-6 s) are generated and the guided line goes on to
            // its export: each slice timed to its voice, with its one caption, the video between.
            TextView gain = EditLine.await(() -> line.flow.findViewById(R.id.tv_slice_gain_btn));
            gain.performClick();
            assertEquals("当前剩余点数：99 ，本次标记共计时长 4 s约需消耗 1点", line.confirmTip());
            EditLine.await(() -> "下一步".contentEquals(gain.getText()) && !DialogPoolHelper.dialogIsShow());
            gain.performClick();
            EditLine.await(() -> line.group().getCurFlowNode() instanceof MultiActionBarFlowNode);
            EditLine.idle();
            line.saveCaptions();
            line.confirmBar();
            assertEquals("确认后下一步将无法进行修改", line.confirmTip());
            line.dub();
            String spoken = line.timeline();
            assertTrue(spoken, spoken.matches("\\d+ ms; clips 0-1750 1750-(\\d+) \\1-(\\d+) \\2-\\d+; audio 0-1750 \\1-\\2; captions 片段0第1句 0-1750 片段1第1句 \\1-\\2"));
            line.export();
            assertEquals(captions(spoken), captions(line.timeline()));
            // Having been through the automatic line, the user is offered the guide no more.
            UserConfig.getInstance().getConfigInfo();
            EditLine.await(() -> UserConfig.getInstance().getConfig().getIfFirstAutomaticUser() == 0);
        } finally {
            GuideViewHelper.setLocalGuideOpen(true);
            GuideViewHelper.clearNodeMap();
        }
    }

    @Test
    public void marksTheRecognisedSentencesIntoSlices() throws Exception {
        line.media("clip-7s.mp4", 7000);
        line.skipGuide = true; // offered to this new user, the guide is skipped
        line.start(5);
        line.pickFirstVideo();
        EditLine.await(() -> line.flow.findViewById(R.id.cb_speed) != null);
        line.flow.findViewById(R.id.tv_selected_confirm).performClick();
        EditLine.await(() -> line.group().getCurFlowNode() instanceof MaterialAutoSignListFlowNode);
        assertEquals("自动标记将按全视频时长扣除点数（每60 s扣除1点），预计扣除1点", line.confirmTip());

        // Four sentences were heard in the 7 s video; speaker 1's (rows 0 and 2) are marked already.
        RecyclerView rows = EditLine.await(() -> {
            RecyclerView rv = line.flow.findViewById(R.id.rv_edit_txt);
            return rv.getAdapter().getItemCount() == 4 ? rv : null;
        });
        YoneEditorContext context = line.group().getEditorContext();
        List<YOneTransferCore.YOneAITextDesc> heard = context.getSupply().getAutoCaptionSign().getAiTextsList().get(0).getTextSlices();
        assertEquals("第2句。", heard.get(1).getSliceText());
        assertEquals(99, line.account.recharge.getIntValue("foreverPoint"));
        // The user unmarks speaker 1's rows and marks speaker 2's: two slices apart in the video.
        for (int row = 0; row < 4; row++) {
            rows.scrollToPosition(row);
            EditLine.idle();
            rows.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.fl_check_icon).performClick();
            EditLine.idle();
        }
        line.flow.findViewById(R.id.tv_selected_confirm).performClick();
        assertEquals("确认解说后，后续将无法进行修改", line.confirmTip());

        EditLine.await(() -> line.group().getCurFlowNode() instanceof MultiEditorFlowNode);
        List<YOneTransferCore.YOneSliceSign.YOneSlice> slices = line.group().getEditorContext().getSliceSign().getSlicesList();
        assertEquals(2, slices.size());
        assertEquals(2_000_000, slices.get(0).sliceStartIndex);
        assertEquals(4_000_000, slices.get(0).sliceEndIndex);
        assertEquals("第2句。", slices.get(0).getSliceText().totalText);
        assertEquals(6_000_000, slices.get(1).sliceStartIndex);
        assertEquals(7_000_000, slices.get(1).sliceEndIndex);
        // Both rows of the slice board show their slice's frame once the frames are made.
        RecyclerView sliceRows = line.flow.findViewById(R.id.yone_slice_rv_list);
        EditLine.await(() -> sliceRows.getChildCount() == 2
                && ((ImageView) sliceRows.getChildAt(0).findViewById(R.id.iv_menu_part_pic)).getDrawable() != null
                && ((ImageView) sliceRows.getChildAt(1).findViewById(R.id.iv_menu_part_pic)).getDrawable() != null);

        // Generating the slices uploads their sound; once done the loading closes and "下一步" leads on.
        TextView gain = EditLine.await(() -> line.flow.findViewById(R.id.tv_slice_gain_btn));
        gain.performClick();
        assertEquals("当前剩余点数：99 ，本次标记共计时长 3 s约需消耗 1点", line.confirmTip());
        EditLine.await(() -> "下一步".contentEquals(gain.getText()) && !DialogPoolHelper.dialogIsShow());
        gain.performClick();
        EditLine.await(() -> line.group().getCurFlowNode() instanceof MultiActionBarFlowNode);
        EditLine.idle();
        // The action bar's caption edit, saved: each slice's text stands as captions once, the
        // sentence heard in the slice's sound where the slice lies in the video.
        line.saveCaptions();
        assertEquals("7000 ms; clips 0-7000; audio; captions 片段0第1句 2000-4000 片段1第1句 6000-7000", line.timeline());
        line.confirmBar();
        assertEquals("确认后下一步将无法进行修改", line.confirmTip());

        // Each slice is read out (a tone of 250 ms a character) and its part of the video timed to
        // its voice; the video before and between them stays (at a speed of the speed settings).
        line.dub();
        MeicamVideoTrack video = context.getCoreTimeLine().getVideoTrack(0);
        StringBuilder trims = new StringBuilder();
        for (int i = 0; i < video.getClipCount(); i++) {
            trims.append(' ').append(video.getVideoClip(i).getTrimIn() / 1000).append('-').append(video.getVideoClip(i).getTrimOut() / 1000);
        }
        assertEquals(" 0-2000 2000-4000 4000-6000 6000-7000", trims.toString());
        long first = video.getVideoClip(1).getInPoint() / 1000, second = video.getVideoClip(3).getInPoint() / 1000;
        String a = first + "-" + (first + 1750), b = second + "-" + (second + 1750);
        String spoken = line.timeline();
        assertEquals((second + 1750) + " ms; clips 0-" + first + " " + a + " " + (first + 1750) + "-" + second + " " + b
                + "; audio " + a + " " + b + "; captions 片段0第1句 " + a + " 片段1第1句 " + b, spoken);
        for (int i = 0; i < 2; i++) {
            assertEquals(slices.get(i).getSliceText().getLocalFile().getPath(), context.getCoreTimeLine().getAudioTrack(0).getAudioClip(i).getFilePath());
        }
        // The speaker's door recompiles it into one video (the engine stand-in's compile: a copy of
        // the source), the preview's door puts the voice-timed captions back; the export is a copy too.
        File out = line.export();
        assertEquals(captions(spoken), captions(line.timeline()));
        assertArrayEquals(Files.readAllBytes(Path.of("src/test/resources/media/clip-7s.mp4")), Files.readAllBytes(out.toPath()));
    }

    private static String captions(String timeline) {
        return timeline.substring(timeline.indexOf("; captions"));
    }
}
