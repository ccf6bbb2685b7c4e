/*
 * Base for all tests: before each one it makes sure a single local server process is running,
 * starts Glide afresh, and points AppUrls at the server with the two link fields cleared. The
 * server is launched only by the first test in the JVM, remembered in a static field and killed by
 * a shutdown hook. waitFor, idleFor and goOffline are the shared ways tests wait for worker
 * threads, move time and cut the network.
 */
package aldevan.antsonscreen;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.bumptech.glide.Glide;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.Callable;

import aldevan.antsonscreen.utils.AppUrls;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the app's server stand-in (stubs/app_server.py), started
 * once on a free port of this machine; AppUrls.BASE_URL is pointed at it before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Null until the first test has reached the server; later tests reuse it.
     */
    private static String serverUrl;

    @Before
    public void pointAtServer() throws Exception {
        if (serverUrl == null) {
            // Binding port 0 gets a free port from the OS; closing it again leaves that number
            // free for the server to bind.
            ServerSocket socket = new ServerSocket(0);
            int port = socket.getLocalPort();
            socket.close();
            final Process server = new ProcessBuilder("python3", "stubs/app_server.py", String.valueOf(port))
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            Runtime.getRuntime().addShutdownHook(new Thread() {
                public void run() {
                    server.destroy();
                }
            });
            // Tries to connect every 100 ms, up to 100 times (about 10 s), before failing.
            for (int i = 0; serverUrl == null; i++) {
                try {
                    new Socket("127.0.0.1", port).close();
                    serverUrl = "http://127.0.0.1:" + port + "/";
                } catch (Exception e) {
                    assertTrue("the app server did not start", i < 100);
                    Thread.sleep(100);
                }
            }
        }
        // Glide lives on between tests, but Robolectric drops its pending main-thread callbacks,
        // which would leave its unfinished loads waiting forever: each test starts a new Glide.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        // Reset before every test, because tests change BASE_URL, for example to an unreachable
        // port, and the link fields are static.
        AppUrls.BASE_URL = serverUrl;
        AppUrls.moreAppsLink = null;
        AppUrls.privacyLink = null;
    }

    /** Runs the main looper until the condition holds, while the app's worker threads run. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Checks every 20 ms and idles the main looper each time, so callbacks posted by worker
        // threads run; gives up after 500 tries, about 10 s.
        for (int i = 0; !condition.call(); i++) {
            assertTrue("timed out", i < 500);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper as the given time passes. */
    public static void idleFor(long millis) {
        // Moves Robolectric's clock forward and runs the posts that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void goOffline() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }
}
