/*
 * Downloads an app's content ahead of use as one background batch: for each configured section it
 * fetches a feed, and that feed's results queue image and detail fetches for later waves. A runner
 * thread calls setupTransactions, which pairs each section's prepare method with
 * startTransactions. The prepare method fills firstLevel with transactions whose finished
 * runnables add to secondLevel and thirdLevel, and startTransactions runs the three lists one
 * after another. Each list gets its own download thread, and feed replies come back through
 * onDataReady or onDataError. Progress lives in the shared volatile counters workDone and
 * totalWork and is shown in one notification updated on the main thread.
 */
package com.zalralor.batchdownload;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.home.HomeActivity;
import com.zalralor.devpackage.music.MusicModel;
import com.zalralor.devpackage.news.NewsModel;
import com.zalralor.events.OnDataReadyAdapter;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.App;
import com.zalralor.helpers.DownloadManager;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.Keys;
import com.zalralor.helpers.L;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import com.zalralor.app_754.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

public class BatchDownloadManager extends OnDataReadyAdapter {
	
	public static final String TAG = BatchDownloadManager.class.getName();
	/**
	 * Eagerly created singleton. Its constructor injects dependencies and reads App.get(), so the
	 * application object must exist before the first call to get().
	 */
	private static final BatchDownloadManager INSTANCE = new BatchDownloadManager();
	/**
	 * Passed to extendTimeout for every feed request, in milliseconds.
	 */
	private static final int TRANSACTION_TIMEOUT = 300000; // 5 minutes
	/**
	 * States passed to sendNotification. STARTING gives an ongoing indeterminate bar, and the
	 * other two give an auto-cancelling notice with no bar.
	 */
	private static final int DOWNLOAD_STARTING = 0, DOWNLOAD_FINISHED = 1, DOWNLOAD_INTERRUPTED = 2;
	/**
	 * Registered as a channel on Android O and later and set on every builder, so notifications on
	 * those versions have somewhere to post.
	 */
	private static final String CHANNEL_ID = "channel_batch_download";
	
	/**
	 * Width and height passed to getApplicationImageUrl in prepareMiscellaneous.
	 */
	private static int IMG_WIDTH = 80;
	private static int IMG_HEIGHT = 80;
	
	/**
	 * Filled by the component injection in the constructor and used only for image transactions.
	 */
	@Inject DownloadManager downloadManager;
	/**
	 * Supplies every section check and URL that the prepare methods use.
	 */
	private ConfigManager confMan;
	
	/**
	 * Set on the runner thread when a batch begins and cleared once its finished or interrupted
	 * notification is posted. It gates stop() and progress updates.
	 */
	private volatile boolean	isRunning = false;
	private long startTimeMs;
	private NotificationManager notificationMan;
	/**
	 * Every notification is posted through this main-looper handler, so notifications are built on
	 * the main thread while the batch runs on worker threads.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	
	/**
	 * totalWork grows while levels run, because finished runnables add work as results arrive, so
	 * the percentage can drop. With 10 of 20 done the bar shows 50. If a reply then adds 20
	 * images, it shows 11 of 40, rounded to 28.
	 */
	private volatile int totalWork = 0;
	private volatile int workDone;
	
	/**
	 * The three levels hold the current section's waves. running holds feed transactions sent but
	 * not yet answered. retries holds transactions already retried once and lasts for the whole
	 * run.
	 */
	private volatile List<Transaction> firstLevel,
									   secondLevel,
									   thirdLevel,
									   running,
									   retries;
	
	/**
	 * Replaced for every level, so an interrupt reaches only the level currently downloading.
	 */
	private Thread downloadThread;
	private Thread runnerThread;
	/**
	 * The level whose replies are expected. Replies are looked up in it by request id, and the
	 * level log line names it.
	 */
	private volatile List<Transaction> activeLevel;
	
	/**
	 * The last builder sent, which updateProgress reuses so that only the bar changes.
	 */
	private NotificationCompat.Builder mBuilder;

