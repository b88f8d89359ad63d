package com.zalralor.config;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.zalralor.app_754.R;
import com.zalralor.helpers.App;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.Keys;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's theme: colours and font from the theme row of the config (kThemeData), with readable
 * defaults (dark text on a light background, blue bars, orange accent) while no config is cached
 * or a colour is missing. Colour values may be "#RRGGBB", "#AARRGGBB" or "r,g,b[,a]".
 */
public class ThemeManager {
	public static final String TAG = ThemeManager.class.getName();

	/** Builds the themed drawables and colour lists that several screens share. */
	public static final Factory FACTORY = new Factory();

	/**
	 * Created when the class loads, so get() never returns null.
	 */
	private static final ThemeManager instance = new ThemeManager();
	/**
	 * Grey, for keys that have no theme value, no default and are no colour literal.
	 */
	private static final int FALLBACK_COLOR = 0xFF757575;
	private Map<String, Integer> defaults;

	private ThemeManager() {
	}

	public static ThemeManager get() {
		return instance;
	}

	/** The colour under an R.string.K_*_COLOR key. */
	public int getColor(int keyRes) {
		return getColor(Keys.get(keyRes));
	}

	/**
	 * The colour under a theme key such as "kContentBgColor"; the key's resource name
	 * ("K_CONTENT_BG_COLOR") is accepted too.
	 */
	public int getColor(String key) {
		// Resource names are mapped to their key through the string resource of the same name.
		if (key != null && key.startsWith("K_")) {
			int keyRes = App.get().getResources().getIdentifier(key, "string", App.get().getPackageName());
			// getIdentifier gives 0 for an unknown name; the key is then looked up as given.
			if (keyRes != 0) {
				key = Keys.get(keyRes);
			}
		}
		// Lookup order: the theme's value, then the built-in default, then the key itself read as
		// a colour.
		Integer color = parseColor(getThemeValue(key));
		if (color != null) {
			return color;
		}
		Integer fallback = getDefaults().get(key);
		if (fallback != null) {
			return fallback;
		}
		// A colour literal given in place of a key is used as is.
		color = parseColor(key);
		return color == null ? FALLBACK_COLOR : color;
	}

	/** The theme's font file name under assets/fonts, or "" for the system font. */
	public String getFont() {
		DataRow theme = getTheme();
		return theme == null ? "" : theme.getValue(ConfigConsts.FONT);
	}

	/**
	 * The background image urls of the config: kBackgroundImages holds them comma separated, or
	 * as a nested row whose values are the urls.
	 */
	public Iterable<String> getBackgroundUrls() {
		List<String> urls = new ArrayList<>();
		ConfigManager confMan = ConfigManager.get();
		if (confMan == null) {
			return urls;
		}
		// Splits on commas, semicolons and whitespace. Pieces that do not start with "http" are
		// dropped.
		for (String url : confMan.getValue(ConfigConsts.BACKGROUND_IMAGES).split("[,;\\s]+")) {
			addUrl(urls, url);
		}
		DataRow images = confMan.getData(ConfigConsts.BACKGROUND_IMAGES);
		// The nested form adds to the comma form. The urls of both are kept.
		if (images != null && images.values != null) {
			for (String url : images.values) {
				addUrl(urls, url);
			}
		}
		return urls;
	}

	private static void addUrl(List<String> urls, String url) {
		if (url != null && url.trim().startsWith("http") && !urls.contains(url.trim())) {
			urls.add(url.trim());
		}
	}

	/** Normal colour, and the pressed colour also used while focused. */
	public static ColorStateList buildColorStateList(int normal, int pressed) {
		// A ColorStateList takes the first matching state set. The empty set matches every state,
		// so it must stay last.
		return new ColorStateList(
				new int[][] {
						new int[] { android.R.attr.state_pressed },
						new int[] { android.R.attr.state_focused },
						new int[] {} },
				new int[] { pressed, pressed, normal });
	}

	private DataRow getTheme() {
		ConfigManager confMan = ConfigManager.get();
		return confMan == null ? null : confMan.getData(ConfigConsts.DataRows.THEME);
	}

	private String getThemeValue(String key) {
		DataRow theme = getTheme();
		return theme == null ? null : theme.getValue(key);
	}

	/** Parses "#RRGGBB", "#AARRGGBB" or "r,g,b[,a]" (alpha 0-1 or 0-255); null when it is none. */
	static Integer parseColor(String value) {
		if (Utils.isEmpty(value)) {
			return null;
		}
		String s = value.trim();
		try {
			// > 0, not >= 0, so a value starting with a comma is not taken as the r,g,b form.
			if (s.indexOf(',') > 0) {
				String[] parts = s.split(",");
				// Fewer than three parts throws ArrayIndexOutOfBoundsException, which the catch
				// below turns into null.
				int r = Math.round(Float.parseFloat(parts[0].trim()));
				int g = Math.round(Float.parseFloat(parts[1].trim()));
				int b = Math.round(Float.parseFloat(parts[2].trim()));
				int a = 255;
				if (parts.length > 3) {
					float alpha = Float.parseFloat(parts[3].trim());
					// Alpha up to 1 is a fraction: 0.5 gives Math.round(127.5) = 128. Above 1 it
					// is read as 0-255, so "1" means opaque, not 1/255.
					a = Math.round(alpha <= 1f ? alpha * 255 : alpha);
				}
				return Color.argb(clamp(a), clamp(r), clamp(g), clamp(b));
			}
			if (!s.startsWith("#")) {
				// A bare "FF0000" is accepted as "#FF0000".
				s = "#" + s;
			}
			// "#RRGGBB" is 7 characters and "#AARRGGBB" is 9. Other lengths, such as "#RGB", give
			// null without parsing.
			if (s.length() == 7 || s.length() == 9) {
				return Color.parseColor(s);
			}
		} catch (RuntimeException e) {
			L.w(TAG, "not a colour: " + value);
		}
		return null;
	}

