/*
 * Lets the user write a message to another user, optionally as a reply to a parent message.
 * execute checks connectivity and shows a dialog with a text field and a clear button; Send trims
 * the text, rejects it if empty, and otherwise shows a blocking progress dialog while a worker
 * thread posts the body with an empty subject to the URL built from the user and parent ids. The
 * handler's thread then hides the progress dialog and, on an exact "true" reply, calls the
 * comment-post callback and shows a success toast, otherwise an error toast.
 */
package com.zalralor.useractions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zalralor.app_754.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OnMessageClickListener extends MoroActionListener {
	public static final String TAG = OnMessageClickListener.class.getName();
	private static final int DIALOG_POST_MESSAGE = 1;
	private static final int DIALOG_POSTING = 2;
	
	/**
	 * Both ids start as "0" but the constructor overwrites them with the caller's values.
	 */
	private String userId = "0";
	private String parentMessageId = "0";
	private String postMessageBody;
	private String serverResponse;
	private ProgressDialog progressDialog;
	
	public OnMessageClickListener(Activity activity, String userId, String parentMessageId, MoroActionCallback callback) {
		super(callback, activity);
		this.userId = userId;
		this.parentMessageId = parentMessageId;
		// The progress dialog is built once here and reused for every send.
		initProgressDialog(activity);		
	}
	
	public void initProgressDialog(Activity activity) {		
		// Neither the back key nor a touch outside can close it, so only messagePosted dismisses
		// it.
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(activity.getString(R.string.loading));		
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	@Override
	public void execute() {
		if(!Utils.isNetworkUp()) {
			MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
			return;
		}
		createDialog(DIALOG_POST_MESSAGE).show();
	}
	
	public Dialog createDialog(int dialogId) {
		Dialog dialog = null;
		LayoutInflater factory = LayoutInflater.from(activity);
		final AlertDialog messagingDialog;
		switch(dialogId) {
			case DIALOG_POST_MESSAGE:
				// The view is inflated without a parent because the dialog attaches it through
				// setView.
				final View postCommentView = factory.inflate(R.layout.dialog_post_comment, null);
				final EditText postMessage = (EditText)postCommentView.findViewById(R.id.post_comment_text);
				final Button clearCommentText = (Button)postCommentView.findViewById(R.id.clear_comment_text);
				

				clearCommentText.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						postMessage.setText("");						
					}
				});
				
				messagingDialog = new AlertDialog.Builder(activity)
					.setTitle(R.string.send_message)
					.setView(postCommentView)
					.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The text is kept in a field so the worker thread can read it; an
							// all-space entry trims to length 0 and is rejected.
							postMessageBody = postMessage.getText().toString().trim();
							if(postMessageBody.length()>0) {
								postMessage.setText("");
								postMessage();									
							} else {
								MoroToast.makeText(R.string.error_msg_empty, Toast.LENGTH_SHORT);
							}								
						}
					})
					.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dismissDialog(DIALOG_POST_MESSAGE);
						}
					}).create();
				// messagingDialog is final so this listener can reach its window after create().
				postMessage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if(hasFocus)
							messagingDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				});
				// The message dialog is returned from inside the switch; the posting case instead
				// builds a new indeterminate progress dialog and records it in dialogs under its
				// id.
				return messagingDialog;
			case DIALOG_POSTING:
				dialog = createProgressDialog(R.string.posting, false);
				dialogs.put(dialogId, dialog);
				break;
		}
		return dialog;
	}
	
	private void postMessage() {
		// The dialog is shown on the caller's thread before the worker starts, so it is visible
		// for the whole request.
		progressDialog.show();
		ThreadFactory.newThread(new Runnable() {
    		public void run() {
    			String postMessageUrl = ConfigManager.get().getMessagesPostUrl(userId, parentMessageId);
    			ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
    			postParams.add(new BasicNameValuePair("subject", ""));
    			postParams.add(new BasicNameValuePair("body", postMessageBody));

    			HttpClient httpClient = HttpClient.get();
    			serverResponse = httpClient.postRequest(postMessageUrl, postParams);
    			handler.post(messagePosted);
    		}
		}, Strings.build(TAG, "->", "postMessage()")).start();	
	}
	
	private Runnable messagePosted = new Runnable(){
		public void run() {
			progressDialog.dismiss();
			// Only an exact "true" counts as success; no response (null) is a failure.
			if("true".equals(serverResponse)) {
				if(callback != null && callback instanceof OnUserActionCommentPost) {
					((OnUserActionCommentPost)callback).onCommentPostedSuccessfully("");							
				}
				MoroToast.makeText(R.string.message_sent_successfully, Toast.LENGTH_SHORT);									
			} else {
				MoroToast.makeText(R.string.error_sending_message, Toast.LENGTH_SHORT);
			}
		}
	};
	
	private ProgressDialog createProgressDialog(int messageId, boolean cancelable) {
		ProgressDialog progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(activity.getString(messageId));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(cancelable);
		return progressDialog;
	}

}
