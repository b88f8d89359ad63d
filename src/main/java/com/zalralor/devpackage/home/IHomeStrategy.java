package com.zalralor.devpackage.home;

/**
 * A way of showing the home pictures on the home screen.
 */
interface IHomeStrategy {
    /**
     * Builds the pictures into the home screen's gallery container, replacing what is there.
     */
    void init();
}
