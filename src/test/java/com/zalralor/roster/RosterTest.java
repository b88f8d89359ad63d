/*
 * Robolectric tests drive the roster, player detail, photo and standings screens, and the
 * DataRepository behind them, against StubServer routes. The tests read the views each screen
 * builds. Screens that load in the background are polled with waitFor until their lists or tables
 * fill in. The failure tests swap a route's reply for a body that is not a property list, then
 * check the toast and the hidden spinner. closeBeforeFailure checks that a failure arriving after
 * a screen is destroyed throws nothing on the main looper.
 */
package com.zalralor.roster;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.zalralor.AppTest;
import com.zalralor.app_754.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.PhotoViewActivity;
import com.zalralor.devpackage.roster.RosterActivity;
import com.zalralor.devpackage.roster.player.detail.PlayerDetailActivity;
import com.zalralor.devpackage.roster.player.detail.info.PlayerInfoFragment;
import com.zalralor.devpackage.standings.StandingsActivity;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.model.client.Coach;
import com.zalralor.model.client.Player;
import com.zalralor.model.client.Table;
import com.zalralor.model.mapper.StatisticsMapper;
import com.zalralor.model.server.ServerTable;
import com.zalralor.source.DataRepository;
import com.zalralor.source.LocalDataSource;
import com.zalralor.source.NetworkDataSource;
import com.zalralor.views.TableView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backendstub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RosterTest extends AppTest {

	@Before
	public void config() {
		loadConfig();
	}

	/**
	 * toBlocking().first() blocks until the first list is emitted. Element 0 is the player with
	 * last name "Quillan", and the detail screen built from it reports guid "p1".
	 */
	private static Player player() {
		return new DataRepository(new NetworkDataSource(), new LocalDataSource()).getPlayers("754").toBlocking().first().get(0);
	}

	private static PlayerDetailActivity playerScreen() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerDetailActivity.class);
		intent.putExtra("player", player());
		// setup() takes the activity through create, start and resume, so its views exist once
		// this returns.
		return Robolectric.buildActivity(PlayerDetailActivity.class, intent).setup().get();
	}

	/** The texts of a table's cells, row by row. */
	private static List<String> cells(TableView table) {
		TableFixHeaders grid = (TableFixHeaders) table.findViewById(R.id.table);
		List<String> texts = new ArrayList<>();
		// The walk is depth-first in child-index order. The statistics test reads it as six cells
		// per row, with the header first.
		collect(grid, texts);
		return texts;
	}

	/**
	 * A TextView's text is recorded and its children are not visited. Views that are neither a
	 * TextView nor a ViewGroup add nothing.
	 */
	private static void collect(View view, List<String> texts) {
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	private static String title(TableView table) {
		return ((TextView) table.findViewById(R.id.text_title)).getText().toString();
	}

	/** The repository reads players, coaches, statistics and standings from the backend. */
	@Test
	public void repositoryReadsTheSportsFeeds() {
		DataRepository repository = new DataRepository(new NetworkDataSource(), new LocalDataSource());
		// The stub roster for app "754" holds two players.
		ArrayList<Player> players = repository.getPlayers("754").toBlocking().first();
		assertEquals(2, players.size());
		assertEquals("Quillan", players.get(0).getLastName());
		// Info entry 1 is the height row; entry 0 is the number row, as the detail test shows.
		assertEquals("1.70 m", players.get(0).getInfo().get(1).getValue());
		// StubServer.last returns the latest request to a path, so this checks that the app id was
		// sent as the appId parameter.
		assertEquals("754", StubServer.last("/api/roster").param("appId"));

		ArrayList<Coach> coaches = repository.getCoaches("staff").toBlocking().first();
		assertEquals("Head Coach", coaches.get(0).getRole());

		ArrayList<ServerTable> stats = repository.getStatistics("p1").toBlocking().first();
		assertEquals("p1", StubServer.last("/api/athlete_detail").param("guid"));
		// Table 0 of the mapped list is the regular season.
		Table regular = StatisticsMapper.map(stats).get(0);
		assertEquals("Season", regular.getMatrix()[0][0]);
		// Row 3, column 5 is the Total row's PTS cell. The screen shows the same cell as texts 18
		// to 23, since 3 rows of 6 cells come before it.
		assertEquals("37", regular.getMatrix()[3][5]);

		Table pacific = StatisticsMapper.map(repository.getStandings("754").toBlocking().first()).get(0);
		assertEquals("Pacific Division", pacific.getTitle());
		// The standings screen test shows the row these values pick out, Venue FC, with the
		// highlight colour.
		assertEquals(Arrays.asList("1"), pacific.getHighlighted());
		assertEquals("754", StubServer.last("/api/sports_standings").param("appId"));
	}

	/** A feed the backend does not have is an error, not an empty list. */
	@Test(expected = RuntimeException.class)
	public void missingFeedIsAnError() {
		// The replaced route makes parsing fail. The blocking call rethrows the error as a
		// RuntimeException instead of returning an empty list.
		StubServer.on("/api/roster", r -> "not a property list");
		new DataRepository(new NetworkDataSource(), new LocalDataSource()).getPlayers("754").toBlocking().first();
	}

	/** The roster section lists the players; a tap opens the player. */
	@Test
	public void rosterListsPlayersAndOpensOne() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RosterActivity.class);
		intent.putExtra("title", "Team");
		RosterActivity activity = Robolectric.buildActivity(RosterActivity.class, intent).setup().get();
		assertEquals("Team", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
		RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
		// The roster loads off the main thread, so the test polls until both stub players are in
		// the adapter.
		waitFor(() -> list.getAdapter().getItemCount() == 2);
		assertEquals(View.GONE, activity.findViewById(R.id.progress_component_large).getVisibility());
		// RecyclerView makes no row views until it is measured and laid out. The 480x800 box is
		// enough for both rows.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		// Child 1 is the second player, whose id is "p2".
		View row = list.getChildAt(1);
		assertEquals("Tove Brannick", ((TextView) row.findViewById(R.id.text_name)).getText().toString());
		assertEquals("Goalkeeper", ((TextView) row.findViewById(R.id.text_position)).getText().toString());

		row.findViewById(R.id.layout_item).performClick();
		// The shadow records the started intent rather than launching it, so the extras can be
		// read back.
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlayerDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("p2", ((Player) detail.getSerializableExtra("player")).getId());
	}

	/** Without the roster the list says there is no connection. */
	@Test
	public void rosterFailureSaysSo() throws Exception {
		StubServer.on("/api/roster", r -> "not a property list");
		// No title extra is given here; only the failure path is checked.
		RosterActivity activity = Robolectric.buildActivity(RosterActivity.class).setup().get();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(activity.getString(R.string.no_network_connectivity), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, activity.findViewById(R.id.progress_component_large).getVisibility());
	}

	/** Players that fail to load after the roster screen has closed do not crash the app. */
	@Test
	public void rosterFailureAfterClosing() throws Exception {
		closeBeforeFailure(RosterActivity.class, "/api/roster");
	}

	/** Opens the screen, closes it while the backend holds back a failing answer, then lets the answer in. */
	private static void closeBeforeFailure(Class<? extends android.app.Activity> screen, String path) throws Exception {
		// The latch keeps the failing reply back until the screen has been destroyed.
		java.util.concurrent.CountDownLatch closed = new java.util.concurrent.CountDownLatch(1);
		StubServer.on(path, r -> {
			try {
				// An interrupt is swallowed and the failing body is still returned.
				closed.await();
			} catch (InterruptedException e) {
			}
			return "not a property list";
		});
		// Pause, stop and destroy run in lifecycle order before the reply is released.
		Robolectric.buildActivity(screen).setup().pause().stop().destroy();
		closed.countDown();
		// The half-second pause lets the released request finish before the main looper is
		// drained.
		Thread.sleep(500);
		// the main thread's uncaught exceptions end the app on a device
		Thread main = Thread.currentThread();
		Thread.UncaughtExceptionHandler before = main.getUncaughtExceptionHandler();
		List<Throwable> crashes = new ArrayList<>();
		// Exceptions from tasks run while the looper idles are collected here instead of being
		// lost. The finally block restores the old handler so later tests keep it.
		main.setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			org.robolectric.shadows.ShadowLooper.idleMainLooper();
		} finally {
			main.setUncaughtExceptionHandler(before);
		}
		// Comparing with an empty list puts any collected throwables in the failure message.
		assertEquals(new ArrayList<Throwable>(), crashes);
	}

	/** The player's header, info rows and two statistics tables (totals in bold). */
	@Test
	public void playerDetailShowsInfoAndStatistics() throws Exception {
		PlayerDetailActivity activity = playerScreen();
		assertEquals("Dara Quillan", ((TextView) activity.findViewById(R.id.news_title)).getText().toString());
		assertEquals("Dara Quillan", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
		TabPagerAdapter tabs = (TabPagerAdapter) activity.getViewPager().getAdapter();
		// Tab titles are upper-cased, so lookups go through the upper-cased strings. A missing tab
		// gives position -1.
		assertTrue(tabs.getFragmentByTitle(activity.getString(R.string.wall).toUpperCase()) instanceof PlayerInfoFragment);
		assertEquals(-1, tabs.getPositionByTitle(activity.getString(R.string.comments).toUpperCase()));
		assertEquals("p1", activity.getGuid());

		LinearLayout info = (LinearLayout) activity.findViewById(R.id.player_info_container);
		// There are two rows, one for each info entry of the stub player.
		assertEquals(2, info.getChildCount());
		assertEquals("Number", ((TextView) info.getChildAt(0).findViewById(R.id.text_name)).getText().toString());
		assertEquals("9", ((TextView) info.getChildAt(0).findViewById(R.id.text_value)).getText().toString());

		TableView regular = (TableView) activity.findViewById(R.id.table_regular);
		TableView playoff = (TableView) activity.findViewById(R.id.table_playoff);
		// Only the playoff table is waited on before the regular table is read.
		waitFor(() -> cells(playoff).size() > 0);
		// Upper-casing makes the check ignore how the view cases its title.
		assertEquals("REGULAR SEASON", title(regular).toUpperCase());
		assertEquals("PLAYOFFS", title(playoff).toUpperCase());
		List<String> texts = cells(regular);
		assertEquals(Arrays.asList("Season", "Team", "GP", "G", "A", "PTS"), texts.subList(0, 6));
		// The Total row leaves the Team cell blank.
		assertEquals(Arrays.asList("Total", "", "52", "21", "16", "37"), texts.subList(18, 24));
		TableFixHeaders grid = (TableFixHeaders) regular.findViewById(R.id.table);
		// The grid's last child is taken as the Total row's PTS cell.
		TextView totalPoints = (TextView) grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.text_item);
		// Masking with BOLD ignores any other style bits the typeface carries.
		assertEquals(Typeface.BOLD, totalPoints.getTypeface().getStyle() & Typeface.BOLD);
		assertEquals("p1", StubServer.last("/api/athlete_detail").param("guid"));
	}

	/** The header photo opens full screen with its title. */
	@Test
	public void headerPhotoOpensFullScreen() {
		PlayerDetailActivity activity = playerScreen();
		activity.findViewById(R.id.thumbnail_iv).performClick();
		Intent photo = shadowOf(activity).getNextStartedActivity();
		assertEquals(PhotoViewActivity.class.getName(), photo.getComponent().getClassName());
		assertEquals("http://appserver.example/img/player.png", photo.getStringExtra("thumbnail"));
		// The header photo is sent with an empty id extra.
		assertEquals("", photo.getStringExtra("id"));
		// The photo screen is built from the recorded intent, so it gets the same extras the click
		// produced.
		PhotoViewActivity screen = Robolectric.buildActivity(PhotoViewActivity.class, photo).setup().get();
		assertEquals("Dara Quillan", ((TextView) screen.findViewById(R.id.toolbar_title)).getText().toString());
	}

	/** The standings' two tables, the app's team highlighted. */
	@Test
	public void standingsShowTwoTables() throws Exception {
		android.app.Activity from = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		// launch starts the screen from another activity, and the shadow records the intent it
		// uses.
		StandingsActivity.launch(from);
		Intent intent = shadowOf(from).getNextStartedActivity();
		StandingsActivity activity = Robolectric.buildActivity(StandingsActivity.class, intent).setup().get();
		TableView pacific = (TableView) activity.findViewById(R.id.table_pacific_devision);
		TableView western = (TableView) activity.findViewById(R.id.table_western_conference);
		// Standings load in the background. The test waits on the western table before reading
		// both.
		waitFor(() -> cells(western).size() > 0);
		assertEquals(View.GONE, activity.findViewById(R.id.progress_component_large).getVisibility());
		assertEquals("PACIFIC DIVISION", title(pacific).toUpperCase());
		assertEquals("WESTERN CONFERENCE", title(western).toUpperCase());
		// With four cells a row, the first nine texts are the header, the Rovers row and the first
		// cell of Venue FC.
		assertEquals(Arrays.asList("Team", "P", "W", "Pts", "Rovers", "10", "8", "25", "Venue FC"), cells(pacific).subList(0, 9));

		TableFixHeaders grid = (TableFixHeaders) pacific.findViewById(R.id.table);
		// Child 8 is Venue FC's first cell and child 4 is Rovers', following the same four-cell
		// row order.
		View venueFc = grid.getChildAt(8);
		View rovers = grid.getChildAt(4);
		// The highlight colour comes from the theme's K_DELIMITER_COLOR entry.
		int highlight = ThemeManager.get().getColor(R.string.K_DELIMITER_COLOR);
		// The colour sits on the background of the text cell's parent, not on the TextView.
		assertEquals(highlight, ((ColorDrawable) ((View) venueFc.findViewById(R.id.text_item).getParent()).getBackground()).getColor());
		assertTrue(highlight != ((ColorDrawable) ((View) rovers.findViewById(R.id.text_item).getParent()).getBackground()).getColor());
		assertEquals(Typeface.BOLD, ((TextView) venueFc.findViewById(R.id.text_item)).getTypeface().getStyle() & Typeface.BOLD);
	}

	/** Without standings the screen says there is no connection. */
	@Test
	public void standingsFailureSaysSo() throws Exception {
		// The same failing reply as the roster test, on the standings route.
		StubServer.on("/api/sports_standings", r -> "not a property list");
		StandingsActivity activity = Robolectric.buildActivity(StandingsActivity.class).setup().get();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(activity.getString(R.string.no_network_connectivity), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, activity.findViewById(R.id.progress_component_large).getVisibility());
	}

	/** Standings that fail to load after the screen has closed do not crash the app. */
	@Test
	public void standingsFailureAfterClosing() throws Exception {
		// This reuses the roster scenario: the standings route holds its failing reply until the
		// screen is destroyed.
		closeBeforeFailure(StandingsActivity.class, "/api/sports_standings");
	}
}
