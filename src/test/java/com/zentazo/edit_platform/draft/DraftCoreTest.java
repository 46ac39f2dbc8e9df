/*
 * Saves one draft through DraftCore and one flag through MMKVS, copies the app's files directory
 * tree into a cache folder, then initialises MMKV again with a context whose files directory is
 * that copy. The assertions read the flag and the draft list back, so they pass only if what was
 * saved reached disk and can be rebuilt from the copied files alone.
 */
package com.zentazo.edit_platform.draft;

import android.content.Context;
import android.content.ContextWrapper;

import com.tencent.mmkv.MMKV;
import com.veltatix.base.bean.MediaData;
import com.zentazo.edit_platform.YOneTransferCore;
import com.zentazo.edit_platform.YoneEditorContext;
import com.zentazo.edit_platform.util.MMKVS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;

/** Drafts and flags kept in MMKV survive a restart of the store (a new process). */
@RunWith(RobolectricTestRunner.class)
public class DraftCoreTest {

    @Test
    public void savedDraftAndFlagAreReadBackAfterRestart() throws Exception {
        MediaData source = new MediaData();
        source.setPath("/sdcard/DCIM/clip.mp4");
        source.setDuration(12000);
        source.setSize(4096);
        // The core's serialization ID, taken after saving, is what the single draft read back must
        // carry as its UUID.
        YOneTransferCore core = new YOneTransferCore(source.getPath());
        DraftCore.getInstance().saveDraft(core, source, YoneEditorContext.EditorMode.mode_create);
        MMKVS.getUserMmkv().encode("agree_yin_si", "agree");

        // A new process: the stores are opened afresh from the files the app left behind.
        Context app = RuntimeEnvironment.getApplication();
        // The copy lives under the cache directory, outside the tree being walked, so the walk
        // never meets its own output.
        File restored = new File(app.getCacheDir(), "restored-files");
        Path from = app.getFilesDir().toPath();
        try (Stream<Path> files = Files.walk(from)) {
            // Files.walk yields the start directory first and each directory before its contents,
            // so directories exist before files are copied into them; the start itself relativizes
            // to an empty path and so maps to restored.
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = restored.toPath().resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(to); else Files.copy(p, to);
            }
        }
        MMKV.initialize(new ContextWrapper(app) {
            @Override
            public File getFilesDir() {
                return restored;
            }
        });

        assertEquals("agree", MMKVS.getUserMmkv().decodeString("agree_yin_si", null));
        List<DraftVo> drafts = DraftCore.getInstance().getDrafts();
        assertEquals(1, drafts.size());
        assertEquals(core.getSerializationID(), drafts.get(0).getUuidStr());
        // The 12000 set as the source's duration is expected back as the string "12000".
        assertEquals("12000", drafts.get(0).getVideoDuration());
        assertEquals(source.getPath(), drafts.get(0).getSourcePath());
        assertEquals(YoneEditorContext.EditorMode.mode_create, drafts.get(0).getEditorMode());
    }
}
