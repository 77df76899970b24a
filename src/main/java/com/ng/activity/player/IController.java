package com.ng.activity.player;

import android.view.View;

/**
 * Each TabInfo is given this controller so tab pages can drive the player.
 */
public interface IController {

	/**
	 * 选集点击事件
	 * 
	 * @param v
	 */
	public void onSwitchPlayerButtonClick(final View v);

	/**
	 * 重新加载视频(切换分辨率)
	 * 
	 * @param path 路径
	 * @param flags 标识
	 */
	public void rePlay(String path, int flags);

	/**
	 * 暂停或播放点击事件
	 * 
	 * @param v
	 */
	public void onPlayButtonClick(View v);

	/**
	 * 转换为横屏接口
	 * 
	 * @param v
	 */
	public void onSwitchLayout(View v);

	/**
	 * 下一集播放
	 * 
	 * @param v
	 */
	public void nextOne(View v);

	/**
	 * 点上一集
	 * 
	 * @param v
	 */
	public void lastOne(final View v);

	public void download();

}
