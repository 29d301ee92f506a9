package com.velbeto.firetube.player.utilities;

import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a video's watch page and lists its streams by itag: the player response the page carries
 * in "ytInitialPlayerResponse" names each format with its URL.
 */
public class YouTubeUriExtractor {

    private static final String PLAYER_RESPONSE = "ytInitialPlayerResponse = ";

    /**
     * Returns null when the page offers no stream (the video is unavailable or not playable).
     * A live video has one stream, its HLS manifest, under the HLS itag 93.
     */
    public static SparseArray<YtFile> getVideosUrls(String watchUrl, boolean dash, boolean webm) throws IOException, JSONException {
        String page = read(watchUrl);
        // A page without the player response gives null, the same as an unplayable video.
        int start = page.indexOf(PLAYER_RESPONSE);
        if (start < 0) {
            return null;
        }
        start += PLAYER_RESPONSE.length();
        // The JSON runs from just after the marker up to the first ";</script>" after it.
        JSONObject response = new JSONObject(page.substring(start, page.indexOf(";</script>", start)));
        JSONObject streamingData = response.optJSONObject("streamingData");
        // A missing playabilityStatus throws JSONException; any status other than "OK", or no
        // streamingData, gives null.
        if (!"OK".equals(response.getJSONObject("playabilityStatus").optString("status")) || streamingData == null) {
            return null;
        }
        SparseArray<YtFile> files = new SparseArray<>();
        if (streamingData.has("hlsManifestUrl")) {
            // The manifest goes in first, so a listed format with the same itag replaces it.
            files.put(93, new YtFile(new Meta(93, "m3u8", 360, 128, false), streamingData.getString("hlsManifestUrl")));
        }
        // Combined formats go in before adaptive ones; put overwrites, so an adaptive entry wins
        // on a shared itag.
        add(files, streamingData.optJSONArray("formats"), false, webm);
        if (dash) {
            add(files, streamingData.optJSONArray("adaptiveFormats"), true, webm);
        }
        return files;
    }

    private static void add(SparseArray<YtFile> files, JSONArray formats, boolean dash, boolean webm) throws JSONException {
        for (int i = 0; formats != null && i < formats.length(); i++) {
            JSONObject format = formats.getJSONObject(i);
            // "video/mp4; codecs=..." gives the container mp4
            String type = format.getString("mimeType").split(";")[0];
            // "video/mp4" gives "mp4"; a type with no slash is kept whole, since indexOf -1 plus 1
            // is 0.
            String ext = type.substring(type.indexOf('/') + 1);
            if (!webm && ext.equals("webm")) {
                continue;
            }
            // A stream with neither an audio type nor audioQuality keeps -1, the mark
            // filterFormats takes for picture only.
            int audioBitrate = -1;
            if (type.startsWith("audio/")) {
                // The bitrate is in bit/s and the division truncates: 131550 becomes 131 kbit/s.
                audioBitrate = format.getInt("bitrate") / 1000;
            } else if (format.has("audioQuality")) {
                // a stream with picture and sound gives its sound only as a quality class
                String quality = format.getString("audioQuality");
                audioBitrate = quality.endsWith("LOW") ? 96 : quality.endsWith("MEDIUM") ? 128 : 256;
            }
            int itag = format.getInt("itag");
            // Each format needs a plain "url"; one without it throws and no list is returned.
            files.put(itag, new YtFile(new Meta(itag, ext, format.optInt("height", -1), audioBitrate, dash), format.getString("url")));
        }
    }

    private static String read(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The body is decoded as UTF-8 whatever charset the server declares.
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
