package com.veltatix.engine.local;

import java.io.Serializable;

/**
 * Save model of a transition between two clips of a track.
 */
public class LMeicamTransition implements Serializable, Cloneable {
}
