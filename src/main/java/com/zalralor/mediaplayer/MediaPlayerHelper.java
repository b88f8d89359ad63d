/*
 * Wraps the media streaming service, which it looks up lazily through
 * MediaPlayerTask.getMediaStreamer(). Most calls first run updateMediaPlayerService, which fetches
 * the service only while the cached reference is null. If the service is still unavailable, the
 * call does nothing or returns a neutral value such as null, 0, false, "" or IDLE. Observer
 * registration goes to static MediaPlayerService methods and works without an instance.
 * getMediaSessionToken, getElapsedTime and getProgress() read the cached field directly, so they
 * depend on an earlier call having found the service.
 */
package com.zalralor.mediaplayer;

import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;
import android.widget.SeekBar;

import com.zalralor.app_754.R;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.devpackage.home.MediaPlayerTask;
import com.zalralor.models.DataRow;

import java.util.List;

public class MediaPlayerHelper {
    public static final String TAG = MediaPlayerHelper.class.getName();
    private MediaPlayerService mediaPlayerService;

    public MediaPlayerHelper() {
        // The lookup is tried once at construction; if it fails, later calls retry it.
        updateMediaPlayerService();
    }

    public void registerObserver(IMediaPlayerObserver playerObserver) {
        MediaPlayerService.registerObserver(playerObserver);
    }

    public void unRegisterObserver(IMediaPlayerObserver playerObserver) {
        MediaPlayerService.unRegisterObserver(playerObserver);
    }

    /**
     * Returns true when a service reference is available, fetching it first if none is cached.
     */
    private boolean updateMediaPlayerService() {
        if (mediaPlayerService == null)
            mediaPlayerService = MediaPlayerTask.getMediaStreamer();
        return mediaPlayerService != null;
    }

    void addPlaylist(List<DataRow> items) {
        if (updateMediaPlayerService())
            mediaPlayerService.addPlaylist(items);
    }

    public void startStreaming(DataRow item) {
        if (updateMediaPlayerService())
            mediaPlayerService.startStreaming(item);
    }

    /**
     * Starts the current playlist from start to finish.
     */
    void startStreaming() {
        if (updateMediaPlayerService())
            mediaPlayerService.startStreaming();
    }

    void pause() {
        if (updateMediaPlayerService()) mediaPlayerService.pause();
    }

    void next() {
        Log.i(TAG, "--play next");
        if (updateMediaPlayerService()) {
            Log.i(TAG, "--play next - playNextItem");
            mediaPlayerService.playNextItem();
        }
    }

    public DataRow getCurrentPlayingItem() {
        if (updateMediaPlayerService())
            return mediaPlayerService.getCurrentPlayingItem();
        return null;
    }

    public int getPlaylistCount() {
        if (updateMediaPlayerService()) {
            List<DataRow> playlist = mediaPlayerService.getCurrentPlaylist();
            // A null playlist counts as zero items.
            return playlist != null ? playlist.size() : 0;
        }
        return 0;
    }

    public MediaSessionCompat.Token getMediaSessionToken() {
        if (mediaPlayerService != null)
            return mediaPlayerService.getMediaSessionToken();
        return null;
    }

    String getCurrentTitle() {
        try {
            if (updateMediaPlayerService()) {
                // For an MPEG stream with a non-empty ShoutCast title, that title is shown;
                // otherwise the current item's K_TITLE is used. Any exception, for example from a
                // missing current item, falls through to "".
                if (mediaPlayerService.getMpegStream()
                    && !mediaPlayerService.getShoutCastSongTitle().isEmpty()) {
                    return mediaPlayerService.getShoutCastSongTitle();
                } else {
                    return mediaPlayerService.getCurrentPlayingItem().getValue(
                        R.string.K_TITLE);
                }
            }
        } catch (Exception ex) {
            Log.w(TAG, "", ex);
        }
        return "";
    }

    int getProgress(int progress) {
        // Passes the given progress through unless the service is available and playing an MPEG
        // stream, in which case it returns 0. For example, getProgress(40) gives 0 during an MPEG
        // stream and 40 when no service is found.
        return (!updateMediaPlayerService() || !mediaPlayerService.getMpegStream()) ? progress : 0;
    }

    public boolean isPlaying() {
        return updateMediaPlayerService() && mediaPlayerService.isPlaying();
    }

    public boolean isPaused() {
        return updateMediaPlayerService() && mediaPlayerService.isPaused();
    }

    public void playNextItem() {
        if (updateMediaPlayerService())
            mediaPlayerService.playNextItem();
    }

    /**
     * Unlike seek(SeekBar), this seeks whether or not playback is running.
     */
    void seek(int position) {
        if (updateMediaPlayerService())
            mediaPlayerService.seekTo(position);
    }

    public void seek(SeekBar seekBar) {
        if (updateMediaPlayerService() && mediaPlayerService.isPlaying()) {
            int progress = seekBar.getProgress();
            // A progress of 0 is ignored, and seeking happens only while playing.
            if (progress > 0) mediaPlayerService.seekTo(progress);
        }
    }

    MediaPlayerStates getPlayerState() {
        return updateMediaPlayerService() ? mediaPlayerService.getPlayerState() : MediaPlayerStates.IDLE;
    }

    /**
     * A paused player resumes, an idle one starts the whole playlist, and a playing one pauses. A
     * player that is not playing and is in any other state is left as it is.
     */
    public void togglePlay() {
        if (updateMediaPlayerService()) {
            if (!mediaPlayerService.isPlaying()
                && mediaPlayerService.getPlayerState() == MediaPlayerStates.PAUSED)
                mediaPlayerService.resume();
            else if (!mediaPlayerService.isPlaying()
                && mediaPlayerService.getPlayerState() == MediaPlayerStates.IDLE)
                mediaPlayerService.startStreaming();
            else if (mediaPlayerService.isPlaying())
                mediaPlayerService.pause();
        }
    }

    String getElapsedTime() {
        return mediaPlayerService.getElapsedTime();
    }

    int getProgress() {
        return mediaPlayerService.getProgress();
    }

    /**
     * Returns false when nothing is playing or the item has no GUID; a null guid also gives false,
     * because equals(null) is false.
     */
    public boolean isStreamAlreadyPlaying(String guid) {
        DataRow item = getCurrentPlayingItem();
        if (item != null && item.getValue(R.string.K_GUID) != null) {
            return item.getValue(R.string.K_GUID).equals(guid);
        }
        return false;
    }

    public void startStreamingList(List<DataRow> items) {
        if (updateMediaPlayerService()) mediaPlayerService.startStreamingList(items);
    }

    public void rewindPlus() {
        if (updateMediaPlayerService()) mediaPlayerService.rewindPlus();
    }

    public void rewindMinus() {
        if (updateMediaPlayerService()) mediaPlayerService.rewindMinus();
    }
}
