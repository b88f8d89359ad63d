package com.zalralor.helpers;

import android.text.Html;

import java.security.MessageDigest;

/**
 * String helpers.
 */
public class Strings {

    /** Joins the parts' text; a null part adds nothing. */
    public static String build(Object... parts) {
        // Parts are appended through their text form and nulls are skipped. Example: build("a",
        // null, 3) gives "a3".
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            if (part != null) {
                sb.append(part);
            }
        }
        return sb.toString();
    }

    /** Lower-case hex md5 of the salt followed by the text. */
    public static String md5(String text, String salt) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // The salt goes first: md5("x", "s") hashes the UTF-8 bytes of "sx". A null salt or
            // text adds nothing.
            byte[] hash = digest.digest(build(salt, text).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // & 0xff makes negative bytes print as two digits, e.g. "9c" rather than
                // "ffffff9c".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            L.e(Strings.class.getName(), "md5", e);
            return "";
        }
    }

    /** The text of an HTML fragment, without its tags. */
    public static String convertToNonHtml(String html) {
        return html == null ? "" : Html.fromHtml(html).toString().trim();
    }

    /** Drops line breaks, tabs and runs of spaces, for one-line previews. */
    public static String stripPresChars(String text) {
        // Example: "a\r\n\tb   c " becomes "a b c".
        return text == null ? "" : text.replaceAll("[\\r\\n\\t]+", " ").replaceAll(" {2,}", " ").trim();
    }

    /** "Title (3)". */
    public static String appendCount(String text, int count) {
        // The count is appended as a number. A null text gives " (3)".
        return build(text, " (", count, ")");
    }
}
