/*
 * Tests device identity and the dynamic config. initConfig derives and stores a device id,
 * initConfigModel fetches the config from StubServer, and ConfigManager reads the cached result.
 * nullify on ConfigHelper or ConfigManager drops the singleton, so the next get() rebuilds it the
 * way a fresh launch would.
 */
package com.zalralor.config;

import android.app.Activity;
import android.app.AlertDialog;

import com.zalralor.AppTest;
import com.zalralor.app_754.R;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Strings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

import backendstub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConfigTest extends AppTest {

	/** The device id is the salted md5 of a stored uuid and the app id, kept across launches. */
	@Test
	public void deviceIdentityIsStableAndNamesTheConfigUrl() {
		// initConfig has to run first, because it creates the DEVICE_UUID preference that the next
		// line reads.
		ConfigHelper.get().initConfig(false);
		String uuid = PreferenceManager.get().getString(PreferenceManager.Preferences.DEVICE_UUID);
		String deviceId = ConfigHelper.get().getDeviceId();
		assertEquals("754", ConfigHelper.get().getAppId());
		// The expected id is Strings.md5 of the uuid plus "_754", with "ZalraLorApp" as the second
		// argument.
		assertEquals(Strings.md5(uuid + "_754", "ZalraLorApp"), deviceId);

		// The singleton is rebuilt here, so an equal id proves that the id comes from the stored
		// uuid and not from a new one.
		ConfigHelper.nullify();
		ConfigHelper.get().initConfig(false);
		assertEquals(deviceId, ConfigHelper.get().getDeviceId());
		assertEquals(deviceId, ConfigHelper.getDeviceIdStatically());

		ConfigHelper.get().initConfigModel();
		// The fetch path is app id, then uuid_appId, then device id. A non-null last() shows that
		// the request was sent to exactly that path.
		assertNotNull(StubServer.last("/api/dynamic_config/754/" + uuid + "_754/" + deviceId));
	}

	/** The fetched config is cached and read through ConfigManager; a bad fetch keeps the cache. */
	@Test
	public void fetchedConfigIsCachedAndKeptOnFailure() {
		// A fresh test starts with no cached config, so get() is null until loadConfig runs.
		assertNull(ConfigManager.get());
		ConfigManager confMan = loadConfig();
		assertEquals("Venue Demo", confMan.getAppName());
		assertTrue(confMan.hasSection("AttendeesViewController"));
		assertNotNull(confMan.getData(R.string.K_THEME_DATA));
		assertEquals("internal", PreferenceManager.get().getString(PreferenceManager.PREFERENCE_CERT_TYPE));
		assertTrue(confMan.getBandUrl().startsWith("http://appserver.example/api/band?appId=754&deviceId="));

		// configPath() returns the exact path of the earlier fetch, so this handler answers that
		// same path with a body that is not a plist.
		StubServer.on(configPath(), request -> "not a property list");
		ConfigHelper.get().initConfigModel();
		// Rebuilding ConfigManager re-reads the cache. The old app name shows that the failed
		// parse did not overwrite it.
		ConfigManager.nullify();
		assertEquals("Venue Demo", ConfigManager.get().getAppName());
	}

	/** Coming back to the foreground with a changed config caches it and offers a reload. */
	@Test
	public void changedConfigPromptsReloadOnForeground() throws Exception {
		loadConfig();
		ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
		// Backgrounding the activity before changing the served config means the following
		// start/resume is a return to the foreground with a changed config.
		activity.pause().stop();
		StubServer.addRow("/api/dynamic_config", "kTabData", Collections.singletonMap("kTabController", "NewsViewController"));
		activity.start().resume();

		// The reload dialog appears asynchronously, so the test polls for it.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.get().getString(R.string.reload_content_title), shadowOf(dialog).getTitle().toString());
		ConfigManager.nullify();
		// Rebuilding from the cache shows the new tab count, which proves the changed config was
		// stored.
		assertEquals(16, ConfigManager.get().getTabData().size());
	}

	/**
	 * Returns the path of the latest request under /api/dynamic_config/, because each later match
	 * overwrites the earlier one. Returns null if no such request was made.
	 */
	private static String configPath() {
		String path = null;
		for (StubServer.Request request : StubServer.requests()) {
			if (request.path.startsWith("/api/dynamic_config/")) {
				path = request.path;
			}
		}
		return path;
	}
}
