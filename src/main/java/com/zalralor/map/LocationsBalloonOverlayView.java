/*
 * Shows a map marker's info balloon for a location, using the same balloon layout as the profile
 * balloon. setData parses the marker's snippet as JSON into a MarkerSnippet and takes the image
 * URL and title from it. The snippet text view is always hidden. The isSecondTime flag, set by the
 * constructor or setIsSecondTime, lets an image load call showInfoWindow only while the flag is
 * false. The first load that finishes sets the flag to true, so later loads do not re-show the
 * window until a caller sets it back to false.
 */
package com.zalralor.map;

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
import com.google.gson.Gson;
import com.zalralor.app_754.R;
import com.zalralor.devpackage.locations.MarkerSnippet;
import com.zalralor.helpers.Utils;

public class LocationsBalloonOverlayView extends FrameLayout {
    public static final String TAG = LocationsBalloonOverlayView.class.getName();

    private LinearLayout layout;
    private TextView title;
    private TextView snippet;
    private ImageView icon;

    /**
     * This flag is read inside the Glide callback through the outer instance, so a value set later
     * through setIsSecondTime applies to loads still in flight.
     */
    private Boolean isSecondTime;

    public void setIsSecondTime(Boolean isSecondTime) {
        this.isSecondTime = isSecondTime;
    }

    public LocationsBalloonOverlayView(Context context, int balloonBottomOffset, boolean isSecondTime) {
        super(context);

        setPadding(10, 0, 10, balloonBottomOffset);

        this.isSecondTime = isSecondTime;

        layout = new LinearLayout(context);
        layout.setVisibility(View.VISIBLE);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.map_balloon_overlay, layout);
        title = (TextView) view.findViewById(R.id.balloon_item_title);
        snippet = (TextView) view.findViewById(R.id.balloon_item_snippet);
        icon = (ImageView) view.findViewById(R.id.avatar);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.NO_GRAVITY;
        addView(layout, params);
    }

    public void setData(final Marker item) {
        layout.setVisibility(VISIBLE);

        // The marker's snippet is expected to hold a JSON object with MarkerSnippet's fields
        // rather than display text.
        MarkerSnippet data = new Gson().fromJson(item.getSnippet(), MarkerSnippet.class);

        String imgUrl = data.getImgUrl();
        // A URL of "0" is treated the same as an empty one: the icon is hidden and no load starts.
        if (Utils.isEmpty(imgUrl) || imgUrl.equals("0")) {
            icon.setVisibility(GONE);
        } else {
            Glide.with(layout.getContext())
                .load(imgUrl)
                .asBitmap()
                .centerCrop()
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new BitmapImageViewTarget(icon) {
                    @Override protected void setResource(Bitmap resource) {
                        super.setResource(resource);
                        // The flag is checked and set before showInfoWindow, so any load that
                        // finishes afterwards skips the re-show.
                        if (!LocationsBalloonOverlayView.this.isSecondTime) {
                            LocationsBalloonOverlayView.this.isSecondTime = true;
                            item.showInfoWindow();
                        }
                    }
                });
        }

        if (!Utils.isEmpty(data.getTitle())) {
            title.setVisibility(VISIBLE);
            title.setText(data.getTitle());
        } else {
            title.setVisibility(GONE);
        }

        // The snippet view is always hidden because the marker's snippet carries JSON, not text
        // for display.
        snippet.setVisibility(GONE);
    }
}
