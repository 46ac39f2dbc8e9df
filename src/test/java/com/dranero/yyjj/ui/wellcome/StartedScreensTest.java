/*
 * Starts screens directly with Robolectric: the intro pager, checked from first launch to its
 * login button, and the image viewer, whose zoom is checked against the screen width. For the
 * viewer, Glide's URL loader is replaced with one that reads the stub server's file only after a
 * latch opens. The test lays the screen out first and then opens the latch, so the image arrives
 * after layout. Glide is torn down in finally, since the replaced loader lives in a process-wide
 * instance.
 */
package com.dranero.yyjj.ui.wellcome;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.dranero.yyjj.R;
import com.dranero.yyjj.ui.college.SignedIn;
import com.dranero.yyjj.ui.login.LoginActivity;
import com.dranero.yyjj.ui.sub.TestActivity;
import com.github.chrisbanes.photoview.PhotoView;
import com.zentazo.edit_platform.util.MMKVS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;

import stubserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Screens that only Android starts: the intro pages, the long-image viewer. */
@RunWith(RobolectricTestRunner.class)
public class StartedScreensTest {

    @Test
    public void introSwipesToTheLastPageWhoseButtonOpensLogin() throws Exception {
        WellComeActivity intro = Robolectric.buildActivity(WellComeActivity.class).setup().get();
        // Starting the intro stores 1 under its key.
        assertEquals(1, MMKVS.getMmkv().decodeInt(WellComeActivity.KEY, 0));
        ViewPager2 pager = intro.findViewById(R.id.view_pager);
        assertEquals(5, pager.getAdapter().getItemCount());
        // The screen's own button, under the pages (each page also has one).
        View next = ((ViewGroup) pager.getParent()).getChildAt(2);
        assertEquals(View.VISIBLE, next.getVisibility());
        pager.setCurrentItem(4, false);
        // ViewPager2's first child is its internal RecyclerView; the last page's holder appears
        // once the jump has been laid out.
        SignedIn.await(() -> ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(4) != null);
        // On the last page the screen's button hides, leaving the page's own button.
        assertEquals(View.GONE, next.getVisibility());

        View last = ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(4).itemView;
        assertEquals(View.VISIBLE, last.findViewById(R.id.iv_btn).getVisibility());
        last.findViewById(R.id.iv_btn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        // Opening login also finishes the intro.
        assertTrue(intro.isFinishing());
    }

    @Test
    public void longImageOpensZoomedToTheScreenWidth() throws Exception {
        AppServer server = new AppServer(0).start();
        try {
            // A tall picture on this machine stands for the screen's image on the app's media host.
            Bitmap tall = Bitmap.createBitmap(200, 2000, Bitmap.Config.ARGB_8888);
            tall.eraseColor(Color.rgb(40, 120, 200));
            try (FileOutputStream out = new FileOutputStream(server.uploads.resolve("long.png").toFile())) {
                tall.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            GlideUrl local = new GlideUrl(server.fileUrl("long.png"));
            // The picture arrives after the screen is laid out, as it does over a network.
            CountDownLatch laidOut = new CountDownLatch(1);
            // Every GlideUrl, whatever its address, is answered by a fetcher for the local file
            // with a 5000 ms timeout, because handles always returns true.
            Glide.get(RuntimeEnvironment.getApplication()).getRegistry().replace(GlideUrl.class, InputStream.class,
                    new ModelLoaderFactory<GlideUrl, InputStream>() {
                        @NonNull
                        @Override
                        public ModelLoader<GlideUrl, InputStream> build(@NonNull MultiModelLoaderFactory factory) {
                            return new ModelLoader<GlideUrl, InputStream>() {
                                @Override
                                public LoadData<InputStream> buildLoadData(@NonNull GlideUrl url, int width, int height, @NonNull Options options) {
                                    return new LoadData<>(url, new HttpUrlFetcher(local, 5000) {
                                        @Override
                                        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
                                            try {
                                                // Blocks Glide's fetch thread until the screen has
                                                // been laid out.
                                                laidOut.await();
                                            } catch (InterruptedException e) {
                                                // An interrupt becomes an unchecked exception, since
                                                // loadData cannot throw checked ones.
                                                throw new IllegalStateException(e);
                                            }
                                            super.loadData(priority, callback);
                                        }
                                    });
                                }

                                @Override
                                public boolean handles(@NonNull GlideUrl url) {
                                    return true;
                                }
                            };
                        }

                        @Override
                        public void teardown() {
                        }
                    });

            TestActivity viewer = Robolectric.buildActivity(TestActivity.class).setup().get();
            PhotoView photo = viewer.findViewById(R.id.photoView);
            // A height above zero means the PhotoView has been laid out.
            SignedIn.await(() -> photo.getHeight() > 0);
            laidOut.countDown();
            // An intrinsic height of 2000 identifies the bitmap written above.
            SignedIn.await(() -> photo.getDrawable() != null && photo.getDrawable().getIntrinsicHeight() == 2000);
            Drawable image = photo.getDrawable();
            float[] matrix = new float[9];
            // Index 0 of the matrix values is the horizontal scale.
            photo.getImageMatrix().getValues(matrix);
            // Zoomed so that the 200 px wide image fills the screen's width.
            int screenWidth = viewer.getResources().getDisplayMetrics().widthPixels; 
            // The width times the scale equals the screen width within 1 px; for a 320 px screen
            // the scale is 1.6.
            assertEquals(screenWidth, image.getIntrinsicWidth() * matrix[0], 1f);
            // Rules out a zero-width display, against which the check above would not test the
            // zoom.
            assertNotEquals(0, screenWidth);
        } finally {
            // Glide is one per process: the next test gets it without this redirect.
            Glide.tearDown();
            server.stop();
        }
    }
}
