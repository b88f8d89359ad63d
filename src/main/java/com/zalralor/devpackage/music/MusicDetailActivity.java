/*
 * Shows the song and artist from the intent at once, then asks DataAccess for the music detail.
 * onDataReady posts dataReady to the main thread, which fills in the rest. guid and track are
 * shared state: load resets both for each intent, the detail reply sets track, and play and
 * updatePlayButton compare guid with the player's current stream. The observer is registered in
 * onCreate and removed in onDestroy, so every player state change refreshes the button icon.
 */
package com.zalralor.devpackage.music;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.mediaplayer.MediaPlayerHelper;
import com.zalralor.mediaplayer.MediaPlayerObserverAdapter;
import com.zalralor.models.DataRow;

/**
 * A track's detail, opened with the extras guid, artist and song (the music notification opens
 * it): the song and artist at once, then the picture and description from the music detail path;
 * a button that plays the track, or pauses and resumes it once it is the player's; and the mini
 * player bar.
 */
public class MusicDetailActivity extends BaseActivity {
	public static final String TAG = MusicDetailActivity.class.getName();

	private String guid;
	private DataRow track;
	private MediaPlayerHelper mediaPlayerHelper;
	private ImageButton playButton;

	private final MediaPlayerObserverAdapter observer = new MediaPlayerObserverAdapter() {
		@Override
		public void handleStateChanged(MediaPlayerStates playState) {
			updatePlayButton();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_detail);
		init();

		playButton = (ImageButton) findViewById(R.id.music_play);
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				play();
			}
		});
		mediaPlayerHelper = new MediaPlayerHelper();
		// The helper must exist before load below, which calls updatePlayButton. The same observer
		// instance is unregistered in onDestroy.
		mediaPlayerHelper.registerObserver(observer);
		load();
	}

	/** The notification opens the screen again (single top) for the track now playing. */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent comes first because load reads getIntent for the new guid, song and artist.
		setIntent(intent);
		processExtras();
		load();
	}

	@Override
	protected void onDestroy() {
		// Disabled before teardown because the detail reply can still be posted after the screen
		// is destroyed.
		dataReady.setEnabled(false);
		mediaPlayerHelper.unRegisterObserver(observer);
		super.onDestroy();
	}

	private void load() {
		Intent intent = getIntent();
		guid = intent.getStringExtra("guid");
		// Cleared so that a tap cannot start the previous track while the new detail loads.
		track = null;
		configToolBar(intent.getStringExtra("song"));
		// The description stays blank until the detail arrives.
		show(intent.getStringExtra("song"), intent.getStringExtra("artist"), "");
		updatePlayButton();

		findViewById(R.id.progress_component_large).setVisibility(View.VISIBLE);
		DataAccess.newInstance().getData(confMan.getMusicDetailUrl(guid), AppSections.MUSIC_DETAIL, this);
	}

	private void show(String song, String artist, String description) {
		ViewBuilder.contentTitleText((TextView) findViewById(R.id.music_song), song);
		ViewBuilder.subtitleText((TextView) findViewById(R.id.music_artist), artist);
		ViewBuilder.bodyText((TextView) findViewById(R.id.music_description), description);
	}

	private DataReadyRunnable dataReady = new DataReadyRunnable() {
		public void execute() {
			track = ((MusicModel) data).getFirst();
			show(track.getValue(R.string.K_TITLE), track.getValue(R.string.K_ARTIST), track.getValue(R.string.K_DESCRIPTION));
			// The picture loads only when the detail has an image url; otherwise the image view
			// keeps its current content.
			String imageUrl = UrlUtils.getDetailImageUrl(track);
			if (!Utils.isEmpty(imageUrl)) {
				Glide.with(MusicDetailActivity.this).load(imageUrl).placeholder(Utils.getPlaceholderId())
						.into((ImageView) findViewById(R.id.music_image));
			}
			findViewById(R.id.progress_component_large).setVisibility(View.GONE);
		}
	};

	@Override
	public void onDataReady(Object data) {
		dataReady.setData(data);
		handler.post(dataReady);
	}

	@Override
	public void onDataError(Exception e) {
		// Posted through the handler so the error runnable runs on the main thread.
		handler.post(error);
	}

	/** The player's own track pauses or resumes; otherwise the track plays once its detail is here. */
	private void play() {
		// Toggles only when guid is the player's stream and that stream is playing or paused. For
		// example, a stopped stream with the same guid falls through and starts again. Before the
		// detail arrives, track is null and a tap does nothing.
		if (mediaPlayerHelper.isStreamAlreadyPlaying(guid) && (mediaPlayerHelper.isPlaying() || mediaPlayerHelper.isPaused())) {
			mediaPlayerHelper.togglePlay();
		} else if (track != null) {
			mediaPlayerHelper.startStreaming(track);
			GATrackingHelper.trackPlayTrack();
		}
	}

	private void updatePlayButton() {
		// Shows the pause icon only while this screen's guid is playing; a paused stream or a
		// different stream shows play.
		boolean playing = mediaPlayerHelper.isStreamAlreadyPlaying(guid) && mediaPlayerHelper.isPlaying();
		playButton.setImageResource(playing ? R.drawable.mp_pause : R.drawable.mp_play);
	}
}
