package com.zalralor.mediaplayer;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.zalralor.app_754.R;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.devpackage.music.MusicModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Strings;
import com.zalralor.models.DataRow;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The streaming service that MediaPlayerTask binds. It plays a playlist of music rows: a track
 * file is downloaded by DownloadThread into the cache and played once enough of it has arrived; a
 * live MPEG stream (kType "stream") is played from its url while its ShoutCast song titles are
 * read from the stream's metadata. Every state change reaches the registered observers on the
 * main thread.
 */
public class MediaPlayerService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public static final String TAG = MediaPlayerService.class.getName();
    /** How far rewindPlus and rewindMinus move in the track, in ms. */
    public static final int REWIND_STEP = 15000;
    /** How often a running download is checked for an end before playback was signalled. */
    private static final long DOWNLOAD_CHECK_DELAY = 1000L;
    /**
     * The non-greedy match stops at the first "';". For example, "StreamTitle='A -
     * B';StreamUrl='';" gives "A - B".
     */
    private static final Pattern STREAM_TITLE = Pattern.compile("StreamTitle='(.*?)';");

    /**
     * The list is static and locked, so observers can register from any thread and outlive a
     * service instance. Notifying works on a copy.
     */
    private static final List<IMediaPlayerObserver> observers = new ArrayList<>();

    private final IBinder binder = new LocalBinder();
    private final List<DataRow> playlist = new ArrayList<>();
    /**
     * The index is -1 before the first play. playNextItem then gives (-1 + 1) % n = 0.
     */
    private int currentIndex = -1;
    private DataRow currentItem;
    private MediaPlayerStates playerState = MediaPlayerStates.IDLE;
    private MediaPlayer mediaPlayer;
    private MediaSessionCompat mediaSession;
    private Handler handler;
    private DownloadThread downloadThread;
    private ShoutCastTitleThread titleThread;
    /** Counts the loads, so that callbacks of an earlier track's download are ignored. */
    private int loadCount;
    /**
     * True once prepare() has given the player a source for this load. It stops the download
     * signal and DownloadCheck from preparing twice.
     */
    private boolean sourceSet;
    /**
     * True only between onPrepared and the next reset. It guards every position, duration and seek
     * call.
     */
    private boolean prepared;
    /** Where to go on once the player is prepared again after it ran out of downloaded data. */
    private int resumePosition;
    private boolean mpegStream;
    private String shoutCastSongTitle = "";

    /** Hands the service itself to the binding MediaPlayerTask. */
    public class LocalBinder extends Binder {
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }

    public static void registerObserver(IMediaPlayerObserver observer) {
        synchronized (observers) {
            // Null and duplicate observers are ignored, so each observer gets one call per change.
            if (observer != null && !observers.contains(observer)) {
                observers.add(observer);
            }
        }
    }

    public static void unRegisterObserver(IMediaPlayerObserver observer) {
        synchronized (observers) {
            observers.remove(observer);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);

        // The session lets headsets and the lock screen drive the player.
        mediaSession = new MediaSessionCompat(this, TAG);
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                // In any state other than PAUSED or IDLE a play request is ignored.
                if (playerState == MediaPlayerStates.PAUSED) resume();
                else if (playerState == MediaPlayerStates.IDLE) startStreaming();
            }

            @Override
            public void onPause() {
                pause();
            }

            @Override
            public void onSkipToNext() {
                playNextItem();
            }
        });
        L.d(TAG, "onCreate()");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // The threads are stopped first. DESTROYED must be set before the session is released,
        // because setState updates the session.
        stopLoading();
        setState(MediaPlayerStates.DESTROYED);
        mediaPlayer.release();
        mediaSession.release();
        super.onDestroy();
    }

    public void addPlaylist(List<DataRow> items) {
        // Adding items does not start playback; only the next control is updated.
        playlist.addAll(items);
        notifyNextControls();
    }

    /** Plays the item, taking it into the playlist when it is not there yet (same guid). */
    public void startStreaming(DataRow item) {
        int index = indexOf(item.getValue(R.string.K_GUID));
        if (index < 0) {
            playlist.add(item);
            index = playlist.size() - 1;
            notifyNextControls();
        }
        play(index);
    }

    /** Plays the playlist from its first item. */
    public void startStreaming() {
        if (!playlist.isEmpty()) {
            play(0);
        }
    }

    /** Replaces the playlist with the items and plays them from the first. */
    public void startStreamingList(List<DataRow> items) {
        playlist.clear();
        playlist.addAll(items);
        notifyNextControls();
        startStreaming();
    }

    /** The next item, or the first after the last one. */
    public void playNextItem() {
        if (!playlist.isEmpty()) {
            // The index wraps around: with 3 items, index 2 goes on to 0.
            play((currentIndex + 1) % playlist.size());
        }
    }

    /** Pausing while the track still loads keeps it from starting once it is ready. */
    public void pause() {
        if (playerState == MediaPlayerStates.PLAYING) {
            mediaPlayer.pause();
            setState(MediaPlayerStates.PAUSED);
        } else if (playerState == MediaPlayerStates.LOADING) {
            // No player call is needed here: onPrepared sees PAUSED and does not start.
            setState(MediaPlayerStates.PAUSED);
        }
    }

    public void resume() {
        if (playerState != MediaPlayerStates.PAUSED) {
            return;
        }
        if (prepared) {
            mediaPlayer.start();
            setState(MediaPlayerStates.PLAYING);
        } else {
            // When the player is not prepared yet, going back to LOADING lets onPrepared start it.
            setState(MediaPlayerStates.LOADING);
        }
    }

    /** Moves to the given progress (0-100) of the track; a live stream cannot be moved in. */
    public void seekTo(int progress) {
        if (canSeek()) {
            // The long keeps duration * 100 from overflowing an int on long tracks. For example,
            // 50 of 240000 ms seeks to 120000.
            mediaPlayer.seekTo((int) ((long) mediaPlayer.getDuration() * progress / 100));
        }
    }

    public void rewindPlus() {
        if (canSeek()) {
            // The step is clamped to the duration: from 230000 of 240000 ms it goes to 240000.
            mediaPlayer.seekTo(Math.min(mediaPlayer.getCurrentPosition() + REWIND_STEP, mediaPlayer.getDuration()));
            notifyObservers(MediaPlayerStates.REWIND_PLUS);
        }
    }

    public void rewindMinus() {
        if (canSeek()) {
            mediaPlayer.seekTo(Math.max(mediaPlayer.getCurrentPosition() - REWIND_STEP, 0));
            notifyObservers(MediaPlayerStates.REWIND_MINUS);
        }
    }

    public DataRow getCurrentPlayingItem() {
        return currentItem;
    }

    public List<DataRow> getCurrentPlaylist() {
        return playlist;
    }

    public MediaSessionCompat.Token getMediaSessionToken() {
        return mediaSession.getSessionToken();
    }

    /** Whether the current item is a live MPEG stream rather than a track file. */
    public boolean getMpegStream() {
        return mpegStream;
    }

    /** The song title the live stream announced last, or "". */
    public String getShoutCastSongTitle() {
        return shoutCastSongTitle;
    }

    public MediaPlayerStates getPlayerState() {
        return playerState;
    }

    public boolean isPlaying() {
        return playerState == MediaPlayerStates.PLAYING;
    }

    public boolean isPaused() {
        return playerState == MediaPlayerStates.PAUSED;
    }

    /** The position in the current item as m:ss. */
    public String getElapsedTime() {
        // For example, 125400 ms gives 125 s, shown as "2:05". Locale.US keeps ASCII digits.
        int seconds = prepared ? mediaPlayer.getCurrentPosition() / 1000 : 0;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /** The position in the current track, 0-100. */
    public int getProgress() {
        // An unknown duration (0 or less) gives 0 and avoids a division by zero.
        if (!prepared || mediaPlayer.getDuration() <= 0) {
            return 0;
        }
        // For example, 60000 of 240000 ms gives 25.
        return (int) ((long) mediaPlayer.getCurrentPosition() * 100 / mediaPlayer.getDuration());
    }

    /** A lost network pauses the music; the observers hear of every change. */
    public void broadcastNetworkConnectionChanged(boolean networkUp) {
        // Only a loss acts on playback. A regained network does not resume.
        if (!networkUp) {
            pause();
        }
        List<IMediaPlayerObserver> current;
        synchronized (observers) {
            // Observers are called outside the lock and on a copy, so they may register or
            // unregister during the call.
            current = new ArrayList<>(observers);
        }
        for (IMediaPlayerObserver observer : current) {
            observer.handleNetworkStateChanged(networkUp);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // After the player ran out of downloaded data, this goes back to where the shorter file
        // ended.
        if (resumePosition > 0) {
            mp.seekTo(resumePosition);
        }
        // Paused while loading: it stays paused until resume().
        if (playerState == MediaPlayerStates.PAUSED) {
            return;
        }
        mp.start();
        setState(MediaPlayerStates.PLAYING);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The player reached the end of what was on disk while the download goes on: it picks up
        // from there with the longer file.
        if (!mpegStream && downloadThread != null && !downloadThread.isDone()) {
            resumePosition = mp.getCurrentPosition();
            setState(MediaPlayerStates.LOADING);
            prepare(downloadThread.getPath());
            return;
        }
        // Unlike playNextItem, completion does not wrap: after the last item the player goes idle.
        setState(MediaPlayerStates.COMPLETED);
        if (currentIndex + 1 < playlist.size()) {
            play(currentIndex + 1);
        } else {
            stopLoading();
            setState(MediaPlayerStates.IDLE);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        L.e(TAG, Strings.build("player error ", String.valueOf(what), "/", String.valueOf(extra)));
        stopLoading();
        setState(MediaPlayerStates.IDLE);
        // Returning true marks the error as handled, so MediaPlayer does not call onCompletion as
        // well.
        return true;
    }

    private void play(int index) {
        // stopLoading raises loadCount, which voids every callback of the previous item.
        stopLoading();
        currentIndex = index;
        currentItem = playlist.get(index);
        mpegStream = MusicModel.TYPE_STREAM.equals(currentItem.getValue(R.string.K_TYPE));
        shoutCastSongTitle = "";
        setState(MediaPlayerStates.LOADING);

        // This load number is compared in the download signal and in DownloadCheck.
        final int load = ++loadCount;
        String url = currentItem.getValue(R.string.K_MUSIC_URL);
        if (mpegStream) {
            prepare(url);
            titleThread = new ShoutCastTitleThread(url);
            titleThread.start();
        } else {
            downloadThread = new DownloadThread(this, handler, currentItem, new Runnable() {
                @Override
                public void run() {
                    // Only the first signal of the current load prepares the player.
                    if (load == loadCount && !sourceSet) {
                        prepare(downloadThread.getPath());
                    }
                }
            });
            downloadThread.start();
            // DownloadCheck covers a download that ends before the signal is given.
            handler.postDelayed(new DownloadCheck(load), DOWNLOAD_CHECK_DELAY);
        }
    }

    /**
     * Watches a download until playback is signalled: a track shorter than the buffer plays once
     * it is all on disk, and a failed download ends the loading.
     */
    private class DownloadCheck implements Runnable {
        private final int load;

        DownloadCheck(int load) {
            this.load = load;
        }

        @Override
        public void run() {
            // A later load, a source that is already set or a stopped download ends the checks.
            if (load != loadCount || sourceSet || downloadThread == null) {
                return;
            }
            if (!downloadThread.isDone()) {
                handler.postDelayed(this, DOWNLOAD_CHECK_DELAY);
            } else if (new File(downloadThread.getPath()).length() > 0) {
                prepare(downloadThread.getPath());
            } else {
                L.w(TAG, Strings.build("nothing downloaded for ", currentItem.getValue(R.string.K_GUID)));
                stopLoading();
                setState(MediaPlayerStates.IDLE);
            }
        }
    }

    private void prepare(String source) {
        try {
            // MediaPlayer accepts a data source only after reset. prepared stays false until
            // onPrepared.
            mediaPlayer.reset();
            prepared = false;
            sourceSet = true;
            mediaPlayer.setDataSource(source);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            L.e(TAG, Strings.build("cannot play ", source), e);
            stopLoading();
            setState(MediaPlayerStates.IDLE);
        }
    }

    /** Stops the player, the download and the title reading of the current item. */
    private void stopLoading() {
        // Raising loadCount voids any callbacks still pending for this load.
        loadCount++;
        if (downloadThread != null) {
            downloadThread.done();
            downloadThread = null;
        }
        if (titleThread != null) {
            titleThread.done();
            titleThread = null;
        }
        mediaPlayer.reset();
        sourceSet = false;
        prepared = false;
        resumePosition = 0;
    }

    private boolean canSeek() {
        // A live stream has no duration to seek in.
        return prepared && !mpegStream;
    }

    private int indexOf(String guid) {
        for (int i = 0; i < playlist.size(); i++) {
            if (playlist.get(i).getValue(R.string.K_GUID).equals(guid)) {
                return i;
            }
        }
        return -1;
    }

    private void notifyNextControls() {
        // The next control is shown only when there are at least two items.
        notifyObservers(playlist.size() > 1 ? MediaPlayerStates.SHOW_NEXT : MediaPlayerStates.HIDE_NEXT);
    }

    private void setState(MediaPlayerStates state) {
        playerState = state;
        updateSession();
        notifyObservers(state);
    }

    private void notifyObservers(MediaPlayerStates state) {
        List<IMediaPlayerObserver> current;
        synchronized (observers) {
            current = new ArrayList<>(observers);
        }
        for (IMediaPlayerObserver observer : current) {
            observer.handleStateChanged(state);
        }
    }

    private void updateSession() {
        int state;
        switch (playerState) {
            case PLAYING: state = PlaybackStateCompat.STATE_PLAYING; break;
            case PAUSED: state = PlaybackStateCompat.STATE_PAUSED; break;
            case LOADING: state = PlaybackStateCompat.STATE_BUFFERING; break;
            // COMPLETED, IDLE, DESTROYED and the notices all map to STOPPED.
            default: state = PlaybackStateCompat.STATE_STOPPED; break;
        }
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT)
                .setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1f)
                .build());
        // An inactive session stops receiving media buttons while there is nothing to play.
        mediaSession.setActive(playerState != MediaPlayerStates.IDLE && playerState != MediaPlayerStates.DESTROYED);
    }

    /**
     * Reads the song titles of a ShoutCast stream: the server puts a metadata block
     * ("StreamTitle='...';") after every icy-metaint bytes of audio when asked with Icy-MetaData.
     */
    private class ShoutCastTitleThread extends Thread {
        private final String url;
        private volatile boolean done;

        ShoutCastTitleThread(String url) {
            super(Strings.build(TAG, "->", "ShoutCastTitleThread"));
            this.url = url;
        }

        void done() {
            done = true;
        }

        @Override
        public void run() {
            try {
                URLConnection connection = HttpClient.get().makeUrlConnection(url);
                connection.setRequestProperty("Icy-MetaData", "1");
                // A missing header reads as 0, meaning the stream carries no titles.
                int metaInt = connection.getHeaderFieldInt("icy-metaint", 0);
                if (metaInt <= 0) {
                    L.d(TAG, Strings.build("no stream titles at ", url));
                    return;
                }
                DataInputStream in = new DataInputStream(new BufferedInputStream(connection.getInputStream()));
                try {
                    // The audio bytes are only skipped, so one buffer is reused for every block.
                    byte[] audio = new byte[metaInt];
                    // done is checked once per block, so a stop takes effect after the next block
                    // has arrived.
                    while (!done) {
                        in.readFully(audio);
                        // The length byte counts 16-byte units: 2 means 32 bytes, 0 an empty
                        // block, and 255 at most 4080.
                        byte[] meta = new byte[in.readUnsignedByte() * 16];
                        in.readFully(meta);
                        Matcher matcher = STREAM_TITLE.matcher(new String(meta, "UTF-8"));
                        if (matcher.find()) {
                            postTitle(matcher.group(1));
                        }
                    }
                } finally {
                    in.close();
                }
            } catch (EOFException e) {
                L.d(TAG, Strings.build("stream ended ", url));
            } catch (Exception e) {
                L.w(TAG, Strings.build("stream titles not read from ", url), e);
            }
        }

        private void postTitle(final String title) {
            // The post moves the update to the handler's thread, so shoutCastSongTitle and the
            // observers are touched there only.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A replaced or stopped thread changes nothing. The same title again sends no
                    // notice.
                    if (titleThread == ShoutCastTitleThread.this && !title.equals(shoutCastSongTitle)) {
                        shoutCastSongTitle = title;
                        notifyObservers(MediaPlayerStates.REFRESH_TITLE);
                    }
                }
            });
        }
    }
}
