package com.zalralor.framework;

import com.hannesdorfmann.mosby.mvp.MvpFragment;
import com.hannesdorfmann.mosby.mvp.MvpView;
import com.zalralor.di.AppComponent;

/**
 * Base of the MVP fragments; createPresenter takes the app's component into component.
 */
public abstract class BaseMvpFragment<V extends MvpView, P extends BaseMvpPresenter<V>> extends MvpFragment<V, P> {

    /**
     * Null until createPresenter has run, so read it only once the presenter exists.
     */
    protected AppComponent component;
}
