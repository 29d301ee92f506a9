/*
 * Imports every item of a YouTube playlist page by page, then stores the collected list through
 * StorePlaylistsAndRetrievePlaylists. importPlaylists() starts one importPlaylists task. Each run
 * fetches the playlistItems page named by nextPageToken, appends a numbered Video for every item
 * that has a videoId, and records totalResults and the next token. onPostExecute chains a fresh
 * task for the next page until the token becomes "end", then dismisses progress and sends the
 * songs under playlistTitle for the signed-in account. The songs, resultsPage, nextPageToken and
 * totalResultsInt fields are shared across these runs. Runs never overlap, because each one is
 * started from the previous one's onPostExecute.
 */
package com.velbeto.firetube.utilities.youtube_apis;

import android.content.Context;
import android.os.AsyncTask;

import com.velbeto.firetube.R;
import com.velbeto.firetube.activities.MainActivity;
import com.velbeto.firetube.models.Video;
import com.velbeto.firetube.utilities.ProgressUtility;
import com.velbeto.firetube.utilities.php_apis.StorePlaylistsAndRetrievePlaylists;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to get all of the songs in a playlist
 * 
 */
public class YouTubeImportUserPlaylists {
	public static final String LOG_TAG = "YouTubeImportUserPlaylists";
	
	public List<Video> songs;
	/**
	 * Stays -1 until the first page is parsed, so the first onPreExecute always shows the plain
	 * progress spinner.
	 */
	public int totalResultsInt = -1;
	/**
	 * Empty on the first request, which sends an empty pageToken. The value "end" marks that no
	 * further page will be fetched.
	 */
	public String nextPageToken="";
	/**
	 * Counts pages fetched so far and is checked against totalResults at five per page. For 12
	 * results: page 1 gives 5<12, page 2 gives 10<12, page 3 gives 15>=12, so the import stops.
	 */
	public int resultsPage = 1;
	
	public String playlistTitle;
	public String playlistID;

    public Context context;

	// Constructor
	public YouTubeImportUserPlaylists(String playlistTitle, 
			String playlistID,
			Context context){
		this.playlistTitle = playlistTitle;
		this.playlistID = playlistID;
        this.context = context;
		songs = new ArrayList<Video>();
	}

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

	// Asynctask to get the songs
	public class importPlaylists extends AsyncTask<String, String, String> {

		@Override
		public String doInBackground(String... params) {
			String yid = null;
			String title = null;
			
			try {
				String playlistID_encoded = URLEncoder.encode(playlistID, "utf-8");
                String url_str = "https://www.googleapis.com/youtube/v3/playlistItems?part=snippet&playlistId="
                        + playlistID_encoded
                        + "&key=YOUR_YOUTUBE_API_KEY"
                        + "&pageToken="
                        + nextPageToken;
                HttpGet get = new HttpGet(url_str);

                HttpClient client = new DefaultHttpClient();
                HttpResponse responsePost;

                HttpConnectionParams.setConnectionTimeout(client.getParams(), 3000);
                HttpConnectionParams.setSoTimeout(client.getParams(), 5000);

                responsePost = client.execute(get);

                HttpEntity e = responsePost.getEntity();

                InputStream is = e.getContent();

                String data = convertToString(is);

                JSONObject jsonObj = new JSONObject(data);

                JSONArray items = jsonObj.getJSONArray("items");

				for(int i = 0 ; i < items.length(); i++){
					JSONObject currentObj = items.getJSONObject(i);
					/*
					 * There is a possibility that this JSONObject
					 * does not contain the 'videoId' tag
					 * on a deleted or private video. If this is the
					 * case, skip it.
					 */
					
					boolean error = false;
					try{
						// Deleted or private items may lack resourceId.videoId. The exception only
						// flags that item, so the rest of the page is still read.
						yid = currentObj.getJSONObject("snippet").getJSONObject("resourceId").getString("videoId");
					}catch(JSONException jsonex){
						error = true;
					}
					
					if(error == false){
						title = currentObj.getJSONObject("snippet").getString("title");
						// Numbered on from the songs of the pages before.
						songs.add(new Video(songs.size()+1, title, yid, 0));
					}
				}
				JSONObject pageInfo = jsonObj.getJSONObject("pageInfo");
				String resultsNumber = pageInfo.getString("totalResults");
				
				totalResultsInt = Integer.parseInt(resultsNumber);
				if(resultsPage*5 >= totalResultsInt){
					// Last page reached
					nextPageToken="end";
					return "load_all";
				}
				else{
					// Even if the count says more remain, a response with no nextPageToken ends
					// the import.
					try{
						nextPageToken = jsonObj.getString("nextPageToken");
						return "load_all";
					}catch(JSONException jex){
						nextPageToken="end";
						return "load_all";
					}
				}
				
			} catch (ClientProtocolException ex) {
				// Must precede the IOException handler because ClientProtocolException is a
				// subclass of it. Treating it as the last page keeps and stores the songs gathered
				// so far.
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

			if (results != null &&
				results.equals("results")) {
				// Usually caused by an exception thrown by
				// either JSONObject or JSONArray
				ProgressUtility.dismissProgressBar();
				ProgressUtility.dismissProgress();
			} else if (results != null &&
					results.equals("connection")) {
				// Usually caused by lack of internet
				// connection.
				ProgressUtility.dismissProgressBar();
				ProgressUtility.dismissProgress();
			} else if(results != null &&
					results.equals("load_all") && !nextPageToken.equals("end")){
				// Incremented before the next task starts, so its onPreExecute shows the progress
				// for this page count.
				resultsPage++;
				// A new task instance is needed because an AsyncTask can be executed only once.
				new importPlaylists().execute();
			}
			else{
				// Reached when the paging has finished. Progress is cleared before the full song
				// list is sent for storage.
				ProgressUtility.dismissProgressBar();
				ProgressUtility.dismissProgress();

				new StorePlaylistsAndRetrievePlaylists(
                        context,
                        MainActivity.getSignedInAccount(),
                        playlistTitle, "0",
                        songs).send();
			}
		}

		@Override
		public void onPreExecute() {
			// A determinate bar is shown only for playlists of more than 50 items. For example,
			// with 120 items on page 3 it shows 15 of 120.
			if(totalResultsInt > 50)
				ProgressUtility.setProgressBar(context, 
						resultsPage*5, 
						totalResultsInt,
                        context.getString(R.string.progress_downloading));
			else{
				// Chained runs would otherwise open a new spinner for every page.
				if(ProgressUtility.isProgressShown() == false)
					ProgressUtility.setProgress(context, context.getString(R.string.progress_downloading));
			}
		}
	}

    public void importPlaylists(){
        importPlaylists import_playlists = new importPlaylists();
        import_playlists.execute();
    }
}
