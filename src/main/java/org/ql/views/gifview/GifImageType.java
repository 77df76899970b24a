package org.ql.views.gifview;

/**
 * GifView解码同步类型枚举
 */
public enum GifImageType {
	WAIT_FINISH(0),    //等待Gif全部解码完成才显示
	SYNC_DECODER(1),//解码同时绘制
	COVER(2);       //解码不显示同时绘制
	
	GifImageType(int i) {
		nativeInt = i;
	}
	
	/**
	 * Numeric code per mode, 0 to 2 in declaration order.
	 */
	final int nativeInt;
}
// enum GifImageType
