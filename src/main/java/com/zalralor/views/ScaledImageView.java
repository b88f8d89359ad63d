/*
 * Scales its drawable up to cover the view while keeping its aspect ratio, and can shift it,
 * horizontally centered, against the top or bottom. It recomputes the image matrix in setFrame
 * each time layout assigns new bounds.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zalralor.helpers.L;

/**
 * A simple class that extends ImageView and overrides setFrame() to resize
 * and align images.
 *
 */
public class ScaledImageView extends ImageView {
    public static final String TAG = ScaledImageView.class.getName();
    
    /**
     * When null, neither shift branch runs and the scaled image stays anchored at the top-left.
     */
    private AlignCrop alignCrop;
    
    public ScaledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ImageView applies the image matrix set in setFrame only with ScaleType.MATRIX.
        setScaleType(ScaleType.MATRIX);
    }
    
    public ScaledImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * Resize this image. Called during layout with the frame bounds.
     */
    @Override
    public boolean setFrame(int frameLeft, int frameTop, int frameRight, int frameBottom) {
        try {
            Drawable d = getDrawable();

            if (d != null) {
                final float viewWidth = (frameRight - frameLeft);
                final float viewHeight = (frameBottom - frameTop);
                final float drawableWidth = d.getIntrinsicWidth();
                final float drawableHeight = d.getIntrinsicHeight();

                //  Only enlarge images, never shrink
                final float scale = (viewWidth > drawableWidth || viewHeight > drawableHeight)
                    ? Math.max( viewWidth / drawableWidth, viewHeight / drawableHeight )
                    : 1f;

                // Example: a 400x300 view and a 200x200 drawable give scale max(2, 1.5) = 2, so
                // the image becomes 400x400 and overflows by 100 vertically. A 100x100 view with
                // the same drawable keeps scale 1 and is cropped.
                final float scaledWidth = (drawableWidth * scale);
                final float scaledHeight = (drawableHeight * scale);
                
                Matrix imageMatrix = getImageMatrix();
                imageMatrix.setScale(scale, scale, 0, 0);
                if (alignCrop == AlignCrop.AlignBottomCropTop) {
                    //  Align image bottom
                    float dy = viewHeight - scaledHeight;
                    // Centers horizontally. In the example above dx = (400 - 400) / 2 = 0 and dy =
                    // 300 - 400 = -100, so the bottom edges line up and the top 100 pixels are
                    // cut.
                    float dx = (viewWidth - scaledWidth) / 2;
                    imageMatrix.postTranslate(dx, dy);
                } else if (alignCrop == AlignCrop.AlignTopCropBottom) {
                    //  Shift image down by the vertical overflow
                    float dy = scaledHeight - viewHeight;
                    float dx = (viewWidth - scaledWidth) / 2;
                    imageMatrix.postTranslate(dx, dy);
                }
                setImageMatrix(imageMatrix);
            }
        } catch (Exception e) {
            // Errors are only logged, so the layout pass still reaches super.setFrame below.
            L.i(TAG, "Error setting frame in ScaledImageView.", e);
        }

        return super.setFrame(frameLeft, frameTop, frameRight, frameBottom);
    }

    public enum AlignCrop {
        AlignBottomCropTop,
        AlignTopCropBottom
    }
}
