/*
 * Shows the detail screen for one item fetched from a plist service. getDetail requests the detail
 * URL, and onDataReady posts the itemReady runnable to the handler; that runnable fills the header
 * views and share values, and on the first response it also builds the tab pager. The controller
 * string comes from the extras or is derived from itemType, and it chooses the info fragment, the
 * analytics screens and whether a buy button appears. The fields model and item are set only by
 * itemReady, so getExtras and setupBuyButton depend on a response having arrived.
 */
package com.zalralor.devpackage.items;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.BaseLinksListActivity;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.comments.CommentsListFragment;
import com.zalralor.devpackage.locations.BookInfoListFragment;
import com.zalralor.devpackage.music.CatchMediaPlayer;
import com.zalralor.devpackage.news.WebBasedFragment;
import com.zalralor.devpackage.user.BaseSocialActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.ga.GAAction;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.L;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.helpers.WebHelper;
import com.zalralor.mediaplayer.MediaPlayerLayout;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

public class ItemsDetailActivity extends BaseSocialActivity {

	public static final String	TAG	= "com.zalralor.devpackage.items.ItemsDetailActivity";
	
	private ItemsModel	      model;

	private DataRow       item;
	
	private String		    title	= "";
	private String		    subtext;
	
	private int			      itemType;
	
	private String		    commentsTabCaption;
	private String		    infoTabCaption;
	
