package com.zalralor.comments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.zalralor.app_754.R;
import com.zalralor.devpackage.comments.CommentsListFragment;
import com.zalralor.devpackage.user.BaseSocialActivity;
import com.zalralor.framework.TabPagerAdapter;

/**
 * A detail screen built on BaseSocialActivity the way the items screen builds it: the header and
 * action panel, and the comments tab with the screen's extras as its arguments.
 */
public class ItemDetailActivity extends BaseSocialActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		commentType = "item";
		initAppBar(false);

		TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
		CommentsListFragment comments = new CommentsListFragment();
		extras.putSerializable("comment_type", getCommentType());
		extras.putSerializable("itemId", getGuid());
		extras.putSerializable("controller", getController());
		comments.setArguments(extras);
		adapter.addFragment(comments, getString(R.string.comments).toUpperCase());
		viewPager.setAdapter(adapter);
		tabLayout.setupWithViewPager(viewPager);
	}

	/** The share action's listener, as the items screen gives it the share values. */
	public com.zalralor.useractions.OnShareClickListener shareClick() {
		return shareClickListener;
	}

	@Override
	public String getController() {
		return "ItemDetailViewController";
	}
}
