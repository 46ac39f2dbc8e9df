package com.dranero.yyjj.ui.yone.line;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.database.MatrixCursor;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Environment;
import android.provider.MediaStore;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.ServerTest;
import com.dranero.yyjj.Wait;
import com.dranero.yyjj.config.UserConfig;
import com.dranero.yyjj.ui.main.MainActivity;
import com.dranero.yyjj.ui.mine.MineFragment;
import com.dranero.yyjj.ui.sub.record.ExpendRecordFragment;
import com.dranero.yyjj.ui.sub.record.RecordActivity;
import com.dranero.yyjj.ui.yone.home.drawer.CreateActivity;
import com.dranero.yyjj.ui.yone.kit.FlowLineActivity;
import com.dranero.yyjj.ui.yone.kit.common.ExportPreviewFlowNode;
import com.dranero.yyjj.ui.yone.kit.common.YoneExportFlowNode;
import com.dranero.yyjj.ui.yone.kit.common.YoneSpeakerFlowNode;
import com.veltatix.engine.bean.MeicamAudioTrack;
import com.veltatix.engine.bean.MeicamCaptionClip;
import com.veltatix.engine.bean.MeicamStickerCaptionTrack;
import com.veltatix.engine.bean.MeicamTimeline;
import com.zentazo.edit_business.base.YoneFlowLineGroup;
import com.zentazo.edit_platform.YOneTransferCore;
import com.zentazo.lib_base.view.DialogPoolHelper;
import com.zentazo.edit_platform.env.BaseConstants;
import com.zentazo.lib_base.eventBus.YOnePostResultDlg;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.AppServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A signed-in VIP user who opens a CreateActivity line and picks the test clip, as a person would. */
public final class EditLine {
    final AppServer server;
    final AppServer.Account account;
    FlowLineActivity flow;
    private ActivityController<MainActivity> main;
    private ActivityController<FlowLineActivity> line;

    EditLine() throws Exception {
        server = new AppServer(0).start();
        BaseConstants.BaseUrl = server.baseUrl();
        account = server.account("13800000001");
        account.info.put("isMember", 1);
        account.recharge.put("isVip", 1);
        account.recharge.put("foreverPoint", 100);
        UserConfig user = UserConfig.getInstance();
        user.saveToken(server.issueToken(account));
        user.refreshUserInfo();
        user.refreshRecharge();
        user.getConfigInfo();
        await(() -> user.getRecharge() != null && user.getConfig() != null);
    }

