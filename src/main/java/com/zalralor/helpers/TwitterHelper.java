package com.zalralor.helpers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;
import com.zalralor.app_754.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.models.DataRow;
import com.zalralor.plist.NSDictionary;
import com.zalralor.plist.PropertyListParser;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Twitter for the app: signing in through Twitter Kit (the result comes back to the screen's
 * onActivityResult with request code 140 and is handed to proceedTwitterOperation), the user's
 * followers as the backend knows them, and tweets through the kit's composer.
 */
public class TwitterHelper {
    public static final String TAG = TwitterHelper.class.getName();

    /** Told the followers that can be invited, or that they could not be had. */
    public interface TwitterGetFollowersInterface {
        void onTwitterGetFollowersSuccess(ArrayList<DataRow> followers);

        void onTwitterGetFollowersFailure();
    }

    private static TwitterAuthClient authClient;

    /**
     * One shared client, so proceedTwitterOperation hands the result to the same client that
     * started the sign-in.
     */
    private static synchronized TwitterAuthClient authClient() {
        if (authClient == null) {
            authClient = new TwitterAuthClient();
        }
        return authClient;
    }

    /** Starts the Twitter sign-in; once it succeeds the user counts as logged in to Twitter. */
    public static void loginTwitter(Activity activity) {
        authClient().authorize(activity, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                PreferenceManager prefs = PreferenceManager.get();
                // This flag is what Utils.isLoggedIn reads for Twitter.
                prefs.setBoolean(PreferenceManager.IS_LOGGEDIN_TWITTER, true);
                prefs.setString("twitter_username", result.data.getUserName());
                prefs.setString("twitter_pass", result.data.getAuthToken().token);
            }

            @Override
            public void failure(TwitterException exception) {
                L.w(TAG, "twitter sign-in: " + exception.getMessage());
                // A failed sign-in only logs and shows a toast; the stored log-in flag stays as it
                // was.
                MoroToast.makeText(R.string.error_try_again, Toast.LENGTH_SHORT);
            }
        });
    }

    /** The sign-in's answer, from the screen's onActivityResult. */
    public static void proceedTwitterOperation(int requestCode, int resultCode, Intent data) {
        // Unless the screen forwards its onActivityResult here, the callbacks in loginTwitter
        // never run.
        authClient().onActivityResult(requestCode, resultCode, data);
    }

    /** Fetches the followers in the background; the listener is called on that thread. */
    public static void getTwitterFollowers(final TwitterGetFollowersInterface listener) {
        // The url is read on the calling thread, before the background thread starts.
        final String url = ConfigManager.get().getFriendsFollowersUrl("twitter");
        ThreadFactory.newThread(new Runnable() {
            @Override
            public void run() {
                ArrayList<DataRow> followers = null;
                try {
                    // A null body is left as null and is reported as a failure, like an exception.
                    byte[] bytes = HttpClient.get().getBinary(url);
                    if (bytes != null) {
                        NSDictionary root = (NSDictionary) PropertyListParser.parse(bytes);
                        // A missing "followers" key yields the empty default, which also ends as a
                        // failure.
                        followers = new ArrayList<>(NSUtils.parseList(root, "followers", Collections.<String>emptyList()));
                    }
                } catch (Exception e) {
                    L.e(TAG, "followers from " + url, e);
                }
                // An empty list is reported as a failure, never as a success with no one in it.
                if (followers == null || followers.isEmpty()) {
                    // Both listener calls run on this background thread; UI work has to be posted
                    // to the main thread.
                    listener.onTwitterGetFollowersFailure();
                } else {
                    listener.onTwitterGetFollowersSuccess(followers);
                }
            }
        }, Strings.build(TAG, "->", "getTwitterFollowers()")).start();
    }

    /**
     * Opens the tweet composer with the title or message and the link, and the image when there
     * is one; without a signed-in user, the sign-in comes first.
     */
    public static void share(Activity activity, String message, String title, Bitmap image, String url) {
        TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
        if (session == null) {
            // Only the sign-in starts here. The share is not resumed after it, so the caller has
            // to share again.
            loginTwitter(activity);
            return;
        }
        String text = Utils.isEmpty(title) ? (message == null ? "" : message) : title;
        if (!Utils.isEmpty(url)) {
            text = Utils.isEmpty(text) ? url : text + " " + url;
        }
        ComposerActivity.Builder builder = new ComposerActivity.Builder(activity).session(session).text(text);
        if (image != null) {
            // The bitmap is written to the device's media store to get a Uri for the composer,
            // with the title and message as its title and description. A null path means the tweet
            // goes without the image.
            String path = MediaStore.Images.Media.insertImage(activity.getContentResolver(), image, title, message);
            if (path != null) {
                builder.image(Uri.parse(path));
            }
        }
        activity.startActivity(builder.createIntent());
    }
}
