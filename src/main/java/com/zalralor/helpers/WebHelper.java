package com.zalralor.helpers;

import android.graphics.Color;

import com.zalralor.app_754.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.dataaccess.DataAccess;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Wraps an item's HTML description into a page for a WebView, in the theme's colours and font
 * and sized to the screen.
 */
public class WebHelper {
    /**
     * Group 1 runs from "<img" to the opening quote of src, group 2 is the URL and group 3 is the
     * closing quote. For <img class="a" src="x.png"> that is `<img class="a" src="`, x.png and
     * `"`. The \s before src keeps attributes such as data-src from matching.
     */
    private static final Pattern IMG_SRC = Pattern.compile("(<img[^>]*?\\ssrc\\s*=\\s*[\"'])([^\"']+)([\"'])", Pattern.CASE_INSENSITIVE);

    public static String constructWebDetail(String html) {
        return page(html);
    }

    /** As constructWebDetail, with the images that are on disk read from there. */
    public static String constructOfflineWebDetail(String html) {
        if (html == null) {
            return page(null);
        }
        Matcher m = IMG_SRC.matcher(html);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String src = m.group(2);
            String local = DataAccess.isOnDisk(src) ? "file://" + DataAccess.cacheFile(src).getAbsolutePath() : src;
            // quoteReplacement keeps a $ or \ in a path from being read as a group reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + local + m.group(3)));
        }
        // Copies the text after the last image, which appendReplacement leaves out.
        m.appendTail(sb);
        return page(sb.toString());
    }

    private static String page(String body) {
        ThemeManager theme = ThemeManager.get();
        String font = theme.getFont();
        return Strings.build(
                "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/>",
                "<style>",
                Utils.isEmpty(font) ? "" : Strings.build("@font-face{font-family:'theme';src:url('file:///android_asset/fonts/", font, "');}"),
                "body{margin:8px;font-size:15px;word-wrap:break-word;font-family:", Utils.isEmpty(font) ? "sans-serif" : "'theme',sans-serif", ";",
                "color:", css(theme.getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR)), ";",
                "background-color:", css(theme.getColor(R.string.K_CONTENT_BG_COLOR)), ";}",
                "a{color:", css(theme.getColor(R.string.K_ACCENT_TEXT_COLOR)), ";}",
                "img,iframe,video{max-width:100%;height:auto;}",
                "</style></head><body>", body == null ? "" : body, "</body></html>");
    }

    /**
     * Alpha is dropped; 0xFF336699 becomes "#336699".
     */
    private static String css(int color) {
        return String.format("#%02x%02x%02x", Color.red(color), Color.green(color), Color.blue(color));
    }
}
