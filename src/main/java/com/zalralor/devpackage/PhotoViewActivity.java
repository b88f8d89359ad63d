/*
 * Shows one photo under a toolbar whose title comes from the title field, with an empty string
 * when that is null, and a close glyph. Glide loads the photo fitted and centred and caches both
 * the source and the resized image on disk. With no thumbnail url, or when loading fails, the
 * placeholder image shows instead.
 */
package com.zalralor.devpackage;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;

/**
 * A photo full screen (extra "thumbnail": its url) under a toolbar with its title (extra "title")
 * and a close button.
 */
public class PhotoViewActivity extends BaseActivity {
	public static final String TAG = PhotoViewActivity.class.getName();

	private ImageView photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_view_screen);
		toolbar = findViewById(R.id.toolbar);
		ViewBuilder.toolBar(toolbar, title == null ? "" : title, R.string.ic_close, this);

		photo = (ImageView) findViewById(R.id.image);
		String url = extras == null ? null : extras.getString("thumbnail");
		if (Utils.isEmpty(url)) {
			photo.setImageResource(Utils.getPlaceholderId());
			// Returning here means Glide is never asked to load an empty url.
			return;
		}
		Glide.with(this).load(url)
				.fitCenter()
				.error(Utils.getPlaceholderId())
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(photo);
	}
}
