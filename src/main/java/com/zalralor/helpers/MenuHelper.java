package com.zalralor.helpers;

import com.zalralor.app_754.R;

/**
 * The icon and the label of a social service by its config name ("facebook", "twitter").
 */
public class MenuHelper {

    /** The service's icon; 0 (none) for a service without one. */
    public static int getSocialIconResId(String service) {
        // An exact, case-sensitive match; null or an unknown name falls through.
        if ("facebook".equals(service)) {
            return R.drawable.ic_social_facebook;
        } else if ("twitter".equals(service)) {
            return R.drawable.ic_social_twitter;
        }
        // Callers must treat 0 as "no icon".
        return 0;
    }

    /** The service's name as the share and log-in choices show it; "Share" for others. */
    public static int getSocialShareStringResId(String service) {
        if ("facebook".equals(service)) {
            return R.string.facebook;
        } else if ("twitter".equals(service)) {
            return R.string.twitter;
        }
        return R.string.share;
    }
}
