/*
 * Checks that the preview screen started through PreImageActivity.open shows one pager page per
 * URL, opens on the requested index and builds each attached page as a PhotoView; the intent that
 * open starts is captured from the host's shadow and replayed into a Robolectric-built
 * PreImageActivity, so the real extras written by the launcher are what the screen reads.
 */
package com.dranero.yyjj.ui.sub;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dranero.yyjj.R;
import com.dranero.yyjj.view.PhotoViewPager;
import com.github.chrisbanes.photoview.PhotoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The image preview opened on a list starts at the given picture, each page a zoomable photo. */
@RunWith(RobolectricTestRunner.class)
public class PreImageActivityTest {

    @Test
    public void opensTheListAtTheIndexWithPhotoPages() {
        // A bare Activity serves as host; its shadow records the intent that open starts instead
        // of launching anything.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PreImageActivity.open(host, new ArrayList<>(Arrays.asList("https://img.example/a.png",
                "https://img.example/b.png", "https://img.example/c.png")), 2);
        Intent intent = shadowOf(host).getNextStartedActivity();

        PreImageActivity preview = Robolectric.buildActivity(PreImageActivity.class, intent).setup().get();

        PhotoViewPager pager = preview.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        // With three URLs and index 2 the pager must sit on the last page, so an off-by-one in the
        // index extra fails here.
        assertEquals(2, pager.getCurrentItem());
        // The loop checks whatever children are attached; this guard keeps it from passing on an
        // empty pager.
        assertTrue(pager.getChildCount() > 0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The page's class name is the failure message, so a wrong page type is named in the
            // report.
            assertTrue(page.getClass().getName(), page instanceof PhotoView);
        }
    }
}
