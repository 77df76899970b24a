package org.ql.views.gifview;

/**
 * gif解析状态接口
 */
public interface GifAction{
    /**
     * Flags 1 to 4 are distinct codes passed to parseReturn.
     */
    int RETURN_FIRST = 1;  // 解析1帧
    int RETURN_FINISH = 2; /// 解析整个gif
    int RETURN_CACHE_FINISH = 3; /// 缓存Cache到目标Cache
    int RETURN_ERROR = 4;

    /**解析gif状态
     * @param flag
     */
    void parseReturn(final int flag);

    /**
     * 循环结束
     */
    void loopEnd();
}
// class GifAction
