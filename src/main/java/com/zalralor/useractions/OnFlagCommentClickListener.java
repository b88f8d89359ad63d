/*
 * Reports a comment after the user confirms in a yes/no dialog; a worker thread requests the flag
 * URL for the comment and a toast reports completion on the handler's thread. Ids confirmed
 * through this listener instance are remembered, so a repeat on the same instance only shows an
 * "already flagged" toast.
 */
package com.zalralor.useractions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.zalralor.app_754.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;

import java.util.ArrayList;

public class OnFlagCommentClickListener extends MoroActionListener {
	public static final String TAG = OnFlagCommentClickListener.class.getName();
	private static final int DIALOG_CONFIRM = 1;
	private String commentId;
	/**
	 * Holds ids added when the user taps yes; it lives only as long as this listener, so a new
	 * listener for the same comment asks again.
	 */
	private ArrayList<String> flaggedComments = new ArrayList<String>();
	
	public OnFlagCommentClickListener(Activity activity, String commentId) {
		super(activity);
		this.commentId = commentId;
	}
	
	@Override
	public void execute() {
		execute(commentId);
	}
	
	public void execute(String commentId) {
		// Tracking happens before the offline check, so every tap is counted even when nothing is
		// sent.
		GATrackingHelper.trackFlagComment();
		if(!Utils.isNetworkUp()) {
			MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
			return;
		}
		
		this.commentId = commentId;
		if(flaggedComments.contains(this.commentId)) {
			MoroToast.makeText(R.string.comment_already_flagged, Toast.LENGTH_SHORT, 215132);
		} else {
			createDialog(DIALOG_CONFIRM).show();			
		}
	}

	public Dialog createDialog(int dialogId) {
		Dialog dialog = null;
		switch(dialogId) {
			case DIALOG_CONFIRM:
				AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(R.string.flag_message);
				builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						// The id is recorded before the request starts, so a failed request still
						// blocks a second flag from this listener.
						flaggedComments.add(commentId);
						flagComment();
					}
				});
				builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
				dialog = builder.create();
				break;
		}
		dialogs.put(dialogId, dialog);
		return dialog;
	}
	
	private void flagComment() {
		ThreadFactory.newThread(new Runnable() {
			public void run() {
				String reportUrl = ConfigManager.get().getFlagCommentUrl(commentId);
				HttpClient.get().makeHttpGetRequestGetString(reportUrl);
				handler.post(commentFlagged);
			}
		}, Strings.build(TAG, "->", "flagComment()")).start();	
	}
	
	private Runnable commentFlagged = new Runnable() {
		@Override
		public void run() {
			MoroToast.makeText(R.string.comment_flagged, Toast.LENGTH_SHORT, 215132);
		}
	};

}
