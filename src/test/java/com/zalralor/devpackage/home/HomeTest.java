/*
 * Tests HomeActivity against a config and data answered by StubServer. It covers the sections grid
 * and where each section leads, the picture gallery and the slideshow, and the extras a push can
 * carry. It also covers the stored open time, the delayed home tasks and their loading dialog, the
 * event bus after destroy, back, and a second launcher start. Time moves only through idle(),
 * which steps the main looper 500 ms at a time. Dialogs are found through ShadowDialog's list of
 * shown dialogs, which ShadowDialog.reset clears between two screens in one test.
 */
package com.zalralor.devpackage.home;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.zalralor.AppTest;
import com.zalralor.constants.AppSections;
import com.zalralor.devpackage.NotificationServicePopupActivity;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.WebActivity;
import com.zalralor.devpackage.events.EventsListActivity;
import com.zalralor.devpackage.locations.LocationsListActivity;
import com.zalralor.devpackage.mailinglist.MailingListActivity;
import com.zalralor.devpackage.user.UserAccountActivity;
import com.zalralor.helpers.EventResult;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Strings;
import com.zalralor.views.InfiniteGallery;
import com.zalralor.views.PageControl;
import com.zalralor.views.ScaledImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backendstub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {
	/**
	 * The application serves as the context for the intents each test builds.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Home UI: one launcher button per section that opens a screen; a url tab opens the browser, a controller its screen. */
	@Test
	public void sectionsOfTheConfigOpenTheirScreens() throws Exception {
		HomeActivity home = openHome(new Intent(app, HomeActivity.class));

		assertNotNull(home.findViewById(R.id.signal360_container));
		GridView sections = (GridView) home.findViewById(R.id.home_sections);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < sections.getAdapter().getCount(); i++) {
			// getView with a null convert view builds each cell from the adapter, so every name is
			// read even if the grid has not laid out all its children.
			names.add(((TextView) sections.getAdapter().getView(i, null, sections).findViewById(R.id.section_name)).getText().toString());
		}
		// The click positions below follow this list: 0 Events, 2 Locations, 8 Account, 11 Mailing
		// list, 12 About.
		assertEquals(Arrays.asList("Events", "Attendees", "Locations", "Speakers", "Exhibitors", "News", "Team", "Standings",
				"Account", "Activity", "Links", "Mailing list", "About"), names);

		// performItemClick takes a view, a position and an id; no view is needed to start the
		// section's screen.
		sections.performItemClick(null, 0, 0);
		assertEquals(EventsListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		sections.performItemClick(null, 2, 2);
		Intent locations = shadowOf(home).getNextStartedActivity();
		assertEquals(LocationsListActivity.class.getName(), locations.getComponent().getClassName());
		// The locations screen gets the home image url as an extra.
		assertEquals("http://appserver.example/img/home_wide.png", locations.getStringExtra("image_url"));
		sections.performItemClick(null, 8, 8);
		assertEquals(UserAccountActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		sections.performItemClick(null, 11, 11);
		Intent mailingList = shadowOf(home).getNextStartedActivity();
		assertEquals(MailingListActivity.class.getName(), mailingList.getComponent().getClassName());
		assertEquals("Mailing list", mailingList.getStringExtra("title"));
		sections.performItemClick(null, 12, 12);
		Intent about = shadowOf(home).getNextStartedActivity();
		// The About section is a url, so it opens WebActivity with that url.
		assertEquals(WebActivity.class.getName(), about.getComponent().getClassName());
		assertEquals("http://appserver.example/pages/about.html", about.getStringExtra("url"));
	}

	/** The home pictures for this screen in the endless gallery with page dots; the modal shows once; the next load shows the new pictures. */
	@Test
	public void homePicturesInEndlessGalleryAndModalShownOnce() throws Exception {
		HomeActivity home = openHome(new Intent(app, HomeActivity.class));
		ViewGroup container = (ViewGroup) home.findViewById(R.id.home_gallery_container);
		// The gallery is added only after the pictures load, so the test waits for the container's
		// first child.
		waitFor(() -> container.getChildCount() > 0);
		InfiniteGallery gallery = (InfiniteGallery) container.getChildAt(0);
		PageControl dots = (PageControl) home.findViewById(R.id.home_page_control);
		assertEquals(View.VISIBLE, dots.getVisibility());
		// One dot per picture, so the stub serves two pictures.
		assertEquals(2, dots.getChildCount());
		// The endless gallery maps positions onto picture indexes by wrapping around: start gives
		// 0, start + 1 gives 1, and start + 2 wraps back to 0.
		int start = gallery.getSelectedItemPosition();
		assertEquals(0, gallery.getAdapter().getItem(start));
		assertEquals(1, gallery.getAdapter().getItem(start + 1));
		assertEquals(0, gallery.getAdapter().getItem(start + 2));

		// The first dot's background is taken as the active drawable; after moving to the next
		// picture, that same object must sit on dot 1, which assertSame checks.
		android.graphics.drawable.Drawable active = dot(dots, 0).getBackground();
		gallery.setSelection(start + 1);
		idle(Duration.ofSeconds(1));
		assertSame(active, dot(dots, 1).getBackground());
		assertNotSame(active, dot(dots, 0).getBackground());

		// Polls up to 40 times at 500 ms each, so up to 20 s of looper time, for the modal to
		// appear.
		for (int i = 0; i < 40 && modal() == null; i++) {
			idle(Duration.ofMillis(500));
		}
		assertTrue(modal().isShowing());
		modal().dismiss();
		// Reset so that modal() afterwards sees only dialogs shown by the second home.
		ShadowDialog.reset();
		Map<String, String> photo = new HashMap<>();
		photo.put("kPlatform", "all");
		photo.put("kOneX", "http://appserver.example/img/photo.png");
		// Adds a third row to the "photos" list of /api/home_pictures, for every platform.
		StubServer.addRow("/api/home_pictures", "photos", photo);
		HomeActivity again = openHome(new Intent(app, HomeActivity.class));
		// Three dots show that the second load used the new picture list.
		waitFor(() -> ((PageControl) again.findViewById(R.id.home_page_control)).getChildCount() == 3);
		idle(Duration.ofSeconds(5));
		// After 5 s more, no modal means it is not shown a second time.
		assertNull(modal());
	}

	/** The slideshow style shows the pictures one at a time, without dots. */
	@Test
	public void slideshowStyleShowsOnePictureAtATime() throws Exception {
		String xml = new String(Files.readAllBytes(new File("stubs/data/dynamic_config.plist").toPath()), StandardCharsets.UTF_8);
		// A fixed uuid lets the test build the config path ahead of time.
		PreferenceManager.get().setString(PreferenceManager.Preferences.DEVICE_UUID, "test-uuid");
		StubServer.on("/api/dynamic_config/754/test-uuid_754/" + Strings.md5("test-uuid_754", "ZalraLorApp"),
				request -> xml.replace("<key>kHomeViewStyle</key><string>default</string>", "<key>kHomeViewStyle</key><string>kSlideshow</string>"));
		HomeActivity home = openHome(new Intent(app, HomeActivity.class));
		ViewGroup container = (ViewGroup) home.findViewById(R.id.home_gallery_container);
		waitFor(() -> container.getChildCount() > 0);
		// In slideshow style the container holds a ScaledImageView instead of an InfiniteGallery.
		assertTrue(container.getChildAt(0) instanceof ScaledImageView);
		assertEquals(View.GONE, home.findViewById(R.id.home_page_control).getVisibility());
	}

	/** The "action" extra of a push opens its link, from the recent-activity section. */
	@Test
	public void actionExtraOpensItsLink() throws Exception {
		loadConfig();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
				new Intent(app, HomeActivity.class).putExtra("action", "http://appserver.example/pages/about.html")).setup().get();
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("http://appserver.example/pages/about.html", opened.getStringExtra("url"));
		// The "initiator" extra names the recent-activity section as where the link was opened
		// from.
		assertEquals(AppSections.RECENT_ACTIVITY, opened.getStringExtra("initiator"));
	}

	/** A campaign push ("queueId") opens the popup with the push's extras, at start and when home is already open. */
	@Test
	public void campaignPushOpensThePopup() throws Exception {
		loadConfig();
		Intent push = new Intent(app, HomeActivity.class).putExtra("queueId", "q1").putExtra("message", "Doors open at 7");
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, push).setup();
		Intent popup = shadowOf(home.get()).getNextStartedActivity();
		assertEquals(NotificationServicePopupActivity.class.getName(), popup.getComponent().getClassName());
		// The same push delivered to an open home through newIntent starts the popup again.
		home.newIntent(push);
		assertEquals("Doors open at 7", shadowOf(home.get()).getNextStartedActivity().getStringExtra("message"));

		// The popup is built from the intent home started, so the message shown is the one home
		// passed on.
		NotificationServicePopupActivity shown = Robolectric.buildActivity(NotificationServicePopupActivity.class, popup).setup().get();
		assertEquals("Doors open at 7", ((TextView) shown.findViewById(R.id.popup_message)).getText().toString());
		shown.findViewById(R.id.popup_ok).performClick();
		assertTrue(shown.isFinishing());
	}

	/** The home screen stores its opening time. */
	@Test
	public void homeStoresItsOpenTime() {
		loadConfig();
		// Taken before setup, so any time stored during setup is at least this value.
		long before = System.currentTimeMillis();
		Robolectric.buildActivity(HomeActivity.class).setup();
		assertTrue(PreferenceManager.get().getLong("clicked_time") >= before);
	}

	/** First run shows "loading"; the home tasks start after 4 s, the ordered ones 5 s later, closing it. */
	@Test
	public void homeTasksStartLaterAndLoadingDialogShowsOnFirstRunOnly() throws Exception {
		loadConfig();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertTrue(loading().isShowing());
		// The launcher view is not there until the home tasks run after 4 s.
		assertNull(home.findViewById(R.id.home_launcher));
		idle(Duration.ofSeconds(4));
		assertNotNull(home.findViewById(R.id.home_launcher));
		idle(Duration.ofSeconds(5));
		assertFalse(loading().isShowing());
		// The photos are fetched later, so 15 s more are idled before checking their flag.
		idle(Duration.ofSeconds(15));
		assertTrue(PreferenceManager.get().getBoolean("homePhotosRetrieved"));

		ShadowDialog.reset();
		Robolectric.buildActivity(HomeActivity.class).setup();
		// A null dialog also counts as not showing, since the second home may not create one at
		// all.
		assertFalse(loading() != null && loading().isShowing());
	}

	/** Once home is destroyed, a prompt's answer on the app-wide bus no longer reaches it. */
	@Test
	public void destroyedHomeIgnoresTheBus() {
		loadConfig();
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		// mSubject is the bus the prompts answer on; a push "no" landing while home is alive sets
		// declined_push.
		home.get().mSubject.onNext(new EventResult(HomeActivity.CLICK_ID_PUSH_NEGATIVE));
		assertTrue(PreferenceManager.get().getBoolean("declined_push"));

		home.pause().stop().destroy();
		// After destroy, the offline-mode "no" must not reach home, so its flag stays false.
		home.get().mSubject.onNext(new EventResult(HomeActivity.CLICK_ID_OFFLINE_MODE_NEGATIVE));
		assertFalse(PreferenceManager.get().getBoolean("userPromptedForBatchDownload"));
	}

	/** In MoroConnect mode back closes home. */
	@Test
	public void backClosesHomeInMultiAppMode() {
		loadConfig();
		// The is_moro_connect preference turns on MoroConnect mode before home is built.
		PreferenceManager.get().setBoolean("is_moro_connect", true);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	/** A launcher start on top of a running task closes the extra home. */
	@Test
	public void duplicateLauncherStartCloses() {
		loadConfig();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, HomeActivity.class);
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, launcher);
		// Marked as not the task root before create, so onCreate sees a launcher start on top of a
		// running task.
		shadowOf(home.get()).setIsTaskRoot(false);
		home.create();
		assertTrue(home.get().isFinishing());
	}

	// ---------------------------------------------------------------------------------------------

	/** Home with the config fetched, once its tasks have built the screen. */
	private HomeActivity openHome(Intent intent) throws Exception {
		loadConfig();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
		// 4 s is when the home tasks build the screen.
		idle(Duration.ofSeconds(4));
		return home;
	}

	private static void idle(Duration duration) throws Exception {
		// Steps in 500 ms slices and rounds up, so 1200 ms runs three slices for 1500 ms; the 20
		// ms sleep gives other threads time to post their results.
		for (long ms = 0; ms < duration.toMillis(); ms += 500) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Thread.sleep(20);
		}
	}

	private static View dot(PageControl dots, int page) {
		// Each dot is a ViewGroup whose first child carries the background that marks the active
		// page.
		return ((ViewGroup) dots.getChildAt(page)).getChildAt(0);
	}

	private static ActionModalDialog modal() {
		// Returns the first ActionModalDialog in ShadowDialog's list, or null if there is none.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ActionModalDialog) {
				return (ActionModalDialog) dialog;
			}
		}
		return null;
	}

	private static ProgressDialog loading() {
		// Same lookup as modal(), for the loading ProgressDialog.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ProgressDialog) {
				return (ProgressDialog) dialog;
			}
		}
		return null;
	}
}
