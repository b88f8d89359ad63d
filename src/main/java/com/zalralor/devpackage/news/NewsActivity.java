package com.zalralor.devpackage.news;

import com.zalralor.framework.BaseActivity;

/**
 * PLACEHOLDER (news, issue 10): only what AbstractListFragment needs to compile.
 */
public class NewsActivity extends BaseActivity {

	public int getActiveFragmentPosition() {
		return 0;
	}
}
