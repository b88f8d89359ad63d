package com.zalralor.framework;

import com.hannesdorfmann.mosby.mvp.MvpView;

/**
 * The view side of the app's MVP screens.
 */
public interface BaseMvpView extends MvpView {
}
