/*
 * Base of the detail screens that carry share, favourite, like and comment actions and a Facebook
 * log-in. onCreate creates the Facebook callback manager and, when Facebook can be initialised,
 * registers the log-in callback. processExtras reads the item id. After setContentView, the
 * subclass calls initAppBar, which finds and themes the header views, builds the click listeners
 * and then the action panel. From then on, onStart refreshes the favourite and like state, while
 * the like, comment and share callbacks update the counters or notify the backend.
 * onActivityResult hands the Facebook results back to the callback manager, and the shared state
 * is itemId, viewPager and callbackManager.
 */
package com.zalralor.devpackage.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.zalralor.app_754.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.PhotoViewActivity;
import com.zalralor.devpackage.comments.CommentsListFragment;
import com.zalralor.framework.BaseDetailActivity;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.SocialFeaturesHelper;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.useractions.OnFavoriteClickListener;
import com.zalralor.useractions.OnLikeClickListener;
import com.zalralor.useractions.OnShareClickListener;
import com.zalralor.useractions.OnUserActionCommentPost;
import com.zalralor.useractions.OnUserActionFavorite;
import com.zalralor.useractions.OnUserActionLiked;
import com.zalralor.views.ActionButton;
import com.zalralor.views.ActionPanel;
import com.zalralor.views.ToolbarView;

import org.apache.http.NameValuePair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base of the non-MVP detail screens with social features (items): the header with title,
 * thumbnail and blurred background, the action panel (share, favorite, like, comment) and the
 * tabs, as BaseDetailMvpActivity has them; plus the Facebook log-in and share that
 * OnSocialClickListener and OnShareClickListener hand to it. The item's id comes in the extra
 * "guid"; the subclass sets the content view (with the views of activity_detail), the pager and
 * calls initAppBar.
 */
public abstract class BaseSocialActivity extends BaseDetailActivity implements OnUserActionLiked, OnUserActionCommentPost {
	/**
	 * Also serves as the log tag and as the start of the share thread's name.
	 */
	public static final String TAG = BaseSocialActivity.class.getName();

	protected TabLayout tabLayout;
	protected AppBarLayout appBarLayout;
	protected String controller;
	protected String itemId;
	protected String commentType;
	/**
	 * Sent as the "thumbnail" extra to the photo viewer when the header thumbnail is tapped; a
	 * subclass fills it.
	 */
	protected String imageUrl;
	protected TextView titleTV, descriptionTV;
	protected ImageView thumbnailIV, backgroundIV;
	protected View buyButton;

	protected ActionPanel actionPanel;
	protected ActionButton actionShare, actionFavorite, actionLike, actionComment;
	/**
	 * These listeners are protected so a subclass can set its own before initAppBar; initListeners
	 * only builds the ones that are still null.
	 */
	protected OnShareClickListener shareClickListener;
	protected OnFavoriteClickListener favoriteClickListener;
	protected OnLikeClickListener likeClickListener;

	/**
	 * It is created on every onCreate, even when Facebook is unavailable, so onActivityResult and
	 * getCallbackManager have a manager once onCreate has run.
	 */
	private CallbackManager callbackManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		callbackManager = CallbackManager.Factory.create();
		// The callback is registered only when Facebook initialises; otherwise log-in results are
		// never reported to this screen.
		if (SocialFeaturesHelper.initFacebook(this)) {
			LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult loginResult) {
					// A successful log-in only records the flag in preferences; a cancel does
					// nothing.
					prefMan.setBoolean(PreferenceManager.IS_LOGGEDIN_FACEBOOK, true);
				}

				@Override
				public void onCancel() {
				}

