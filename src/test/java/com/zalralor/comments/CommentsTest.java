package com.zalralor.comments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zalralor.AppTest;
import com.zalralor.app_754.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.comments.CommentsActivity;
import com.zalralor.devpackage.comments.CommentsListFragment;
import com.zalralor.devpackage.comments.CommentsRepliesActivity;
import com.zalralor.devpackage.items.ItemsDetailActivity;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.models.DataRow;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backendstub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommentsTest extends AppTest {

	@Before
	public void config() {
		// Runs before every test because AppTest has just cleared the config singletons, and the
		// tests build request URLs through ConfigManager.
		loadConfig();
		// Granted before any screen starts, so no runtime permission request is left pending when
		// a screen asks for the location.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// no Google Play services on this device: the Facebook SDK cannot bind its ad-id service
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
	}

	/**
	 * Only the stored Twitter flag is set and no session or token is made; that is enough for a
	 * post to go through instead of bringing up the log-in dialog.
	 */
	private static void logIn() {
		PreferenceManager.get().setBoolean(PreferenceManager.IS_LOGGEDIN_TWITTER, true);
	}

	/** The detail of an item as the items list opens it (DirectoryListActivity), once the item is in. */
	static ItemsDetailActivity item() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ItemsDetailActivity.class);
		intent.putExtra("guid", "book-2");
		intent.putExtra("itemType", 1);
		intent.putExtra("title", "Festival Guide");
		// setup() runs create, start and resume, but the item loads off the main thread, so the
		// pager's adapter can still be null when it returns.
		ItemsDetailActivity activity = Robolectric.buildActivity(ItemsDetailActivity.class, intent).setup().get();
		// comments() casts the adapter, so waiting here keeps every caller from reading a null
		// adapter.
		waitFor(() -> activity.getViewPager().getAdapter() != null);
		return activity;
	}

	private static CommentsListFragment comments(ItemsDetailActivity activity) {
		// The tab is found by its title in upper case; if no tab matches, the result is null and
		// the caller's getView() fails.
		return (CommentsListFragment) ((TabPagerAdapter) activity.getViewPager().getAdapter())
				.getFragmentByTitle(activity.getString(R.string.comments).toUpperCase());
	}

	/** The comment texts shown, top down, once there are the given number of rows. */
	private static List<String> shown(View root, int rows) throws Exception {
		// Waits for exactly the given count and then lays the list out, since a RecyclerView makes
		// no child views before layout and getChildCount() would be 0.
		RecyclerView list = (RecyclerView) root.findViewById(R.id.recyclerview);
		waitFor(() -> countComments(list) == rows);
		// A 480 by 4000 area is tall enough for every row these tests use, so the returned texts
		// cover the whole list, not just the first screen.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView body = (TextView) list.getChildAt(i).findViewById(R.id.comment_tv);
			// Rows without a comment_tv, such as a header or footer, are skipped, so only comment
			// texts are returned in child order.
			if (body != null) {
				texts.add(body.getText().toString());
			}
		}
		return texts;
	}

	private static int countComments(RecyclerView list) {
		int count = 0;
		// Counts adapter positions rather than laid-out children, so it works before layout; with
		// two comments plus a header and footer, 4 positions give 2.
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			int type = list.getAdapter().getItemViewType(i);
			// Header and footer types are left out; if more rows than expected arrive, the count
			// never equals the target and waitFor times out after 30 seconds.
			if (type != CommentsListFragment.CommentsAdapter.TYPE_FOOTER && type != CommentsListFragment.CommentsAdapter.TYPE_HEADER) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Fills the field and clicks post as a user would; nothing is awaited here, so callers wait
	 * through shown() or a toast.
	 */
	private static void type(Activity activity, String text) {
		((EditText) activity.findViewById(R.id.comment_text)).setText(text);
		activity.findViewById(R.id.post_comment_button).performClick();
	}

	/** An item's comments, newest first, with their count on the comment button. */
	@Test
	public void itemCommentsNewestFirstWithCount() throws Exception {
		ItemsDetailActivity activity = item();
		View root = comments(activity).getView();
		// Newest first: the later comment is on top.
		assertEquals(java.util.Arrays.asList("See you at the stadium.", "What a season!"), shown(root, 2));
		// The comments request names the item by guid and type.
		assertEquals("book-2", StubServer.last("/api/comments").param("guid"));
		assertEquals("item", StubServer.last("/api/comments").param("type"));
		// Child 3 of the action panel is the comment button; its value shows the count of the two
		// comments.
		assertEquals("2", ((TextView) ((android.view.ViewGroup) activity.findViewById(R.id.action_panel)).getChildAt(3).findViewById(R.id.action_value)).getText().toString());
	}

	/** A posted comment (with the location) is stored, shown first and on the right as the user's own. */
	@Test
	public void postedCommentIsShownAsOwn() throws Exception {
		logIn();
		ItemsDetailActivity activity = item();
		CommentsListFragment fragment = comments(activity);
		// Waiting for the first two rows before posting makes the new comment the third, so
		// shown(..., 3) below cannot match the initial load.
		shown(fragment.getView(), 2);
		type(activity, "Great game tonight");
		// Only the first row is checked, which is where a new post appears.
		assertEquals(Collections.singletonList("Great game tonight"), shown(fragment.getView(), 3).subList(0, 1));
		StubServer.Request post = StubServer.last("/api/comments_post");
		assertEquals("Great game tonight", post.form.get("body"));
		assertEquals("book-2", post.param("guid"));
		// The field is emptied only after a successful post (refusedPostSaysSo shows it is kept
		// otherwise).
		assertEquals("", ((EditText) activity.findViewById(R.id.comment_text)).getText().toString());

		RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recyclerview);
		waitFor(() -> "u-754".equals(PreferenceManager.get().getString("userId")));
		// Row 0, the post just made, has the right-hand own type; row 1, an older comment, the
		// plain type.
		assertEquals(CommentsListFragment.CommentsAdapter.TYPE_ITEM_RIGHT, list.getAdapter().getItemViewType(0));
		assertEquals(CommentsListFragment.CommentsAdapter.TYPE_ITEM, list.getAdapter().getItemViewType(1));
	}

	/** An empty comment is not posted; a user not logged in is asked to log in first. */
	@Test
	public void emptyCommentIsRefusedAndLogInComesFirst() throws Exception {
		ItemsDetailActivity activity = item();
		shown(comments(activity).getView(), 2);
		type(activity, "Hello");
		// Not logged in, the post click brings up the log-in dialog titled with the social string
		// instead of posting.
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.social), shadowOf(login).getTitle().toString());

		logIn();
		// Whitespace only counts as empty, even when logged in.
		type(activity, "   ");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(activity.getString(R.string.could_not_post), ShadowToast.getTextOfLatestToast());
		// No post request was recorded for either attempt, the logged-out "Hello" or the blank
		// one.
		assertNull(StubServer.last("/api/comments_post"));
	}

	/** A post the backend refuses says so and keeps the text. */
	@Test
	public void refusedPostSaysSo() throws Exception {
		logIn();
		StubServer.on("/api/comments_post", r -> "false");
		ItemsDetailActivity activity = item();
		shown(comments(activity).getView(), 2);
		type(activity, "Will this work?");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(activity.getString(R.string.could_not_post), ShadowToast.getTextOfLatestToast());
		// On refusal the typed text stays in the field for another try.
		assertEquals("Will this work?", ((EditText) activity.findViewById(R.id.comment_text)).getText().toString());
	}

	/** A photo picked from the gallery (result 118 through ActivityResultBus) is posted with the comment. */
	@Test
	public void galleryPhotoIsPostedWithTheComment() throws Exception {
		logIn();
		ItemsDetailActivity activity = item();
		CommentsListFragment fragment = comments(activity);
		shown(fragment.getView(), 2);
		activity.findViewById(R.id.photo_icon_layout).performClick();
		AlertDialog sources = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the source dialog is the gallery; clickOnItem posts work, so the looper is
		// idled before reading the started activity.
		shadowOf(sources).clickOnItem(1);
		ShadowLooper.idleMainLooper();
		org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// Request code 118 is the one the list fragment expects back through ActivityResultBus.
		assertEquals(118, pick.requestCode);

		Uri photo = Uri.parse("content://media/external/images/media/7");
		// Registers three bytes as the photo's content so that reading the picked URI succeeds.
		shadowOf(activity.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[] {1, 2, 3}));
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
		ShadowLooper.idleMainLooper();
		// The attachment bar shows once the result is handled.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.photo_attached_layout).getVisibility());

		type(activity, "From my seat");
		// The post is awaited directly, since the new row appears only after the upload finishes.
		waitFor(() -> StubServer.last("/api/comments_post") != null);
		StubServer.Request post = StubServer.last("/api/comments_post");
		// The post is multipart: the image part is named image and its file name is the URI's last
		// segment, 7.
		assertTrue(post.body.contains("name=\"image\"; filename=\"7\""));
		assertTrue(post.body.contains("From my seat"));
		assertEquals("From my seat", shown(fragment.getView(), 3).get(0));
		// After a successful post the attachment is cleared and its bar hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.photo_attached_layout).getVisibility());
	}

	/** A tap on a comment opens its replies with the thread's extras. */
	@Test
	public void tapOpensReplies() throws Exception {
		ItemsDetailActivity activity = item();
		View root = comments(activity).getView();
		shown(root, 2);
		((RecyclerView) root.findViewById(R.id.recyclerview)).getChildAt(1).performClick();
		Intent replies = shadowOf(activity).getNextStartedActivity();
		assertEquals(CommentsRepliesActivity.class.getName(), replies.getComponent().getClassName());
		assertEquals("c1", replies.getStringExtra(CommentsListFragment.PARENT_COMMENT_ID_KEY));
		assertEquals("book-2", replies.getStringExtra(CommentsListFragment.COMMENTS_OWNER_ID_KEY));
		assertEquals("item", replies.getStringExtra(CommentsListFragment.COMMENT_TYPE_KEY));
		// The controller extra names the screen the thread came from.
		assertEquals("ItemDetailViewController", replies.getStringExtra("controller"));
		// The whole parent comment goes along as a serialized DataRow, so the replies screen can
		// show it without loading it.
		assertEquals("What a season!", ((DataRow) replies.getSerializableExtra(CommentsListFragment.PARENT_COMMENT_KEY)).getValue(R.string.K_BODY));
	}

	/** The screen of the replies to comment c1 of the item book-2. */
	private static Intent repliesToC1() {
		// The same extras as the tap in tapOpensReplies produces, so the screen opens as if from
		// the item.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentsRepliesActivity.class);
		intent.putExtra(CommentsListFragment.COMMENT_TYPE_KEY, "item");
		intent.putExtra(CommentsListFragment.PARENT_COMMENT_ID_KEY, "c1");
		intent.putExtra(CommentsListFragment.COMMENTS_OWNER_ID_KEY, "book-2");
		intent.putExtra("controller", "ItemDetailViewController");
		return intent;
	}

	/** A reply thread shows the comment and its replies; a reply counts on the comment. */
	@Test
	public void replyThread() throws Exception {
		logIn();
		CommentsRepliesActivity activity = Robolectric.buildActivity(CommentsRepliesActivity.class, repliesToC1()).setup().get();
		// The list fragment sits in comments_container; its view holds the RecyclerView.
		View root = activity.getSupportFragmentManager().findFragmentById(R.id.comments_container).getView();
		assertEquals(Collections.singletonList("Agreed, best one yet."), shown(root, 1));
		// The first comment_tv in the activity is the parent comment shown above the replies.
		assertEquals("What a season!", ((TextView) activity.findViewById(R.id.comment_tv)).getText().toString());

		type(activity, "Me too");
		// The new reply is shown first.
		assertEquals("Me too", shown(root, 2).get(0));
		// A reply is posted with the parent's id.
		assertEquals("c1", StubServer.last("/api/comments_post").param("parentId"));
	}

	/** Typed reply text and an attached photo stay in the comment bar when the screen turns. */
	@Test
	public void typedReplyAndPhotoStayOnTurning() throws Exception {
		org.robolectric.android.controller.ActivityController<CommentsRepliesActivity> controller = Robolectric.buildActivity(CommentsRepliesActivity.class, repliesToC1()).setup();
		((EditText) controller.get().findViewById(R.id.comment_text)).setText("Half a reply");
		// Delivers a photo result straight to the fragment with code 118, without the picker; only
		// the attachment state is checked, so no content is registered.
		controller.get().getSupportFragmentManager().findFragmentById(R.id.comments_container).onActivityResult(118,
				Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// recreate() destroys and rebuilds the activity, as a rotation does.
		Activity turned = controller.recreate().get();
		assertEquals("Half a reply", ((EditText) turned.findViewById(R.id.comment_text)).getText().toString());
		assertEquals(View.VISIBLE, turned.findViewById(R.id.photo_attached_layout).getVisibility());
	}

	/** The list's view made again in the same screen brings no second comment bar. */
	@Test
	public void commentBarIsNotDoubledWhenTheListIsRemade() throws Exception {
		CommentsRepliesActivity activity = Robolectric.buildActivity(CommentsRepliesActivity.class, repliesToC1()).setup().get();
		android.support.v4.app.FragmentManager fragments = activity.getSupportFragmentManager();
		android.support.v4.app.Fragment list = fragments.findFragmentById(R.id.comments_container);
		// Detach then attach destroys and rebuilds the fragment's view inside the same activity.
		fragments.beginTransaction().detach(list).commitNow();
		fragments.beginTransaction().attach(list).commitNow();
		android.view.ViewGroup root = (android.view.ViewGroup) activity.findViewById(R.id.root_view);
		int bars = 0;
		for (int i = 0; i < root.getChildCount(); i++) {
			// Counts the root's children that hold a comment field; a bar added again on every
			// view creation would give 2.
			bars += root.getChildAt(i).findViewById(R.id.comment_text) != null ? 1 : 0;
		}
		assertEquals(1, bars);
	}

	/** In "my comments" each tapped comment opens its replies with its own comment type. */
	@Test
	public void ownCommentsOpenRepliesWithTheirOwnType() throws Exception {
		List<NameValuePair> body = Collections.<NameValuePair>singletonList(new BasicNameValuePair("body", "Mine"));
		// Two own comments are posted straight through HttpClient before the screen opens: one on
		// item p1, then one on news n-1.
		HttpClient.get().postRequest(ConfigManager.get().getCommentsPostUrl("item", "p1", "0"), body);
		HttpClient.get().postRequest(ConfigManager.get().getCommentsPostUrl("news", "n-1", "0"), body);
		CommentsActivity activity = Robolectric.buildActivity(CommentsActivity.class).setup().get();
		View root = activity.getSupportFragmentManager().findFragmentById(R.id.comments_container).getView();
		shown(root, 2);
		RecyclerView list = (RecyclerView) root.findViewById(R.id.recyclerview);
		// Newest first, so row 0 is the news comment and row 1 the item comment.
		list.getChildAt(0).performClick();
		assertEquals("news", shadowOf(activity).getNextStartedActivity().getStringExtra(CommentsListFragment.COMMENT_TYPE_KEY));
		list.getChildAt(1).performClick();
		assertEquals("item", shadowOf(activity).getNextStartedActivity().getStringExtra(CommentsListFragment.COMMENT_TYPE_KEY));
	}

	/** "my comments" lists the user's own; ticked ones are deleted with the toolbar icon. */
	@Test
	public void ownCommentsAreDeleted() throws Exception {
		List<NameValuePair> body = Collections.<NameValuePair>singletonList(new BasicNameValuePair("body", "Mine"));
		HttpClient.get().postRequest(ConfigManager.get().getCommentsPostUrl("item", "p1", "0"), body);
		CommentsActivity activity = Robolectric.buildActivity(CommentsActivity.class).setup().get();
		View root = activity.getSupportFragmentManager().findFragmentById(R.id.comments_container).getView();
		assertEquals(Collections.singletonList("Mine"), shown(root, 1));

		RecyclerView list = (RecyclerView) root.findViewById(R.id.recyclerview);
		((CheckBox) list.getChildAt(0).findViewById(R.id.checkbox_delete)).setChecked(true);
		View toolbarButtons = activity.findViewById(R.id.buttons_layout);
		// The delete icon is the toolbar's first button.
		View delete = ((android.view.ViewGroup) toolbarButtons).getChildAt(0);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The confirm click posts the delete; idling runs that work.
		ShadowLooper.idleMainLooper();

		TextView empty = (TextView) root.findViewById(R.id.text_empty);
		// The empty text shows once the last comment is gone from the list.
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		assertNotNull(StubServer.last("/api/comments_delete"));
		// With nothing left ticked, the delete icon is hidden again.
		assertEquals(View.GONE, delete.getVisibility());
		assertEquals(activity.getString(R.string.no_comments_msg), empty.getText().toString());
	}

	/** The comment button opens the comments tab with the keyboard on the comment field. */
	@Test
	public void commentButtonFocusesTheCommentField() throws Exception {
		ItemsDetailActivity activity = item();
		// The comments must be loaded first, so that the comment field is in place when the button
		// is clicked.
		shown(comments(activity).getView(), 2);
		((android.view.ViewGroup) activity.findViewById(R.id.action_panel)).getChildAt(3).performClick();
		assertTrue(activity.findViewById(R.id.comment_text).isFocused());
	}
}
