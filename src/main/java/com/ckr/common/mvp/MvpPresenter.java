package com.ckr.common.mvp;

/**
 * Marker for the presenter an activity creates in initPresenter().
 */
public interface MvpPresenter {
}
