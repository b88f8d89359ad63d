package com.zalralor.devpackage.home;

import android.os.Handler;

import com.zalralor.config.ConfigManager;
import com.zalralor.framework.BaseActivity;

/**
 * Base of the home tasks: the home screen, the configuration and a main-thread handler. Starting,
 * stopping, pausing, resuming and dying do nothing unless a task needs them.
 */
public abstract class HomeTaskAbstract implements IHomeTask {
    protected final BaseActivity activity;
    protected final ConfigManager confMan;
    protected final Handler handler;

    public HomeTaskAbstract(BaseActivity activity) {
        this.activity = activity;
        this.confMan = ConfigManager.get();
        // new Handler() binds to the looper of the constructing thread. Tasks must be built on the
        // main thread for their posts to run there.
        this.handler = new Handler();
    }

    /**
     * Empty by default, so a task overrides only the steps of the lifecycle it needs.
     */
    @Override public void start() {}
    @Override public void stop() {}
    @Override public void pause() {}
    @Override public void resume() {}
    @Override public void destroy() {}
}
