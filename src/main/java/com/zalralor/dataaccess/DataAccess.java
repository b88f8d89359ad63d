/*
 * Runs each request on its own new thread. load chooses between the disk copy and a network fetch.
 * fetch builds the section's model by calling its url constructor on a shared pool with a time
 * limit. The model or the error then goes to the listener. Models are kept per url in the cache
 * directory under an md5 file name, and for a non-fresh request that copy stands in when the fetch
 * fails.
 */
package com.zalralor.dataaccess;

import android.widget.Toast;

import com.zalralor.app_754.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.constants.AppSections;
import com.zalralor.devpackage.home.HomeModel;
import com.zalralor.devpackage.music.MusicModel;
import com.zalralor.devpackage.fanwall.CommentsModel;
import com.zalralor.devpackage.features.FeaturesModel;
import com.zalralor.devpackage.items.BookBuyUrlsModel;
import com.zalralor.devpackage.items.ItemsModel;
import com.zalralor.devpackage.news.NewsModel;
import com.zalralor.devpackage.recentactivity.RecentActivityModel;
import com.zalralor.devpackage.user.MessagesModel;
import com.zalralor.devpackage.user.UserProfileActivity;
import com.zalralor.devpackage.user.UserProfileModel;
import com.zalralor.devpackage.attendees.AttendeesModel;
import com.zalralor.devpackage.events.EventModel;
import com.zalralor.devpackage.locations.LocationsModel;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.App;
import com.zalralor.helpers.FileSystemAccessor;
import com.zalralor.helpers.L;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;
import com.zalralor.models.FavoritesModel;
import com.zalralor.models.InAppPurchaseListModel;
import com.zalralor.models.LinksModel;
import com.zalralor.models.SearchModel;
import com.zalralor.models.StoreModel;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Fetches a section's feed in the background, parsed by the section's model, and keeps the model
 * on disk. The listener is called on the worker thread, never on the main thread.
 */
public class DataAccess {
	private static final String TAG = DataAccess.class.getName();
	/**
	 * Milliseconds; each instance starts with this, and extendTimeout replaces it for that
	 * instance.
	 */
	private static final int DEFAULT_TIMEOUT = 30000;
	/**
	 * Shared by every instance; it runs only the model constructors, while load's own thread waits
	 * on the result.
	 */
	private static final ExecutorService loaders = Executors.newCachedThreadPool();

	/** Section name → the model that parses its feed (a constructor taking the url). */
	private static final Map<String, Class<? extends AbstractDataRowModel>> MODELS = new HashMap<>();
	static {
		// Every class here needs a public constructor taking one String, because fetch finds it
		// reflectively. Several names share a class; for example, Items, ItemsDetail and both
		// Discography names all parse with ItemsModel.
		MODELS.put(AppSections.HOME, HomeModel.class);
		MODELS.put(AppSections.FAVORITES, FavoritesModel.class);
		MODELS.put(AppSections.MUSIC, MusicModel.class);
		MODELS.put(AppSections.MUSIC_DETAIL, MusicModel.class);
		MODELS.put("Links", LinksModel.class);
		MODELS.put("Search", SearchModel.class);
		MODELS.put("Store", StoreModel.class);
		MODELS.put("InAppPurchase", InAppPurchaseListModel.class);
		MODELS.put("BookBuyUrls", BookBuyUrlsModel.class);
		MODELS.put("Comments", CommentsModel.class);
		MODELS.put(AppSections.USER_ACCOUNT, UserProfileModel.class);
		MODELS.put("Items", ItemsModel.class);
		MODELS.put(AppSections.ITEMS_DETAIL, ItemsModel.class);
		MODELS.put(AppSections.DISCOGRAPHY, ItemsModel.class);
		MODELS.put("DiscographyDetailActivity", ItemsModel.class);
		MODELS.put(AppSections.FEATURES, FeaturesModel.class);
		MODELS.put(AppSections.CATEGORIES, FeaturesModel.class);
		MODELS.put(AppSections.NEWS, NewsModel.class);
		MODELS.put(AppSections.NEWS_DETAIL, NewsModel.class);
		MODELS.put(AppSections.RECENT_ACTIVITY, RecentActivityModel.class);
		MODELS.put(AppSections.MESSAGE_REPLIES, MessagesModel.class);
		MODELS.put(UserProfileActivity.SECTION, UserProfileModel.class);
		MODELS.put(AppSections.TOUR, EventModel.class);
		MODELS.put(AppSections.TOUR_DETAIL, EventModel.class);
		MODELS.put(AppSections.ATTENDEES, AttendeesModel.class);
		MODELS.put(AppSections.LOCATIONS, LocationsModel.class);
		MODELS.put(AppSections.LOCATIONS_DETAIL, LocationsModel.class);
	}

	/**
	 * Mutes only the timeout toast; failures still reach the listener and the log.
	 */
	private boolean suspendTimeoutNotifications;
	private int timeout = DEFAULT_TIMEOUT;

	public static DataAccess newInstance() {
		return new DataAccess();
	}

