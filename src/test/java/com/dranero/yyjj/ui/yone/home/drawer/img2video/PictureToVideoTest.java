/*
 * Robolectric tests of the picture-to-video function (type 9). pickPicture starts the app, opens
 * CreateActivity for type 9, taps the picture button, confirms Img2VideoRuleDialog and captures
 * the gallery request it starts for a result. Each test answers that request with receiveResult
 * and a picture file. One picture is refused by its shape. The other is uploaded and charged in
 * points, then opens Img2VideoResultActivity and Img2VideoListActivity, where the product's reset
 * button is checked before and after it is ready.
 */
package com.dranero.yyjj.ui.yone.home.drawer.img2video;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.ui.main.MainActivity;
import com.dranero.yyjj.ui.yone.SignedIn;
import com.dranero.yyjj.ui.yone.home.drawer.CreateActivity;
import com.zentazo.lib_base.eventBus.YOnePostResultDlg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Picture to video (function type 9): pick a picture, confirm the points, upload; the result page,
 * then the list of products and a reset of a finished one.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureToVideoTest extends SignedIn {

    /**
     * Waits until the list holds exactly one product and row 0 has a bound view holder, since the
     * list is filled by a server call after the activity starts.
     */
    private RecyclerView.ViewHolder firstRow(Img2VideoListActivity list) {
        RecyclerView rows = list.findViewById(R.id.recycler);
        waitFor(() -> rows.getAdapter().getItemCount() == 1 && rows.findViewHolderForAdapterPosition(0) != null);
        return rows.findViewHolderForAdapterPosition(0);
    }

    /** CreateActivity for picture to video, with the gallery asked for a picture. */
    private CreateActivity pickPicture(ShadowActivity.IntentForResult[] pick) {
        MainActivity main = startMain();
        CreateActivity.open(main, 9);
        CreateActivity create = start(CreateActivity.class, shadowOf(main).getNextStartedActivity());
        create.findViewById(R.id.iv_create_select_img).performClick();
        waitFor(() -> latestDialog() instanceof Img2VideoRuleDialog);
        latestDialog().findViewById(R.id.btn_confirm).performClick();
        // Popped here, so each test answers this exact intent.
        pick[0] = shadowOf(create).getNextStartedActivityForResult();
        return create;
    }

    @Test
    public void tooWidePictureIsRefused() throws Exception {
        File wide = File.createTempFile("wide", ".png");
        // A 1200 x 300 picture (4:1), which the app refuses with a toast; the rule dialog is still
        // the latest dialog afterwards.
        ImageIO.write(new BufferedImage(1200, 300, BufferedImage.TYPE_INT_RGB), "png", wide);
        ShadowActivity.IntentForResult[] pick = new ShadowActivity.IntentForResult[1];
        CreateActivity create = pickPicture(pick);
        shadowOf(create).receiveResult(pick[0].intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(wide)));
        assertEquals("图片不符合宽高比或像素要求", ShadowToast.getTextOfLatestToast());
        assertTrue(latestDialog() instanceof Img2VideoRuleDialog);
    }

    @Test
    public void pictureBecomesAProductThatCanBeMadeAgain() throws Exception {
        // Points the account holds; one product takes 10, leaving the 20 checked below.
        account.recharge.put("foreverPoint", 30);
        ShadowActivity.IntentForResult[] picked = new ShadowActivity.IntentForResult[1];
        CreateActivity create = pickPicture(picked);
        ShadowActivity.IntentForResult pick = picked[0];
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        File picture = new File(getClass().getResource("/media/image.jpg").toURI());
        shadowOf(create).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Before the upload a tip states the fixed points charge; its right button goes on.
        YOnePostResultDlg confirm = awaitTip();
        assertTrue(((TextView) confirm.findViewById(com.veltatix.base.R.id.tv_msgContent)).getText().toString().startsWith("图生视频每次固定扣除"));
        confirm.findViewById(com.veltatix.base.R.id.fl_msg_right).performClick();
        // The server keeps the picture and takes the points of one product; the result page opens.
        Intent[] started = new Intent[1];
        // Started intents are popped one by one until the one for Img2VideoResultActivity appears,
        // so other starts that come first do not end the wait.
        waitFor(() -> {
            Intent next = shadowOf(create).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && Img2VideoResultActivity.class.getName().equals(next.getComponent().getClassName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        Intent result = started[0];
        String url = result.getStringExtra("url");
        // The stored upload is found by the last path segment of the result URL and must match the
        // picture byte for byte.
        assertArrayEquals(Files.readAllBytes(picture.toPath()),
                Files.readAllBytes(server.uploads.resolve(Uri.parse(url).getLastPathSegment())));
        assertEquals(20, account.recharge.getIntValue("foreverPoint"));
        assertTrue(create.isFinishing());

        Img2VideoResultActivity shown = start(Img2VideoResultActivity.class, result);
        shown.findViewById(R.id.btn_record).performClick();
        // btn_record opens the product list; the list is started from the intent the result page
        // recorded.
        Img2VideoListActivity list = start(Img2VideoListActivity.class, shadowOf(shown).getNextStartedActivity());
        // Still being made: no reset.
        firstRow(list).itemView.findViewById(R.id.iv_btn_reset).performClick();
        assertEquals("视频生成中请稍候", ShadowToast.getTextOfLatestToast());
        destroy(list);

        // Listed again, it is ready and can be made again (2 retries).
        list = start(Img2VideoListActivity.class, new Intent(create, Img2VideoListActivity.class));
        firstRow(list).itemView.findViewById(R.id.iv_btn_reset).performClick();
        waitFor(() -> latestDialog() instanceof Img2VideoResetTipDialog);
        // The reset dialog shows 2 retries left.
        assertEquals("(2)", ((TextView) latestDialog().findViewById(R.id.tv_count)).getText().toString());
        latestDialog().findViewById(R.id.btn_right).performClick();
        // Sent, then the list is loaded again: the product is being made anew.
        waitFor(() -> !latestDialog().isShowing());
        // Cleared so the check below sees only a toast made by this last tap.
        ShadowToast.reset();
        firstRow(list).itemView.findViewById(R.id.iv_btn_reset).performClick();
        assertEquals("视频生成中请稍候", ShadowToast.getTextOfLatestToast());
    }
}
