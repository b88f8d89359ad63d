/*
 * Covers push handling from the message to the screen it opens. MoroGcmListenerService takes a
 * RemoteMessage and posts a notification, whose tap goes through Main to HomeActivity and on to
 * the popup. The home screen's push prompt starts RegistrationIntentService, which saves the token
 * on the stub's /api/push_service_save path. The tests share state through preferences:
 * declined_push, registered_gcm and gcm_token link the prompt, the registration and later
 * launches.
 */
package com.zalralor.devpackage.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.zalralor.app_754.R;
import com.zalralor.devpackage.NotificationServicePopupActivity;
import com.zalralor.devpackage.home.HomeActivity;
import com.zalralor.devpackage.home.HomeServicesTest;
import com.zalralor.devpackage.startup.Main;
import com.zalralor.helpers.App;
import com.zalralor.helpers.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import backendstub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends HomeServicesTest {

	/**
	 * Passing no values to loadConfig leaves every config key as it is, and giving no tabs keeps
	 * the kTabData block.
	 */
	private static final String NO_VALUES[] = {};

	/** A push becomes a notification whose tap opens Main, which hands its extras to home. */
	@Test
	public void pushTapOpensHomeWithTheMessage() throws Exception {
		loadConfig(NO_VALUES);
		// The arguments are the message, the title and the queue id, in that order.
		receive("Doors open at 9:00", "Welcome", "42");

		Notification notification = latestNotification();
		assertEquals("Doors open at 9:00", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The notification's title is built from app_name, not from the push's "Welcome", which
		// travels only in the tap's extras.
		assertEquals(App.get().getString(R.string.push_notification_from, App.get().getString(R.string.app_name)),
				notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// getSavedIntent reads the Intent held inside the notification's PendingIntent.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Main.class.getName(), tap.getComponent().getClassName());

		// launchMain grants the phone-state permission, marks the disclaimer accepted and waits
		// for Main to start HomeActivity.
		Intent homeIntent = launchMain(tap);
		// The push's "queue_id" data key arrives on home as the "queueId" extra.
		assertEquals("42", homeIntent.getStringExtra("queueId"));
		assertEquals("Welcome", homeIntent.getStringExtra("title"));
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().get();
		// A home intent that has a queueId starts the popup while home is being set up.
		Intent popup = shadowOf(home).getNextStartedActivity();
		assertEquals(NotificationServicePopupActivity.class.getName(), popup.getComponent().getClassName());
		assertEquals("Doors open at 9:00", popup.getStringExtra("message"));
	}

	/** The tap of a newer push carries the newer push's extras, not those of the one before. */
	@Test
	public void newerPushTapCarriesItsOwnExtras() throws Exception {
		loadConfig(NO_VALUES);
		receive("First", "One", "1");
		receive("Second", "Two", "2");

		// Two notifications are posted, and latestNotification takes the last one in the list.
		Intent tap = shadowOf(latestNotification().contentIntent).getSavedIntent();
		assertEquals("Second", tap.getStringExtra("message"));
		assertEquals("2", tap.getStringExtra("queueId"));
	}

	/** Yes to the push prompt sends the device's token to the push save path. */
	@Test
	public void acceptedPushPromptRegistersTheToken() throws Exception {
		loadConfig(NO_VALUES);
		HomeActivity home = startHome().get();

		// prompt finds the dialog by its title; answer taps yes and idles the looper so the
		// click's work runs.
		answer(prompt(home, R.string.push_settings), true);
		// The default of true means the assertion passes only if the flag was actually written as
		// false.
		assertFalse(PreferenceManager.get().getBoolean("declined_push", true));
		String token = FirebaseMessaging.getInstance().getToken().getResult();
		StubServer.Request save = register();
		assertEquals(token, save.form.get("token"));
		// 754 is the same id as in the dynamic_config path that loadConfig serves.
		assertEquals("754", save.form.get("band_id"));
		// The same device id must appear in both the form and the query string.
		assertEquals(save.form.get("device_id"), save.query.get("pushDeviceId"));
		assertEquals(token, PreferenceManager.get().getString("gcm_token"));
		assertTrue(PreferenceManager.get().getBoolean("registered_gcm"));
	}

	/** A registered device is not asked again and refreshes its token on each launch. */
	@Test
	public void registeredDeviceRefreshesItsToken() throws Exception {
		loadConfig(NO_VALUES);
		// Setting the flag before home starts makes the device look already registered.
		PreferenceManager.get().setBoolean("registered_gcm", true);
		HomeActivity home = startHome().get();

		assertNull(prompt(home, R.string.push_settings));
		// register() also asserts that the service started was RegistrationIntentService.
		assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), register().form.get("token"));
	}

	/** No to the prompt is remembered: no prompt and no registration later. */
	@Test
	public void declinedPushIsNotAskedAgain() throws Exception {
		loadConfig(NO_VALUES);
		answer(prompt(startHome().get(), R.string.push_settings), false);
		assertTrue(PreferenceManager.get().getBoolean("declined_push"));

		// Even with registered_gcm set, which the previous test shows leads to a token refresh,
		// declined_push must stop both the prompt and the service start.
		PreferenceManager.get().setBoolean("registered_gcm", true);
		assertNull(prompt(startHome().get(), R.string.push_settings));
		// Null means no service start was recorded since the last one taken from the queue.
		assertNull(shadowOf(App.get()).getNextStartedService());
	}

	/** A new token from Firebase is registered; unregistering deletes it. */
	@Test
	public void newTokenIsRegisteredAndCanBeUnregistered() throws Exception {
		loadConfig(NO_VALUES);
		// onNewToken is called directly on a created service, as Firebase would call it.
		Robolectric.buildService(MoroGcmListenerService.class).create().get().onNewToken("token-2");
		// The save is not finished when onNewToken returns, so the test polls the stub's last
		// request on that path.
		waitFor(() -> StubServer.last("/api/push_service_save") != null);
		assertEquals("token-2", StubServer.last("/api/push_service_save").form.get("token"));

		ServerUtilities.unregister(App.get(), "token-2");
		waitFor(() -> StubServer.last("/api/push_service_delete") != null);
		assertEquals("token-2", StubServer.last("/api/push_service_delete").form.get("token"));
		// The flag is cleared only after the delete request, so this is polled too.
		waitFor(() -> !PreferenceManager.get().getBoolean("registered_gcm"));
	}

	/**
	 * Builds a new service for each message; the "action" key is empty, so the push carries no
	 * link to open.
	 */
	private static void receive(String message, String title, String queueId) {
		MoroGcmListenerService service = Robolectric.buildService(MoroGcmListenerService.class).create().get();
		service.onMessageReceived(new RemoteMessage.Builder("device").addData("message", message)
				.addData("title", title).addData("action", "").addData("queue_id", queueId).build());
	}

	private static Notification latestNotification() {
		NotificationManager manager = (NotificationManager) App.get().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> all = shadowOf(manager).getAllNotifications();
		// Throws if no notification has been posted.
		return all.get(all.size() - 1);
	}

	/** Runs the registration the app started and returns what reached the push save path. */
	private static StubServer.Request register() throws Exception {
		// Idling runs work that home posted to the main looper, so the service start gets
		// recorded.
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(App.get()).getNextStartedService();
		assertNotNull(started);
		assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
		// handleIntent runs the service's work on the test thread with the intent the app started.
		Robolectric.buildIntentService(RegistrationIntentService.class, started).handleIntent();
		waitFor(() -> StubServer.last("/api/push_service_save") != null);
		return StubServer.last("/api/push_service_save");
	}
}
