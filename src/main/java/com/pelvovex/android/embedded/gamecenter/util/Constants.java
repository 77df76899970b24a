/*
 * Shared constants: focus-item type codes that the recommendation header compares against
 * FocusInfo types, plus advertisement type codes, a page size, preference keys, widget margins, a
 * message code, a download folder name and channel names.
 */
package com.pelvovex.android.embedded.gamecenter.util;

public class Constants {
	
	/**
	 * Index into sharePreArray, so 0 selects its only entry, "Download_Agreement".
	 */
	public final static int DownloadAgreementSharePre = 0;
	
	public final static String FOCUS_TYPE_1 = "1";	//1-详细介绍
	public final static String FOCUS_TYPE_2 = "2";	//2-游戏攻略
	public final static String FOCUS_TYPE_3 = "3";	//3-游戏新闻
	public final static String FOCUS_TYPE_4 = "4";	//4-游戏礼包
	public final static String FOCUS_TYPE_5 = "5";	//5-游戏活动
	/**
	 * The header's click handling has no branch for type 6, so such items do nothing when tapped.
	 */
	public final static String FOCUS_TYPE_6 = "6";
	
	public static final String ADVERTISEMENT_TYPE_1 = "1";
	public static final String ADVERTISEMENT_TYPE_2 = "2";
	public static final String ADVERTISEMENT_TYPE_3 = "3";
	
	public static final String ITEM_COUNT = "10";	//每页显示10条数据
	
	public final static String[] sharePreArray = {"Download_Agreement"};

	/**
	 * The two margins are mutable statics, so a change made at run time applies to every later
	 * reader.
	 */
	public static int WIDGET_MARGIN_LEFT_RIGHT = 12;

	public static int WIDGET_MARGIN_TOP = 5;
	
	public static final int PARSE_GAMEDETAILINFO_DONE=1;
	
	public static final String DOWNLOAD_DIR_NAME = "gamecenter_download";
	/**
	 * 不同渠道的包名变换
	 */
	public static final String NO1_NAME = "diyishiting";
	public static final String WO_NAME = "woshandong";
	public static final String YUE_NAME = "yuetv";
}
