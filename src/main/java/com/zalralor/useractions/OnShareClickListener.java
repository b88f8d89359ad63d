/*
 * Shows a share chooser listing the configured share services and sends the user's pick to
 * Facebook or Twitter. Share content lives in fields that callers fill through setShareValues,
 * setShareTitle, shareComment, setShareBitmap or the Glide listener. The click handler reads these
 * fields when an option is tapped, so values set before that moment are the ones shared. execute
 * and executeNativeShare record the share for gaScreen when it is non-null, and they differ only
 * in which Twitter path a Twitter pick takes. The class is also a media scanner client: a finished
 * scan closes the loading dialog, and a null result uri shows a retry toast.
 */
package com.zalralor.useractions;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.zalralor.app_754.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.user.BaseSocialActivity;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.App;
import com.zalralor.helpers.DialogOptionsListAdapter;
import com.zalralor.helpers.L;
import com.zalralor.helpers.MenuHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.SocialFeaturesHelper;
import com.zalralor.helpers.TwitterHelper;
import com.zalralor.helpers.Utils;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;

import java.util.ArrayList;

/**
 * Convenience class for listening for the 'share' event. Uses the
 * {@link com.zalralor.devpackage.user.BaseSocialActivity BaseSocialActivity} class to perform the actual
 * sharing of the content
 */
public class OnShareClickListener extends MoroActionListener implements MediaScannerConnection.MediaScannerConnectionClient {
	public static final String TAG = OnShareClickListener.class.getName();

	/**
	 * Created in init with this instance as its client, so onScanCompleted receives its scan
	 * results and disconnects it.
	 */
	private MediaScannerConnection mediaScannerConnection;

	/**
	 * Set to null after dismissal, so destroyLoadingDialog can be called any number of times.
	 */
	private ProgressDialog loadingDialog;

	/**
	 * Null means shares are not tracked.
	 */
	private GAScreen gaScreen;
	String shareTitle;
	Bitmap shareBitmap;
	String messageBody;
	/**
	 * Starts empty, and setShareValues only replaces it with a non-empty URL. While it stays
	 * empty, Facebook falls back to the configured social share link.
	 */
	String shareUrl = "";

	/**
	 * Keeps the thumbnail URL from setShareValues.
	 */
	private String globalImagePath;

	/**
	 * Pass this to a Glide request for the share thumbnail, so the loaded image becomes
	 * shareBitmap and can be attached to a Twitter share.
	 */
	private RequestListener shareImageRequestListener = new RequestListener<String, Bitmap>() {
		@Override
		public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
			// Returning false lets Glide's target handle the failure itself, and shareBitmap keeps
			// its previous value.
			return false;
		}

