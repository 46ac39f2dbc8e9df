package com.dranero.yyjj.ui.yone.view;

// 定义按钮状态枚举
public enum ButtonState {
    /**
     * Each value has its own branch in BGMButton.onDraw. A new value draws nothing until a branch
     * is added there.
     */
    PREVIEW,       // 试听 状态   深灰色
    PREVIEWING,    // 试听中 状态  渐变色
    DOWNLOADING,   // 下载中 状态
    DOWNLOADED,    // 已下载 状态
    APPLIED,        // 已应用 状态    白色
    WAITING         // 等待下载中
}
