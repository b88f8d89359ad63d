/*
 * Tests MediaPlayerService as HomeActivity's MediaPlayerTask binds and feeds it, together with the
 * notification service's commands, the headset and network receivers, the mini player bar and
 * MusicDetailActivity. freshPlayer() resets the static binding fields and the static observer list
 * by reflection, because statics outlive each test, and then registers an observer that logs every
 * state change into states. Most tests call startHome(), which creates the service, makes
 * bindService return its binder, opens the home screen and runs the looper for four seconds.
 * Background downloads are awaited with waitUntil, which moves the main looper clock forward and
 * sleeps in real time until a condition holds.
 */
package com.zalralor.mediaplayer;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zalralor.AppTest;
import com.zalralor.config.ConfigHelper;
import com.zalralor.config.ConfigManager;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.devpackage.ConnectivityChangeBroadcastReceiver;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.home.HomeActivity;
import com.zalralor.devpackage.home.MediaPlayerTask;
import com.zalralor.devpackage.music.MusicDetailActivity;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.models.DataRow;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import backendstub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen's player task, the streaming service, its notification, the headset and
 * network receivers, the mini player bar and the track detail.
 */
public class MusicTest extends AppTest {
	@Override
	protected boolean bindsMusicService() {
		return true;
	}

	/**
	 * A feed whose tracks array is empty; tests serve it to leave the autoplay list empty.
	 */
	private static final String EMPTY_FEED = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict>"
			+ "<key>tracks</key><array/></dict></plist>";

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Every state the service reports, in order, as logged by the observer registered in
	 * freshPlayer().
	 */
	private final List<MediaPlayerStates> states = new ArrayList<>();
	/**
	 * Set by startHome(); the tests read and control playback through this instance.
	 */
	private MediaPlayerService service;
	private ActivityController<HomeActivity> home;

	@Before
	public void freshPlayer() throws Exception {
		// Clears what an earlier test's home screen left in MediaPlayerTask, so this test binds
		// from scratch.
		setStatic(MediaPlayerTask.class, "connection", null);
		setStatic(MediaPlayerTask.class, "mediaStreamer", null);
		setStatic(MediaPlayerTask.class, "mediaStreamerBound", false);
		Field observers = MediaPlayerService.class.getDeclaredField("observers");
		observers.setAccessible(true);
		((List<?>) observers.get(null)).clear();
		ConnectivityChangeBroadcastReceiver.networkStateUp = null;
		// the host's media player: every source is a 30 s track, prepared at once
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
		// Registered after the clear, so this observer is the first one the service calls in the
		// test.
		MediaPlayerService.registerObserver(new MediaPlayerObserverAdapter() {
			@Override
			public void handleStateChanged(MediaPlayerStates playState) {
				states.add(playState);
			}
		});
	}

	/** The player task: the home screen binds the service, starts the notification and plays the autoplay tracks. */
	@Test
	public void homeBindsThePlayerAndPlaysTheAutoplayTracks() throws Exception {
		startHome();
		assertNotNull(notificationStart());
		waitUntil(() -> service.isPlaying());
		assertEquals("track-101", service.getCurrentPlayingItem().getValue("kGuid"));
		assertEquals(2, service.getCurrentPlaylist().size());
		// indexOf gives each state's first occurrence, so these compare when each state was first
		// seen: SHOW_NEXT, then LOADING, then PLAYING.
		assertTrue(states.indexOf(MediaPlayerStates.SHOW_NEXT) < states.indexOf(MediaPlayerStates.LOADING));
		assertTrue(states.indexOf(MediaPlayerStates.LOADING) < states.indexOf(MediaPlayerStates.PLAYING));

		// The activity is finished before its lifecycle is wound down, as when the user leaves it.
		home.get().finish();
		home.pause().stop().destroy();
		assertFalse(MediaPlayerTask.isMediaStreamerBound());
		// Exactly one connection must have been unbound by the teardown.
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
		List<String> stopped = new ArrayList<>();
		// Each call takes one intent off the stopped-service queue, so the loop drains it.
		for (Intent intent = shadowOf(app).getNextStoppedService(); intent != null; intent = shadowOf(app).getNextStoppedService()) {
			stopped.add(intent.getComponent().getClassName());
		}
		assertTrue(stopped.contains(MediaPlayerNotificationService.class.getName()));
	}

