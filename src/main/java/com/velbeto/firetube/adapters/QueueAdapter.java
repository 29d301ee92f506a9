/*
 * Supplies a list view with the videos from the Queue singleton, one row per video showing a
 * thumbnail loaded from its URL and the title. The list is fetched once at construction and kept,
 * so getCount, getItem and getView read that same list. remove and insert edit it in place but do
 * not notify observers, so the caller must refresh the view itself.
 */
package com.velbeto.firetube.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.velbeto.firetube.R;
import com.velbeto.firetube.models.Queue;
import com.velbeto.firetube.models.Video;

import java.util.List;

public class QueueAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private List<Video> videos;

	public QueueAdapter(Context context) {
		this.videos = Queue.getInstance().getVideos();
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		int count = 0;
		// If the list is null, size() throws, and the adapter reports zero rows instead of
		// failing.
		try {
			count = videos.size();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	public Video getItem(int position) {
		return videos.get(position);
	}

	/**
	 * Ids are plain positions, so they shift after remove or insert.
	 */
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;

		// Rows are inflated only when no recycled view is passed in.
		if (v == null) {
			v = mInflater.inflate(R.layout.queue_list_item_user_video, null);
		}
		ImageView thumbImageView = (ImageView) v
				.findViewById(R.id.userVideoThumbImageView);
		TextView titleTextView = (TextView) v
				.findViewById(R.id.video_row_item_title);

		Video video = videos.get(position);

		// A recycled row gets the thumbnail of the new video at each bind.
		UrlImageViewHelper.setUrlDrawable(thumbImageView, video.getThumbUrl());
		titleTextView.setText(video.getTitle());

		// this checks to see if the current video
		// is playing or not and if so make the current
		// song red to notify the user
		if (position != Queue.getInstance().getCurrentTrack()) {
			titleTextView.setTextColor(Color.WHITE);
		} else
			titleTextView.setTextColor(Color.RED);

		return v;
	}

	public void remove(int position) {
		videos.remove(position);

	}

	/**
	 * A position equal to the current size appends the video.
	 */
	public void insert(Video video, int position) {
		videos.add(position, video);
	}

	public List<Video> getVideos() {
		return videos;
	}
}
