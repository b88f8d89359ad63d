/*
 * Tests the item screens and models, each against stub feeds loaded through a freshly loaded
 * config. SectionHelper is checked first, under both values of kItemViewDefault. The list and
 * coverflow activities are then launched through section intents and their taps checked: each tap
 * must start ItemsDetailActivity with the guid and item type. The detail tests build that activity
 * directly and inspect its tab pager. The last two tests read ItemsModel and FeaturesModel
 * straight from their feed URLs, the latter through a callback-based load helper.
 */
package com.zalralor.devpackage.items;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.zalralor.AppTest;
import com.zalralor.TestViews;
import com.zalralor.app_754.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.BaseLinksListActivity;
import com.zalralor.devpackage.comments.CommentsListFragment;
import com.zalralor.devpackage.features.FeaturesModel;
import com.zalralor.devpackage.locations.BookInfoListFragment;
import com.zalralor.devpackage.music.DiscographyCoverflowActivity;
import com.zalralor.devpackage.music.DiscographyListActivity;
import com.zalralor.events.OnDataReadyAdapter;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.helpers.SectionHelper;
import com.zalralor.models.DataRow;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;

import backendstub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ItemsTest extends AppTest {

	@Before
	public void config() {
		// Runs before each test, so every screen and model reads URLs from a config built from the
		// stub plist.
		loadConfig();
	}

	/**
	 * Builds the launch intent a section would use. The controller extra is what the screen turns
	 * into an item type.
	 */
	private static Intent section(Class<?> screen, String controller) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		intent.putExtra("controller", controller);
		intent.putExtra("title", "Section");
		return intent;
	}

	/**
	 * Waits for the feed to fill the adapter, then lays the list out so getChildAt returns real
	 * rows for clicks.
	 */
	private static ListView rows(DirectoryListActivity activity) throws Exception {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter().getCount() > 0);
		TestViews.layOut(list);
		return list;
	}

	/** The config's item view default picks list or coverflow; controllers map to item types. */
	@Test
	public void sectionHelperFollowsTheConfig() throws Exception {
		// The config default is "list", so the coverflow class maps to its list variant and a list
		// class maps to itself.
		assertEquals(DirectoryListActivity.class, SectionHelper.getModeUsedClass(DirectoryCoverflowActivity.class));
		assertEquals(DiscographyListActivity.class, SectionHelper.getModeUsedClass(DiscographyListActivity.class));
		// Controller names map to item types: speakers 5, directory 6, items 1, disc 0, and -1 for
		// a controller with no item type such as news.
		assertEquals(5, SectionHelper.getItemType("SpeakersViewController"));
		assertEquals(6, SectionHelper.getItemType("DirectoryViewController"));
		assertEquals(1, SectionHelper.getItemType("ItemsViewController"));
		assertEquals(0, SectionHelper.getItemType("DiscViewController"));
		assertEquals(-1, SectionHelper.getItemType("NewsViewController"));

		// The stub plist is read from disk and only the kItemViewDefault value is swapped from
		// list to coverflow.
		String plist = new String(Files.readAllBytes(Paths.get("stubs/data/dynamic_config.plist")), StandardCharsets.UTF_8)
				.replace("<key>kItemViewDefault</key><string>list</string>", "<key>kItemViewDefault</key><string>coverflow</string>");
		// The modified plist is served on the exact path the first config load requested, so the
		// reload picks it up.
		StubServer.on(configPath(), r -> plist);
		loadConfig();
		ConfigManager.nullify();
		// With the default now "coverflow", list classes map to their coverflow variants.
		assertEquals(DirectoryCoverflowActivity.class, SectionHelper.getModeUsedClass(DirectoryListActivity.class));
		assertEquals(DiscographyCoverflowActivity.class, SectionHelper.getModeUsedClass(DiscographyListActivity.class));
		assertTrue(SectionHelper.isCoverflowItem(DiscographyCoverflowActivity.class));
		assertFalse(SectionHelper.isCoverflowItem(DirectoryListActivity.class));
	}

	private static String configPath() {
		// Scans the request log for the first config request and returns its full path, query
		// included. It returns null if no config has been requested.
		for (StubServer.Request request : StubServer.requests()) {
			if (request.path.startsWith("/api/dynamic_config")) {
				return request.path;
			}
		}
		return null;
	}

	/** The speakers section lists the speakers (type 5) and a tap opens one with its item type. */
	@Test
	public void speakersListOpensASpeaker() throws Exception {
		DirectoryListActivity activity = Robolectric.buildActivity(DirectoryListActivity.class,
				section(DirectoryListActivity.class, "SpeakersViewController")).setup().get();
		ListView list = rows(activity);
		// The list request carries the speakers item type, 5, as its type parameter.
		assertEquals("5", StubServer.last("/api/items").param("type"));
		assertEquals(2, list.getAdapter().getCount());
		assertNotNull(TestViews.findText(list, "Opening keynote"));

		// Position 0 is the first speaker, so the detail intent must carry speaker-1 and type 5.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(ItemsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("speaker-1", detail.getStringExtra("guid"));
		assertEquals(5, detail.getIntExtra("itemType", -1));
	}

	/** The coverflow variant shows the directory's covers side by side; a cover opens its item. */
	@Test
	public void directoryCoverflowOpensAnItem() throws Exception {
		DirectoryCoverflowActivity activity = Robolectric.buildActivity(DirectoryCoverflowActivity.class,
				section(DirectoryCoverflowActivity.class, "DirectoryViewController")).setup().get();
		RecyclerView covers = (RecyclerView) activity.findViewById(R.id.recycler_view);
		waitFor(() -> covers.getAdapter().getItemCount() > 0);
		// The coverflow screen hides the plain list and shows the recycler of covers instead.
		assertEquals(View.GONE, activity.findViewById(android.R.id.list).getVisibility());
		TestViews.layOut(covers);
		covers.getChildAt(0).performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals("dir-1", detail.getStringExtra("guid"));
		assertEquals(6, detail.getIntExtra("itemType", -1));
	}

	/** The discography lists the records; a record opens as an item of type 0. */
	@Test
	public void discographyOpensARecord() throws Exception {
		DiscographyListActivity activity = Robolectric.buildActivity(DiscographyListActivity.class,
				section(DiscographyListActivity.class, "DiscViewController")).setup().get();
		ListView list = rows(activity);
		assertEquals(2, list.getAdapter().getCount());
		assertNotNull(StubServer.last("/api/discography"));
		// Position 1 is the second record, so the detail intent carries disc-2.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals("disc-2", detail.getStringExtra("guid"));
		assertEquals(0, detail.getIntExtra("itemType", -1));
	}

	/**
	 * Builds the detail screen for a guid and item type. It returns once the pager adapter is set,
	 * which happens only after the detail feed has loaded.
	 */
	private static ItemsDetailActivity detail(String guid, int itemType) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ItemsDetailActivity.class);
		intent.putExtra("guid", guid);
		intent.putExtra("itemType", itemType);
		ItemsDetailActivity activity = Robolectric.buildActivity(ItemsDetailActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		waitFor(() -> pager.getAdapter() != null);
		return activity;
	}

	/** A book shows its extras in the info tab, its comments, and a Buy button to its shops. */
	@Test
	public void bookDetailShowsExtrasCommentsAndBuy() throws Exception {
		ItemsDetailActivity activity = detail("book-1", 1);
		assertEquals("book-1", StubServer.last("/api/items_detail").param("guid"));
		TabPagerAdapter tabs = (TabPagerAdapter) ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter();
		// A book with text gets two tabs: info first, comments second.
		assertEquals(2, tabs.getCount());
		assertTrue(tabs.getItem(0) instanceof BookInfoListFragment);
		assertTrue(tabs.getItem(1) instanceof CommentsListFragment);
		// Fragment views are created later than the adapter, so the info tab's view is polled.
		waitFor(() -> tabs.getItem(0).getView() != null);
		View info = tabs.getItem(0).getView();
		assertNotNull(TestViews.findText(info, "Excerpt"));
		assertNotNull(TestViews.findText(info, "The doors opened in 1975."));
		// Buy is one of the extras but is not listed in the info tab; it is reached through the
		// toolbar button below.
		assertNull(TestViews.findText(info, "Buy"));

		TestViews.toolbarButton(activity, R.string.buy).performClick();
		Intent buy = shadowOf(activity).getNextStartedActivity();
		assertEquals(BaseLinksListActivity.class.getName(), buy.getComponent().getClassName());
		// The links list receives the id of the Buy extra, flux-1, as its data.
		assertEquals("flux-1", buy.getStringExtra("data"));
	}

	/** An item with no text has only its comments, and no tab strip. */
	@Test
	public void itemWithoutTextHasOnlyComments() throws Exception {
		ItemsDetailActivity activity = detail("speaker-2", 5);
		TabPagerAdapter tabs = (TabPagerAdapter) ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter();
		assertEquals(1, tabs.getCount());
		assertTrue(tabs.getItem(0) instanceof CommentsListFragment);
		// With a single tab the tab strip is hidden.
		assertEquals(View.GONE, ((TabLayout) activity.findViewById(R.id.tabs)).getVisibility());
	}

	/** The model's extras are the items' K_EXTRAS rows, as the detail reads them. */
	@Test
	public void itemsModelGathersTheExtras() throws Exception {
		ItemsModel model = new ItemsModel(ConfigManager.get().getItemsDetailUrl("book-1"));
		// The data is read right after construction, so this constructor has already loaded the
		// feed.
		DataRow book = model.getFirst();
		// The extras are exactly the book's K_EXTRAS children, three in the stub.
		assertEquals(3, model.getExtras().size());
		assertEquals(book.getChildren(R.string.K_EXTRAS), model.getExtras());
		// Looks up the "id" value of the extra section titled "Buy", which is the same flux-1 the
		// Buy button passes on.
		assertEquals("flux-1", BookInfoListFragment.getValueForExtraSection("Buy", "id",
				new java.util.ArrayList<>(model.getExtras())));
		// A key the row lacks reads as an empty string, not null.
		assertEquals("", book.getValue("entity_id"));
	}

	/** The features feed gives its features, categories and featured item; categories stand in for none. */
	@Test
	public void featuresModel() throws Exception {
		FeaturesModel model = (FeaturesModel) load(ConfigManager.get().getFeaturesUrl("0"));
		assertEquals("Backstage tour", model.getFirst().getValue(FeaturesModel.TITLE));
		// A key missing from the feature row reads as an empty string.
		assertEquals("", model.getFirst().getValue("id"));
		assertEquals(1, model.getCategories().size());
		assertEquals("This week", model.getItem().getValue(FeaturesModel.TITLE));

		// This feed holds only categories, so the first row becomes the first category and there
		// is no featured item.
		StubServer.on("/api/features", r -> "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict>"
				+ "<key>categories</key><array><dict><key>kTitle</key><string>Tours</string></dict></array></dict></plist>");
		FeaturesModel categories = (FeaturesModel) load(ConfigManager.get().getFeaturesUrl("1"));
		assertEquals("Tours", categories.getFirst().getValue(FeaturesModel.TITLE));
		assertNull(categories.getItem());
	}

	private static Object load(String url) throws Exception {
		// Holds either the parsed data or the error from the callbacks. Returning an error object
		// lets the caller's cast fail instead of the wait running to its limit.
		AtomicReference<Object> result = new AtomicReference<>();
		DataAccess.newInstance().getFreshData(url, AppSections.FEATURES, new OnDataReadyAdapter() {
			@Override
			public void onDataReady(Object data) {
				result.set(data);
			}

			@Override
			public void onDataError(Exception e) {
				result.set(e);
			}
		});
		// The fetch is asynchronous, so the helper polls until either callback has stored a value.
		waitFor(() -> result.get() != null);
		return result.get();
	}
}
