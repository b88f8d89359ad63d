package com.zalralor.devpackage;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Waiting while the main thread's clock runs, for work that goes in timed steps (image loads
 * waiting for a layout pass, the map's cluster renderer).
 */
public final class TimePassing {
	private TimePassing() {
	}

	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The limit is 10 s of wall clock. Each round advances the looper 20 ms and sleeps 20 ms,
		// so both delayed main-thread work and background threads progress.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
	}
}
