/*
 * Shows a piece of associated content as an optional image plus title, subtitle and detail texts.
 * Callers set the values with the setters and then call init(). init() inflates the
 * associated_content layout, fills it from the stored values and the theme colors, and adds it as
 * a child. Values set after init() are not shown, and each init() call adds another inflated copy.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.app_754.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.helpers.Utils;

/**
 * Creates the view for displaying associated content. The view is made up of an optional image and three
 * textviews - title, subtitle, and detail.
 */
public class AssociatedContentView extends RelativeLayout {
    public static final String TAG = AssociatedContentView.class.getName();

    /**
     * Kept from the constructor; init uses it to get the layout inflater.
     */
    private Context context;

    private String title;
    private String subtitle;
    private String detail;
    private String contentImageUrl;

    /**
     * Only setLocked reads this field.
     */
    private TextView buy;

    public AssociatedContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public AssociatedContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public AssociatedContentView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Initializes the view
     */
    public void init() {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so layout attributes on the layout's root are not applied;
        // addView then gives it default layout params.
        RelativeLayout layout = (RelativeLayout) li.inflate(R.layout.associated_content, null, false);

        ImageView contentImage = (ImageView) layout.findViewById(R.id.content_image);

        // When there is a URL, the image is shown and loaded by Glide, center-cropped with a
        // cross-fade and cached on disk in every form. When there is none, the image is GONE and
        // takes no space.
        if(!Utils.isEmpty(contentImageUrl)){
            contentImage.setVisibility(VISIBLE);
            Glide.with(getContext())
                    .load(contentImageUrl)
                    .centerCrop()
                    .crossFade()
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(contentImage);

        }else{
            contentImage.setVisibility(GONE);
        }

        TextView contentTitle = (TextView) layout.findViewById(R.id.title);
        contentTitle.setText(title);
        // Title and subtitle colors come from the theme on each init call.
        contentTitle.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TITLE_COLOR));

        TextView contentSubtitle = (TextView) layout.findViewById(R.id.subtitle);
        contentSubtitle.setText(subtitle);
        contentSubtitle.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));

        TextView contentDetail = (TextView) layout.findViewById(R.id.detail);
        contentDetail.setText(detail);
        // The detail text always uses the default typeface.
        contentDetail.setTypeface(Typeface.DEFAULT);

        addView(layout);
    }

    public void setContentImageUrl(String contentImageUrl) {
        this.contentImageUrl = contentImageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setLocked(boolean locked){
        // Nothing happens while buy is null. INVISIBLE hides the view but keeps its space in the
        // layout.
        if(buy != null){
            if(locked){
                buy.setVisibility(VISIBLE);
            }else{
                buy.setVisibility(INVISIBLE);
            }
        }
    }
}
