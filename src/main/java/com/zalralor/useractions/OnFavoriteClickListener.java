/*
 * Toggles whether one item is a favorite, using a preference flag keyed by controller and item id
 * as the current state. A background thread posts the add or remove request; afterwards the
 * handler's thread calls the callback, updates the flag and shows a toast. The flag changes only
 * after the request returns, so a second tap before then sends the same action again.
 */
package com.zalralor.useractions;

import android.app.Activity;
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OnFavoriteClickListener extends MoroActionListener{
	public static final String TAG = OnFavoriteClickListener.class.getName();

	private String favKey;
	private String itemId;
	private String controller;
	
	public OnFavoriteClickListener(Activity activity, String itemId, String controller, OnUserActionFavorite callback) {
		super(activity);
		this.callback = callback;
		this.itemId = itemId;
		this.controller = controller;
		// The key has the form favortie_<controller>_<itemId>, for example favortie_news_42 for
		// controller "news" and item "42"; it is rebuilt whenever the item id changes.
		favKey = Strings.build("favortie","_",controller,"_", itemId);
	}	

	public void execute(String itemId) {
		this.itemId = itemId;
		favKey = Strings.build("favortie","_",controller,"_", this.itemId);
		execute();
	}
	
	@Override
	public void execute() {
		// A set flag means the item is already a favorite, so the tap removes it; otherwise it
		// adds it.
		if(prefMan.getBoolean(favKey)) {
			changeFavoriteStatus(true);
		} else {
			changeFavoriteStatus(false);
		}
	}
	
	public void setItemId(String itemId) {
		this.itemId = itemId;
		favKey = Strings.build("favortie","_",controller,"_", itemId);
	}
	
	private void changeFavoriteStatus(final boolean removeFromFavorites) {
		// Item id and key are copied into finals so the thread and the UI step act on the item
		// tapped now, even if setItemId changes the fields meanwhile.
		final String itemId = this.itemId;
		final String favKey = this.favKey;
		if(removeFromFavorites){
			// Tracking runs before the offline check, so the event is recorded even when no
			// request is sent.
			GATrackingHelper.trackFavoriteRemove(GATrackingHelper.getDetailScreenByController(controller));
		} else {
			GATrackingHelper.trackFavoriteAdd(GATrackingHelper.getDetailScreenByController(controller));
		}
		if(!Utils.isNetworkUp()) {
			MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
			return;
		}
		ThreadFactory.newThread(new Runnable() {
			public void run() {
				String favUrl;
				if(removeFromFavorites){
					favUrl = ConfigManager.get().getFavoritesRemoveUrl("remove");
				} else {
					favUrl = ConfigManager.get().getFavoritesUrl("add", itemId);
				}
				ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
				postParams.add(new BasicNameValuePair("guid", itemId));
				postParams.add(new BasicNameValuePair("controller", controller));
				if(removeFromFavorites) postParams.add(new BasicNameValuePair("remove_by_content", "1"));
				HttpClient.get().postRequest(favUrl, postParams);

				// The callback, preference change and toast are posted to the handler because the
				// request ran on a worker thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if(callback != null) {
							((OnUserActionFavorite)callback).onFavoriteSuccess(!removeFromFavorites);							
						}
						if(removeFromFavorites) {
							if(prefMan.getBoolean(favKey))
								prefMan.remove(favKey);
							MoroToast.makeText(R.string.favorite_removed, Toast.LENGTH_SHORT, 215132);
						} else {
							prefMan.setBoolean(favKey, true);
							MoroToast.makeText(R.string.favorite_added, Toast.LENGTH_SHORT, 215132);
						}
					}
				});
			}
			
		}, Strings.build(TAG, "->", "saveFavorite()")).start();	
	}
	
}
