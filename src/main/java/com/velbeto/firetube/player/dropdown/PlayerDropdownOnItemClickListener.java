/*
 * Handles taps on the player's dropdown popup, where each row position triggers one action on
 * MainActivity's static now-playing state. Position 0 builds a related playlist, 1 adds the
 * current song to a playlist, 2 searches for another version, 3 sets the sleep timer, 4 shares, 5
 * clears the queue and 6 saves the queue. The tapped view's context is cast to MainActivity, so
 * the popup must be shown from that activity. Both save actions require a signed-in email and
 * otherwise start sign-in. They go through savePlaylist or saveSong, which build lists with
 * 1-based track numbers and titles cut to 40 characters before sending them through
 * StorePlaylistsAndRetrievePlaylists.
 */
package com.velbeto.firetube.player.dropdown;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.velbeto.firetube.MainActivity;
import com.velbeto.firetube.Playlist;
import com.velbeto.firetube.R;
import com.velbeto.firetube.Video;
import com.velbeto.firetube.adapters.NavigationDrawerAdapter;
import com.velbeto.firetube.search.SearchActivity;
import com.velbeto.firetube.utilities.php_apis.StorePlaylistsAndRetrievePlaylists;
import com.velbeto.firetube.utilities.youtube_apis.YouTubeSearchRelated;

import java.util.ArrayList;

public class PlayerDropdownOnItemClickListener implements AdapterView.OnItemClickListener {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {

        Context mContext = view.getContext();
        MainActivity mainActivity = (MainActivity) mContext;
        Animation fadeInAnimation = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
        // A 10 ms fade gives brief tap feedback just before the popup is dismissed.
        fadeInAnimation.setDuration(10);
        view.startAnimation(fadeInAnimation);
        mainActivity.playerPopupWindow.dismiss();

        Video video;

