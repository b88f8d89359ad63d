/*
 * Shows a map marker's info balloon built from the shared balloon layout. The constructor inflates
 * that layout into an inner LinearLayout, adds it to this FrameLayout, and keeps references to the
 * title, snippet and avatar views. setData then fills those views from a Marker and a DataRow. It
 * hides empty text fields. When the row has a profile image URL, it loads that image into the
 * avatar and calls showInfoWindow on the marker once the bitmap is set, so the open window is
 * drawn again with the image.
 */
package com.zalralor.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.gms.maps.model.Marker;
import com.zalralor.app_754.R;
import com.zalralor.helpers.App;
import com.zalralor.helpers.OnAvatarClickListener;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

public class BalloonOverlayView extends FrameLayout {
    public static final String TAG = BalloonOverlayView.class.getName();

    private Activity activity;
    private LinearLayout layout;
    private TextView title;
    private TextView snippet;
    private ImageView avatar;

    public BalloonOverlayView(Activity activity, int balloonBottomOffset) {
        super(activity);
        this.activity = activity;

        // The sides get 10 px of padding, and the bottom padding of balloonBottomOffset px lifts
        // the content by that amount.
        setPadding(10, 0, 10, balloonBottomOffset);

        layout = new LinearLayout(activity);
        layout.setVisibility(View.VISIBLE);

        // The inflater comes from the application context returned by App.get(), not from the
        // activity passed in.
        LayoutInflater inflater = (LayoutInflater) App.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Because layout is passed as the root, the inflated views are attached to it and the call
        // returns layout, so the lookups below search inside it.
        final View view = inflater.inflate(R.layout.map_balloon_overlay, layout);
        title = (TextView) view.findViewById(R.id.balloon_item_title);
        snippet = (TextView) view.findViewById(R.id.balloon_item_snippet);
        avatar = (ImageView) view.findViewById(R.id.avatar);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.NO_GRAVITY;
        addView(layout, params);
    }

    public void setData(final Marker item, DataRow row) {
        layout.setVisibility(VISIBLE);

        // Each field is shown only when the marker has text for it; an empty title or snippet is
        // set to GONE so it takes no space in the balloon.
        if (!Utils.isEmpty(item.getTitle())) {
            title.setVisibility(VISIBLE);
            title.setText(item.getTitle());
        } else {
            title.setVisibility(GONE);
        }

        if (!Utils.isEmpty(item.getSnippet())) {
            snippet.setVisibility(VISIBLE);
            snippet.setText(item.getSnippet());
        } else {
            snippet.setVisibility(GONE);
        }

        String imgUrl = row.getValue(R.string.K_PROFILE_IMAGE);
        // With no image URL, neither the avatar image nor its click listener is touched, so
        // whatever an earlier setData call set on them stays in place.
        if (!Utils.isEmpty(imgUrl)) {
            Glide.with(activity)
                .load(imgUrl)
                .asBitmap()
                .centerCrop()
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new BitmapImageViewTarget(avatar) {
                    // Glide calls this once the bitmap is ready; the marker's info window is
                    // re-shown after the image is applied.
                    @Override protected void setResource(Bitmap resource) {
                        super.setResource(resource);
                        item.showInfoWindow();
                    }
                });

                // The click listener gets the row's device id and nickname along with the
                // activity.
                avatar.setOnClickListener(new OnAvatarClickListener(
                        activity,
                        row.getValue(R.string.K_DEVICE_ID),
                        row.getValue(R.string.K_NICKNAME)
                ));
        }
    }
}
