package com.veltatix.base.model;

/**
 * Marker of an MVP view.
 */
public interface IBaseView {
}
