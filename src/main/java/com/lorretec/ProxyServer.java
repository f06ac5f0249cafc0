/*
 * serve picks a route by path in a fixed order: the form page, push, live proxy, then files, with
 * 404 for anything else. For the live proxy, ext is first decoded if it is URL-safe Base64. The
 * text is then fetched through HttpCallback. A success is stored in LiveDatabase.dao under the
 * decoded address, and a failure falls back to that stored text. getServerUrl builds the address
 * another device on the network would use to open the form page.
 */
package com.lorretec;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import com.github.tvbox.osc.bean.LiveSourceBean;

import java.io.File;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

/**
 * The app's local server: "/" is a page to push a live source from a phone, "/push" hands it to the listener,
 * "/proxy?do=live&type=txt&ext=E" answers the source text at E (a copy kept in LiveDatabase when E fails,
 * with status 203), "/file/PATH" answers a file under external storage.
 */
public class ProxyServer extends HttpServer {
    /**
     * Static, so other classes read the port in use; 9978 is its starting value.
     */
    public static int port = 9978;
    /**
     * /push calls this listener directly, so it must be set before a push arrives.
     */
    public ServerListener listener;

    private static final String PAGE = "<html><head><meta charset=\"utf-8\"><title>推送直播源</title></head><body>"
            + "<form action=\"/push\">名称 <input name=\"name\"><br>地址 <input name=\"url\"><br>"
            + "<button type=\"submit\">推送</button></form></body></html>";

    public ProxyServer(int port, Context context) {
        super(port);
    }

    public String getServerUrl() {
        String host = "127.0.0.1";
        try {
            for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces()))
                for (InetAddress address : Collections.list(face.getInetAddresses()))
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) host = address.getHostAddress();
        } catch (SocketException e) {
            LOG.warning("No network interfaces: " + e);
        }
        return "http://" + host + ":" + myPort + "/";
    }

    @Override
    protected Response serve(Uri uri) throws IOException {
        // String.valueOf turns a null path into "null", which matches no route and ends at 404.
        String path = String.valueOf(uri.getPath());
        if (path.equals("/")) return new Response(200, "text/html; charset=utf-8", PAGE.getBytes(StandardCharsets.UTF_8));
        if (path.equals("/push")) {
            LiveSourceBean bean = new LiveSourceBean();
            // A missing name or url parameter becomes the text "null".
            bean.setSourceName(String.valueOf(uri.getQueryParameter("name")));
            bean.setSourceUrl(String.valueOf(uri.getQueryParameter("url")));
            listener.onPush(bean);
            return Response.text(200, "已推送");
        }
        if (path.equals("/proxy") && "live".equals(uri.getQueryParameter("do"))) {
            String ext = uri.getQueryParameter("ext");
            if (LinkUtils.get().isBase64Url(ext)) {
                ext = new String(Base64.decode(ext, Base64.URL_SAFE | Base64.NO_WRAP), StandardCharsets.UTF_8);
            }
            HttpResponse<String> source = HttpCallback.fetch(ext);
            if (source.exception == null) {
                // The key is the decoded address, so a later failure of the same address finds
                // this copy.
                LiveDatabase.dao.put(ext, source.body);
                return Response.text(200, source.body);
            }
            String kept = LiveDatabase.dao.get(ext);
            // 203 marks an answer served from the stored copy. 502 carries the fetch error's
            // message when nothing is stored, or "null" if there is no message.
            return kept != null ? Response.text(203, kept) : Response.text(502, String.valueOf(source.exception.getMessage()));
        }
        // Only a leading /file/ is stripped; for example, /file/a/b.txt maps to a/b.txt under
        // external storage. The startsWith check below keeps other paths from being served.
        File file = new File(Environment.getExternalStorageDirectory(), path.replaceFirst("^/file/", ""));
        if (path.startsWith("/file/") && file.isFile()) {
            // Every file is answered as UTF-8 plain text, whatever its kind.
            return new Response(200, "text/plain; charset=utf-8", Files.readAllBytes(file.toPath()));
        }
        return Response.text(404, "Not Found");
    }
}
