/*
 * Keeps a foreground media-player notification in step with a MediaPlayerHelper, and sends taps on
 * its buttons back to that helper. The observer registered in onCreate gets each playback state
 * and then creates, rebuilds, clears or refreshes one shared RemoteViews layout and Notification.
 * Each button posts an explicit intent to this service, and onStartCommand turns its action into a
 * helper call. The notification field also records whether the player notification is showing: the
 * first PLAYING state sets it through createNotification, removeNotification nulls it, and most
 * refresh paths do nothing while it is null. A Wi-Fi lock is taken with the foreground
 * notification and released when it is removed.
 */
package com.zalralor.mediaplayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zalralor.app_754.R;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.devpackage.home.HomeActivity;
import com.zalralor.devpackage.music.MusicDetailActivity;
import com.zalralor.framework.AbstractService;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.App;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

public class MediaPlayerNotificationService extends AbstractService {

    public static final String TAG = MediaPlayerNotificationService.class.getName();

    public static final String ACTION_PLAY = "com.zalralor.devpackage.ACTION_PLAY";
    public static final String ACTION_PAUSE = "com.zalralor.devpackage.ACTION_PAUSE";
    public static final String ACTION_NEXT = "com.zalralor.devpackage.ACTION_NEXT";
    public static final String ACTION_CANCEL = "com.zalralor.devpackage.ACTION_CANCEL";
    public static final String ACTION_REWIND_PLUS = "com.zalralor.devpackage.ACTION_PLUS";
    public static final String ACTION_REWIND_MINUS = "com.zalralor.devpackage.ACTION_MINUS";

    /**
     * Created only in createNotification and reused for every later build, so the paths that build
     * from it run only after a first PLAYING state has set notification.
     */
    private NotificationCompat.Builder mBuilder;
    private MediaPlayerHelper mediaPlayerHelper;
    private MediaPlayerObserverImpl observer;
    /**
     * Non-null exactly while the player notification is meant to be on screen; removeNotification
     * resets it and updateNotification refuses to post while it is null.
     */
    private Notification notification;
    /**
     * Created lazily on the first build and then changed in place; play/pause and next-button
     * edits only take effect once updateNotification builds and posts again.
     */
    private RemoteViews notificationPlayer;
    private NotificationManager notificationMan;
    private WifiManager.WifiLock wifiLock;
    /**
     * URL of the most recent thumbnail request, compared by the Glide callback so that only the
     * newest image is applied.
     */
    private String thumbnailUrl;

    private static final String CHANNEL_ID = "channel_audio";

    /**
     * The observer exists before onCreate registers it, and the same instance is passed to
     * unRegisterObserver in onDestroy.
     */
    public MediaPlayerNotificationService() {
        observer = new MediaPlayerObserverImpl();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mediaPlayerHelper = new MediaPlayerHelper();
        mediaPlayerHelper.registerObserver(observer);
        notificationMan = (NotificationManager) App.get().getSystemService(NOTIFICATION_SERVICE);

        // Silent audio channel for Android O and later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String appName = getResources().getString(R.string.app_name);
            NotificationChannel channelAudio = new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_DEFAULT);
            // A pattern holding only a zero delay has no on-period, so enabling vibration with it
            // gives no buzz; together with the null sound this keeps the channel silent at default
            // importance.
            channelAudio.setVibrationPattern(new long[]{0});
            channelAudio.enableVibration(true);
            channelAudio.setSound(null, null);

