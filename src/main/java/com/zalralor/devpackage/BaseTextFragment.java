/*
 * Fragment that shows one string passed in its arguments and, as a CatchMediaPlayer, adjusts the
 * bottom margin of the host activity's media player view. newInstance stores the string under
 * DATA, onCreateView reads it back into a themed TextView, and catchUpMediaPlayer looks up
 * root_view and then media_player in the activity.
 */
package com.zalralor.devpackage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.music.CatchMediaPlayer;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.mediaplayer.MediaPlayerLayout;

public class BaseTextFragment extends Fragment implements CatchMediaPlayer  {
	public static final String DATA = "data";

	public static BaseTextFragment newInstance(String textKey) {
		Bundle args = new Bundle();
		args.putString(DATA, textKey);

		BaseTextFragment bookTextFragment = new BaseTextFragment();
		bookTextFragment.setArguments(args);
		return bookTextFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_text, container, false);

		rootView.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));

		TextView contentTV = (TextView) rootView.findViewById(R.id.text);
		// The DATA argument stored by newInstance goes to ViewBuilder.titleText, and a fragment
		// built without newInstance has null arguments here.
		ViewBuilder.titleText(contentTV, getArguments().getString(DATA));

		return rootView;
	}

	@Override
	public void catchUpMediaPlayer(Boolean show) {

		ViewGroup coordinatorLayout = (ViewGroup) getActivity().findViewById(android.R.id.content).findViewById(R.id.root_view);

		if (coordinatorLayout == null) {
			// The host layout may lack root_view, and in that case the margin is left unchanged.
			return;
		}

		MediaPlayerLayout mediaPlayerLayout = (MediaPlayerLayout) coordinatorLayout.findViewById(R.id.media_player);

		if (mediaPlayerLayout == null) {
			// The media player view may be absent as well, and again nothing changes.
			return;
		}

		ViewGroup.LayoutParams layoutParams = mediaPlayerLayout.getLayoutParams();
		if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
			// When show is true the bottom margin becomes Utils.pix(50), and when it is false it
			// becomes Utils.pix(0); layout params of any other type are left untouched.
			marginLayoutParams.setMargins(0, 0, 0,  (show ? Utils.pix(50) : Utils.pix(0)));
		}
	}
}