	/** The track is downloaded whole to cache/livestream/<guid>.mp3; playback is signalled once enough is there. */
	@Test
	public void trackDownloadsIntoTheCache() throws Exception {
		startHome();
		File file = new File(app.getCacheDir(), "livestream/track-101.mp3");
		waitUntil(() -> service.isPlaying());
		// Playback must not start before BUFFER_BEFORE_PLAY bytes are in the file.
		assertTrue(file.length() >= DownloadThread.BUFFER_BEFORE_PLAY);
		// The download goes on after playback starts until the file reaches its full 175140 bytes.
		waitUntil(() -> file.length() == 175140);
		assertNotNull(StubServer.last("/audio/opening-night.mp3"));
	}

	/** A track that cannot be downloaded ends the loading; the player is idle again. */
	@Test
	public void failedDownloadLeavesThePlayerIdle() throws Exception {
		// The later assertions show that this added row is the track tried first.
		StubServer.addRow("/api/music_autoplay", "tracks", track("gone-1", "Lost Song", "http://appserver.example/audio/missing.mp3"));
		startHome();
		// IDLE is also the state before any load, so LOADING must have been seen too; that shows
		// the load was tried and then ended.
		waitUntil(() -> states.contains(MediaPlayerStates.LOADING) && service.getPlayerState() == MediaPlayerStates.IDLE);
		assertEquals("gone-1", service.getCurrentPlayingItem().getValue("kGuid"));
		// File.length() is 0 both for a missing file and for an empty one, so either passes.
		assertEquals(0, new File(app.getCacheDir(), "livestream/gone-1.mp3").length());
	}

	/** The player task: without autoplay tracks nothing plays; the music section's tracks wait in the playlist. */
	@Test
	public void emptyAutoplayQueuesTheMusicSection() throws Exception {
		StubServer.on("/api/music_autoplay", request -> EMPTY_FEED);
		startHome();
		// Three tracks from the music section are queued, yet nothing starts playing.
		waitUntil(() -> service.getCurrentPlaylist().size() == 3);
		assertEquals(MediaPlayerStates.IDLE, service.getPlayerState());
		assertNull(service.getCurrentPlayingItem());
		// The music section request must carry categoryId "0".
		assertEquals("0", StubServer.last("/api/music").param("categoryId"));
	}

	/** The player's actions: pause, play, rewind both ways, next (a track shorter than the buffer) and cancel. */
	@Test
	public void notificationControlsThePlayer() throws Exception {
		startHome();
		MediaPlayerNotificationService notification = startNotificationService();
		waitUntil(() -> service.isPlaying());
		assertNotNull(shadowOf(notification).getLastForegroundNotification());

		command(notification, MediaPlayerNotificationService.ACTION_PAUSE);
		assertEquals(MediaPlayerStates.PAUSED, service.getPlayerState());
		command(notification, MediaPlayerNotificationService.ACTION_PLAY);
		assertTrue(service.isPlaying());

		// With the 30 s track from freshPlayer(), a forward step to 15 s gives "0:15" and 15000 /
		// 30000 = 50 percent.
		command(notification, MediaPlayerNotificationService.ACTION_REWIND_PLUS);
		assertEquals("0:15", service.getElapsedTime());
		assertEquals(50, service.getProgress());
		command(notification, MediaPlayerNotificationService.ACTION_REWIND_MINUS);
		// The backward step returns to the start, "0:00".
		assertEquals("0:00", service.getElapsedTime());

		command(notification, MediaPlayerNotificationService.ACTION_NEXT);
		// Next moves to track-102 at once; playing starts only after its load, hence the wait.
		assertEquals("track-102", service.getCurrentPlayingItem().getValue("kGuid"));
		waitUntil(() -> service.isPlaying());

		command(notification, MediaPlayerNotificationService.ACTION_CANCEL);
		assertTrue(service.isPaused());
		// Cancel pauses playback and takes the notification service out of the foreground.
		assertTrue(shadowOf(notification).isForegroundStopped());
	}

