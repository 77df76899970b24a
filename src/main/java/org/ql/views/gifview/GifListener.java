package org.ql.views.gifview;

/**
 * gif播放监听接口
 *
 */
public interface GifListener {
    /**
     * 监听状态：
     * FRAME_COUNT_ONLY(仅计算帧数) LOOP_ONLY(仅计算循环一次时间) LOOP_AND_FRAME_COUNT(计算帧数与循环时间)
     */
    int FRAME_COUNT_ONLY = 2;
    /**
     * LOOP_AND_FRAME_COUNT equals LOOP_ONLY | FRAME_COUNT_ONLY, so the values combine as bit
     * flags.
     */
    int LOOP_ONLY = 1;
    int LOOP_AND_FRAME_COUNT = 3;

    /**播放一次gif的回调
     * @param loopTime 播放一次所需时间
     */
    void gifEnd(final int loopTime);

    /**每引用一帧回调一次
     * @param nFrameCount 当前已显示帧数
     */
    void frameCount(final int nFrameCount);
}
// class GifListener