    /** Copies a test medium to a file of the app and lists it in the phone's media (a video when it has a duration). */
    File media(String name, long durationMs) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getFilesDir(), name);
        Files.copy(Path.of("src/test/resources/media", name), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        (durationMs > 0 ? Gallery.videos : Gallery.images).add(new Object[]{1L, file.getPath(), name, file.length(), durationMs});
        Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
        return file;
    }

    /** Copies a test medium to a file of the app and lists it in the phone's music under a title. */
    File music(String name, String title, long durationMs) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.copy(Path.of("src/test/resources/media", name), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Gallery.music.add(new Object[]{title, "我", file.getPath(), durationMs});
        Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
        return file;
    }

    /** The phone's media store, holding the media of the test (its music on the shared storage). */
    public static class Gallery extends ContentProvider {
        public static final List<Object[]> videos = new ArrayList<>();
        static final List<Object[]> images = new ArrayList<>();
        static final List<Object[]> music = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.getPath().contains("audio")) {
                MatrixCursor songs = new MatrixCursor(new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                        MediaStore.MediaColumns.DATA, MediaStore.Audio.Media.DURATION});
                for (Object[] row : uri.getPath().startsWith("/external") ? music : new ArrayList<Object[]>()) {
                    songs.addRow(row);
                }
                return songs;
            }
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                    MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE, MediaStore.Video.Media.DURATION});
            for (Object[] row : uri.getPath().contains("video") ? videos : images) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Whether the user skips the guide that the line offers (type 5). */
    boolean skipGuide;

    /** CreateActivity of the line, its start button, then the flow line activity it opens. */
    FlowLineActivity start(int funType) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO");
        // The home screen stays beneath: it shows the tips that the line posts.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        ServerTest.closeOffers();
        // The guide's buttons (type 5) scale without end: while activities go through their
        // lifecycle until idle, frames wait for the clock. On the line they run again: paused,
        // Robolectric hands each frame to the main thread only, and the loading dialog's own
        // looper, which lays its window out on one, would wait for ever.
        ShadowChoreographer.setPaused(true);
        ActivityController<CreateActivity> creating = Robolectric.buildActivity(CreateActivity.class,
                new Intent(app, CreateActivity.class).putExtra("funType", funType)).setup();
        CreateActivity create = creating.get();
        idle();
        create.findViewById(R.id.iv_create_start).performClick();
        idle();
        if (create.findViewById(R.id.guideStartLayout).isShown()) {
            // The guide is offered: the user takes it, or skips it.
            create.findViewById(skipGuide ? R.id.guideBtn2 : R.id.guideBtn1).performClick();
            idle();
        }
        Intent next = shadowOf(create).getNextStartedActivity();
        assertTrue("the line opens", next != null);
        // CreateActivity finished itself as it started the line: it goes, as on a device.
        creating.pause().stop().destroy();
        ShadowChoreographer.setPaused(false);
        line = Robolectric.buildActivity(FlowLineActivity.class, next).setup();
        flow = line.get();
        idle();
        return flow;
    }

    /** Taps the first listed video and the confirm button of the material page. */
    void pickFirstVideo() throws Exception {
        RecyclerView list = await(() -> {
            RecyclerView rv = flow.findViewById(R.id.rv_material_list);
            return rv != null && rv.getChildCount() > 0 ? rv : null;
        });
        list.getChildAt(0).performClick();
        idle();
        flow.findViewById(R.id.tv_selected_confirm).performClick();
        idle();
    }

    /** Taps the confirm button of the tip shown over the line, once it shows; answers its text. */
    String confirmTip() throws InterruptedException {
        YOnePostResultDlg tip = await(() -> shown(YOnePostResultDlg.class));
        String text = String.valueOf(((TextView) tip.findViewById(R.id.tv_msgContent)).getText());
        tip.findViewById(R.id.fl_msg_right).performClick();
        idle();
        return text;
    }

    static <D extends Dialog> D shown(Class<D> type) {
        for (Dialog dialog : Wait.shownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                return type.cast(dialog);
            }
        }
        return null;
    }

    /** The timeline the line built: duration, main-track clips, audio clips, captions (in-out ms). */
    String timeline() {
        MeicamTimeline t = group().getEditorContext().getCoreTimeLine();
        StringBuilder s = new StringBuilder().append(t.getDuration() / 1000).append(" ms; clips");
        for (int i = 0; i < t.getVideoTrack(0).getClipCount(); i++) {
            s.append(' ').append(t.getVideoTrack(0).getVideoClip(i).getInPoint() / 1000).append('-').append(t.getVideoTrack(0).getVideoClip(i).getOutPoint() / 1000);
        }
        s.append("; audio");
        for (MeicamAudioTrack track : t.getAudioTrackList()) {
            for (int i = 0; i < track.getClipCount(); i++) {
                s.append(' ').append(track.getAudioClip(i).getInPoint() / 1000).append('-').append(track.getAudioClip(i).getOutPoint() / 1000);
            }
        }
        s.append("; captions");
        for (MeicamStickerCaptionTrack track : t.getStickerCaptionTrackList()) {
            for (int i = 0; i < track.getClipCount(); i++) {
                if (track.getCaptionStickerClip(i) instanceof MeicamCaptionClip) {
                    MeicamCaptionClip c = (MeicamCaptionClip) track.getCaptionStickerClip(i);
                    s.append(' ').append(c.getText()).append(' ').append(c.getInPoint() / 1000).append('-').append(c.getOutPoint() / 1000);
                }
            }
        }
        return s.toString();
    }

    /** The editor's confirm (it takes one tap in 1.5 s). */
    void confirmBar() throws InterruptedException {
        Thread.sleep(1600);
        View confirm = flow.findViewById(R.id.tv_edit_confirm);
        assertTrue(confirm.isShown());
        confirm.performClick();
        idle();
    }

    /** The action bar's caption edit ("字幕编辑"), saved as it stands, until its captions stand on the sign track. */
    void saveCaptions() throws InterruptedException {
        RecyclerView functions = flow.findViewById(R.id.func_list);
        functions.measure(0, 0);
        functions.layout(0, 0, 1080, 300);
        for (int i = 0; i < functions.getChildCount(); i++) {
            TextView name = functions.getChildAt(i).findViewById(R.id.tv_function_item);
            if (name != null && "字幕编辑".contentEquals(name.getText())) {
                functions.getChildAt(i).performClick();
            }
        }
        View save = await(() -> {
            View v = flow.findViewById(R.id.iv_save);
            return v != null && v.isShown() ? v : null;
        });
        save.performClick();
        // The captions are laid from a task queue: the wait ends when they stand on the sign track.
        await(() -> {
            MeicamStickerCaptionTrack sign = group().getEditorContext().getCoreTimeLine()
                    .findStickCaptionTrack(group().getEditorContext().getSupply().getSignCaptionTrackIndex());
            return sign != null && sign.getClipCount() > 0 && !DialogPoolHelper.dialogIsShow();
        });
    }

    /** At the speaker: the dub tab (no music: "取消") and its confirm, until every slice is read in. */
    void dub() throws Exception {
        await(() -> group().getCurFlowNode() instanceof YoneSpeakerFlowNode);
        flow.findViewById(R.id.ll_config_dub_vg).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg_left).performClick();
        idle();
        flow.findViewById(R.id.fl_confirm_group).performClick();
        await(() -> {
            for (YOneTransferCore.YOneSliceSign.YOneSlice slice : group().getEditorContext().getSliceSign().getSlicesList()) {
                if (slice.getSliceText().getLocalFile() == null) {
                    return false;
                }
            }
            return !DialogPoolHelper.dialogIsShow();
        });
    }

    /**
     * The speaker's confirm (its door recompiles the video), the preview (its door puts the
     * captions back) and its export. Answers the exported file.
     */
    File export() throws Exception {
        confirmBar();
        await(() -> group().getCurFlowNode() instanceof ExportPreviewFlowNode && !DialogPoolHelper.dialogIsShow());
        View button = await(() -> flow.findViewById(R.id.tv_export_btn));
        // With its view made, the preview's door has taken the captions off; they stand again once
        // its task queue has laid them back.
        await(() -> !timeline().endsWith("; captions") && !DialogPoolHelper.dialogIsShow());
        button.performClick();
        return await(() -> {
            File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "yyjj").listFiles();
            return group().getCurFlowNode() instanceof YoneExportFlowNode && files != null && files.length == 1 ? files[0] : null;
        });
    }

    YoneFlowLineGroup group() {
        return YoneFlowLineGroup.getInstance();
    }

    /** The mine tab's 消费记录, its 消耗 page: each row's title and points ("原片原创 -1点"), newest first. */
    List<String> pointRecords() throws Exception {
        for (Fragment tab : main.get().getSupportFragmentManager().getFragments()) {
            if (tab instanceof MineFragment) {
                tab.requireView().findViewById(R.id.item_charge_record).performClick();
            }
        }
        ActivityController<RecordActivity> records = Robolectric.buildActivity(RecordActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup();
        try {
            records.get().findViewById(R.id.btn_expend).performClick();
            RecyclerView list = await(() -> {
                for (Fragment page : records.get().getSupportFragmentManager().getFragments()) {
                    if (page instanceof ExpendRecordFragment) {
                        RecyclerView rv = page.requireView().findViewById(R.id.recycler);
                        return rv.getAdapter().getItemCount() > 0 ? rv : null;
                    }
                }
                return null;
            });
            List<String> rows = new ArrayList<>();
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
                ((RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter()).bindViewHolder(row, i);
                rows.add(((TextView) row.itemView.findViewById(R.id.tv_title)).getText() + " "
                        + ((TextView) row.itemView.findViewById(R.id.tv_money)).getText());
            }
            return rows;
        } finally {
            records.pause().stop().destroy();
        }
    }

    /**
     * Set on a line with the guide: its images scale without end, frame after frame, so the main
     * thread runs task by task (idleFor would not return).
     */
    static boolean taskByTask;

    /** Lets the main thread run for 40 ms (the engine's and the tasks' steps are timed). */
    static void idle() {
        if (!taskByTask) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            return;
        }
        ShadowPausedLooper looper = Shadow.extract(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + 40;
        for (int i = 0; i < 100_000 && SystemClock.uptimeMillis() <= end; i++) {
            Duration next = looper.getNextScheduledTaskTime();
            if (looper.isIdle() && (next.isZero() || next.toMillis() > end)) {
                break;
            }
            looper.runOneTask();
        }
        if (SystemClock.uptimeMillis() < end) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(end - SystemClock.uptimeMillis()));
        }
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        await(() -> done.getAsBoolean() ? Boolean.TRUE : null);
    }

    interface Probe<T> {
        T get() throws Exception;
    }

    /** Waits until the probe answers, for three minutes at most (the machine may be loaded). */
    static <T> T await(Probe<T> probe) throws InterruptedException {
        for (Wait wait = new Wait(); wait.on(); ) {
            idle();
            try {
                T value = probe.get();
                if (value != null) {
                    return value;
                }
            } catch (Exception ignored) {
            }
            Thread.sleep(20);
        }
        throw Wait.failed("the line's step (node " + YoneFlowLineGroup.getInstance().getCurFlowNode() + ")");
    }

    void stop() {
        ShadowChoreographer.setPaused(true);
        taskByTask = false;
        if (line != null) {
            line.pause().stop().destroy();
        }
        if (main != null) {
            main.pause().stop().destroy();
        }
        Gallery.videos.clear();
        Gallery.images.clear();
        Gallery.music.clear();
        server.stop();
    }
}
