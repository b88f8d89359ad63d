package com.zalralor.helpers;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the theme's fonts from assets/fonts once and keeps them.
 */
public class FontCache {
    /**
     * Keyed by asset file name; it holds the base font, and the style is applied on each call.
     */
    private static final Map<String, Typeface> cache = new HashMap<>();

    /** The named font in the given style (Typeface.NORMAL, BOLD, ...), or null when it is not there. */
    public static synchronized Typeface get(Context context, String name, int style) {
        if (Utils.isEmpty(name)) {
            return null;
        }
        Typeface base = cache.get(name);
        if (base == null) {
            // A missing asset is not cached, so every later call for that name tries to load it
            // again.
            try {
                base = Typeface.createFromAsset(context.getAssets(), "fonts/" + name);
            } catch (RuntimeException e) {
                L.w(FontCache.class.getName(), "no font " + name);
                return null;
            }
            cache.put(name, base);
        }
        // Typeface.create derives a new typeface for the style from the cached base.
        return Typeface.create(base, style);
    }

    public static int getFontType(Typeface typeface) {
        return typeface == null ? Typeface.NORMAL : typeface.getStyle();
    }
}
