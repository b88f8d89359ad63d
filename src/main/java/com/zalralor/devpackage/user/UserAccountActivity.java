package com.zalralor.devpackage.user;

import com.zalralor.framework.BaseActivity;

/**
 * PLACEHOLDER (account screen, issue 12): only what HeaderTextView needs to compile.
 */
public class UserAccountActivity extends BaseActivity {
}
