/*
 * Serves HTTP on a fixed port for subclasses that supply serve. start binds the port and runs an
 * accept loop on its own thread, and each accepted socket gets a ClientHandler on a daemon thread
 * through DefaultAsyncRunner, which tracks the running handlers. A handler reads the request line,
 * skips the headers, calls serve with the path and query, writes the status, type and length
 * headers and the body, then closes its socket and unregisters itself.
 */
package com.lorretec;

import android.net.Uri;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/** A small HTTP/1.1 server: one thread accepts, one thread a client, GET requests only, one answer a connection. */
public abstract class HttpServer {
    public static final Logger LOG = Logger.getLogger(HttpServer.class.getName());
    public final int myPort;
    public ServerSocket serverSocket;
    public Thread thread;
    /**
     * Both the accept loop and each handler cast this to DefaultAsyncRunner.
     */
    public Object asyncRunner = new DefaultAsyncRunner();

    public HttpServer(int port) {
        this.myPort = port;
    }

    public static class Response {
        public final int status;
        public final String mimeType;
        public final byte[] body;

        public Response(int status, String mimeType, byte[] body) {
            this.status = status;
            this.mimeType = mimeType;
            this.body = body;
        }

        public static Response text(int status, String text) {
            return new Response(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Answers a request for the path and query of uri. */
    protected abstract Response serve(Uri uri) throws IOException;

    public static class DefaultAsyncRunner {
        /**
         * Synchronized because handlers add and remove themselves from different threads.
         */
        public final List<ClientHandler> running = Collections.synchronizedList(new ArrayList<>());

        public void exec(ClientHandler handler) {
            running.add(handler);
            Thread thread = new Thread(handler, "HttpServer client");
            thread.setDaemon(true);
            thread.start();
        }
    }

    public class ClientHandler implements Runnable {
        public final InputStream inputStream;
        public final Socket acceptSocket;

        public ClientHandler(Socket acceptSocket) throws IOException {
            this.acceptSocket = acceptSocket;
            this.inputStream = acceptSocket.getInputStream();
        }

        @Override
        public void run() {
            try (OutputStream out = acceptSocket.getOutputStream()) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                // For a line such as "GET /path?q HTTP/1.1", the target is at index 1; a closed
                // stream gives "null", a single part, so the answer is 400.
                String[] request = String.valueOf(reader.readLine()).split(" ");
                String header;
                // Headers are read up to the blank line and dropped; any request body is not read.
                do {
                    header = reader.readLine();
                } while (header != null && !header.isEmpty());
                // A fixed host is put in front of the target so that Uri.parse yields its path and
                // query.
                Response response = request.length < 2 ? Response.text(400, "Bad Request") : serve(Uri.parse("http://localhost" + request[1]));
                // The reason text is "OK" below 400 and "Error" otherwise; Content-Length is the
                // byte count of the body.
                out.write(("HTTP/1.1 " + response.status + (response.status < 400 ? " OK" : " Error")
                        + "\r\nContent-Type: " + response.mimeType + "\r\nContent-Length: " + response.body.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(response.body);
            } catch (IOException | RuntimeException e) {
                LOG.log(Level.WARNING, "Could not answer a client", e);
            } finally {
                // Closing runs on every path, and the handler leaves running even when serve
                // throws.
                safeClose(inputStream);
                safeClose(acceptSocket);
                ((DefaultAsyncRunner) asyncRunner).running.remove(this);
            }
        }
    }

    /**
     * Closes null-tolerantly and logs instead of throwing, so the cleanup after it still runs.
     */
    public static void safeClose(Closeable closeable) {
        try {
            if (closeable != null) closeable.close();
        } catch (IOException e) {
            LOG.log(Level.SEVERE, "Could not close", e);
        }
    }

    /** Binds the port (IOException when it is taken) and accepts on a new thread; timeout is each client's read timeout. */
    public void start(int timeout, boolean daemon) throws IOException {
        serverSocket = new ServerSocket();
        // Set before bind, so a restart can bind the port while old connections are still in
        // TIME_WAIT.
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(myPort));
        thread = new Thread(() -> {
            // Closing serverSocket ends the loop: accept throws, the exception is logged, and the
            // closed check stops the loop.
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    // Applied to each client socket; 0 makes reads wait without limit.
                    socket.setSoTimeout(timeout);
                    ((DefaultAsyncRunner) asyncRunner).exec(new ClientHandler(socket));
                } catch (IOException e) {
                    LOG.log(Level.FINE, "Accept ended", e);
                }
            }
        }, "HttpServer");
        thread.setDaemon(daemon);
        thread.start();
    }
}