	/**
	 * Runs once, from the INSTANCE initialiser.
	 */
	private BatchDownloadManager() {
		L.i(TAG, "BatchDownloadManager() construction");
		((App)App.get()).getComponent().inject(this);
		
		confMan = ConfigManager.get();
		notificationMan = (NotificationManager)App.get().getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist only from Android O. Earlier versions skip this.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String name = App.get().getResources().getString(R.string.app_name);
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
			notificationMan.createNotificationChannel(channel);
		}
	}

	public static BatchDownloadManager get() {
		return INSTANCE;
	}
	
	/**
	 * Does nothing when the network is down. Otherwise it starts a low-priority runner thread that
	 * does all the preparing and waiting off the caller's thread.
	 */
	public void start(Activity activity) {
		if (Utils.isNetworkUp()) {
			// The batch follows the configuration of the launch that starts it.
			confMan = ConfigManager.get();
			runnerThread = ThreadFactory.newThread(new Runnable() {
				@Override
				public void run() {
					// Taken on the runner thread and used only for the elapsed-time log at the end
					// of setupTransactions.
					startTimeMs = System.currentTimeMillis();
					handler.post(new Runnable() {
						@Override
						public void run() {
							sendNotification(DOWNLOAD_STARTING);
						}
					});
					L.d(TAG, "Batch Download Starting");
					isRunning = true;
					try {
						setupTransactions();
					} catch (CancellationException e) {
						L.w(TAG, e.getMessage());
					}
				}
			}, Strings.build(TAG, "->runnerThread.start()"));
			runnerThread.setPriority(Thread.MIN_PRIORITY);
			runnerThread.start();
		}
	}
	
	/**
	 * Does nothing unless a batch is running. isRunning is cleared at once, so any progress update
	 * still queued stays silent.
	 */
	public void stop() {
		if (isRunning) {
			// Drops queued progress updates so none can follow and overwrite the interrupted
			// notification.
			handler.removeCallbacks(updateProgress);
			handler.post(new Runnable() {
				@Override
				public void run() {
					sendNotification(DOWNLOAD_INTERRUPTED);					
				}
			});
			// No level has started yet when the batch is stopped right after it began.
			if (downloadThread != null) downloadThread.interrupt();
			// Interrupting the runner makes the sleep in beginLevelAndMonitor throw, which turns
			// into the CancellationException.
			runnerThread.interrupt();
			isRunning = false;
		}
	}
	
	/**
	 * Each configured section is fetched and its levels drained before the next section begins, so
	 * sections never overlap. Miscellaneous images always run last. An interrupted batch ends with
	 * a CancellationException from the level monitor, before anything is recorded as finished.
	 */
	private void setupTransactions() {		
		// Each run counts its own work, so a run after a stopped one can still finish.
		totalWork = 0;
		workDone = 0;
		firstLevel = new ArrayList<Transaction>();
		secondLevel = new ArrayList<Transaction>();
		thirdLevel = new ArrayList<Transaction>();
		running = new ArrayList<Transaction>();
		retries = new ArrayList<Transaction>();

		// Category feeds come first, and their level runs only when at least one tab maps to a
		// section.
		prepareCategories();
		if (!firstLevel.isEmpty()) startTransactions();
		
		if (confMan.hasSection("SpeakersViewController")) {
			prepareItems(5);
			startTransactions();
		}
		
		if (confMan.hasSection("DirectoryViewController")) {
			prepareItems(6);
			startTransactions();
		}
		
		if (confMan.hasSection("ItemsViewController")) {
			prepareItems(1);
			startTransactions();
		}

		if (confMan.hasSection("TourBusViewController") || confMan.hasSection("SessionsViewController")) {
			prepareTour();
			startTransactions();
		}
		
		if (confMan.hasSection("AttendeesViewController")) {
			prepareAttendees();
			startTransactions();
		}
		
		if (confMan.hasSection("DiscViewController")) {
			prepareDiscography();
			startTransactions();
		}
		
		if (confMan.hasSection("FavoritesViewController")) {
			prepareFavorites();
			startTransactions();
		}
		
		if (confMan.hasSection("FeaturesViewController")) {
			prepareFeatures();
			startTransactions();
		}
		
		if (confMan.hasSection("MusicViewController")) {
			prepareMusic();
			startTransactions();
		}
		
		if (confMan.hasSection("NewsViewController")) {
			prepareNews();
			startTransactions();
		}
		
		if (confMan.hasSection("PhotosViewController")) {
			preparePhotos();
			startTransactions();
		}
		
		if (confMan.hasSection("LocationsViewController")) {
			prepareLocations();
			startTransactions();
		}
		
		// Runs for every batch, whatever sections are configured.
		prepareMiscellaneous();
		startTransactions();
		
		// Work that ended without success is never counted in workDone, such as a failed fresh
		// image load or a feed that failed its retry. Such a run leaves the flag unset.
		if (workDone == totalWork) {			
			PreferenceManager.get().setBoolean("batchDownloadFinished", true);
		}		
		
		//log time
		long diff = System.currentTimeMillis() - startTimeMs;
		// For example, 125000 ms gives 2 minutes and 125 % 60 = 5 seconds.
		long minutes = diff / (60 * 1000);
		long seconds  = diff / 1000 % 60;
		L.i(TAG, Strings.build("Batch download has finished in -> ",String.valueOf(minutes), " minutes, ", String.valueOf(seconds), " seconds"));
		
		// Queued progress updates are dropped first. isRunning is cleared in the same main-thread
		// runnable that shows the finished notice.
		handler.removeCallbacks(updateProgress);
		handler.post(new Runnable() {
			@Override
			public void run() {
				sendNotification(DOWNLOAD_FINISHED);	
				isRunning = false;
			}
		});			
	}
		
	/**
	 * Each beginLevelAndMonitor call blocks until its level is complete, so levels run strictly in
	 * order. The second level only has entries once the first level's replies have run their
	 * finished runnables.
	 */
	private void startTransactions() {
		activeLevel = firstLevel;
		beginLevelAndMonitor(activeLevel);
		
		activeLevel = secondLevel;
		beginLevelAndMonitor(activeLevel);

		activeLevel = thirdLevel;
		beginLevelAndMonitor(activeLevel);		
		
		// Empties the three levels so the next section starts fresh. running and retries are left
		// as they are.
		clearTransactions();
	}
	
	private void clearTransactions() {
		firstLevel.clear();
		secondLevel.clear();
		thirdLevel.clear();
	}
	
	/**
	 * Blocks the runner thread. An empty list passes the check on the first loop, though a
	 * download thread is still started for it.
	 */
	private void beginLevelAndMonitor(List<Transaction> list) {
		runTransactions(list);
		// Completion is polled every three seconds. An interrupt (stop() or a lost network) stops
		// the level's downloads and ends the whole batch.
		while (!isLevelFinished(list)) {
			try { Thread.sleep(3000); } catch (InterruptedException e) {
				if (downloadThread != null) downloadThread.interrupt();
				throw new CancellationException("Batch download manager interrupted");
			}
		}
	}

	/**
	 * An empty list counts as finished.
	 */
	private boolean isLevelFinished(List<Transaction> list) {
		for (Transaction trx : list) {
			if (!trx.isComplete()) { 
				return false;
			}
		}
		return true;
	}
	
	private void runTransactions(final List<Transaction> list) {
		// Called at the start of every level.
		Factory.resetIdGenerator();
		downloadThread = ThreadFactory.newThread(new Runnable() { public void run() {
			for (Transaction trx : list) {
				// isInterrupted does not clear the flag, so an interrupt from stop() or
				// checkNetwork ends this loop before the next transaction.
				if (downloadThread.isInterrupted()) {
					break;
				}
				// Only feed transactions enter running, so this waits only while more than five
				// feed requests are unanswered. Images are never throttled here.
				while (running.size() > 5) {
					Utils.sleep(250);
				}
				executeTransaction(trx);
				// Checked after every transaction, so a lost network is noticed within one
				// transaction plus the five-second grace.
				checkNetwork();
			}
		}}, Strings.build(TAG, "-> runTransactions().downloadThread"));
		downloadThread.setPriority(Thread.MIN_PRIORITY);
		downloadThread.start();
	}
	
	/**
	 * Synchronized because it is called from the download thread and also, for retries, from
	 * onDataError.
	 */
	private synchronized void executeTransaction(Transaction trx) {
		String url = trx.getUrl();
		switch (trx.getType()) {
		// A feed transaction only sends its request here. The transaction's id goes out as the
		// request id, and completion comes later in onDataReady or onDataError.
		case DataFeed:
			running.add(trx);
			DataAccess da = DataAccess.newInstance();
			da.setSuspendTimeoutNotifications(true);
			da.extendTimeout(TRANSACTION_TIMEOUT);
			da.getFreshData(url, trx.getFeedType(), this, Integer.valueOf(trx.getId()));
			break;
		// An image already on disk, or none at all (an empty url), counts as done at once. A fresh
		// download counts only if loadImage does not throw, but it is marked complete either way so
		// the level can end.
		case Image:
			if (!Utils.isEmpty(url) && !DataAccess.isOnDisk(trx.getUrl())) {
				try {
					downloadManager.loadImage(trx.getUrl());
					workDone++;
				} catch (Exception e) {
					L.e(TAG, e.getMessage());
				}
				trx.setComplete(true);
			}
			else {
				trx.setComplete(true);
				workDone++;
                if (workDone % 5 == 0) handler.post(updateProgress);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Gives the network five seconds to come back. If it is still down, both threads are
	 * interrupted, the runner's level monitor throws CancellationException, and the interrupted
	 * notification is posted.
	 */
	private void checkNetwork() {		
		if (!Utils.isNetworkUp()) {
			Utils.sleep(5000);
		}
		if (!Utils.isNetworkUp()) {
			handler.removeCallbacks(updateProgress);
			handler.post(new Runnable() {
				@Override
				public void run() {
					sendNotification(DOWNLOAD_INTERRUPTED);					
					isRunning = false;
				}
			});
			downloadThread.interrupt();
			runnerThread.interrupt();
		}
	}
	
	@SuppressLint("InlinedApi")
	private void sendNotification(int state) {
		Context ctx = App.get();
		
		mBuilder = new NotificationCompat.Builder(ctx);
		mBuilder.setSmallIcon(com.zalralor.app_754.R.drawable.ic_stat_notify_download);	
		
		int largeIconSize = (int)ctx.getResources().getDimension(android.R.dimen.notification_large_icon_width);		
		mBuilder.setLargeIcon(GraphicsHelper.getScaledBitmap(com.zalralor.app_754.R.drawable.icon, largeIconSize));
		
		mBuilder.setOnlyAlertOnce(true);
		mBuilder.setContentTitle(ctx.getString(com.zalralor.app_754.R.string.content_download));
		mBuilder.setWhen(System.currentTimeMillis());
		mBuilder.setPriority(Notification.PRIORITY_DEFAULT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mBuilder.setChannelId(CHANNEL_ID);
		}
		String notifyTicker = ctx.getString(com.zalralor.app_754.R.string.downloading_all_content);
		if (state == DOWNLOAD_STARTING) {
			mBuilder.setOngoing(true);
			mBuilder.setPriority(Notification.PRIORITY_HIGH);
			// An indeterminate bar shows until the first progress update gives a real value.
			mBuilder.setProgress(100, 0, true);
		}
		else if (state == DOWNLOAD_FINISHED) {
			notifyTicker = ctx.getString(com.zalralor.app_754.R.string.downloading_content_finished);
			mBuilder.setAutoCancel(true);
			// Zero maximum and zero progress remove the bar.
			mBuilder.setProgress(0, 0, false);
		}
		else if (state == DOWNLOAD_INTERRUPTED) {
			notifyTicker = ctx.getString(com.zalralor.app_754.R.string.downloading_content_interrupted);
			mBuilder.setAutoCancel(true);
			mBuilder.setProgress(0, 0, false);
		}					
		mBuilder.setTicker(notifyTicker);
		mBuilder.setContentText(notifyTicker);	
		
		Intent intent = new Intent(ctx, HomeActivity.class);
		// Tapping the notification opens HomeActivity. These flags bring an existing instance to
		// the top instead of stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);		
		PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, intent, 0);
		mBuilder.setContentIntent(pendingIntent);
		
		notificationMan.notify(TAG.hashCode(), mBuilder.build());
	}
	
	/**
	 * Builds one categories feed per tab whose controller maps to a section. Each category in a
	 * reply adds its featured image, its row image and a categorized items feed to secondLevel.
	 */
	private void prepareCategories() {
		List<DataRow> list = confMan.getTabData();
		ArrayList<String> controllerList = new ArrayList<String>();
		for (DataRow dr : list) {
			String controller = ConfigManager.getSectionForCategory(dr.getValue(com.zalralor.app_754.R.string.K_TAB_CONTROLLER));
			if (!Utils.isEmpty(controller)) {
				controllerList.add(controller);
			}
		}
		
		for (final String section : controllerList) {
			final Transaction trx = Factory.newTransaction(confMan.getCategoriesUrl(section), AppSections.CATEGORIES);
			firstLevel.add(trx);
			totalWork++;
			trx.setFinishedRunnable(new Runnable() {
				@Override
				public void run() {
					for (DataRow cat : trx.getResults()) {
						String img = cat.getValue(com.zalralor.app_754.R.string.K_FEATURED_IMAGE);
						if (!Utils.isEmpty(img)) {
							secondLevel.add(Factory.newTransaction(img, Type.Image));
							totalWork++;
						}						
						// Queued even when the row image is empty. executeTransaction counts an
						// empty image URL as done at once.
						secondLevel.add(Factory.newTransaction(cat.getValue(com.zalralor.app_754.R.string.K_ROW_IMAGE), Type.Image));
						totalWork++;
						
						String catId = cat.getValue(com.zalralor.app_754.R.string.K_ID);
						String catUrl = confMan.getCategorizedSectionUrl(section, catId);
						// The items feed for a category is queued only when both the id and the
						// URL built from it are non-empty.
						if (!Utils.isEmpty(catId) && !Utils.isEmpty(catUrl)) {
							Transaction catTrx = Factory.newTransaction(catUrl, "Items");
							secondLevel.add(catTrx);
							totalWork++;
						}
					}
				}
			});
		}
	}
	
	/**
	 * For each attendee, queues the list image and, when a country is set, the flag image from
	 * getFlagUrl.
	 */
	private void prepareAttendees() {
		final Transaction trx = Factory.newTransaction(confMan.getAttendeesUrl("0"), AppSections.ATTENDEES);
		firstLevel.add(trx);
		totalWork++;
		trx.setFinishedRunnable(new Runnable() {
			@Override
			public void run() {
				for (DataRow att : trx.getResults()) {
					
					secondLevel.add(Factory.newTransaction(UrlUtils.getListImageUrl(att), Type.Image));
					totalWork++;
					
					String country = att.getValue(com.zalralor.app_754.R.string.K_COUNTRY);
					if (!Utils.isEmpty(country)) {
						String flagUrl = confMan.getFlagUrl(country);
						secondLevel.add(Factory.newTransaction(flagUrl, Type.Image));
						totalWork++;
					}
				}	
			}
		});
	}
		
	private void prepareNews() {
		final Transaction trx = Factory.newTransaction(confMan.getNewsUrl(1, "0"), AppSections.NEWS);
		firstLevel.add(trx);
		totalWork++;
		trx.setFinishedRunnable(new Runnable() {
			@Override
			public void run() {
				// The featured image URL comes from the model, not the item, so it is queued once
				// for every item in the reply.
				NewsModel newsModel = (NewsModel)trx.getDataModel();
				for (DataRow item : trx.getResults()) {
					String featuredImgUrl = newsModel.getFeaturedImageUrl();
					if (!Utils.isEmpty(featuredImgUrl)) {
						secondLevel.add(Factory.newTransaction(featuredImgUrl, Type.Image));
						totalWork++;
					}
					
					String newsType = newsModel.getType(item);
					boolean isTwitter = NewsModel.NewsTypes.twitter.toString().equals(newsType);
					// Twitter items use the detail image URL, and all other types use the list
					// image URL.
					String imageUrl = !isTwitter ? UrlUtils.getListImageUrl(item) : UrlUtils.getDetailImageUrl(item);
					secondLevel.add(Factory.newTransaction(imageUrl, Type.Image));
					totalWork++;
					
					String guid = item.getValue(com.zalralor.app_754.R.string.K_GUID);
					String url = confMan.getNewsDetailUrl(guid);						
					final Transaction detailsTrx = Factory.newTransaction(url, AppSections.NEWS_DETAIL);
					secondLevel.add(detailsTrx);
					totalWork++;
					
					// Only Twitter details queue a third-level image, taken from the detail
					// reply's list image.
					if (isTwitter) {
						detailsTrx.setFinishedRunnable(new Runnable() {
							@Override
							public void run() {
								// This reads only the first row of the detail result. An empty
								// result never gets here: it is reported to onDataError.
								String listImageUrl = UrlUtils.getListImageUrl(detailsTrx.getResults().get(0));
								thirdLevel.add(Factory.newTransaction(listImageUrl, Type.Image));
								totalWork++;
							}
						});
					}
				}
			}
		});
	}
	
	/**
	 * For each photo row with a detail image URL, queues image work in secondLevel. Rows without
	 * one add nothing.
	 */
	private void preparePhotos() {
		final Transaction trx = Factory.newTransaction(confMan.getPhotosUrl("0"), AppSections.PHOTOS);
		firstLevel.add(trx);
		totalWork++;
		trx.setFinishedRunnable(new Runnable() {
			@Override
			public void run() {
				for (DataRow item : trx.getResults()) {
					String imageUrl = UrlUtils.getDetailImageUrl(item);
					if (Utils.isEmpty(imageUrl)) { 
						continue;
					}
					secondLevel.add(Factory.newTransaction(imageUrl, Type.Image));
					totalWork++; 
					
					secondLevel.add(Factory.newTransaction(imageUrl, Type.Image));
					totalWork++;
				}
			}
		});
	}
	
	/**
	 * One image per feature row, from its image URL value.
	 */
	private void prepareFeatures() {
		final Transaction trx = Factory.newTransaction(confMan.getFeaturesUrl("0"), AppSections.FEATURES);
		firstLevel.add(trx);
		totalWork++;
		trx.setFinishedRunnable(new Runnable() {
			@Override
			public void run() {
				for (DataRow item : trx.getResults()) {
					secondLevel.add(Factory.newTransaction(item.getValue(com.zalralor.app_754.R.string.K_IMGURL), Type.Image));
					totalWork++;
				}
			}
		});
	}
	
	/**
	 * For each location, queues its icon and a detail feed, and the detail reply adds its image to
	 * thirdLevel.
	 */
	private void prepareLocations() {
		final Transaction trx = Factory.newTransaction(confMan.getLocationsUrl(null, null, "0", null), AppSections.LOCATIONS);
		firstLevel.add(trx);
		totalWork++;
		trx.setFinishedRunnable(new Runnable() {
			@Override
			public void run() {
				for (DataRow item : trx.getResults()) {
					secondLevel.add(Factory.newTransaction(item.getValue(com.zalralor.app_754.R.string.K_ICON_IMGURL), Type.Image));
					totalWork++;
					
					final Transaction detailsTrx = Factory.newTransaction(confMan.getLocationsDetailUrl(item.getValue(com.zalralor.app_754.R.string.K_ID)), AppSections.LOCATIONS_DETAIL);
					secondLevel.add(detailsTrx);
					totalWork++;
					detailsTrx.setFinishedRunnable(new Runnable() {
						@Override
						public void run() {
							DataRow item = detailsTrx.getResults().get(0);
							thirdLevel.add(Factory.newTransaction(item.getValue(com.zalralor.app_754.R.string.K_IMGURL), Type.Image));
							totalWork++;	
						}
					});
				}
			}
		});
	}	
	
	/**
	 * One image per favorite row, from its image URL value.
	 */
	private void prepareFavorites() {
		final Transaction trx = Factory.newTransaction(confMan.getFavoritesUrl("index", null), AppSections.FAVORITES);
		firstLevel.add(trx);
		totalWork++;
		trx.setFinishedRunnable(new Runnable() {
			@Override
			public void run() {
				for (DataRow item : trx.getResults()) {
					secondLevel.add(Factory.newTransaction(item.getValue(com.zalralor.app_754.R.string.K_IMGURL), Type.Image));
					totalWork++; 
				}
			}
		});
	}
	
	/**
	 * Every tour row adds a detail feed, and each detail reply queues its flyer image in the third
	 * level.
	 */
	private void prepareTour() {
		final Transaction trx = Factory.newTransaction(confMan.getToursUrl("0", 1, "", ""), AppSections.TOUR);
		firstLevel.add(trx);
		totalWork++;
		trx.setFinishedRunnable(new Runnable() {
			@Override
			public void run() {
				for (DataRow item : trx.getResults()) {
					String id = item.getValue(com.zalralor.app_754.R.string.K_GUID);
					final Transaction preview = Factory.newTransaction(confMan.getToursDetailUrl(id), AppSections.TOUR_DETAIL);
					secondLevel.add(preview);
					totalWork++;
					preview.setFinishedRunnable(new Runnable() {
						@Override
						public void run() {
							String tourBusFlyer = preview.getResults().get(0).getValue(com.zalralor.app_754.R.string.K_FLYER_IMAGE);
							thirdLevel.add(Factory.newTransaction(tourBusFlyer, Type.Image));
							totalWork++;

						}
					});
				}
			}
		});
	}

	/**
	 * One headshot image per roster row.
	 */
	private void prepareRoster() {
		final Transaction trx = Factory.newTransaction(confMan.getRosterUrl("0"), AppSections.ROSTER);
		firstLevel.add(trx);
		totalWork++;
		trx.setFinishedRunnable(new Runnable() {
			@Override
			public void run() {
				for (final DataRow item : trx.getResults()) {					
					secondLevel.add(Factory.newTransaction(item.getValue(com.zalralor.app_754.R.string.K_HEADSHOT), Type.Image));
					totalWork++;
				}
			}
		});
	}
	
	/**
	 * The cover image is queued from the list row in secondLevel and again from the detail reply
	 * in thirdLevel.
	 */
	private void prepareDiscography() {
		final Transaction trx = Factory.newTransaction(confMan.getDiscographyUrl("0"), AppSections.DISCOGRAPHY);
		firstLevel.add(trx);
		totalWork++;
		trx.setFinishedRunnable(new Runnable() {
			@Override
			public void run() {
				for (final DataRow item : trx.getResults()) {					
					secondLevel.add(Factory.newTransaction(item.getValue(com.zalralor.app_754.R.string.K_CFIMAGE), Type.Image));
					totalWork++;
					
					String guid = item.getValue(com.zalralor.app_754.R.string.K_GUID);
					String url = confMan.getDiscographyDetailUrl(guid);						
					final Transaction detailsTrx = Factory.newTransaction(url, "DiscographyDetailActivity");
					secondLevel.add(detailsTrx);
					totalWork++;
					detailsTrx.setFinishedRunnable(new Runnable() {
						@Override
						public void run() {
							DataRow item = detailsTrx.getResults().get(0);
							thirdLevel.add(Factory.newTransaction(item.getValue(com.zalralor.app_754.R.string.K_CFIMAGE), Type.Image));
							totalWork++;
						}
					});
				}
			}
		});
	}
	
	/**
	 * Called with list types 5, 6 and 1 from setupTransactions. Each row queues its image and a
	 * detail feed, and each detail reply queues its own image and any images embedded in its
	 * description.
	 */
	private void prepareItems(int listType) {
		final Transaction trx = Factory.newTransaction(confMan.getItemsUrl(listType, "0"), "Items");
		firstLevel.add(trx);
		totalWork++;
		trx.setFinishedRunnable(new Runnable() {
			@Override
			public void run() {
				for (DataRow item : trx.getResults()) {
					secondLevel.add(Factory.newTransaction(item.getValue(com.zalralor.app_754.R.string.K_IMG), Type.Image));
					totalWork++;

					String guid = item.getValue(com.zalralor.app_754.R.string.K_GUID);
					String url = confMan.getItemsDetailUrl(guid);
					final Transaction detailsTrx = Factory.newTransaction(url, AppSections.ITEMS_DETAIL);
					secondLevel.add(detailsTrx);
					totalWork++;
					detailsTrx.setFinishedRunnable(new Runnable() {
						@Override
						public void run() {
							DataRow row = detailsTrx.getResults().get(0);
							thirdLevel.add(Factory.newTransaction(row.getValue(com.zalralor.app_754.R.string.K_IMG), Type.Image));
							totalWork++;

							String description = row.getValue(com.zalralor.app_754.R.string.K_DESCRIPTION);
							if (!TextUtils.isEmpty(description)) {
								// Captures the src value of each img tag quoted with single or
								// double quotes. For example, <img class="x" src='a.png'> gives
								// group 1 as a.png.
								Pattern pattern = Pattern.compile("<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*(?:>.*?</img>|>)");
								Matcher matcher = pattern.matcher(description);
								while(matcher.find()) {
									if (!TextUtils.isEmpty(matcher.group(1))) {
										thirdLevel.add(Factory.newTransaction(matcher.group(1), Type.Image));
										totalWork++;
									}
								}
							}
						}
					});
				}
			}
		});
	}
	
	/**
	 * Queues the menu index feed. Its finished runnables add more feeds to firstLevel, not to a
	 * later level.
	 */
	private void prepareMenus() {
		final Transaction trx = Factory.newTransaction(confMan.getMenusUrl("index", null),AppSections.MENUS);
		firstLevel.add(trx);
		totalWork++;
		trx.setFinishedRunnable(new Runnable() {
			@Override
			public void run() {
				for (DataRow item : trx.getResults()) {					
					final Transaction menusTrx = Factory.newTransaction(confMan.getMenusUrl("section", item
							.getValue(com.zalralor.app_754.R.string.K_GUID)), AppSections.MENUS_SECTION);
					firstLevel.add(menusTrx);
					totalWork++;					
					menusTrx.setFinishedRunnable(new Runnable() {
						@Override
						public void run() {
							for(DataRow row : trx.getResults()){
								Transaction menuItemsTrx = new Transaction();
								menuItemsTrx.setFeedType(AppSections.MENUS_ITEM_DETAIL);
								menuItemsTrx.setUrl(confMan.getMenusUrl("itemDetail", row.getValue(com.zalralor.app_754.R.string.K_GUID)));							
								firstLevel.add(menuItemsTrx);
								totalWork++;						
							}
						}
					});
				}
			}		
		});
	}
	
	/**
	 * Queues one top-users feed for each of the four filters, each adding profile images to
	 * secondLevel.
	 */
	private void prepareTopUsers() {
		prepareTopUserFiltered(com.zalralor.app_754.R.string.ALL);
		prepareTopUserFiltered(com.zalralor.app_754.R.string.MONTHLY);
		prepareTopUserFiltered(com.zalralor.app_754.R.string.WEEKLY);	
		prepareTopUserFiltered(com.zalralor.app_754.R.string.DAILY);
	}
	
	private void prepareTopUserFiltered(int resId){
		final Transaction trx = Factory.newTransaction(confMan.getTopUsersUrl(Keys.get(resId), 1), AppSections.TOP_USERS);
		firstLevel.add(trx);
		totalWork++;
		trx.setFinishedRunnable(new Runnable() {
			@Override
			public void run() {
				for (DataRow item : trx.getResults()) {						
					secondLevel.add(Factory.newTransaction(item.getValue(com.zalralor.app_754.R.string.K_PROFILE_IMAGE), Type.Image));
					totalWork++;
				}				
			}
		});					
	}
	
	/**
	 * Queues the header image when the model has one, then a detail feed per row whose reply adds
	 * its list image to thirdLevel.
	 */
	private void prepareMusic() {
		final Transaction trx = Factory.newTransaction(confMan.getMusicUrl("0"), AppSections.MUSIC);
		firstLevel.add(trx);
		totalWork++;
		trx.setFinishedRunnable(new Runnable() {
			@Override
			public void run() {
				MusicModel musicModel = (MusicModel)trx.getDataModel();
				if (musicModel != null && !Utils.isEmpty(musicModel.getHeader())) {
					secondLevel.add(Factory.newTransaction(musicModel.getHeader(), Type.Image));
					totalWork++;
				}
				for (DataRow item : trx.getResults()) {
					String guid = item.getValue(com.zalralor.app_754.R.string.K_GUID);
					String url = confMan.getMusicDetailUrl(guid);						
					final Transaction detailsTrx = Factory.newTransaction(url, AppSections.MUSIC_DETAIL);
					secondLevel.add(detailsTrx);
					totalWork++;
					detailsTrx.setFinishedRunnable(new Runnable() {
						@Override
						public void run() {
							DataRow item = detailsTrx.getResults().get(0);
							String listImageUrl = UrlUtils.getListImageUrl(item);
							thirdLevel.add(Factory.newTransaction(listImageUrl, Type.Image));
							totalWork++;	
						}
					});
				}
			}
		});
	}

	/**
	 * The application image and every theme background go into firstLevel. Nothing queues further
	 * work, so this section runs as a single level.
	 */
	private void prepareMiscellaneous() {
		String url = confMan.getApplicationImageUrl(IMG_WIDTH, IMG_HEIGHT);
		firstLevel.add(Factory.newTransaction(url, Type.Image));
		totalWork++;
		
		for (String burl : ThemeManager.get().getBackgroundUrls()) {
			firstLevel.add(Factory.newTransaction(burl, Type.Image));
			totalWork++;
		}
	}
		
	/**
	 * Percentage of done over total, rounded half up to two decimals. For example, 7 of 9 gives
	 * 0.78, which shows as 78.
	 */
	private Runnable updateProgress = new Runnable() { @Override
		public void run() {
			BigDecimal work = new BigDecimal(workDone);
			BigDecimal total = new BigDecimal(totalWork);
			int progress = work.divide(total, 2, RoundingMode.HALF_UP).multiply(new BigDecimal(100)).intValue();
			// Updates above 95 are skipped so the bar never looks full before the finished
			// notification replaces it. The check against a null builder covers updates posted
			// before the first notification was built; late replies after a stop post nothing.
			if (isRunning && (progress <= 95) && (mBuilder != null)) {
				mBuilder.setProgress(100, progress, false);
				notificationMan.notify(TAG.hashCode(), mBuilder.build());
			}
		}
	};
	
	/**
	 * Compares by reference. The result is just "Active Level: " when activeLevel is none of the
	 * three lists.
	 */
	private String buildLevelLogString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Active Level: ");
		if (activeLevel == firstLevel) {
			sb.append("1st level");
		}
		else if (activeLevel == secondLevel) {
			sb.append("2nd level");
		}
		else if (activeLevel == thirdLevel) {
			sb.append("3rd level");
		}
		return sb.toString();
	}
	
	private void logWork() {
		L.d(TAG, Strings.build("Batch work done: ", String.valueOf(workDone), " of ", String.valueOf(totalWork)));
	}
	
	/**
	 * The first failure removes the transaction from running, records it in retries and sends it
	 * again right away on the calling thread. A second failure marks it complete without raising
	 * workDone, so the level can still end.
	 */
	@Override
	public void onDataError(Exception e, String feedType, Object requestId) {
		try {
			Transaction trx = activeLevel.get((Integer)requestId);
			running.remove(trx);
			
			if (!retries.contains(trx)) {
				L.w(TAG, Strings.build("Retrying batch transaction: ", trx.getUrl()));
				retries.add(trx);
				executeTransaction(trx);
			}
			else {
				L.e(TAG, Strings.build("Batch transaction failed: ", trx.getUrl()));
				logWork();
				trx.setComplete(true);
				L.e(TAG, buildLevelLogString(), e);
                if (workDone % 5 == 0) handler.post(updateProgress);
			}
		} catch (Exception ex) {
			L.e(TAG, buildLevelLogString(), ex);
		}
	}

	/**
	 * workDone is raised before the lookup, so every reply counts even if the handling below
	 * fails.
	 */
	@Override
	public void onDataReady(Object data, String feedType, Object requestId) {		
		try {
			workDone++;
			logWork();
	
			Transaction trx = activeLevel.get((Integer)requestId);
			running.remove(trx);
			if (data instanceof AbstractDataRowModel) {
				AbstractDataRowModel model = (AbstractDataRowModel)data;
				// Only row models add to the results list that the finished runnables read. Other
				// data is kept just as the data model.
				trx.getResults().addAll(model.getData());
				L.v(TAG, Strings.build("Model count: type=", feedType, ", count=", String.valueOf(trx.getResults().size())));				
			}
			trx.setDataModel(data);
			
			// The finished runnable runs before setComplete. The monitor moves to the next level
			// only once every transaction is complete, so all follow-up work is already queued
			// when it does.
			Runnable r = trx.getFinishedRunnable();
			if (r != null) { 
				r.run(); 
			}
			
			trx.setComplete(true);
            if (workDone % 5 == 0) handler.post(updateProgress);
		} catch (Exception e) {
			L.e(TAG, buildLevelLogString(), e);
		}
	}
	
}
