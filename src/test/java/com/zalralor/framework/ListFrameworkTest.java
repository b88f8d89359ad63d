package com.zalralor.framework;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.AppTest;
import com.zalralor.app_754.R;
import com.zalralor.devpackage.BaseTextFragment;
import com.zalralor.helpers.Utils;
import com.zalralor.mediaplayer.MediaPlayerLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		return fragment;
	}

	/** Jobs 43 and 44: reaching the list's end asks once for the next page until the page is in. */
	@Test
	public void endOfListLoadsTheNextPageOnce() {
		Bundle args = new Bundle();
		args.putString("title", "News");
		PagedListFragment fragment = new PagedListFragment();
		fragment.setArguments(args);
		show(fragment);
		assertEquals("0", fragment.categoryId);
		assertEquals("News", fragment.title);
		assertEquals(View.GONE, fragment.progress.getVisibility());

		layOut(fragment);
		assertEquals(1, fragment.pagesAsked);
		assertTrue(fragment.isLoadingMore);

		layOut(fragment);
		assertEquals(1, fragment.pagesAsked);

		fragment.onDataLoadedSuccessfully(false);
		layOut(fragment);
		assertEquals(2, fragment.pagesAsked);
	}

	/** Lays the whole list out on a tall screen, which tells its scroll listener where it is. */
	private static void layOut(PagedListFragment fragment) {
		fragment.lv.requestLayout();
		fragment.lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		fragment.lv.layout(0, 0, 480, 2000);
	}

	/** Job 43: a failed load says so, unless it only found nothing. */
	@Test
	public void failedLoadSaysSoUnlessEmpty() {
		PagedListFragment fragment = show(new PagedListFragment());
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
			throw new AssertionError(e);
		}
	}

	/** Job 50: the text tab shows its text and lifts the mini player above the comment bar when asked. */
	@Test
	public void textTabShowsTextAndMovesThePlayer() {
		RelativeLayout root = new RelativeLayout(activity);
		root.setId(R.id.root_view);
		MediaPlayerLayout player = new MediaPlayerLayout(activity);
		player.setId(R.id.media_player);
		root.addView(player, new RelativeLayout.LayoutParams(100, 50));
		RelativeLayout content = new RelativeLayout(activity);
		content.setId(R.id.webview_wrapper);
		root.addView(content);
		activity.setContentView(root);

		BaseTextFragment fragment = BaseTextFragment.newInstance("Gates open at six.");
		activity.getSupportFragmentManager().beginTransaction().add(R.id.webview_wrapper, fragment).commitNow();
		assertEquals("Gates open at six.", ((TextView) fragment.getView().findViewById(R.id.text)).getText().toString());

		fragment.catchUpMediaPlayer(true);
		assertEquals(Utils.pix(50), ((ViewGroup.MarginLayoutParams) player.getLayoutParams()).bottomMargin);
		fragment.catchUpMediaPlayer(false);
		assertEquals(0, ((ViewGroup.MarginLayoutParams) player.getLayoutParams()).bottomMargin);
	}
}
