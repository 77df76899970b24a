/*
 * Defines the playback contract used by the player screen: setting a data source, preparation,
 * transport controls, position and video-size queries, frame capture, and listeners for errors,
 * completion, buffering, preparation and info events. getState reports progress as one of the
 * STATE values.
 */
package com.ng.activity.player;

import android.graphics.Bitmap;
import android.view.SurfaceHolder;

/**
 * 视频播放接口
 * 
 */
public interface IMediaPlayer {

	public enum STATE {
		ERROR, IDLE, PLAYING, PLAYED, PAUSED, STOP
	}

	public interface OnErrorListener {
		boolean onError(IMediaPlayer mp, int what, int extra);
	}

	public interface OnCompletionListener {
		void onCompletion(IMediaPlayer mp);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(IMediaPlayer mp, int percent);
	}

	public interface OnPreparedListener {
		void onPrepared(IMediaPlayer mp);
	}

	public interface OnInfoListener {
		boolean onInfo(IMediaPlayer mp, int what, int extra);
	}

	/**
	 * Passed as the what argument of OnInfoListener.onInfo. The values 701 and 702 mark the start
	 * and end of a buffering stall and match the android.media.MediaPlayer constants of the same
	 * name.
	 */
	public static final int MEDIA_INFO_BUFFERING_START = 701;
	public static final int MEDIA_INFO_BUFFERING_END = 702;
	public static final int MEDIA_INFO_DOWNLOAD_RATE_CHANGED = 901;

	public void setOnInfoListener(OnInfoListener listener);

	public boolean isPrepared();

	public void savePlayLog();

	public void setOnPreparedListener(OnPreparedListener listener);

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

	public void setOnCompletionListener(OnCompletionListener listener);

	public void setOnErrorListener(OnErrorListener listener);

	public boolean isBuffering();

	public void reset();

	public void setDisplay(SurfaceHolder sh);

	public void setAudioStreamType(int streamtype);

	public void prepareAsync();

	public void prepare();

	public boolean isPlayingDataSource(String url);

	public void setDataSource(String path, int startTime, int seek);

	public int getBufferPercentage();

	public void start();

	public STATE getState();

	public void setVolume(float left, float right);

	public void pause();

	public long getDuration();

	public long getCurrentPosition();

	public void seekTo(int pos);

	public boolean isPlaying();

	public boolean isCompletion();

	public void stop();

	public void release();

	public boolean canPause();

	public boolean canSeekBackward();

	public boolean canSeekForward();

	public Bitmap getCurrentFrame();

	public int getVideoWidth();

	public int getVideoHeight();

}
