/*
 * Offers friend invitations in a single-choice dialog whose one option is Twitter. Picking it
 * opens the Twitter invite list when the stored Twitter login flag is set, and otherwise hands the
 * click to a social listener built alongside the adapter; the dialog is dismissed in both cases.
 */
package com.zalralor.useractions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.zalralor.app_754.R;
import com.zalralor.devpackage.user.TwitterFriendsInviteListActivity;
import com.zalralor.helpers.App;
import com.zalralor.helpers.DialogOptionsListAdapter;
import com.zalralor.helpers.MenuHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Utils;

import java.util.ArrayList;
import java.util.List;

public class OnFriendsInviteClickListener extends MoroActionListener {

	private static final int DIALOG_INVITE = 1;
	
	private DialogOptionsListAdapter optionsListAdapter;
	private OnSocialClickListener onSocialClickListener;
	
	public OnFriendsInviteClickListener(Activity activity) {
		super(activity);
	}
	
	@Override
	public void execute() {
		if(!Utils.isNetworkUp()) {
			MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
			return;
		}
		createDialog(DIALOG_INVITE).show();
	}

	public Dialog createDialog(int dialogId) {
		Dialog dialog = null;
		// The adapter and social listener are rebuilt on every call, so the option click handler
		// reads from the adapter of the dialog just created.
		optionsListAdapter = new DialogOptionsListAdapter(activity);
		onSocialClickListener = new OnSocialClickListener(activity, optionsListAdapter, 210);
		List<DialogOptionsListAdapter.OptionItem> options = new ArrayList<DialogOptionsListAdapter.OptionItem>();
		options.add(optionsListAdapter.new OptionItem(
				"twitter", 
						activity.getResources().getString(R.string.twitter_invite),
									MenuHelper.getSocialIconResId("twitter")));
		optionsListAdapter.setItems(options);
		
		switch(dialogId) {
			case DIALOG_INVITE:
				// Passing -1 as the checked item shows the list with nothing preselected.
				dialog = new AlertDialog.Builder(activity)
					.setTitle(R.string.invite).setSingleChoiceItems(optionsListAdapter, -1, new OnInviteOptionClickListener())
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					}).create();
				break;
		}
		return dialog;
	}
	
	private class OnInviteOptionClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int item) {
			DialogOptionsListAdapter.OptionItem oi = (DialogOptionsListAdapter.OptionItem) optionsListAdapter.getItem(item);
			// A null option becomes an empty string, which fails the Twitter check and falls
			// through to the social listener.
			String type = oi.option == null? "" : oi.option.toLowerCase();
			boolean userLoggedIn = "twitter".equalsIgnoreCase(type) && prefMan.getBoolean("isLoggedInTwitter");
			if(userLoggedIn) {
				invite(oi.option.toLowerCase());
			}  else { 
				onSocialClickListener.onClick(dialog, item);
			}
			dialog.dismiss();
		}	
	}

	
	public void invite(String type) {
		// "facebook" is matched but starts nothing, and any type other than "facebook" or
		// "twitter" is ignored too.
		if(type.equals("facebook")) { // disabled invite on FB
		} else if(type.equals("twitter")) {
			Intent inviteIntent = new Intent(App.get(), TwitterFriendsInviteListActivity.class);
			inviteIntent.putExtra("accountType", type);
			activity.startActivity(inviteIntent);
		}
	}

}
