/*
 * Tests the prompt for offline caching on the home screen and the batch download it controls. Each
 * test loads a config with kOfflineMode=all. It then sets or answers the prompt and checks the
 * results through the stub server's request log, the disk cache, the preferences and the
 * notification posted under the batch manager's tag. The three cases are accept and finish, a
 * resume on the next launch that stops when home is destroyed, and decline.
 */
package com.zalralor.devpackage.home;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.zalralor.app_754.R;
import com.zalralor.batchdownload.BatchDownloadManager;
import com.zalralor.config.ConfigManager;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.helpers.App;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.views.MessageDialogFragment;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import backendstub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OfflineCachingTest extends HomeServicesTest {

	/**
	 * Config entry that turns offline mode on for all content, which is what makes home ask.
	 */
	private static final String[] OFFLINE = {"kOfflineMode=all"};

	/**
	 * With the app's whole configuration, accepting the offline prompt downloads every
	 * section's feeds (categories with their items, details) and images, with its notification, and
	 * records the batch as finished (an entry without image counts as done).
	 */
	@Test
	public void acceptedOfflineCachingDownloadsAllContent() throws Exception {
		ConfigManager config = loadConfig(OFFLINE);
		freshBatchDownloadManager();
		ActivityController<HomeActivity> home = startHome();

		answer(prompt(home.get(), R.string.offline_caching), true);
		assertTrue(PreferenceManager.get().getBoolean("userAcceptedBatch"));
		// The batch runs in the background, so this polls the finished flag with the longer wait.
		waitLong(() -> PreferenceManager.get().getBoolean("batchDownloadFinished", false), 240);

		// The counts come from the stub feeds: three category feeds, two news details and three
		// music details.
		assertEquals(3, StubServer.requests("/api/categories").size());
		assertTrue(StubServer.requests("/api/items").stream()
				.anyMatch(r -> "speakers".equals(r.query.get("section")) && "1".equals(r.query.get("categoryId"))));
		assertEquals(2, StubServer.requests("/api/news_detail").size());
		assertEquals(3, StubServer.requests("/api/music_detail").size());
		for (String image : new String[] {"http://appserver.example/img/home_wide.png", "http://appserver.example/img/player.png",
				config.getFlagUrl("GB"), config.getApplicationImageUrl(80, 80)}) {
			assertTrue(image, DataAccess.isOnDisk(image));
		}
		// The final notification text can be posted after the flag is set, so it is polled instead
		// of read once.
		waitFor(() -> App.get().getString(R.string.downloading_content_finished).equals(text(notification())));
	}

	/** A yes given before resumes the download on the next launch; leaving home stops it. */
	@Test
	public void acceptedDownloadResumesAndStopsWithHome() throws Exception {
		loadConfig(OFFLINE, "NewsViewController", "MusicViewController");
		freshBatchDownloadManager();
		// Both flags mark the prompt as already answered yes, so no prompt appears and the
		// download starts by itself.
		PreferenceManager.get().setBoolean("userPromptedForBatchDownload", true);
		PreferenceManager.get().setBoolean("userAcceptedBatch", true);
		ActivityController<HomeActivity> home = startHome();

		assertNull(prompt(home.get(), R.string.offline_caching));
		// Waiting for both the music feed request and the notification shows the batch is under
		// way before home is torn down.
		waitFor(() -> StubServer.last("/api/music") != null && notification() != null);
		assertEquals(App.get().getString(R.string.downloading_all_content), text(notification()));
		// FLAG_ONGOING_EVENT is a bit in flags, so it is masked instead of compared.
		assertTrue((notification().flags & Notification.FLAG_ONGOING_EVENT) != 0);

		home.pause().stop().destroy();
		ShadowLooper.idleMainLooper();
		assertEquals(App.get().getString(R.string.downloading_content_interrupted), text(notification()));
		// A real-time pause gives a background worker time to issue more requests if it had not
		// stopped. The empty detail and news page logs then show it did stop.
		Thread.sleep(4000);
		assertTrue(StubServer.requests("/api/music_detail").isEmpty());
		assertTrue(StubServer.requests("/api/news_page").isEmpty());
		assertFalse(PreferenceManager.get().getBoolean("batchDownloadFinished", false));
	}

	/** Declining is remembered, and no download starts. */
	@Test
	public void declinedOfflineCachingIsNotAskedAgain() throws Exception {
		loadConfig(OFFLINE, "NewsViewController");
		MessageDialogFragment prompt = prompt(startHome().get(), R.string.offline_caching);
		answer(prompt, false);
		// The decline is stored as "prompted", which is what suppresses the prompt on the next
		// launch.
		assertTrue(PreferenceManager.get().getBoolean("userPromptedForBatchDownload", false));

		assertNull(prompt(startHome().get(), R.string.offline_caching));
		assertTrue(StubServer.requests("/api/news_page").isEmpty());
	}

	private static Notification notification() {
		NotificationManager manager = (NotificationManager) App.get().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up by the hash of BatchDownloadManager.TAG used as its id,
		// and is null when none has been posted.
		return shadowOf(manager).getNotification(BatchDownloadManager.TAG.hashCode());
	}

	private static String text(Notification notification) {
		// Returns null when there is no notification, so waitFor conditions can compare it safely.
		// A missing EXTRA_TEXT becomes the string "null".
		return notification == null ? null : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
	}
}
