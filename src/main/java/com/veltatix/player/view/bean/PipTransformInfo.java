package com.veltatix.player.view.bean;

/**
 * Transform of a picture-in-picture clip shown over the preview (handed to VideoFragmentView).
 */
public class PipTransformInfo {
}
