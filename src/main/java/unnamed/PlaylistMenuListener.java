/*
 * Handles taps on MainActivity's playback options menu. Position 0 builds a related-video queue
 * from a seed track, 1 adds the current track to a new or existing playlist, 2 searches for
 * another version of the track, 3 sets or cancels a sleep timer, 4 shares the track, 5 resets the
 * queue and 6 saves the whole queue as a playlist. Both playlist writers build a list of Video
 * entries with titles cut to 40 characters and send it with the signed-in account through
 * StorePlaylistsAndRetrievePlaylists. State is shared through MainActivity statics and the Queue
 * singleton.
 */
package unnamed;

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

import com.velbeto.firetube.R;
import com.velbeto.firetube.activities.MainActivity;
import com.velbeto.firetube.models.Playlist;
import com.velbeto.firetube.models.Queue;
import com.velbeto.firetube.models.Video;
import com.velbeto.firetube.activities.SearchActivity;
import com.velbeto.firetube.utilities.php_apis.StorePlaylistsAndRetrievePlaylists;
import com.velbeto.firetube.utilities.youtube_apis.YouTubeSearchRelated;

import java.util.ArrayList;

public class PlaylistMenuListener implements AdapterView.OnItemClickListener
{

	/**
	 * Renumbers every queued video from 1 in queue order. Id 0 stands for a new playlist;
	 * otherwise the playlist with that id is written.
	 */
	public final void saveQueueAsPlaylist(Context context, String title, int id)
	{
		ArrayList<Video> songs = new ArrayList<Video>();
		for (int x = 0; x < Queue.getInstance().getVideos().size(); x++)
		{
			String vidTitle = Queue.getInstance().getVideos().get(x).getTitle();
			// A 50-character title keeps its first 40 characters plus "...", giving 43 characters.
			if (vidTitle.length() > 40)
				vidTitle = vidTitle.substring(0, 40) + "...";
			songs.add(new Video(x + 1, Queue.getInstance().getVideos().get(x).getYid(), vidTitle));
		}

		String idToString = String.valueOf(id);

		StorePlaylistsAndRetrievePlaylists storeRequest = new StorePlaylistsAndRetrievePlaylists(context, MainActivity.getSignedInAccount(), title, idToString,
				songs);
		storeRequest.send();

	}

