package com.valnoto.yyb.framework.utils.audio;

/**
 * Callbacks from Player. The args are the values given to initialize or setArgs.
 */
public interface PlayerListener {

    /**
     * 准备就绪
     * @param args
     */
    void onPrepared(Object... args);

    /**
     * 播放中持续触发的进度
     * @param currentPosition 当前位置（相对于整段音频）
     * @param progress 进度
     * @param args
     */
    void onProgress(int currentPosition, double progress, Object... args);

    /**
     * 播放发生错误
     * @param what 错误类型
     * @param extra 额外参数
     * @param args
     */
    void onError(int what, int extra, Object... args);

    /**
     * 跳转成功
     * @param args
     */
    void onSeekComplete(Object... args);

    /**
     * 开始播放
     * @param args
     */
    void onStart(Object... args);

    /**
     * 暂停
     * @param args
     */
    void onPause(Object... args);

    /**
     * 停止
     * @param args
     */
    void onStop(Object... args);

    /**
     * 结束
     * @param args
     */
    void onCompletion(Object... args);
}