		@Override
		public boolean onResourceReady(Bitmap bitmap, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
			shareBitmap = bitmap;
			// Returning false still lets Glide deliver the bitmap to its target; the listener only
			// keeps a reference to it.
			return false;
		}
	};

	/**
	 * Constructs a new instance based on the passed in parameters.
	 *
	 * @param activity   the activity context
	 * @param contentUri unused
	 * @param shareMsg   unused
	 * @param gaScreen   the screen shares are tracked for, may be null
	 */

	public OnShareClickListener(Activity activity, String contentUri, String shareMsg, GAScreen gaScreen) {
		super(activity);
		// shareMsg is passed on, but init stores only the tracking screen.
		init(shareMsg, gaScreen);
	}

	private void init(String shareMsg, GAScreen gaScreen) {
		mediaScannerConnection = new MediaScannerConnection(App.get(), this);
		this.gaScreen = gaScreen;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	/**
	 * Replaces the title with the comment text and opens the chooser without recording a tracking
	 * event.
	 */
	public void shareComment(String message) {
		shareTitle = message;
		share(false);
	}

	@Override
	public void execute() {
		if (gaScreen != null) {
			GATrackingHelper.trackShare(gaScreen);
		}
		share(false);
	}

	public void executeNativeShare() {
		if (gaScreen != null) {
			GATrackingHelper.trackShare(gaScreen);
		}
		share(true);
	}

	private void share(final boolean isTwitterNative) {
		// With sharing turned off in the config, nothing is shown at all.
		if(!ConfigManager.get().isSharingFeatureEnabled()){
			return;
		}

		DialogOptionsListAdapter optionsListAdapter = new DialogOptionsListAdapter(activity);

		final ArrayList<DialogOptionsListAdapter.OptionItem> list = new ArrayList<>();
		// Each service name is lower-cased before the label and icon lookups and is stored that
		// way as the option key. For example, "Twitter" becomes "twitter", which the click handler
		// matches.
		for (String service : ConfigManager.get().getShareServices()) {
			String shareService = activity.getResources().getString(MenuHelper.getSocialShareStringResId(service.toLowerCase()));
			DialogOptionsListAdapter.OptionItem option = optionsListAdapter.new OptionItem(service.toLowerCase(), shareService, MenuHelper.getSocialIconResId(service.toLowerCase()));
			list.add(option);
		}

		optionsListAdapter.setItems(list);

		// The checked index -1 leaves no row preselected, so a single tap acts on the choice right
		// away.
		new AlertDialog.Builder(activity)
				.setTitle(R.string.share)
				.setSingleChoiceItems(optionsListAdapter, -1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A null option key becomes "", which matches neither branch, so the
						// dialog only closes.
						String option = list.get(which).option == null ? "" : list.get(which).option.toLowerCase();

						if ("facebook".equals(option)) {
							shareViaFacebook();
						} else if ("twitter".equals(option)) {
							if (!isTwitterNative) {
								// Storage permissions are requested only when there is an image to
								// attach. The filter drops a denial, so nothing is shared in that
								// case, and stream errors are logged.
								if (shareBitmap != null) {
									RxPermissions.getInstance(activity)
											.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
											.filter(granted -> granted)
											.subscribe(
													granted -> TwitterHelper.share(activity, messageBody, shareTitle, shareBitmap, shareUrl),
													e -> L.e(TAG, e.getMessage()));
								} else {
									TwitterHelper.share(activity, messageBody, shareTitle, null, shareUrl);
								}

							} else {
								// With no active Twitter session, login starts instead and the
								// composer is not opened, so the user has to pick Twitter again
								// after logging in.
								TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
								if (session == null) {
									TwitterHelper.loginTwitter(activity);
								} else {
									// The composer text is the message body, a space, then the
									// URL, or only the URL when the body is null. For example,
									// body "Hi" with URL "u" gives "Hi u".
									Intent intent = new ComposerActivity.Builder(activity)
											.session(session)
											.text(messageBody == null ? shareUrl : messageBody + " " + shareUrl)
											.createIntent();
									activity.startActivity(intent);
								}
							}
						}
						// Runs after every choice, including unknown keys and the paths that start
						// a login.
						dialog.dismiss();
					}
				}).setNegativeButton(R.string.cancel, null)
				.create().show();
	}

	/**
	 * Sends the user to Facebook login when the activity can do it. If the activity is not a
	 * BaseSocialActivity, it goes straight to sharing, and the share is not reported back.
	 */
	public void shareViaFacebook() {
		// prefMan comes from the superclass. A BaseSocialActivity whose login flag is false is
		// sent to Facebook login instead of sharing, and the share is not resumed afterward.
		if (!prefMan.getBoolean("isLoggedInFacebook") && activity instanceof BaseSocialActivity) {
			((BaseSocialActivity) activity).performFbLogin();
		} else {
			// Nothing happens if Facebook setup fails or the share dialog cannot show link
			// content.
			if (SocialFeaturesHelper.initFacebook(activity) && ShareDialog.canShow(ShareLinkContent.class)) {
				ShareLinkContent.Builder contentBuilder = new ShareLinkContent.Builder();

				// A quote is set only when at least one of the title and the message body is
				// non-empty.
				if (!(TextUtils.isEmpty(shareTitle) && TextUtils.isEmpty(messageBody))) {

					// Both present gives title, newline, body; for example, "T" and "B" give
					// "T\nB". If one is empty, the other is used alone.
					String quote =
							TextUtils.isEmpty(shareTitle) ? messageBody :
									TextUtils.isEmpty(messageBody) ? shareTitle :
											shareTitle + '\n' + messageBody;

					contentBuilder.setQuote(quote);
				}
				if (!Utils.isEmpty(shareUrl)) {
					contentBuilder.setContentUrl(Uri.parse(shareUrl));
				} else {
					contentBuilder.setContentUrl(Uri.parse(ConfigManager.get().getSocialShareLink()));
				}
				ShareDialog shareDialog = new ShareDialog(activity);
				// Only a BaseSocialActivity gets the result through its callback manager. Success
				// calls onShareSuccess, while cancel and error are ignored.
				if (activity instanceof BaseSocialActivity)
					shareDialog.registerCallback(((BaseSocialActivity) activity).getCallbackManager(), new FacebookCallback<Sharer.Result>() {
						@Override
						public void onSuccess(Sharer.Result result) {
							((BaseSocialActivity) activity).onShareSuccess();
						}

						@Override
						public void onCancel() {

						}

						@Override
						public void onError(FacebookException error) {

						}
					});
				shareDialog.show(contentBuilder.build());
			}
		}
	}

	private void destroyLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	private void saveImageFailed() {
		// Posted through the inherited handler because scan callbacks may arrive off the UI
		// thread, and the dialog and toast must be touched on the handler's thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				destroyLoadingDialog();
				toast(R.string.error_try_again);
			}
		});
	}

	private void toast(int msgId) {
		MoroToast.makeText(msgId, Toast.LENGTH_SHORT);
	}

	@Override
	public void onMediaScannerConnected() {
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		// Disconnects before anything else, so every completed scan releases the scanner
		// connection.
		mediaScannerConnection.disconnect();
		destroyLoadingDialog();

		if (uri == null) {
			saveImageFailed();
		}
	}

	/**
	 * Each empty argument leaves the earlier value in place, so repeated calls merge and can never
	 * clear a field. For example, calling ("A", "", "", "") after ("X", "m", "", "") leaves title
	 * "A" and message "m".
	 */
	public void setShareValues(String title, String message, String thumbImageUrl, String url) {
		if (!Utils.isEmpty(title)) {
			shareTitle = title;
		}

		if (!Utils.isEmpty(message)) {
			messageBody = message;
		}

		if (!Utils.isEmpty(thumbImageUrl)) {
			globalImagePath = thumbImageUrl;
		}

		if (!Utils.isEmpty(url)) {
			shareUrl = url;
		}
	}

	public RequestListener getShareImageRequestListener() {
		return shareImageRequestListener;
	}

	public void setShareBitmap(Bitmap bitmap) {
		shareBitmap = bitmap;
	}
}