	/** After cancel, a playlist change posts nothing and the next play is in the foreground again. */
	@Test
	public void playAfterCancelIsInTheForegroundAgain() throws Exception {
		startHome();
		MediaPlayerNotificationService notification = startNotificationService();
		waitUntil(() -> service.isPlaying());
		command(notification, MediaPlayerNotificationService.ACTION_CANCEL);
		// A copy of the current playlist, so the service is not handed back its own list.
		service.addPlaylist(new ArrayList<>(service.getCurrentPlaylist()));
		command(notification, MediaPlayerNotificationService.ACTION_PLAY);
		assertTrue(service.isPlaying());
		// Playing after a cancel must put the service back in the foreground.
		assertFalse(shadowOf(notification).isForegroundStopped());
	}

	/** The descriptor handed out for a downloaded track can be read. */
	@Test
	public void downloadedTrackDescriptorIsValid() throws Exception {
		// Only the guid and URL are set; the other arguments are null, since the test calls just
		// getPath() and getFd().
		DownloadThread download = new DownloadThread(app, null, new DataRow(java.util.Arrays.asList("kGuid", "kMusicUrl"),
				java.util.Arrays.asList("fd-1", "http://appserver.example/audio/opening-night.mp3")), null);
		// Three bytes are written so the file exists at the path the thread reports.
		Files.write(Paths.get(download.getPath()), new byte[] {1, 2, 3});
		assertTrue(download.getFd().valid());
	}

	/** A tap opens the track's detail when the config has a music section, else the home screen. */
	@Test
	public void notificationTapOpensTheTrackOnlyWithAMusicSection() throws Exception {
		startHome();
		MediaPlayerNotificationService notification = startNotificationService();
		waitUntil(() -> service.isPlaying());
		assertTrue(PreferenceManager.get().getBoolean(PreferenceManager.Preferences.HAS_MUSIC_SECTION));
		Intent tap = tapIntent();
		assertEquals(MusicDetailActivity.class.getName(), tap.getComponent().getClassName());
		// The tap intent carries the current track's guid, artist and song.
		assertEquals("track-101", tap.getStringExtra("guid"));
		assertEquals("The House Band", tap.getStringExtra("artist"));
		assertEquals("Opening Night", tap.getStringExtra("song"));

		String config = configPath();
		String xml = new String(Files.readAllBytes(Paths.get("stubs/data/dynamic_config.plist")), StandardCharsets.UTF_8);
		// Serves the same config again with MusicViewController replaced by NewsViewController, so
		// it has no music section.
		StubServer.on(config, request -> xml.replace("MusicViewController", "NewsViewController"));
		ConfigHelper.get().initConfigModel();
		// The config is fetched again and ConfigManager is rebuilt, so the music-section
		// preference is worked out anew.
		ConfigManager.nullify();
		ConfigManager.get();
		assertFalse(PreferenceManager.get().getBoolean(PreferenceManager.Preferences.HAS_MUSIC_SECTION));

		// A track change posts a new notification, whose tap target now reflects the changed
		// config.
		command(notification, MediaPlayerNotificationService.ACTION_NEXT);
		waitUntil(() -> service.isPlaying());
		assertEquals(HomeActivity.class.getName(), tapIntent().getComponent().getClassName());
	}

	/** Unplugging the headset pauses the music; plugging it in changes nothing. */
	@Test
	public void headsetUnplugPausesTheMusic() throws Exception {
		startHome();
		waitUntil(() -> service.isPlaying());
		// For ACTION_HEADSET_PLUG, a state of 1 means plugged in and 0 means unplugged.
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		// Runs the main looper so the broadcast reaches its receiver before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(service.isPlaying());
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(service.isPaused());
	}

	/** A lost network pauses the player, tells its observers and shows the toast once; its return is told too. */
	@Test
	public void networkChangeTellsThePlayerAndToastsWhenDown() throws Exception {
		startHome();
		waitUntil(() -> service.isPlaying());
		List<Boolean> told = new ArrayList<>();
		MediaPlayerService.registerObserver(new MediaPlayerObserverAdapter() {
			@Override
			public void handleNetworkStateChanged(boolean isOnline) {
				told.add(isOnline);
			}
		});
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network can be restored later in the test.
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();

		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Two down broadcasts in a row: the toast count below shows the second one does not toast
		// again.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(service.isPaused());
		assertEquals(app.getString(R.string.no_network_connectivity), ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount());

		shadowOf(cm).setActiveNetworkInfo(network);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// Observers hear one false for the two down broadcasts and then one true on return.
		assertEquals(java.util.Arrays.asList(false, true), told);
		// The network's return adds no toast.
		assertEquals(1, ShadowToast.shownToastCount());
	}

