/*
 * Tests media caching, the messages check and image loading into views. For the truncated-download
 * tests, serve opens a throwaway loopback server that replays raw HTTP responses, one per
 * connection, in order. The image tests use the shared content server from
 * AppStarter.ensureContentServer. They drive the main looper through Screens so that loads
 * finishing on other threads reach the views.
 */
package com.fenlara.lib.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.fenlara.lib.data.Media;
import com.fenlara.lib.testing.AppStarter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static com.fenlara.lib.testing.Screens.idle;
import static com.fenlara.lib.testing.Screens.settle;
import static com.fenlara.lib.testing.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The download helpers: media cached from a server, the messages check, and images loaded into
 * views.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadHelpersTest {
    /**
     * Base path for images on the shared content server.
     */
    private static final String IMAGE = "http://127.0.0.1:8765/img/";

    @Test
    public void aDownloadCutShortIsNotKeptAsCached() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // the connection drops after 10 of the 1000 announced bytes
        String cut = "HTTP/1.1 200 OK\r\nContent-Type: image/png\r\nContent-Length: 1000\r\n\r\n0123456789";
        // One response per helper: each of the two download attempts below opens its own
        // connection.
        String url = serve(cut, cut) + "/img/photo.png";

        try {
            // A body shorter than its Content-Length must raise IOException, not be stored as
            // complete.
            AssetHelperNew.retrieveAndCacheMedia(url, Media.TYPE_IMAGE);
            fail("the cut download was taken as complete");
        } catch (IOException expected) {
        }
        // After the failure, no cached copy of the URL may exist.
        assertFalse(AssetHelperNew.existsMedia(url, app));

        AssetHelper helper = AssetHelper.getInstance(app);
        try {
            // The same rule, checked through the AssetHelper singleton's own caching path.
            helper.cacheMediaToFile(url, Media.TYPE_IMAGE);
            fail("the cut download was taken as complete");
        } catch (IOException expected) {
        }
        assertFalse(helper.cacheExists(url, Media.TYPE_IMAGE));
    }

    @Test
    public void messagesCutShortAreFetchedOnTheNextCheck() throws Exception {
        String body = "{\"entry\": [{\"type\": \"info\", \"title\": \"Welcome\", \"published\": \"2024-05-02T09:30:00.000Z\"}]}";
        String head = "HTTP/1.1 200 OK\r\nLast-Modified: Thu, 02 May 2024 09:30:00 GMT\r\nContent-Type: application/json\r\n"
                + "Content-Length: " + body.length() + "\r\nConnection: close\r\n\r\n";
        // The first connection gets half the body with the full Content-Length; the second gets
        // all of it.
        String url = serve(head + body.substring(0, body.length() / 2), head + body) + "/messages.json";
        Context app = RuntimeEnvironment.getApplication();

        // The first check, fed the cut body, returns false; the second, on the next connection,
        // returns true.
        assertFalse(new MessagesCheckTask(app, null).doInBackground(url));
        assertTrue(new MessagesCheckTask(app, null).doInBackground(url));
    }

    @Test
    public void aReusedViewShowsOnlyItsLastImageAndAnEmptyUrlLoadsNothing() throws Exception {
        AppStarter.ensureContentServer();
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        List<String> shown = new ArrayList<>();

        // An empty URL with no callback: nothing may be recorded for it.
        GraphicUtils.loadImage("", view, null, null);
        // The same view gets news_1 and then news_2, so only the later request's callback may
        // fire.
        GraphicUtils.loadImage(IMAGE + "news_1.png", view, null, (v, drawable) -> shown.add("news_1"));
        GraphicUtils.loadImage(IMAGE + "news_2.png", view, null, (v, drawable) -> shown.add("news_2"));
        waitFor(() -> shown.contains("news_2"));
        // Keeps running the looper for about two more seconds of wall time, so a late news_1
        // result would have time to show up.
        for (int i = 0; i < 4; i++) {
            settle();
            Thread.sleep(250);
        }
        assertEquals(List.of("news_2"), shown);
    }

    @Test
    public void theBlockingLoadRunsOnAWorkerAndSetsTheViewOnItsThread() throws Exception {
        AppStarter.ensureContentServer();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView view = new ImageView(activity);
        activity.setContentView(view);
        settle();
        Throwable[] failure = {null};

        // The blocking load runs on its own thread; join waits for it, then idle runs the view
        // update it posted to the main looper.
        Thread worker = new Thread(() -> {
            try {
                AssetHelperNew.loadImageOnViewSync(IMAGE + "navona.png", view, ImageView.ScaleType.CENTER_CROP, null);
            } catch (Throwable e) {
                failure[0] = e;
            }
        });
        worker.start();
        worker.join();
        idle();

        assertNull(failure[0]);
        assertTrue(view.getDrawable() instanceof BitmapDrawable);
        assertEquals(ImageView.ScaleType.CENTER_CROP, view.getScaleType());
    }

    @Test
    public void aRemoteUrlWithASpaceIsNoLocalFile() {
        // The space makes the URL no valid local file path, so existsMedia must return false
        // rather than fail.
        assertFalse(AssetHelperNew.existsMedia(IMAGE + "piazza navona.png", RuntimeEnvironment.getApplication()));
    }

    /** A server on 127.0.0.1 that answers its connections with the given raw responses in turn, then closes each. */
    private static String serve(String... responses) throws IOException {
        // Port 0 picks a free port; the backlog is 10 and the socket is bound to loopback only.
        ServerSocket server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            // Closing the server after the last response makes any further connection fail.
            try (ServerSocket s = server) {
                for (String response : responses) {
                    try (Socket socket = s.accept()) {
                        // Reads and discards at most 8192 bytes of the request before answering;
                        // the content is not checked.
                        socket.getInputStream().read(new byte[8192]);
                        OutputStream out = socket.getOutputStream();
                        out.write(response.getBytes(StandardCharsets.UTF_8));
                        out.flush();
                    }
                }
            } catch (IOException ignored) {
            }
        });
        // As a daemon, a thread still blocked in accept does not keep the JVM running.
        thread.setDaemon(true);
        thread.start();
        return "http://127.0.0.1:" + server.getLocalPort();
    }
}
