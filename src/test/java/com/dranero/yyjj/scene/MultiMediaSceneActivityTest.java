/*
 * Runs the scene-splitting activity on a real clip under the JCodec media shadows. The clip is
 * copied to the public Downloads directory as kk.mp4, and editor settings are injected into the
 * UserConfig singleton through reflection. The test waits for two scenes, then checks that their
 * time bounds meet near 2 s and end near 4 s, and that the effect labels are present.
 */
package com.dranero.yyjj.scene;

import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.config.UserConfig;
import com.dranero.yyjj.config.vo.ConfigVo;
import com.dranero.yyjj.ui.college.SignedIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The scene harness splits a real video (a cut at 2 s) and labels each scene with its effects. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JcodecMedia.Extractor.class, JcodecMedia.Decoder.class})
public class MultiMediaSceneActivityTest {

    // Clears the injected settings so they do not leak into later tests that share the singleton.
    @After
    public void signOut() {
        UserConfig.getInstance().clear();
    }

    @Test
    public void findsTheCutAndShowsEachScenesEffects() throws Exception {
        // Must match the clip's frame size, because the codec buffers hold exactly one 320 x 240
        // I420 frame.
        JcodecMedia.install(320, 240);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The directory may not exist yet on a fresh Robolectric file system; the copy replaces
        // any kk.mp4 left behind.
        downloads.mkdirs();
        Files.copy(Paths.get("src/test/resources/media/clip.mp4"), new File(downloads, "kk.mp4").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // The user's editor settings as /app/config gives them: no effect settings (the defaults
        // apply) and at most 2 scenes flipped alike in a row.
        ConfigVo settings = new ConfigVo();
        settings.setFlipMaxContinueNum(2);
        // The private field is set directly so no server call is needed to supply the settings.
        Field config = UserConfig.class.getDeclaredField("config");
        config.setAccessible(true);
        config.set(UserConfig.getInstance(), settings);

        MultiMediaSceneActivity harness = Robolectric.buildActivity(MultiMediaSceneActivity.class).setup().get();
        RecyclerView scenes = harness.findViewById(R.id.recyclerView);
        // Waits until the second scene's description is visible, not only until two items exist,
        // so both scenes have their effects filled in.
        SignedIn.await(() -> scenes.getAdapter().getItemCount() == 2 && scenes.findViewHolderForAdapterPosition(1) != null
                && scenes.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_desc).getVisibility() == View.VISIBLE);
        VideoListAdapter adapter = (VideoListAdapter) scenes.getAdapter();
        // Scene bounds in microseconds. The 100,000 µs tolerance absorbs frame spacing around the
        // cut.
        assertEquals(0, adapter.getVideoList().get(0).getLastTimeus());
        assertEquals(2_000_000, adapter.getVideoList().get(0).getTimeus(), 100_000);
        // The second scene starts exactly where the first ends, so no frames are lost between
        // them.
        assertEquals(adapter.getVideoList().get(0).getTimeus(), adapter.getVideoList().get(1).getLastTimeus());
        // The end near 4 s matches the clip duration the extractor reports.
        assertEquals(4_000_000, adapter.getVideoList().get(1).getTimeus(), 100_000);
        // Scale and speed apply to every scene (rate 100 in the default settings).
        String effects = ((TextView) scenes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_desc)).getText().toString();
        // The label text is the failure message, so a failure shows what was listed.
        assertTrue(effects, effects.contains("SCALE") && effects.contains("VIDEO_PTS"));
    }
}
