// Stand-in for AndroidVideoCache 1.x (com.danikula:videocache, not served here): a local caching proxy.
package com.danikula.videocache;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUrlSource {

    final String url;

    public HttpUrlSource(String url) {
        this.url = url;
    }

    /**
     * Opens the source from the given byte offset.
     */
    HttpURLConnection open(long offset) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (offset > 0) {
            connection.setRequestProperty("Range", "bytes=" + offset + "-");
        }
        return connection;
    }
}
