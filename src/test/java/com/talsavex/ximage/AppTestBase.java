/*
 * Shared setup for the app's Robolectric tests. Every HTTP request the app makes goes through a
 * proxy that is the stub server, so URLs on any host reach it. The helpers launch the grid
 * activity and wait for background work by polling both executors while running the main looper.
 * They also find views and drive touch gestures.
 */
package com.talsavex.ximage;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.talsavex.ximage.cache.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.WallpaperServer;

/**
 * Runs the app against the stub wallpaper server on the tests' data in src/test/data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Static, so one server, started on first use, serves every test in the JVM.
     */
    private static WallpaperServer server;

    @Before
    public void pointProxyAtServer() throws Exception {
        // Later tests reuse the server and only re-point the proxy, which serverDown may have
        // changed.
        if (server == null) {
            server = new WallpaperServer(new File("src/test/data"), 0);
        }
        proxyTo(server.getPort());
    }

    static void proxyTo(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** Points the app at a port where nothing listens, as with the server down. */
    static void serverDown() throws IOException {
        // The socket takes a free port and is closed at once, so nothing listens there and
        // connections are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            proxyTo(socket.getLocalPort());
        }
    }

    static ActivityController<ImageGridActivity> launch() throws Exception {
        ActivityController<ImageGridActivity> controller = Robolectric.buildActivity(ImageGridActivity.class).setup();
        settle();
        return controller;
    }

    /** Runs the main looper until the app's tasks are done and their results handled. */
    static void settle() throws InterruptedException {
        // Ends after three quiet rounds in a row or 500 rounds in all; a result can start another
        // task, so one quiet check is not enough.
        for (int quiet = 0, i = 0; quiet < 3 && i < 500; i++) {
            // Advances the paused main looper's clock by 200 ms, running posted results such as
            // onPostExecute.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            boolean busy = busy(AsyncTask.THREAD_POOL_EXECUTOR) || busy(AsyncTask.DUAL_THREAD_EXECUTOR);
            quiet = busy ? 0 : quiet + 1;
            // A real sleep gives the executor threads time to pick up queued work between checks.
            Thread.sleep(20);
        }
    }

    private static boolean busy(Executor executor) {
        // The cast holds for both executors: the platform pool and Executors.newFixedThreadPool
        // are both ThreadPoolExecutors.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
        // Queued tasks count as busy too, because a task still waiting in the queue is not yet
        // active.
        return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
    }

    static PullToRefreshGridView pullView(ImageGridActivity activity) {
        return (PullToRefreshGridView) activity.findViewById(R.id.pull_refresh_grid);
    }

    static GridView grid(ImageGridActivity activity) {
        return pullView(activity).getRefreshableView();
    }

    static ListView menuList(ImageGridActivity activity, int menuId) {
        return (ListView) activity.findViewById(menuId).findViewById(android.R.id.list);
    }

    /** Drags a finger dy pixels over the view, then lifts it; flings when done quickly. */
    static void drag(View view, float x, float y, float dx, float dy) throws InterruptedException {
        long down = SystemClock.uptimeMillis();
        // Each of ten moves adds a tenth of the distance, 5 ms apart, so dy = -400 moves 40 px per
        // step; the up lands on the end point 60 ms after down.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 5, MotionEvent.ACTION_MOVE,
                    x + dx * step / 10, y + dy * step / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        settle();
    }
}
