package com.dranero.yyjj.ui.yone.line;

import android.view.View;

import com.dranero.yyjj.ui.yone.kit.common.MultiEditorFlowNode;
import com.dranero.yyjj.ui.yone.kit.common.mixmux.VideoPlusSplitFlowNode;
import com.zentazo.edit_platform.YoneEditorContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

/** funType 7 (montage): the picked video is spliced, its speech heard for points, then the editor. */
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
        line.media("clip.mp4", 4000);
        line.start(7);
        line.pickFirstVideo();
        EditLine.await(() -> line.group().getCurFlowNode() instanceof VideoPlusSplitFlowNode);
        ArrayList<View> next = new ArrayList<>();
        line.flow.getWindow().getDecorView().findViewsWithText(next, "下一步", View.FIND_VIEWS_WITH_TEXT);
        next.get(0).performClick();
        assertEquals("高燃混剪将按全视频时长扣除点数（每60 s扣除1点），预计扣除1点", line.confirmTip());

        EditLine.await(() -> line.group().getCurFlowNode() instanceof MultiEditorFlowNode);
        YoneEditorContext context = line.group().getEditorContext();
        assertEquals(4_000_000, context.getCoreTimeLine().getDuration());
        assertEquals(99, line.account.recharge.getIntValue("foreverPoint"));
        // The two speakers heard, and a free role for the narration.
        assertEquals(3, context.getRoleInfo().getRoleInfos().size());
        assertEquals(1, context.getSliceSign().getSlicesList().size());
        assertEquals(4_000_000, context.getSliceSign().getSlicesList().get(0).sliceEndIndex);
    }
}
