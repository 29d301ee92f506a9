/*
 * Saves one playlist to the backend and then reloads every playlist of the same user into
 * MainActivity's static state. send() starts the inner AsyncTask: onPreExecute shows progress,
 * doInBackground POSTs email, name, playlist ID and the Gson-serialized video list, and on success
 * POSTs the email again to fetch all playlists. doInBackground returns a status word, and
 * onPostExecute turns it into UI: it rebuilds the navigation drawer, hands off to
 * DeleteLastPlaylistAndRetrievePlaylists, shows a premium dialog or shows an error toast.
 * errorMessage is shared outer state that is set before the work, may be replaced by the server's
 * tooltip, and is read afterwards to pick the dialog or toast text.
 */
package com.velbeto.firetube.utilities.php_apis;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velbeto.firetube.R;
import com.velbeto.firetube.activities.MainActivity;
import com.velbeto.firetube.activities.UpgradeActivity;
import com.velbeto.firetube.models.Playlist;
import com.velbeto.firetube.models.Video;
import com.velbeto.firetube.utilities.JSONParser;
import com.velbeto.firetube.utilities.NavigationDrawerUtility;
import com.velbeto.firetube.utilities.ProgressUtility;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SectionedAdapter;

/**
 * The public fields hold the request inputs, and the inner task reads them when it runs rather
 * than copying them at construction.
 */
public class StorePlaylistsAndRetrievePlaylists {

    public Context context;
    public List<Video> playlist;
    public String playlistID;
    public String email;
    public String name;

    /**
     * Written in onPreExecute and doInBackground and read in onPostExecute; the server tooltip
     * values "3_playlists" and "20_songs" select a premium dialog instead of the error toast.
     */
    public String errorMessage;

    //Strings required for JSON
    public static final String LOG_TAG = StorePlaylistsAndRetrievePlaylists.class.getSimpleName();
    public static final String TAG_RESULT = "result";
    public static final String TAG_PLAYLIST = "playlist";
    public static final String TAG_NAME = "name";
    public static final String TAG_EMAIL = "email";
    public static final String TAG_PLAYLIST_ID = "playlistID";
    public static final String TAG_TOOLTIP = "tooltip";
    public static final String SAVEPLAYLISTPHP = "https://backend.example/firetube/androidPHP/save_playlist.php";
    public static final String GETPLAYLISTSPHP = "https://backend.example/firetube/androidPHP/get_playlists.php";


    /**
     * Only stores the references; no request is made until send() is called.
     */
    public StorePlaylistsAndRetrievePlaylists(Context context, String email, String name, String playlistID, List<Video> playlist) {

        this.context = context;
        this.email = email;
        this.name = name;
        this.playlistID = playlistID;
        this.playlist = playlist;

    }

    /**
     * Each call starts a new task, and every task reads and writes the same outer fields,
     * including errorMessage.
     */
    public void send() {
        new StorePlaylistsAndRetrievePlaylistTask().execute();
    }

    public class StorePlaylistsAndRetrievePlaylistTask extends AsyncTask<String, String, String> {

        @Override
        public void onPreExecute() {

            // Reset on every run so that a tooltip stored by an earlier run is not shown for this
            // one.
            errorMessage = context.getString(R.string.error_saving_playlist);

            ProgressUtility.setProgress(context, context.getString(R.string.progress_saving));

        }

