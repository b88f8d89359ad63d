/*
 * Builds the account screen with its social lines, then asks DataAccess for the account in
 * onCreate and for the root messages (parent "0") on every onResume. Both answers arrive in
 * onDataReady or onDataError, which pick a runnable by section and post it to the handler. That
 * runnable runs on the UI thread and fills the header, the list or the empty view.
 */
package com.zalralor.devpackage.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.comments.CommentsActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.useractions.OnFriendsInviteClickListener;

/**
 * The user's own account (account path, UserProfileModel): avatar and nickname, the social lines
 * (the user's comments, inviting friends) and the inbox, the messages that start a thread
 * (MessagesModel of the messages path with parent "0"); a message opens its thread. No extras
 * ("title" optional).
 */
public class UserAccountActivity extends BaseUserActivity {
	public static final String TAG = UserAccountActivity.class.getName();

	/**
	 * Holds the root messages and is refilled on every resume.
	 */
	private MessagesListAdapter listAdapter;
	private View emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addSection(R.string.social);
		addOption(R.string.comments, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserAccountActivity.this, CommentsActivity.class);
				intent.putExtra("title", getString(R.string.comments));
				startActivity(intent);
			}
		});
		addOption(R.string.invite_friends, new OnFriendsInviteClickListener(this));
		addSection(R.string.messages);

		// The container view serves as the empty state, filled by showNoMessages.
		emptyView = findViewById(R.id.container);
		listAdapter = new MessagesListAdapter(this);
		ViewBuilder.listView((ListView) findViewById(android.R.id.list), listAdapter, null);

		// The spinner is shown here, and only the message result or its failure hides it; the
		// account result leaves it alone.
		progress.setVisibility(View.VISIBLE);
		DataAccess.newInstance().getFreshData(confMan.getUserAccountUrl(), AppSections.USER_ACCOUNT, this, AppSections.USER_ACCOUNT);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// again on each return, as a thread just read may have new replies
		DataAccess.newInstance().getFreshData(confMan.getMessagesUrl("0"), AppSections.MESSAGE_REPLIES, this, AppSections.MESSAGE_REPLIES);
	}

	@Override
	protected void onDestroy() {
		// All three runnables this screen posts are switched off before the base teardown.
		accountReady.setEnabled(false);
		messagesReady.setEnabled(false);
		noMessages.setEnabled(false);
		super.onDestroy();
	}

	@Override
	public void onDataReady(Object data, String section, Object requestId) {
		// Any section other than USER_ACCOUNT is treated as the message feed.
		DataReadyRunnable ready = AppSections.USER_ACCOUNT.equals(section) ? accountReady : messagesReady;
		ready.setData(data);
		handler.post(ready);
	}

	@Override
	public void onDataError(Exception e, String section, Object requestId) {
		// A failed account load posts the inherited error runnable; a failed message load shows
		// the empty inbox.
		handler.post(AppSections.USER_ACCOUNT.equals(section) ? error : noMessages);
	}

	private final DataReadyRunnable accountReady = new DataReadyRunnable() {
		@Override
		public void execute() {
			// Uses the first row of the profile, which UserProfileModel fills with one row per
			// response.
			showUser(((UserProfileModel) data).getFirst());
		}
	};

	private final DataReadyRunnable messagesReady = new DataReadyRunnable() {
		@Override
		public void execute() {
			progress.setVisibility(View.GONE);
			listAdapter.setItems(((MessagesModel) data).getRootMessages());
			// An empty result shows the empty view, and a non-empty one hides it again after an
			// earlier empty load.
			if (listAdapter.getCount() == 0) {
				showNoMessages();
			} else {
				emptyView.setVisibility(View.GONE);
			}
		}
	};

	/** No inbox (none yet, or it could not be had). */
	private final DataReadyRunnable noMessages = new DataReadyRunnable() {
		@Override
		public void execute() {
			progress.setVisibility(View.GONE);
			// Clears the previous list so a failed reload does not leave stale messages above the
			// empty view.
			listAdapter.clearItems();
			showNoMessages();
		}
	};

	private void showNoMessages() {
		int textColor = ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR);
		TextView titleTV = (TextView) emptyView.findViewById(R.id.title);
		titleTV.setText(R.string.no_messages);
		titleTV.setTextColor(textColor);
		TextView bodyTV = (TextView) emptyView.findViewById(R.id.body);
		bodyTV.setText(R.string.no_messages_body);
		bodyTV.setTextColor(textColor);
		emptyView.setVisibility(View.VISIBLE);
	}
}
