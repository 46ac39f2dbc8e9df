/*
 * Opens the notice list signed in through the ServerTest base and checks the unread count falling
 * as each detail screen is opened. Each detail activity is built from the intent the list started,
 * and a tap on its media must start the image or video preview. Rows are reached by laying each
 * list out at a fixed size.
 */
package com.dranero.yyjj.ui.sub.notify;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.ServerTest;
import com.dranero.yyjj.ui.sub.PreImageActivity;
import com.dranero.yyjj.ui.sub.PreVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Notices from /app/notice with the unread count; a detail shows its images or video and counts as read. */
@RunWith(RobolectricTestRunner.class)
public class NotifyActivityTest extends ServerTest {

    @Test
    public void listUnreadCountAndDetailsWithImagesOrVideo() {
        signIn("13800000001");
        NotifyActivity list = Robolectric.buildActivity(NotifyActivity.class).setup().get();
        RecyclerView notices = list.findViewById(R.id.recycler);
        // The adapter may be set only once the server answers, so null is checked before the
        // count.
        await(() -> notices.getAdapter() != null && notices.getAdapter().getItemCount() == 3);
        // All three notices start unread.
        assertEquals(3, NotifyHelper.getHelper().getUnReadCount());

        item(notices, 0).performClick();
        Intent first = shadowOf(list).getNextStartedActivity();
        // Builds the detail from the exact intent the list row started.
        NotifyDetailActivity images = Robolectric.buildActivity(NotifyDetailActivity.class, first).setup().get();
        RecyclerView pictures = images.findViewById(R.id.recycler);
        assertEquals(2, pictures.getAdapter().getItemCount());
        // Opening the detail marks that notice read: 3 becomes 2.
        await(() -> NotifyHelper.getHelper().getUnReadCount() == 2);
        item(pictures, 1).performClick();
        assertEquals(PreImageActivity.class.getName(), next(images));

        item(notices, 1).performClick();
        NotifyDetailActivity video = Robolectric.buildActivity(NotifyDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        RecyclerView cover = video.findViewById(R.id.recycler);
        assertEquals(1, cover.getAdapter().getItemCount());
        View cell = item(cover, 0);
        // The video notice shows a single cover cell with the play icon.
        assertEquals(View.VISIBLE, cell.findViewById(R.id.iv_icon_play).getVisibility());
        cell.performClick();
        assertEquals(PreVideoActivity.class.getName(), next(video));
        // The second detail brings the count from 2 to 1.
        await(() -> NotifyHelper.getHelper().getUnReadCount() == 1);
    }

    /**
     * Lays the list out at 1080 by 1920 so rows are bound; a position with no bound holder makes
     * this throw.
     */
    private static View item(RecyclerView recycler, int position) {
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }
}