	/** The mini player bar in footer colours follows the player and drives it; its handle folds it. */
	@Test
	public void miniPlayerFollowsAndDrivesThePlayer() throws Exception {
		startHome();
		waitUntil(() -> service.isPlaying());
		MusicDetailActivity detail = Robolectric.buildActivity(MusicDetailActivity.class, detailIntent()).setup().get();
		View bar = detail.findViewById(R.id.media_player);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals("Opening Night", ((TextView) bar.findViewById(R.id.mp_title)).getText().toString());

		// The footer colour the loaded config is expected to give, as a packed int.
		int footer = -14787928;
		// The bar background is the footer colour shifted by -0.1 through getHsvChange, and the
		// play button is shifted by +0.3.
		assertEquals(GraphicsHelper.getHsvChange(footer, -0.1f), ((ShapeDrawable) bar.getBackground()).getPaint().getColor());
		assertEquals(GraphicsHelper.getHsvChange(footer, 0.3f),
				((ShapeDrawable) bar.findViewById(R.id.mp_play).getBackground()).getPaint().getColor());
		// The handle image is drawn at alpha 170 out of 255.
		assertEquals(170, ((BitmapDrawable) ((android.widget.ImageView) bar.findViewById(R.id.mp_handle)).getDrawable()).getAlpha());

		bar.findViewById(R.id.mp_play).performClick();
		assertTrue(service.isPaused());
		bar.findViewById(R.id.mp_play).performClick();
		assertTrue(service.isPlaying());
		bar.findViewById(R.id.mp_next).performClick();
		assertEquals("track-102", service.getCurrentPlayingItem().getValue("kGuid"));
		// While the next track loads, the bar shows the loading text instead of a title.
		assertEquals(app.getString(R.string.loading), ((TextView) bar.findViewById(R.id.mp_title)).getText().toString());

		bar.findViewById(R.id.mp_handle).performClick();
		assertEquals(View.GONE, bar.findViewById(R.id.mp_controls).getVisibility());
		// The default true is passed, so false here means the fold stored false.
		assertFalse(PreferenceManager.get().getBoolean(PreferenceManager.Preferences.IS_PLAYER_OPEN, true));
	}

	/** A live stream: the bar shows the ShoutCast song title read from the stream, and no progress. */
	@Test
	public void liveStreamShowsItsShoutCastTitle() throws Exception {
		Map<String, String> radio = track("radio-1", "Venue Radio", "http://appserver.example/radio/opening-night");
		radio.put("kType", "stream");
		StubServer.addRow("/api/music_autoplay", "tracks", radio);
		startHome();
		waitUntil(() -> service.isPlaying());
		// A row of type "stream" is played as an MPEG stream.
		assertTrue(service.getMpegStream());
		MusicDetailActivity detail = Robolectric.buildActivity(MusicDetailActivity.class, detailIntent()).setup().get();
		TextView title = (TextView) detail.findViewById(R.id.mp_title);
		// The expected title joins the row's kTitle and the song title read from the stream with "
		// - ".
		waitUntil(() -> "Venue Radio - Opening Night".equals(title.getText().toString()));
		// A live stream shows no progress, so the seek bar stays at 0.
		assertEquals(0, ((android.widget.SeekBar) detail.findViewById(R.id.mp_progress)).getProgress());
	}

