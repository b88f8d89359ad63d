package com.zalralor.framework;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Gallery;

import com.zalralor.AppTest;
import com.zalralor.app_754.R;
import com.zalralor.devpackage.items.ItemsDetailActivity;
import com.zalralor.helpers.Utils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Tests of the shared list fragment, the endless gallery adapter and the item detail tabs.
 */
public class ListFrameworkTest extends AppTest {

	/** A list section as the news and recent-activity tabs build it on AbstractListFragment. */
	public static class PagedListFragment extends AbstractListFragment {
		int pagesAsked;

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			lv = getListView();
			addLoadMoreFooter();
			setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
					Arrays.asList("Doors", "Support act", "Headliner")));
			initialized = true;
		}

		@Override
		protected void onLoadMore() {
			// Counts the requests for another page instead of loading anything.
			pagesAsked++;
		}
	}

	private AppCompatActivity activity;

	@Before
	public void host() {
		loadConfig();
		activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
	}

	private <T extends android.support.v4.app.Fragment> T show(T fragment) {
		// commitNow makes the fragment's views exist by the time this method returns.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		return fragment;
	}

	/** Reaching the list's end asks once for the next page until the page is in. */
	@Test
	public void endOfListLoadsTheNextPageOnce() {
		Bundle args = new Bundle();
		args.putString("title", "News");
		PagedListFragment fragment = new PagedListFragment();
		fragment.setArguments(args);
		show(fragment);
		// Without a categoryId argument the fragment uses "0".
		assertEquals("0", fragment.categoryId);
		assertEquals("News", fragment.title);
		assertEquals(View.GONE, fragment.progress.getVisibility());

		// On a 2000-pixel-tall screen all three rows and the footer are visible, so the end of the
		// list is reached and a page is asked for.
		layOut(fragment);
		assertEquals(1, fragment.pagesAsked);
		assertTrue(fragment.isLoadingMore);

		// While isLoadingMore is still set, reaching the end again asks for nothing.
		layOut(fragment);
		assertEquals(1, fragment.pagesAsked);

		// onDataLoadedSuccessfully(false) ends the loading, so the next time the end is reached a
		// page is asked for again.
		fragment.onDataLoadedSuccessfully(false);
		layOut(fragment);
		assertEquals(2, fragment.pagesAsked);
	}

	/** Lays the whole list out on a tall screen, which tells its scroll listener where it is. */
	private static void layOut(PagedListFragment fragment) {
		// requestLayout makes the following measure and layout actually run again, which is what
		// makes the scroll listener report.
		fragment.lv.requestLayout();
		fragment.lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		fragment.lv.layout(0, 0, 480, 2000);
	}

	/** An endless gallery whose pictures are not in yet lays out empty. */
	@Test
	public void endlessGalleryWithoutPicturesIsEmpty() {
		Gallery gallery = new Gallery(activity);
		gallery.setAdapter(new AbstractInfiniteBaseAdapter(activity) {
			@Override
			protected View makeImageView(int index) {
				return new View(activity);
			}
		});
		gallery.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		gallery.layout(0, 0, 480, 300);
		assertEquals(0, gallery.getChildCount());
	}

	/** A failed load says so, unless it only found nothing. */
	@Test
	public void failedLoadSaysSoUnlessEmpty() {
		PagedListFragment fragment = show(new PagedListFragment());
		// zeroRecords hides the error toast for one call only: the identical second call below
		// shows it. Either way, isRefreshing is cleared.
		fragment.isRefreshing = true;
		fragment.zeroRecords = true;
		fragment.showErrorLoadingData(true);
		assertNull(ShadowToast.getLatestToast());
		assertTrue(!fragment.isRefreshing);

		fragment.showErrorLoadingData(true);
		waitForToast();
		assertEquals(activity.getString(R.string.error_try_again), ShadowToast.getTextOfLatestToast());
	}

	private static void waitForToast() {
		try {
			waitFor(() -> ShadowToast.getLatestToast() != null);
		} catch (Exception e) {
			// Wraps the checked exception so that test methods without a throws clause can call
			// this.
			throw new AssertionError(e);
		}
	}

	/** On the item detail screen the mini player stands above the comment bar on the comments tab, and down on the text tab. */
	@Test
	public void textTabShowsTextAndMovesThePlayer() throws Exception {
		Intent intent = new Intent(activity, ItemsDetailActivity.class).putExtra("guid", "book-1").putExtra("itemType", 1);
		ItemsDetailActivity detail = Robolectric.buildActivity(ItemsDetailActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) detail.findViewById(R.id.viewpager);
		waitFor(() -> pager.getAdapter() != null);
		View player = detail.findViewById(R.id.media_player);

		// On tab 1, the comments tab, the player sits Utils.pix(50) up, above the comment bar. On
		// tab 0, the text tab, it sits at the bottom.
		pager.setCurrentItem(1);
		assertEquals(Utils.pix(50), ((ViewGroup.MarginLayoutParams) player.getLayoutParams()).bottomMargin);
		pager.setCurrentItem(0);
		assertEquals(0, ((ViewGroup.MarginLayoutParams) player.getLayoutParams()).bottomMargin);
	}
}
