package com.zalralor.devpackage.startup;

import android.os.Handler;

/**
 * Base of a startup step: holds the handler the step reports to.
 */
abstract class StartupTaskAbstract implements IStartupTask {
	/**
	 * This is the startup handler that the step sends its result code to.
	 */
	protected Handler handler;

	StartupTaskAbstract(Handler handler) {
		this.handler = handler;
	}

	@Override
	public abstract void execute();
}
