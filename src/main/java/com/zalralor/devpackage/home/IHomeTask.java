package com.zalralor.devpackage.home;

/**
 * A piece of work of the home screen, run and paused with it.
 */
public interface IHomeTask {
    /**
     * Does the task's work; the other calls follow the home screen's state.
     */
    void execute();

    void start();

    void stop();

    void pause();

    void resume();

    void destroy();
}
