package com.velbeto.firetube.utilities.youtube_apis;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.velbeto.firetube.MainActivity;
import com.velbeto.firetube.Video;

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
import java.util.Locale;

import net.danlew.android.joda.JodaTimeAndroid;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.joda.time.Period;
import org.joda.time.Seconds;
import org.joda.time.format.ISOPeriodFormat;
import org.joda.time.format.PeriodFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills in thumbnail, title, duration and description of playlist videos from YouTube based on each video's YouTube ID.
 */
public class YouTubeGeneratePlaylist {

    private List<Video> videos;
    private List<Video> playlistVideos;
    private List<Video> noThumbPlaylistVideos;
    private Context context;
    /**
     * Index of the selected video in the original list; the final track index is derived from it.
     */
    private int position = 0;
    private int i = 0;
    /**
     * Counts videos before the selected position that are dropped, so the track index can be moved
     * back. Example: position 5 with two dropped earlier videos gives track 3.
     */
    private int missing = 0;
    private boolean videoListCut = false;

    private static final String PRIVATE_VIDEO = "Private video";
    private static final String DELETED_VIDEO = "Deleted video";

    /**
     * Main constructor that sets variables
     * @param context context passed from Main Activity
     * @param playlistVideos the videos that need to be queried to YouTube
     * @param position the position from the original playlist that user selected
     */
    public YouTubeGeneratePlaylist(Context context, List<Video> playlistVideos, int position) {
        this.context = context;
        this.position = position;
        this.playlistVideos = playlistVideos;
    }

    /**
     * Main public method to work with
     * All operations done in Async task
     * Confirms Joda is init in context
     * Initialized videoListCut to false (FYI If video list over 30 it is cut to at most 30 videos starting at position)
     * calls async
     */
    public void createPlaylist() {
        // Joda needs time zone data loaded before ISOPeriodFormat is used in getDuration.
        JodaTimeAndroid.init(context);
        // Reset so the videos, count and cut left over from an earlier run are not used again.
        noThumbPlaylistVideos = playlistVideos;
        videos = new ArrayList<>();
        missing = 0;
        videoListCut = false;
        new SetupPlaylistVideos().execute();
    }