	/** Requests made in a batch say nothing to the user when they fail. */
	public void setSuspendTimeoutNotifications(boolean suspend) {
		suspendTimeoutNotifications = suspend;
	}

	public void extendTimeout(int timeoutMs) {
		timeout = timeoutMs;
	}

	/** Fetches when the device is online and keeps the model; the stored one serves offline or when the fetch fails. */
	public void getData(String url, String section, OnDataReadyListener listener) {
		load(url, section, listener, null, false, false);
	}

	/** Always fetches; the model found replaces the stored one. */
	public void getFreshData(String url, String section, OnDataReadyListener listener) {
		load(url, section, listener, null, true, false);
	}

	/**
	 * Like getFreshData; with a request id the listener's three-argument calls get the section and
	 * the id, without one (null) its one-argument calls are made.
	 */
	public void getFreshData(String url, String section, OnDataReadyListener listener, Object requestId) {
		load(url, section, listener, requestId, true, requestId != null);
	}

	public static boolean isOnDisk(String url) {
		return cacheFile(url).exists();
	}

	/** Where the feed or image of the url is kept on disk (DownloadManager stores images here). */
	public static File cacheFile(String url) {
		File dir = new File(App.get().getCacheDir(), "data");
		// mkdirs runs on every call and does nothing when the directory already exists.
		dir.mkdirs();
		// The name is the md5 of String.valueOf(url), so a null url gets the same file as the text
		// "null".
		return new File(dir, Strings.md5(String.valueOf(url), ""));
	}

	private void load(final String url, final String section, final OnDataReadyListener listener,
					  final Object requestId, final boolean fresh, final boolean withId) {
		// Each call makes its own named thread, so concurrent requests run in parallel and their
		// callbacks may arrive in any order.
		ThreadFactory.newThread(new Runnable() {
			@Override
			public void run() {
				try {
					// The cache is read first only when the request is not fresh and the network
					// is down; otherwise the request goes straight to fetch.
					Object model = fresh || Utils.isNetworkUp() ? null : readCache(url);
					if (model == null) {
						try {
							model = fetch(url, section);
							// The model is written before the zero-row check below, so an empty
							// result still replaces the stored copy.
							writeCache(url, model);
						} catch (Exception e) {
							// A fresh request has no fallback. A normal one returns the stored
							// copy and drops the fetch error, so the listener gets the older data
							// with no error call.
							model = fresh ? null : readCache(url);
							if (model == null) {
								throw e;
							}
						}
					}
					// An empty row model is turned into an error unless it forces readiness;
					// objects that are not row models skip this check.
					if (model instanceof AbstractDataRowModel && ((AbstractDataRowModel) model).getCount() == 0
							&& !((AbstractDataRowModel) model).isDataReadyForced()) {
						throw new Exception("Zero Records");
					}
					if (withId) {
						listener.onDataReady(model, section, requestId);
					} else {
						listener.onDataReady(model);
					}
				} catch (Exception e) {
					L.e(TAG, Strings.build("no data for ", section, " at ", url), e);
					// Only a timeout shows the toast; every other failure is only logged before
					// the error call.
					if (e instanceof TimeoutException && !suspendTimeoutNotifications) {
						MoroToast.makeText(R.string.unable_connect, Toast.LENGTH_SHORT, 215132);
					}
					if (withId) {
						listener.onDataError(e, section, requestId);
					} else {
						listener.onDataError(e);
					}
				}
			}
		}, "DataAccess " + section).start();
	}

	/** Builds the section's model from the url, giving up after the timeout. */
	private Object fetch(final String url, String section) throws Exception {
		final Class<? extends AbstractDataRowModel> type = MODELS.get(section);
		if (type == null) {
			throw new IllegalArgumentException("no model for section " + section);
		}
		// The model is built from the url in its constructor, run on the pool so this thread can
		// wait with a limit.
		Future<AbstractDataRowModel> future = loaders.submit(() -> type.getConstructor(String.class).newInstance(url));
		try {
			return future.get(timeout, TimeUnit.MILLISECONDS);
		} catch (java.util.concurrent.ExecutionException e) {
			// The reflective call wraps the constructor's exception in InvocationTargetException
			// inside ExecutionException; unwrapping both lets the listener get, for example, the
			// IOException itself. An Error cause rethrows the ExecutionException instead.
			Throwable cause = e.getCause() instanceof java.lang.reflect.InvocationTargetException ? e.getCause().getCause() : e.getCause();
			throw cause instanceof Exception ? (Exception) cause : e;
		} catch (TimeoutException e) {
			// cancel(true) interrupts the pool thread; the timeout is still rethrown so that load
			// can show the toast.
			future.cancel(true);
			throw e;
		}
	}

	private static Object readCache(String url) {
		return FileSystemAccessor.get().getReadFileToObject(cacheFile(url));
	}

	private static void writeCache(String url, Object model) {
		// Models that are not Serializable are never stored, so no disk copy exists to serve them
		// offline or after a failed fetch.
		if (model instanceof Serializable) {
			FileSystemAccessor.get().putObjectToFile(cacheFile(url), model);
		}
	}
}
