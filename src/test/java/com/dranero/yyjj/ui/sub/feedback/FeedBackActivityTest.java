/*
 * Walks the feedback form end to end against the stub server from the ServerTest base: it picks an
 * image, replaces it, picks a video, sets the time and text, and then submits. The picker results
 * are fed back with receiveResult, and each upload is awaited through the on-screen counters or
 * the server's uploads folder. The server's record for the profile is then checked for the sent
 * fields, and the log archive the app uploads is checked for a log file written before the
 * activity starts. The helpers copy media from the test resources, drive the date picker dialog,
 * and lay out a RecyclerView so that its rows exist.
 */
package com.dranero.yyjj.ui.sub.feedback;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson2.JSONObject;
import com.dranero.yyjj.R;
import com.dranero.yyjj.ServerTest;
import com.dranero.yyjj.ui.yone.log.LogPathUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import stubserver.AccountApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Feedback: images and a video uploaded, the time picked, the form and the log folder sent. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest extends ServerTest {

    @Test
    public void uploadsPickedFilesAndSendsTheFormAndTheLogs() throws Exception {
        // The profile is where the stub server records what this account sends, such as feedback
        // bodies and log uploads.
        AccountApi.Profile profile = server.accountApi.profile(signIn("13800000001"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
        // A known log file with known text, looked for again in the uploaded archive at the end.
        Files.write(new File(LogPathUtil.logRootPath(), "app.log").toPath(), "log line".getBytes(StandardCharsets.UTF_8));
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        RecyclerView pictures = feedback.findViewById(R.id.pic_recycler);
        TextView picCount = feedback.findViewById(R.id.tv_pic_count);

        // With no pictures yet, position 0 is the cell that opens the image picker.
        item(pictures, 0).performClick();
        Intent pick = shadowOf(feedback).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        assertEquals("image/*", pick.getType());
        // Answers the pick as if the gallery had returned the copied image.
        shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(media(feedback, "image.jpg")));
        await(() -> "添加图片(1/5)".contentEquals(picCount.getText()));
        // Only one file has been uploaded so far, so its name tells the first picture apart from
        // its replacement.
        String first = server.uploads.toFile().list()[0];
        // Tapping the picture replaces it.
        item(pictures, 0).performClick();
        shadowOf(feedback).receiveResult(shadowOf(feedback).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(media(feedback, "image.jpg")));
        // The adapter's live list of shown paths, read again on each poll of the await below.
        List<String> shown = ((FeedBackPicAdapter) pictures.getAdapter()).mData;
        // The server keeps both uploads, so there are 2 files, but the first cell now shows the
        // new one and the count stays at 1 of 5.
        await(() -> server.uploads.toFile().list().length == 2 && !shown.get(0).endsWith(first));
        assertEquals("添加图片(1/5)", picCount.getText().toString());

        String video = media(feedback, "clip.mp4").getPath();
        // Registers a 4000 ms duration with no preparation delay for this path, so the shadow
        // media player can prepare the picked video.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(4000, 0));
        feedback.findViewById(R.id.iv_video_select).performClick();
        Intent pickVideo = shadowOf(feedback).getNextStartedActivityForResult().intent;
        assertEquals("video/*", pickVideo.getType());
        // The result URI is built from the same path registered above, so the player finds its
        // media info.
        shadowOf(feedback).receiveResult(pickVideo, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(video))));
        TextView videoCount = feedback.findViewById(R.id.tv_video_count);
        await(() -> "添加视频(1/1)".contentEquals(videoCount.getText()));

        String time = pickTime(feedback);
        ((EditText) feedback.findViewById(R.id.edit_desc)).setText("导出卡住");
        ((EditText) feedback.findViewById(R.id.edit_contact)).setText("13800000001");
        feedback.findViewById(R.id.btn_commit).performClick();
        // The activity finishes once the form has been sent.
        await(feedback::isFinishing);
        JSONObject sent = profile.feedback.get(0);
        assertEquals("导出卡住", sent.getString("errorDesc"));
        assertEquals(time, sent.getString("errorTime"));
        // No comma means a single image URL was sent, not a list.
        assertFalse(sent.getString("imgUrl").contains(","));
        assertFalse(sent.getString("imgUrl").endsWith(first));
        assertTrue(sent.getString("videoUrl").endsWith("clip.mp4"));
        // The log folder is uploaded on its own, after the form, so it is awaited separately.
        await(() -> !profile.logs.isEmpty());
        String tar;
        try (InputStream in = new GZIPInputStream(Files.newInputStream(server.uploads.resolve(profile.logs.get(0))))) {
            // ISO-8859-1 maps each byte to one char, so the gunzipped tar, headers included, can
            // be searched for the file name and its plain text.
            tar = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
        assertTrue(tar.contains("app.log") && tar.contains("log line"));
    }

    /**
     * Copies a file from the test resources' media folder into the cache, overwriting any earlier
     * copy of the same name, and returns its file URI; a missing resource gives a null stream and
     * the copy fails.
     */
    private static Uri media(Activity activity, String name) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        try (InputStream in = FeedBackActivityTest.class.getResourceAsStream("/media/" + name)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return Uri.fromFile(file);
    }

    /** Turns the day wheel of the date picker to its first day and confirms; answers the field's text. */
    private static String pickTime(FeedBackActivity activity) {
        TextView time = activity.findViewById(R.id.edit_time);
        time.performClick();
        // Runs the click's posted work so the picker dialog is showing.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        List<View> views = new ArrayList<>();
        // Flattens the dialog's whole view tree so the wheels and the confirm label can be found
        // by type and text.
        collect(picker.getWindow().getDecorView(), views);
        List<NumberPicker> wheels = new ArrayList<>();
        TextView ok = null;
        for (View v : views) {
            // Only visible wheels count, so hidden ones do not shift the month, day, hour and
            // minute indexes.
            if (v instanceof NumberPicker && v.getVisibility() == View.VISIBLE) wheels.add((NumberPicker) v);
            if (v instanceof TextView && "确定".contentEquals(((TextView) v).getText())) ok = (TextView) v;
        }
        // month, day, hour, minute
        assertEquals(4, wheels.size());
        NumberPicker day = wheels.get(1);
        int old = day.getValue();
        day.setValue(day.getMinValue());
        // NumberPicker.setValue does not notify the listener, so the dialog's listener is called
        // by hand with the old and new values.
        shadowOf(day).getOnValueChangeListener().onValueChange(day, old, day.getMinValue());
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Expected text is month-day hour-minute from the wheels, for example month 3, day 1, hour
        // 9 and minute 5 give "3-1 9-5".
        assertEquals(wheels.get(0).getValue() + "-" + day.getMinValue() + " "
                + wheels.get(2).getValue() + "-" + wheels.get(3).getValue(), time.getText().toString());
        assertFalse(picker.isShowing());
        return time.getText().toString();
    }

    /**
     * Measures and lays out the list at 1080 by 400 so that the adapter binds its rows; without a
     * layout pass no holder exists, and a position outside the laid-out rows gives null.
     */
    private static View item(RecyclerView recycler, int position) {
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 400);
        RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /**
     * Depth-first and pre-order: each view is added before its children.
     */
    private static void collect(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