            notificationMan.createNotificationChannel(channelAudio);
        }
        L.d(TAG, "onCreate()");
    }

    @Override
    public void onDestroy() {
        // The notification and Wi-Fi lock are dropped before the observer is unregistered.
        removeNotification();
        mediaPlayerHelper.unRegisterObserver(observer);
        stopSelf();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // When Android restarts a sticky service it may deliver a null intent, which is then
        // ignored here.
        if (intent != null) {
            String action = intent.getAction();

            // Play and pause check the current state first, so a repeated tap never toggles the
            // wrong way, and a play is tracked only when playback actually starts.
            if (ACTION_PLAY.equals(action)) {
                if (!mediaPlayerHelper.isPlaying()) {
                    mediaPlayerHelper.togglePlay();
                    GATrackingHelper.trackPlayTrack();
                }
            } else if (ACTION_PAUSE.equals(action)) {
                if (mediaPlayerHelper.isPlaying())
                    mediaPlayerHelper.togglePlay();
            } else if (ACTION_NEXT.equals(action)) {
                mediaPlayerHelper.playNextItem();
            } else if (ACTION_CANCEL.equals(action)) {
                // Playback pauses but the service keeps running; the notification and Wi-Fi lock
                // are gone until a later PLAYING state recreates them through createNotification.
                mediaPlayerHelper.pause();
                removeNotification();
            } else if (ACTION_REWIND_PLUS.equals(action)) {
                mediaPlayerHelper.rewindPlus();
            } else if (ACTION_REWIND_MINUS.equals(action)) {
                mediaPlayerHelper.rewindMinus();
            }
        }

        // This tells Android to restart the service if it is killed to
        // reclaim resources.
        return START_STICKY;
    }

    /**
     * showPlay and showPause only switch which button is visible; the caller must post the change
     * through updateNotification. The null guard covers calls made before the layout's first
     * build.
     */
    private void showPlay() {
        if (notificationPlayer != null) {
            notificationPlayer.setViewVisibility(R.id.pause_button, View.GONE);
            notificationPlayer.setViewVisibility(R.id.play_button, View.VISIBLE);
        }
    }

    private void showPause() {
        if (notificationPlayer != null) {
            notificationPlayer.setViewVisibility(R.id.play_button, View.GONE);
            notificationPlayer.setViewVisibility(R.id.pause_button, View.VISIBLE);
        }
    }

    /**
     * Refills the builder from the helper's current item; when there is no item it returns early,
     * leaving the builder and notification unchanged.
     */
    private void buildNotification() {
        DataRow row = mediaPlayerHelper.getCurrentPlayingItem();

        if (row == null)
            return;

        String guid = row.getValue(R.string.K_GUID);
        String song = row.getValue(R.string.K_TITLE);
        String artist = row.getValue(R.string.K_ARTIST);
        String imageUrl = UrlUtils.getListImageUrl(row);
        String tickerText = buildTickerText(artist, song);

        mBuilder.setTicker(tickerText);
        mBuilder.setCustomBigContentView(buildNotificationPlayer(artist, song, imageUrl));

        // The tap target depends on a stored preference; the extras identify the track, and
        // SINGLE_TOP reuses an instance already on top. Because request code 0 and
        // FLAG_UPDATE_CURRENT are used, every build updates the same PendingIntent with the
        // current track's extras.
        boolean hasMusicSection = prefMan.getBoolean("has_music_section");
        Class<?> activity = hasMusicSection ? MusicDetailActivity.class : HomeActivity.class;
        Intent intent = new Intent(this, activity);
        intent.putExtra("guid", guid);
        intent.putExtra("artist", artist);
        intent.putExtra("song", song);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(pendingIntent);
        notification = mBuilder.build();
    }

    /**
     * Shows a loading state with an empty artist and no image. The null URL also sets thumbnailUrl
     * to null, so any image still loading is dropped when it arrives.
     */
    private void clearNotification() {

        // Set a notification with no image, artist, track.
        mBuilder.setContent(buildNotificationPlayer("",
                getString(R.string.loading),
                null));
        notification = mBuilder.build();
        //send to screen
        updateNotification();
    }

    /**
     * For song "Intro" and artist "Band" the result is the now_playing text followed by " Intro -
     * Band".
     */
    private String buildTickerText(String artist, String song) {
        return Strings.build(getResources().getString(R.string.now_playing),
                " ", song, " ", "-", " ", artist);
    }

    /**
     * Every call overwrites the text, thumbnail, buttons and click targets on the one shared
     * layout, so no value from an earlier track survives a rebuild.
     */
    private RemoteViews buildNotificationPlayer(String artist, String song, String imageUrl) {

        if (notificationPlayer == null) {
            // Get access to layout of notification
            notificationPlayer = new RemoteViews(getApplicationContext().getPackageName(), R.layout.notification_player);
        }

        // Update UI with info
        notificationPlayer.setTextViewText(R.id.track, song);
        notificationPlayer.setTextViewText(R.id.artist, artist);

        // Default icon to have picture
        notificationPlayer.setImageViewResource(R.id.thumbnail, R.drawable.notification_icon);
        // The default icon is set and the URL recorded before the asynchronous load begins, so the
        // icon stays in place if the URL is empty or the load fails.
        thumbnailUrl = imageUrl;
        // Glide decodes into a SimpleTarget because a RemoteViews thumbnail is not an ImageView.
        // The memory cache is skipped, while DiskCacheStrategy.ALL keeps both the source and the
        // transformed image on disk.
        if (!Utils.isEmpty(imageUrl)) {

            // Using the Glide Library in order to properly display a URL image inside a RemoteView
            Glide.with(getApplicationContext())
                    .load(imageUrl)
                    .asBitmap()
                    .centerCrop()
                    .skipMemoryCache(true)
                    .error(Utils.getPlaceholderId())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(new SimpleTarget<Bitmap>() {

                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            // An image that arrives after another track or the loading
                            // placeholder took the view is dropped.
                            if (!imageUrl.equals(thumbnailUrl)) {
                                return;
                            }
                            // Passing in the bitmap resource will correctly display
                            notificationPlayer.setImageViewBitmap(R.id.thumbnail, resource);
                            // After removeNotification this posts nothing.
                            updateNotification();
                        }
                    });
        }

        // The button shown reflects the helper's state when the layout is built.
        if (mediaPlayerHelper.isPlaying()) {
            showPause();
        } else {
            showPlay();
        }

        // The next button appears only when there is something to skip to: a count of 1 hides it
        // and a count of 2 shows it.
        if (mediaPlayerHelper.getPlaylistCount() > 1) {
            notificationPlayer.setViewVisibility(R.id.next_button, View.VISIBLE);
        } else {
            notificationPlayer.setViewVisibility(R.id.next_button, View.GONE);
        }

        // add listeners to the notification buttons
        Intent playIntent = new Intent(this, MediaPlayerNotificationService.class);
        // All six button intents use request code 0, but their actions differ, so Android treats
        // them as distinct PendingIntents; flags of 0 reuse a matching PendingIntent if one
        // already exists.
        playIntent.setAction(MediaPlayerNotificationService.ACTION_PLAY);
        PendingIntent playPIntent = PendingIntent.getService(this, 0, playIntent, 0);
        notificationPlayer.setOnClickPendingIntent(R.id.play_button, playPIntent);

        Intent pauseIntent = new Intent(this, MediaPlayerNotificationService.class);
        pauseIntent.setAction(MediaPlayerNotificationService.ACTION_PAUSE);
        PendingIntent pausePIntent = PendingIntent.getService(this, 0, pauseIntent, 0);
        notificationPlayer.setOnClickPendingIntent(R.id.pause_button, pausePIntent);

        Intent nextIntent = new Intent(this, MediaPlayerNotificationService.class);
        nextIntent.setAction(MediaPlayerNotificationService.ACTION_NEXT);
        PendingIntent nextPIntent = PendingIntent.getService(this, 0, nextIntent, 0);
        notificationPlayer.setOnClickPendingIntent(R.id.next_button, nextPIntent);

        Intent cancelIntent = new Intent(this, MediaPlayerNotificationService.class);
        cancelIntent.setAction(MediaPlayerNotificationService.ACTION_CANCEL);
        PendingIntent cancelPIntent = PendingIntent.getService(this, 0, cancelIntent, 0);
        notificationPlayer.setOnClickPendingIntent(R.id.cancel_button, cancelPIntent);

        Intent rewindPlusIntent = new Intent(this, MediaPlayerNotificationService.class);
        rewindPlusIntent.setAction(MediaPlayerNotificationService.ACTION_REWIND_PLUS);
        PendingIntent rewindPlusPIntent = PendingIntent.getService(this, 0, rewindPlusIntent, 0);
        notificationPlayer.setOnClickPendingIntent(R.id.forward_plus, rewindPlusPIntent);

        Intent rewindMinusIntent = new Intent(this, MediaPlayerNotificationService.class);
        rewindMinusIntent.setAction(MediaPlayerNotificationService.ACTION_REWIND_MINUS);
        PendingIntent rewindMinusPIntent = PendingIntent.getService(this, 0, rewindMinusIntent, 0);
        notificationPlayer.setOnClickPendingIntent(R.id.forward_minus, rewindMinusPIntent);

        return notificationPlayer;
    }

    /**
     * Builds the foreground notification the first time playback starts. It is ongoing, so the
     * user cannot swipe it away, and it uses the silent channel on O and later.
     */
    private void createNotification() {
        try {
            mBuilder = new NotificationCompat.Builder(this);
            mBuilder.setSmallIcon(R.drawable.notification_icon);

            mBuilder.setWhen(System.currentTimeMillis());
            mBuilder.setOngoing(true);

            long[] pattern = {0};
            mBuilder.setVibrate(pattern);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mBuilder.setChannelId(CHANNEL_ID);
            }

            buildNotification();

            // This starts the service in the foreground so that the media can play.
            startForeground(TAG.hashCode(), notification);

            WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            // A full-mode Wi-Fi lock keeps the radio on while streaming with the screen off.
            wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "mediaPlayerServiceLock");
            if (!wifiLock.isHeld())
                wifiLock.acquire();
        } catch (Exception e) {
            // Any exception is logged and swallowed, leaving whatever state had been set before
            // the failure.
            L.e(TAG, "Error in createNotification", e);
        }
    }

    /**
     * Leaves the service running without the notification; nulling the notification field makes
     * later refreshes skip posting until createNotification runs again.
     */
    private void removeNotification() {
        // This removes the service from the foreground.  It will continue to run.
        stopForeground(true);
        notificationMan.cancel(TAG.hashCode());
        notification = null;
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    private void updateNotification() {
        // A removed notification is not posted again; the next play creates it in the foreground.
        if (notification == null) {
            return;
        }

        // Building again picks up any RemoteViews edits made since the last build.
        notification = mBuilder.build();

        if (notification != null) {
            notificationMan.notify(TAG.hashCode(), notification);
        }
    }

    /**
     * Converts helper state callbacks into notification updates on the shared layout and builder.
     */
    private class MediaPlayerObserverImpl extends MediaPlayerObserverAdapter {

        @Override
        public void handleStateChanged(MediaPlayerStates playState) {
            L.d(TAG, "********* New Play State " + playState.toString());
            // IDLE, PAUSED and COMPLETED all show the play button. LOADING, DESTROYED and any
            // unlisted state clear the notification to the loading placeholder, and REFRESH_TITLE
            // rebuilds it from the current item.
            switch (playState) {
                case PLAYING:
                    makeControlsForPlayingState();
                    break;

                case LOADING:
                    makeControlsForLoadingState();
                    break;

                case IDLE:
                case PAUSED:
                case COMPLETED:
                    makeControlsForPausedState();
                    break;

                case REFRESH_TITLE:
                    updatePlayerContent(false);
                    break;

                case DESTROYED:
                    updatePlayerContent(true);
                    break;

                case SHOW_NEXT:
                    showNextControls();
                    break;

                case HIDE_NEXT:
                    hideNextControls();
                    break;
                case REWIND_PLUS:
                    rewindPlus();
                    break;
                case REWIND_MINUS:
                    rewindMinus();
                    break;
                default:
                    makeControlsForLoadingState();
                    break;
            }
        }

        @Override
        public void handleNetworkStateChanged(boolean isOnline) {
            makeControlsForPausedState();
            removeNotification();
        }

        public void rewindPlus() {

        }

        public void rewindMinus() {
        }

        /**
         * Both next-button handlers change only an existing layout, and updateNotification still
         * posts nothing once the notification has been removed.
         */
        private void hideNextControls() {
            if (notificationPlayer != null) {
                notificationPlayer.setViewVisibility(R.id.next_button, View.GONE);
                updateNotification();
            }
        }

        private void showNextControls() {
            if (notificationPlayer != null) {
                notificationPlayer.setViewVisibility(R.id.next_button, View.VISIBLE);
                updateNotification();
            }
        }

        /**
         * Does nothing unless the notification is showing. true swaps in the loading placeholder,
         * and false rebuilds from the helper's current item and posts the result.
         */
        private void updatePlayerContent(boolean clearNotification) {

            // if player running and we need to refresh
            if (notification != null) {

                if (clearNotification) {
                    clearNotification();
                } else {

                    // Rebuild view to refresh
                    buildNotification();
                    updateNotification();
                }
            }
        }

        private void makeControlsForLoadingState() {
            updatePlayerContent(true);
        }

        private void makeControlsForPausedState() {

            // if player running
            if (notification != null) {
                showPlay();

                // update ui
                updateNotification();
            }
        }

        /**
         * The first PLAYING state goes through createNotification, whose build chooses the pause
         * button from isPlaying. Later PLAYING states switch to the pause button and rebuild with
         * the current track.
         */
        private void makeControlsForPlayingState() {

            // if player not running, start it
            if (notification == null) {
                createNotification();
            } else {
                showPause();

                // Update ui
                updatePlayerContent(false);
            }
        }
    }
}
