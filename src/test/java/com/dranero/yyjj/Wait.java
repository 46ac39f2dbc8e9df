package com.dranero.yyjj;

import android.app.Dialog;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A test's wait for the app: it ends when its condition holds, or after minutes, which a loaded
 * machine meets (the app's work runs on its own threads and the server replacement's).
 */
public final class Wait {
    private static final long MINUTES = 3;
    private final long end = System.nanoTime() + TimeUnit.MINUTES.toNanos(MINUTES);

    /** Whether there is time left. */
    public boolean on() {
        return System.nanoTime() < end;
    }

    /** The failure of a wait: what it waited for, the test code that waited, and the dialogs shown. */
    public static AssertionError failed(String what) {
        String at = "";
        for (StackTraceElement frame : new Throwable().getStackTrace()) {
            String method = frame.getMethodName();
            if (!frame.getClassName().equals(Wait.class.getName()) && !method.startsWith("await")
                    && !method.startsWith("waitFor") && !method.startsWith("runUntil") && !method.startsWith("lambda$")) {
                at = " at " + frame;
                break;
            }
        }
        StringBuilder dialogs = new StringBuilder();
        for (Dialog dialog : shownDialogs()) {
            dialogs.append(' ').append(dialog.getClass().getSimpleName()).append(dialog.isShowing() ? " (showing)" : "");
        }
        return new AssertionError("waited " + MINUTES + " min in vain for " + what + at + "; dialogs shown:" + dialogs);
    }

    /** The dialogs shown so far, copied: the app shows its loading dialog from its own threads. */
    public static List<Dialog> shownDialogs() {
        List<Dialog> dialogs = new ArrayList<>();
        for (Object dialog : ShadowDialog.getShownDialogs().toArray()) {
            if (dialog != null) {
                dialogs.add((Dialog) dialog);
            }
        }
        return dialogs;
    }
}
