package com.zalralor.devpackage.user;

import com.zalralor.framework.BaseActivity;

/**
 * PLACEHOLDER (profile screen, issue 12): only what HeaderTextView needs to compile.
 */
public class UserProfileActivity extends BaseActivity {
}
