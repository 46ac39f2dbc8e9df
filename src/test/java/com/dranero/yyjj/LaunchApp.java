/*
 * Builds the splash screen under Robolectric with native graphics, so that drawing produces real
 * pixels, and points it at a stub server on a free port. After launch it polls the main looper
 * until a dialog appears or the activity finishes. It then takes a showing dialog's window as the
 * screen, or else the activity's, prints the screen's text depth-first and renders it to a bitmap.
 */
package com.dranero.yyjj;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranero.yyjj.ui.splash.SplashActivity;
import com.zentazo.edit_platform.env.BaseConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.AppServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start (README): starts the server replacement, launches SplashActivity as Android
 * would, runs it until idle, prints the visible text of the screen reached and writes a PNG of it
 * to target/screen.png. Run only on request (see README), not with the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void start() throws Exception {
        // Port 0 lets the system choose a free port; baseUrl reports the one taken.
        AppServer server = new AppServer(0).start();
        try {
            // Set before the activity is built so that its first requests reach the stub.
            BaseConstants.BaseUrl = server.baseUrl();
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName("com.dranero.yyjj", SplashActivity.class.getName());
            // setup() drives create, start and resume and makes the activity visible, as a
            // launcher start would.
            ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
            Activity activity = controller.get();
            runUntilIdle(activity);
            Dialog dialog = ShadowDialog.getLatestDialog();
            View screen = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                    : activity.getWindow().getDecorView();
            // peek leaves the intent in the queue; it names the screen the splash moved on to, if
            // any.
            Intent next = shadowOf(activity).peekNextStartedActivity();
            System.out.println("=== screen reached: " + (dialog != null && dialog.isShowing()
                    ? dialog.getClass().getSimpleName() + " over " : "") + activity.getClass().getSimpleName()
                    + (next != null ? " (started " + next.getComponent().getShortClassName() + ")" : ""));
            StringBuilder text = new StringBuilder();
            collectText(screen, text);
            System.out.print(text);
            File png = new File("target/screen.png");
            writePng(screen, png);
            System.out.println("=== screenshot: " + png.getAbsolutePath());
        } finally {
            // The server stops even if the capture throws.
            server.stop();
        }
    }

    /** Runs the main looper until the network answer has been handled and nothing is left. */
    static void runUntilIdle(Activity activity) throws InterruptedException {
        // Ends when a dialog shows or the activity finishes; when the Wait runs out, the loop just
        // ends without failing.
        for (Wait wait = new Wait(); wait.on(); ) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if ((dialog != null && dialog.isShowing()) || activity.isFinishing()) {
                break;
            }
            // Sleeping gives the app's and the server's threads time to post their answers to the
            // looper.
            Thread.sleep(50);
        }
        // A last idle runs whatever was posted just before the loop ended.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static void collectText(View view, StringBuilder out) {
        // An invisible or gone view hides its whole subtree, so it is skipped along with its
        // children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), out);
            }
        }
    }

    static void writePng(View view, File file) throws Exception {
        // A view that was never laid out has width 0, so a 1080×1920 bitmap is used instead.
        int width = view.getWidth() > 0 ? view.getWidth() : 1080;
        int height = view.getHeight() > 0 ? view.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
