/*
 * Base screen for item detail pages: it tints a collapsing header from theme colors, fades a
 * backdrop and the toolbar title as the app bar collapses, and fills an action panel with share,
 * favorite, like and comment buttons. initAppBar looks up the header views, runs
 * initCollapsingEffects and then initActionPanel, which builds the listeners before the buttons
 * that use them. The three click listeners are shared state: initListeners creates each one once,
 * and onStart, init and the panel setup all reuse them. Comment actions reach the comments tab
 * through the ViewPager's TabPagerAdapter by looking up its upper-cased title.
 */
package com.zalralor.framework;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultBus;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultEvent;
import com.zalralor.app_754.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.PhotoViewActivity;
import com.zalralor.devpackage.comments.CommentsListFragment;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.App;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.TwitterHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.useractions.OnFavoriteClickListener;
import com.zalralor.useractions.OnLikeClickListener;
import com.zalralor.useractions.OnShareClickListener;
import com.zalralor.useractions.OnUserActionCommentPost;
import com.zalralor.useractions.OnUserActionFavorite;
import com.zalralor.useractions.OnUserActionLiked;
import com.zalralor.views.ActionButton;
import com.zalralor.views.ActionPanel;
import com.zalralor.views.ToolbarView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDetailMvpActivity<V extends BaseMvpView,P extends BaseMvpPresenter<V>>
        extends BaseMvpActivity<V,P>
        implements OnUserActionLiked, OnUserActionCommentPost
{

    /**
     * Alpha out of 255 for the blurred header drawable; 80 leaves it about 31% opaque.
     */
    public static final int ALPHA = 80;
    /**
     * Alpha out of 255 for the collapsing toolbar background; 153 keeps 60% of the navigation bar
     * color.
     */
    public static final int BG_ALPHA = 153;
    public static final int BLUR_RADIUS = 5;

    protected TextView descriptionTV, titleTV, additionalInfoTV;
    protected ImageView thumbnailIV;
    protected View buyButton;
    protected LinearLayout linearLayout;

    protected CollapsingToolbarLayout collapsingToolBar;

    protected String guid;
    /**
     * getGuid returns this value, not guid, so it keys the listeners and the stored favorite
     * state.
     */
    protected String itemId;
    protected String title;
    protected String imageUrl;
    protected String commentType;

    protected ConfigManager confMan;
    protected PreferenceManager prefMan;

    /**
     * Set once the title fade-in has started at full collapse, so repeated offset callbacks there
     * don't restart the animation.
     */
    private boolean isToolbarTextAppearing;

    /**
     * Filled by the ViewBinder; it must be bound before initAppBar, because initCollapsingEffects
     * uses it without a null check.
     */
    @BindView(R.id.toolbar_view)
    protected ToolbarView toolbar;

    protected void getDetail() {
    }

    public int getItemType() {
        return 0;
    }

    /**
     * prefMan and confMan are set only here, and in this class only setUpActionPanel calls it, so
     * both stay null on screens without an action panel.
     */
    protected void initConfigManager() {
        prefMan = PreferenceManager.get();
        confMan = ConfigManager.get();
        if (confMan == null)
            confMan = ConfigManager.get();
    }

    /**
     * Null when the layout has no action panel; the four buttons then stay null, and
     * onLikedSuccess, updateCommentsCount and onStart check for that.
     */
    protected ActionPanel actionPanel;
    protected ActionButton actionShare, actionFavorite, actionLike, actionComment;

    /**
     * initListeners creates each listener at most once; later calls keep the existing instances.
     */
    protected OnShareClickListener shareClickListener;
    protected OnFavoriteClickListener favoriteClickListener;
    protected OnLikeClickListener likeClickListener;

    protected TabLayout tabLayout;

    /**
     * Reads imageUrl and title at click time, so values set after initAppBar still reach
     * PhotoViewActivity.
     */
    private View.OnClickListener showPhotoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(App.get(), PhotoViewActivity.class);
            intent.putExtra("thumbnail", imageUrl);
            intent.putExtra("id", ""); // Empty
            intent.putExtra("title", title);
            startActivity(intent);
        }
    };


    protected AppBarLayout appBarLayout;
    protected RelativeLayout itemDataLayout;

    /**
     * collapsingToolBar, appBarLayout and toolbar must exist in the layout, since the collapsing
     * setup uses them unchecked; the thumbnail and the three text views are optional and skipped
     * when absent.
     */
    protected void initAppBar(final boolean permanentTitle) {
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);

        collapsingToolBar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        int color = ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR);
        // Keeps the theme color's RGB and replaces its alpha with BG_ALPHA, so an opaque
        // 0xFF2196F3 becomes 0x992196F3.
        collapsingToolBar.setBackgroundColor(Color.argb(BG_ALPHA,Color.red(color),Color.green(color),Color.blue(color)));

        itemDataLayout = (RelativeLayout) findViewById(R.id.item_data_layout);
        thumbnailIV = (ImageView) findViewById(R.id.thumbnail_iv);
        if (thumbnailIV != null)
            thumbnailIV.setOnClickListener(showPhotoClickListener);

        titleTV = (TextView) findViewById(R.id.news_title);
        descriptionTV = (TextView) findViewById(R.id.news_date);
        additionalInfoTV = (TextView) findViewById(R.id.add_info);

        if (titleTV != null) {
            titleTV.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_TITLE_COLOR));
            titleTV.setLinkTextColor(ThemeManager.get().getColor(R.string.K_ACCENT_TEXT_COLOR));
        }
        if (descriptionTV != null) {
            descriptionTV.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_SUBTITLE_COLOR));
        }
        if (additionalInfoTV != null) {
            additionalInfoTV.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_SUBTITLE_COLOR));
        }

        linearLayout = ((LinearLayout) findViewById(R.id.linear_layout));

        // Runs after appBarLayout is looked up, because it registers its offset listener on that
        // view.
        initCollapsingEffects(permanentTitle);

        initActionPanel();
    }


    /**
     * Refreshes the comments list after a post. It returns silently when there is no pager, the
     * adapter is not a TabPagerAdapter, or no tab has the comments title.
     */
    @Override
    public void onCommentPostedSuccessfully(String resultMsg) {
        ViewPager vp = getViewPager();
        if (vp == null || vp.getAdapter() == null || !(vp.getAdapter() instanceof TabPagerAdapter))
            return;
        Fragment f = ((TabPagerAdapter) vp.getAdapter())
                .getFragmentByTitle(getString(R.string.comments).toUpperCase());
        if(f == null || !(f instanceof CommentsListFragment))
            return;
        ((CommentsListFragment) f).getComments(true,false);
    }

    protected void initActionPanel() {
        actionPanel = (ActionPanel) findViewById(R.id.action_panel);
        if (actionPanel == null)
            return;

        initGeneralButtons();
        setUpActionPanel();
    }

    /**
     * Button order is share (when sharing is enabled), favorite, like, then comment (when comments
     * are enabled). It runs after initGeneralButtons, so none of the buttons added is null.
     */
    protected void setUpActionPanel() {
        initConfigManager();

        List<ActionButton> actionList = new ArrayList<ActionButton>();
        if (confMan.isSharingFeatureEnabled())
            actionList.add(actionShare);

        actionList.add(actionFavorite);
        actionList.add(actionLike);

        if (confMan.isCommentFeatureEnabled())
            actionList.add(actionComment);

        // toArray allocates a new array of the list's size when the given array is too short, so
        // the zero-length array serves only as the element type.
        ActionButton[] a = new ActionButton[0];
        actionPanel.setUpActionButtons(actionList.toArray(a));

    }

    /**
     * Makes the listeners first, so that each button gets the one it acts with.
     */
    protected void initGeneralButtons() {
        initListeners();
        actionShare = actionPanel.createDefaultActionButton(
                ActionButton.Type.SHARE,
                shareClickListener);
        actionFavorite = actionPanel.createDefaultActionButton(
                ActionButton.Type.FAVORITE,
                favoriteClickListener);
        actionLike = actionPanel.createDefaultActionButton(
                ActionButton.Type.LIKE,
                likeClickListener);
        // Tracks the tap, switches pager and tabs to the comments page, then asks that fragment to
        // show the keyboard; any missing pager, adapter or tab ends it quietly.
        actionComment = actionPanel.createDefaultActionButton(
                ActionButton.Type.COMMENT,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GATrackingHelper.trackComment(GATrackingHelper.getDetailScreenByController(getController()));

                        ViewPager vp = getViewPager();
                        if(vp == null || vp.getAdapter() == null || !(vp.getAdapter() instanceof TabPagerAdapter))
                            return;
                        int pos = ((TabPagerAdapter) vp.getAdapter())
                                .getPositionByTitle(getString(R.string.comments).toUpperCase());
                        if(pos == -1)
                            return;
                        // Marks only the comments tab's custom view as selected; each tab needs a
                        // custom view here, or getCustomView returns null.
                        for (int i = 0; i < tabLayout.getTabCount(); i++)
                            tabLayout.getTabAt(i).getCustomView().setSelected(i == pos);
                        tabLayout.getTabAt(pos).select();
                        vp.setCurrentItem(pos);

                        final Fragment f = ((TabPagerAdapter) vp.getAdapter())
                                .getFragmentByTitle(getString(R.string.comments).toUpperCase());
                        if(f == null || !(f instanceof CommentsListFragment))
                            return;
                        else
                            ((CommentsListFragment) f).showKeyboard();
                    }

                });

    }

    /**
     * Removing both scrims leaves fadingBackdrop and the toolbar restyling as the only color
     * changes during collapse.
     */
    private void initCollapsingEffects(final boolean permanentTitle) {
        collapsingToolBar.setContentScrim(null);
        collapsingToolBar.setStatusBarScrim(null);
        final View fadingBackdrop = collapsingToolBar.findViewById(R.id.fading_backdrop);
        fadingBackdrop.setBackgroundColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR));
        final TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        if (permanentTitle)
            toolbarTitle.setTextColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
        else
            toolbarTitle.setAlpha(0f);
        toolbar.setBg(new ColorDrawable(Color.TRANSPARENT));
        toolbar.setIconsColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
        toolbarTitle.setTextColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_TITLE_COLOR));
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // isShow is true while the collapsed styling is applied, so the expand branch runs
            // once each time the bar leaves the collapsed state.
            int scrollRange = -1;
            boolean isShow = false;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                int toolbarHeight = BaseDetailMvpActivity.this.toolbar.getMeasuredHeight();
                float maxScroll = appBarLayout.getMeasuredHeight() - toolbarHeight;
                // verticalOffset is 0 when expanded and grows negative as the bar collapses; with
                // an app bar of 300 and a toolbar of 100, maxScroll is 200, and offsets 0, -100
                // and -200 give backdrop alphas 0, 127 and 255.
                Float alpha = ((maxScroll + verticalOffset) / maxScroll) * 255;
                fadingBackdrop.getBackground().setAlpha(255 - Math.round(alpha));
                scrollRange = appBarLayout.getTotalScrollRange();
                // Fully collapsed when the offset equals minus the total scroll range.
                if (scrollRange + verticalOffset == 0) {
                    if (permanentTitle) {
                        isToolbarTextAppearing = false;
                        toolbarTitle.setTextColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_TITLE_COLOR));
                    } else {
                        if (!isToolbarTextAppearing)
                            toolbarTitle.animate().alpha(1f).setDuration(500L);
                        isToolbarTextAppearing = true;
                    }
                    toolbar.setIconsColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_ICON_COLOR));
                    toolbar.setBg(ThemeManager.FACTORY.newActionBarBackground(false));
                    isShow = true;
                } else if (isShow) {
                    isToolbarTextAppearing = false;
                    if (permanentTitle)
                        toolbarTitle.setTextColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
                    else
                        toolbarTitle.animate().alpha(0f).setDuration(250L);
                    toolbar.setIconsColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
                    toolbar.setBg(new ColorDrawable(Color.TRANSPARENT));
                    isShow = false;
                }
            }
        });
    }

    /**
     * Listeners are built here when no action panel built them, and the favorite state is read
     * from preferences on each start. The key must match the one the favorite listener writes.
     */
    @Override
    protected void onStart() {
        super.onStart();
        initListeners();
        String keyFavorite = Strings.build("favortie", "_", getController(), "_", getGuid());

        // The favorite state is applied only when the button exists; prefMan is read from here on
        // the same path that creates the button.
        if(actionFavorite != null)
            actionFavorite.setSelected(prefMan.getBoolean(keyFavorite));
        // The like listener got this activity as its OnUserActionLiked, so the counts it reports
        // arrive in onLikedSuccess.
        likeClickListener.getLikesCount();
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        /* Are we doing something twitter related */
        if (requestCode == 140) {

            TwitterHelper.proceedTwitterOperation(requestCode, resultCode,
                    intent);

            /* otherwise */
        } else {
            ActivityResultBus.getInstance()
                    .postQueue(new ActivityResultEvent(requestCode,
                            resultCode,
                            intent));
        }
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Subclasses assign it; until then getViewPager returns null, and the comment handlers check
     * for that.
     */
    protected ViewPager viewPager;

    /**
     * Used for the analytics screen, the listeners and the favorite preference key.
     */
    public abstract String getController();

    /**
     * Shrinks the app bar by the tab height and hides the tabs; a 300-pixel app bar with 48-pixel
     * tabs becomes 252. Both heights must be fixed pixel values in the layout params.
     */
    protected void hideTabLayout() {
        int tabHeight = tabLayout.getLayoutParams().height;
        int appbarHeight = appBarLayout.getLayoutParams().height;
        appBarLayout.setLayoutParams(
                new CoordinatorLayout.LayoutParams(
                        CoordinatorLayout.LayoutParams.MATCH_PARENT,
                        appbarHeight - tabHeight));
        tabLayout.setVisibility(View.GONE);
    }

    protected void showGradient(){
        final View gradientLayout = findViewById(R.id.gradient_layout);
        gradientLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Waits for the first layout pass so the layout-param heights are final. It then loads the
     * image, blurs it and sets it at ALPHA opacity as the app bar background.
     */
    protected void setBlurredHeaderImage(final String url) {
        ViewTreeObserver vto = appBarLayout.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed at once so the image loads only on the first layout pass; it is
                    // removed through the app bar's current observer, because the earlier one may
                    // no longer be alive.
                    appBarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    int actionBarHeight = appBarLayout.getLayoutParams().height;
                    // With one tab or none the tabs take no height, so the blurred image spans the
                    // whole app bar; otherwise the tab height is subtracted.
                    final int tabsHeight = tabLayout.getTabCount() <= 1 ?
                            0 : tabLayout.getLayoutParams().height;
                    final int drawableHeight = actionBarHeight - tabsHeight;

                    // Caches only the transformed result on disk and skips the memory cache.
                    Glide.with(App.get()).load(url)
                            .centerCrop()
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .bitmapTransform(new BitmapTransformation(App.get()) {
                                @Override
                                protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
                                    return GraphicsHelper.blur(
                                            App.get(), toTransform,
                                            BLUR_RADIUS,
                                            Utils.getDeviceWidth(),
                                            drawableHeight, 0, tabsHeight);
                                }

                                @Override
                                public String getId() {
                                    // Glide keys the transformed result by this id, so each URL
                                    // gets its own cached blurred image.
                                    return url;
                                }
                            })
                            .into(new SimpleTarget<GlideDrawable>() {
                                @Override
                                public void onResourceReady(
                                        GlideDrawable drawable,
                                        GlideAnimation<? super GlideDrawable> glideAnimation) {
                                    drawable.setAlpha(ALPHA);
                                    appBarLayout.setBackground(drawable);
                                }
                            });
                }
            });
        }
    }

    public void expandAppbarLayout(boolean expand) {
        appBarLayout.setExpanded(expand, true);
    }


    /**
     * Builds only the listeners, for subclasses that set up no action panel.
     */
    protected void init() {
        initListeners();
    }

    @Override
    public void onLikedSuccess(int count, boolean success) {
        if(actionLike != null) {
            actionLike.setCounterValue(count + "");
            actionLike.setSelected(success);
            actionLike.setCounterVisible(count > 0);
        }
    }

    /**
     * getGuid and getController are read only when a listener is first created, so itemId must be
     * set before the first call, whether from initAppBar, onStart or init.
     */
    private void initListeners() {
        if(shareClickListener == null) {
            GAScreen screen = GATrackingHelper.getDetailScreenByController(getController());
            shareClickListener = new OnShareClickListener(this, getGuid(), getShareType(), screen);
        }
        if(favoriteClickListener == null)
            favoriteClickListener = new OnFavoriteClickListener(this, getGuid(), getController(),
                    new OnUserActionFavorite() {
                        @Override
                        public void onFavoriteSuccess(boolean success) {
                            actionFavorite.setSelected(success);
                        }
                    });
        if(likeClickListener == null)
            likeClickListener = new OnLikeClickListener(this, getGuid(),
                    getController(),this);
    }

    /**
     * Hides the counter when there are no comments and shows it for any count above zero; it does
     * nothing without an action panel.
     */
    public void updateCommentsCount(int commentsCount) {
        if(actionComment != null) {
            actionComment.setCounterValue(commentsCount + "");
            actionComment.setCounterVisible(commentsCount > 0);
        }
    }

    public String getCommentType() {
        return commentType;
    }

    /**
     * Passed to OnShareClickListener when it is created; subclasses override it to change the
     * share type.
     */
    protected String getShareType() {
        return "app";
    }

    public String getGuid() {
        return itemId;
    }
}
