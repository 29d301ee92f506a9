/*
 * Deletes one playlist on the server and, if that succeeds, fetches the user's playlists again and
 * refreshes the navigation drawer with them. The caller passes the playlist's name and id plus the
 * user's email, then calls send, which starts the inner AsyncTask. onPreExecute sets a default
 * error text and shows a progress dialog. doInBackground makes two POST requests in turn and
 * writes the parsed playlists into MainActivity's static state. onPostExecute dismisses the dialog
 * and either rebuilds the drawer adapter from that state or shows a toast, with errorMessage
 * carrying the latest error text between these steps.
 */
package com.velbeto.firetube.utilities.php_apis;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.velbeto.firetube.R;
import com.velbeto.firetube.activities.MainActivity;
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

public class DeletePlaylistAndRetrievePlaylists {

	public static final String LOG_TAG = DeletePlaylistAndRetrievePlaylists.class.getSimpleName();
	
	// url to delete a playlist
	public String DELETEPLAYLISTPHP = "https://playlists.example/firetube/androidPHP/delete_playlist.php";
	// url to retrieve the playlists for a user
	public String GETPLAYLISTSPHP = "https://playlists.example/firetube/androidPHP/get_playlists.php";
	
	// JSON Node names
    public final static String TAG_RESULT = "result";
    public final static String TAG_EMAIL = "email";
    public final static String TAG_NAME = "name";
    public final static String TAG_PLAYLIST_ID = "playlistID";
    public final static String TAG_TOOLTIP = "tooltip";

    // string which is set to an error if one occurs
  	public String errorMessage;
  
    /**
     * Assigned only in onPostExecute after a successful update, to the drawer adapter built there;
     * null until then.
     */
    public SectionedAdapter adapter;
    
	// the name of the playlist being deleted
	public String name;
	public String playlistID;
	/**
	 * Sent only with the second request, which fetches the playlists; the delete request
	 * identifies the playlist by name and playlistID alone.
	 */
	public String email;
	public Context context;

	@SuppressLint("NewApi")
	public DeletePlaylistAndRetrievePlaylists(Context context, String email, String name, String playlistID) {
		this.context = context;
		this.email = email;
		this.name = name;
		this.playlistID = playlistID;
	}
	
	public void send(){
        // Each call starts a new task that reads this object's fields when it runs.
        new DeletePlaylistAndRetrievePlaylistsTask().execute();
	}
	

	/**
     * Background Async Task to delete a playlist and get the user's playlists
     * */
    public class DeletePlaylistAndRetrievePlaylistsTask extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread
         * Show progress dialog
         * */
        @Override
        public void onPreExecute() {
        	// Stays the displayed text when doInBackground ends in an exception, since neither
        	// catch branch sets another message.
        	errorMessage = context.getString(R.string.error_deleting_playlist);
        	ProgressUtility.setProgress(context, context.getString(R.string.deleting_playlist));
        }