        switch (position) {
            case 0: // Build a playlist of videos related to the current one
                // With only one song in the list, index 0 is used whatever getVIndex returns.
                if (MainActivity.getNowPlayingSongs().size() == 1) {
                    video = MainActivity.getNowPlayingSongs().get(0);
                }else {
                    video = MainActivity.getNowPlayingSongs().get(MainActivity.getVIndex());
                }
                MainActivity.videosSet = false;
                // -1 marks the player as not holding a saved playlist; case 6 checks for it to ask
                // for a new title.
                MainActivity.setPlaylistIdInPlayer(-1);
                if (MainActivity.nowPlaylistListShowing) {
                    MainActivity.hideQueue();
                }
                Toast.makeText(mContext, mContext.getString(R.string.building_playlist_start) + video.getTitle() + mContext.getString(R.string.building_playlist_end), Toast.LENGTH_SHORT).show();
                // Records which video's related search is in progress before the asynchronous
                // search starts.
                MainActivity.currentTrackIDSearchingRelated = video.getYid();
                YouTubeSearchRelated youTubeSearchRelated = new YouTubeSearchRelated(mContext, video);
                youTubeSearchRelated.getRelated();
                break;

            case 1: // "Add to Playlist" clicked
                if (MainActivity.getEmail() != null) {
                    // The anonymous subclass supplies section headers, reusing convertView when
                    // the list passes one back and inflating drawer_list_header otherwise.
                    NavigationDrawerAdapter adapter = new NavigationDrawerAdapter(mContext) {
                        @SuppressLint("InflateParams") @Override
                        protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
                            TextView result = (TextView) convertView;

                            LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                            if (convertView == null)
                                result = (TextView) li.inflate(R.layout.drawer_list_header, null);

                            result.setText(caption);
                            return result;
                        }
                    };

                    adapter.addSection(mContext.getString(R.string.create), new ArrayAdapter<>(mContext,
                            R.layout.drawer_list_item, new String[]{mContext.getString(R.string.new_playlist)}));
                    adapter.addSection(mContext.getString(R.string.playlists), new ArrayAdapter<>(mContext,
                            R.layout.drawer_list_playlists, MainActivity.playlistStringArray));

                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(R.string.add_to_playlist).setAdapter(adapter, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // Clicks are acted on only while playlistTitlesShowing equals
                            // "showing"; otherwise the choice does nothing.
                            if ("showing".equals(MainActivity.playlistTitlesShowing)) {
                                // Position 1 is treated as the new-playlist row, and saved
                                // playlists start at position 3, so which 5 maps to playlist index
                                // 2.
                                if (which == 1) {
                                    final EditText input = new EditText(mContext);
                                    input.setSingleLine();
                                    new AlertDialog.Builder(mContext)
                                            .setTitle(R.string.playlist_title)
                                            .setView(input)
                                            .setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    String value = input.getText().toString();
                                                    // Empty or single-space titles are rejected with a
                                                    // toast instead of saving.
                                                    if ("".equals(value) || " ".equals(value) || value == null) {
                                                        Toast.makeText(mContext, R.string.error_renaming_playlist, Toast.LENGTH_SHORT).show();
                                                    }else {
                                                        // A new playlist is sent with id 0 and starts with
                                                        // only the current song.
                                                        saveSong(mContext, value, 0, true);
                                                    }
                                                }
                                            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {

                                                }
                                            }).show();
                                } else {
                                    int playlistID = which - 3;
                                    saveSong(mContext, null, playlistID, false);
                                }
                            }
                        }
                    });
                    builder.show();
                } else {
                    MainActivity.signInButtonClicked(mContext);
                    Toast.makeText(mContext, R.string.sign_in_to_save, Toast.LENGTH_SHORT).show();
                }
                break;

            case 2: // Search for another version of the current song
                Intent intent = new Intent(mContext, SearchActivity.class);
                // Sets the current track to the playing index before the search activity opens.
                MainActivity.setCurrentTrack(MainActivity.getVIndex());

                String title = MainActivity.getNowPlayingSongs().get(MainActivity.getVIndex()).getTitle();
                // The current title is passed so SearchActivity can look up other versions of it.
                intent.putExtra("FIND_NEW_VERSION", title);
                mContext.startActivity(intent);
                break;

            case 3: // "Sleep Timer" clicked
                int mHour = 0;
                int mMinute = 0;
                long sleepTime = MainActivity.getSleepTime();
                // The stored sleep time is treated as milliseconds to prefill the picker; for
                // example, 5400000 becomes 5400 s, giving hour 1 and minute (5400 - 3600) / 60 =
                // 30.
                if (sleepTime > 0) {
                    sleepTime = sleepTime / 1000;
                    mHour = (int) (sleepTime / 3600);
                    mMinute = (int) ((sleepTime - (3600 * mHour))/60);
                }
                TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener(){
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minutes) {
                        // Picking 00:00 cancels the timer instead of setting a zero-length one.
                        if (hourOfDay == 0 && minutes == 0) {
                            MainActivity.killSleepTimer();
                        }else {
                            MainActivity.setSleepTimer(hourOfDay, minutes);
                        }
                    }
                };
                // The final true makes the picker use 24-hour format, so the hour maps straight to
                // hourOfDay.
                TimePickerDialog timePickerDialog = new TimePickerDialog(mContext, listener, mHour, mMinute, true);
                timePickerDialog.show();
                break;

            case 4: // "Share" clicked
                video = MainActivity.getNowPlayingSongs().get(MainActivity.getVIndex());
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // The shared text is the title followed by a youtu.be link built from the video's
                // yid.
                String shareBody = video.getTitle() + ": " + "http://youtu.be/" + video.getYid();
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                        "Listen to " + "\"" + video.getTitle() + "\"");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                mContext.startActivity(Intent.createChooser(sharingIntent, "Share via"));
                break;

            case 5: // "Clear Queue" clicked
                MainActivity.playerFragment.clearQueue();
                // The queue view is hidden only when it is showing, after the player's queue has
                // been cleared.
                if (MainActivity.isNowPlaylistListShowing()) {
                    MainActivity.hideQueue();
                }
                break;

            case 6: // "Save Playlist" clicked
                if (MainActivity.getEmail() != null) {
                    try {
                        // With -1 the user is asked for a title and the queue is saved as a new
                        // playlist with id 0; otherwise the existing playlist's id and title are
                        // reused.
                        int playlistID = MainActivity.getPlaylistIdInPlayer();

                        if (playlistID == -1) {
                            final EditText input = new EditText(mContext);
                            input.setSingleLine();
                            new AlertDialog.Builder(mContext)
                                    .setTitle(R.string.playlist_title)
                                    .setView(input)
                                    .setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            String value = input.getText().toString();
                                            if ("".equals(value) || " ".equals(value) || value == null) {
                                                Toast.makeText(mContext, R.string.error_renaming_playlist, Toast.LENGTH_SHORT).show();
                                            }else {
                                                savePlaylist(mContext, value, 0);
                                            }
                                        }
                                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                        }
                                    }).show();
                        }else {
                            int id = MainActivity.getPlaylists().get(playlistID).getId();
                            String value = MainActivity.getPlaylists().get(playlistID).getTitle();
                            savePlaylist(mContext, value, id);
                        }
                    }catch (NullPointerException e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, R.string.error_saving_playlist, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    MainActivity.signInButtonClicked(mContext);
                    Toast.makeText(mContext, R.string.sign_in_to_save, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Rebuilds the whole now-playing list as a new Video list with tracks numbered from 1. Titles
     * longer than 40 characters are cut to 40 and given "...", so a 50-character title becomes 43
     * characters. The list is sent with the email and the id as a string.
     */
    private void savePlaylist(Context context, String title, int id) {
        ArrayList<Video> queue = new ArrayList<>();
        for (int i=0; i<MainActivity.getNowPlayingSongs().size(); i++) {
            String tempTitle = MainActivity.getNowPlayingSongs().get(i).getTitle();
            if (tempTitle.length() > 40) {
                tempTitle = tempTitle.substring(0, 40) + "...";
            }
            int track = i + 1;
            queue.add(new Video(track, MainActivity.getNowPlayingSongs().get(i).getYid(), tempTitle));
        }
        String sid = String.valueOf(id);
        StorePlaylistsAndRetrievePlaylists storePlaylistsAndRetrievePlaylists = new StorePlaylistsAndRetrievePlaylists(context, MainActivity.getEmail(), title, sid, queue);
        storePlaylistsAndRetrievePlaylists.send();

    }

    /**
     * Appends the current song to a playlist and sends the whole playlist. For a new one the list
     * starts empty, giving track 1 and id "0". For an existing one the song is added to the
     * playlist's own video list and numbered size + 1, so a 4-song playlist gets track 5.
     */
    private void saveSong(Context context, String playlistTitle, int playlistID, boolean newPlaylist) {
        // getCurrentTrack is read below, so it is set to the playing index first.
        MainActivity.setCurrentTrack(MainActivity.getVIndex());
        ArrayList<Video> playlistSongs = new ArrayList<>();
        String title = MainActivity.getNowPlayingSongs().get(MainActivity.getCurrentTrack()).getTitle();
        // Long titles are cut to 40 characters plus "...", matching savePlaylist.
        if (title.length() > 40) {
            title = title.substring(0, 40) + "...";
        }
        String id = "0";
        if (!newPlaylist) {
            Playlist playlist = MainActivity.getPlaylists().get(playlistID);
            playlistSongs = playlist.getVideos();
            playlistTitle = playlist.getTitle();
            id = String.valueOf(playlist.getId());
        }
        int track = playlistSongs.size() + 1;
        playlistSongs.add(new Video(track, MainActivity.getNowPlayingSongs().get(MainActivity.getCurrentTrack()).getYid(), title));

        StorePlaylistsAndRetrievePlaylists storePlaylistsAndRetrievePlaylists = new StorePlaylistsAndRetrievePlaylists(context, MainActivity.getEmail(), playlistTitle, id, playlistSongs);
        storePlaylistsAndRetrievePlaylists.send();
    }

}
