package com.veltatix.myvideo.interfaces;

public interface OnMiddleOperationClickListener {
    /**
     * 预览区播放暂停按钮点击的回调
     *
     * @param play 播放状态
     */
    void onPlayEventCallback(boolean isPlaying);
}
