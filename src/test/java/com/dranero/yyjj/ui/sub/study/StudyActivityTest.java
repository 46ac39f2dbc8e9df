/*
 * Reaches the lessons screen through JumpUtils with its page key, builds it from the intent that
 * was started, and checks paging and playback against the data a SignedIn session serves. A fresh
 * SignedIn is created before the test and stopped after it, so the session does not outlive the
 * run.
 */
package com.dranero.yyjj.ui.sub.study;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.ui.college.SignedIn;
import com.dranero.yyjj.ui.sub.PreVideoActivity;
import com.dranero.yyjj.utils.JumpUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lessons page (PAGE_STUDY): two columns, pages of 10, a tap plays the lesson. */
@RunWith(RobolectricTestRunner.class)
public class StudyActivityTest {
    private SignedIn signedIn;

    @Before
    public void signIn() throws Exception {
        signedIn = new SignedIn("13800000102", 0);
    }

    @After
    public void signOut() {
        signedIn.stop();
    }

    @Test
    public void lessonsPageInTwoColumnsAndATapPlaysTheLesson() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The jump only starts an activity on the host, so its intent is taken and built by hand.
        JumpUtils.jump(host, "PAGE_STUDY");
        StudyActivity study = Robolectric.buildActivity(StudyActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView recycler = study.findViewById(R.id.recycler);
        SmartRefreshLayout refresh = study.findViewById(R.id.refreshLayout);
        // The first page holds 10 lessons.
        SignedIn.await(() -> recycler.getAdapter().getItemCount() == 10);
        assertEquals(2, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());

        // Returns true when a load-more actually starts.
        assertTrue(refresh.autoLoadMore());
        // The second page adds 3 lessons for 13 in all, and the state returns to None once loading
        // ends.
        SignedIn.await(() -> recycler.getAdapter().getItemCount() == 13 && refresh.getState() == RefreshState.None);
        // After the short last page, a further load-more is refused.
        assertFalse(refresh.autoLoadMore());

        // Zero specs are UNSPECIFIED; the explicit layout to 320 by 480 is what makes the grid
        // bind its rows.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 320, 480);
        // Position 1 is the second lesson, in the right-hand column.
        recycler.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent play = shadowOf(study).getNextStartedActivity();
        assertEquals(PreVideoActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getStringExtra("url").endsWith("/files/lesson.mp4"));
        assertTrue(play.getStringExtra("thumUrl").endsWith("/files/cover.png"));
    }
}
