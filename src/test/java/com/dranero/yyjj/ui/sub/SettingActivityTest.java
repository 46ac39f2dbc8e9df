/*
 * Drives the settings screen against the stub server inherited from ServerTest: each test signs an
 * account in, builds SettingActivity, clicks a row and follows the started activity or dialog,
 * then checks both the server's account record and what the app shows or keeps in UserConfig.
 * Started activities are not launched by themselves; the test reads the next started intent and
 * builds the target itself, and waits with await or awaitToast while background calls finish.
 */
package com.dranero.yyjj.ui.sub;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.ServerTest;
import com.dranero.yyjj.Wait;
import com.dranero.yyjj.base.WebViewActivity;
import com.dranero.yyjj.config.UserConfig;
import com.dranero.yyjj.ui.login.LoginActivity;
import com.dranero.yyjj.view.EditView;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.view.GestureCropImageView;
import com.yalantis.ucrop.view.UCropView;
import com.zentazo.lib_base.view.BusinessLoadingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import stubserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings: nickname, avatar (pick, uCrop, upload), pages, cancellation, logout, WeChat bind. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends ServerTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // uCrop decodes, crops and saves real bitmaps (LEGACY ends in RESULT_ERROR)
    public void nicknameAndAvatarAreKeptByTheServerAndShown() throws Exception {
        // The returned Account is the server's record; its info map is read later to see what the
        // app actually saved.
        AppServer.Account account = signIn("13800000001");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.rl_nickname).performClick();
        assertEquals(ChangeNameActivity.class.getName(), next(setting));
        // Built without the captured intent, so the test relies on the name screen needing no
        // extras.
        ChangeNameActivity change = Robolectric.buildActivity(ChangeNameActivity.class).setup().get();
        ((EditText) change.findViewById(R.id.editText)).setText("剪辑达人");
        change.findViewById(R.id.btn_save).performClick();
        // The save is asynchronous: the activity finishing marks the server's answer, after which
        // the server record is checked.
        await(change::isFinishing);
        assertEquals("剪辑达人", account.info.getString("nickname"));
        TextView name = setting.findViewById(R.id.tv_nickname);
        // The settings label updates later than the save, hence a second wait rather than an
        // immediate check.
        await(() -> "剪辑达人".contentEquals(name.getText()));

        setting.findViewById(R.id.rl_avatar).performClick();
        // The avatar row starts the gallery picker for a result; its data Uri must be the external
        // images collection.
        Intent pick = shadowOf(setting).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // The gallery answers a content Uri; uCrop copies it through the content resolver.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Without a registered stream the shadow resolver has nothing to open for this Uri; this
        // one serves the bundled test picture.
        shadowOf(setting.getContentResolver()).registerInputStream(picked, getClass().getResourceAsStream("/media/image.jpg"));
        // Feeding the pick result back makes the settings screen start uCrop for a result,
        // captured on the next line.
        shadowOf(setting).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(setting).getNextStartedActivityForResult().intent;
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        // visible() attaches the window so the crop view can lay out and load its bitmap; the wait
        // below covers the asynchronous decode.
        UCropActivity cropScreen = Robolectric.buildActivity(UCropActivity.class, crop).setup().visible().get();
        GestureCropImageView cropView = ((UCropView) cropScreen.findViewById(com.yalantis.ucrop.R.id.ucrop)).getCropImageView();
        await(() -> cropView.getViewBitmap() != null);
        // The crop menu item runs uCrop's crop and save; the activity finishing signals that the
        // output file is written.
        shadowOf(cropScreen).clickMenuItem(com.yalantis.ucrop.R.id.menu_crop);
        await(cropScreen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(cropScreen).getResultCode());
        // Handing the crop result back to settings is what leads to the avatar upload awaited
        // below.
        shadowOf(setting).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropScreen).getResultIntent());
        File image = new File(UCrop.getOutput(shadowOf(cropScreen).getResultIntent()).getPath());
        Bitmap cropped = BitmapFactory.decodeFile(image.getPath());
        assertEquals(cropped.getWidth(), cropped.getHeight()); // the 1:1 crop of the 640x480 picture
        // Waits until the server has a head URL and the app's cached user info reports the same
        // one, so both sides agree before bytes are compared.
        await(() -> account.info.getString("headUrl") != null
                && account.info.getString("headUrl").equals(UserConfig.getInstance().getUserInfo().getHeadUrl()));
        String uploaded = account.info.getString("headUrl");
        // The stored URL points into the server's file area; the suffix after fileUrl("") names
        // the file under uploads.
        assertTrue(uploaded.startsWith(server.fileUrl("")));
        // The uploaded file must equal the cropped output byte for byte, showing the app sent the
        // crop and not the picked picture.
        assertTrue(Arrays.equals(Files.readAllBytes(image.toPath()),
                Files.readAllBytes(server.uploads.resolve(uploaded.substring(server.fileUrl("").length())))));
        ImageView avatar = setting.findViewById(R.id.iv_avatar);
        // A drawable appearing shows the avatar view was loaded after the upload.
        await(() -> avatar.getDrawable() != null);
    }

    @Test
    public void pagesCancellationAndLogout() throws Exception {
        signIn("13800000002");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Each next call consumes one started intent, so clicks and checks must alternate in this
        // order.
        setting.findViewById(R.id.rl_agreement).performClick();
        assertEquals(WebViewActivity.class.getName(), next(setting));
        setting.findViewById(R.id.rl_privacy).performClick();
        assertEquals(WebViewActivity.class.getName(), next(setting));
        setting.findViewById(R.id.rl_about).performClick();
        assertEquals(AboutActivity.class.getName(), next(setting));

        setting.findViewById(R.id.btn_logout).performClick();
        // The negative button is the confirming one here, as in the cancellation and unbind
        // dialogs below; idling the main looper then runs the posted logout work.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Logout finishes settings, starts login and clears the login state.
        assertTrue(setting.isFinishing());
        assertEquals(LoginActivity.class.getName(), next(setting));
        assertTrue(!UserConfig.isLogin());

        // The same phone signs in again for the cancellation half, with a fresh settings screen.
        signIn("13800000002");
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        again.findViewById(R.id.rl_logout).performClick();
        assertEquals(LogoutActivity.class.getName(), next(again));
        LogoutActivity cancel = Robolectric.buildActivity(LogoutActivity.class).setup().get();
        ((CheckBox) cancel.findViewById(R.id.checkBox)).setChecked(true);
        // The checkbox ticked above is required before this button goes on to its confirm dialog.
        cancel.findViewById(R.id.btn_logout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(cancel::isFinishing);
        assertEquals(LoginActivity.class.getName(), next(cancel));
        // The earlier settings screen is finished too, though cancellation ran from another
        // activity.
        assertTrue(again.isFinishing());
        assertTrue(!UserConfig.isLogin());
        // That account can no longer log in.
        server.accountApi.codes.put("13800000002", "123456");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditView) login.findViewById(R.id.edit_phone)).setText("13800000002");
        ((EditView) login.findViewById(R.id.edit_code)).setText("123456");
        ((CheckBox) login.findViewById(R.id.checkBox)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
        awaitToast("该账号已注销");
        assertTrue(!UserConfig.isLogin());
    }

    @Test
    public void wxBindAnswersNotSignedInAndUnbindIsKept() {
        AppServer.Account account = server.account("13800000003");
        // The server account starts unbound, so the tap tries to bind and the test expects the
        // failure toast.
        account.info.put("ifBindingWx", 0);
        signIn("13800000003");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.rl_wechat).performClick();
        awaitToast("微信绑定失败");

        account.info.put("ifBindingWx", 1);
        // The bound flag changes only on the server; refreshUserInfo pulls it into UserConfig, and
        // the wait confirms it arrived before a new screen is built.
        UserConfig.getInstance().refreshUserInfo();
        await(() -> UserConfig.getInstance().getUserInfo().getIfBindingWx() == 1);
        // A fresh screen built after the refresh makes the same tap ask to unbind instead.
        SettingActivity bound = Robolectric.buildActivity(SettingActivity.class).setup().get();
        bound.findViewById(R.id.rl_wechat).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要解绑微信?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        awaitToast("已取消微信绑定");
        // The unbind reached the server, and UserConfig follows it asynchronously.
        assertEquals(0, account.info.getIntValue("ifBindingWx"));
        await(() -> UserConfig.getInstance().getUserInfo().getIfBindingWx() == 0);
    }

    /** The clear button shows the loading dialog through the lib_base DialogPoolHelper. */
    @Test
    public void clearShowsTheLoadingDialog() throws Exception {
        signIn("13800000004");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // startDialog starts the dialog thread in onCreate; a click before its handler exists is
        // dropped, so the click is repeated until the dialog shows.
        Dialog loading = null;
        // The loop stops once wait.on() returns false; loading then stays null and the assertion
        // below fails.
        for (Wait wait = new Wait(); loading == null && wait.on(); ) {
            setting.findViewById(R.id.btn_clear).performClick();
            // The real sleep lets the dialog thread run; idling then delivers what it posted to
            // the main looper.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            Dialog latest = ShadowDialog.getLatestDialog();
            // Only a showing BusinessLoadingDialog counts, since the latest dialog may be another
            // one or already dismissed.
            if (latest instanceof BusinessLoadingDialog && latest.isShowing()) {
                loading = latest;
            }
        }
        assertTrue(loading instanceof BusinessLoadingDialog);
        // The toast is posted 500 ms after the deletion on the IO pool ends: the clock must move.
        for (Wait wait = new Wait(); !"清理成功".equals(ShadowToast.getTextOfLatestToast()) && wait.on(); ) {
            // The sleep gives the IO pool real time while idleFor moves the scheduler clock 100 ms
            // per pass, so the 500 ms delayed toast runs after about five passes.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals("清理成功", ShadowToast.getTextOfLatestToast());
    }
}
