/*
 * Lazily created singleton that owns a local ProxyServer. getProxyUrl starts the server on first
 * use. It returns either a loopback URL built from the static port or the server's own URL.
 * startServer tries ports upward from ProxyServer.port, shutting down each failed server and its
 * client connections before retrying. It stops on success or once the port reaches 9999. After a
 * successful start, the port is passed to IjkMediaPlayer together with a flag derived from the
 * Hawk key "doh_url".
 */
package com.lorretec;

import com.github.tvbox.osc.base.App;
import com.orhanobut.hawk.Hawk;

import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class ProxyManager {
    public static ProxyManager instance;
    public ProxyServer server = null;

    public static ProxyManager getInstance() {
        if (instance == null) {
            synchronized (ProxyManager.class) {
                if (instance == null) {
                    instance = new ProxyManager();
                }
            }
        }
        return instance;
    }

    public String getProxyUrl(boolean isLocal) {
        if (server == null) startServer();
        return isLocal ? "http://127.0.0.1:" + ProxyServer.port + "/" :
                server.getServerUrl();
    }

    public void startServer() {
        // Returns at once if a server already exists.
        if (server != null) return;
        while (true) {
            server = new ProxyServer(ProxyServer.port, App.instance);
            server.listener = new ServerListener() {};
            try {
                server.start(5000, true);
                // The flag is true only when the stored "doh_url" value is above 0; the default is
                // 0.
                IjkMediaPlayer.setDotPort(Hawk.get("doh_url", 0) > 0, ProxyServer.port);
            } catch (IOException e) {
                // The port is bumped before cleanup, so the next pass tries the next port; for
                // example, a failure on 9000 retries on 9001.
                ProxyServer.port++;
                // Shut down the server that failed to start, closing all its connections
                HttpServer httpServer = server;
                try {
                    HttpServer.safeClose(httpServer.serverSocket);
                    HttpServer.DefaultAsyncRunner runner = (HttpServer.DefaultAsyncRunner) httpServer.asyncRunner;
                    // Iterates over a copy of the running handlers, because closing their sockets
                    // may change the original collection.
                    for (HttpServer.ClientHandler handler : new ArrayList<>(runner.running)) {
                        HttpServer.safeClose(handler.inputStream);
                        HttpServer.safeClose(handler.acceptSocket);
                    }
                    Thread thread = httpServer.thread;
                    if (thread != null) {
                        // Waits for the failed server's thread to finish before the next attempt
                        // creates another server.
                        thread.join();
                    }
                } catch (Exception ex) {
                    HttpServer.LOG.log(Level.SEVERE, "Could not stop all connections", ex);
                }
                // Retries only while the port is below 9999; any other path leaves the loop
                // through the break.
                if (ProxyServer.port < 9999) {
                    continue;
                }
            }
            break;
        }
    }
}
