package com.veltatix.player.view.bean;

/**
 * Operation box of an effect shown over the preview (handed to VideoFragmentView).
 */
public class OperationBoxInfo {
}
