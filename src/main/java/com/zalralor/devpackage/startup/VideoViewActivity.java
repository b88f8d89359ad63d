/*
 * Plays one video whose Uri is given to launch, then opens HomeActivity and closes itself when
 * playback ends. The playback position is kept in a field across stop and start and in saved state
 * across recreation, and initViews rebuilds the player listeners each time the activity starts.
 */
package com.zalralor.devpackage.startup;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.zalralor.devpackage.R;
import com.zalralor.devpackage.home.HomeActivity;
import com.zalralor.helpers.App;
import com.zalralor.helpers.L;

public class VideoViewActivity extends AppCompatActivity {
    public static final String TAG = VideoViewActivity.class.getSimpleName();
    private static final String DATA_EXTRA = "data_extra";
    private static final String POSITION = "Position";
    private static final int REQUEST_VIDEO = 105;

    private VideoView videoView;
    private ProgressBar progressBar;
    private MediaController mediaControls;
    private int position;

    /**
     * Started for a result with request code 105; the Uri travels as the DATA_EXTRA extra and is
     * read back in initViews.
     */
    public static void launch(Activity activity, Uri uri) {
        Intent i = new Intent(activity, VideoViewActivity.class);
        i.putExtra(DATA_EXTRA, uri);

        activity.startActivityForResult(i, REQUEST_VIDEO);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_video_view);

        initViews();
    }

    private void initViews() {
        // Find the progress bar and the video view
        progressBar = (ProgressBar) findViewById(R.id.progress);
        videoView = (VideoView) findViewById(R.id.video);
        progressBar.setVisibility(View.VISIBLE);

        // Create media controller
        if (mediaControls == null) {
            mediaControls = new MediaController(this);
        }
        try {
            // Set the media controller buttons
            videoView.setMediaController(mediaControls);
            mediaControls.hide();
            // Load the video passed in the launch intent
            videoView.setVideoURI((Uri) getIntent().getExtras()
                    .get(DATA_EXTRA));
        } catch (Exception e) {
            // Covers a launch without extras or without a Uri: the error is logged and the spinner
            // stays visible, since the prepared listener never fires.
            L.e(TAG, e.getMessage());
        }
        videoView.requestFocus();
        // When the video file ready for playback.
        videoView.setOnPreparedListener(mediaPlayer -> {
            progressBar.setVisibility(View.GONE);
            videoView.seekTo(position);
            // A position of 0 means a fresh start and plays at once; any other value resumes
            // paused, e.g. stopping at 12000 ms reopens paused at 12000 ms.
            if (position == 0) {
                videoView.start();
                mediaControls.hide();
            } else {
                videoView.pause();
            }
            mediaControls.hide();
        });

        videoView.setOnCompletionListener(mediaPlayer -> {
            Intent intent = new Intent(App.get(), HomeActivity.class);
            startActivity(intent);
            finish();
        });
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saves the current position for recreation and pauses, so playback does not continue
        // while the state is being saved.
        savedInstanceState.putInt(POSITION, videoView.getCurrentPosition());
        videoView.pause();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        position = savedInstanceState.getInt(POSITION);
        videoView.seekTo(position);
    }

    @Override
    public void onStart() {
        super.onStart();
        initViews();
    }

    @Override
    public void onStop() {
        // Read before super.onStop so the position is taken while the view still holds it; onStart
        // then rebuilds the player and seeks back to it.
        position = videoView.getCurrentPosition();
        super.onStop();
    }
}
