/*
 * Tests Main's launch sequence against the stub backend: asking for phone state through
 * RxPermissions' helper activity, fetching this device's config, then steps such as the
 * disclaimer, the update offer and opening home. Helpers fix the device uuid so the config path is
 * known, serve an edited copy of the config XML, find the showing AlertDialog, search a view tree
 * for text, and detect System.exit through a temporary SecurityManager. allowExit clears the
 * security manager after each test as well, so exits are not left blocked for later tests.
 */
package com.zalralor.devpackage.startup;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tbruyelle.rxpermissions.PermissionActivity;
import com.zalralor.AppTest;
import com.zalralor.devpackage.BuildConfig;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.home.HomeActivity;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Strings;
import com.zalralor.model.client.UpdatesModel;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import backendstub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartupTest extends AppTest {
	/**
	 * Activities started from the application context, such as the permission helper, are recorded
	 * on this object's shadow, which also holds granted permissions.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void allowExit() {
		System.setSecurityManager(null);
	}

	/** The permission is asked with a snackbar; once granted the config is fetched and the steps begin. */
	@Test
	public void launchAsksPermissionThenFetchesConfigAndStartsTheSteps() throws Exception {
		// configPath() sets the uuid before Main starts, so the path Main requests matches the one
		// checked.
		String config = configPath();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// The permission prompt is a snackbar, so its text is searched in the whole window.
		assertNotNull(findText(main.getWindow().getDecorView(), main.getString(R.string.phone_state_permission_message)));

		// Granting lets Main go on; the disclaimer dialog shows that the steps have started after
		// the config fetch.
		answerPermission(true, false);
		waitFor(() -> disclaimer() != null);
		assertNotNull(StubServer.last(config));
		// The badge stays hidden for the default certificate type; compare the external-build
		// test.
		assertEquals(View.GONE, main.findViewById(R.id.powered_by).getVisibility());
	}

	/** Denied with a rationale shows the longer message and asks again; denied for good goes on without it. */
	@Test
	public void deniedPermissionIsExplainedAndAskedAgainOrGoesOnWithout() throws Exception {
		String config = configPath();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// Denied with a rationale; after 1 s the snackbar shows the extended message, and its
		// action asks again.
		answerPermission(false, true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		TextView explained = findText(main.getWindow().getDecorView(), main.getString(R.string.phone_state_permission_message_extended));
		assertNotNull(explained);
		((View) explained.getParent()).findViewById(android.support.design.R.id.snackbar_action).performClick();

		// The second denial comes without a rationale, so it counts as denied for good and Main
		// goes on without the permission.
		answerPermission(false, false);
		waitFor(() -> disclaimer() != null);
		assertNotNull(StubServer.last(config));
	}

	/** The powered-by badge for external builds, and the beacon detector when the config enables it. */
	@Test
	public void externalBuildShowsBadgeAndBeaconDetectorIsConfigured() throws Exception {
		// The external certificate type is what makes the powered-by badge show.
		PreferenceManager.get().setString(PreferenceManager.PREFERENCE_CERT_TYPE, "external");
		// Replaces the disabled flag with an enabled one plus an API key, which the beacon
		// detector then logs.
		serveConfig("<key>kTalnoDorEnabled</key><string>false</string>",
				"<key>kTalnoDorEnabled</key><string>true</string><key>kTalnoDorApiKey</key><string>beacon-key</string>");
		Main main = launchGranted(new Intent(app, Main.class));

		assertEquals(View.VISIBLE, main.findViewById(R.id.powered_by).getVisibility());
		assertEquals("POWERED BY", ((TextView) main.findViewById(R.id.powered_by_text)).getText().toString());
		waitFor(() -> disclaimer() != null);
		// The detector's first log line must carry the key from the config.
		assertTrue(ShadowLog.getLogsForTag("BISDetector").get(0).msg.contains("beacon-key"));
	}

	/** Without a config the launch says so and quits five seconds later. */
	@Test
	public void failedConfigFetchToastsAndQuits() throws Exception {
		// With from null, every config request gets text that cannot be parsed.
		serveConfig(null, null);
		launchGranted(new Intent(app, Main.class));
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.error_try_again), ShadowToast.getTextOfLatestToast());
		// The quit is delayed, so the looper is moved 5 s on inside quits().
		assertTrue(quits(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))));
	}

	/** No network and no cached config: the warning screen, and a tap retries three seconds later. */
	@Test
	public void noConnectionShowsWarningAndTapRetries() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		// The real network info is kept for restoring; a null active network makes the device
		// offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		Main main = launchGranted(new Intent(app, Main.class));
		TextView title = (TextView) main.findViewById(R.id.no_init_title);
		assertEquals(View.VISIBLE, title.getVisibility());
		assertEquals(main.getString(R.string.unable_connect), title.getText().toString());

		// The network is restored before the tap; the tap shows progress and the retry runs after
		// 3 s.
		shadowOf(cm).setActiveNetworkInfo(network);
		main.findViewById(R.id.splash_image).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.progress_bar).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitFor(() -> disclaimer() != null);
	}

	/** Accepting the disclaimer is remembered; no preroll, so home opens with the launch extras; the band url is pinged. */
	@Test
	public void acceptedDisclaimerOpensHomeWithLaunchExtras() throws Exception {
		// The launch extra must reach the home screen's intent.
		Main main = launchGranted(new Intent(app, Main.class).putExtra("message", "from a push"));
		waitFor(() -> disclaimer() != null);
		disclaimer().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(main::isFinishing);

		assertTrue(PreferenceManager.get().getBoolean("hasAcceptedDisclaimer"));
		Intent home = shadowOf(main).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("from a push", home.getStringExtra("message"));
		// The band request is awaited on its own after home has opened.
		waitFor(() -> StubServer.last("/api/band") != null);
	}

	/** Cancel quits the app, and the disclaimer shows again next time. */
	@Test
	public void cancelledDisclaimerQuits() throws Exception {
		launchGranted(new Intent(app, Main.class));
		waitFor(() -> disclaimer() != null);
		// The negative button ends the process, and the flag stays false so the disclaimer shows
		// on the next launch.
		assertTrue(quits(() -> disclaimer().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()));
		assertFalse(PreferenceManager.get().getBoolean("hasAcceptedDisclaimer"));
	}

	/** The preroll video plays, then the home screen opens. */
	@Test
	public void prerollVideoEndsOnHome() {
		// The completion listener is called by hand with a null player, so the URI only has to
		// parse.
		Intent play = new Intent(app, VideoViewActivity.class).putExtra("data_extra", Uri.parse("android.resource://x/1"));
		VideoViewActivity video = Robolectric.buildActivity(VideoViewActivity.class, play).setup().get();
		shadowOf((android.widget.VideoView) video.findViewById(R.id.video)).getOnCompletionListener().onCompletion(null);
		assertEquals(HomeActivity.class.getName(), shadowOf(video).getNextStartedActivity().getComponent().getClassName());
		assertTrue(video.isFinishing());
	}

	/** AppUpdateTask: a newer version in the config shows what is new and opens the store for result 402. */
	@Test
	public void newerVersionOffersTheStoreThenGoesOn() throws Exception {
		// Inserts an update-check entry ahead of kProduct, which gives the config the newer
		// version that AppUpdateTask reacts to.
		serveConfig("<key>kProduct</key>", "<key>kAndroidUpdateCheck</key><string>1999999999</string><key>kProduct</key>");
		// With the disclaimer already accepted, the only AlertDialog that disclaimer() finds is
		// the update dialog.
		PreferenceManager.get().setBoolean("hasAcceptedDisclaimer", true);
		Main main = launchGranted(new Intent(app, Main.class));
		waitFor(() -> disclaimer() != null);
		assertEquals("New: save events to your favorites.\nFaster loading of the schedule.",
				shadowOf(disclaimer()).getMessage().toString());

		disclaimer().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the posted start of the store activity.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult store = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(402, store.requestCode);
		assertEquals("market://details?id=" + BuildConfig.APPLICATION_ID, store.intent.getDataString());
		// A result with code 0 for request 402 lets Main go on and finish.
		shadowOf(main).receiveResult(store.intent, 0, null);
		waitFor(main::isFinishing);
	}

	/** The updates feed's bodies, in the server's order. */
	@Test
	public void updatesModelKeepsServerOrder() throws Exception {
		// loadConfig returns the config whose updates URL is fetched and parsed here.
		UpdatesModel updates = new UpdatesModel(loadConfig().getUpdatesUrl());
		assertEquals(Arrays.asList("New: save events to your favorites.", "Faster loading of the schedule."), updates.getUpdates());
	}

	// ---------------------------------------------------------------------------------------------

	private Main launchGranted(Intent intent) {
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		return Robolectric.buildActivity(Main.class, intent).setup().get();
	}

	/** The user answers the system dialog that RxPermissions' helper activity shows. */
	private void answerPermission(boolean grant, boolean rationale) {
		// RxPermissions starts its helper activity from the application context; Robolectric only
		// records it, so it is built by hand.
		Intent ask = shadowOf(app).getNextStartedActivity();
		assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
		PermissionActivity asker = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
		ShadowActivity.PermissionsRequest request = shadowOf(asker).getLastRequestedPermission();
		if (grant) {
			shadowOf(app).grantPermissions(request.requestedPermissions);
		}
		// The rationale flag is set before the result is delivered so that the library reads the
		// intended value.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, rationale);
		// One result per requested permission, all granted or all denied.
		int[] results = new int[request.requestedPermissions.length];
		Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
		asker.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
		// Idling lets Main react to the answer before the caller checks anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The config path of this device (its uuid fixed here); with from null the config is refused. */
	private static void serveConfig(String from, String to) throws Exception {
		// Read relative to the working directory; replace() changes every occurrence of from.
		String xml = new String(Files.readAllBytes(new File("stubs/data/dynamic_config.plist").toPath()), StandardCharsets.UTF_8);
		// The handler runs for each request, so every fetch of the path gets the same answer.
		StubServer.on(configPath(), request -> from == null ? "not a property list" : xml.replace(from, to));
	}

	/**
	 * Sets the uuid so the path is fixed. The last segment is Strings.md5 of the same
	 * uuid-and-app-id string with the second argument, so a change to either changes the whole
	 * path.
	 */
	private static String configPath() {
		PreferenceManager.get().setString(PreferenceManager.Preferences.DEVICE_UUID, "test-uuid");
		return "/api/dynamic_config/754/test-uuid_754/" + Strings.md5("test-uuid_754", "ZalraLorApp");
	}

	/**
	 * Returns the first AlertDialog that is showing, whether disclaimer or update offer, or null
	 * when none is showing.
	 */
	private static AlertDialog disclaimer() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && dialog.isShowing()) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	/**
	 * Depth-first search for the first TextView whose whole text equals the given string.
	 */
	private static TextView findText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				TextView found = findText(((android.view.ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Whether the action makes the app end its process (System.exit is refused and seen here). */
	@SuppressWarnings("removal")
	private static boolean quits(Runnable action) {
		// Allows every check except exit, which throws a SecurityException that the catch below
		// turns into true.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit");
			}
		});
		try {
			action.run();
			// Idling runs exits that were posted rather than called at once; reaching the return
			// means no exit happened.
			shadowOf(Looper.getMainLooper()).idle();
			return false;
		} catch (SecurityException e) {
			return true;
		} finally {
			// Removed in every case, so later code may exit normally again.
			System.setSecurityManager(null);
		}
	}
}
