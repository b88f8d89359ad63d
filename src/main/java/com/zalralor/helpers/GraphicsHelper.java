package com.zalralor.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * Bitmap and colour helpers: a plain Java blur for header images, brightness shifts, scaled
 * launcher icons and tinted button backgrounds.
 */
public class GraphicsHelper {

    /** The blur works on a bitmap this many times smaller, then scales the result back up. */
    private static final int BLUR_SAMPLING = 4;

    /**
     * Centre-crops the source to width x height, blurs it with a box blur of the given radius and
     * returns it inside a bitmap of width x (top + height + bottom) whose top and bottom strips
     * stay transparent. The context is not needed by this implementation.
     */
    public static Bitmap blur(Context context, Bitmap source, int radius, int width, int height, int top, int bottom) {
        // A non-positive width or height means the source's own size.
        if (width <= 0) {
            width = source.getWidth();
        }
        if (height <= 0) {
            height = source.getHeight();
        }
        // The blur works on a quarter-size copy: for example 1080x600 is blurred at 270x150. Each
        // side is at least 1 pixel.
        int smallWidth = Math.max(1, width / BLUR_SAMPLING);
        int smallHeight = Math.max(1, height / BLUR_SAMPLING);

        Bitmap small = Bitmap.createBitmap(smallWidth, smallHeight, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // Crops and scales down in one filtered draw, so the small bitmap already has the target
        // ratio.
        new Canvas(small).drawBitmap(source, centerCrop(source.getWidth(), source.getHeight(), smallWidth, smallHeight),
                new Rect(0, 0, smallWidth, smallHeight), paint);

        int[] pixels = new int[smallWidth * smallHeight];
        small.getPixels(pixels, 0, smallWidth, 0, 0, smallWidth, smallHeight);
        // Three box passes come close to a gaussian blur.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, smallWidth, smallHeight, radius, true);
            boxBlur(pixels, smallWidth, smallHeight, radius, false);
        }
        small.setPixels(pixels, 0, smallWidth, 0, 0, smallWidth, smallHeight);

        Bitmap result = Bitmap.createBitmap(width, Math.max(1, top + height + bottom), Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(small, null, new Rect(0, top, width, top + height), paint);
        // Only the intermediate bitmap is recycled; the source stays the caller's.
        small.recycle();
        return result;
    }

    /** The part of a w x h image that fills a box of the target ratio, centred. */
    private static Rect centerCrop(int w, int h, int targetW, int targetH) {
        // Compares the two ratios by cross-multiplying in long, so large sizes cannot overflow.
        // For example, a 1000x500 source into 4:3 gives 3000 > 2000, so it is wider: cropW = 666
        // and left = 167.
        if (w * (long) targetH > h * (long) targetW) {
            int cropW = (int) (h * (long) targetW / targetH);
            int left = (w - cropW) / 2;
            return new Rect(left, 0, left + cropW, h);
        }
        int cropH = (int) (w * (long) targetH / targetW);
        int topEdge = (h - cropH) / 2;
        return new Rect(0, topEdge, w, topEdge + cropH);
    }

    /** One running-sum box blur pass over rows (horizontal) or columns, in place. */
    private static void boxBlur(int[] pixels, int w, int h, int radius, boolean horizontal) {
        // A radius below 1 leaves the pixels unchanged.
        if (radius < 1) {
            return;
        }
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        int step = horizontal ? 1 : w;
        // Each line is copied out first, because the pass writes its results back into pixels in
        // place.
        int[] line = new int[length];
        int window = radius * 2 + 1;
        for (int l = 0; l < lines; l++) {
            int start = horizontal ? l * w : l;
            for (int i = 0; i < length; i++) {
                line[i] = pixels[start + i * step];
            }
            int sa = 0, sr = 0, sg = 0, sb = 0;
            // The window starts centred on pixel 0 with the edges repeated.
            for (int i = -radius; i <= radius; i++) {
                int c = line[Math.max(0, Math.min(length - 1, i))];
                // Uses >>> for alpha, because >> would sign-extend an alpha of 128 or more into a
                // negative sum.
                sa += c >>> 24;
                sr += (c >> 16) & 0xFF;
                sg += (c >> 8) & 0xFF;
                sb += c & 0xFF;
            }
            // The radius counts small-bitmap pixels, so on screen the blur reaches about four
            // times as far.
            for (int i = 0; i < length; i++) {
                pixels[start + i * step] = ((sa / window) << 24) | ((sr / window) << 16) | ((sg / window) << 8) | (sb / window);
                // Slides the window one step by dropping the pixel leaving on the left and adding
                // the one entering on the right. Both are clamped to the line's ends, so the
                // window always holds radius*2+1 samples and the divisor stays constant.
                int out = line[Math.max(0, i - radius)];
                int in = line[Math.min(length - 1, i + radius + 1)];
                sa += (in >>> 24) - (out >>> 24);
                sr += ((in >> 16) & 0xFF) - ((out >> 16) & 0xFF);
                sg += ((in >> 8) & 0xFF) - ((out >> 8) & 0xFF);
                sb += (in & 0xFF) - (out & 0xFF);
            }
        }
    }

    /** The colour with its brightness (HSV value) moved by change, kept within 0..1; alpha is kept. */
    public static int getHsvChange(int color, float change) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // For example, a value of 0.9 with change 0.2 ends at 1.0, not 1.1.
        hsv[2] = Math.max(0f, Math.min(1f, hsv[2] + change));
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /** The drawable resource drawn to fit a px x px box, keeping its ratio. */
    public static Bitmap getScaledBitmap(int drawableRes, int px) {
        Drawable drawable = ContextCompat.getDrawable(App.get(), drawableRes);
        // Drawables with no intrinsic size, such as plain colours, count as px wide or high. For
        // example, 48x24 with px 96 is scaled by 2 to 96x48.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : px;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : px;
        float scale = px / (float) Math.max(w, h);
        int width = Math.max(1, Math.round(w * scale));
        int height = Math.max(1, Math.round(h * scale));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The odd whole number nearest to value (an even whole value goes up by one). */
    public static int roundToOdd(float value) {
        // For example, 4.7 gives 5, 5.2 gives 5 and 6.0 gives 7.
        int n = (int) Math.floor(value);
        return n % 2 == 0 ? n + 1 : n;
    }

    /**
     * A fresh copy of the drawable resource multiplied by the colour, so a white image takes the
     * colour and greys give darker shades of it.
     */
    public static Drawable tintNinePatch(int drawableRes, int color) {
        // mutate() keeps the filter off other drawables loaded from the same resource.
        Drawable drawable = ContextCompat.getDrawable(App.get(), drawableRes).mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        return drawable;
    }
}
