/*
 * Drives the college feed against a stub server with a fresh signed-in user per test. The data
 * holds 17 items served in pages of 15. feed finds the feed fragment in an activity. tap binds one
 * item into a new holder, clicks a view inside it (or inside one cell of a nested image grid), and
 * returns the activity it started. Tests poll with SignedIn.await, which runs the main looper
 * until a condition holds.
 */
package com.dranero.yyjj.ui.college;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.ui.college.adapter.CollegeBaseHolder;
import com.dranero.yyjj.ui.main.MainActivity;
import com.dranero.yyjj.ui.sub.PreImageActivity;
import com.dranero.yyjj.ui.sub.PreVideoActivity;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import com.alibaba.fastjson2.JSONArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The college feed in MainActivity's tab and in CollegeActivity: pages, refresh, previews. */
@RunWith(RobolectricTestRunner.class)
public class CollegeTest {
    /**
     * Created fresh for each test and stopped afterwards, which clears the saved login and shuts
     * down the server.
     */
    private SignedIn signedIn;

    @Before
    public void signIn() throws Exception {
        // Role type 0; the phone number is used for the stub server's account.
        signedIn = new SignedIn("13800000101", 0);
    }

    @After
    public void signOut() {
        signedIn.stop();
    }

    private static CollegeFragment feed(FragmentActivity activity) {
        // Only fragments added directly to the activity's manager are searched, and the first
        // CollegeFragment found wins.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CollegeFragment) {
                return (CollegeFragment) fragment;
            }
        }
        // Failing with a message here gives a clearer failure than a null pointer later.
        throw new AssertionError("no college feed in " + activity);
    }

    /** Binds the item at a position in a holder made by the feed's adapter and taps the view. */
    private static Intent tap(FragmentActivity activity, RecyclerView recycler, int position, int viewId, int child) {
        // The unchecked cast assumes every holder the feed's adapter makes is a CollegeBaseHolder.
        RecyclerView.Adapter<CollegeBaseHolder> adapter = (RecyclerView.Adapter<CollegeBaseHolder>) recycler.getAdapter();
        // Creating and binding a holder by hand reaches any position without scrolling or layout.
        CollegeBaseHolder holder = adapter.createViewHolder(recycler, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        View view = holder.itemView.findViewById(viewId);
        // For an image grid, cell child is bound into a view-type-0 holder of the nested adapter
        // and its image is clicked; for example, child 2 of a grid of 4.
        if (view instanceof RecyclerView) {
            RecyclerView grid = (RecyclerView) view;
            RecyclerView.ViewHolder cell = grid.getAdapter().createViewHolder(grid, 0);
            grid.getAdapter().bindViewHolder(cell, child);
            view = cell.itemView.findViewById(R.id.iv_image);
        }
        view.performClick();
        // Consumes the started intent. It is null if the click started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void feedPagesRefreshesAndOpensPreviewsInBothScreens() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // The fragment's view may not exist right after selection, so lookups wait for it.
        SignedIn.await(() -> feed(main).getView() != null);
        RecyclerView recycler = feed(main).getView().findViewById(R.id.recycler);
        SmartRefreshLayout refresh = feed(main).getView().findViewById(R.id.refreshLayout);
        // The first page holds 15 of the 17 items.
        SignedIn.await(() -> recycler.getAdapter().getItemCount() == 15);

        // Load more appends the last 2 of 17 and then stops; pull to refresh goes back to page 1.
        assertTrue(refresh.autoLoadMore());
        SignedIn.await(() -> recycler.getAdapter().getItemCount() == 17);
        // autoLoadMore is only asked again once the layout is idle, so the call is not taken as a
        // request made during the previous load.
        SignedIn.await(() -> refresh.getState() == RefreshState.None);
        // false because the second page held the last items and no more data is expected.
        assertFalse(refresh.autoLoadMore());
        assertTrue(refresh.autoRefresh());
        // A refresh replaces the list with page 1 rather than adding to it.
        SignedIn.await(() -> recycler.getAdapter().getItemCount() == 15);

        // Items 0..4 of the data: video, single image, grid of 4, text (type 0), grid of 3 (type 3).
        Intent video = tap(main, recycler, 0, R.id.iv_thumb, 0);
        assertEquals(PreVideoActivity.class.getName(), video.getComponent().getClassName());
        assertTrue(video.getStringExtra("url").endsWith("/files/lesson.mp4"));
        Intent single = tap(main, recycler, 1, R.id.iv_single_img, 0);
        assertEquals(PreImageActivity.class.getName(), single.getComponent().getClassName());
        // A single image previews at index 0.
        assertEquals(0, single.getIntExtra("preIndex", -1));
        Intent grid = tap(main, recycler, 2, R.id.pic_recycler, 2);
        assertEquals(4, grid.getStringArrayListExtra("list").size());
        // The preview opens at the tapped cell's index, with the grid's full list of 4 URLs.
        assertEquals(2, grid.getIntExtra("preIndex", -1));
        assertEquals(0, recycler.getAdapter().getItemViewType(3));
        assertEquals(3, recycler.getAdapter().getItemViewType(4));

        // CollegeActivity, opened while MainActivity lives, shows its own feed.
        FragmentActivity college = Robolectric.buildActivity(CollegeActivity.class).setup().get();
        assertNotSame(feed(main), feed(college));
        RecyclerView other = feed(college).getView().findViewById(R.id.recycler);
        SignedIn.await(() -> other.getAdapter().getItemCount() == 15);
        // Ends the main activity's lifecycle so it does not outlive the test.
        controller.pause().stop().destroy();
    }

    @Test
    public void failedLoadMoreAsksTheSamePageAgainAndAReplyThatDoesNotFitFails() throws Exception {
        // Page 2 fails once, then answers; a refresh is answered with a success code and an obj
        // that is no page.
        AtomicInteger page2Calls = new AtomicInteger();
        AtomicBoolean misfit = new AtomicBoolean();
        AtomicInteger misfitCalls = new AtomicInteger();
        // Replaces the college route. When misfit is set, every reply is the plain string;
        // otherwise only the first page-2 request fails with a 500.
        signedIn.server.route("GET", "/app/make/college", call -> {
            if (misfit.get()) {
                misfitCalls.incrementAndGet();
                return "no page";
            }
            // getAndIncrement counts every page-2 request, so only the call that sees 0 fails.
            if (call.intParam("pageNum", 1) == 2 && page2Calls.getAndIncrement() == 0) {
                throw new AppServer.Fail(500, "服务繁忙");
            }
            // Slices the stored items by pageNum into pages of 15.
            return AppServer.page((JSONArray) signedIn.server.content("make-college.json"), call, 15);
        });
        FragmentActivity college = Robolectric.buildActivity(CollegeActivity.class).setup().get();
        RecyclerView recycler = feed(college).getView().findViewById(R.id.recycler);
        SmartRefreshLayout refresh = feed(college).getView().findViewById(R.id.refreshLayout);
        SignedIn.await(() -> recycler.getAdapter().getItemCount() == 15);
        assertTrue(refresh.autoLoadMore());
        // The failed request has been handled once the count is 1 and the layout is idle.
        SignedIn.await(() -> page2Calls.get() == 1 && refresh.getState() == RefreshState.None);
        // A failed load-more adds nothing.
        assertEquals(15, recycler.getAdapter().getItemCount());
        assertTrue(refresh.autoLoadMore());
        // The retry asks page 2 again, not page 3, so the list reaches 17.
        SignedIn.await(() -> recycler.getAdapter().getItemCount() == 17 && refresh.getState() == RefreshState.None);

        misfit.set(true);
        assertTrue(refresh.autoRefresh());
        SignedIn.await(() -> misfitCalls.get() == 1 && refresh.getState() == RefreshState.None);
        // A reply whose obj is not a page leaves the current 17 items in place instead of clearing
        // them.
        assertEquals(17, recycler.getAdapter().getItemCount());
    }
}
