package com.veltatix.engine.local;

/**
 * Save model of an audio clip (the fields every clip shares).
 */
public class LMeicamAudioClip extends LClipInfo {
}