				@Override
				public void onError(FacebookException error) {
					L.w(TAG, "facebook log-in: " + error.getMessage());
					MoroToast.makeText(R.string.error_try_again, Toast.LENGTH_SHORT);
				}
			});
		}
	}

	@Override
	protected void processExtras() {
		super.processExtras();
		// With no extras, itemId stays null, and the listeners are then built with a null guid.
		if (extras != null) {
			itemId = extras.getString("guid");
		}
	}

	/** Looks up the header views, themes them and builds the action panel; call after setContentView. */
	protected void initAppBar(boolean permanentTitle) {
		toolbar = findViewById(R.id.toolbar);
		// The title shows only when permanentTitle is set and a title exists; otherwise the
		// toolbar starts blank and setToolbarValue can fill it later.
		ViewBuilder.toolBar(toolbar, permanentTitle && title != null ? title : "", R.string.ic_arrow_back, this);
		tabLayout = (TabLayout) findViewById(R.id.tabs);
		appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
		// The layout must contain collapsing_toolbar, thumbnail_iv, background_iv, news_title and
		// news_date, because these views are used without a null check.
		findViewById(R.id.collapsing_toolbar).setBackgroundColor(ThemeManager.get().getColor(R.string.K_HEADER_BG_COLOR));

		thumbnailIV = (ImageView) findViewById(R.id.thumbnail_iv);
		backgroundIV = (ImageView) findViewById(R.id.background_iv);
		thumbnailIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BaseSocialActivity.this, PhotoViewActivity.class);
				intent.putExtra("thumbnail", imageUrl);
				// The photo viewer gets an empty id along with the screen title.
				intent.putExtra("id", "");
				intent.putExtra("title", title);
				startActivity(intent);
			}
		});
		titleTV = (TextView) findViewById(R.id.news_title);
		descriptionTV = (TextView) findViewById(R.id.news_date);
		titleTV.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_TITLE_COLOR));
		descriptionTV.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_SUBTITLE_COLOR));

		// The listeners must exist before the panel is built, because the buttons receive them as
		// their click handlers.
		initListeners();
		actionPanel = (ActionPanel) findViewById(R.id.action_panel);
		// The action panel is optional; without it the button fields stay null, and onStart,
		// onLikedSuccess and updateCommentsCount check for that.
		if (actionPanel != null) {
			actionShare = actionPanel.createDefaultActionButton(ActionButton.Type.SHARE, shareClickListener);
			actionFavorite = actionPanel.createDefaultActionButton(ActionButton.Type.FAVORITE, favoriteClickListener);
			actionLike = actionPanel.createDefaultActionButton(ActionButton.Type.LIKE, likeClickListener);
			actionComment = actionPanel.createDefaultActionButton(ActionButton.Type.COMMENT, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openCommentsTab();
				}
			});
			// All four buttons are created, but only these are set up, in the order share,
			// favourite, like, comment. For example, with sharing off and comments on, the panel
			// shows favourite, like, comment.
			List<ActionButton> buttons = new ArrayList<>();
			if (confMan.isSharingFeatureEnabled()) {
				buttons.add(actionShare);
			}
			buttons.add(actionFavorite);
			buttons.add(actionLike);
			if (confMan.isCommentFeatureEnabled()) {
				buttons.add(actionComment);
			}
			actionPanel.setUpActionButtons(buttons.toArray(new ActionButton[0]));
		}
	}

	private void initListeners() {
		if (shareClickListener == null) {
			// Each listener receives what getGuid, getController and getShareType return right
			// now, so processExtras must have run and the subclass's getController must work
			// before initAppBar.
			shareClickListener = new OnShareClickListener(this, getGuid(), getShareType(),
					GATrackingHelper.getDetailScreenByController(getController()));
		}
		if (favoriteClickListener == null) {
			favoriteClickListener = new OnFavoriteClickListener(this, getGuid(), getController(), new OnUserActionFavorite() {
				@Override
				public void onFavoriteSuccess(boolean success) {
					// Marks the favourite button with the flag the favourite action reports.
					actionFavorite.setSelected(success);
				}
			});
		}
		if (likeClickListener == null) {
			// This activity is passed as the OnUserActionLiked target, so like results arrive in
			// onLikedSuccess.
			likeClickListener = new OnLikeClickListener(this, getGuid(), getController(), this);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (actionFavorite != null) {
			// The favourite state is reread on every start from a preference key built as
			// "favortie_" + controller + "_" + guid; for example, controller "news" and guid "42"
			// give "favortie_news_42".
			actionFavorite.setSelected(prefMan.getBoolean(Strings.build("favortie", "_", getController(), "_", getGuid())));
		}
		if (likeClickListener != null) {
			// The like count is fetched again on each start, and the answer comes back through
			// onLikedSuccess.
			likeClickListener.getLikesCount();
		}
	}

	/** Shows the comments tab, if there is one, with the keyboard open. */
	private void openCommentsTab() {
		// With no pager, or a pager whose adapter is not a TabPagerAdapter, there is no tab to
		// open.
		if (viewPager == null || !(viewPager.getAdapter() instanceof TabPagerAdapter)) {
			return;
		}
		TabPagerAdapter adapter = (TabPagerAdapter) viewPager.getAdapter();
		// The tab is found by the localised "comments" string upper-cased in the default locale
		// (for example "Comments" becomes "COMMENTS"), so the tab title must be made the same way.
		String caption = getString(R.string.comments).toUpperCase();
		int position = adapter.getPositionByTitle(caption);
		// -1 means no tab has that title.
		if (position == -1) {
			return;
		}
		viewPager.setCurrentItem(position);
		Fragment fragment = adapter.getFragmentByTitle(caption);
		if (fragment instanceof CommentsListFragment) {
			((CommentsListFragment) fragment).showKeyboard();
		}
	}

	/** Reloads the comments tab after a post. */
	@Override
	public void onCommentPostedSuccessfully(String resultMsg) {
		if (viewPager == null || !(viewPager.getAdapter() instanceof TabPagerAdapter)) {
			return;
		}
		// This uses the same title lookup as openCommentsTab but does not switch tabs.
		Fragment fragment = ((TabPagerAdapter) viewPager.getAdapter()).getFragmentByTitle(getString(R.string.comments).toUpperCase());
		if (fragment instanceof CommentsListFragment) {
			((CommentsListFragment) fragment).getComments(true, false);
		}
	}

	@Override
	public void onLikedSuccess(int count, boolean liked) {
		if (actionLike != null) {
			// The counter text is always set but shown only above zero; a count of 0 sets "0" and
			// hides it.
			actionLike.setCounterValue(String.valueOf(count));
			actionLike.setSelected(liked);
			actionLike.setCounterVisible(count > 0);
		}
	}

	@Override
	public void updateCommentsCount(int commentsCount) {
		if (actionComment != null) {
			actionComment.setCounterValue(String.valueOf(commentsCount));
			// This updates the comment button even when comments are off and the button is not in
			// the panel.
			actionComment.setCounterVisible(commentsCount > 0);
		}
	}

	/** A detail screen with only information shows no header thumbnail nor title. */
	protected boolean isSimpleInfoActivity() {
		// Subclasses override this; the default is a full detail screen.
		return false;
	}

	protected boolean hasSocial() {
		// The default follows the app configuration; subclasses may narrow it.
		return confMan.isSocialEnabled();
	}

	/** Loads the item; subclasses fetch their detail feed here. */
	protected void getDetail() {
	}

	protected void setToolbarValue(String value) {
		// Only a ToolbarView takes the new title; any other toolbar is left as it is.
		if (toolbar instanceof ToolbarView) {
			((ToolbarView) toolbar).setTitle(value);
		}
	}

	/** The image, blurred and dimmed, behind the header. */
	protected void setBlurredHeaderImage(final String url) {
		// Nothing happens before initAppBar has found backgroundIV, or when the url is empty.
		if (backgroundIV == null || Utils.isEmpty(url)) {
			return;
		}
		backgroundIV.setAlpha(0.3f);
		Glide.with(this).load(url).asBitmap().centerCrop()
				.diskCacheStrategy(DiskCacheStrategy.RESULT)
				.transform(new BitmapTransformation(this) {
					@Override
					protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
						// Blurs the centre-cropped bitmap at the target size through
						// GraphicsHelper.
						return GraphicsHelper.blur(BaseSocialActivity.this, toTransform, 5, outWidth, outHeight, 0, 0);
					}

					@Override
					public String getId() {
						return "blur" + url;
					}
				})
				.into(backgroundIV);
	}

	protected void hideTabLayout() {
		// Needs initAppBar to have run first, since tabLayout is only assigned there.
		tabLayout.setVisibility(View.GONE);
	}

	public String getCommentType() {
		return commentType;
	}

	public String getGuid() {
		return itemId;
	}

	public abstract String getController();

	public int getItemType() {
		// Default item type, for subclasses to override.
		return 0;
	}

	protected String getShareType() {
		// Default share type, used for both the share listener and the share-count url.
		return "app";
	}

	/** Facebook log-in, for sharing there or commenting under the user's name. */
	public void performFbLogin() {
		// Without Facebook, the user only sees a toast.
		if (!SocialFeaturesHelper.initFacebook(this)) {
			MoroToast.makeText(R.string.feature_not_supported, Toast.LENGTH_SHORT);
			return;
		}
		// Asks only for public_profile; the result returns through onActivityResult to the
		// callback manager and then to the callback registered in onCreate.
		LoginManager.getInstance().logInWithReadPermissions(this, Collections.singletonList("public_profile"));
	}

	public CallbackManager getCallbackManager() {
		return callbackManager;
	}

	/** A Facebook share went out: the backend counts it for the item. */
	public void onShareSuccess() {
		// The url is built on the calling thread; the post runs on a background thread, and its
		// answer is ignored.
		final String url = confMan.getShareUrl(getGuid(), getShareType(), "facebook");
		ThreadFactory.newThread(new Runnable() {
			@Override
			public void run() {
				HttpClient.get().postRequest(url, Collections.<NameValuePair>emptyList());
			}
		}, Strings.build(TAG, "->", "onShareSuccess()")).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every request code except 140 goes to the Facebook callback manager first, and the base
		// class always gets the result.
		if (requestCode != 140) {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
