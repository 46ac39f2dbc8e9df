/*
 * Checks the resource download helper against a real Room database and a real local HTTP server.
 * One test builds the signed-in main screen and waits until two fonts have local files and the
 * music list is non-empty, then checks a font's file and the log line that reports its
 * registration. The other serves a font slowly, pauses the download partway through and resumes
 * it, and counts the requests. The @Before step clears the helper's static and instance
 * collections, zeroes its active count and drops the database singleton, because both outlive a
 * single test.
 */
package com.dranero.yyjj.utils.download;

import com.dranero.yyjj.ui.college.SignedIn;
import com.dranero.yyjj.ui.main.MainActivity;
import com.dranero.yyjj.utils.download.dao.AppDatabase;
import com.dranero.yyjj.utils.download.entity.BGMResource;
import com.dranero.yyjj.utils.download.entity.FontResource;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A signed-in start syncs the font and music lists into Room, downloads and registers the fonts. */
@RunWith(RobolectricTestRunner.class)
public class ResourceDownlandHelperTest {
    /**
     * Only the first test sets these fields; JUnit makes a new instance for each test, so in the
     * other test they stay null.
     */
    private SignedIn signedIn;
    private ActivityController<MainActivity> main;

    /**
     * The helper is one object per process, but tests share it: the downloads that earlier tests'
     * main screens started never finish once their main looper is gone; the Room database, one
     * per process too, still holds their rows. Start as a new process.
     */
    @Before
    public void newProcess() throws Exception {
        // Nulling the static INSTANCE field drops the old database object, so rows from earlier
        // tests are not seen again.
        Field database = AppDatabase.class.getDeclaredField("INSTANCE");
        database.setAccessible(true);
        database.set(null, null);
        // Walks every declared field: static fields are read with a null owner, instance fields
        // from the helper's INSTANCE; only collections, maps and the active count are reset, and
        // any other field is left as it is.
        for (Field field : ResourceDownlandHelper.class.getDeclaredFields()) {
            field.setAccessible(true);
            Object owner = Modifier.isStatic(field.getModifiers()) ? null : ResourceDownlandHelper.INSTANCE;
            if (field.getName().equals("activeDownloads")) {
                // The test below reads this same field with a null owner, so the counter is
                // static; it is zeroed because downloads that never finished would leave it
                // raised.
                field.setInt(owner, 0);
            } else if (field.get(owner) instanceof Collection) {
                ((Collection<?>) field.get(owner)).clear();
            } else if (field.get(owner) instanceof Map) {
                ((Map<?, ?>) field.get(owner)).clear();
            }
        }
    }

    @After
    public void stop() {
        // Skipped when the test never built the main screen, as in the pause test.
        if (main != null) {
            // Takes the activity through the usual teardown order before stopping the signed-in
            // session.
            main.pause().stop().destroy();
            signedIn.stop();
        }
    }

    /** Room refuses queries on the main thread. */
    private static <T> T query(Callable<T> query) throws Exception {
        // Runs the query on a fresh worker thread, and get blocks until it finishes; a failure
        // inside comes back wrapped in ExecutionException.
        return Executors.newSingleThreadExecutor().submit(query).get();
    }

    /**
     * A font counts as downloaded only when its local path is set and not empty; listed fonts
     * without a file are skipped.
     */
    private static List<FontResource> downloadedFonts() throws Exception {
        List<FontResource> fonts = new ArrayList<>();
        for (FontResource font : query(() -> AppDatabase.getInstance().fontResourceDao().getAllFonts())) {
            if (font.getLocalPath() != null && !font.getLocalPath().isEmpty()) {
                fonts.add(font);
            }
        }
        return fonts;
    }

    @Test
    public void startSyncsListsDownloadsAndRegistersFonts() throws Exception {
        signedIn = new SignedIn("13800000401", 0);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // The lambda cannot throw checked exceptions, so a failed query is rethrown as an
        // AssertionError and the wait does not mistake it for an unmet condition.
        SignedIn.await(() -> {
            try {
                // Waits for exactly two downloaded fonts and at least one stored music row.
                return downloadedFonts().size() == 2 && !query(() -> AppDatabase.getInstance().bgmResourceDao().getAllBGMs()).isEmpty();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        FontResource first = downloadedFonts().get(0);
        assertEquals("易元黑体", first.getFontName());
        assertEquals(12, new File(first.getLocalPath()).length());
        BGMResource music = query(() -> AppDatabase.getInstance().bgmResourceDao().getAllBGMs()).get(0);
        assertTrue(new File(music.getLocalPath()).length() > 0);
        boolean registered = false;
        // Scans Robolectric's captured log; with |= a single matching line is enough to set the
        // flag.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            registered |= item.msg.startsWith("注册到本地的字体 -> fontName:易元黑体");
        }
        assertTrue(registered);
    }

    /** A running download stops at its next read when paused, and is fetched again when resumed. */
    @Test
    public void aRunningFontDownloadPausesAndResumes() throws Exception {
        // The latch holds the first response halfway until the test has paused the download; the
        // counter tells the first request from the second.
        CountDownLatch paused = new CountDownLatch(1);
        AtomicInteger requests = new AtomicInteger();
        // Port 0 on the loopback address lets the system pick a free port, which is read back when
        // the URL is built.
        HttpServer files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        files.createContext("/slow.ttf", exchange -> {
            boolean first = requests.incrementAndGet() == 1;
            // Declares 8192 bytes but sends 4096 first; on the first request the rest waits for
            // the latch for up to 10 s, while later requests get both halves at once.
            exchange.sendResponseHeaders(200, 8192);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[4096]);
                out.flush();
                if (first) {
                    paused.await(10, TimeUnit.SECONDS);
                }
                out.write(new byte[4096]);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        });
        files.start();
        try {
            FontResource font = new FontResource();
            font.setFontName("slow");
            font.setFontUrl("http://127.0.0.1:" + files.getAddress().getPort() + "/slow.ttf");
            // Pause and resume receive this separately built task for the same font, not the
            // object the enqueue call creates.
            ResourceDownlandHelper.DownloadTask task = new ResourceDownlandHelper.DownloadTask.Font(font);
            ResourceDownlandHelper.enqueueDownloadFont(font, null);
            // Once the server has seen one request, the download has started and will block after
            // the first 4096 bytes.
            SignedIn.await(() -> requests.get() == 1);
            // Pausing comes before the latch is released, so the transfer's next read finds the
            // pause; in the opposite order the download could finish first.
            ResourceDownlandHelper.pauseDownloadTask(task);
            paused.countDown();
            Field active = ResourceDownlandHelper.class.getDeclaredField("activeDownloads");
            active.setAccessible(true);
            // The active count falling to 0 shows the paused download has actually stopped.
            SignedIn.await(() -> {
                try {
                    return active.getInt(null) == 0;
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            });
            // A paused download must not have set a local path.
            assertNull(font.getLocalPath());

            // Resuming sends a second request, which gets all 8192 bytes without waiting, so the
            // final file has the full length and the request count is 2.
            ResourceDownlandHelper.resumeDownloadTask(task);
            SignedIn.await(() -> font.getLocalPath() != null);
            assertEquals(8192, new File(font.getLocalPath()).length());
            assertEquals(2, requests.get());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            files.stop(0);
        }
    }
}