	private static int clamp(int v) {
		return Math.max(0, Math.min(255, v));
	}

	/**
	 * Built once, on first use. Synchronized so that concurrent first callers do not both build
	 * it.
	 */
	private synchronized Map<String, Integer> getDefaults() {
		if (defaults == null) {
			Map<String, Integer> map = new HashMap<>();
			map.put(Keys.get(R.string.K_NAVIGATION_BAR_BG_COLOR), 0xFF1565C0);
			map.put(Keys.get(R.string.K_NAVIGATION_BAR_TITLE_COLOR), 0xFFFFFFFF);
			map.put(Keys.get(R.string.K_NAVIGATION_BAR_ICON_COLOR), 0xFFFFFFFF);
			map.put(Keys.get(R.string.K_HEADER_BG_COLOR), 0xFF1565C0);
			map.put(Keys.get(R.string.K_HEADER_TITLE_COLOR), 0xFFFFFFFF);
			map.put(Keys.get(R.string.K_HEADER_SUBTITLE_COLOR), 0xFFE0E0E0);
			map.put(Keys.get(R.string.K_CONTENT_BG_COLOR), 0xFFFFFFFF);
			map.put(Keys.get(R.string.K_CONTENT_TITLE_COLOR), 0xFF212121);
			map.put(Keys.get(R.string.K_CONTENT_TEXT_MAIN_COLOR), 0xFF212121);
			map.put(Keys.get(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR), 0xFF757575);
			map.put(Keys.get(R.string.K_CONTENT_ICON_COLOR), 0xFF1565C0);
			map.put(Keys.get(R.string.K_DELIMITER_COLOR), 0xFFDDDDDD);
			map.put(Keys.get(R.string.K_ACCENT_TEXT_COLOR), 0xFFE65100);
			map.put(Keys.get(R.string.K_LIST_ITEM_PRESSED_COLOR), 0xFFE3F2FD);
			map.put(Keys.get(R.string.K_COMMENT_BAR_BG_COLOR), 0xFFF5F5F5);
			map.put(Keys.get(R.string.K_COMMENT_BAR_TEXT_COLOR), 0xFF212121);
			map.put(Keys.get(R.string.K_COMMENT_BAR_DIVIDER_COLOR), 0xFF9E9E9E);
			map.put(Keys.get(R.string.K_COMMENT_BAR_ICON_COLOR), 0xFF1565C0);
			map.put(Keys.get(R.string.K_ACTION_PANEL_ICON_COLOR), 0xFFFFFFFF);
			map.put(Keys.get(R.string.K_MUSIC_PLAYER_LABEL), 0xFFFFFFFF);
			map.put(Keys.get(R.string.K_MUSIC_PLAYER_TIME), 0xFFB0BEC5);
			map.put(Keys.get(R.string.K_MUSIC_PLAYER_PROGRESS), 0xFFFF8F00);
			map.put(Keys.get(R.string.K_TAB_ACTIVE_BG_COLOR), 0xFF1565C0);
			map.put(Keys.get(R.string.K_TAB_ACTIVE_TITLE_COLOR), 0xFFFFFFFF);
			map.put(Keys.get(R.string.K_TAB_INACTIVE_BG_COLOR), 0xFF0D47A1);
			map.put(Keys.get(R.string.K_TAB_INACTIVE_TITLE_COLOR), 0xFFBBDEFB);
			defaults = map;
		}
		return defaults;
	}

	/** Themed drawables and colour lists. */
	public static class Factory {

		private Factory() {
		}

		/** A delimiter-coloured line, dividerHeight high, for list dividers. */
		public Drawable newDividerHorizontal() {
			GradientDrawable divider = new GradientDrawable();
			divider.setColor(get().getColor(R.string.K_DELIMITER_COLOR));
			// The width of 1 only sets the intrinsic size; the height is what the list uses as the
			// divider's thickness.
			divider.setSize(1, App.get().getResources().getDimensionPixelSize(R.dimen.dividerHeight));
			return divider;
		}

		/** The navigation bar colour, opaque or, when translucent, at 60% alpha. */
		public Drawable newActionBarBackground(boolean translucent) {
			int color = get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR);
			if (translucent) {
				// 153/255 is 60% alpha. The colour's own alpha is replaced, not scaled.
				color = Color.argb(153, Color.red(color), Color.green(color), Color.blue(color));
			}
			return new ColorDrawable(color);
		}

		/** The key's colour, darker while pressed and faded while disabled. */
		public ColorStateList newTextColorStates(int keyRes) {
			int color = get().getColor(keyRes);
			// The disabled alpha is 2/5 of the colour's: 255 gives 102, and 100 gives 40.
			int disabled = Color.argb(Color.alpha(color) * 2 / 5, Color.red(color), Color.green(color), Color.blue(color));
			return new ColorStateList(
					new int[][] {
							new int[] { -android.R.attr.state_enabled },
							new int[] { android.R.attr.state_pressed },
							new int[] {} },
					new int[] { disabled, GraphicsHelper.getHsvChange(color, -0.2f), color });
		}
	}
}
