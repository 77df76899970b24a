/*
 * Base for players that time loading and playback and report one log record per loading cycle.
 * prepare and prepareAsync stamp startLoadingTime; endLoadingTime and startPlayTime are not set in
 * this class and must be filled in elsewhere before a log can be saved. stop and release both call
 * savePlayLog, and lastTime makes sure one loading start is reported at most once.
 */
package com.ng.activity.player;

import android.content.Context;

import com.ng.data.Public;
import com.jalnefen.pms.controller.VideoPlayLogController;

import java.util.Date;

public abstract class BaseMediaPlayer implements IMediaPlayer {

	protected Context context;
	/**记录缓冲开始时间 **/
	protected Date startLoadingTime;
	/**记录缓冲结束时间**/
	protected Date endLoadingTime;
	/**记录播放结束时间**/
	protected Date endPlayTime;
	/**记录播放开始时间**/
	protected Date startPlayTime;
	/**上一次播放时间**/
	protected Date lastTime = new Date(System.currentTimeMillis());
	protected String dataSource="";
	protected int contentId;
	protected int contentType;
	public STATE mCurrentState = STATE.IDLE;
	
	public String getDataSource() {
		return dataSource;
	}

	public void setDataSource(String dataSource) {
		this.dataSource=dataSource;
	}
	
	@Override
	public STATE getState(){
		return mCurrentState;
	}
	@Override
	public void setDataSource(String path,int contentId,int contentType){
		dataSource=path;
		this.contentId=contentId;
		this.contentType=contentType;
	}
	/**
	 * 异步准备视频
	 */
	@Override
	public void prepareAsync() {
		startLoadingTime = new Date(System.currentTimeMillis());
	}

	@Override
	public void prepare() {
		startLoadingTime = new Date(System.currentTimeMillis());
	}
	/**
	 * 保存播放日志
	 */
	@Override
	public void savePlayLog() {
		// Nothing is logged until all three times and a non-zero content id and type are known.
		// After a save, lastTime equals startLoadingTime, so a second call (stop followed by
		// release) returns here until the next prepare sets a new start.
		if (startLoadingTime == null || endLoadingTime == null || startPlayTime== null || contentId==0 || contentType==0) {
			return;
		} else if (lastTime.compareTo(startLoadingTime) == 0) {
			return;
		}
		endPlayTime = new Date(System.currentTimeMillis());
		lastTime=startLoadingTime;
		// Content type 12 is logged as 1; every other type is passed through unchanged.
		int type = contentType == 12 ? 1 : contentType;
		VideoPlayLogController.save(contentId, type, Public.formatter.format(startLoadingTime), Public.formatter
				.format(endLoadingTime), Public.formatter.format(startPlayTime), Public.formatter.format(endPlayTime),
				null);
	}

	@Override
	public void stop() {
		savePlayLog();
	}
	@Override
	public void release() {
		savePlayLog();
	}
}
