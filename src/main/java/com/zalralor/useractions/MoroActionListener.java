package com.zalralor.useractions;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.zalralor.helpers.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the user-action click handlers: a click runs execute(). Holds the screen, the
 * preferences, a main-thread handler, the callback the action reports to and the dialogs it shows.
 */
public abstract class MoroActionListener implements View.OnClickListener {
	protected Activity activity;
	/**
	 * Read when the listener is made, so PreferenceManager must be ready by then.
	 */
	protected PreferenceManager prefMan = PreferenceManager.get();
	/**
	 * Always posts to the main thread, whatever thread the listener was made on.
	 */
	protected Handler handler = new Handler(Looper.getMainLooper());
	protected MoroActionCallback callback;
	/**
	 * Keyed by dialog id; dismissDialog removes the entry even when that dialog is no longer
	 * showing.
	 */
	protected Map<Integer, Dialog> dialogs = new HashMap<>();

	public MoroActionListener(Activity activity) {
		this.activity = activity;
	}

	/**
	 * With the other constructor callback stays null, so subclasses have to check it before use.
	 */
	public MoroActionListener(MoroActionCallback callback, Activity activity) {
		this(activity);
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
		// Every click runs the action again; nothing here blocks repeated clicks.
		execute();
	}

	public abstract void execute();

	/** Dismisses and forgets the dialog shown under the id, if there is one. */
	public void dismissDialog(int dialogId) {
		Dialog dialog = dialogs.remove(dialogId);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
