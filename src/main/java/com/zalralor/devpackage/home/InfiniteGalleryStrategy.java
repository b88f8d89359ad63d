/*
 * Builds the home screen's picture area as an endless gallery. init empties the container and adds
 * an InfiniteGallery that fills it. The gallery gets a PhotosAdapter holding the home photos,
 * which reads its picture urls under the K_ONE_X key. init then ties the gallery to the page
 * control, with one dot per photo. The adapter builds each page when the gallery asks for it and
 * loads its picture with Glide.
 */
package com.zalralor.devpackage.home;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractInfiniteBaseAdapter;
import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.Keys;
import com.zalralor.models.DataRow;
import com.zalralor.views.GalleryImageView;
import com.zalralor.views.InfiniteGallery;
import com.zalralor.views.PageControl;

import java.util.List;

/**
 * Shows the home pictures in an endless swipe gallery with one page dot per picture.
 */
class InfiniteGalleryStrategy implements IHomeStrategy {
    static final String TAG = InfiniteGalleryStrategy.class.getName();

    private final BaseActivity activity;
    private final List<DataRow> photos;

    InfiniteGalleryStrategy(BaseActivity activity, List<DataRow> photos) {
        this.activity = activity;
        this.photos = photos;
    }

    @Override
    public void init() {
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.home_gallery_container);
        // Emptied first, so a repeated init replaces the earlier gallery instead of stacking a
        // second one beside it.
        container.removeAllViews();

        InfiniteGallery gallery = new InfiniteGallery(activity);
        gallery.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        PhotosAdapter adapter = new PhotosAdapter(activity);
        adapter.setImageUrlKey(Keys.get(R.string.K_ONE_X));
        adapter.setItems(photos);
        gallery.setAdapter(adapter);
        container.addView(gallery);

        // The page control gets the real number of photos, so 4 photos give 4 dots, whatever
        // position the endless gallery is scrolled to.
        gallery.setPageControl((PageControl) activity.findViewById(R.id.home_page_control), photos.size());
        // Starting far from position 0 lets the gallery be swiped both ways; that position shows
        // the first picture.
        gallery.setSelection(photos.size() == 1 ? 0 : Integer.MAX_VALUE / 2);
    }

    /** Each picture fills the screen, cropped to it. */
    private static class PhotosAdapter extends AbstractInfiniteBaseAdapter {

        PhotosAdapter(Activity activity) {
            super(activity);
        }

        @Override
        protected View makeImageView(int index) {
            GalleryImageView view = new GalleryImageView(mActivity);
            // Gallery.LayoutParams is used because the page's parent is the gallery itself.
            view.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // index picks the row from the adapter's items, and the url is read under the key
            // given through setImageUrlKey in init.
            Glide.with(mActivity).load(items.get(index).getValue(urlKey)).into(view.getImageView());
            return view;
        }
    }
}
