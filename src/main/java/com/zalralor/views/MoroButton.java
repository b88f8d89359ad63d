/*
 * Button with a themed text color, a text shadow and a nine-patch background tinted with the
 * theme's icon color. All three constructors apply the same setup. While filled in, each draw
 * picks one of five state drawables from the enabled, pressed and focused flags, tints it with the
 * current tint and sets it as the background before the text is drawn. When not filled in, the
 * background set at construction is kept.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.zalralor.app_754.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.ViewBuilder;

public class MoroButton extends Button {

	
	/**
	 * Drawable resource ids, one for each combination of enabled, pressed and focused state that
	 * onDraw tells apart.
	 */
	private static int DISABLED_DRAWABLE = R.drawable.btn_default_disabled_moro;
	private static int DISABLED_FOCUSED_DRAWABLE = R.drawable.btn_default_disabled_focused_moro;
	private static int FOCUSED_DRAWABLE = R.drawable.btn_default_focused_moro;
	private static int NORMAL_DRAWABLE = R.drawable.btn_default_normal_moro;
	private static int PRESSED_DRAWABLE = R.drawable.btn_default_pressed_moro;
	
	/**
	 * Every constructor replaces this white default with the theme's icon color.
	 */
	private int tint = Color.WHITE;
	private boolean isFilledIn = true;
	
	public MoroButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTextSize(14);
		setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
		tint = ThemeManager.get().getColor(R.string.K_CONTENT_ICON_COLOR);
		ViewBuilder.addTextShadow(this);
		this.setBackgroundDrawable(GraphicsHelper.tintNinePatch(NORMAL_DRAWABLE, tint));
	}

	public MoroButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTextSize(14);
		setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
		tint = ThemeManager.get().getColor(R.string.K_CONTENT_ICON_COLOR);
		ViewBuilder.addTextShadow(this);
		this.setBackgroundDrawable(GraphicsHelper.tintNinePatch(NORMAL_DRAWABLE, tint));
	}
	
	public MoroButton(Context context) {
		super(context);
		setTextSize(14);
		setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
		tint = ThemeManager.get().getColor(R.string.K_CONTENT_ICON_COLOR);
		ViewBuilder.addTextShadow(this);
		this.setBackgroundDrawable(GraphicsHelper.tintNinePatch(NORMAL_DRAWABLE, tint));
	}
	
	/**
	 * The new tint is used from the next onDraw, and only while the button is filled in.
	 */
	public void setTint(int tint) {
		this.tint = tint;
	}
	
	public boolean isFilledIn() {
		return isFilledIn;
	}

	/**
	 * Setting false stops the per-draw background swap.
	 */
	public void setIsFilledIn(boolean isFilledIn) {
		this.isFilledIn = isFilledIn;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		if(isFilledIn) {
			final boolean pressed = this.isPressed();
			final boolean enabled = this.isEnabled();
			final boolean hasFocus = this.isFocused();
			// When enabled, pressed wins over focused, which wins over normal; when disabled,
			// focus gives the disabled-focused drawable and otherwise the plain disabled one.
			// Example: enabled, not pressed and focused gives the tinted focused drawable.
			Drawable d = enabled  
				?   pressed 
					? GraphicsHelper.tintNinePatch(PRESSED_DRAWABLE, tint) 
					: hasFocus
						? GraphicsHelper.tintNinePatch(FOCUSED_DRAWABLE, tint)
						: GraphicsHelper.tintNinePatch(NORMAL_DRAWABLE, tint)
				: hasFocus
					? GraphicsHelper.tintNinePatch(DISABLED_FOCUSED_DRAWABLE, tint)
					: GraphicsHelper.tintNinePatch(DISABLED_DRAWABLE, tint);
	
			this.setBackgroundDrawable(d);
		}
		// Runs after the background swap, so the text is drawn over the state drawable.
		super.onDraw(canvas);
	}
	
}