        @Override
        public String doInBackground(String... args) {

            int result;
            String notes;

            try {

                JSONParser jParser = new JSONParser();

                List<NameValuePair> params = new ArrayList<>();

                params.add(new BasicNameValuePair(TAG_EMAIL, email));
                params.add(new BasicNameValuePair(TAG_NAME, name));
                params.add(new BasicNameValuePair(TAG_PLAYLIST_ID, playlistID));

                // The whole video list travels as a single JSON string in one form field.
                String JSON_STRING = new Gson().toJson(playlist);

                params.add(new BasicNameValuePair(TAG_PLAYLIST, JSON_STRING));

                // If this returns null, the getInt call below throws NullPointerException, which
                // the RuntimeException catch turns into "runtime".
                JSONObject json = jParser.makeHttpRequest(SAVEPLAYLISTPHP, "POST", params);

                String json_string = json.toString();

                // Only 1 means the save succeeded; any other value goes to the tooltip branch.
                result = json.getInt(TAG_RESULT);

                if (result == 1) {
                    ArrayList<Playlist> playlists = null;

                    List<Video> videos = null;

                    // A fresh parameter list, because the fetch request sends only the email.
                    params = new ArrayList<>();

                    params.add(new BasicNameValuePair(TAG_EMAIL, email));

                    json = jParser.makeHttpRequest(GETPLAYLISTSPHP, "POST", params);

                    result = json.getInt(TAG_RESULT);

                    // A response without a "playlist" key returns "delete_last_playlist", which
                    // onPostExecute hands to DeleteLastPlaylistAndRetrievePlaylists.
                    if (json.has("playlist")) {

                        playlists = new ArrayList<>();

                        JSONArray jsonArray = json.getJSONArray(TAG_PLAYLIST);

                        String[] playlistNames = new String[jsonArray.length()];

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            // These locals hide the outer playlistID and playlist fields inside
                            // the loop only, so the outer values sent in the request stay
                            // unchanged.
                            int playlistID = jsonObject.getInt("id");
                            String playlistName = jsonObject.getString("title");
                            // Each playlist keeps its tracks under the key "0".
                            JSONArray playlist = jsonObject.getJSONArray("0");

                            // A new list for each playlist, so every Playlist object owns its own
                            // videos.
                            videos = new ArrayList<>();

                            for (int j = 0; j < playlist.length(); j++) {

                                // jsonObject is reused for the track, since the playlist entry's
                                // fields were already read above.
                                jsonObject = playlist.getJSONObject(j);

                                int trackNumber = jsonObject.getInt("track");
                                String trackTitle = jsonObject.getString("title");
                                String trackYid = jsonObject.getString("yid");
                                int trackPlayCount = jsonObject.getInt("play_count");

                                videos.add(new Video(trackNumber, trackTitle, trackYid, trackPlayCount));

                            }

                            playlists.add(new Playlist(playlistID, playlistName, videos));

                            // playlistNames and the playlists list are filled at the same index i,
                            // so drawer position i matches playlists.get(i).
                            playlistNames[i] = playlistName;

                        }

                        // These static fields are set from the background thread; onPostExecute
                        // then builds the drawer from playlistTitles.
                        MainActivity.playlistTitles = playlistNames;
                        MainActivity.setPlaylists(playlists);

                        return "update";

                    } else {
                        return "delete_last_playlist";
                    }

                } else {
                    // If the tooltip key is missing, getString throws JSONException, the result
                    // becomes "results", and errorMessage keeps its default.
                    notes = json.getString(TAG_TOOLTIP);
                    errorMessage = notes;
                    return "storeUserError";
                }

            } catch (JSONException e) {
                e.printStackTrace();
                return "results";
            } catch (RuntimeException e) {
                e.printStackTrace();
                return "runtime";
            }
        }

        /**
         * Casts context to Activity, so a context that is not an Activity throws
         * ClassCastException here; no dialog is shown while the activity is finishing.
         */
        private void goPremiumDialog(String s) {

            if (((Activity) context).isFinishing()) {
                //don't show dialog
            } else {

                new AlertDialog.Builder(context)
                        .setTitle(R.string.premium)
                        .setMessage(s)
                        .setPositiveButton(context.getResources().getString(R.string.more_info), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // "More info" opens UpgradeActivity; "Not now" only closes the
                                // dialog.
                                context.startActivity(new Intent(context, UpgradeActivity.class));
                            }
                        })
                        .setNegativeButton(context.getResources().getString(R.string.not_now), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                        .show();
            }

        }

        @Override
        public void onPostExecute(String result) {

            // Progress is dismissed first, whatever the outcome.
            ProgressUtility.dismissProgress();

            if ("update".equals(result)) {

                // For a name of Road Trip the toast reads "Road Trip" in quotes, followed by a
                // space and the saved-successfully text.
                String messageString = '"' + name + '"' + ' ' + context.getString(R.string.saved_successfully);
                Toast.makeText(context, messageString, Toast.LENGTH_SHORT).show();

                // An anonymous subclass supplies section headers through NavigationDrawerUtility.
                SectionedAdapter adapter = new SectionedAdapter(context) {

                    @Override
                    public View getHeaderView(String caption, int index, View convertView,
                                                 ViewGroup parent) {
                        return NavigationDrawerUtility.setHeaderView(context, caption, convertView);
                    }

                };

                // The first section, with an empty caption, holds the fixed drawer items; the
                // second lists the titles just fetched.
                adapter.addSection("", new ArrayAdapter<>(context, R.layout.drawer_list_item, MainActivity.drawerItems));
                adapter.addSection(context.getString(R.string.playlists), new ArrayAdapter<>(context, R.layout.drawer_list_playlists, MainActivity.playlistTitles));
                MainActivity.getDrawerList().setAdapter(adapter);

                // A negative index means no playlist is open; the open playlist is refreshed only
                // when its title equals the saved name, so matching is by title, not by ID.
                if (MainActivity.getCurrentPlaylistIndex() >= 0) {
                    if (MainActivity.getPlaylists().get(MainActivity.getCurrentPlaylistIndex()).getTitle().equals(name)) {
                        MainActivity.refreshPlaylist();
                    }
                }

            } else if (result.equals("delete_last_playlist")) {

                new DeleteLastPlaylistAndRetrievePlaylists(context, email).send();

            } else if ("3_playlists".equals(errorMessage)) {

                goPremiumDialog(context.getResources().getString(R.string.over_3_playlists));

            } else if ("20_songs".equals(errorMessage)) {

                goPremiumDialog(context.getResources().getString(R.string.over_20_songs));

            } else {

                // The try-again text is appended straight after errorMessage, with no separator
                // added here.
                Toast.makeText(context, errorMessage + context.getString(R.string.try_again), Toast.LENGTH_SHORT).show();

            }

        }
    }

}
