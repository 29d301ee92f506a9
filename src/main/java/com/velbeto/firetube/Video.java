/*
 * Holds one video's identifier, title, thumbnail, duration, description, track number, play count
 * and size as a serializable value object. The constructor overloads each fill a different subset
 * of these fields. Fields a constructor does not take keep Java defaults, null for strings and 0
 * for ints, until a setter fills them.
 */
package com.velbeto.firetube;

import java.io.Serializable;

public class Video implements Serializable {
	/**
	 * A fixed serial version keeps already serialized Video instances readable as long as the
	 * field layout stays compatible.
	 */
	private static final long serialVersionUID = -4960093298988928374L;

	private String yid;
	private String thumbUrl;
	private String title;
	private String duration;
	private String description;
	private int track;
	private int playCount;
	private int size;

	/**
	 * The parameter order differs from the three-argument track constructor below (title before
	 * yid here, yid before title there), so callers must match argument order carefully.
	 */
	public Video(int track, String title, String yid, int playCount) {

		this.track = track;
		this.title = title;
		this.yid = yid;
		this.playCount = playCount;
	}

	public Video(String title, String yid, String thumbUrl, String duration, String description) {
		this.title = title;
		this.yid = yid;
		this.thumbUrl = thumbUrl;
		this.duration = duration;
		this.description = description;
	}

	public Video(String title, String yid, String thumbUrl, String description) {
		this.title = title;
		this.yid = yid;
		this.thumbUrl = thumbUrl;
		this.description = description;
	}

	/**
	 * Differs from the five-string overload only in taking an int size in place of a duration, so
	 * Java chooses between them by the third argument's type.
	 */
	public Video(String title, String yid, String thumbUrl, int size, String description) {
		this.title = title;
		this.yid = yid;
		this.thumbUrl = thumbUrl;
		this.size = size;
		this.description = description;
	}

	public Video(int track, String yid, String title) {
		this.track = track;
		this.yid = yid;
		this.title = title;
	}

	public Video(String yid) {
		this.yid = yid;
	}

	public Video() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getYid() {
		return yid;
	}

	public void setYid(String yid) {
		this.yid = yid;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getTrack() {
		return track;
	}

	public void setTrack(int track) {
		this.track = track;
	}

	public int getPlayCount() {
		return playCount;
	}

	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	/**
	 * Only yid, title and track appear in the text; the other fields are left out.
	 */
	@Override
	public String toString() {
		return "id: " + yid + ",title: " + title + ",track: " + track;
	}
}