	/**
	 * Starts true and becomes false once setupViewPager adds an info tab; while it is true,
	 * onResumeFragments leaves the media player margin alone.
	 */
	private Boolean	isCommentsFragmentSingle	=true;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_detail);
		viewPager = (ViewPager)findViewById(R.id.viewpager);
		initAppBar(isSimpleInfoActivity());
		getDetail();
	}

	@Override
	protected void onDestroy() {
		// Turns itemReady off before the base teardown, because onDataReady can still hand it to
		// the handler after the screen closes.
		itemReady.setEnabled(false);
		super.onDestroy();
	}

	@Override
	protected void processExtras() {
	  super.processExtras();
		if (extras != null) {
			// Bundle.getInt returns 0 when the key is absent, and getController's default case
			// maps 0 to ItemDetailViewController.
			itemType = extras.getInt("itemType");
			this.controller = extras.getString("controller");
		}
		
		// getController assigns the field only when it is empty, so this call fills it from
		// itemType.
		if (TextUtils.isEmpty(this.controller)) {
			this.controller = getController();
		}
	}

	@Override
	protected void getDetail() {
		// itemId is set by the base class; the response comes back through onDataReady.
		serviceUrl = confMan.getItemsDetailUrl(itemId);
		DataAccess.newInstance().getData(serviceUrl, AppSections.ITEMS_DETAIL, this);
	}

	/**
	 * Adds at most one info tab and then a comments tab, in that order. The info tab is a
	 * book-info list for ItemDetailViewController, or otherwise a web page of overviewText when
	 * that text is non-empty. Custom tab views are attached later in the same order, so those
	 * conditions must match the ones used here.
	 */
	private void setupViewPager(ViewPager viewPager, String overviewText) {

		// With at most two pages, a limit of 2 keeps every page alive.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));

		final TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
		
		Fragment fragment = null;
		
		commentsTabCaption = getString(R.string.comments).toUpperCase();
		infoTabCaption = getString(R.string.info).toUpperCase();

		if (controller.equals("ItemDetailViewController")) {
			fragment = BookInfoListFragment.newInstance(item);
			adapter.addFragment(fragment, infoTabCaption);
			isCommentsFragmentSingle = false;
		}
		else if (!TextUtils.isEmpty(overviewText)) {
			adapter.addFragment(WebBasedFragment.newInstance(overviewText, false), infoTabCaption);
			isCommentsFragmentSingle = false;
		}

		if (confMan.isCommentFeatureEnabled() && !(isSimpleInfoActivity() && !hasSocial())) {
			fragment = new CommentsListFragment();
			// The activity's own extras bundle becomes the fragment's arguments, so the comments
			// fragment receives the original keys plus these three.
			extras.putSerializable("comment_type", getCommentType());
			extras.putSerializable("itemId", getGuid());
			extras.putSerializable("controller", getController());
			fragment.setArguments(extras);
			adapter.addFragment(fragment, commentsTabCaption);
		}
		viewPager.setAdapter(adapter);
		tabLayout.setupWithViewPager(viewPager);
		tabLayout.setSelectedTabIndicatorColor(getResources().getColor(android.R.color.transparent));

		final View infoTabView = ViewBuilder.setUpTabView(infoTabCaption, null, context);
		final View commentsTabView = ViewBuilder.setUpTabView(commentsTabCaption, null, context);
		infoTabView.setSelected(true);

		// Counts the tabs given a custom view so far; if no info tab exists, the comments view
		// goes on tab 0.
		int tabCount = 0;

		if (!TextUtils.isEmpty(overviewText) || controller.equals("ItemDetailViewController")) {
			tabLayout.getTabAt(tabCount++).setCustomView(infoTabView);
		}
		if (confMan.isCommentFeatureEnabled() && !(isSimpleInfoActivity() && !hasSocial()))
			// comments tab
			tabLayout.getTabAt(tabCount++).setCustomView(commentsTabView);

		// One tab or none hides the strip. For example, an empty overview for a non-book
		// controller with comments disabled gives zero tabs.
		if (tabLayout.getTabCount() <= 1) {
			hideTabLayout();
		}
		
		// ViewPager does not call onPageSelected for the starting page, so the first tab is
		// tracked here.
		if (tabLayout.getTabCount() > 0)
			trackTabByCaption(tabLayout.getTabAt(0).getText().toString());
				
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int position) {
				String caption = tabLayout.getTabAt(position).getText().toString();
				trackTabByCaption(caption);
				// Pages that implement CatchMediaPlayer are told whether they are the comments
				// page.
				if (adapter.getItem(position) instanceof CatchMediaPlayer)
					((CatchMediaPlayer) adapter.getItem(position)).catchUpMediaPlayer(adapter.getItem(position) instanceof CommentsListFragment);
				
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// do nothing
			}

			public void onPageScrollStateChanged(int state) {
				// do nothing
			}
		});

		tabLayout.setPadding(0, 0, 0, 0);
	}
	
	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		final ItemsDetailActivity activity = this;
		// After 800 ms, sets the media player's bottom margin to Utils.pix(0), but only if the
		// view is found, an info tab exists and the params carry margins.
		handler.postDelayed(() -> {
			MediaPlayerLayout mediaPlayerLayout = (MediaPlayerLayout) activity.findViewById(R.id.media_player);
			if (mediaPlayerLayout == null)
				return;
			if (activity.isCommentsFragmentSingle)
				return;
			ViewGroup.LayoutParams params = mediaPlayerLayout.getLayoutParams();
			if (params instanceof ViewGroup.MarginLayoutParams) {
				int marginPx = Utils.pix(0);
				ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
				marginParams.setMargins(0, 0, 0, marginPx);
				L.e("ViewGroup.MarginLayoutParams ", "0");
				mediaPlayerLayout.requestLayout();
			}
		}, 800);
	}
	
	/**
	 * Matches a tab by caption text, so the info and comments captions must differ; controllers
	 * other than the three listed track nothing.
	 */
	private void trackTabByCaption(String caption) {
		
		if (infoTabCaption.equals(caption))
			trackInfoTab();
		else if (commentsTabCaption.equals(caption)) {
			if (controller.equals("SpeakersDetailViewController")) {
				GATrackingHelper.trackScreen(GAScreen.PERSONAL_INFO_COMMENTS_TAB);
			}
			else if (controller.equals("DirectoryDetailViewController")) {
				GATrackingHelper.trackScreen(GAScreen.DIRECTORY_INFO_COMMENTS_TAB);
			}
			else if (controller.equals("ItemDetailViewController")) {
				GATrackingHelper.trackScreen(GAScreen.BOOK_INFO_COMMENTS_TAB);
			}
		}
	}
	
	private void trackInfoTab() {
		if (controller.equals("SpeakersDetailViewController")) {
			GATrackingHelper.trackScreen(GAScreen.PERSONAL_INFO_INFO_TAB);
		}
		else if (controller.equals("DirectoryDetailViewController")) {
			GATrackingHelper.trackScreen(GAScreen.DIRECTORY_INFO_INFO_TAB);
		}
		else if (controller.equals("ItemDetailViewController")) {
			GATrackingHelper.trackScreen(GAScreen.BOOK_INFO_INFO_TAB);
		}
	}
		
	/**
	 * Reads the first row of the ItemsModel and fills the title, subtext, images and share values.
	 * The pager and buy button are built only on the first run; later runs rebuild only the buy
	 * button.
	 */
	private DataReadyRunnable	itemReady = new DataReadyRunnable() {
												  @Override
                          public void execute() {
                            model = (ItemsModel) data;
                            item = model.getFirst();
                            commentType = "item";

                            title = item.getValue(R.string.K_TITLE);
                            subtext = item.getValue(R.string.K_SUBTEXT);

                            if (!isSimpleInfoActivity()) {
                              titleTV.setText(title);
                              titleTV.setMaxLines(2);
                            }
                            setToolbarValue(title);

                            // The description view is hidden when the subtext is empty or the
                            // screen is a simple info screen.
                            if (!Utils.isEmpty(subtext) && !isSimpleInfoActivity()) {
                              descriptionTV.setText(subtext);
                              descriptionTV.setMaxLines(3);
                            }
                            else descriptionTV.setVisibility(View.GONE);

                            imageUrl = item.getValue(R.string.K_IMG);
                            // With no image URL, both the thumbnail and the blurred background are
                            // hidden.
                            if (Utils.isEmpty(imageUrl)) {
                              thumbnailIV.setVisibility(View.GONE);
                              backgroundIV.setVisibility(View.GONE);
                            }
                            else {
                              if (!isSimpleInfoActivity()) {    //show thumbnail only if not SimpleInfoActivity
                                Glide
                                    .with(ItemsDetailActivity.this)
                                    .load(imageUrl)
                                    .asBitmap()
                                    .centerCrop()
                                    .skipMemoryCache(false)
                                    .error(Utils.getPlaceholderId())
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .listener(shareClickListener.getShareImageRequestListener())
                                    .into(thumbnailIV);
                              }
                              else {
                                thumbnailIV.setVisibility(View.GONE);
                              }
                              setBlurredHeaderImage(imageUrl);
                            }
  
                            String shareBody;
                            // Unless this is a book item with extras, joins the subtext and the
                            // plain description with ", ". For example, "A" and "B" give "A, B", a
                            // description alone gives "B", and both empty give "".
                            if (!(item.getChildren(R.string.K_EXTRAS).size() > 0) || !controller.equals("ItemDetailViewController")) {
                              String desc = item.getValue(R.string.DESCRIPTION_NO_HTML);
                              StringBuilder shareBuilder = new StringBuilder("");

                              if (!Utils.isEmpty(subtext)) {
                                shareBuilder.append(subtext);
                                if (!Utils.isEmpty(desc)) {
                                  shareBuilder.append(", ");
                                  shareBuilder.append(desc);
                                }
                              } 
                              else if (!Utils.isEmpty(desc)) {
                                shareBuilder.append(desc);
                              }
                              shareBody = shareBuilder.toString();
                            } 
                            else {
                              // For book items with extras, uses the body of the Description
                              // section and falls back to the Excerpt section when that body is
                              // empty.
                              shareBody = BookInfoListFragment.getValueForExtraSection("Description", 
                                  "body", (ArrayList<DataRow>) item.getChildren(R.string.K_EXTRAS));
                              if (Utils.isEmpty(shareBody))
                                shareBody = BookInfoListFragment.getValueForExtraSection("Excerpt", "body", (ArrayList<DataRow>) item.getChildren(R.string.K_EXTRAS));
                            }

									  shareClickListener.setShareValues(title, shareBody, imageUrl, null);

									  if (!initialized) {
                              // Passes "" when the description is empty; otherwise the description
                              // is wrapped in online or offline HTML depending on the network
                              // state.
                              setupViewPager(viewPager, TextUtils.isEmpty(item.getValue(R.string.K_DESCRIPTION)) ? "" : 
                                  Utils.isNetworkUp() ? WebHelper.constructWebDetail(item.getValue(R.string.K_DESCRIPTION)) : 
                                      WebHelper.constructOfflineWebDetail(item.getValue(R.string.K_DESCRIPTION)));

                              buyButton = setupBuyButton();
                          }
                          else {
                              // Hides the previous buy button before a new one is added to the
                              // toolbar.
                              if (buyButton != null) buyButton.setVisibility(View.GONE);
                              buyButton = setupBuyButton();
                          }
                          initialized = true;
                      }
												  
												 

											  };
	// get the service response
	@Override
	public void onDataReady(Object data) {
		// Hands the response to itemReady and posts it, so the view updates run on the handler's
		// thread.
		itemReady.setData(data);
		handler.post(itemReady);
	}

	protected List<DataRow> getExtras() {
		return model.getExtras();
	}

	public View setupBuyButton() {

	  // Returns null, meaning no button, unless the controller is the book one, an item is loaded
	  // and its extras are non-empty.
	  if (!controller.equals("ItemDetailViewController") || item == null || Utils.isEmpty(item.getChildren(R.string.K_EXTRAS))) return null;
    
      final String subEntityGuid = BookInfoListFragment.getValueForExtraSection("Buy", "id", (ArrayList<DataRow>) item.getChildren(R.string.K_EXTRAS));

      if(Utils.isEmpty(subEntityGuid)) return null;

      View buy = addTextButtonToToolBar(R.string.buy, true);
      buy.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
              // When offline, shows a toast and opens nothing.
              if (!Utils.isNetworkUp()) {
                  MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
                  return;
              }

              GATrackingHelper.trackBuyEvent(GAAction.BUY_BOOK);
              Intent intent = new Intent(ItemsDetailActivity.this, BaseLinksListActivity.class);
              // The id from the Buy section is what the links list receives as "data".
              intent.putExtra("data", subEntityGuid);
              intent.putExtra("title", getString(R.string.buy));
              startActivity(intent);
          }
      });
      return buy;
	}

	@Override
	public String getController() {
		// Only fills an empty controller: itemType 5 gives Speakers, 6 gives Directory, and any
		// other value, including 1 and 0, gives Item.
		if(TextUtils.isEmpty(this.controller)) {
			switch (itemType) {
			case 5:
				controller = "SpeakersDetailViewController";
				break;
			case 6:
				controller = "DirectoryDetailViewController";
				break;
			case 1:
			default:
				controller = "ItemDetailViewController";
				break;
			}
		}
		return controller;
	}

	@Override
	public int getItemType() {
		return itemType;
	}

	@Override
	protected String getShareType() {
		return "item";
	}
}
