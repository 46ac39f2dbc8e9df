/*
 * One test runs through three screens in turn for a signed-in user. The QR image on the contact
 * screen gets its long press once loaded, and that press opens a sheet whose save row closes it.
 * The invitation screen rejects an unknown code and shows an error, accepts a real code from
 * another account, and then shows the used code in a field that cannot be edited. The about screen
 * shows the version.
 */
package com.dranero.yyjj.ui.sub;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.ServerTest;
import com.dranero.yyjj.config.UserConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Contact us (QR code from /front, long press to share or save), the invitation code screen and about. */
@RunWith(RobolectricTestRunner.class)
public class ContactUsActivityTest extends ServerTest {

    @Test
    public void qrCodeSavesInvitationCodeIsCheckedAndKeptAndAboutShowsTheVersion() throws Exception {
        AppServer.Account user = signIn("13800000001");
        ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        View qr = contact.findViewById(R.id.iv_qrCode);
        // The long-press listener is set only once the QR code has loaded, so pressing earlier
        // would do nothing.
        await(() -> shadowOf(qr).getOnLongClickListener() != null);
        qr.performLongClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertTrue(find(sheet.getWindow().getDecorView(), "分享给微信好友") != null);
        // find searches the sheet's whole view tree by text, because the rows are matched by their
        // labels.
        find(sheet.getWindow().getDecorView(), "保存到相册").performClick();
        assertFalse(sheet.isShowing());

        // A real code belongs to another account, read from the server's profile for it.
        String code = server.accountApi.profile(server.account("13800000009")).invitation;
        SaveInviteCodeActivity save = Robolectric.buildActivity(SaveInviteCodeActivity.class).setup().get();
        EditText edit = save.findViewById(R.id.edit);
        // An unknown code shows an error and keeps the screen open.
        edit.setText("NOPE1");
        save.findViewById(R.id.btn_save).performClick();
        TextView error = save.findViewById(R.id.tv_error);
        await(() -> "邀请码不存在".contentEquals(error.getText()));
        assertFalse(save.isFinishing());
        edit.setText(code);
        // Without this pause the second click on the save button could be ignored.
        pastDoubleClickGuard();
        save.findViewById(R.id.btn_save).performClick();
        await(save::isFinishing);
        // The server stored the code on the account, and the local user info is updated
        // afterwards, which is why the test waits.
        assertEquals(code, user.info.getString("useInvitation"));
        await(() -> code.equals(UserConfig.getInstance().getUserInfo().getUseInvitation()));
        SaveInviteCodeActivity used = Robolectric.buildActivity(SaveInviteCodeActivity.class).setup().get();
        assertEquals(code, ((EditText) used.findViewById(R.id.edit)).getText().toString());
        // Once a code has been used, the screen shows it in a field that is disabled.
        assertFalse(used.findViewById(R.id.edit).isEnabled());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version：1.0.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
    }

    /**
     * The search is depth-first and returns the first TextView whose text equals the given string,
     * or null when none matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
