package com.dranero.yyjj.ui.yone.line;

import android.app.AlertDialog;
import android.widget.TextView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.ui.yone.kit.common.MultiEditorFlowNode;
import com.dranero.yyjj.ui.yone.kit.common.choose.ChooseWiselyAtWillListFlowNode;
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
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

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

        line.flow.findViewById(R.id.tv_edit_confirm).performClick();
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
}