        /**
         * Delete playlist and get playlists
         * */
        @Override
        public String doInBackground(String... params) {
        	try{
        		
        		JSONParser jsonParser = new JSONParser();

				//sets the parameters and makes the delete request
				List<NameValuePair> params1 = new ArrayList<NameValuePair>();
	            // The delete request carries the playlist's name under "name" and its id under
	            // "playlistID".
	            params1.add(new BasicNameValuePair(TAG_NAME, name));
	            params1.add(new BasicNameValuePair(TAG_PLAYLIST_ID, playlistID));
        		
	            // Posting user data to script
	            JSONObject json = jsonParser.makeHttpRequest(DELETEPLAYLISTPHP,"POST", params1);
	            
				// get the result of the JSON
	            int result = json.getInt(TAG_RESULT);
	            
	            // Any result other than 1 skips the retrieval, and the reply's tooltip text
	            // becomes the message shown.
	            if (result == 1){
		            
		            ArrayList<Playlist> playlists = new ArrayList<Playlist>();
		            // One video list is filled per playlist and then replaced, so each Playlist
		            // holds its own list.
		            ArrayList<Video> videos = new ArrayList<Video>();
		            
					 List<NameValuePair> params2 = new ArrayList<NameValuePair>();
			         params2.add(new BasicNameValuePair(TAG_EMAIL, email));
					
			         // getting current playlists from the server
			         JSONObject json2 = jsonParser.makeHttpRequest(GETPLAYLISTSPHP, "POST", params2);
			         // If the result == 1
			         if (json2.getInt(TAG_RESULT) == 1) {
			        	 
			        	 // get the playlists from the JSON
			        	 JSONArray playlistJSONArray = json2.getJSONArray("playlist");
			        	 
			        	 // the titles for the side bar UI
			        	 String[] playlistTitles = new String[playlistJSONArray.length()];
			        	 
			        	 // loop through all playlists
			        	 for (int i = 0; i < playlistJSONArray.length(); i++) {
			        		 // get playlist
				     		JSONObject c = playlistJSONArray.getJSONObject(i);
				     		
				     		// read the playlist's id, title and videos
				     		int playlistId = c.getInt("id");
				     		String title = c.getString("title");
							// Each playlist's videos sit in an array under the key "0"; if that
							// key is missing, getJSONArray throws JSONException and the task
							// returns "results".
							JSONArray retrievedVideoArray = c.getJSONArray("0");
							for (int j = 0; j < retrievedVideoArray.length(); j++) {
								JSONObject c2 = retrievedVideoArray.getJSONObject(j);
								int track = c2.getInt("track");
					            String videoTitle = c2.getString("title");
					            String videoId = c2.getString("yid");
					            int playcount = c2.getInt("play_count");
					            videos.add(new Video(track, videoTitle, videoId, playcount));
							}
							
							Playlist playlist = new Playlist(playlistId, title, videos);
							// Without this fresh list, the next playlist's videos would be
							// appended to the list already given to the previous Playlist.
							videos = new ArrayList<Video>();
							playlists.add(playlist);
							
							// Titles share their index with playlists. For example, a reply with
							// three playlists gives a three-slot array whose slot 1 names
							// playlists.get(1).
							playlistTitles[i] = title;
			        	 }
			        	 
			        	 // These static writes happen before "update" is returned, so
			        	 // onPostExecute reads the new titles from MainActivity.
			        	 MainActivity.playlistTitles = playlistTitles;
			        	 MainActivity.setPlaylists(playlists);
			        	 
						 return "update";
			         }else{
			        	 errorMessage = context.getString(R.string.error_retrieving_playlists);
			        	 // The delete has already succeeded at this point; only the reload failed,
			        	 // so the drawer keeps its old contents.
			        	 return "getPlaylistsError";
			         }
			         
	            }else{
	            	// failed, keep the server's message
	            	errorMessage = json.getString(TAG_TOOLTIP);
					return "storeUserError";
	            }
        	} catch (JSONException e) {
				e.printStackTrace();
				// Both catch branches return codes that onPostExecute treats like any other
				// non-"update" result, showing errorMessage as it stands.
				return "results";
			} catch (RuntimeException e) {
            e.printStackTrace();
            return "runtime";
        }
        }
        
        /**
         * After completing background task Dismiss the progress dialog, display message
         * **/
        @Override
        public void onPostExecute(String message) {
			// dismiss the progress dialog
            ProgressUtility.dismissProgress();
            
        	// Only "update" counts as success; every other code, including "results" and
        	// "runtime", goes to the toast in the else branch.
        	if ("update".equals(message)) {
        		message = "\"" + name + "\" " + context.getString(R.string.deleted_successfully);
        		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

        		// Each section's header view comes from NavigationDrawerUtility, built from the
        		// section caption.
        		adapter = new SectionedAdapter(context) {
                    @Override
                    @SuppressLint("InflateParams")
                    public View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
                    	 return NavigationDrawerUtility.setHeaderView(context, caption, convertView);
                    }
                };

                // The first section has an empty caption and lists the fixed drawer items; the
                // second is captioned with the playlists label and lists the titles stored in
                // doInBackground.
                adapter.addSection("", new ArrayAdapter<String>(context, R.layout.drawer_list_item, MainActivity.drawerItems));
                adapter.addSection(context.getString(R.string.playlists), new ArrayAdapter<String>(context, R.layout.drawer_list_playlists, MainActivity.playlistTitles));
                // Setting the new adapter is what removes the deleted playlist from the drawer.
                MainActivity.getDrawerList().setAdapter(adapter);
			} else {
				// The try-again string is appended directly after errorMessage, with no separator
				// added here.
				Toast.makeText(context, errorMessage + context.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
			}
        }
 
    }

}
