/*
 * Opens three editor screens in native graphics mode with the app pointed at a stub server: the
 * create screen, the draft editor with a test clip, and a flow-line screen. The open helper builds
 * each activity and then drains the main looper, so posted setup runs before the assertions. The
 * editor engine and the flow-line group are singletons, so the draft editor fills the engine's
 * timeline and the group is set up before the flow-line screen opens.
 */
package com.dranero.yyjj.ui.yone;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dranero.yyjj.R;
import com.dranero.yyjj.ui.yone.home.drawer.CreateActivity;
import com.dranero.yyjj.ui.yone.kit.FlowLineActivity;
import com.zentazo.edit_business.base.YoneFlowLineGroup;
import com.dranero.yyjj.ui.yone.kit.common.MaterialSelectFlowNode;
import com.veltatix.engine.EditorEngine;
import com.veltatix.myvideo.activity.DraftEditActivity;
import com.zentazo.edit_platform.YoneEditorContext;
import com.zentazo.edit_platform.env.BaseConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import stubserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The editor's screens open in NATIVE graphics mode, as under the start command. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorScreensTest {

    /**
     * Builds the activity through setup, then runs the work it posted to the main looper.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void createDraftEditAndTheFirstNodeOfALineOpen() throws Exception {
        AppServer server = new AppServer(0).start();
        try {
            BaseConstants.BaseUrl = server.baseUrl();
            Activity create = open(CreateActivity.class, new Intent().putExtra("funType", 3));
            assertEquals(View.VISIBLE, create.findViewById(R.id.iv_create_start).getVisibility());

            // The clip's path on disk, taken from the test resources.
            String video = new File(getClass().getResource("/media/clip.mp4").toURI()).getPath();
            open(DraftEditActivity.class, new Intent().putExtra("selectPath", video));
            // The engine's current timeline carries the duration loaded from the selected clip.
            assertEquals(4_000_000, EditorEngine.getInstance().getCurrentTimeline().getDuration());

            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
            // The shared group gets its mode and one material-select node before the flow-line
            // screen opens.
            YoneFlowLineGroup.getInstance().mode(YoneEditorContext.EditorMode.mode_create);
            YoneFlowLineGroup.getInstance().addFlowNode(new MaterialSelectFlowNode());
            Activity line = open(FlowLineActivity.class, new Intent());
            assertNotNull(line.findViewById(R.id.rv_material_list));
        } finally {
            // Stops the server even when an assertion fails.
            server.stop();
        }
    }
}
