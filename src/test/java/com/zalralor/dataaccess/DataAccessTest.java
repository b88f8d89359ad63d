/*
 * Tests DataAccess against StubServer feeds. Each request reports through a Result callback, and
 * the test polls that Result until data or an error arrives. The tests cover online fetches,
 * falling back to the stored copy, offline reads, and the error cases, where the caller's request
 * id must come back unchanged.
 */
package com.zalralor.dataaccess;

import android.content.Context;
import android.net.ConnectivityManager;

import com.zalralor.AppTest;
import com.zalralor.config.ConfigConsts;
import com.zalralor.events.OnDataReadyAdapter;
import com.zalralor.helpers.App;
import com.zalralor.models.FavoritesModel;
import com.zalralor.models.LinksModel;
import com.zalralor.models.StoreModel;

import org.junit.Test;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import backendstub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DataAccessTest extends AppTest {

	/**
	 * Collects one request's outcome. Callbacks write the fields, while the test thread polls
	 * them, so they are atomic or volatile. Only the section-aware overloads record the request
	 * id.
	 */
	private static class Result extends OnDataReadyAdapter {
		final AtomicReference<Object> data = new AtomicReference<>();
		final AtomicReference<Exception> error = new AtomicReference<>();
		volatile Object requestId;

		@Override public void onDataReady(Object model) { data.set(model); }
		@Override public void onDataReady(Object model, String section, Object id) { requestId = id; data.set(model); }
		@Override public void onDataError(Exception e) { error.set(e); }
		@Override public void onDataError(Exception e, String section, Object id) { requestId = id; error.set(e); }

		/**
		 * Returns once either data or an error is set. If neither arrives, waitFor fails with its
		 * timeout.
		 */
		Result await() throws Exception {
			waitFor(() -> data.get() != null || error.get() != null);
			return this;
		}
	}

	/**
	 * Calls loadConfig first so the config exists. It builds base URL plus the string resource
	 * plus "?appId=754", and returns null if no config loaded.
	 */
	private static String url(int path) {
		return loadConfig() == null ? null : ConfigConsts.Urls.baseUrl + App.get().getString(path) + "?appId=754";
	}

	/** A feed is parsed by its section's model into rows; it is fetched while online, and the stored copy serves when the fetch fails or the device is offline. */
	@Test
	public void feedIsFetchedOnlineAndStoredForOffline() throws Exception {
		String linksUrl = url(ConfigConsts.Urls.linksUrl);
		Result first = new Result();
		DataAccess.newInstance().getData(linksUrl, "Links", first);
		LinksModel links = (LinksModel) first.await().data.get();
		assertTrue(links.getCount() > 0);
		assertTrue(links.getFirst().getValue(LinksModel.LINK).startsWith("http"));
		// The first successful fetch writes the feed to disk, and the offline and failure cases
		// below depend on that copy.
		assertTrue(DataAccess.isOnDisk(linksUrl));

		// Adding exactly one row makes the next online result one row longer than the first, which
		// proves it came from the server and not from disk.
		StubServer.addRow("/api/links", "profiles", Collections.singletonMap("kTitle", "New"));
		Result online = new Result();
		DataAccess.newInstance().getData(linksUrl, "Links", online);
		assertEquals(links.getCount() + 1, ((LinksModel) online.await().data.get()).getCount());

		// The handler throws, so the request fails. getData then serves the stored copy, which
		// equals the latest online result.
		StubServer.on("/api/links", request -> {
			throw new IllegalStateException("down");
		});
		Result failed = new Result();
		DataAccess.newInstance().getData(linksUrl, "Links", failed);
		assertEquals(online.data.get(), failed.await().data.get());
		Result fresh = new Result();
		// getFreshData does not fall back to disk, so the failure reaches onDataError with the id
		// 7 that was passed in.
		DataAccess.newInstance().getFreshData(linksUrl, "Links", fresh, 7);
		assertNotNull(fresh.await().error.get());
		assertEquals(7, fresh.requestId);

		ConnectivityManager cm = (ConnectivityManager) App.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means offline. The request count taken before the call and
		// compared after it proves that nothing was sent.
		shadowOf(cm).setActiveNetworkInfo(null);
		int asked = StubServer.requests("/api/links").size();
		Result offline = new Result();
		DataAccess.newInstance().getData(linksUrl, "Links", offline);
		assertEquals(online.data.get(), offline.await().data.get());
		assertEquals(asked, StubServer.requests("/api/links").size());
	}

	/** The favorites and store feeds come through their models too. */
	@Test
	public void favoritesAndStoreFeeds() throws Exception {
		Result favorites = new Result();
		DataAccess.newInstance().getFreshData(url(ConfigConsts.Urls.favoritesUrl), "Favorites", favorites);
		assertTrue(((FavoritesModel) favorites.await().data.get()).getCount() > 0);
		Result store = new Result();
		DataAccess.newInstance().getFreshData(url(ConfigConsts.Urls.storeUrl), "Store", store);
		assertTrue(((StoreModel) store.await().data.get()).getLink().startsWith("http"));
	}

	/** A missing feed and an empty one are errors; the request id comes back with the error. */
	@Test
	public void missingAndEmptyFeedsAreErrors() throws Exception {
		Result missing = new Result();
		// Swapping in an unknown path yields an error, and request id 3 is echoed back with it.
		DataAccess.newInstance().getFreshData(url(ConfigConsts.Urls.linksUrl).replace("/api/links", "/api/nothing"), "Links", missing, 3);
		assertNotNull(missing.await().error.get());
		assertEquals(3, missing.requestId);

		// A valid plist whose profiles array is empty counts as an error with the message "Zero
		// Records", not as an empty model.
		StubServer.on("/api/links", request -> "<plist version=\"1.0\"><dict><key>profiles</key><array/></dict></plist>");
		Result empty = new Result();
		DataAccess.newInstance().getFreshData(url(ConfigConsts.Urls.linksUrl), "Links", empty);
		assertEquals("Zero Records", empty.await().error.get().getMessage());
	}
}
