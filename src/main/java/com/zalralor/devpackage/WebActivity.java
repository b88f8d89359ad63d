package com.zalralor.devpackage;

import com.zalralor.framework.BaseActivity;

/**
 * PLACEHOLDER (compile only) for the in-app browser, which belongs to the framework area: the
 * first commit's WebActivity (extends AbstractWebContainer) replaces this file. Callers here start
 * it with the extra "url".
 */
public class WebActivity extends BaseActivity {
}
