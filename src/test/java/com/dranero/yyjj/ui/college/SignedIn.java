package com.dranero.yyjj.ui.college;

import android.os.Looper;

import com.dranero.yyjj.Wait;
import com.dranero.yyjj.config.UserConfig;
import com.zentazo.edit_platform.env.BaseConstants;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.AppServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The server replacement with a signed-in user, as the app has one after login: its token saved
 * and its profile loaded by the app's own refresh.
 */
public final class SignedIn {
    public final AppServer server;
    public final AppServer.Account account;

    public SignedIn(String phone, int roleType) throws Exception {
        server = new AppServer(0).start();
        BaseConstants.BaseUrl = server.baseUrl();
        account = server.account(phone);
        account.info.put("nickname", "用户" + phone.substring(7));
        account.info.put("headUrl", server.fileUrl("avatar.png"));
        account.info.put("roleType", roleType);
        UserConfig.getInstance().saveToken(server.issueToken(account));
        UserConfig.getInstance().refreshUserInfo();
        await(() -> UserConfig.getInstance().getUserInfo() != null
                && UserConfig.getInstance().getUserInfo().getId() == account.id);
    }

    public void stop() {
        UserConfig.getInstance().clear();
        server.stop();
    }

    /** Runs the main looper (its clock too) until the condition holds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (Wait wait = new Wait(); !done.getAsBoolean(); ) {
            if (!wait.on()) {
                throw Wait.failed("the condition");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
    }
}
