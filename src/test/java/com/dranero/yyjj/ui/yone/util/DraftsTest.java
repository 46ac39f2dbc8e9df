/*
 * Drives the signed-in app through Robolectric from the home tab into the editor flow, picks the
 * one gallery video, and saves a draft when backing out. It then checks that the draft shows in
 * the home list's drafts row and that tapping it reopens the editor at role setup with the same
 * source path. The steps must run in this order: leaving the flow is what produces the single
 * draft that the home list later shows. The static gallery list is the only state the test itself
 * seeds, and it is emptied before and after the run.
 */
package com.dranero.yyjj.ui.yone.util;

import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.ui.main.MainActivity;
import com.dranero.yyjj.ui.yone.HomeFragment;
import com.dranero.yyjj.ui.yone.SignedIn;
import com.dranero.yyjj.ui.yone.line.EditLine;
import com.dranero.yyjj.ui.yone.kit.FlowLineActivity;
import com.dranero.yyjj.ui.yone.kit.create_edit.MaterialRoleConfigFlowNode;
import com.zentazo.edit_business.base.YoneFlowLineGroup;
import com.zentazo.edit_platform.draft.DraftCore;
import com.zentazo.lib_base.eventBus.YOnePostResultDlg;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A draft saved on leaving the editor shows in the drafts row and reopens at its node. */
@RunWith(RobolectricTestRunner.class)
public class DraftsTest extends SignedIn {

    @After
    public void emptyGallery() {
        // The gallery list is static, so it outlives this test; clearing it stops a later test's
        // picker from finding this clip.
        EditLine.Gallery.videos.clear();
    }

    private static void tap(View view) throws InterruptedException {
        // Each button takes one tap in 500 ms (OnSafeClickListener, wall-clock time).
        Thread.sleep(OnSafeClickListener.MIN_CLICK_DELAY_TIME + 10);
        view.performClick();
        // The condition already holds, so this call only adds whatever waitFor does while it
        // waits, letting the click's follow-up work run before the next step.
        waitFor(() -> true);
    }

    @Test
    public void draftSavedOnLeavingShowsAndReopens() throws Exception {
        // Resolves the test resource to a real file path so the editor later has an actual file to
        // open.
        String path = new File(getClass().getResource("/media/clip.mp4").toURI()).getPath();
        // Clears the list first so the picker's list holds exactly this one row, which the count
        // check below relies on.
        EditLine.Gallery.videos.clear();
        EditLine.Gallery.videos.add(new Object[]{1L, path, "clip.mp4", new File(path).length(), 4000L});
        // Serves the gallery class under MediaStore's authority, so media queries in the picker
        // resolve to the row added above.
        Robolectric.setupContentProvider(EditLine.Gallery.class, MediaStore.AUTHORITY);
        makeVip();
        MainActivity main = startMain();
        tapCard(3);
        tap(HomeFragment.getInstance().getView().findViewById(R.id.fl_create_start));
        // Robolectric only records the activity start; getNextStartedActivity takes that intent
        // and removes it.
        FlowLineActivity flow = startFlowLine(shadowOf(main).getNextStartedActivity());

        // The video is picked; the points question is declined, then back offers the draft.
        RecyclerView videos = flow.findViewById(R.id.rv_material_list);
        // A count of 1 can come before layout binds the row, so the wait also requires its view
        // holder to exist before it is tapped.
        waitFor(() -> videos.getAdapter().getItemCount() == 1 && videos.findViewHolderForAdapterPosition(0) != null);
        tap(videos.findViewHolderForAdapterPosition(0).itemView);
        tap(flow.findViewById(R.id.tv_selected_confirm));
        tap(awaitTip().findViewById(com.veltatix.base.R.id.tv_msg_left));
        flow.onBackPressed();
        YOnePostResultDlg save = awaitTip();
        tap(save.findViewById(com.veltatix.base.R.id.tv_msg_left));
        // Choosing the left button in the back dialog must both close the flow and store exactly
        // one draft.
        assertTrue(flow.isFinishing());
        assertEquals(1, DraftCore.getInstance().getDrafts().size());
        destroy(flow);

        // Back on the home tab, the drafts row holds it; a tap opens the editor at role setup.
        returnTo(main);
        // The home list reaches 8 items once the drafts row is present; that row is the last one,
        // at position 7.
        waitFor(() -> homeList().getAdapter().getItemCount() == 8);
        // A row off screen has no view holder, so the list is scrolled to the row before it is
        // looked up.
        homeList().scrollToPosition(7);
        waitFor(() -> homeList().findViewHolderForAdapterPosition(7) != null);
        // The drafts row holds its own nested list; its first item is the draft saved above.
        RecyclerView drafts = homeList().findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.rv_stu_list);
        waitFor(() -> drafts.findViewHolderForAdapterPosition(0) != null);
        tap(drafts.findViewHolderForAdapterPosition(0).itemView);
        // peekNextStartedActivity leaves the intent in place, so the wait does not consume it
        // before the next line takes it.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        FlowLineActivity reopened = startFlowLine(shadowOf(main).getNextStartedActivity());
        assertTrue(shownNode(reopened) instanceof MaterialRoleConfigFlowNode);
        // The node on screen must be the same object as the flow group's current node, not just a
        // node of the same type.
        assertSame(YoneFlowLineGroup.getInstance().getCurFlowNode(), shownNode(reopened));
        // Reopening restores the picked video as the editor source, so its path must match the
        // gallery path.
        assertEquals(path, YoneFlowLineGroup.getInstance().getEditorContext().getSourceEditorSource().getPath());
    }
}
