/*
 * Base for the Robolectric tests. One JDK HttpServer on a free loopback port serves bodies from
 * files and records every requested path. Helpers start the game with a preset login, read logs by
 * tag and run a started service until it stops. The server lives for a whole test class; files and
 * requests are static and nothing here clears them, so entries added by one test remain for the
 * next.
 */
package com.fenlaria.gameclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/** Starts the game as the login screen does, and serves files from 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    static HttpServer server;
    /** path to body; any other path answers 404 */
    static final Map<String, String> files = new ConcurrentHashMap<>();
    /**
     * Request paths in arrival order, safe to append from the server's threads.
     */
    static final List<String> requests = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port; url() reads the real one back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Path only, without the query, e.g. /log?user=player1 is recorded as /log.
            requests.add(path);
            String body = files.get(path);
            byte[] bytes = body == null ? new byte[0] : body.getBytes();
            // An unknown path gets 404 with an empty body; a known one gets 200 and its text.
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
            exchange.getResponseBody().write(bytes);
            // Closing ends the exchange, so the client's read of the body completes.
            exchange.close();
        });
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    static String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    static ActivityController<GameActivity> startGameController() {
        // The login screen sets this field before opening the game, so it is set the same way
        // here.
        GameActivity.loginStr = "player1";
        // setup() takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity(GameActivity.class).setup();
    }

    static GameActivity startGame() {
        return startGameController().get();
    }

    /** What was logged under tag: Cocos2dxHelper.TAG for what the engine and native stand-ins were told. */
    static List<String> log(String tag) {
        // Keeps just the message text of each entry, so tests can compare whole lines.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** Runs the service that the app started last, as the system would, until it stops itself. */
    static void runStartedService(Class<? extends Service> type) throws InterruptedException {
        // Takes the oldest service start not yet consumed and fails if it is of another class.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // startId 1 matches what the service later passes to stopSelf, which the shadow records as
        // a stop by itself.
        Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
        // The service works on its own thread, so this polls every 10 ms, up to 500 times, about 5
        // seconds.
        for (int i = 0; i < 500 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(10);
        }
        // Fails if the service had not stopped by the deadline.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