    /**
     * Gets duration of videos from YouTube
     * @param id the YouTube id needed for query
     * @return a formatted timestamp
     */
    public String getDuration(String id) {

        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpUriRequest httpGet = new HttpGet("https://www.googleapis.com/youtube/v3/videos?id=" + id + "&part=contentDetails&key=YOUR_API_KEY");

            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 3000);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), 5000);

            HttpResponse httpResponse = httpClient.execute(httpGet);
            HttpEntity httpEntity = httpResponse.getEntity();
            InputStream is = httpEntity.getContent();
            String jsonTxt = convertToString(is);
            httpClient.getConnectionManager().shutdown();
            JSONObject jsonObject = new JSONObject(jsonTxt);

            JSONArray jArray = jsonObject.getJSONArray("items");
            JSONObject contentDetails = null;
            // Runs once and only looks at the first item, since a single id was requested.
            for (int i = 0; i < 1; i++) {
                try {
                    contentDetails = jArray.getJSONObject(i).getJSONObject("contentDetails");
                } catch (JSONException e) {
                    e.printStackTrace();
                    //JSONObject null so will return null
                }
            }
            String isoTime = null;
            if (contentDetails != null) {
                isoTime = contentDetails.getString("duration");
            }

            PeriodFormatter formatter = ISOPeriodFormat.standard();
            Period period;
            Seconds seconds;
            String formattedTime;

            if (isoTime != null) {
                // ISO 8601 duration, e.g. PT4M13S is 253 seconds and formats as "4:13"; an
                // hour-long video shows total minutes, e.g. PT1H2M5S becomes "62:05".
                period = formatter.parsePeriod(isoTime);
                seconds = period.toStandardSeconds();
                formattedTime = String.format(Locale.getDefault(), "%d:%02d", seconds.getSeconds() / 60, (seconds.getSeconds() % 60));
                return formattedTime;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned on any failure, including an empty items array; callers keep a null duration.
        return null;
    }

    /**
     * Reads an InputStream into a String
     * @param inputStream InputStream from YouTube Query
     * @return String of JSON that was returned from query
     * @throws IOException if reading the stream fails
     */
    public String convertToString(InputStream inputStream) throws IOException {
        String baseString;
        if (inputStream != null) {
            Writer sWriter = new StringWriter();
            char[] buffer = new char[1024];
            try {
                Reader rReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 1024);
                int aInt;
                while ((aInt = rReader.read(buffer)) != -1) {
                    sWriter.write(buffer, 0, aInt);
                }
            } finally {
                inputStream.close();
            }
            baseString = sWriter.toString();
        } else {
            // A null stream becomes an empty string, which makes the JSONObject constructor throw.
            baseString = "";
        }
        return baseString;
    }

    /**
     * Async task that sets up the playlist so it will work with the apps MainActivity Video.class
     * Checks if the video list is over 30
     * Sets the information back to MainActivity
     */
    class SetupPlaylistVideos extends AsyncTask<String, String, String> {

        @Override
        protected void onPostExecute(String success) {
            // Compares references; this works only because doInBackground returns the same
            // "results" literal, which is interned.
            if (success == "results") {
                //json wasn't received
                Log.i("Json Error", "YouTubePlaylistInfo");
            } else {
                try {
                    Log.i("create playlist done", String.valueOf(position));
                    // After a cut the selected video sits at index 0 of the sublist.
                    if(videoListCut) {
                        MainActivity.setCurrentTrack(0);
                    } else {
                        // Missing videos before position are not in the videos list, so the index
                        // shifts back by their count.
                        MainActivity.setCurrentTrack(position - missing);
                    }
                    MainActivity.setIsSameSong();
                    MainActivity.setVideos(videos);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                HttpClient httpClient = new DefaultHttpClient();

                //Check if over 30 and then create list to 30
                //Code checks if the size of noThumbPlaylistVideos is over 30
                //If so it will create a sublist by creating 30 videos
                if (noThumbPlaylistVideos.size() > 30) {
                    // Keeps at most 30 videos from position onward, clamped to the list end.
                    // Example: size 40, position 25 keeps indexes 25 to 39.
                    int end = position + 30;
                    if (end > noThumbPlaylistVideos.size()) {
                        end = noThumbPlaylistVideos.size();
                    }
                    // The sublist is a view of the caller's list, so that list should not change
                    // its size while this task runs.
                    noThumbPlaylistVideos = noThumbPlaylistVideos.subList(position, end);
                    videoListCut = true;
                }


                //for loop gets the high resolution thumbnails for each video and titles

                for (i = 0; i < noThumbPlaylistVideos.size(); i++) {
                    // Videos that already have a thumbnail skip the network lookup and are kept
                    // unchanged.
                    if (noThumbPlaylistVideos.get(i).getThumbUrl() != null) {
                        videos.add(noThumbPlaylistVideos.get(i));
                    } else {

                        try {
                            String videoID = URLEncoder.encode(noThumbPlaylistVideos.get(i).getYid(), "utf-8");
                            HttpUriRequest httpGet = new HttpGet("https://www.googleapis.com/youtube/v3/videos?part=snippet&id=" + videoID + "&key=YOUR_API_KEY");

                            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 3000);
                            HttpConnectionParams.setSoTimeout(httpClient.getParams(), 5000);

                            HttpResponse httpResponse = httpClient.execute(httpGet);
                            HttpEntity httpEntity = httpResponse.getEntity();
                            InputStream is = httpEntity.getContent();
                            String jsonTxt = convertToString(is);
                            JSONObject jsonObject = new JSONObject(jsonTxt);

                            JSONArray jArray = jsonObject.getJSONArray("items");
                            JSONObject snippet = null;
                            for (int j = 0; j < 1; j++) {
                                try {
                                    snippet = jArray.getJSONObject(j).getJSONObject("snippet");
                                } catch (JSONException e) {
                                    // video not found, count it if it comes before the selected position
                                    if (position > i) {
                                        missing++;
                                    }
                                }
                            }


                            String thumbUrl = null;
                            String videoTitle;
                            String videoDescription;

                            // If there is no snippet the video is skipped without being added.
                            if (snippet != null) {
                                try {
                                    // A missing high thumbnail leaves thumbUrl null and the video
                                    // is still added.
                                    thumbUrl = snippet.getJSONObject("thumbnails").getJSONObject("high").getString("url");
                                } catch (JSONException e) {
                                    thumbUrl = null;
                                }
                                videoTitle = snippet.getString("title");
                                String duration = getDuration(videoID);
                                videoDescription = snippet.getString("description");
                                // YouTube reports unavailable videos with these titles; they are
                                // dropped and counted like missing ones.
                                if(!videoTitle.equals(PRIVATE_VIDEO) && !videoTitle.equals(DELETED_VIDEO)) {
                                    videos.add(new Video(videoTitle, videoID, thumbUrl, duration, videoDescription));
                                } else if (position > i) {
                                    missing++;
                                }
                            }


                        } catch (IOException e) {
                            // If thumbnail information isn't found use the original video from playlist
                            // which has null thumbUrl. To prevent errors.
                            e.printStackTrace();
                            // Only IOException falls back to the original entry; a JSONException
                            // ends the whole loop through the outer catch.
                            videos.add(noThumbPlaylistVideos.get(i));
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // Any JSON failure aborts the loop, and onPostExecute then skips updating
                // MainActivity.
                result = "results";
            }
            return result;
        }
    }
}
