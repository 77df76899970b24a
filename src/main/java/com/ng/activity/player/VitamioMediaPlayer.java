/*
 * Adapts a Vitamio MediaPlayer to the IMediaPlayer interface through BaseMediaPlayer, re-raising
 * Vitamio callbacks with this wrapper as their source. setDataSource rewrites the path before the
 * Vitamio player sees it. A finished download of that path is swapped for its local file, and
 * paths containing a colon get authentication, content and user query parameters. Flags set by the
 * callbacks (prepared, onPreparedListenerCalled, seekingTo) and mCurrentState, set by the control
 * methods, decide what getDuration, getCurrentPosition, isPlaying and the seek and buffering
 * callbacks report or do.
 */
package com.ng.activity.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.ng.data.Public;
import com.ng.data.manager.AccountManager;
import com.ng.downloader.core.Downloader;
import com.ng.downloader.db.DownloadHelper;
import com.jalnefen.pms.core.pojo.UserInfo;

import io.vov.vitamio.MediaPlayer;

import java.io.File;
import java.util.Date;

import org.QLConstant;
import org.ql.utils.QLStringUtils;
import org.ql.utils.debug.QLLog;
import org.ql.utils.network.QLNetworkTool;

public class VitamioMediaPlayer extends BaseMediaPlayer {
	// 底层mediaplayer
	private MediaPlayer player;
	//是否能够播放
	private boolean prepared;
	//是否onPreparedListener已经被调用了
	private boolean onPreparedListenerCalled;
	//视频的原尺寸
	private int videoWidth;
	private int videoHeight;
	//缓冲进度监听器
	private IMediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;
	//正在拖拽
	private boolean seekingTo;
	//拖拽到的位置
	private long seekTo;
	//缓冲开始后，缓冲结束时需要通知监听器
	private boolean needResume;
	//视频尺寸改变的事件
	private MediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener = 
			new MediaPlayer.OnVideoSizeChangedListener() {
		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			// Set here rather than in onPrepared, so isPlaying reports false and
			// getCurrentPosition reports 0 until the first video size arrives; onPrepared sets the
			// two timestamps again.
			videoWidth = width;
			videoHeight = height;
			prepared = true;
			//设置结束加载时间
			endLoadingTime = new Date(System.currentTimeMillis());
			//设置开始播放时间
			startPlayTime = new Date(System.currentTimeMillis());
		}
		
	};
	/**
	 * 构造函数
	 * @param ctx 上下文
	 */
	public VitamioMediaPlayer(Context ctx) {
		player = new MediaPlayer(ctx);
		player.setOnVideoSizeChangedListener(onVideoSizeChangedListener);
		//设置在播放的时候屏幕一直保持点亮状态
        player.setScreenOnWhilePlaying(true);
        //设置缓冲区大小为256KB
        player.setBufferSize(1024*256);
        // Each listener is registered once in the constructor; the external buffering listener is
        // read from a field at callback time, so it can be replaced later.
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				// Clearing seekingTo lets getCurrentPosition read the real position again;
				// playback restarts only if the intended state is PLAYING, since seekTo paused the
				// player.
				seekingTo = false;
				if (IMediaPlayer.STATE.PLAYING == mCurrentState) {
					player.start();
				}
			}
		});
        
        //缓冲进度监听
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				// Only changed percentages are forwarded and logged, e.g. reports 10, 10, 12
				// forward 10 and 12.
				if(oldPercent != percent){
					if (onBufferingUpdateListener != null) {
						onBufferingUpdateListener.onBufferingUpdate(VitamioMediaPlayer.this, percent);
					}
					QLLog.e("onBufferingUpdate--> " + percent);
				}
				oldPercent = percent;
			}
		});
        
        // Needed later by setDataSource to look up the network name.
        this.context = ctx;
	}
	
	@Override
	public void start() {
		// mCurrentState records the intended state; the seek-complete and buffering-end callbacks
		// read it to decide whether to restart playback.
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
		if (player == null) {
			return 0;
		}
		// Stays 0 until the wrapped onPrepared callback runs, which only happens if a non-null
		// prepared listener was set; exceptions from the player also yield 0.
		if (!onPreparedListenerCalled) {
			return 0;
		}
		try {
			return player.getDuration();
		} catch (Exception e) {}
		
		return 0;
	}

	@Override
	public long getCurrentPosition() {
		// While paused the real position is returned even mid-seek; otherwise it is 0 before the
		// first video size, then the seek target while a seek is pending, so callers see the
		// target instead of the old position.
		if (mCurrentState == IMediaPlayer.STATE.PAUSED) {
			return player.getCurrentPosition();
		}
		if (!prepared) {
			return 0;
		}
		if (seekingTo) {
			return seekTo;
		}
		
		return player.getCurrentPosition();
	}

	@Override
	public void seekTo(int pos) {
		// Set before the player call so position reads during the seek return pos.
		seekingTo = true;
		seekTo = pos;
		// The pause is undone when the seek completes, or in onInfo once buffering ends.
		player.pause();
		player.seekTo(pos);
	}

	@Override
	public boolean isPlaying() {
		if (player == null) {
			return false;
		}
		if (!prepared) {
			return false;
		}
		return player.isPlaying();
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
		mCurrentState = IMediaPlayer.STATE.IDLE;
		// Clearing dataSource makes isPlayingDataSource return false until a new source is set.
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
	public void setAudioStreamType(int streamtype) {
	}
	
	@Override
	public void stop() {
		super.stop();
		mCurrentState = IMediaPlayer.STATE.STOP;
		player.stop();
	}

	@Override
	public void release() {
		super.release();
		player.release();
	}

	@Override
	public void setDataSource(String path, int contentId, int contentType) {
		// A null path is ignored and the current source stays as it was.
		if (path != null) {
			seekingTo = false;
			super.setDataSource(path, contentId, contentType);
			startLoadingTime = new Date(System.currentTimeMillis());
			
			// A finished download registered under this path is played from its local file
			// instead.
			Downloader dl = DownloadHelper.getInstance().getFinishedTask(path);
			if (dl != null) {
				File file = new File(dl.getFileDirectory(),dl.getFileName());
				path = file.getAbsolutePath();
			}
			// Only paths with a colon, such as URLs with a scheme, get parameters; a plain local
			// file path is passed as is.
			if(path.indexOf(":")!=-1){// 网络链接才传鉴权字符串
 
	            String sec = Public.getPlayerSec(path);
	            
	            path = QLStringUtils.addParamToUrl(path, "sec", sec);
	            
	            path = QLStringUtils.addParamToUrl(path, "portalId", 56);
	            
	            int tpe = contentType;
	            // Example: contentType 12 is sent as contentType=1; other values pass unchanged.
	            if (tpe == 2 || tpe == 12) {// 2和12按1传递
	                tpe = 1;
	            }
	            path = QLStringUtils.addParamToUrl(path, "contentType", tpe);
	            
	            path = QLStringUtils.addParamToUrl(path, "pid", contentId);
	            
	            // 用户行为用户信息收集
	            path = QLStringUtils.addParamToUrl(path, "nettype",QLNetworkTool.getNetworkName(context));// nettype参数调用公共方法获取nettype类型
	            path = QLStringUtils.addParamToUrl(path, "uac", "android");
	            path = QLStringUtils.addParamToUrl(path, "rid",QLConstant.smc_rid);
	            // 用户信息为空时不传用户参数
	            UserInfo user = AccountManager.getInstance().getUserInfo();
	            if (user != null) {
                    path = QLStringUtils.addParamToUrl(path, "uid",user.getAccount());// 使用帐号作为uid值
                    
                    // Uses the account when the phone is empty and the account type is 2,
                    // otherwise the phone value.
                    path = QLStringUtils.addParamToUrl(path, "mobilePhone",TextUtils.isEmpty(user.getMobilePhone()) && user.getAccountType() == 2 ? user.getAccount(): user.getMobilePhone());
	            }
	            // 替换MSISDN占位符
	            if (path.indexOf("[msisdn]") != -1) {
	                // Each call produces a fresh value: the digit 9 followed by the current time
	                // in milliseconds.
	                String msisdn = "9" + System.currentTimeMillis();
	                
	                path = path.replace("[msisdn]", msisdn);
	            }
			}
			QLLog.e("最终播放 -->"+path);
			try {
				// Both flags are reset before the new source, so duration and position read 0
				// until its callbacks fire; a failure is only printed, not reported to callers.
				onPreparedListenerCalled = false;
				prepared = false;
				player.setDataSource(path);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void prepareAsync() {
		super.prepareAsync();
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
		// Null-safe, unlike most methods here, which call player directly.
		return player!=null?player.isBuffering():false;
	}

	@Override
	public void setOnCompletionListener(final IMediaPlayer.OnCompletionListener onCompletionListener) {
		if (onCompletionListener != null) {
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					// PLAYED is what isCompletion checks.
					mCurrentState = IMediaPlayer.STATE.PLAYED;
					onCompletionListener.onCompletion(VitamioMediaPlayer.this);
				}
			});
		} else {
			player.setOnCompletionListener(null);
		}
	}
	/**
	 * Last percentage seen by the buffering callback; starting at -1 makes the first report, even
	 * 0, count as a change.
	 */
	private int oldPercent = -1;
	
	@Override
	public void setOnInfoListener(final IMediaPlayer.OnInfoListener onInfoListener) {
		if (onInfoListener != null) {
			player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
				
				@Override
				public boolean onInfo(MediaPlayer mp, int what, int extra) {
					switch (what) {
			        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			        	QLLog.e("MEDIA_INFO_BUFFERING_START rate:" + extra);
			            onInfoListener.onInfo(VitamioMediaPlayer.this, MediaPlayer.MEDIA_INFO_BUFFERING_START, extra);
			            // BUFFERING_END is passed on only after some BUFFERING_START has been
			            // seen.
			            needResume = true;
			            break;
			        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			        	QLLog.e("MEDIA_INFO_BUFFERING_END rate:" + extra);
			        	if (needResume) {
			        		onInfoListener.onInfo(VitamioMediaPlayer.this, MediaPlayer.MEDIA_INFO_BUFFERING_END, extra);
						}
			        	// Resumes a seek that finished buffering, if playing is still intended,
			        	// since seekTo paused the player.
			        	if (seekingTo && IMediaPlayer.STATE.PLAYING == mCurrentState) {
							player.start();
						}
			            break;
			        case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
			        	QLLog.e("MEDIA_INFO_DOWNLOAD_RATE_CHANGED download rate:" + extra);
			        	onInfoListener.onInfo(VitamioMediaPlayer.this, MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED, extra);
			            break;
					}
					return false;
				}
			});
		}
	}

	/**
	 * 设置准备完成监听
	 */
	@Override
	public void setOnPreparedListener(final IMediaPlayer.OnPreparedListener onPreparedListener) {
		if (onPreparedListener != null) {
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					//设置结束加载时间
					endLoadingTime = new Date(System.currentTimeMillis());
					//设置开始播放时间
					startPlayTime = new Date(System.currentTimeMillis());
					// Enables getDuration to query the player.
					onPreparedListenerCalled = true;
					onPreparedListener.onPrepared(VitamioMediaPlayer.this);
				}
			});
		}
	}

	@Override
	public boolean isPrepared() {
		return prepared;
	}

	@Override
	public void setOnErrorListener(final IMediaPlayer.OnErrorListener onErrorListener) {
			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					return onErrorListener.onError(VitamioMediaPlayer.this, what, extra);
				}
			});
	}
	
	@Override
	public boolean isPlayingDataSource(String url) {
		if (QLStringUtils.isEmpty(url) || QLStringUtils.isEmpty(dataSource)) {
			return false;
		}
		return url.startsWith(dataSource);
	}

	@Override
	public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener) {
		this.onBufferingUpdateListener = onBufferingUpdateListener;
	}
	

	@Override
	public Bitmap getCurrentFrame() {
		return player.getCurrentFrame();
	}

	@Override
	public void setVolume(float leftVolume, float rightVolume) {
		//设置左边音量
		leftVolume = leftVolume>1?1:leftVolume;
		//设置右边音量
		rightVolume = rightVolume>1?1:rightVolume;
		// Values above 1 were clamped to 1, e.g. 1.5 becomes 1; lower values pass unchanged.
		player.setVolume(leftVolume, rightVolume);
	}

	@Override
	public boolean isCompletion() {
		// True only after the completion callback set PLAYED and before another state replaced it.
		return IMediaPlayer.STATE.PLAYED == mCurrentState;
	}
}
