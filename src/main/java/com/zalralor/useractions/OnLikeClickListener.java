/*
 * Likes or unlikes one item for a controller and reports the like count and state through a
 * callback. A worker thread posts the change and, only when the server answers exactly "true",
 * fetches a binary property list whose "likes" and "liked" entries are stored as strings; the
 * handler's thread then parses them and calls the callback. The toggle direction depends on the
 * last fetched "liked" value.
 */
package com.zalralor.useractions;

import android.app.Activity;
import android.widget.Toast;

import com.zalralor.app_754.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;
import com.zalralor.plist.NSDictionary;
import com.zalralor.plist.PropertyListParser;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OnLikeClickListener extends MoroActionListener{
	public static final String TAG = OnLikeClickListener.class.getName();
	private static final String ACTION_LIST = "index";
	private static final String LIKES = "likes";
	private static final String LIKED = "liked";
	private String itemId;
	private String controller;
	private String response;
	private String likes;
	private String liked;

	public OnLikeClickListener(Activity activity, String itemId, String controller, OnUserActionLiked callback) {
		super(activity);
		this.itemId = itemId;
		this.controller = controller;
		this.callback = callback;
	}
	
	@Override
	public void execute() {
		// Tracked before the offline check, so offline taps are counted too.
		GATrackingHelper.trackLike(GATrackingHelper.getDetailScreenByController(controller));
		if(!Utils.isNetworkUp()) {
			MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
			return;
		}
		
		// Anything other than the string "1", including null before the first fetch, sends a like;
		// "1" sends an unlike.
		if(!("1".equals(liked))) {
			changeLikeStatus(true);
		} else {
			changeLikeStatus(false);
		}
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	private void changeLikeStatus(final boolean like) {
		ThreadFactory.newThread(new Runnable() {
			public void run() {
				String url;
				if(like) { 
					url = ConfigManager.get().getLikeUrl("add", itemId, controller);
				} else {
					url = ConfigManager.get().getLikeUrl("unlike", itemId, controller);
				}
				ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
				postParams.add(new BasicNameValuePair("guid", itemId));
				postParams.add(new BasicNameValuePair("controller", controller));
				HttpClient client = HttpClient.get();
				response = client.postRequest(url, postParams);
				// Only an exact "true" response triggers the refresh; any other reply or null
				// leaves the stored values and the callback untouched.
				if(!Utils.isEmpty(response) && "true".equals(response)) {
					receiveLikeValues();
				}
			}
		}, Strings.build(TAG, "->", "changeLikeStatus()")).start();	
	}
	
	public void getLikesCount() {
		ThreadFactory.newThread(new Runnable() {
			public void run() {
				receiveLikeValues();
			}
		}, Strings.build(TAG, "->", "updateLikesCount()")).start();	
	}
	
	/**
	 * Blocks on the request on the calling thread, so it is run from the worker threads above; any
	 * exception while parsing or reading the two keys is logged and nothing is posted.
	 */
	public void receiveLikeValues() {
		String url = ConfigManager.get().getLikeUrl(ACTION_LIST, itemId, controller);
		HttpClient httpClient = HttpClient.get();
		byte[] responseData = httpClient.getBinary(url);
		NSDictionary rootDict;
		try {
			rootDict = (NSDictionary)PropertyListParser.parse(responseData);
    		likes = rootDict.objectForKey(LIKES).toString();
    		liked = rootDict.objectForKey(LIKED).toString();
    	}catch(Exception e) {
    		L.e(TAG, "", e);
    		return;
    	}
		
		handler.post(likeReady);
	}
	
	private Runnable likeReady = new Runnable() {
		@Override
		public void run() {
			updateLikesCount();
		}
	};
	
	private void updateLikesCount() {
		if(callback != null && callback instanceof OnUserActionLiked) {
			int likesCount;
			boolean isLiked = false;
			try {
				// For example likes "12" and liked "1" give onLikedSuccess(12, true); liked "0"
				// gives false, and a non-numeric value in either skips the callback.
				likesCount = Integer.parseInt(likes);
				int i = Integer.parseInt(liked);
				isLiked = i>0;
			} catch (NumberFormatException e) {
				return;
			}
			((OnUserActionLiked)callback).onLikedSuccess(likesCount, isLiked);
		}
	}

}
