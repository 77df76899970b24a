package org.ql.views.gifview;

/**
 * Gif重绘接口
 */
public interface GifReDraw{
    /**
     * 绘制一帧gif
     * @return 下一帧绘制时间
     */
    int reDraw();
}
// class GifReDraw
