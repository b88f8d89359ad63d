package com.zalralor.devpackage.comments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultBus;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultEvent;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;

/**
 * "My comments": the user's own comments on every item (CommentsListFragment in profile mode),
 * where the ones ticked can be deleted with the toolbar's delete icon. Extra "title" (optional).
 */
public class CommentsActivity extends BaseActivity {
	public static final String TAG = CommentsActivity.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comments);
		toolbar = findViewById(R.id.toolbar);
		ViewBuilder.toolBar(toolbar, Utils.isEmpty(title) ? getString(R.string.comments) : title, R.string.ic_arrow_back, this);
		ViewBuilder.windowBackground(findViewById(R.id.root_view));

		// Only on first creation. After a restore the fragment manager brings the list back, and
		// replacing again would rebuild it and lose its state.
		if (savedInstanceState == null) {
			// The nulls leave comment type, controller, owner and parent unset. true selects
			// profile mode.
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.comments_container, CommentsListFragment.newInstance(null, null, null, null, true))
					.commit();
		}
	}

	/** An icon-font button on the toolbar, e.g. the comments' delete icon. */
	public View addIconToToolBar(int glyph) {
		return addFontIconToToolBar(glyph);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results with request code 140 stop here. All others go through ActivityResultBus to the
		// fragments waiting for them.
		if (requestCode != 140) {
			ActivityResultBus.getInstance().postQueue(new ActivityResultEvent(requestCode, resultCode, data));
		}
	}
}
