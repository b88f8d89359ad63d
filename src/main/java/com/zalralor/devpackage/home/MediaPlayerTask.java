package com.zalralor.devpackage.home;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.music.MusicModel;
import com.zalralor.events.OnDataReadyAdapter;
import com.zalralor.helpers.L;
import com.zalralor.mediaplayer.MediaPlayerNotificationService;
import com.zalralor.mediaplayer.MediaPlayerService;
import com.zalralor.models.DataRow;

import java.util.List;

/**
 * Home task that binds the streaming service (MediaPlayerService) for the app and starts the
 * player's notification (MediaPlayerNotificationService). Once bound, the tracks of the autoplay
 * feed start playing; when there are none, the music section's tracks wait in the playlist. The
 * binding lasts until the home screen finishes; the receivers and MediaPlayerHelper reach the
 * service through the static getters.
 */
public class MediaPlayerTask extends HomeTaskAbstract {
    public static final String TAG = MediaPlayerTask.class.getName();
    private static final String MUSIC_SECTION = "MusicViewController";

    /** The app's one binding, made by the first home screen; a recreated home screen keeps it. */
    private static ServiceConnection connection;
    private static MediaPlayerService mediaStreamer;
    private static boolean mediaStreamerBound;

    private final Context appContext;

    public MediaPlayerTask(HomeActivity activity) {
        super(activity);
        appContext = activity.getApplicationContext();
    }

    public static boolean isMediaStreamerBound() {
        return mediaStreamerBound;
    }

    /** The bound service, or null. */
    public static MediaPlayerService getMediaStreamer() {
        return mediaStreamer;
    }

    @Override
    public void execute() {
        // The binding is static and outlives the screen, so a later home screen returns here
        // instead of binding twice.
        if (connection != null) {
            return;
        }
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Set before loadAutoplay, which reads this service's playlist.
                mediaStreamer = ((MediaPlayerService.LocalBinder) service).getService();
                mediaStreamerBound = true;
                appContext.startService(new Intent(appContext, MediaPlayerNotificationService.class));
                loadAutoplay();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Android calls this only when the service is lost unexpectedly, never after
                // unbindService.
                mediaStreamer = null;
                mediaStreamerBound = false;
            }
        };
        // Bound through the application, so the music goes on in the app's other screens.
        appContext.bindService(new Intent(appContext, MediaPlayerService.class), connection, Context.BIND_AUTO_CREATE);
    }

    /** Leaving the app (the home screen finishes) ends the music and its notification. */
    @Override
    public void destroy() {
        // A screen destroyed for recreation, not finishing, keeps the binding and the music.
        if (connection == null || !activity.isFinishing()) {
            return;
        }
        appContext.stopService(new Intent(appContext, MediaPlayerNotificationService.class));
        appContext.unbindService(connection);
        connection = null;
        // unbindService brings no onServiceDisconnected call, so the getters are cleared here by
        // hand.
        mediaStreamer = null;
        mediaStreamerBound = false;
    }

    /** The autoplay feed's tracks play at once; an empty or missing feed leaves the music section's. */
    private void loadAutoplay() {
        // A service that already has music (bound again after a restart) keeps it.
        if (!mediaStreamer.getCurrentPlaylist().isEmpty()) {
            return;
        }
        DataAccess.newInstance().getFreshData(confMan.getMusicAutoplayUrl(), AppSections.MUSIC, new OnDataReadyAdapter() {
            @Override
            public void onDataReady(Object data) {
                final List<DataRow> tracks = ((MusicModel) data).getData();
                // The service is called on the handler's thread, and only while still bound, since
                // unbinding may come before the feed arrives.
                handler.post(new Runnable() {
                    public void run() {
                        if (mediaStreamerBound) {
                            L.i(TAG, "autoplay");
                            mediaStreamer.startStreamingList(tracks);
                        }
                    }
                });
            }

            @Override
            public void onDataError(Exception e) {
                handler.post(new Runnable() {
                    public void run() {
                        loadMusicSection();
                    }
                });
            }
        });
    }

    private void loadMusicSection() {
        // Nothing is queued when the config has no music section or the service has gone.
        if (!mediaStreamerBound || !confMan.hasSection(MUSIC_SECTION)) {
            return;
        }
        DataAccess.newInstance().getData(confMan.getMusicUrl("0"), AppSections.MUSIC, new OnDataReadyAdapter() {
            @Override
            public void onDataReady(Object data) {
                final List<DataRow> tracks = ((MusicModel) data).getData();
                handler.post(new Runnable() {
                    public void run() {
                        if (mediaStreamerBound) {
                            mediaStreamer.addPlaylist(tracks);
                        }
                    }
                });
            }
        });
    }
}
