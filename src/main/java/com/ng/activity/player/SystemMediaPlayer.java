/*
 * Wraps the platform MediaPlayer behind the app's BaseMediaPlayer interface and turns its
 * callbacks into IMediaPlayer listener calls that name this wrapper as the source. setDataSource
 * first rewrites the source: it swaps in the file of a finished download and appends query
 * parameters to URLs. It then clears the prepared flags. A later video size report marks the
 * player prepared and fires the prepared listener, and it also starts playback when an info
 * listener is set. Buffering start and end info events pause and resume the player through
 * needResume. seekingTo and seekTo let getCurrentPosition report the requested target while a seek
 * is pending or playback is not running.
 */
package com.ng.activity.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.ng.data.Public;
import com.ng.data.manager.AccountManager;
import com.ng.downloader.core.Downloader;
import com.ng.downloader.db.DownloadHelper;
import com.jalnefen.pms.core.pojo.UserInfo;

import java.io.File;
import java.util.Date;

import org.ql.utils.QLStringUtils;
import org.ql.utils.debug.QLLog;
import org.ql.utils.network.QLNetworkTool;

public class SystemMediaPlayer extends BaseMediaPlayer {

	private MediaPlayer player;
	/**
	 * Set by seekTo and cleared by the seek-complete callback; while true, getCurrentPosition
	 * returns seekTo instead of asking the player.
	 */
	private boolean seekingTo;
	private long seekTo;
	private int videoWidth;
	private int videoHeight;
	/** 是否要回复播放**/
	private boolean needResume;
	/**
	 * Kept so the size callback in setOnPreparedListener can report buffering end and start
	 * playback; while null, that callback only notifies the prepared listener.
	 */
	private IMediaPlayer.OnInfoListener onInfoListener;
	/**是否已经准备好*/
	private boolean prepared;
	/** onPrepareListener是否已经被回调 */
	private boolean onPreparedListenerCalled;
	private IMediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;
	/**
	 * Records the size and marks the player prepared, but it calls no listener and leaves
	 * onPreparedListenerCalled untouched.
	 */
	private MediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {

		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int videoWidth,
				int videoHeight) {
			SystemMediaPlayer.this.videoWidth = videoWidth;
			SystemMediaPlayer.this.videoHeight = videoHeight;
			prepared = true;
			endLoadingTime = new Date(System.currentTimeMillis());
			startPlayTime = new Date(System.currentTimeMillis());
		}
	};
	/**
	 * Last percent seen by the buffering callback; starting at -1 means the first report, even 0,
	 * is always forwarded.
	 */
	private int oldPercent = -1;
	private boolean isFirstBuffer = false;

	
	public SystemMediaPlayer(Context context){
		player = new MediaPlayer();
		player.setAudioStreamType(5);
		player.setScreenOnWhilePlaying(true);
		// Clearing the flag sends getCurrentPosition back to the player's own position once the
		// seek lands.
		player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

			@Override
			public void onSeekComplete(MediaPlayer mp) {
				seekingTo = false;
			}
		});
		player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				
				// Only changes are forwarded and logged: reports of 40, 40, 55 give two callbacks.
				// oldPercent is updated either way.
				if(oldPercent != percent){
					if(onBufferingUpdateListener != null){
						onBufferingUpdateListener.onBufferingUpdate(SystemMediaPlayer.this,percent);
					}
					  QLLog.e("onBufferingUpdate--> "+percent);
				}
				oldPercent = percent;
			}
		});
		this.context = context;
	}
	
	@Override
	public void start() {
		mCurrentState = IMediaPlayer.STATE.PLAYING;
		player.start();
	}

	@Override
	public void pause() {
		mCurrentState = IMediaPlayer.STATE.PAUSED;
		player.pause();
	}

	@Override
	public long getDuration() {
		// Duration is read only after the prepared listener has run; before that, or if the player
		// throws, 0 is returned.
		if(player != null && onPreparedListenerCalled){
			try {
				return player.getDuration();
			} catch (Exception e) {
			}
		}
		return 0;
	}

	@Override
	public long getCurrentPosition() {
		// Checks run in this order: a paused player reports its real position even during a seek.
		// Otherwise a pending seek or a non-playing player gives the last requested target, which
		// is 0 if none was set. A playing player gives its position only once prepared.
		if(mCurrentState == IMediaPlayer.STATE.PAUSED){
			return player.getCurrentPosition();
		}else if(seekingTo || (!isPlaying())){
			return seekTo;
		}else{
			
			return prepared ? player.getCurrentPosition() : 0;
		}
	}

	@Override
	public void seekTo(int pos) {
		// The flag and target are stored before the call so a position query during the seek
		// returns pos: seekTo(30000) reports 30000 until onSeekComplete.
		seekingTo = true;
		seekTo = pos;
		player.seekTo(pos);
	}

	@Override
	public boolean isPlaying() {
		// Until the size callback marks the player prepared, this reports false without touching
		// the player.
		if(player != null && prepared){
			return player.isPlaying();
		}
		return false;
	}

	@Override
	public int getBufferPercentage() {
		return 0;
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return false;
	}

	@Override
	public boolean canSeekForward() {
		return false;
	}

	@Override
	public void reset() {
		// With the stored source cleared, isPlayingDataSource returns false until a new source is
		// set.
		dataSource = null;
		player.reset();
	}
	
	@Override
	public void setDisplay(SurfaceHolder surfaceHolder) {
		player.setDisplay(surfaceHolder);
	}
	

	@Override
	public int getVideoWidth() {
		return videoWidth;
	}

	@Override
	public int getVideoHeight() {
		return videoHeight;
	}

	@Override
	public void setAudioStreamType(int streamType) {
		player.setAudioStreamType(streamType);
	}

	@Override
	public void stop() {
		super.stop();
		// stop maps to PAUSED, so getCurrentPosition still asks the player for its position
		// afterwards.
		mCurrentState = IMediaPlayer.STATE.PAUSED;
		player.stop();
	}
	
	@Override
	public void release() {
		super.release();
		player.release();
	}
	
	@Override
	public void setDataSource(String dataSource,int contentId,int contentType) {
		// The parameter shadows the field, so the rewriting below changes only the local string
		// handed to the platform player.
		super.setDataSource(dataSource, contentId,contentType);
		  // A finished download for this source replaces it with the absolute path of the local
		  // file; a path without ':' then skips the URL parameters.
		  Downloader dl = DownloadHelper.getInstance().getFinishedTask(dataSource);
		   if(dl != null){
			   String fileName = dl.getFileName();
			   String dir = dl.getFileDirectory();
			   File file = new File(dir, fileName);
			   dataSource = file.getAbsolutePath();
		   }
		//拼接url
		int idx = dataSource.indexOf(":");
		// Any source containing ':' is treated as a URL and gets sec, portalId, contentType, pid,
		// nettype, uac and, when a user is logged in, uid appended.
		if(idx != -1){
			String sec = Public.getPlayerSec(dataSource);
			dataSource = QLStringUtils.addParamToUrl(dataSource, "sec", sec);
			dataSource = QLStringUtils.addParamToUrl(dataSource, "portalId", 56);
			dataSource = QLStringUtils.addParamToUrl(dataSource, "contentType", contentType);
			dataSource = QLStringUtils.addParamToUrl(dataSource, "pid", contentId);
			dataSource = QLStringUtils.addParamToUrl(dataSource, "nettype", QLNetworkTool.getNetworkName(context));
			dataSource = QLStringUtils.addParamToUrl(dataSource, "uac", "android");
			UserInfo userInfo = AccountManager.getInstance().getUserInfo();
			if(userInfo != null){
				dataSource = QLStringUtils.addParamToUrl(dataSource, "uid", userInfo.getAccount());
			}
			int r = dataSource.indexOf("[msisdn]");
			// Each "[msisdn]" placeholder is replaced by "9" followed by the current millisecond
			// clock.
			if(r != -1){
				String random = "9" + System.currentTimeMillis();
				dataSource = dataSource.replace("[msisdn]", random);
			}
		}
		QLLog.e("最终播放 -->"+dataSource);
		try {
			// Flags are cleared before the new source is handed over, so the old prepared state
			// never carries over; an exception is only printed and leaves them false.
			onPreparedListenerCalled=false;
			prepared = false;
			player.setDataSource(dataSource);

		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

	@Override
	public void prepareAsync() {
		super.prepareAsync();
		// Completion of preparation shows up through the size callback registered in
		// setOnPreparedListener, not the platform's own prepared callback.
		player.prepareAsync();
	}
	
	@Override
	public void prepare() {
		super.prepare();
		try {
			player.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean isBuffering() {
		return false;
	}

	@Override
	public void setOnCompletionListener(
			final IMediaPlayer.OnCompletionListener onCompletionListener) {
		if(onCompletionListener != null){
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					onCompletionListener.onCompletion(SystemMediaPlayer.this);
				}
			});
		}else{
			// Passing null removes the platform completion listener.
			player.setOnCompletionListener(null);
		}
	}
	
	@Override
	public void setOnInfoListener(
			final IMediaPlayer.OnInfoListener onInfoListener) {
		this.onInfoListener = onInfoListener;
		if(onInfoListener != null){
			player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
				@Override
				public boolean onInfo(MediaPlayer mp, int what, int extra) {
					QLLog.e("SystemMediaPlayer-->" + what);
					
					switch (what) {
					case MediaPlayer.MEDIA_INFO_BUFFERING_START:
						QLLog.e("SystemMediaPlayer--> MEDIA_INFO_BUFFERING_START rate:"+extra);
						// A buffering start pauses the player and sets needResume; the matching
						// end forwards the event and restarts playback only when needResume is
						// set.
						if(!isFirstBuffer ){
							player.pause();
							onInfoListener.onInfo(SystemMediaPlayer.this,MediaPlayer.MEDIA_INFO_BUFFERING_START,extra);
							needResume = true;
						}
						break;
					case MediaPlayer.MEDIA_INFO_BUFFERING_END:
						QLLog.e("SystemMediaPlayer--> MEDIA_INFO_BUFFERING_END rate:"+extra);
						if(!isFirstBuffer && needResume){
							onInfoListener.onInfo(SystemMediaPlayer.this,MediaPlayer.MEDIA_INFO_BUFFERING_END,extra);
							player.start();
						}
						isFirstBuffer = false;
						break;
					}
					// Returning false tells the platform this info event was not consumed.
					return false;
				}
			});
		}
	}
	
	@Override
	public void setOnPreparedListener(
			final IMediaPlayer.OnPreparedListener onPreparedListener) {
		// A null listener leaves any earlier size listener in place.
		if(onPreparedListener != null){
			// Preparation is taken from a size report, not the platform's prepared callback; width
			// and height are stored before the listener runs so it can read them. Every size
			// report repeats these steps.
			player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
				
				@Override
				public void onVideoSizeChanged(MediaPlayer mp, int videoWidth,
						int videoHeight) {
					SystemMediaPlayer.this.videoWidth = videoWidth;
					SystemMediaPlayer.this.videoHeight = videoHeight;
					prepared = true;
					endLoadingTime = new Date(System.currentTimeMillis());
					startPlayTime = new Date(System.currentTimeMillis());
					onPreparedListenerCalled=true;
					onPreparedListener.onPrepared(SystemMediaPlayer.this);
					// With an info listener set, the UI is told buffering ended and playback
					// starts on its own.
					if(onInfoListener != null){
						onInfoListener.onInfo(SystemMediaPlayer.this,MediaPlayer.MEDIA_INFO_BUFFERING_END,0);
						player.start();
					}
				}
			});
		}
	}
	
	@Override
	public boolean isPrepared() {
		return prepared;
	}

	@Override
	public void setOnErrorListener(
			final IMediaPlayer.OnErrorListener onErrorListener) {
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				QLLog.e("SystemMediaPlayer--> onError "+what);
				// 忽略 -38 错误
				if(what == -38){
					// Returning true marks -38 as handled, so the caller's listener is skipped and
					// the platform does not follow up with a completion callback.
					return true;
				}
				return onErrorListener.onError(SystemMediaPlayer.this, what, extra);
			} 
		});
	}
	
	@Override
	public boolean isPlayingDataSource(String dataSource) {
		if(QLStringUtils.isEmpty(dataSource) || QLStringUtils.isEmpty(this.dataSource)){
			return false;
		}
		return dataSource.startsWith(this.dataSource);
	}
	
	
	@Override
	public void setOnBufferingUpdateListener(
			IMediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener) {
		this.onBufferingUpdateListener = onBufferingUpdateListener ;
	}

	@Override
	public Bitmap getCurrentFrame() {
		return null;
	}

	/**0~1.0*/
	@Override
	public void setVolume(float leftVolume, float rightVolume) {
		// Values above 1.0 are capped, so 1.5 becomes 1.0; lower values pass unchanged.
		if(leftVolume > 1.0f){
			leftVolume = 1.0f;
		}
		
		if(rightVolume > 1.0f){
			rightVolume = 1.0f;
		}
		player.setVolume(leftVolume, rightVolume);
	}

	@Override
	public boolean isCompletion() {
		return IMediaPlayer.STATE.PLAYED == mCurrentState;
	}
}
