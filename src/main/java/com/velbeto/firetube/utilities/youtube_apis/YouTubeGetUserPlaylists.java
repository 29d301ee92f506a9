/*
 * Loads the titles and IDs of a YouTube channel's playlists page by page through the YouTube Data
 * API v3, then lets the user tick playlists and starts a YouTubeImportUserPlaylists for each
 * ticked one. getYouTubeChannelID first resolves a user name to a channel ID and then starts the
 * playlist loading; getUserPlaylists uses the given channelID directly. Each GetYouTubePlaylists
 * run appends one page to the shared lists and stores the next page token, and its onPostExecute
 * starts another run until the token is "end", then shows the dialog. Because every task uses the
 * same outer fields, two chains on one instance would append to the same lists.
 */
package com.velbeto.firetube.utilities.youtube_apis;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.velbeto.firetube.R;
import com.velbeto.firetube.utilities.ProgressUtility;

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

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YouTubeGetUserPlaylists {

    public Context context;
    public String userName;
    public String channelID;
    /**
     * playlistTitles and playlistIds are appended together, so index i in both refers to the same
     * playlist.
     */
    public List<String> playlistTitles;
    public String[] playlistTitlesArray;
    public List<String> playlistIds;
    public String[] playlistIdsArray;
    /**
     * Holds the token for the next request; the value "end" stops the paging chain.
     */
    public String nextPageToken = "";
    /**
     * Counts the pages fetched so far, starting at 1, and is compared against totalResults on the
     * basis of five results per page.
     */
    public int resultsPage = 1;

    public static final String LOG_TAG = YouTubeGetUserPlaylists.class.getSimpleName();

    public YouTubeGetUserPlaylists(Context context, String userName, String channelID) {
        this.context = context;
        this.userName = userName;
        this.channelID = channelID;
        playlistTitles = new ArrayList<>();
        playlistIds = new ArrayList<>();
    }

    /**
     * Reads the stream as UTF-8 in 1024-char chunks, and the finally block closes the stream even
     * if a read throws.
     */
    public String convertToString(InputStream is) throws IOException {
        if (is != null) {
            Writer writer = new StringWriter();

            char[] buffer = new char[1024];
            try {
                Reader reader = new BufferedReader(
                        new InputStreamReader(is, "UTF-8"), 1024);
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            } finally {
                is.close(); 
            }
            return writer.toString();
        } else {
            return "";
        }
    }

    public void getUserPlaylists() {
        new GetYouTubePlaylists().execute();
    }

    public void getYouTubeChannelID() {
        new GetYouTubeChannelID().execute();
    }

    public class GetYouTubePlaylists extends AsyncTask<String, String, String> {

        @Override
        public void onPreExecute() {

            // Shows progress only when none is shown, so later pages of the chain keep the
            // existing indicator.
            if (!ProgressUtility.isProgressShown()) {
                ProgressUtility.setProgress(context, context.getString(R.string.progress_downloading));
            }

        }

        @Override
        public String doInBackground(String... params) {

            JSONObject timelineJsonData;

            try {

                // The channel ID is URL-encoded before it goes into the query string.
                String encodedURL = URLEncoder.encode(
                        channelID, "utf-8");

                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse response;
                String responseString = null;

                HttpGet httpGet = new HttpGet(
                        "https://www.googleapis.com/youtube/v3/playlists?part=snippet&channelId=" +
                                encodedURL + "&key=YOUR_YOUTUBE_API_KEY&pageToken=" + nextPageToken);

                // Connecting may take up to 3000 ms and waiting for data up to 5000 ms; exceeding
                // either throws an IOException subtype, which ends in "connection".
                int timeoutConnection = 3000;
                HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), timeoutConnection);
                // Set the default socket timeout (SO_TIMEOUT)
                // in milliseconds which is the timeout for waiting for data.
                int timeoutSocket = 5000;
                HttpConnectionParams.setSoTimeout(httpclient.getParams(), timeoutSocket);

                response = httpclient.execute(httpGet);
                InputStream instream = response.getEntity().getContent();
                responseString = convertToString(instream);
                // Each page uses its own client, which is shut down once the body has been read.
                httpclient.getConnectionManager().shutdown();

                timelineJsonData = new JSONObject(responseString);

                JSONArray itemsArray = timelineJsonData.getJSONArray("items");

                // An empty page ends the chain with the no-playlists toast, even on a later page
                // where earlier titles were already collected.
                if (itemsArray.length() == 0) {
                    return "noPlaylists";
                }

                for (int i = 0; i < itemsArray.length(); i++) {
                    JSONObject playlistJsonObject = itemsArray.getJSONObject(i);

                    String playlistId = playlistJsonObject.getString("id");
                    playlistIds.add(playlistId);

                    JSONObject snippetJsonObject = playlistJsonObject.getJSONObject("snippet");

                    String title = snippetJsonObject.getString("title");
                    playlistTitles.add(title);
                }

                JSONObject pageInfoJsonObject = timelineJsonData.getJSONObject("pageInfo");
                String totalResults = pageInfoJsonObject.getString("totalResults");

                // With totalResults 12: page 1 gives 5 < 12, page 2 gives 10 < 12, and page 3
                // gives 15 >= 12, so paging stops after the third page.
                if (resultsPage * 5 >= Integer.parseInt(totalResults)) {
                    nextPageToken = "end";
                    return "load_all";
                }

                // When the response has no nextPageToken, getString throws, the token becomes
                // "end", and control falls through to the final "load_all".
                try {
                    nextPageToken = timelineJsonData.getString("nextPageToken");
                    return "load_all";
                } catch (JSONException e) {
                    nextPageToken = "end";
                }

            } catch (ClientProtocolException e) {
                nextPageToken = "end";
                return "load_all";
            } catch (IOException e) {
                e.printStackTrace();
                return "connection";
            } catch (JSONException e) {
                e.printStackTrace();
                return "results";
            }

            return "load_all";

        }

        @Override
        public void onPostExecute(final String result) {

            // A JSON failure shows the no-playlists toast and drops the titles already collected.
            if (result == "results") {

                ProgressUtility.dismissProgress();

                Toast.makeText(context, R.string.no_user_playlists, Toast.LENGTH_LONG).show();

            } else if (result == "connection") {

                // A connection failure only dismisses progress, with no message.
                ProgressUtility.dismissProgress();

            } else if ("noPlaylists".equals(result)) {

                ProgressUtility.dismissProgress();

                Toast.makeText(context, R.string.no_user_playlists, Toast.LENGTH_LONG).show();

            } else {

                if (result != null && result.equals("load_all")) {

                    if (!nextPageToken.equals("end")) {

                        // Incremented before the next run so that the five-per-page check counts
                        // the page about to be fetched.
                        resultsPage++;

                        // A new task object is needed for every page, because an AsyncTask
                        // instance can run only once.
                        new GetYouTubePlaylists().execute();

                    } else {

                        ProgressUtility.dismissProgress();

                        // Holds the ticked indices in the order they were ticked; final so the
                        // click listeners can use it.
                        final List<Integer> seletedItems = new ArrayList<>();

                        // The lists are copied into arrays that the dialog shows and the OK
                        // listener indexes into.
                        playlistTitlesArray = new String[playlistTitles.size()];
                        playlistTitlesArray = playlistTitles.toArray(playlistTitlesArray);

                        playlistIdsArray = new String[playlistIds.size()];
                        playlistIdsArray = playlistIds.toArray(playlistIdsArray);

                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(R.string.import_playlists);

                        builder.setMultiChoiceItems(playlistTitlesArray, null, new DialogInterface.OnMultiChoiceClickListener() {
                            // indexSelected contains the index of item (of which checkbox checked)
                            @Override
                            public void onClick(DialogInterface dialog, int indexSelected,
                                                boolean isChecked) {
                                if (isChecked) {
                                    // If the user checked the item, add it to the selected items
                                    seletedItems.add(indexSelected);
                                } else if (seletedItems.contains(indexSelected)) {
                                    // Else, if the item is already in the array, remove it
                                    seletedItems.remove(Integer.valueOf(indexSelected));
                                }
                            }
                        }) // Set the action buttons
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {

                                        // Import every playlist the user selected

                                        for (int i = 0; i < seletedItems.size(); i++) {

                                            // Each ticked playlist starts its own import, one
                                            // after another in tick order.
                                            int selectedItemIndex = seletedItems.get(i);

                                            new YouTubeImportUserPlaylists(playlistTitlesArray[selectedItemIndex], playlistIdsArray[selectedItemIndex], context).importPlaylists();

                                        }

                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                });

                        builder.show();

                    }

                }

            }
        }

    }

    /**
     * Shows no progress of its own; the GetYouTubePlaylists task it starts shows it.
     */
    public class GetYouTubeChannelID extends AsyncTask<String, String, String> {

        @Override
        public String doInBackground(String... params) {

            JSONObject timelineJsonData;

            try {

                String encodedURL = URLEncoder.encode(
                        userName, "utf-8");

                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse response;
                String responseString = null;

                HttpGet httpGet = new HttpGet(
                        "https://www.googleapis.com/youtube/v3/channels?part=contentDetails&forUsername=" +
                                encodedURL + "&key=YOUR_YOUTUBE_API_KEY");

                int timeoutConnection = 3000;
                HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), timeoutConnection);
                // Set the default socket timeout (SO_TIMEOUT)
                // in milliseconds which is the timeout for waiting for data.
                int timeoutSocket = 5000;
                HttpConnectionParams.setSoTimeout(httpclient.getParams(), timeoutSocket);

                response = httpclient.execute(httpGet);
                InputStream instream = response.getEntity().getContent();
                responseString = convertToString(instream);
                httpclient.getConnectionManager().shutdown();

                timelineJsonData = new JSONObject(responseString);

                JSONArray itemsArray = timelineJsonData.getJSONArray("items");
                // Only the first matching channel is used; an empty items array makes
                // getJSONObject(0) throw, which ends in the no-such-user toast.
                JSONObject channelJsonObject = itemsArray.getJSONObject(0);

                // Overwrites the outer channelID that the GetYouTubePlaylists task started next
                // will read.
                channelID = channelJsonObject.getString("id");

            } catch (ClientProtocolException e) {
                // go on and load playlists with the current channel ID
            } catch (IOException e) {
                return "connection";
            } catch (JSONException e) {
                return "results";
            }

            // Null signals success, which onPostExecute handles by starting the playlist loading.
            return null;

        }

        @Override
        public void onPostExecute(final String result) {

            if (result == "results") {

                Toast.makeText(context, R.string.no_youtube_user, Toast.LENGTH_LONG).show();

            } else if (result == "connection") {

                // nothing to load without a connection

            } else {

                // Also reached after a ClientProtocolException, in which case loading uses the
                // channelID the instance already had.
                new GetYouTubePlaylists().execute();

            }
        }

    }

}
