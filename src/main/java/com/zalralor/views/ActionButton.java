/*
 * Provides an action-panel button made of an icon-font glyph and a counter text. The Builder
 * collects settings in ActionButtonParams. create() inflates the button layout, requires a normal
 * icon, uses the normal icon for the selected one when none is given, and applies colors and the
 * click listener. setSelected swaps the glyph between the two string resource ids. createDefault
 * applies the themed preset for each Type.
 */
package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.app_754.R;
import com.zalralor.config.ThemeManager;

public class ActionButton extends LinearLayout {
    /**
     * String resource ids of icon glyphs; setSelected picks between them.
     */
    private int iconNormalId;
    private int iconSelectedId;
    private TextView counter;
    /**
     * Set only in onFinishInflate, so the button must come from the action_button layout, as
     * Builder.create does, before the setters that use these views are called.
     */
    private FontIcon actionIcon;
    private Type type;

    public enum Type {LIKE, COMMENT, FAVORITE, SHARE}

    public ActionButton(Context context) {
        super(context);
    }

    public ActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * All presets use the theme's action-panel icon color for both the icon and the counter.
     * COMMENT and SHARE pass the same glyph for both states, so selecting them does not change
     * their look.
     */
    public static ActionButton createDefault(Type type, ActionPanel actionPanel, View.OnClickListener listener) {
        Builder builder = new Builder(actionPanel);

        switch (type) {
            case COMMENT:
                return builder.setIconColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR))
                        .setCounterTextColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR))
                        .setType(type).setOnClickListener(listener)
                        .setIconNormal(R.string.ic_comment_normal).setIconPressed(R.string.ic_comment_normal)
                        .create();
            case FAVORITE:
                return builder.setIconColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR))
                        .setCounterTextColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR))
                        .setType(type).setOnClickListener(listener)
                        .setIconNormal(R.string.ic_favorite_normal).setIconPressed(R.string.ic_favorite_selected)
                        .create();
            case LIKE:
                return builder.setIconColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR))
                        .setCounterTextColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR))
                        .setType(type).setOnClickListener(listener)
                        .setIconNormal(R.string.ic_like_normal).setIconPressed(R.string.ic_like_selected)
                        .create();
            case SHARE:
                return builder.setIconColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR))
                        .setCounterTextColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR))
                        .setType(type).setOnClickListener(listener)
                        .setIconNormal(R.string.ic_share_normal).setIconPressed(R.string.ic_share_normal)
                        .create();
            // Reached only by a Type constant not handled above; all four current constants are
            // handled.
            default:
                return null;
        }

    }

    /**
     * No type is set on this path, so getType returns null for these buttons.
     */
    public static ActionButton create(int iconNormal, int iconSelected, ActionPanel actionPanel, View.OnClickListener listener) {
        return new ActionButton.Builder(actionPanel)
                .setIconColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR))
                .setCounterTextColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR))
                .setOnClickListener(listener)
                .setIconNormal(iconNormal).setIconPressed(iconSelected).create();
    }

    public Type getType() {
        return type;
    }

    /**
     * Only stores the id; the shown glyph changes on the next setSelected call.
     */
    public void setIconSelected(int iconSelected) {
        this.iconSelectedId = iconSelected;
    }

    public void setIconNormal(int iconNormal) {
        this.iconNormalId = iconNormal;
    }

    @Override
    public void setSelected(boolean selected) {
        // true shows the selected glyph and false shows the normal one; the text is set from the
        // string resource id.
        actionIcon.setText(selected ? iconSelectedId : iconNormalId);
    }

    public void setCounterVisible(boolean visible) {
        counter.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setCounterValue(String counterValue) {
        counter.setText(counterValue);
    }

    public void setIconColor(int color) {
        actionIcon.setTextColor(color);
        // Sets the icon typeface too, so the glyph text is drawn with the icon font.
        actionIcon.setTypeface(FontIcon.iconTypeface);
    }
    public void setCounterColor(int color){
        counter.setTextColor(color);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        actionIcon = ((FontIcon) findViewById(R.id.action_icon));
        counter = ((TextView) findViewById(R.id.action_value));
    }

    private static class ActionButtonParams {

        /**
         * -1 marks a field the Builder was never given.
         */
        public final static int VALUE_NOT_SET = -1;

        private int iconNormalId = VALUE_NOT_SET;
        private int iconSelectedId = VALUE_NOT_SET;
        private View.OnClickListener onClickListener;
        private Type type;
        private int iconColor = VALUE_NOT_SET;
        private int counterTextColor = VALUE_NOT_SET;
    }

    public static class Builder {

        /**
         * Holds the Builder's values until create() copies them into the inflated button.
         */
        private final ActionButtonParams P;
        private ActionPanel actionPanel;

        public Builder(ActionPanel actionPanel) {
            this.actionPanel = actionPanel;
            this.P = new ActionButtonParams();
        }

        public Builder setIconNormal(int iconNormal) {
            P.iconNormalId = iconNormal;
            return this;
        }

        public Builder setIconPressed(int iconPressed) {
            P.iconSelectedId = iconPressed;
            return this;
        }

        public Builder setOnClickListener(View.OnClickListener onClickListener) {
            P.onClickListener = onClickListener;
            return this;
        }

        public Builder setType(Type type) {
            P.type = type;
            return this;
        }

        public Builder setIconColor(int color) {
            P.iconColor = color;
            return this;
        }

        public Builder setCounterTextColor(int color) {
            P.counterTextColor = color;
            return this;
        }

        public ActionButton create() {
            LayoutInflater inflater = LayoutInflater.from(actionPanel.getContext());
            // attachToRoot is false, so the panel supplies only the context and layout params, and
            // the caller must add the button to it.
            ActionButton actionButton = ((ActionButton) inflater.inflate(R.layout.action_button, actionPanel, false));
            // Checked after inflation; a missing normal icon throws before any values are copied.
            if (P.iconNormalId == ActionButtonParams.VALUE_NOT_SET) {
                throw new RuntimeException("iconNormalId not set");
            }
            actionButton.iconNormalId = P.iconNormalId;
            actionButton.type = P.type;
            // Without a pressed icon, both states show the normal glyph.
            actionButton.iconSelectedId = P.iconSelectedId != ActionButtonParams.VALUE_NOT_SET ? P.iconSelectedId : P.iconNormalId;
            // Shows the normal glyph right away, since the inflated button has no text from these
            // ids yet.
            actionButton.setSelected(false);
            if(P.counterTextColor != ActionButtonParams.VALUE_NOT_SET){
                actionButton.setCounterColor(P.counterTextColor);
            }

            if(P.iconColor != ActionButtonParams.VALUE_NOT_SET){
                actionButton.setIconColor(P.iconColor);
            }
            actionButton.setIconColor((P.iconColor));
            actionButton.setOnClickListener(P.onClickListener);
            return actionButton;
        }

    }

}
