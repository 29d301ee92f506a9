/*
 * Builds a play queue from a chosen video followed by videos that YouTube reports as related to
 * it, then hands the queue to Queue and MainActivity. getRelated puts the chosen video first in
 * videos and starts GetYouTubeRelatedVideosTask. Each run queries the search endpoint with
 * relatedToVideoId and nextPageToken. For every result it makes an extra getDuration request, then
 * appends a Video unless the result is private, deleted or has the EMPTY_VIDEO id. onPostExecute
 * chains another run while the page budget and tokens remain, then sets the queue to start at
 * index 0 and calls loadRelatedVideos. The videos, nextPageToken and resultsPage fields are shared
 * across the chained runs.
 */
package com.velbeto.firetube.utilities.youtube_apis;

import android.content.Context;
import android.os.AsyncTask;

import com.velbeto.firetube.activities.MainActivity;
import com.velbeto.firetube.models.Queue;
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

public class YouTubeSearchRelated {
	public static final String LOG_TAG = "YouTubeSearchRelated";
    public ArrayList<Video> videos;
	public Video paramVideo;
	/**
	 * A fixed budget that is never read from the response. At five per page, 25 allows pages 1 to
	 * 5; page 5 gives 5*5>=25, which ends the paging.
	 */
	public int totalResults = 25;
	public String nextPageToken="";
	public int resultsPage = 1;
	public Context context;
	public static final String PRIVATE_VIDEO = "Private video";
    public static final String DELETED_VIDEO = "Deleted video";
    /**
     * Results whose videoId equals this constant are skipped.
     */
    public static final String EMPTY_VIDEO = "AAAAAAAAAAA";

	public YouTubeSearchRelated(Context context,
			Video param_video){
		this.context = context;
		videos = new ArrayList<Video>();
		this.paramVideo = param_video;
	}

    /**
     * Reads the whole stream as UTF-8 and closes it even on error. A null stream yields an empty
     * string.
     */
    public String convertToString(final InputStream stream)
            throws IOException {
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
     * Fetches contentDetails for one id and converts its ISO 8601 duration to seconds, e.g.
     * "PT1H2S" gives 3602. Any failure is caught and returns -1.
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
                return p.toStandardSeconds().getSeconds();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }
	
	public class GetYouTubeRelatedVideosTask extends
			AsyncTask<String, String, String> {

		@Override
		public String doInBackground(String... params) {
			String yid = null;
			String thumbNail=null;
			String title=null;
			String desc = null;
			
			int duration = 0;
			
			try {
				HttpClient client = new DefaultHttpClient();
				// The seed id comes from paramVideo. The argument passed to execute is not read.
				String yid_encoded = URLEncoder.encode(paramVideo.getYid(), "utf-8");
				String url_str = 
						"https://www.googleapis.com/youtube/v3/search?"
						+ "part=snippet&relatedToVideoId="
						+ yid_encoded
						+ "&type=video&key="
						+ "YOUR_YOUTUBE_API_KEY"+"&pageToken="+nextPageToken;
                HttpGet get = new HttpGet(url_str);
                HttpResponse responsevideos;

                HttpConnectionParams.setConnectionTimeout(client.getParams(), 3000);
                HttpConnectionParams.setSoTimeout(client.getParams(), 5000);

                responsevideos = client.execute(get);

                HttpEntity e = responsevideos.getEntity();

                InputStream is = e.getContent();

                String data = convertToString(is);

                JSONObject jsonObj = new JSONObject(data);

                JSONArray items = jsonObj.getJSONArray("items");

                for (int i = 0; i < items.length(); ++i) {
                    JSONObject currentObj = items.getJSONObject(i);
                    boolean errorYid = false;
                    try {
                        // A result without id.videoId leaves yid unusable. The flag skips that
                        // result, so yid is not used stale from the previous item.
                        yid = currentObj.getJSONObject("id").getString("videoId");
                    } catch (JSONException jsonex) {
                        errorYid = true;
                    }

                    if (errorYid == false && !yid.equals(EMPTY_VIDEO)) {
                        JSONObject snippet = currentObj.getJSONObject("snippet");
                        try{
                            thumbNail =
                                    snippet.getJSONObject("thumbnails")
                                            .getJSONObject("high").getString("url");
                        }catch(JSONException jsonex2){
                            thumbNail = null;
                        }
                        title = snippet.getString("title");
                        // One extra blocking request is made per result, so a page of N results
                        // costs N+1 round trips. A failed request stores -1.
                        duration = getDuration(yid);
                        desc = snippet.getString("description");
                        if(!title.equals(PRIVATE_VIDEO) && !title.equals(DELETED_VIDEO))
                            videos.add(new Video(title, yid, thumbNail, duration, desc));
                    }
                }
                // Only its presence matters: a response without pageInfo throws and the run ends
                // with "results".
                JSONObject pageInfo = jsonObj.getJSONObject("pageInfo");
				
				// Uses the same five-per-page count as onPostExecute, so both agree on the last
				// page: 5<25 continues, 25>=25 stops.
				if(resultsPage*5 >= totalResults){
					// Last page reached
					nextPageToken="end";
					return "load_all";
				}
				else{
					try{
						nextPageToken = jsonObj.getString("nextPageToken");
						return "load_all";
					}catch(JSONException jex){
						nextPageToken="end";
						return "load_all";
					}
				}
				
			} catch (ClientProtocolException ex) {
				// Must come before the IOException handler because it is a subclass. Treating it
				// as the last page keeps the videos found so far.
				ex.printStackTrace();
				nextPageToken="end";
				return "load_all";
			} catch (IOException ex) {
				ex.printStackTrace();
				return "connection";
			} catch (JSONException ex) {
				ex.printStackTrace();
				return "results";
			}
		}

		@Override
		public void onPostExecute(String results) {

			if (resultsPage > 1 && !"load_all".equals(results)) {
				// A page after the first failed: the videos found so far are still queued.
				nextPageToken="end";
				results = "load_all";
			}
			// These branches are reached only on the first page. In that case nothing is queued
			// and only the seed video sits in the list.
			if (results != null &&
				results.equals("results")) {
				// Usually caused by an exception thrown by
				// either JSONObject or JSONArray
			} else if (results != null &&
					results.equals("connection")) {
				// Usually caused by lack of internet
				// connection.
			} else if(results != null &&
					results.equals("load_all")){
				// Repeats the page check after doInBackground has set the token, so either a
				// reached budget or the "end" token stops the chain.
				if(totalResults >= resultsPage*5
						&& !nextPageToken.equals("end")){
					resultsPage++;
					// A new task is created because each AsyncTask instance can run only once.
					GetYouTubeRelatedVideosTask getRelatedVideos = new GetYouTubeRelatedVideosTask();
		        	getRelatedVideos.execute(paramVideo.getYid());
				}
				else{
					try {
						// Index 0 is the seed video that getRelated added before the first
						// request.
						Queue.getInstance().setQueue(videos, 0);
						MainActivity.loadRelatedVideos(videos);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public void getRelated(){
        // Added before the task starts, so the video is at index 0 ahead of what it appends.
        videos.add(paramVideo);
        // The request runs on a background thread, and the result arrives in onPostExecute on the
        // main thread.
        GetYouTubeRelatedVideosTask getRelatedVideos = new GetYouTubeRelatedVideosTask();
        getRelatedVideos.execute(paramVideo.getYid());
    }
}