	/**
	 * When createNew is true, the title argument is used and the id is "0". Otherwise id indexes
	 * MainActivity.getPlaylists(): that playlist's title and id replace the arguments, and the
	 * track is appended to its video list.
	 */
	public final void addCurrentTrackToPlaylist(Context context, String title, int id, boolean createNew)
	{
		ArrayList<Video> songs = new ArrayList<Video>();
		String vidTitle = Queue.getInstance().getVideos().get(Queue.getInstance().getCurrentTrack()).getTitle();
		if (vidTitle.length() > 40)
			vidTitle = vidTitle.substring(0, 40) + "...";
		String idToString = "0";
		if (createNew != true)
		{
			Playlist playlist = MainActivity.getPlaylists().get(id);
			songs = playlist.getVideos();
			title = playlist.getTitle();
			idToString = String.valueOf(playlist.getId());
		}
		// numbered after the songs already in the playlist
		int position = songs.size() + 1;
		songs.add(new Video(position, Queue.getInstance().getVideos().get(Queue.getInstance().getCurrentTrack()).getYid(), vidTitle));

		StorePlaylistsAndRetrievePlaylists storeRequest = new StorePlaylistsAndRetrievePlaylists(context, MainActivity.getSignedInAccount(), title, idToString,
				songs);
		storeRequest.send();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
	{
		final Context context = view.getContext();
		// The clicked view's context must be a MainActivity, or this cast throws.
		final MainActivity activity = (MainActivity) context;
		Animation fadeIn = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
		fadeIn.setDuration(10);
		view.startAnimation(fadeIn);
		// The options dialog closes before any action runs, including actions that open another
		// dialog.
		activity.optionsDialog.dismiss();
		switch (position)
		{
		case 0:
			Video seedVideo;
			// A single-item queue always seeds from index 0, whatever the current track index is.
			if (Queue.getInstance().getVideos().size() == 1)
				seedVideo = Queue.getInstance().getVideos().get(0);
			else
				seedVideo = Queue.getInstance().getVideos().get(Queue.getInstance().getCurrentTrack());

			MainActivity.playlistLoaded = false;
			// Clearing the loaded playlist index means a later save through case 6 asks for a new
			// name instead of overwriting.
			MainActivity.setLoadedPlaylistIndex(-1);
			if (MainActivity.queueOpen)
				MainActivity.refreshQueue();

			Toast.makeText(context, context.getString(R.string.building_playlist_start) + seedVideo.getTitle() + context.getString(R.string.building_playlist_end), Toast.LENGTH_SHORT).show();

			MainActivity.seedVideoId = seedVideo.getYid();
			YouTubeSearchRelated yt = new YouTubeSearchRelated(context, seedVideo);
			yt.getRelated();

			break;
		case 1:
			if (MainActivity.getSignedInAccount() != null)
			{// if logged in
				// The anonymous adapter supplies header rows. It reuses convertView when it exists
				// and inflates a new header only when none is given.
				SectionedAdapter sections = new SectionedAdapter(context)
				{
					@SuppressLint("InflateParams")
					@Override
					public View getHeaderView(String caption, int index, View convertView, ViewGroup parent)
					{
						TextView result = (TextView) convertView;
						LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

						if (convertView == null)
						{
							result = (TextView) inflater.inflate(R.layout.drawer_list_header, null);
						}

						result.setText(caption);

						return (result);
					}
				};

				// The dialog has a Create section with one "new playlist" row, followed by the
				// stored playlist titles.
				ArrayAdapter<String> create = new ArrayAdapter<String>(context, R.layout.drawer_list_item, new String[] { context.getString(R.string.new_playlist) });
				sections.addSection(context.getString(R.string.create), create);

				ArrayAdapter<String> playlists = new ArrayAdapter<String>(context, R.layout.drawer_list_playlists, MainActivity.playlistTitles);
				sections.addSection(context.getString(R.string.playlists), playlists);

				android.app.AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.add_to_playlist).setAdapter(sections, new PlaylistChoiceListener(this, context));

				// Set before show() and cleared when the dialog is dismissed, so
				// PlaylistChoiceListener ignores clicks outside this window.
				MainActivity.dialogState = "showing";
				builder.setOnDismissListener(dialog -> MainActivity.dialogState = null);
				builder.show();
			}
			else
			{
				// Not signed in: opens the profile flow and explains that sign-in is needed to
				// save.
				MainActivity.onProfileClicked(context);
				Toast.makeText(context, R.string.sign_in_to_save, Toast.LENGTH_SHORT).show();
			}
			break;
		case 2:
			Intent i = new Intent(context, SearchActivity.class);
			// Passes the current title to SearchActivity under the FIND_NEW_VERSION extra.
			i.putExtra("FIND_NEW_VERSION", Queue.getInstance().getVideos().get(Queue.getInstance().getCurrentTrack()).getTitle());
			context.startActivity(i);
			break;
		case 3:
			final TimePickerDialog mTimePicker;
			long remainingTime = MainActivity.getSleepTimerRemaining();
			int hours = 0, mins = 0;
			// Presets the picker from the remaining time and drops leftover seconds. For example,
			// 5,430,000 ms is 5430 s, which gives hours 1 and then 1830 s, so mins 30.
			if (remainingTime > 0)
			{
				long seconds = remainingTime / 1000;
				hours = (int) (seconds / 3600);
				seconds = seconds - (hours * 3600L);
				mins = (int) (seconds / 60);
			} else
			{
				hours = 0;
				mins = 0;
			}
	
			mTimePicker = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener()
			{

				@Override
				public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute)
				{
					// Picking 0:00 cancels the timer, and any other time restarts it. The picker
					// uses a 24-hour view.
					if (selectedHour == 0 && selectedMinute == 0)
						MainActivity.cancelSleepTimer();
					else
						MainActivity.setSleepTimer(selectedHour, selectedMinute);

				}
			}, hours, mins, true);
			
			mTimePicker.show();

			break;

		case 4:
			Video video = Queue.getInstance().getVideos().get(Queue.getInstance().getCurrentTrack());
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			// The share text is the title followed by a youtu.be link built from the video id.
			String shareMessage = video.getTitle() + ": http://youtu.be/" + video.getYid();
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Listen to \"" + video.getTitle() + "\"");
			sharingIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
			context.startActivity(Intent.createChooser(sharingIntent, "Share via"));
			break;

		case 5:
			MainActivity.player.resetQueue();
			// Refreshes only when the queue view is open, as in case 0.
			if (MainActivity.queueOpen)
				MainActivity.refreshQueue();

			break;

		case 6:
			if (MainActivity.getSignedInAccount() != null)
			{
				try
				{
					int loadedIndex = MainActivity.getLoadedPlaylistIndex();
					// -1 means no playlist is loaded, so the user is asked for a name and the
					// queue is saved as a new playlist with id 0. Otherwise the loaded playlist is
					// overwritten under its own title and id.
					if (loadedIndex == -1)
					{
						final EditText text = new EditText(context);
						text.setSingleLine();
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle(R.string.playlist_title).setView(text).setPositiveButton(R.string.okay, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								String name = text.getText().toString();
								if (!("".equals(name)) && !(" ".equals(name)) && (name != null))
								{

									saveQueueAsPlaylist(context, name, 0);
								} else
									Toast.makeText(context, R.string.error_renaming_playlist, Toast.LENGTH_SHORT).show();
							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
							}
						}).show();
					} else
					{
						int playlistId = MainActivity.getPlaylists().get(loadedIndex).getId();
						saveQueueAsPlaylist(context, MainActivity.getPlaylists().get(loadedIndex).getTitle(), playlistId);
					}
				} catch (NullPointerException e)
				{
					// A NullPointerException anywhere in this block ends in an error toast instead
					// of a crash.
					e.printStackTrace();
					Toast.makeText(context, R.string.error_saving_playlist, Toast.LENGTH_SHORT).show();
				}

			} else
			{
				MainActivity.onProfileClicked(context);
				Toast.makeText(context, R.string.sign_in_to_save, Toast.LENGTH_SHORT).show();
			}
			break;

		}

	}
}
