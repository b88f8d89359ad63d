package com.zalralor.comments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.CalendarContract;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;
import com.zalralor.AppTest;
import com.zalralor.app_754.R;
import com.zalralor.devpackage.items.ItemsDetailActivity;
import com.zalralor.devpackage.locations.VenuesActivity;
import com.zalralor.devpackage.user.FoursquareLoginActivity;
import com.zalralor.devpackage.user.TwitterFriendsInviteListActivity;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.ShareActionHelper;
import com.zalralor.helpers.SocialFeaturesHelper;
import com.zalralor.useractions.OnCheckinClickListener;
import com.zalralor.useractions.OnFlagCommentClickListener;
import com.zalralor.useractions.OnFriendsInviteClickListener;
import com.zalralor.useractions.OnMessageClickListener;
import com.zalralor.useractions.OnShareClickListener;
import com.zalralor.useractions.OnUserActionCommentPost;
import com.zalralor.views.ShareSection;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import backendstub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SocialActionsTest extends AppTest {

	@Before
	public void config() {
		// AppTest has just cleared the config singletons, so every test reloads the config before
		// building a screen.
		loadConfig();
		// no Google Play services on this device: the Facebook SDK cannot bind its ad-id service
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
	}

	/** The action panel's buttons: share, favorite, like, comment. */
	private static View button(Activity activity, int index) {
		// Relies on the panel's child order; a new or reordered button would shift every index the
		// tests pass.
		return ((ViewGroup) activity.findViewById(R.id.action_panel)).getChildAt(index);
	}

	private static String text(View view, int id) {
		// The cast fails if the id does not name a TextView.
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static void toast(int res) throws Exception {
		// Waits for a toast with this exact text, so an earlier toast with other text does not
		// satisfy it; it times out after 30 seconds like any waitFor.
		waitFor(() -> RuntimeEnvironment.getApplication().getString(res).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Signs in to Twitter through the kit's sign-in screen, as the user would. */
	private static void twitterSignIn(Activity activity) {
		ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
		// The Twitter kit's OAuthActivity must have been started for result with code 140.
		assertEquals("com.twitter.sdk.android.core.identity.OAuthActivity", signIn.intent.getComponent().getClassName());
		assertEquals(140, signIn.requestCode);
		// The extras mirror a successful sign-in: token, secret, screen name samfan and user id
		// 42.
		Intent result = new Intent().putExtra(TwitterAuthClient.EXTRA_TOKEN, "tok").putExtra(TwitterAuthClient.EXTRA_TOKEN_SECRET, "sec")
				.putExtra(TwitterAuthClient.EXTRA_SCREEN_NAME, "samfan").putExtra(TwitterAuthClient.EXTRA_USER_ID, 42L);
		shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, result);
	}

	private static void pick(int index) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = dialog.getListView();
		// A row view is taken from the adapter for the click; the looper is then idled so work
		// posted by the listener runs before the caller checks.
		list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
		ShadowLooper.idleMainLooper();
	}

	/** The favorite button adds the item (request, stored flag, icon) and a second tap removes it. */
	@Test
	public void favoriteToggles() throws Exception {
		ItemsDetailActivity activity = CommentsTest.item();
		View favorite = button(activity, 1);
		favorite.performClick();
		toast(R.string.favorite_added);
		// The stored key spells "favortie" as the app writes it; the flag is kept per controller
		// and item.
		assertTrue(PreferenceManager.get().getBoolean("favortie_ItemDetailViewController_book-2"));
		assertEquals("add", StubServer.last("/api/favorites").param("action"));
		assertEquals(activity.getString(R.string.ic_favorite_selected), text(favorite, R.id.action_icon));
		assertTrue(com.zalralor.helpers.HttpClient.get().makeHttpGetRequestGetString(
				com.zalralor.config.ConfigManager.get().getFavoritesUrl("list", null)).contains("<string>book-2</string>"));

		favorite.performClick();
		toast(R.string.favorite_removed);
		assertFalse(PreferenceManager.get().getBoolean("favortie_ItemDetailViewController_book-2"));
		// Removal is a favorites request with remove_by_content set to 1.
		assertEquals("1", StubServer.last("/api/favorites").form.get("remove_by_content"));
		assertEquals(activity.getString(R.string.ic_favorite_normal), text(favorite, R.id.action_icon));
	}

	/** The like count comes from the backend; a like and an unlike change it. */
	@Test
	public void likeAndUnlike() throws Exception {
		ItemsDetailActivity activity = CommentsTest.item();
		View like = button(activity, 2);
		waitFor(() -> StubServer.last("/api/likes") != null);
		like.performClick();
		waitFor(() -> "1".equals(text(like, R.id.action_value)));
		assertEquals(View.VISIBLE, like.findViewById(R.id.action_value).getVisibility());
		assertEquals(activity.getString(R.string.ic_like_selected), text(like, R.id.action_icon));

		like.performClick();
		waitFor(() -> "0".equals(text(like, R.id.action_value)));
		// A count of zero hides the value rather than showing 0.
		assertEquals(View.GONE, like.findViewById(R.id.action_value).getVisibility());
		// The unlike is the second-last likes request, so one more likes request follows it.
		assertEquals("unlike", StubServer.requests("/api/likes").get(StubServer.requests("/api/likes").size() - 2).param("action"));
	}

	/** The share dialog offers the configured services; Twitter signs in first, then opens the composer. */
	@Test
	public void shareToTwitter() throws Exception {
		// storage allowed before: the item's picture, once loaded, can go with the tweet without asking
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		ItemsDetailActivity activity = CommentsTest.item();
		button(activity, 0).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.share), shadowOf(dialog).getTitle().toString());
		// Two services are configured: Facebook at 0 and Twitter at 1.
		assertEquals(2, dialog.getListView().getAdapter().getCount());

		pick(1);
		// Not yet signed in, choosing Twitter starts the sign-in instead of the composer.
		twitterSignIn(activity);
		assertTrue(PreferenceManager.get().getBoolean(PreferenceManager.IS_LOGGEDIN_TWITTER));
		assertEquals("samfan", PreferenceManager.get().getString("twitter_username"));

		// Signed in now, the same choice opens the composer with the item's title as text.
		button(activity, 0).performClick();
		pick(1);
		Intent composer = shadowOf(activity).getNextStartedActivity();
		assertEquals(ComposerActivity.class.getName(), composer.getComponent().getClassName());
		assertEquals("Festival Guide", composer.getStringExtra(ComposerActivity.EXTRA_TEXT));
	}

	/** Facebook sharing logs in to Facebook first on a social detail screen. */
	@Test
	public void shareToFacebookLogsInFirst() throws Exception {
		ItemsDetailActivity activity = CommentsTest.item();
		button(activity, 0).performClick();
		pick(0);
		// Facebook needs its own log-in, which FacebookActivity starts for result.
		Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("com.facebook.FacebookActivity", login.getComponent().getClassName());
	}

	/** The native share goes to the tweet composer with the message and link. */
	@Test
	public void nativeShareUsesTheComposer() throws Exception {
		Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		// An active session is set directly, so the Twitter choice skips the sign-in.
		TwitterCore.getInstance().getSessionManager().setActiveSession(new com.twitter.sdk.android.core.TwitterSession(
				new com.twitter.sdk.android.core.TwitterAuthToken("t", "s"), 1, "samfan"));
		OnShareClickListener share = new OnShareClickListener(activity, "e1", "event", null);
		share.setShareValues(null, "Doors at 7", null, "http://appserver.example/e1");
		share.executeNativeShare();
		pick(1);
		Intent composer = shadowOf(activity).getNextStartedActivity();
		// The composer text is the message, a space, then the link.
		assertEquals("Doors at 7 http://appserver.example/e1", composer.getStringExtra(ComposerActivity.EXTRA_TEXT));
	}

	/** A comment is flagged once after confirming; a second flag is refused. */
	@Test
	public void flagComment() throws Exception {
		Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		OnFlagCommentClickListener flag = new OnFlagCommentClickListener(activity, "c3");
		flag.execute();
		// Flagging asks first; the request goes out only after the positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		toast(R.string.comment_flagged);
		assertEquals("c3", StubServer.last("/api/flag_comment").param("id"));
		flag.execute();
		toast(R.string.comment_already_flagged);
		assertEquals(1, StubServer.requests("/api/flag_comment").size());
	}

	/** Check-in signs in to Foursquare first (request 221), then opens the venues. */
	@Test
	public void checkIn() {
		Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		new OnCheckinClickListener(activity).onClick(null);
		ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(FoursquareLoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// Without a Foursquare log-in, the check-in starts FoursquareLoginActivity for result with
		// code 221.
		assertEquals(221, login.requestCode);

		PreferenceManager.get().setBoolean(PreferenceManager.IS_LOGGEDIN_FOURSQUARE, true);
		new OnCheckinClickListener(activity).onClick(null);
		Intent venues = shadowOf(activity).getNextStartedActivity();
		assertEquals(VenuesActivity.class.getName(), venues.getComponent().getClassName());
		assertEquals("foursquare", venues.getStringExtra("type"));
	}

	/** The invite chooser opens the Twitter invite list, after the Twitter sign-in when needed. */
	@Test
	public void inviteFriends() throws Exception {
		Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		new OnFriendsInviteClickListener(activity).execute();
		assertEquals(activity.getString(R.string.invite), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		pick(0);
		// Without a Twitter log-in, choosing Twitter starts a sign-in for result.
		assertNotNull(shadowOf(activity).getNextStartedActivityForResult());

		PreferenceManager.get().setBoolean(PreferenceManager.IS_LOGGEDIN_TWITTER, true);
		new OnFriendsInviteClickListener(activity).execute();
		pick(0);
		Intent invite = shadowOf(activity).getNextStartedActivity();
		assertEquals(TwitterFriendsInviteListActivity.class.getName(), invite.getComponent().getClassName());
		// Once the flag is set, the invite list opens for the Twitter account.
		assertEquals("twitter", invite.getStringExtra("accountType"));
	}

	/** The log-in choice offers Facebook only where it can run; Twitter signs in. */
	@Test
	public void socialLogIn() throws Exception {
		ItemsDetailActivity item = CommentsTest.item();
		SocialFeaturesHelper.logInSocialAccount(item);
		// The detail screen offers Facebook and Twitter; a plain activity offers Twitter only.
		assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());

		Activity plain = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		SocialFeaturesHelper.logInSocialAccount(plain);
		assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
		pick(0);
		ShadowActivity.IntentForResult signIn = shadowOf(plain).getNextStartedActivityForResult();
		// Hands the sign-in result straight to TwitterHelper with the started request code,
		// standing in for the activity's result handling.
		com.zalralor.helpers.TwitterHelper.proceedTwitterOperation(signIn.requestCode, Activity.RESULT_OK,
				new Intent().putExtra(TwitterAuthClient.EXTRA_TOKEN, "tok").putExtra(TwitterAuthClient.EXTRA_SCREEN_NAME, "samfan"));
		assertTrue(PreferenceManager.get().getBoolean(PreferenceManager.IS_LOGGEDIN_TWITTER));
	}

	/** When the config asks for it, the privacy policy must be agreed to before logging in. */
	@Test
	public void socialLogInNeedsTheAgreement() throws Exception {
		String path = null;
		// Finds the dynamic config path that setup's loadConfig requested; if there are several,
		// the last one wins.
		for (StubServer.Request request : StubServer.requests()) {
			if (request.path.startsWith("/api/dynamic_config/")) {
				path = request.path;
			}
		}
		// Serves the stored config with kTerm true put just before kSocialEnabled; the file path
		// is read relative to the working directory.
		String plist = new String(Files.readAllBytes(Paths.get("stubs/data/dynamic_config.plist")), StandardCharsets.UTF_8)
				.replace("<key>kSocialEnabled</key>", "<key>kTerm</key><string>true</string><key>kSocialEnabled</key>");
		StubServer.on(path, r -> plist);
		// The reload and the nullify call both come before the activity is built, so the log-in
		// dialog sees kTerm.
		loadConfig();
		com.zalralor.config.ConfigManager.nullify();

		Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		SocialFeaturesHelper.logInSocialAccount(activity);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		pick(0);
		toast(R.string.privacy_policy_required);
		// Without the agreement ticked, a choice only shows a toast and starts nothing.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		dialog.findViewById(R.id.privacy_link).performClick();
		// The privacy link opens a page screen with the configured policy URL.
		assertEquals("http://appserver.example/pages/privacy.html", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
		((CheckBox) dialog.findViewById(R.id.agreement_checkbox)).setChecked(true);
		pick(0);
		// With the box ticked, the same choice starts the Twitter sign-in, code 140.
		assertEquals(140, shadowOf(activity).getNextStartedActivityForResult().requestCode);
	}

	/** A private message: empty text is refused; a sent one is posted and reported. */
	@Test
	public void sendMessage() throws Exception {
		Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		final String[] posted = {null};
		OnUserActionCommentPost callback = message -> posted[0] = message;
		OnMessageClickListener listener = new OnMessageClickListener(activity, "u-9", "m1", callback);
		listener.execute();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// An empty message is refused with a toast before any post.
		toast(R.string.error_msg_empty);

		listener.execute();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.post_comment_text)).setText("See you there");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		toast(R.string.message_sent_successfully);
		// The callback receives an empty string, not the message; the sent text is checked in the
		// recorded request instead.
		assertEquals("", posted[0]);
		StubServer.Request post = StubServer.last("/api/messages_post");
		assertEquals("See you there", post.form.get("body"));
		assertEquals("u-9", post.param("userId"));
		// The message is posted to user u-9 as a reply to m1.
		assertEquals("m1", post.param("parentId"));
	}

	/** The "share this app" block shows its texts and its button acts. */
	@Test
	public void shareAppSection() {
		Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		ShareSection section = new ShareSection(activity);
		final boolean[] clicked = {false};
		section.init(v -> clicked[0] = true);
		// The block's first child must hold its text and button views after init().
		assertTrue(((ViewGroup) section.getChildAt(0)).getChildCount() > 0);
		Button share = (Button) section.findViewById(R.id.share_app_button);
		assertEquals(activity.getString(R.string.share_app_button_text), share.getText().toString());
		assertEquals(activity.getString(R.string.share_app_desc), text(section, R.id.share_app_txt));
		share.performClick();
		// The listener given to init() is the one the button calls.
		assertTrue(clicked[0]);
	}

	/** An event goes to the calendar with its times (two hours when no end) and plain text. */
	@Test
	public void calendarIntent() {
		// The event has no end time, so the two-hour default applies.
		Intent intent = ShareActionHelper.createCalendarIntent("Final", "<b>Doors</b> at 7", "Arena", "2026-12-24 19:00:00", null);
		assertEquals(Intent.ACTION_EDIT, intent.getAction());
		// The start is computed with DateUtil, as the helper does, so the expectation does not
		// depend on the time zone.
		long start = DateUtil.getEventTime("2026-12-24 19:00:00");
		assertEquals(start, intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		// Example: a 19:00 start gives an end at 21:00, start plus 7,200,000 ms.
		assertEquals(start + 2 * DateUtils.HOUR_IN_MILLIS, intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
		// HTML tags are stripped, so the calendar gets plain text.
		assertFalse(intent.getStringExtra(CalendarContract.Events.DESCRIPTION).contains("<b>"));
	}
}
