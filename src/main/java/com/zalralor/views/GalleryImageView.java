/*
 * Layout wrapper that inflates the photo view layout into itself and exposes the image view found
 * by the image id, either directly or through a scale-type setter.
 */
package com.zalralor.views;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalralor.app_754.R;

public class GalleryImageView extends RelativeLayout {
    private static final String TAG = GalleryImageView.class.getName();

    protected ImageView imageView;

    /**
     * Does nothing when the inflated layout had no view with the image id.
     */
    public void setScaleType(ImageView.ScaleType type){
        if(imageView!=null)
            imageView.setScaleType(type);
    }

	public GalleryImageView(Activity activity) {
		super(activity);
        init();
	}
	
	protected void init() {
        // Passing this as the root attaches the inflated views as children of this layout.
        LayoutInflater.from(getContext()).inflate(R.layout.activity_photo_view, this);

        imageView = (ImageView) findViewById(R.id.image);

    }

    public ImageView getImageView() {
        return imageView;
    }
}
