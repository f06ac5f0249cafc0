/*
 * Before each test, the EventBus default instance is cleared, media players are given a fixed
 * duration, and an HTTP server is started on a free port. That server answers each request from
 * the served map. load stores a proxy address whose ext points at that server, starts
 * LivePlayActivity, and waits until the loading view is gone. waitFor alternates running the main
 * looper with short sleeps, and texts gathers the visible text of a view tree.
 */
package com.lorretec;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.tvbox.osc.bean.LiveSourceBean;
import com.github.tvbox.osc.ui.activity.LivePlayActivity;
import com.orhanobut.hawk.Hawk;
import com.tvlive.tv.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Shared by the tests: the host's media stand-in, a local HTTP server on 127.0.0.1, waiting and reading the screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public abstract class AppTest {
    /**
     * Per the loading tests, the two CCTV1 lines form one channel with three addresses, split at
     * '#'. 央视 thus has CCTV1 and CCTV2, the blank and "no comma" lines add no channel, and 湖南 is
     * channel 3.
     */
    static final String SOURCE = "央视,#genre#\nCCTV1,http://a/1.m3u8\nCCTV1,http://a/2.m3u8#http://a/3.m3u8\n\nno comma\n"
            + "CCTV2,http://a/4.m3u8\n卫视,#genre#\n湖南,http://b/1.m3u8\n";
    /**
     * Keys are the request path plus query, so a query must match character for character.
     */
    protected final Map<String, String> served = new HashMap<>();
    protected com.sun.net.httpserver.HttpServer server;

    @Before
    public void setUpHost() throws Exception {
        // Clearing this static field makes EventBus.getDefault() build a fresh bus.
        Field bus = EventBus.class.getDeclaredField("defaultInstance"); // a new process: no dialog of an earlier test
        bus.setAccessible(true);
        bus.set(null, null);
        // Every data source reports a duration of 1000 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Port 0 takes any free port; url reads the real one back.
        server = com.sun.net.httpserver.HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = served.get(exchange.getRequestURI().toString());
            byte[] bytes = String.valueOf(body).getBytes(StandardCharsets.UTF_8);
            // An unknown path answers 404 with the body "null", from String.valueOf.
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    protected String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * setup drives the activity through create, start and resume.
     */
    public static LivePlayActivity start() {
        return Robolectric.buildActivity(LivePlayActivity.class).setup().get();
    }

    /** Starts with the served path as the current source, as the dialog stores it, and waits for the load. */
    protected LivePlayActivity load(String path) {
        LiveSourceBean bean = new LiveSourceBean();
        // The proxy address is fixed at 9978 and ext is a plain address, which ProxyServer uses
        // undecoded.
        bean.setSourceUrl("http://127.0.0.1:9978/proxy?do=live&type=txt&ext=" + url(path));
        Hawk.put("live_source_url_current", bean);
        LivePlayActivity activity = start();
        // The loading view turning GONE marks the end of the source load.
        waitFor(() -> activity.findViewById(R.id.iv_loading).getVisibility() == View.GONE);
        return activity;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Idling runs the queued main-thread work; the sleep gives background fetches time to
            // post their results.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // Throws an AssertionError, which ends the test.
        fail("timed out");
    }

    public static String texts(View view) {
        // Invisible and gone subtrees add nothing.
        if (view == null || view.getVisibility() != View.VISIBLE) return "";
        StringBuilder out = new StringBuilder();
        // Example: a layout holding TextViews "A" and "" gives "A\n"; empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
