package com.zalralor.framework;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.hannesdorfmann.mosby.mvp.MvpActivity;
import com.hannesdorfmann.mosby.mvp.MvpView;
import com.zalralor.config.ConfigManager;
import com.zalralor.di.AppComponent;

/**
 * Base of the MVP screens. Mosby creates the presenter (createPresenter, which also takes the
 * app's component) and attaches the view while onCreate runs; the screen's dependencies are
 * injected right after.
 */
public abstract class BaseMvpActivity<V extends MvpView, P extends BaseMvpPresenter<V>> extends MvpActivity<V, P> {

    protected AppComponent component;
    protected String title;
    protected Handler handler;
    protected Context context;
    protected ConfigManager confMan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        handler = new Handler();
        // These are set before super.onCreate, because Mosby calls createPresenter in there and it
        // may read context, handler or confMan.
        initConfigManager();
        super.onCreate(savedInstanceState);
        // This must come after super.onCreate, since component is assigned inside createPresenter.
        injectDependencies();
    }

    protected void initConfigManager() {
        confMan = ConfigManager.get();
    }

    protected abstract void injectDependencies();
}