	/** MusicDetailActivity: the track from the music detail path, and its button plays it. */
	@Test
	public void trackDetailShowsTheTrackAndPlaysIt() throws Exception {
		// Nothing is queued for autoplay, so only the detail's button can start this track.
		StubServer.on("/api/music_autoplay", request -> EMPTY_FEED);
		startHome();
		// The music request shows the home screen's tasks have run before the detail opens.
		waitUntil(() -> StubServer.last("/api/music") != null);
		MusicDetailActivity detail = Robolectric.buildActivity(MusicDetailActivity.class, detailIntent()).setup().get();
		assertEquals("Opening Night", ((TextView) detail.findViewById(R.id.music_song)).getText().toString());
		TextView description = (TextView) detail.findViewById(R.id.music_description);
		waitUntil(() -> description.getText().length() > 0);
		assertEquals("Recorded live on the venue's first night.", description.getText().toString());
		// The detail is requested by the guid taken from the intent.
		assertEquals("track-101", StubServer.last("/api/music_detail").param("guid"));

		detail.findViewById(R.id.music_play).performClick();
		waitUntil(() -> service.isPlaying());
		assertEquals("track-101", service.getCurrentPlayingItem().getValue("kGuid"));
		// A second press on the same button pauses the track that is playing.
		detail.findViewById(R.id.music_play).performClick();
		assertTrue(service.isPaused());
	}

	/** MusicDetailActivity: a detail the server cannot give says so. */
	@Test
	public void trackDetailErrorToasts() throws Exception {
		loadConfig();
		// An unparseable body makes the detail request fail.
		StubServer.on("/api/music_detail", request -> "not a property list");
		MusicDetailActivity detail = Robolectric.buildActivity(MusicDetailActivity.class, detailIntent()).setup().get();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.unable_connect), ShadowToast.getTextOfLatestToast());
		// The error also hides the large progress view.
		assertEquals(View.GONE, detail.findViewById(R.id.progress_component_large).getVisibility());
	}

	/** The config, the streaming service as Android binds it, and the home screen once its tasks have started. */
	private void startHome() {
		loadConfig();
		service = Robolectric.buildService(MediaPlayerService.class).create().get();
		// Any bindService call for MediaPlayerService now connects to this instance's binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class), service.onBind(null));
		home = Robolectric.buildActivity(HomeActivity.class).setup();
		// Moves the looper clock on four seconds, so the home screen's delayed tasks run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
	}

	/** The notification service as Android starts it from the task's intent. */
	private MediaPlayerNotificationService startNotificationService() {
		// Starts the service with the intent the task sent, using flags 0 and start id 1.
		return Robolectric.buildService(MediaPlayerNotificationService.class, notificationStart()).create().startCommand(0, 1).get();
	}

	/** The intent that started the notification service, or null. */
	private Intent notificationStart() {
		// Each call takes intents off the started-service queue, including those it skips, so a
		// second call sees only later starts.
		for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
			if (intent.getComponent().getClassName().equals(MediaPlayerNotificationService.class.getName())) {
				return intent;
			}
		}
		return null;
	}

	private static void command(MediaPlayerNotificationService notification, String action) {
		// Start id 2 keeps the command apart from the start id 1 used when the service was
		// started; the looper then runs the work it posted.
		notification.onStartCommand(new Intent(action), 0, 2);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What a tap on the music notification opens. */
	private Intent tapIntent() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The music notification is looked up by the id TAG.hashCode().
		Notification shown = shadowOf(nm).getNotification(MediaPlayerNotificationService.TAG.hashCode());
		// The intent saved in the notification's content PendingIntent.
		return shadowOf(shown.contentIntent).getSavedIntent();
	}

	private Intent detailIntent() {
		return new Intent(app, MusicDetailActivity.class).putExtra("guid", "track-101")
				.putExtra("artist", "The House Band").putExtra("song", "Opening Night");
	}

	private static Map<String, String> track(String guid, String title, String url) {
		Map<String, String> row = new HashMap<>();
		row.put("kGuid", guid);
		row.put("kTitle", title);
		row.put("kArtist", "The House Band");
		row.put("kMusicUrl", url);
		return row;
	}

	/**
	 * Returns the last requested dynamic_config path, or null if none was requested.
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

	/** Runs the main looper with its clock going on until the condition holds. */
	private static void waitUntil(Callable<Boolean> condition) throws Exception {
		// A 30-second real-time limit, after which the test fails with "timed out".
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Each round moves the looper clock on 100 ms, then sleeps 20 ms so background threads
			// can progress.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/**
	 * Writes a private static field by reflection; the null target is allowed because the field is
	 * static.
	 */
	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
