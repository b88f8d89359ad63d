package com.zalralor.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zalralor.app_754.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.views.FontIcon;
import com.zalralor.views.ToolbarView;

/**
 * Applies the theme (colours from ThemeManager, the theme font, text sizes) to views built in
 * code or inflated from layouts: text styles, rows, lists, buttons, tabs, toolbars, the comment
 * bar, plus soft keyboard and snackbar helpers.
 */
public class ViewBuilder {

    private static final int SNACKBAR_MAX_LINES = 8;

    /** A snackbar whose text may run over several lines. */
    public static Snackbar largeSnackbar(View parent, String text, int duration) {
        Snackbar snackbar = Snackbar.make(parent, text, duration);
        // The text view is looked up by the design library's id. If it is not found, the snackbar
        // keeps its default line limit.
        TextView textView = (TextView) snackbar.getView().findViewById(android.support.design.R.id.snackbar_text);
        if (textView != null) {
            textView.setMaxLines(SNACKBAR_MAX_LINES);
        }
        return snackbar;
    }

    /** A soft dark shadow that keeps light text readable on images. */
    public static void addTextShadow(TextView textView) {
        // Radius 2 px and offset 1 px right and down. 0x99 alpha is about 60% opaque black.
        textView.setShadowLayer(2f, 1f, 1f, 0x99000000);
    }

    /** The content background colour for a screen's container; null is ignored. */
    public static void windowBackground(View view) {
        if (view != null) {
            view.setBackgroundColor(color(R.string.K_CONTENT_BG_COLOR));
        }
    }

    /** The content background colour for a part of a screen; null is ignored. */
    public static void backgroundStyle(View view) {
        if (view != null) {
            view.setBackgroundColor(color(R.string.K_CONTENT_BG_COLOR));
        }
    }

    /** A list row: content background, list-item-pressed colour while pressed. */
    public static View listViewRow(View row, int position) {
        return listViewRow(row, position, false, null);
    }

