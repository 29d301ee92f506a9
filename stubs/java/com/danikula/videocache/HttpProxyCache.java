// Stand-in for AndroidVideoCache 1.x (com.danikula:videocache, not served here): a local caching proxy.
package com.danikula.videocache;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A proxy on 127.0.0.1 for one source: the player reads getUrl(); a request from the start fetches
 * the source and stores it in the cache while passing it on; once the cache is complete it is
 * served from the file (ranges too).
 */
public class HttpProxyCache {

    private static final Pattern RANGE = Pattern.compile("[Rr]ange: *bytes=(\\d+)-");

    private final HttpUrlSource source;
    private final FileCache cache;
    private final ServerSocket serverSocket;

    public HttpProxyCache(HttpUrlSource source, Cache cache) throws IOException {
        this.source = source;
        // Only a FileCache works here; any other Cache fails this cast.
        this.cache = (FileCache) cache;
        this.serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::acceptRequests, "ProxyCache");
        thread.setDaemon(true);
        thread.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/" + cache.file.getName();
    }

    public void shutdown() {
        try {
            serverSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void acceptRequests() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread thread = new Thread(() -> serve(socket), "ProxyCacheRequest");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            StringBuilder request = new StringBuilder();
            int c;
            while (request.indexOf("\r\n\r\n") < 0 && (c = in.read()) != -1) {
                request.append((char) c);
            }
            Matcher range = RANGE.matcher(request);
            long offset = range.find() ? Long.parseLong(range.group(1)) : 0;
            OutputStream out = s.getOutputStream();
            if (cache.isCompleted()) {
                long length = cache.file.length();
                try (InputStream file = new FileInputStream(cache.file)) {
                    file.skip(offset);
                    respond(out, offset, length - offset, length, "application/octet-stream", file, null);
                }
                return;
            }
            HttpURLConnection connection = source.open(offset);
            long length = connection.getContentLengthLong();
            long total = offset > 0 ? offset + length : length;
            try (InputStream body = connection.getInputStream();
                 OutputStream store = offset == 0 ? new FileOutputStream(cache.partial) : null) {
                if (respond(out, offset, length, total, connection.getContentType(), body, store)) {
                    store.close();
                    cache.partial.renameTo(cache.file);
                }
            }
        } catch (IOException e) {
            // the player closed the connection or the source failed; a partial file stays partial
        }
    }

    /**
     * Sends the headers and copies the body, into the store as well when there is one; true when
     * the whole body was stored.
     */
    private boolean respond(OutputStream out, long offset, long length, long total, String type,
                            InputStream body, OutputStream store) throws IOException {
        String headers = (offset > 0 ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n")
                + "Content-Type: " + type + "\r\nAccept-Ranges: bytes\r\nContent-Length: " + length + "\r\n"
                + (offset > 0 ? "Content-Range: bytes " + offset + "-" + (total - 1) + "/" + total + "\r\n" : "")
                + "Connection: close\r\n\r\n";
        out.write(headers.getBytes(StandardCharsets.US_ASCII));
        byte[] buffer = new byte[8192];
        long copied = 0;
        int n;
        while ((n = body.read(buffer)) != -1) {
            if (store != null) {
                store.write(buffer, 0, n);
            }
            out.write(buffer, 0, n);
            copied += n;
        }
        out.flush();
        return store != null && copied == length;
    }
}
