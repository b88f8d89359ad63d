/*
 * Robolectric tests for the message threads, the user account and profile screens and the Twitter
 * friend-invite list, each built as a real activity against the StubServer backend stub. Helpers
 * build a thread from its parentId and userId extras, wait for a list to reach an exact row count
 * and lay it out, and type into the message dialog and confirm it. Tests then check the screen
 * (rows, toasts, started intents) and the requests the stub recorded. Some tests swap a stub
 * answer with StubServer.on before building the activity, so even its first request sees the
 * changed answer.
 */
package com.zalralor.devpackage.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.zalralor.AppTest;
import com.zalralor.TestViews;
import com.zalralor.app_754.R;
import com.zalralor.devpackage.comments.CommentsActivity;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Utils;
import com.zalralor.views.HeaderTextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backendstub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessagesAndUsersTest extends AppTest {

	@Before
	public void config() {
		// Runs before every test, so each activity is built only after the app config has been
		// loaded from the stub.
		loadConfig();
	}

	/**
	 * Opens a thread screen with the two extras the tests later find echoed in the recorded
	 * requests: parentId as the thread id and userId as the other user.
	 */
	private static MessagesRepliesActivity thread(String parentId, String userId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessagesRepliesActivity.class);
		intent.putExtra("parentId", parentId);
		intent.putExtra("userId", userId);
		// setup() takes the activity through create, start and resume, so its first load has been
		// started when this returns.
		return Robolectric.buildActivity(MessagesRepliesActivity.class, intent).setup().get();
	}

	/**
	 * Waits until the list holds exactly count rows, then lays it out; the exact count also checks
	 * that a reload after a post or delete added or removed a row.
	 */
	private static ListView rows(Activity activity, int count) throws Exception {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// The adapter can still be null when polling starts, so it is checked before getCount.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		// Without a layout pass a ListView has no child views, and getChildAt and performLongClick
		// in the tests would find nothing.
		TestViews.layOut(list);
		return list;
	}

	/** Types the text into the message dialog the button opens and sends it. */
	private static void sendMessage(View button, String text) {
		// getLatestAlertDialog picks the most recent dialog, so the click must be the one that
		// shows the message dialog, with no other dialog opened in between.
		button.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.post_comment_text)).setText(text);
		// The text is passed exactly as typed; the tests show the activity trims it ("  On my way
		// " is posted as "On my way") and rejects text that is all spaces.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static void waitForToast(String text) throws Exception {
		// Matching the text, not just any toast, keeps a toast shown earlier in the test from
		// ending the wait.
		waitFor(() -> ShadowToast.getLatestToast() != null && text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A thread shows its messages; a reply is posted and shows on the fresh thread. */
	@Test
	public void threadShowsAndTakesAReply() throws Exception {
		// On the stub, thread m1 holds two messages.
		MessagesRepliesActivity activity = thread("m1", "u-9001");
		ListView list = rows(activity, 2);
		assertNotNull(TestViews.findText(list, "Yes, see you there."));
		// The thread load sends the thread id as parentId.
		assertEquals("m1", StubServer.last("/api/messages_get").param("parentId"));

		// The toolbar comment button opens the reply dialog.
		sendMessage(TestViews.toolbarButton(activity, R.string.ic_content_comment), "  On my way  ");
		waitForToast(activity.getString(R.string.message_sent_successfully));
		// last returns the most recent request recorded for that path.
		StubServer.Request post = StubServer.last("/api/messages_post");
		assertEquals("u-9001", post.param("userId"));
		assertEquals("m1", post.param("parentId"));
		assertEquals("On my way", post.param("body"));
		// A successful post reloads the thread, which now has three rows: the two stub messages
		// plus the reply.
		rows(activity, 3);
	}

	/** Only "true" is success; any other answer says the message was not sent. */
	@Test
	public void refusedReplyIsAnError() throws Exception {
		// Set before the activity is built; any body other than "true" counts as a failed send.
		StubServer.on("/api/messages_post", r -> "false");
		MessagesRepliesActivity activity = thread("m1", "u-9001");
		rows(activity, 2);
		sendMessage(TestViews.toolbarButton(activity, R.string.ic_content_comment), "Hello");
		waitForToast(activity.getString(R.string.error_sending_message));
		// Exactly one thread load: a refused post does not start the reload that a successful one
		// does.
		assertEquals(1, StubServer.requests("/api/messages_get").size());
	}

	/** An empty message is not sent. */
	@Test
	public void emptyReplyIsNotSent() throws Exception {
		MessagesRepliesActivity activity = thread("m1", "u-9001");
		rows(activity, 2);
		sendMessage(TestViews.toolbarButton(activity, R.string.ic_content_comment), "   ");
		waitForToast(activity.getString(R.string.error_msg_empty));
		// All-space text is rejected on the device, so no post request is recorded.
		assertEquals(0, StubServer.requests("/api/messages_post").size());
	}

	/** The rows have the context menu whose delete item deletes the message. */
	@Test
	public void deleteFromTheContextMenu() throws Exception {
		MessagesRepliesActivity activity = thread("m1", "u-9001");
		ListView list = rows(activity, 2);
		// The activity registers itself as the list's context-menu listener.
		assertSame(activity, shadowOf(list).getOnCreateContextMenuListener());

		// Long-clicking the second row, message m2, opens the context menu, which Robolectric
		// shows as an alert dialog.
		assertTrue(list.getChildAt(1).performLongClick());
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// Delete is the menu's first item.
		assertEquals(activity.getString(R.string.delete), ((MenuItem) shadowOf(menu).getAdapter().getItem(0)).getTitle().toString());
		shadowOf(menu).clickOnItem(0);
		// last returns null until a delete request is recorded, so the wait comes before its
		// parameters are read.
		waitFor(() -> StubServer.last("/api/messages_delete") != null);
		assertEquals("m2", StubServer.last("/api/messages_delete").param("id"));
		// After the delete the thread reloads with one row.
		rows(activity, 1);
	}

	/** A thread that has no messages shows the "no messages" view. */
	@Test
	public void emptyThreadSaysSo() throws Exception {
		// The stub has no messages for thread m404.
		MessagesRepliesActivity activity = thread("m404", "u-9001");
		View empty = activity.findViewById(R.id.container);
		// The empty-state view in R.id.container turns visible once the empty answer has been
		// handled.
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(activity.getString(R.string.no_messages), ((TextView) activity.findViewById(R.id.title)).getText().toString());
	}

	/** The account: the user's account, their comments, and the inbox whose rows open their thread. */
	@Test
	public void accountInboxOpensAThread() throws Exception {
		// The account screen loads its inbox with parentId "0", the same parentId a message sent
		// from a profile is posted with.
		UserAccountActivity activity = Robolectric.buildActivity(UserAccountActivity.class).setup().get();
		ListView inbox = rows(activity, 2);
		assertEquals("0", StubServer.last("/api/messages_get").param("parentId"));
		TextView nickname = (TextView) activity.findViewById(R.id.nickname_tv);
		waitFor(() -> "Sam Fan".equals(nickname.getText().toString()));

		// Clicking an inbox row opens that row's thread, passing the same two extras that thread()
		// sets.
		inbox.performItemClick(inbox.getChildAt(0), 0, 0);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(MessagesRepliesActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("m1", opened.getStringExtra("parentId"));
		assertEquals("u-9001", opened.getStringExtra("userId"));

		// Section entries are found by their text inside sections_layout.
		TestViews.findText(activity.findViewById(R.id.sections_layout), activity.getString(R.string.comments)).performClick();
		assertEquals(CommentsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/** The account: inviting friends signs in to Twitter first, and the sign-in's answer (request 140) signs the user in. */
	@Test
	public void accountInviteSignsInToTwitter() throws Exception {
		UserAccountActivity account = Robolectric.buildActivity(UserAccountActivity.class).setup().get();
		// Invite friends opens a dialog of options; the first is picked by clicking the view its
		// adapter builds for position 0.
		TestViews.findText(account.findViewById(R.id.sections_layout), account.getString(R.string.invite_friends)).performClick();
		ListView options = ShadowAlertDialog.getLatestAlertDialog().getListView();
		options.performItemClick(options.getAdapter().getView(0, null, options), 0, 0);

		// Picking it starts the Twitter sign-in for a result under request code 140.
		ShadowActivity.IntentForResult signIn = shadowOf(account).getNextStartedActivityForResult();
		assertEquals(140, signIn.requestCode);
		// Sending back RESULT_OK with a token and a screen name makes the account screen set the
		// Twitter logged-in flag and store the name under "twitter_username".
		shadowOf(account).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent()
				.putExtra(TwitterAuthClient.EXTRA_TOKEN, "tok").putExtra(TwitterAuthClient.EXTRA_SCREEN_NAME, "samfan"));
		assertTrue(PreferenceManager.get().getBoolean(PreferenceManager.IS_LOGGEDIN_TWITTER));
		assertEquals("samfan", PreferenceManager.get().getString("twitter_username"));
	}

	/** HeaderTextView tells the user screens apart: their "Social" header has the extra space above its line. */
	@Test
	public void userScreensHeadersHaveTheirSpacing() throws Exception {
		UserAccountActivity account = Robolectric.buildActivity(UserAccountActivity.class).setup().get();
		// The first child of sections_layout is the Social header.
		HeaderTextView onAccount = (HeaderTextView) ((ViewGroup) account.findViewById(R.id.sections_layout)).getChildAt(0);
		// On the account screen the divider above the header gets a top margin of Utils.pix(16).
		assertEquals(Utils.pix(16), ((ViewGroup.MarginLayoutParams) onAccount.findViewById(R.id.divider).getLayoutParams()).topMargin);

		Activity other = Robolectric.buildActivity(Activity.class).setup().get();
		// The same Social text on a plain activity gives another margin, so the spacing follows
		// the hosting screen, not the text.
		HeaderTextView elsewhere = new HeaderTextView(other, other.getString(R.string.social));
		assertNotEquals(Utils.pix(16), ((ViewGroup.MarginLayoutParams) elsewhere.findViewById(R.id.divider).getLayoutParams()).topMargin);
	}

	/** A user's profile: the profile path's user; a message sent from it starts a thread in the inbox. */
	@Test
	public void profileSendsAMessage() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class);
		// deviceId picks the profile and is sent to the profile request as userId; the wait is for
		// the backend's full name "Alex Lee", not the "Alex" nickname extra.
		intent.putExtra("deviceId", "u-9001");
		intent.putExtra("nickname", "Alex");
		UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
		TextView nickname = (TextView) profile.findViewById(R.id.nickname_tv);
		waitFor(() -> "Alex Lee".equals(nickname.getText().toString()));
		assertEquals("u-9001", StubServer.last("/api/profile").param("userId"));

		sendMessage(TestViews.findText(profile.findViewById(R.id.sections_layout), profile.getString(R.string.send_message)), "Hi Alex");
		waitForToast(profile.getString(R.string.message_sent_successfully));
		// A message sent from a profile opens a new thread, so it is posted with parentId "0".
		assertEquals("0", StubServer.last("/api/messages_post").param("parentId"));

		UserAccountActivity account = Robolectric.buildActivity(UserAccountActivity.class).setup().get();
		// A fresh account screen now lists three inbox rows: the stub's two threads plus the new
		// one.
		assertNotNull(TestViews.findText(rows(account, 3), "Hi Alex"));
	}

	/** A profile the backend does not have says it cannot be had. */
	@Test
	public void unknownProfileSaysSo() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class);
		// The stub has no profile for u-404, and the screen answers with the unable_connect toast.
		intent.putExtra("deviceId", "u-404");
		UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
		waitForToast(profile.getString(R.string.unable_connect));
	}

	/**
	 * Stores the screen name that the invite request later sends as username, opens the list for
	 * the twitter account type and waits for the stub's two followers.
	 */
	private static TwitterFriendsInviteListActivity invite() throws Exception {
		PreferenceManager.get().setString("twitter_username", "samfan");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TwitterFriendsInviteListActivity.class);
		intent.putExtra("accountType", "twitter");
		TwitterFriendsInviteListActivity activity = Robolectric.buildActivity(TwitterFriendsInviteListActivity.class, intent).setup().get();
		RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
		waitFor(() -> list.getAdapter().getItemCount() == 2);
		return activity;
	}

	/** The followers, select all, and the invite sent for them. */
	@Test
	public void twitterInviteSendsTheSelected() throws Exception {
		TwitterFriendsInviteListActivity activity = invite();
		// The header counts the followers that were loaded.
		assertEquals("2 friends to invite", ((TextView) activity.findViewById(R.id.tab_desc_text)).getText().toString());
		// Sending with nobody selected only shows the no_friends_selected toast.
		TestViews.toolbarButton(activity, R.string.ic_post_comment).performClick();
		waitForToast(activity.getString(R.string.no_friends_selected));

		// Select all ticks both followers and turns the button's label to deselect all.
		activity.findViewById(R.id.select_all_button).performClick();
		assertEquals(activity.getString(R.string.deselect_all), ((TextView) activity.findViewById(R.id.select_all_text)).getText().toString());
		TestViews.toolbarButton(activity, R.string.ic_post_comment).performClick();
		waitForToast(activity.getString(R.string.additions_invite_success));
		StubServer.Request post = StubServer.last("/api/friends_invite");
		assertEquals("twitter", post.param("accountType"));
		// The selected ids are sent joined by commas, in list order.
		assertEquals("9001,9002", post.param("friend_list"));
		assertEquals("samfan", post.param("username"));
		// A successful invite closes the screen.
		assertTrue(activity.isFinishing());
	}

	/** One follower ticked by hand is the one invited; a refused invite says so. */
	@Test
	public void refusedInviteSaysSo() throws Exception {
		// Makes the invite fail; the followers load is left as the stub serves it.
		StubServer.on("/api/friends_invite", r -> "false");
		TwitterFriendsInviteListActivity activity = invite();
		RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
		TestViews.layOut(list);
		// The RecyclerView was laid out just above, so child 1 exists; clicking it ticks only the
		// second follower.
		list.getChildAt(1).performClick();
		TestViews.toolbarButton(activity, R.string.ic_post_comment).performClick();
		waitForToast(activity.getString(R.string.error_try_again));
		// Only the ticked follower's id is sent.
		assertEquals("9002", StubServer.last("/api/friends_invite").param("friend_list"));
	}

	/** Without followers the screen says there is nobody to invite. */
	@Test
	public void noFollowersSaysSo() throws Exception {
		// A well-formed followers answer whose array is empty, as opposed to an answer that cannot
		// be parsed.
		StubServer.on("/api/friends_followers", r -> "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict><key>followers</key><array/></dict></plist>");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TwitterFriendsInviteListActivity.class);
		intent.putExtra("accountType", "twitter");
		TwitterFriendsInviteListActivity activity = Robolectric.buildActivity(TwitterFriendsInviteListActivity.class, intent).setup().get();
		View empty = activity.findViewById(R.id.container);
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(activity.getString(R.string.no_results_found_title_invite), ((TextView) activity.findViewById(R.id.title)).getText().toString());
	}
}
