package com.zalralor;

import android.app.Application;
import android.content.ComponentName;

import com.tbruyelle.rxpermissions.RxPermissions;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultBus;
import com.twitter.sdk.android.core.TwitterCore;
import com.bumptech.glide.Glide;
import com.zalralor.config.ConfigHelper;
import com.zalralor.config.ConfigManager;
import com.zalralor.helpers.App;
import com.zalralor.helpers.LocationHelper;
import com.zalralor.mediaplayer.MediaPlayerService;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.TwitterHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import backendstub.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the backend stand-in is up and empty of posts, and the app's process-wide
 * singletons start afresh, as in a newly started app.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

	@Before
	public void freshApp() throws Exception {
		// The server is shared across tests and sandboxes; reset drops the requests and posts the
		// previous test left in it.
		StubServer.start();
		StubServer.reset();
		if (!bindsMusicService()) {
			// the home screen binds the music service; only the music tests let Android hand it over
			Application app = RuntimeEnvironment.getApplication();
			// Without this, binding the music service from the home screen would hand over the
			// real service in tests that do not expect it.
			shadowOf(app).declareComponentUnbindable(new ComponentName(app, MediaPlayerService.class));
		}
		// Each singleton is nulled so the next get() builds it again for this test's application;
		// otherwise state from the previous test would carry over.
		clearStatic(PreferenceManager.class, "prefMan");
		clearStatic(ConfigManager.class, "instance");
		clearStatic(ConfigHelper.class, "configHelper");
		clearStatic(LocationHelper.class, "recentLocation");
		clearStatic(RxPermissions.class, "instance");
		clearStatic(ActivityResultBus.class, "instance");
		clearStatic(TwitterCore.class, "instance");
		clearStatic(TwitterHelper.class, "authClient");
		// Glide's loads still running when a test ends never finish (their replies were for the
		// last test's main looper), and a new load of the same image would wait on them
		clearStatic(Glide.class, "glide");
		// The static observers list is emptied in place, so listeners registered by earlier tests'
		// screens are no longer called.
		Field observers = App.class.getDeclaredField("observers");
		observers.setAccessible(true);
		((List<?>) observers.get(null)).clear();
	}

	/** Whether the test binds the music service itself, as Android would. */
	protected boolean bindsMusicService() {
		// Override to return true in tests that let the music service be bound.
		return false;
	}

	/**
	 * Nulls a private static field by reflection; a renamed field throws NoSuchFieldException and
	 * fails every test.
	 */
	private static void clearStatic(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	/** Fetches and caches the config from the stand-in, as the launch does. */
	protected static ConfigManager loadConfig() {
		// initConfig comes before initConfigModel, the same order the launch uses.
		ConfigHelper.get().initConfig(false);
		ConfigHelper.get().initConfigModel();
		return ConfigManager.get();
	}

	/** Runs the main looper until the condition holds (work on other threads posts to it). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Gives up after 30 seconds, so a condition that never holds fails rather than hangs.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			ShadowLooper.idleMainLooper();
			// The pause lets background threads progress between runs of the main looper.
			Thread.sleep(20);
		}
	}
}
