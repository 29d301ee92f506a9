/*
 * Handles a choice in the add-to-playlist dialog. Row 1 asks for a new playlist name and creates
 * that playlist with the current track. Any other row adds the current track to an existing
 * playlist.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.velbeto.firetube.R;
import com.velbeto.firetube.activities.MainActivity;

class PlaylistChoiceListener implements DialogInterface.OnClickListener
{
	private final PlaylistMenuListener playlistMenuListener;

	final Context context;

	PlaylistChoiceListener(PlaylistMenuListener playlistMenuListener, Context context)
	{
		this.playlistMenuListener = playlistMenuListener;
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, final int which)
	{
		// Acts only while MainActivity marks the dialog as showing. The menu sets this flag before
		// showing the dialog and clears it on dismiss.
		if ("showing".equals(MainActivity.dialogState))
		{
			if (which == 1)
			{
				final EditText text = new EditText(context);
				text.setSingleLine();
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.playlist_title).setView(text).setPositiveButton(R.string.okay, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int wich)
					{
						String name = text.getText().toString();
						// Rejects an empty name or a single space. Other blank names, such as two
						// spaces, still pass.
						if (!("".equals(name)) && !(" ".equals(name)) && (name != null))
						{

							// With createNew true, the id argument is ignored and the playlist is
							// stored with id "0".
							playlistMenuListener.addCurrentTrackToPlaylist(context, name, 0, true);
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
				// Subtracting 3 turns the row into an index into MainActivity.getPlaylists(), so
				// row 3 selects playlist 0.
				playlistMenuListener.addCurrentTrackToPlaylist(context, null, which - 3, false);
			}

		}

	}
}
