/*
 * Reads the playback target from the launching Activity's Intent and exposes it through plain
 * getters and setters. When the Intent's scheme equals the app's package name, the open way is set
 * to web and id, type, section and fee flag come from the data URI's query parameters. Otherwise
 * they come from extras, with the URL taken from an extra or, if that is empty, from the data URI.
 * Album id, play mode and replay flag are read from extras on both paths.
 */
package com.ng.activity.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ng.data.Public;

public class CommonalityInfo {
	// Intent参数的key
	public static final String EXTRA_CONTENT_ID = "videoId";
	public static final String EXTRA_CONTENT_TYPE = "videoType";
	public static final String EXTRA_SECTION_ID = "sectionId";
	public static final String EXTRA_SECTION_FEE_FLAG = "sectionFeeFlag";
	public static final String EXTRA_PLAY_MODE = "screenOrientation";
	public static final String EXTRA_VIDEO_TITLE = "title";
	public static final String EXTRA_FEEFLAG = "feeFlag";
	public static final String EXTRA_VOLUME = "volume";
	public static final String EXTRA_VIDEO_URL = "url";
	public static final String EXTRA_VIDEO_REPLAY = "replay";

	private boolean replayMode;
	private int videoId;
	private int videoType;
	private int sectionId;
	private int feeFlag;
	private String url;
	private int playMode = 0;
	private int albumId;

	public CommonalityInfo(Activity context) {
		Intent intent = context.getIntent();
		// Each query value goes through Public.parseInt with its own second argument: 0 for id and
		// type, -1 for section and 1 for fee flag.
		if (context.getPackageName().equals(intent.getScheme())) {
			Public.setOpenWay(context, Public.OPEN_WAY.web);
			Uri u = intent.getData();
			videoId = Public.parseInt(u.getQueryParameter(EXTRA_CONTENT_ID), 0);
			videoType = Public.parseInt(u.getQueryParameter(EXTRA_CONTENT_TYPE), 0);
			sectionId = Public.parseInt(u.getQueryParameter(EXTRA_SECTION_ID), -1);
			feeFlag = Public.parseInt(u.getQueryParameter(EXTRA_FEEFLAG), 1);
		} else {
			videoType = intent.getIntExtra(EXTRA_CONTENT_TYPE, 1);
			// Type 14 ignores any section extra and always uses section 1993.
			if (14 == videoType) {
				videoId = intent.getIntExtra(EXTRA_CONTENT_ID, 0);
				sectionId = 1993;
			} else {
				videoId = intent.getIntExtra(EXTRA_CONTENT_ID, 0);
				sectionId = intent.getIntExtra(EXTRA_SECTION_ID, -1);
			}
			feeFlag = intent.getIntExtra(EXTRA_FEEFLAG, 1);
			url = intent.getStringExtra(EXTRA_VIDEO_URL);
			// A missing or empty url extra falls back to the whole data URI as a string, if there
			// is one.
			if (TextUtils.isEmpty(url)) {
				if (intent.getData() != null) {
					url = intent.getData().toString();
				}
			}
		}
		// For type 12 the content id extra is also stored as the album id, so on the extras path
		// videoId and albumId hold the same number.
		if (12 == videoType) {
			albumId = intent.getIntExtra(EXTRA_CONTENT_ID, 0);
		}
		setPlayMode(intent.getIntExtra(EXTRA_PLAY_MODE, 0));
		// The literal "replay" is the same key as EXTRA_VIDEO_REPLAY.
		replayMode = intent.getBooleanExtra("replay", false);
	}

	public int getVideoId() {
		return videoId;
	}

	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}

	public int getAlbumId() {
		return albumId;
	}

	public void setAlbumId(int albumId) {
		this.albumId = albumId;
	}

	public int getVideoType() {
		return videoType;
	}

	public void setVideoType(int videoType) {
		this.videoType = videoType;
	}

	public int getSectionId() {
		return sectionId;
	}

	public void setSectionId(int sectionId) {
		this.sectionId = sectionId;
	}

	public int getFeeFlag() {
		return feeFlag;
	}

	public void setFeeFlag(int feeFlag) {
		this.feeFlag = feeFlag;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isReplayMode() {
		return replayMode;
	}

	public void setReplayMode(boolean replayMode) {
		this.replayMode = replayMode;
	}

	public int getPlayMode() {
		return playMode;
	}

	public void setPlayMode(int playMode) {
		this.playMode = playMode;
	}

}
