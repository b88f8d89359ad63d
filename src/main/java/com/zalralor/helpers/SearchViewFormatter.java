package com.zalralor.helpers;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.text.InputType;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

/**
 * Styles a framework SearchView: background, text, hint and icon colours, the magnifier inside
 * the field and the input type. The setters take colour values (not resource ids) despite their
 * names; format applies them to the SearchView's inner views, found by their android ids.
 */
public class SearchViewFormatter {

    /**
     * Each colour is an Integer so that null means the SearchView keeps its own colour. A colour
     * of 0 (transparent) is still applied.
     */
    private Integer searchBackGroundColor;
    private Integer searchTextColor;
    private Integer searchHintColor;
    private Integer searchCloseColor;
    private Integer searchIconOutsideColor;
    /**
     * Defaults to true, so format leaves the magnifier alone unless it is turned off.
     */
    private boolean insideSearchIconVisible = true;
    private Integer inputType;

    public SearchViewFormatter setSearchBackGroundColorResource(int color) {
        searchBackGroundColor = color;
        return this;
    }

    public SearchViewFormatter setSearchTextColorResource(int color) {
        searchTextColor = color;
        return this;
    }

    public SearchViewFormatter setSearchHintColorResource(int color) {
        searchHintColor = color;
        return this;
    }

    public SearchViewFormatter setSearchCloseColorResource(int color) {
        searchCloseColor = color;
        return this;
    }

    public SearchViewFormatter setSearchIconOutsideColorResource(int color) {
        searchIconOutsideColor = color;
        return this;
    }

    public SearchViewFormatter setInsideSearchIconVisible(boolean visible) {
        insideSearchIconVisible = visible;
        return this;
    }

    /** InputType flags; a text class is added when the value has none. */
    public SearchViewFormatter setInputType(int inputType) {
        this.inputType = inputType;
        return this;
    }

    /**
     * Only the values that were set are applied, and a null SearchView is ignored. Setting
     * insideSearchIconVisible back to true does not restore an icon that an earlier call hid.
     */
    public void format(SearchView searchView) {
        if (searchView == null) {
            return;
        }
        if (searchBackGroundColor != null) {
            searchView.setBackgroundColor(searchBackGroundColor);
            // The plate behind the text field draws its own background over the SearchView's, so
            // it gets the same colour.
            View plate = find(searchView, "search_plate");
            if (plate != null) {
                plate.setBackgroundColor(searchBackGroundColor);
            }
        }

        TextView text = (TextView) find(searchView, "search_src_text");
        if (text != null) {
            if (searchTextColor != null) {
                text.setTextColor(searchTextColor);
            }
            if (searchHintColor != null) {
                text.setHintTextColor(searchHintColor);
            }
            if (!insideSearchIconVisible) {
                // A plain hint, without the magnifier the SearchView puts in front of it.
                text.setHint(searchView.getQueryHint());
            }
        }

        if (inputType != null) {
            int type = inputType;
            // Example: TYPE_TEXT_FLAG_CAP_WORDS alone has no class bits, so TYPE_CLASS_TEXT is
            // OR-ed in. TYPE_CLASS_NUMBER already has them and is kept as given.
            if ((type & InputType.TYPE_MASK_CLASS) == 0) {
                type |= InputType.TYPE_CLASS_TEXT;
            }
            searchView.setInputType(type);
        }

        ImageView insideIcon = (ImageView) find(searchView, "search_mag_icon");
        // The drawable, the size and the visibility are all cleared, so the icon neither draws nor
        // takes space in the row.
        if (insideIcon != null && !insideSearchIconVisible) {
            insideIcon.setImageDrawable(null);
            insideIcon.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
            insideIcon.setVisibility(View.GONE);
        }

        tint((ImageView) find(searchView, "search_close_btn"), searchCloseColor);
        tint((ImageView) find(searchView, "search_button"), searchIconOutsideColor);
    }

    /**
     * Inner views are looked up by their android id names at run time. getIdentifier gives 0 when
     * the platform has no such id, null is returned, and every caller skips a null view.
     */
    private static View find(SearchView searchView, String name) {
        Resources res = searchView.getContext().getResources();
        int id = res.getIdentifier(name, "id", "android");
        return id == 0 ? null : searchView.findViewById(id);
    }

    /**
     * SRC_IN keeps the icon's shape and paints it wholly in the given colour. A null icon or
     * colour leaves the icon untouched.
     */
    private static void tint(ImageView icon, Integer color) {
        if (icon != null && color != null) {
            icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
}
