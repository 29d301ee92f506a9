/*
 * Fetches one YouTube video's details through the Data API and hands the result to MainActivity
 * for playback. playVideo starts SetupPlaylistVideos. Its background step requests the video's
 * snippet, then calls getDuration, which makes a second request for contentDetails. It builds one
 * Video, unless the title marks the video private or deleted, and appends it to the shared videos
 * list. onPostExecute then runs on the main thread and passes that list to
 * MainActivity.playVideos, unless the background step returned an error code. convertToString
 * turns each HTTP body into text for org.json.
 */
package com.velbeto.firetube.utilities.youtube_apis;

import android.content.Context;
import android.os.AsyncTask;

import com.velbeto.firetube.activities.MainActivity;
import com.velbeto.firetube.models.Video;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.joda.time.Period;
import org.joda.time.format.ISOPeriodFormat;
import org.joda.time.format.PeriodFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YouTubeGetVideoData {
	/**
	 * Filled by the background task and read by onPostExecute. It is only created in the
	 * constructor, so each playVideo call on the same instance appends to the same list.
	 */
	public List<Video> videos;
	public String yid;
	/**
	 * Titles the API gives to items that cannot be played. Items with either title are dropped
	 * rather than queued.
	 */
	public static final String PRIVATE_VIDEO = "Private video";
    public static final String DELETED_VIDEO = "Deleted video";
    public Context context;

    public YouTubeGetVideoData(String yid, 
    		Context context) {
    	this.yid = yid;
    	this.context = context;
    	
    	// Videos List
    	videos = new ArrayList<Video>();
    }

	/**
	 * Reads the whole stream as UTF-8 in 1024-char chunks. The finally block closes the stream
	 * even when a read throws. A null stream yields an empty string, which JSONObject then rejects
	 * with a JSONException.
	 */
	public String convertToString(final InputStream stream) throws IOException {
        String result = "";
        if (stream != null) {
            final Writer writer = new StringWriter();
            char[] buffer = new char[1024];
            try {
                final Reader reader = new BufferedReader(
                        new InputStreamReader(stream, "UTF-8"), 1024);
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            } finally {
                stream.close();
            }
            result = writer.toString();
        }
        return result;
    }

    /**
     * Makes a separate request for contentDetails and converts the ISO 8601 duration to seconds,
     * e.g. "PT4M13S" gives 4*60+13 = 253. Any failure (network, missing item, unparsable value) is
     * caught and returns -1, so callers always get a number.
     */
    public int getDuration(String yid) {
        try {
            HttpClient client = new DefaultHttpClient();
            String url_str = "https://www.googleapis.com/youtube/v3/videos?id="
                    + yid + "&part=contentDetails&key=YOUR_YOUTUBE_API_KEY";
            HttpGet get = new HttpGet(url_str);
            HttpResponse responsePost;

            HttpConnectionParams.setConnectionTimeout(client.getParams(), 3000);
            HttpConnectionParams.setSoTimeout(client.getParams(), 5000);

            responsePost = client.execute(get);

            HttpEntity e = responsePost.getEntity();

            InputStream is = e.getContent();

            String data = convertToString(is);

            JSONArray items = new JSONObject(data)
                    .getJSONArray("items");

            JSONObject contentDetails = null;
            try {
                // An empty items array, as for an unknown id, makes getJSONObject(0) throw. The
                // catch leaves contentDetails null, so the method falls through to -1.
                contentDetails = items.getJSONObject(0).getJSONObject("contentDetails");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            String duration = null;

            if (contentDetails != null)
                duration = contentDetails.getString("duration");

            if (duration != null) {
                PeriodFormatter formatter = ISOPeriodFormat.standard();
                Period p = formatter.parsePeriod(duration);
                // If the period cannot be turned into standard seconds, the exception is caught by
                // the outer handler and -1 is returned.
                return p.toStandardSeconds().getSeconds();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Runs with no parameters. It returns null on success or when the video has no snippet,
     * "connection" on transport errors and "results" on JSON errors.
     */
    public class SetupPlaylistVideos extends
			AsyncTask<String, String, String> {

        @Override
        public String doInBackground(String... params) {
            String thumbNail = null;
            String title = null;
            String desc = null;

            int duration = 0;

            try {
                HttpClient client = new DefaultHttpClient();
                // The id is URL-encoded so that it stays a single query value. The encoded form is
                // also what gets stored in the Video.
                String yid_encoded = URLEncoder.encode(yid, "utf-8");
                String url_str = "https://www.googleapis.com/youtube/v3/videos?"
                        + "part=snippet&" + "id="
                        + yid_encoded
                        + "&key=YOUR_YOUTUBE_API_KEY";
                HttpGet get = new HttpGet(url_str);
                HttpResponse responsePost;

                HttpConnectionParams.setConnectionTimeout(client.getParams(), 3000);
                HttpConnectionParams.setSoTimeout(client.getParams(), 5000);

                responsePost = client.execute(get);

                HttpEntity e = responsePost.getEntity();

                InputStream is = e.getContent();

                String data = convertToString(is);

                JSONArray items = new JSONObject(data)
                        .getJSONArray("items");

                JSONObject snippet = null;
                try {
                    snippet = items.getJSONObject(0).getJSONObject("snippet");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    snippet = null;
                }

                // With no snippet, null is returned. onPostExecute treats null like success, so
                // playVideos still runs with whatever the list already holds.
                if(snippet == null) return null;
                try {
                    // The high-resolution thumbnail is optional. If it is missing, the video is
                    // kept with a null thumbnail instead of failing the whole request.
                    thumbNail = snippet.getJSONObject("thumbnails")
                            .getJSONObject("high").getString("url");
                } catch (JSONException e1) {
                    thumbNail = null;
                }

                title = snippet.getString("title");

                // Blocks this background thread for a second round trip. If that request fails,
                // the Video is stored with a duration of -1.
                duration = getDuration(yid_encoded);

                desc = snippet.getString("description");

                if (!title.equals(PRIVATE_VIDEO)
                        && !title.equals(DELETED_VIDEO))
                    videos.add(new Video(title, yid_encoded, thumbNail, duration, desc));

            } catch (ClientProtocolException ex) {
                ex.printStackTrace();
                return "connection";
            } catch (IOException ex) {
                ex.printStackTrace();
                return "connection";
            } catch (JSONException ex) {
                ex.printStackTrace();
                return "results";
            }
            return null;
        }

        @Override
        public void onPostExecute(String results) {

            // Only a null result reaches playback. Both error codes end the task without playing
            // anything.
            if (results == "results") {
                // Parsing failed; nothing to play
            } else if (results == "connection") {
                // Request failed; nothing to play
            } else {
                try {
                    MainActivity.playVideos(videos, context);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    public void playVideo(){
        SetupPlaylistVideos pvids = new SetupPlaylistVideos();
        // The network work runs on the AsyncTask's background thread, and the result comes back to
        // onPostExecute on the main thread.
        pvids.execute();
    }
}
