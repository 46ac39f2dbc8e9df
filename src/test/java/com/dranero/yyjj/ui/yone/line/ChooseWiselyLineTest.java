package com.dranero.yyjj.ui.yone.line;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.ui.yone.kit.common.MultiEditorFlowNode;
import com.dranero.yyjj.ui.yone.kit.common.choose.ChooseWiselyAtWillListFlowNode;
import com.dranero.yyjj.ui.yone.view.ChooseWiselyAtWillTagListView;
import com.zentazo.edit_business.MultiActionBarFlowNode;
import com.zentazo.edit_platform.YOneTransferCore;
import com.zentazo.lib_base.view.DialogPoolHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** funType 8: the dialogue heard in the video (points taken), chosen and narrated, read out and exported. */
@RunWith(RobolectricTestRunner.class)
public class ChooseWiselyLineTest {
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
    public void narratesTheChosenDialogue() throws Exception {
        line.media("clip.mp4", 4000);
        line.start(8);
        line.pickFirstVideo();
        EditLine.await(() -> line.flow.findViewById(R.id.cb_speed) != null);
        line.flow.findViewById(R.id.tv_selected_confirm).performClick();
        EditLine.await(() -> line.group().getCurFlowNode() instanceof ChooseWiselyAtWillListFlowNode);
        // The how-to tip first, then the points.
        EditLine.await(() -> EditLine.shown(AlertDialog.class)).findViewById(R.id.tv_msg_left).performClick();
        assertEquals("自动标记将按全视频时长扣除点数（每60 s扣除1点），预计扣除1点", line.confirmTip());
        EditLine.await(() -> line.group().getEditorContext().getSliceSign().getSlicesList().size() == 1);
        assertEquals(99, line.account.recharge.getIntValue("foreverPoint"));

        // The heard lines stand in the list (scrolled through) under their segment's tab.
        RecyclerView lines = EditLine.await(() -> {
            RecyclerView rv = line.flow.findViewById(R.id.rv_edit_txt);
            return rv.getChildCount() > 0 && rv.getAdapter().getItemCount() == 2 ? rv : null;
        });
        ChooseWiselyAtWillTagListView tabs = line.flow.findViewById(R.id.autoMuxTagView);
        RecyclerView tabList = tabs.findViewById(R.id.recyclerView);
        assertEquals(1, tabList.getAdapter().getItemCount());
        assertEquals("[片段一]", texts(tabList, R.id.tvItem));
        assertEquals("[第1句, 第2句]", texts(lines, R.id.tv_txtslice_content));
        // One line unticked leaves one, below the rule's two: the tab is marked and the confirm refused.
        row(lines, 1).findViewById(R.id.fl_check_icon).performClick();
        EditLine.idle();
        assertTrue(tabs.getTargetTagErrorStatus(0));
        line.flow.findViewById(R.id.tv_edit_confirm).performClick();
        String refused = line.confirmTip();
        assertTrue(refused, refused.startsWith("您选择的对话片段部分不符合解说生成规则") && refused.contains("片段一") && refused.contains("连续2句"));
        assertTrue(line.group().getCurFlowNode() instanceof ChooseWiselyAtWillListFlowNode);
        // Ticked again, both lines go to the narration.
        Thread.sleep(600);
        row(lines, 1).findViewById(R.id.fl_check_icon).performClick();
        EditLine.idle();
        assertFalse(tabs.getTargetTagErrorStatus(0));

        line.confirmBar();
        assertEquals("请确认你选择的对话内容,确认无误后将生成对应的解说.确认后不可修改", line.confirmTip());
        EditLine.await(() -> line.group().getCurFlowNode() instanceof MultiEditorFlowNode);
        // The two heard lines came back narrated, as one slice over the whole video.
        List<YOneTransferCore.YOneSliceSign.YOneSlice> slices = line.group().getEditorContext().getSliceSign().getSlicesList();
        assertEquals(1, slices.size());
        assertEquals(4_000_000, slices.get(0).sliceEndIndex - slices.get(0).sliceStartIndex);
        List<YOneTransferCore.YOneAITextDesc> narration = slices.get(0).getSliceText().getTextSlices();
        assertEquals(2, narration.size());
        assertEquals("旁白：第2句。", narration.get(1).getSliceText());

        // The slice's sound is recognised (its cost tip), "下一步" to the action bar, whose caption
        // edit, saved, lays the captions; its confirm leads to the speaker.
        TextView gain = line.flow.findViewById(R.id.tv_slice_gain_btn);
        gain.performClick();
        line.confirmTip();
        EditLine.await(() -> "下一步".contentEquals(gain.getText()) && !DialogPoolHelper.dialogIsShow());
        gain.performClick();
        EditLine.await(() -> line.group().getCurFlowNode() instanceof MultiActionBarFlowNode);
        EditLine.idle();
        line.saveCaptions();
        line.confirmBar();
        assertEquals("确认后下一步将无法进行修改", line.confirmTip());
        // The narration is read out (250 ms a character): the video sped up to the voice, its
        // phrases captioned. The doors recompile it (the engine stand-in: a copy of the source)
        // and put the phrases back; the export is a copy too.
        line.dub();
        assertEquals("3500 ms; clips 0-3500; audio 0-3500; captions 旁白 0-750 第1句 750-1750 旁白 1750-2500 第2句 2500-3500", line.timeline());
        File out = line.export();
        assertEquals("4000 ms; clips 0-4000; audio; captions 旁白 0-750 第1句 750-1750 旁白 1750-2500 第2句 2500-3500", line.timeline());
        assertArrayEquals(Files.readAllBytes(Path.of("src/test/resources/media/clip.mp4")), Files.readAllBytes(out.toPath()));
    }

    /** The shown row of a list position, scrolled to as a user would. */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        EditLine.idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The texts of a list's rows. */
    private static String texts(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(String.valueOf(((TextView) row(list, i).findViewById(textId)).getText()));
        }
        return texts.toString();
    }
}
