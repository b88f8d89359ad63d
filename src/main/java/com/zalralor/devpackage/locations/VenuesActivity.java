package com.zalralor.devpackage.locations;

import com.zalralor.framework.BaseActivity;

/**
 * PLACEHOLDER (venues for the Foursquare check-in, issue 9): only what OnCheckinClickListener needs
 * to compile.
 */
public class VenuesActivity extends BaseActivity {
}