    /**
     * A list row. When highlighted the row shows the pressed colour all the time; background, when
     * a Drawable or an Integer colour, replaces the content background as the normal state. The
     * position does not change the style.
     */
    public static View listViewRow(View row, int position, boolean highlighted, Object background) {
        int pressed = color(R.string.K_LIST_ITEM_PRESSED_COLOR);
        Drawable normal;
        // Highlighting wins over any background passed in.
        if (highlighted) {
            normal = new ColorDrawable(pressed);
        } else if (background instanceof Drawable) {
            normal = (Drawable) background;
        } else if (background instanceof Integer) {
            normal = new ColorDrawable((Integer) background);
        } else {
            normal = new ColorDrawable(color(R.string.K_CONTENT_BG_COLOR));
        }
        StateListDrawable states = new StateListDrawable();
        // A StateListDrawable uses the first state that matches, so the empty catch-all set has to
        // be added last. Pressed and selected both show the pressed colour.
        states.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(pressed));
        states.addState(new int[] { android.R.attr.state_selected }, new ColorDrawable(pressed));
        states.addState(new int[] {}, normal);
        row.setBackground(states);
        return row;
    }

    public static void titleText(TextView textView, String text) {
        text(textView, text, 16, R.string.K_CONTENT_TITLE_COLOR, Typeface.NORMAL);
    }

    public static void smallTitleText(TextView textView, String text) {
        text(textView, text, 14, R.string.K_CONTENT_TEXT_MAIN_COLOR, Typeface.NORMAL);
    }

    public static void contentTitleText(TextView textView, String text) {
        text(textView, text, 16, R.string.K_CONTENT_TITLE_COLOR, Typeface.BOLD);
    }

    public static void contentTitleMediumText(TextView textView, String text) {
        text(textView, text, 15, R.string.K_CONTENT_TITLE_COLOR, Typeface.BOLD);
    }

    public static void subtitleText(TextView textView, String text) {
        text(textView, text, 13, R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR, Typeface.NORMAL);
    }

    public static void newsTitleText(TextView textView, String text) {
        text(textView, text, 16, R.string.K_CONTENT_TITLE_COLOR, Typeface.BOLD);
    }

    public static void bodyText(TextView textView, String text) {
        text(textView, text, 14, R.string.K_CONTENT_TEXT_MAIN_COLOR, Typeface.NORMAL);
    }

    public static void timeAgoText(TextView textView, String text) {
        text(textView, text, 12, R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR, Typeface.NORMAL);
    }

    public static void price(TextView textView, String text) {
        text(textView, text, 14, R.string.K_ACCENT_TEXT_COLOR, Typeface.BOLD);
    }

    /** A section header label; the text is left as it is. */
    public static void sectionTextMedium(TextView textView) {
        // Sizes in sp follow the user's font-size setting.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(color(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
        font(textView, Typeface.BOLD);
    }

    /** The line under a section header. */
    public static void sectionDelimiter(View delimiter) {
        divider(delimiter);
    }

    /** A delimiter-coloured line, at least dividerHeight high; null is ignored. */
    public static void divider(View divider) {
        if (divider != null) {
            divider.setBackgroundColor(color(R.string.K_DELIMITER_COLOR));
            // A minimum, so a view laid out with no height still shows the line, while a taller
            // view keeps its own height.
            divider.setMinimumHeight(divider.getResources().getDimensionPixelSize(R.dimen.dividerHeight));
        }
    }

    /**
     * A filled button has the icon colour as background and the content background colour as
     * text; otherwise the background is clear and the text takes the icon colour. Pressed and
     * disabled states are shown darker and faded.
     */
    public static void buttonStyle(Button button, boolean filled) {
        int iconColor = color(R.string.K_CONTENT_ICON_COLOR);
        if (filled) {
            StateListDrawable states = new StateListDrawable();
            // Added first, so a disabled button never shows the pressed colour. 0x66 alpha is
            // about 40%.
            states.addState(new int[] { -android.R.attr.state_enabled },
                    new ColorDrawable(withAlpha(iconColor, 0x66)));
            // Pressed shows the icon colour passed through GraphicsHelper.getHsvChange with -0.2.
            states.addState(new int[] { android.R.attr.state_pressed },
                    new ColorDrawable(GraphicsHelper.getHsvChange(iconColor, -0.2f)));
            states.addState(new int[] {}, new ColorDrawable(iconColor));
            button.setBackground(states);
            button.setTextColor(color(R.string.K_CONTENT_BG_COLOR));
        } else {
            button.setBackgroundColor(Color.TRANSPARENT);
            button.setTextColor(ThemeManager.FACTORY.newTextColorStates(R.string.K_CONTENT_ICON_COLOR));
        }
        // The dimension is already in pixels. Applying it as SP would scale it a second time.
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, button.getResources().getDimensionPixelSize(R.dimen.buttonTextSize));
        font(button, Typeface.BOLD);
    }

    /** Tints the box with the icon colour and the label with the main text colour. */
    public static void checkBox(CheckBox checkBox) {
        // The compat call lets the tint apply below API 21 as well.
        CompoundButtonCompat.setButtonTintList(checkBox, ThemeManager.FACTORY.newTextColorStates(R.string.K_CONTENT_ICON_COLOR));
        checkBox.setTextColor(color(R.string.K_CONTENT_TEXT_MAIN_COLOR));
    }

    public static void recyclerView(RecyclerView recyclerView) {
        recyclerView.setBackgroundColor(color(R.string.K_CONTENT_BG_COLOR));
    }

    /** Draws a delimiter-coloured line, dividerHeight high, under every row but the last. */
    public static RecyclerView.ItemDecoration recyclerDivider() {
        final Paint paint = new Paint();
        paint.setColor(color(R.string.K_DELIMITER_COLOR));
        // The colour and the height are read once, when the decoration is made; later theme
        // changes do not reach it.
        final int height = App.get().getResources().getDimensionPixelSize(R.dimen.dividerHeight);
        return new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                int left = parent.getPaddingLeft();
                int right = parent.getWidth() - parent.getPaddingRight();
                // Stops one short, so the last attached child gets no line.
                for (int i = 0; i < parent.getChildCount() - 1; i++) {
                    View child = parent.getChildAt(i);
                    // translationY is added so the line moves with rows while they animate.
                    int top = child.getBottom() + Math.round(child.getTranslationY());
                    c.drawRect(left, top, right, top + height, paint);
                }
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                // Reserves room only under rows that have a line. Example: with 5 items, positions
                // 0 to 3 get height below them. Views without a position (-1) get none.
                outRect.set(0, 0, 0, position >= 0 && position < state.getItemCount() - 1 ? height : 0);
            }
        };
    }

    /**
     * Sets the adapter, which also handles item clicks, with themed dividers and background. A
     * View given as header is added above the rows. Returns the list view.
     */
    public static View listView(ListView listView, AbstractListAdapter adapter, Object header) {
        // Added before setAdapter: before API 19, addHeaderView after setAdapter throws.
        if (header instanceof View) {
            listView.addHeaderView((View) header);
        }
        listView.setAdapter(adapter);
        // With a header, the click positions the adapter receives count the header as position 0.
        listView.setOnItemClickListener(adapter);
        listView.setDivider(ThemeManager.FACTORY.newDividerHorizontal());
        // A clear selector lets the rows' own state backgrounds from listViewRow show the press.
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // A transparent cache hint keeps older versions from filling rows with a solid colour
        // while scrolling.
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setBackgroundColor(color(R.string.K_CONTENT_BG_COLOR));
        return listView;
    }

    /**
     * A custom tab view: the caption (with an optional icon above it) in the active tab colours
     * while selected and in the inactive ones otherwise.
     */
    public static View setUpTabView(String caption, Drawable icon, Context context) {
        TextView tab = new TextView(context);
        tab.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine(true);
        tab.setText(caption);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        font(tab, Typeface.BOLD);
        tab.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        // Selected comes first because the first matching state wins; the empty set is the
        // fallback.
        tab.setTextColor(new ColorStateList(
                new int[][] { new int[] { android.R.attr.state_selected }, new int[] {} },
                new int[] { color(R.string.K_TAB_ACTIVE_TITLE_COLOR), color(R.string.K_TAB_INACTIVE_TITLE_COLOR) }));
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[] { android.R.attr.state_selected }, new ColorDrawable(color(R.string.K_TAB_ACTIVE_BG_COLOR)));
        background.addState(new int[] {}, new ColorDrawable(color(R.string.K_TAB_INACTIVE_BG_COLOR)));
        tab.setBackground(background);
        return tab;
    }

    public static void showSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The manager is checked for null, so a missing input service is ignored.
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The view's window token identifies the keyboard to hide. Flag 0 hides it however it
            // was opened.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Adds an icon-font button (R.string.ic_* glyph) to a ToolbarView and returns it. */
    public static View addFontIconToToolBar(View toolbar, int glyphRes) {
        // The toolbar has to be a ToolbarView; any other view throws ClassCastException.
        return ((ToolbarView) toolbar).addIconButton(glyphRes);
    }

    /**
     * Sets a ToolbarView's title and up icon (R.string.ic_* glyph, or -1 for none); the up button
     * hides the keyboard and goes back in the activity.
     */
    public static void toolBar(View toolbar, String title, int upGlyphRes, final Activity activity) {
        ToolbarView toolbarView = (ToolbarView) toolbar;
        toolbarView.setTitle(title);
        // The keyboard is hidden before going back so it does not stay open over the previous
        // screen.
        toolbarView.setUpButtonResource(upGlyphRes).setOnClickListener(v -> {
            hideSoftKeyboard(v);
            activity.onBackPressed();
        });
    }

    /**
     * Themes the comment bar (type_comment_layout) and wires its controls: photo_icon_layout adds
     * a photo, photo_attached_layout removes it and post_comment_button posts.
     */
    public static void postCommentLayout(View layout, View.OnClickListener addPhotoListener,
            View.OnClickListener removePhotoListener, View.OnClickListener postCommentListener) {
        layout.setBackgroundColor(color(R.string.K_COMMENT_BAR_BG_COLOR));
        // Every FontIcon in the bar gets the icon colour, however deeply it is nested.
        tintIcons(layout, color(R.string.K_COMMENT_BAR_ICON_COLOR));

        TextView commentText = (TextView) layout.findViewById(R.id.comment_text);
        if (commentText != null) {
            int textColor = color(R.string.K_COMMENT_BAR_TEXT_COLOR);
            commentText.setTextColor(textColor);
            // Alpha 0x80 gives the hint half the opacity of the text colour.
            commentText.setHintTextColor(withAlpha(textColor, 0x80));
            font(commentText, Typeface.NORMAL);
        }
        View divider = layout.findViewById(R.id.divider);
        if (divider != null) {
            divider.setBackgroundColor(color(R.string.K_COMMENT_BAR_DIVIDER_COLOR));
        }
        setClick(layout, R.id.photo_icon_layout, addPhotoListener);
        setClick(layout, R.id.photo_attached_layout, removePhotoListener);
        setClick(layout, R.id.post_comment_button, postCommentListener);
    }

    /**
     * Ids missing from the layout are skipped, so bars without the photo controls still work.
     */
    private static void setClick(View layout, int id, View.OnClickListener listener) {
        View view = layout.findViewById(id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * Walks the whole tree. Only FontIcon views are tinted; other TextViews are left alone.
     */
    private static void tintIcons(View view, int color) {
        if (view instanceof FontIcon) {
            ((FontIcon) view).setTextColor(color);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                tintIcons(group.getChildAt(i), color);
            }
        }
    }

    private static void text(TextView textView, String text, int sizeSp, int colorKey, int style) {
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        textView.setTextColor(color(colorKey));
        font(textView, style);
    }

    /** The theme font in the given style; without one, the current typeface in that style. */
    private static void font(TextView textView, int style) {
        // Without a theme font typeface, the fallback below keeps the view's current family and
        // applies only the style.
        Typeface typeface = FontCache.get(textView.getContext(), ThemeManager.get().getFont(), style);
        if (typeface != null) {
            textView.setTypeface(typeface);
        } else {
            textView.setTypeface(Typeface.create(textView.getTypeface(), style));
        }
    }

    private static int color(int keyRes) {
        // Colours are read at each call, so views styled later pick up theme changes; views styled
        // earlier keep their colours.
        return ThemeManager.get().getColor(keyRes);
    }

    private static int withAlpha(int color, int alpha) {
        // The colour's own alpha is dropped. Example: withAlpha(0xFF336699, 0x80) gives
        // 0x80336699.
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }
}
