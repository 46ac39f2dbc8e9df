/*
 * Robolectric tests of drafts, with native graphics. Each test runs a line of the flow to some
 * node through HomeLines' helpers and records the editor state as strings, using helpers imported
 * from EditorLinesTest. It then leaves with back, saving the draft, reopens the draft from the
 * home tab's drafts row and compares the same strings. The commentary line is checked at its
 * caption board and at its slice board, and the create line with its roles. The frame-by-frame
 * line's exit keeps no draft.
 */
package com.dranero.yyjj.ui.yone.kit;

import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.ui.yone.kit.common.AutoEditorPreviewFlowNode;
import com.dranero.yyjj.ui.yone.kit.common.YoneSpeakerFlowNode;
import com.dranero.yyjj.ui.yone.kit.common.sec.YoneCaptionFlowNode;
import com.zentazo.edit_business.base.YoneFlowLineGroup;
import com.zentazo.edit_platform.YOneTransferCore;
import com.zentazo.edit_platform.draft.DraftCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static com.dranero.yyjj.ui.yone.kit.EditorLinesTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A line left with its draft saved reopens from the home drafts row at its node, as it was. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DraftLinesTest extends HomeLines {

    /** Back, "save to the drafts"; then the home tab's drafts row opens the draft. */
    private void leaveAndReopen() throws Exception {
        // Back on the flow brings a tip; tv_msg_left is the choice that saves the draft.
        flow.get().onBackPressed();
        waitFor("the draft tip", () -> tip() != null);
        assertEquals("退出后视频将被自动存储到草稿箱中", tipText());
        tip().findViewById(com.veltatix.base.R.id.tv_msg_left).performClick();
        assertTrue(flow.get().isFinishing());
        // The finished flow is destroyed through its controller, and MainActivity is paused and
        // resumed, as when the user comes back to it.
        flow.pause().stop().destroy();
        main.pause().resume();
        RecyclerView rows = laidOut(home().requireView().findViewById(R.id.recycler));
        // The drafts row is the last item of the home list; its inner list rv_stu_list must hold
        // exactly the one saved draft.
        RecyclerView drafts = laidOut(rows.findViewHolderForAdapterPosition(rows.getAdapter().getItemCount() - 1).itemView.findViewById(R.id.rv_stu_list));
        assertEquals(1, drafts.getAdapter().getItemCount());
        drafts.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Peeked so the wait does not consume the intent; the next line pops it and opens the flow
        // with it.
        waitFor("the draft opening", () -> shadowOf(main.get()).peekNextStartedActivity() != null);
        open(shadowOf(main.get()).getNextStartedActivity());
        // The draft counts as open once a current node exists and no loading dialog shows.
        waitFor("the draft's node", () -> YoneFlowLineGroup.getInstance().getCurFlowNode() != null && !busy());
    }

    @Test
    public void commentaryDraftReopensAtItsEditedCaptions() throws Exception {
        toCaptionEditor();
        // On the caption board the first line of the slice is edited, then the line is left.
        editLine("片段零，第一句").findViewById(R.id.iv_selected_confirm).performClick();
        // Snapshots taken before leaving, compared after reopening.
        String slices = sliceTexts(), edits = edits(), line = timeline() + " " + captions();
        assertEquals("片段0第1句。|片段0第2句。|", slices);
        // The first line holds the user's edit; the second has none.
        assertEquals("片段零，第一句,||", edits);
        leaveAndReopen();
        assertTrue(YoneFlowLineGroup.getInstance().getCurFlowNode() instanceof YoneCaptionFlowNode);
        assertEquals(slices, sliceTexts());
        assertEquals(edits, edits());
        assertEquals(line, timeline() + " " + captions());
        // The editor opens again on the edited line, under the server's limits (3 to 8 characters for 6).
        waitFor("the lines", () -> shown(R.id.rv_edit_txt) != null);
        // "片段" has 2 characters, under the minimum of 3, so confirming is refused with a toast and
        // the editor stays open.
        Dialog edit = editLine("片段");
        assertEquals("原文:6字 建议字数:3-8", ((TextView) edit.findViewById(R.id.tv_warning_tip)).getText().toString());
        edit.findViewById(R.id.tv_selected_confirm).performClick();
        assertEquals("修改的文本减少的过多，请调整", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isShowing());
    }

    /** The users' texts of the lines, "|" after each. */
    private static String edits() {
        // Like sliceTexts, but it reads getSliceEditText in place of getSliceText.
        StringBuilder texts = new StringBuilder();
        for (YOneTransferCore.YOneSliceSign.YOneSlice slice : YoneFlowLineGroup.getInstance().getEditorContext().getSliceSign().getSlicesList()) {
            for (YOneTransferCore.YOneAITextDesc d : slice.getSliceText().getTextSlices()) {
                texts.append(d.getSliceEditText()).append('|');
            }
        }
        return texts.toString();
    }

    @Test
    public void commentaryDraftOfAMarkedSliceReopensOnTheSliceBoard() throws Exception {
        openLine(1);
        runUntil("the slice board", () -> shown(R.id.iv_slice_add) != null);
        // Marks a slice; the node name and the timeline are kept to check that the reopened draft
        // has the slice marked again.
        shown(R.id.iv_slice_add).performClick();
        idle();
        String node = node(), line = timeline() + " " + captions();
        leaveAndReopen();
        // The slice is marked again on the timeline; its captions are made from the draft.
        assertEquals(node, node());
        assertEquals(line, timeline() + " " + captions());
        waitFor("the slice board", () -> shown(R.id.tv_slice_gain_btn) != null);
        // The gain button, confirmed through its tip, makes the slice's captions, which must be
        // the same two lines as before leaving.
        shown(R.id.tv_slice_gain_btn).performClick();
        confirmTip();
        waitFor("the slice's captions", () -> !sliceTexts().isEmpty());
        assertEquals("片段0第1句。|片段0第2句。|", sliceTexts());
    }

    @Test
    public void createDraftReopensWithItsRoles() throws Exception {
        openLine(3);
        runUntil("the caption board", () -> YoneFlowLineGroup.getInstance().getCurFlowNode() instanceof YoneCaptionFlowNode);
        String slices = sliceTexts(), roles = roles(), line = timeline() + " " + captions();
        // The create line found two roles, and both must come back with the draft.
        assertEquals("角色1|角色2|", roles);
        leaveAndReopen();
        assertTrue(YoneFlowLineGroup.getInstance().getCurFlowNode() instanceof YoneCaptionFlowNode);
        assertEquals(slices, sliceTexts());
        assertEquals(roles, roles());
        // The line goes on from the draft: the roles narrated into the captions.
        runUntil("the speaker board", () -> YoneFlowLineGroup.getInstance().getCurFlowNode() instanceof YoneSpeakerFlowNode);
        assertEquals("角色1说：原片第1句。|角色2说：原片第2句。|", sliceTexts());
    }

    @Test
    public void frameByFrameLineLeftKeepsNoDraft() throws Exception {
        // The frame-by-frame line's exit tip warns that nothing is kept; taking tv_msg_left leaves
        // DraftCore with no draft.
        openLine(4);
        runUntil("the preview", () -> YoneFlowLineGroup.getInstance().getCurFlowNode() instanceof AutoEditorPreviewFlowNode);
        flow.get().onBackPressed();
        waitFor("the exit tip", () -> tip() != null);
        assertEquals("退出后文件将不会保存", tipText());
        tip().findViewById(com.veltatix.base.R.id.tv_msg_left).performClick();
        assertTrue(flow.get().isFinishing());
        assertTrue(DraftCore.getInstance().getDrafts().isEmpty());
    }

    /** The names of the roles found, "|" after each. */
    private static String roles() {
        StringBuilder names = new StringBuilder();
        // Role names from the transfer core's role info, in its order.
        for (YOneTransferCore.YOneRole.RoleInfo role : YoneFlowLineGroup.getInstance().getEditorContext().getTransferCore().getRoleInfo().getRoleInfos()) {
            names.append(role.getRoleName()).append('|');
        }
        return names.toString();
    }
}
