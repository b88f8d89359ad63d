package com.zalralor.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;

import java.util.concurrent.TimeUnit;

public class PhotocardHelper {
    public static final String TAG = PhotocardHelper.class.getSimpleName();

    /**
     * Scale down bitmap to show the most of picture inside photocard
     * @param filePath path to scale (can be url, uri or file path)
     * @param maxWidth photocard width
     * @param maxHeight photocard height
     * @return bitmap fitted into the photocard size, or null if loading fails or times out
     */
    public static Bitmap loadPhotocardPreview(String filePath, int maxWidth, int maxHeight) {
        // Uses the application context, so the request is not tied to an activity lifecycle.
        Context context = App.get();

        // SIZE_ORIGINAL keeps Glide from downscaling first; sizing is left to the transformation.
        // SOURCE caching keeps the untransformed image, so other sizes can reuse it.
        FutureTarget<Bitmap> futureTarget = Glide.with(context).load(filePath).asBitmap()
                .transform(new PhotocardPreviewTransformation(context, maxWidth, maxHeight))
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);

        Bitmap bitmap = null;
        try {
            // Blocks the calling thread for up to 10 seconds, so it must not run on the main
            // thread; a timeout or load error is logged and null is returned.
            bitmap = futureTarget.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            L.e(TAG, e.getMessage(), e);
        }

        return bitmap;
    }

    /**
     * Scale down bitmap to show in ImageView
     * @param filePath path to scale (can be url, uri or file path)
     * @param adjustedWidth photocard width
     * @param adjustedHeight photocard height
     */
    public static void loadPhotocardPreview(String filePath, int adjustedWidth, int adjustedHeight, ImageView imageView) {
        Context context = App.get();

        // Loads asynchronously into the view; unlike the other overloads it returns nothing and
        // has no timeout.
        Glide.with(context).load(filePath).asBitmap()
                .transform(new PhotocardPreviewTransformation(context, adjustedWidth, adjustedHeight))
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    /**
     * Scale bitmap to keep image ratio for photocard
     *
     * @param filePath path to scale (can be url, uri or file path)
     * @param adjustedWidth photocard width
     * @param adjustedHeight photocard height
     * @return scaled bitmap, or null if loading fails
     */
    public static Bitmap loadPhotocard(String filePath, int adjustedWidth, int adjustedHeight) {
        Context context = App.get();

        FutureTarget<Bitmap> futureTarget = Glide.with(context).load(filePath).asBitmap()
                .transform(new PhotocardTransformation(context, adjustedWidth, adjustedHeight))
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);

        Bitmap bitmap = null;
        try {
            // Waits with no timeout, so a stalled load blocks the caller indefinitely; must run
            // off the main thread.
            bitmap = futureTarget.get();
        } catch (Exception e) {
            L.e(TAG, e.getMessage(), e);
        }

        return bitmap;
    }

    /**
     * Returns bitmap where most of picture is at cardview
     */
    public static class PhotocardPreviewTransformation extends BitmapTransformation {

        final int adjustedWidth;
        final int adjustedHeight;

        public PhotocardPreviewTransformation(Context context, int adjustedWidth, int adjustedHeight) {
            super(context);
            this.adjustedWidth = adjustedWidth;
            this.adjustedHeight = adjustedHeight;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {

            // fitCenter keeps the aspect ratio, so one side may be shorter than the target.
            Bitmap scaledBitmap = TransformationUtils.fitCenter(source, pool, adjustedWidth, adjustedHeight);

            // getConfig can return null for some bitmaps; ARGB_8888 is the fallback.
            Bitmap.Config config = scaledBitmap.getConfig() != null ? scaledBitmap.getConfig() : Bitmap.Config.ARGB_8888;
            Bitmap result = pool.get(adjustedWidth, adjustedHeight, config);
            if (result == null) {
                result = Bitmap.createBitmap(adjustedWidth, adjustedHeight, config);
            }

            Canvas canvas = new Canvas(result);
            canvas.drawColor(Color.BLACK);
            // Centres the image; e.g. a 300x200 image in a 300x400 card is drawn at y = (400 -
            // 200) / 2 = 100, leaving black bars of 100 above and below.
            canvas.drawBitmap(scaledBitmap, (adjustedWidth - scaledBitmap.getWidth()) / 2, (adjustedHeight - scaledBitmap.getHeight()) / 2, null);

            return result;
        }

        @Override
        public String getId() {
            // Glide caches transformed results by this id, so it names the transformation and its size.
            return "Custom photocards preview transformation " + adjustedWidth + "x" + adjustedHeight;
        }
    }

    /**
     * Returns scaled bitmap which do not bigger of size given to keep ratio
     */
    public static class PhotocardTransformation extends BitmapTransformation {

        final int maxWidth;
        final int maxHeight;

        public PhotocardTransformation(Context context, int adjustedWidth, int adjustedHeight) {
            super(context);
            this.maxWidth = adjustedWidth;
            this.maxHeight = adjustedHeight;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
            int sourceW = source.getWidth();
            int sourceH = source.getHeight();

            int optimalWidth = maxWidth;
            int optimalHeight = maxHeight;

            // A zero maxWidth or maxHeight gives an infinite or NaN scale here.
            float scaleW = sourceW / (float) maxWidth;
            float scaleH = sourceH / (float) maxHeight;
            if (scaleW > scaleH) {
                optimalHeight = GraphicsHelper.roundToOdd(sourceH / scaleW);
            } else {
                optimalWidth = GraphicsHelper.roundToOdd(sourceW / scaleH);
            }

            return TransformationUtils.fitCenter(source, pool, optimalWidth, optimalHeight);
        }

        @Override
        public String getId() {
            return "Custom photocards transformation " + maxWidth + "x" + maxHeight;
        }
    }
}
