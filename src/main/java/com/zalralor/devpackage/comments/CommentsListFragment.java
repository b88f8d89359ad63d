/*
 * Shows a paged list of comments for one item, or for the profile comments list, and lets the user
 * post a comment with an optional picture or delete the profile comments they have checked.
 * onCreate and onCreateView read the arguments packed by newInstance and build the recycler view
 * with its footer spinner; onActivityCreated restores saved state, adds either the bottom input
 * bar or a toolbar delete icon, and starts the first load. DataAccess calls this fragment back,
 * and results and errors are posted to the main handler as the commentsReady and error runnables,
 * which merge rows into the shared comments list and hand that list to CommentsAdapter. Scrolling
 * to the last row raises currPage and asks for the next page, and a failed page load steps
 * currPage back. Posting and deleting run in AsyncTasks and end with a forced reload from page
 * one.
 */
package com.zalralor.devpackage.comments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.StatedFragment;
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.fanwall.CommentsModel;
import com.zalralor.devpackage.music.CatchMediaPlayer;
import com.zalralor.devpackage.news.CustomTypefaceSpan;
import com.zalralor.devpackage.user.UserProfileModel;
import com.zalralor.events.OnDataReadyAdapter;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.framework.BaseDetailActivity;
import com.zalralor.framework.BaseDetailMvpActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.App;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.DialogOptionsListAdapter;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.LocationHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.MultipartPostRequest;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.SocialFeaturesHelper;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.mediaplayer.MediaPlayerLayout;
import com.zalralor.models.DataRow;
import com.zalralor.useractions.OnUserActionCommentPost;
import com.zalralor.views.FontIcon;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Acts as its own DataAccess listener for comment pages, reloads itself through
 * OnUserActionCommentPost after a successful post, and moves the media player through
 * CatchMediaPlayer when the input bar is added.
 */
public class CommentsListFragment extends StatedFragment implements OnDataReadyListener, 
		OnUserActionCommentPost, CatchMediaPlayer {
    public static final String TAG = "CommentsListFragment";
	/**
	 * Argument keys read by onCreate and onCreateView; the row click handler puts the same keys
	 * into the intent that opens CommentsRepliesActivity.
	 */
	public static final String COMMENTS_OWNER_ID_KEY = "itemId";

	public static final String COMMENT_TYPE_KEY = "comment_type";
	/**
	 * Carries the tapped comment row itself in the replies intent, next to its id under
	 * PARENT_COMMENT_ID_KEY.
	 */
	public static final String PARENT_COMMENT_KEY = "parentComment";
	public static final String PARENT_COMMENT_ID_KEY = "commentId";
	public static final String PROFILE_COMMENTS = "profileComments";

	/**
	 * Keys for the saved-instance bundle: the arguments bundle, the typed text and both picture
	 * URIs are written under these in onSaveInstanceState and read back in onActivityCreated.
	 */
	private static final String BUNDLE_KEY = "BUNDLE_KEY";

	private static final String BUNDLE_COMMENT_TEXT = "BUNDLE_COMMENT_TEXT";

	private static final String BUNDLE_CAPTURED_IMAGE_URI = "BUNDLE_CAPTURED_IMAGE_URI";

    private static final String BUNDLE_UPLOAD_PICTURE_URI = "BUNDLE_UPLOAD_PICTURE_URI";

    /**
     * Request codes given to startActivityForResult and matched in onActivityResult to tell a
     * camera result from a gallery pick.
     */
    private static final int REQUEST_CAMERA = 117;
    private static final int REQUEST_GALLERY = 118;

    private RecyclerView recyclerView;

    private CommentsAdapter listAdapter;

    private LinearLayoutManager layoutManager;

    private TextView emptyView;
    private View progress;
	private SwipeRefreshLayout refreshLayout;


    private EditText postCommentET;

	/**
	 * Switches between two modes: profile mode has checkbox rows, the delete icon and the
	 * my-comments URL; item mode has the input bar, the footer spinner and the per-item URL.
	 */
	private boolean profileComments;

	/**
	 * Set only in profile mode when the host is CommentsActivity; it is visible exactly while
	 * commentsToDelete holds at least one id.
	 */
	private View deleteButton;

	final protected ConfigManager confMan = ConfigManager.get();
	final protected PreferenceManager prefMan = PreferenceManager.get();

	/**
	 * Starts as the arguments bundle and is saved and restored whole, so a recreated fragment
	 * reads the same values.
	 */
	protected Bundle extras;
	/**
	 * One-based page number passed to both URL builders; a forced refresh resets it to 1,
	 * onLoadMore raises it, and a failed load-more lowers it again.
	 */
	protected int currPage = 1;
	private String itemId;
	/**
	 * When empty, the row click handler takes the type from the row itself instead.
	 */
	protected String commentType = "";
	private String parentCommentId;
	protected String serviceUrl;
	/**
	 * Bound to the looper of the thread that constructs the fragment; data callbacks post onto it
	 * so the list, adapter and views change only on that thread.
	 */
	protected Handler handler = new Handler();

	/**
	 * MediaStore entry created just before the camera starts; the camera writes the photo there,
	 * and on RESULT_OK it becomes uploadPictureUri. It is kept in saved state so the result can
	 * still find it after recreation.
	 */
	private Uri capturedImageURI;

	/**
	 * Picture attached to the next post; null means a text-only post, and postComment picks a
	 * multipart upload or a plain post from this.
	 */
	Uri uploadPictureUri;

	/**
	 * Inflated into the activity's root_view rather than into this fragment's layout; it stays
	 * null in profile mode, when the comment feature is off, or when root_view is missing.
	 */
	View typeCommentView;
	/**
	 * Kept so onDestroyView can detach the page listener from the activity's pager.
	 */
	private ViewPager typeCommentPager;
	private ViewPager.OnPageChangeListener typeCommentPageListener;

	/**
	 * Set after the first result or error; showErrorLoadingData rolls back a page only once this
	 * is true.
	 */
	protected boolean initialized;
	/**
	 * True when the last error was the "Zero Records" message; it suppresses the error toast and
	 * lets profile mode show the empty view.
	 */
	private boolean noResults;

	/**
	 * User id from preferences, "0" when not known; getItemViewType compares it with each row's
	 * device id to pick the right-hand layout for the user's own comments.
	 */
	private String deviceId;

	/**
	 * Passed on to analytics when posting and to the replies intent.
	 */
	String controller;
	/**
	 * Total reported by the server; the scroll listener stops asking for pages once
	 * comments.size() reaches it.
	 */
	private int rowsCount = 0;
	private int pageCount = 0;

	/**
	 * The single list the adapter shows: setItems receives this same reference, so changes here
	 * show after the next notify.
	 */
	private List<DataRow> comments = new ArrayList<>();
	/**
	 * Blocks the scroll listener from starting a second page request while one is running; cleared
	 * by both the result and error paths.
	 */
	private boolean isLoadingMore = false;

	/**
	 * Ids of the checked profile comments; as a set, checking the same row twice keeps one entry,
	 * and it is saved as a Serializable.
	 */
	private HashSet<String> commentsToDelete = new HashSet<>();

	/**
	 * Packs all five values into the arguments bundle; onCreate, onCreateView and
	 * onActivityCreated read them back with defaults of "0", "" or false for missing keys.
	 */
	public static CommentsListFragment newInstance(String type, String controller,
			String id, String commentId, boolean profileComments) {

		CommentsListFragment f = new CommentsListFragment();
		Bundle args = new Bundle();
		args.putSerializable(PROFILE_COMMENTS, profileComments);
		args.putSerializable(COMMENT_TYPE_KEY, type);
		args.putSerializable("controller", controller);
		args.putSerializable(COMMENTS_OWNER_ID_KEY, id);
		args.putSerializable(PARENT_COMMENT_ID_KEY, commentId);

		f.setArguments(args);
		return f;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// On recreation the saved bundle replaces extras and the checked ids come back before any
		// UI is built, so the delete icon's first visibility is correct.
		if (null != savedInstanceState) {
			extras = savedInstanceState.getBundle(BUNDLE_KEY);
			HashSet<String> selected = (HashSet<String>) savedInstanceState.getSerializable(BUNDLE_SELECTED_COMMENTS_TO_DELETE);
			// A missing key keeps the empty set already in the field.
			commentsToDelete = selected != null ? selected : commentsToDelete;
			if (extras != null) {
				profileComments = extras
					.getBoolean(CommentsListFragment.PROFILE_COMMENTS, false);
				itemId = extras.getString(CommentsListFragment.COMMENTS_OWNER_ID_KEY,
					"0");
				commentType = extras.getString(CommentsListFragment.COMMENT_TYPE_KEY,
					"");
			}

			String uriStr = savedInstanceState
				.getString(BUNDLE_CAPTURED_IMAGE_URI,
					"");
			// An empty string is the marker for "no URI saved".
			if (!uriStr.equals("")) {
				capturedImageURI = Uri.parse(uriStr);
			}
			uriStr = savedInstanceState.getString(BUNDLE_UPLOAD_PICTURE_URI, "");
			if (!uriStr.equals("")) {
				uploadPictureUri = Uri.parse(uriStr);
			}
		}

		// Item mode gets the input bar only when comments are enabled in the configuration.
		if (!profileComments) {
			if (confMan.isCommentFeatureEnabled()) {
				createTypeCommentView();
				// The typed text and attached picture go into the input bar just created.
				if (null != savedInstanceState && typeCommentView != null) {
					restoreTypeCommentViewState(savedInstanceState.getString(BUNDLE_COMMENT_TEXT, ""));
				}
			}
		} else {
			// The delete icon exists only in CommentsActivity; it starts hidden unless restored
			// selections remain.
			if (getActivity() instanceof CommentsActivity) {
				deleteButton = ((CommentsActivity) getActivity()).addIconToToolBar(R.string.ic_delete_comments);
				deleteButton.setVisibility(commentsToDelete.isEmpty() ? View.GONE : View.VISIBLE);
				deleteButton.setOnClickListener(deleteCommentsClickListener);
			}
		}

		// The first load may be served from cache (no force) and shows the footer spinner rather
		// than the pull-to-refresh indicator.
		getComments(false, false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The typed text is read straight from the input bar, which lives in the activity's view
		// tree rather than the fragment's.
		super.onSaveInstanceState(outState);
		outState.putBundle(BUNDLE_KEY, extras);
		outState.putSerializable(BUNDLE_SELECTED_COMMENTS_TO_DELETE, commentsToDelete);
		if (capturedImageURI != null) {
			outState.putString(BUNDLE_CAPTURED_IMAGE_URI,
				capturedImageURI.toString());
		}
		if (null != uploadPictureUri) {
			outState.putString(BUNDLE_UPLOAD_PICTURE_URI, uploadPictureUri.toString());
		}

		if (typeCommentView != null) {
			EditText commentText = (EditText) typeCommentView.findViewById(R.id.comment_text);
			outState.putString(BUNDLE_COMMENT_TEXT, commentText.getText().toString());
		}

	}

	@Override
	public void onDestroyView() {
		// The result runnables are switched off before the views they touch go away, since
		// DataAccess callbacks can still arrive after this.
		commentsReady.setEnabled(false);
		error.setEnabled(false);
		// The input bar and its page listener are made again with the next view.
		if (typeCommentPageListener != null) {
			typeCommentPager.removeOnPageChangeListener(typeCommentPageListener);
		}
		// The input bar was added to the activity's root view, so it must be removed by hand or a
		// second bar would stack up when the view is made again.
		if (typeCommentView != null && typeCommentView.getParent() != null) {
			((ViewGroup) typeCommentView.getParent()).removeView(typeCommentView);
		}
		super.onDestroyView();
	}

	/**
	 * Needs the input bar, so it only works in item mode after createTypeCommentView has run.
	 */
	public void showKeyboard() {
		postCommentET.requestFocus();
		ViewBuilder.showSoftKeyboard(postCommentET);
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // A gallery pick returns the chosen content URI in the intent; without one nothing is
            // attached.
            case REQUEST_GALLERY:
                if (resultCode == Activity.RESULT_OK) {
                    if (null != data) {
                        if (null != data.getData()) {
                            uploadPictureUri = data.getData();
                            addPicture();
                        }
                    }
                }
                break;
            // The camera result ignores the returned intent and uses the URI created before the
            // camera was started.
            case REQUEST_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    if (capturedImageURI != null) {
                        uploadPictureUri = capturedImageURI;
                        addPicture();
                    }
                }
        }
    }

    @Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		extras = getArguments();
		controller = extras.getString("controller");

		deviceId = prefMan.getString(PreferenceManager.Preferences.USER_ID, "0");

		// A logged-in user with no stored id triggers a fetch of the account profile to learn it.
		if (deviceId.equals("0") && Utils.isLoggedIn()) {
			fetchShortDeviceId();
		}
	}

    @Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		profileComments = extras.getBoolean(PROFILE_COMMENTS, false);
		itemId = extras.getString(COMMENTS_OWNER_ID_KEY, "0");
		commentType = extras.getString(COMMENT_TYPE_KEY, "");
		parentCommentId = extras.getString(PARENT_COMMENT_ID_KEY, "0");

        View root = inflater.inflate(R.layout.comments_fragment, container, false);

		recyclerView = (RecyclerView) root.findViewById(R.id.recyclerview);
		refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipe_refresh_layout);

		// Pull-to-refresh forces fresh data from page 1 and shows the swipe indicator instead of
		// the footer spinner.
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getComments(true, true);
			}
		});
		// Must run before any load, since it creates listAdapter and the progress view that
		// getComments and the runnables use.
		setupRecyclerView(recyclerView);

		//set background color
		root.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));

		setupEmptyView(root);

		return root;
	}

    /**
     * Swaps the add-photo icon for a thumbnail of uploadPictureUri; needs the input bar to exist.
     */
    public void addPicture() {
        typeCommentView.findViewById(R.id.photo_icon_layout).setVisibility(View.GONE);
        View commentAttachmentLayout = typeCommentView.findViewById(R.id.photo_attached_layout);
        commentAttachmentLayout.setVisibility(View.VISIBLE);
        Glide
                .with(getActivity())
                .load(uploadPictureUri)
                .centerCrop()
                .crossFade()
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into((ImageView) commentAttachmentLayout.
                        findViewById(R.id.photo_attached));
    }

    /**
     * Reuses removePhotoListener so the icon and thumbnail layouts are reset the same way as a
     * manual remove, then empties the text.
     */
    public void clearCommentValues() {
        if (uploadPictureUri != null) {
            removePhotoListener.onClick(typeCommentView.findViewById(R.id.photo_attached_layout));
            uploadPictureUri = null;
        }
        final EditText commentText = (EditText) typeCommentView.findViewById(R.id.comment_text);
        commentText.setText("");
    }

    /**
     * Called after a recreation so the restored picture thumbnail and typed text reappear in the
     * new input bar.
     */
    public void restoreTypeCommentViewState(String postText) {
        if (uploadPictureUri != null) {
            addPicture();
        }
        EditText commentText = (EditText) typeCommentView.findViewById(R.id.comment_text);
        commentText.setText(postText);
    }

	/**
	 * With forceRefresh, currPage is reset before the URL is built so page 1 is requested, and
	 * getFreshData is used; otherwise getData is used for the current page.
	 */
	public void getComments(boolean forceRefresh, boolean showProgress) {
		showProgress(showProgress);

		if (emptyView != null) {
			emptyView.setVisibility(View.GONE);
		}
		if (forceRefresh) {
			currPage = 1;
			DataAccess.newInstance().getFreshData(buildGetCommentsUrl(),
				"Comments", this, null);
		} else {
			DataAccess.newInstance().getData(buildGetCommentsUrl(),
				"Comments", this);
		}
	}

	@Override
	public void onDataReady(Object data) {
		commentsReady.setData(data);
		handler.post(commentsReady);
	}

	/**
	 * Merges one page into the shared list and refreshes the adapter, counts, footer spinner and
	 * host activity.
	 */
	final DataReadyRunnable commentsReady = new DataReadyRunnable() {
		@Override
		public void execute() {

			CommentsModel comments = (CommentsModel) data;

			rowsCount = comments.getTotal();
			// Integer division: a total of 100 gives 2, a total of 30 gives 0, which the next
			// check raises to 1, and a total of 0 stays 0.
			pageCount = rowsCount / 42;

			if (pageCount == 0 && rowsCount != 0) {
				pageCount = 1;
			}

			// A non-empty page 1 replaces the list, as after a refresh or a new post; an empty
			// page 1 leaves the old rows in place.
			if (currPage == 1 && comments.getData() != null && !comments.getData()
					.isEmpty()) {
				CommentsListFragment.this.comments.clear();
			}

			// Rows already in the list by contains() are skipped, so an overlapping page adds no
			// duplicates.
			for (DataRow comment : comments.getData()) {
				if (!CommentsListFragment.this.comments.contains(comment)) {
					CommentsListFragment.this.comments.add(comment);
				}
			}

			hideProgress();
			isLoadingMore = false;

			listAdapter.setItems(CommentsListFragment.this.comments, CommentsListFragment.this.commentType);

			// The footer spinner stays visible only while pages of a multi-page result remain, with
			// fewer than 1000 adapter items; every other case hides it.
			boolean gone = !(pageCount > 1 && currPage < pageCount
					&& listAdapter.getItemCount() < 1000 && rowsCount != 0);
			progress.setVisibility(gone? View.GONE : View.VISIBLE);

			initialized = true;

			// Both detail activity types receive the server total, and the replies screen also
			// gets the parent comment to draw its header.
			Activity activity = getActivity();
			if (activity instanceof BaseDetailMvpActivity) {
				((BaseDetailMvpActivity) activity).updateCommentsCount(rowsCount);
			}
			if(null != activity && activity instanceof BaseDetailActivity) {
				((BaseDetailActivity) activity).updateCommentsCount(rowsCount);

				if(activity instanceof CommentsRepliesActivity){
					((CommentsRepliesActivity) activity).initUI(comments.getParentComment());
				}
			}

			// Only profile mode shows the empty view; item mode shows an empty list.
			if (profileComments) {
				if (CommentsListFragment.this.comments.size() == 0) {
					emptyView.setVisibility(View.VISIBLE);
				}else{
					emptyView.setVisibility(View.GONE);
				}
			}
		}
	};

	/**
	 * Runs after a failed load: it re-binds whatever the list holds and shows the failure
	 * handling.
	 */
	private StateCheckRunnable error = new StateCheckRunnable() {

		@Override
		public void execute() {

			if (profileComments) {
				if (noResults) {
					emptyView.setVisibility(View.VISIBLE);
				}
			}

			hideProgress();
			// When "Zero Records" was seen, the clearing post ran first on the same handler, so
			// this binds the emptied list.
			listAdapter.setItems(comments, commentType);

            initialized = true;

			showErrorLoadingData(false);
		}
	};

	@Override
	public void onDataError(Exception error, String type) {
	}

    @Override
	public void onDataError(Exception error) {
		// A "Zero Records" message means an empty result, not a failure; the list and its count are
		// cleared (on the main thread, where the adapter reads the list) and no error toast is shown.
		noResults = false;
		if ("Zero Records".equals(error.getMessage())) {
			noResults = true;
			handler.post(() -> { comments.clear(); rowsCount = 0; });
		}
		handler.post(this.error);
	}

	public void showErrorLoadingData(boolean scroll) {
		// Only a failed load-more is rolled back; a failed first load or refresh leaves currPage
		// alone.
		if (initialized && isLoadingMore) {
			// The page that failed is asked for again on the next scroll
			currPage--;
			// Scroll back near the end once the recycler view has finished rebinding the items
			recyclerView.post(new Runnable() {
				@Override
				public void run() {
					// With 20 comments this scrolls to position 13; with 5 or fewer it scrolls to
					// the top.
					recyclerView.scrollToPosition(comments.size() - 7 > 0 ?
							comments.size() - 7 : 0);
				}
			});
		}
        // An empty result is not reported as an error.
        if(!noResults) {
            MoroToast.makeText(getString(R.string.error_try_again), Toast.LENGTH_SHORT);
		}
		isLoadingMore = false;
	}

    @Override
    public void onDataError(Exception error, String type, Object data) {}

    @Override
	public void onDataReady(Object data, String type) {}

	@Override
	public void onDataReady(Object data, String type, Object extra) {}

	@Override
	public void onCommentPostedSuccessfully(String comment) {
		getComments(true, false);
	}

	protected void onLoadMore() {
		// Raised before the request so buildGetCommentsUrl asks for the next page.
		currPage++;
		getComments(false, false);
	}

    /**
     * Offline use gets a toast; otherwise a yes/no dialog starts the delete task only on "yes".
     */
    private View.OnClickListener deleteCommentsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (!Utils.isNetworkUp()) {
                MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
                return;
            }
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.delete_comments_msg)
                    .setNegativeButton(R.string.no, null)
                    .setPositiveButton(R.string.yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    new DeleteCommentAsyncTask().execute();
                                }
                            }
                    )
                    .create()
                    .show();
        }
    };

    /**
     * Offers two choices whose order matters: index 0 is the camera and index 1 the gallery, as
     * read by OnSelectPhotoOptionClickListener.
     */
    private View.OnClickListener addPhotoListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            DialogOptionsListAdapter adapter = new DialogOptionsListAdapter(getActivity());
            ArrayList<DialogOptionsListAdapter.OptionItem> items = new ArrayList<>();
            items.add(adapter.new OptionItem(null, App.get().getString(R.string.take_photo), null));
            items.add(adapter.new OptionItem(null, App.get().getString(R.string.choose_photo), null));
            adapter.setItems(items);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.select_image_source)
                    .setSingleChoiceItems(adapter, -1, new OnSelectPhotoOptionClickListener())
                    .setNegativeButton(R.string.cancel, null);

            builder.create().show();
        }
    };

    /**
     * Drops the attachment and shows the add-photo icon again in place of the thumbnail.
     */
    private View.OnClickListener removePhotoListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            uploadPictureUri = null;
            typeCommentView.findViewById(R.id.photo_icon_layout).setVisibility(View.VISIBLE);
            typeCommentView.findViewById(R.id.photo_attached_layout).setVisibility(View.GONE);
        }
    };

	/**
	 * Posting is tracked before the network check; offline stops here, and logged-out users are
	 * sent to social login instead of posting.
	 */
	private View.OnClickListener postCommentListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            GATrackingHelper.trackPostComment(GATrackingHelper.getDetailScreenByController(controller));
            if (!Utils.isNetworkUp()) {
                MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
                return;
            }


            final EditText commentText = (EditText) typeCommentView.findViewById(R.id.comment_text);
            if (Utils.isLoggedIn()) {

                // A post needs text or a picture; blank text with no picture is refused with a
                // toast.
                if (Utils.isEmpty(commentText.getText().toString()) && uploadPictureUri == null) {
                    MoroToast.makeText(R.string.could_not_post, Toast.LENGTH_SHORT);
                } else {
                    // The comment is posted only once location permission is granted; a denial is
                    // filtered out and nothing is posted.
                    RxPermissions.getInstance(getActivity())
                            .request(android.Manifest.permission.ACCESS_FINE_LOCATION)
                            .filter(granted -> granted)
                            .subscribe(granted -> postComment(commentText.getText().toString().trim()),
                                    throwable -> L.e(TAG, throwable.getMessage()));
                }

                // The keyboard is hidden whether or not a post was started.
                ViewBuilder.hideSoftKeyboard(commentText);

            } else {
                SocialFeaturesHelper.logInSocialAccount(getActivity());
            }
        }
    };
    private static final String BUNDLE_SELECTED_COMMENTS_TO_DELETE = "BUNDLE_SELECTED_COMMENTS_TO_DELETE";

    public class OnSelectPhotoOptionClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            // Index 0 is the camera option, added first by addPhotoListener; any other index opens
            // the gallery, and the dialog closes in every case.
            if (which == 0) {

                if (Utils.isCameraAvailable()) {
                    startCameraIntent();
                } else {
                    MoroToast.makeText(R.string.feature_not_supported_device, Toast.LENGTH_SHORT);
                }

            } else {
                startGalleryIntent();
            }
            dialog.dismiss();
        }

    }

	/**
	 * Also stores the URL in serviceUrl; profile mode pages through the user's own comments, item
	 * mode through the comments of itemId and parentCommentId.
	 */
	protected String buildGetCommentsUrl() {
		if (profileComments) {
			serviceUrl = confMan.getMyCommentsUrl(currPage);
		} else {
			serviceUrl = confMan.getCommentsUrl(commentType, itemId,
					parentCommentId, currPage);
		}

		return serviceUrl;
	}

	protected String buildPostCommentUrl() {
		return confMan.getCommentsPostUrl(commentType, itemId, parentCommentId);
	}

	private void setupEmptyView(View root) {
		emptyView = (TextView) root.findViewById(R.id.text_empty);
		emptyView.setText(getString(R.string.no_comments_msg));
		emptyView.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));

	}

	/**
	 * true shows the pull-to-refresh indicator and hides the footer spinner; false shows only the
	 * footer spinner.
	 */
	private void showProgress(boolean swipeRefresh) {
		if (swipeRefresh) {
			refreshLayout.setRefreshing(true);
			progress.setVisibility(View.GONE);
		} else {
			progress.setVisibility(View.VISIBLE);
		}

	}

	private void hideProgress() {
		refreshLayout.setRefreshing(false);
		progress.setVisibility(View.GONE);
	}

	@Override
	public void catchUpMediaPlayer(Boolean catchUp) {
		ViewGroup rootView = (ViewGroup) (getActivity())
				.findViewById(android.R.id.content).findViewById(
						R.id.root_view);

		if (null == rootView) {
			return;
		}

		View view = rootView.findViewById(R.id.media_player);
		if (null == view) {
			return;
		}
		MediaPlayerLayout mediaPlayerLayout = (MediaPlayerLayout) view;
		ViewGroup.LayoutParams lp = mediaPlayerLayout.getLayoutParams();
		if (lp instanceof ViewGroup.MarginLayoutParams) {
			((ViewGroup.MarginLayoutParams) lp).setMargins(0, 0, 0,
					catchUp ? Utils.pix(50) : Utils.pix(0));
		}
	}

	/**
	 * Inflates the input bar without a parent and adds it to the activity's root_view aligned to
	 * the bottom; without root_view no bar is made and typeCommentView stays null.
	 */
	private void createTypeCommentView() {

		ViewGroup rootView = (ViewGroup) (getActivity()).findViewById(
				android.R.id.content).findViewById(R.id.root_view);

		if (rootView == null) {
			return;
		}

		LayoutInflater inflater = getActivity().getLayoutInflater();
		typeCommentView = inflater.inflate(R.layout.type_comment_layout, null);

		// catch up media player
		catchUpMediaPlayer(true);
		postCommentET = (EditText) typeCommentView.findViewById(R.id.comment_text);
		ViewCompat.setBackgroundTintList(postCommentET, ThemeManager.buildColorStateList(ThemeManager.get().getColor(R.string.K_COMMENT_BAR_DIVIDER_COLOR),
				ThemeManager.get().getColor(R.string.K_COMMENT_BAR_DIVIDER_COLOR)));
		// Sets the private cursor drawable field of TextView by reflection; if that field can't be
		// set, the default cursor stays.
		try {
			Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
			f.setAccessible(true);
			f.set(postCommentET, R.drawable.cursor_drawable);
		}catch (Exception ignore) {/* Ignore */}
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
		rootView.addView(typeCommentView, layoutParams);

		ViewBuilder.postCommentLayout(typeCommentView, addPhotoListener,
				removePhotoListener, postCommentListener);

		// In a detail activity with a pager, the bar is shown only while the selected page is a
		// CommentsListFragment and hidden, with the keyboard, on other pages.
		if (getActivity() instanceof BaseDetailActivity || getActivity() instanceof BaseDetailMvpActivity) {
			final ViewPager viewPager = getActivity() instanceof BaseDetailActivity ? ((BaseDetailActivity) getActivity()).getViewPager()
					: ((BaseDetailMvpActivity) getActivity()).getViewPager();
			if (viewPager != null) {
				ViewPager.SimpleOnPageChangeListener listener = new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						PagerAdapter adapter = viewPager.getAdapter();
						if (adapter == null || !(adapter instanceof FragmentPagerAdapter)) return;
						Fragment f = ((FragmentPagerAdapter) adapter).getItem(position);
						if (f instanceof CommentsListFragment) {
							typeCommentView.setVisibility(View.VISIBLE);
						} else {
							typeCommentView.setVisibility(View.GONE);
							ViewBuilder.hideSoftKeyboard(typeCommentView);
						}
					}
				};
				viewPager.addOnPageChangeListener(listener);
				typeCommentPager = viewPager;
				typeCommentPageListener = listener;
				// Applies the rule once for page 0 so the bar's visibility is right before any
				// swipe.
				listener.onPageSelected(0);
			}
		}

	}

	/**
	 * Asks for camera and storage permissions, and only on grant creates an empty MediaStore entry
	 * whose URI the camera writes to; the result comes back under REQUEST_CAMERA.
	 */
	private void startCameraIntent() {
		// use standard intent to capture an image
		try {
			RxPermissions.getInstance(getActivity())
                    .request(
                    android.Manifest.permission.CAMERA,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE)
					.filter(granted -> granted)
					.subscribe(granted -> {
						Intent captureIntent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// we will handle the returned data in onActivityResult
						captureIntent.putExtra("return-data", true);
						capturedImageURI = getActivity().getContentResolver().insert(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());

						captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
								capturedImageURI);
						getActivity().startActivityForResult(captureIntent, REQUEST_CAMERA);
					}, throwable -> L.e(TAG, throwable.getMessage()));

		} catch (ActivityNotFoundException anfe) {
			L.e(TAG, "", anfe);
		}
	}

	/**
	 * Any image picker can answer; the result comes back under REQUEST_GALLERY.
	 */
	private void startGalleryIntent() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		getActivity().startActivityForResult(intent, REQUEST_GALLERY);
	}

	final void postComment(final String comment) {
		// Shows a non-cancelable dialog, sends the comment in the background, then on success
		// clears the input and triggers reloads.
		new AsyncTask<Void, Void, Boolean>() {
			ProgressDialog progressDialog;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setMessage(getString(R.string.posting));
				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();

			}

			@Override
			protected Boolean doInBackground(Void... params) {
				List<NameValuePair> nameValuePairs = new ArrayList<>();
				nameValuePairs.add(new BasicNameValuePair("body", comment));

				// Latitude and longitude are added only when a recent location is known.
				Location lastKnownLocation = LocationHelper.getRecentLocation();
				if (null != lastKnownLocation) {
					nameValuePairs.add(new BasicNameValuePair("lat",
							Double.toString(lastKnownLocation.getLatitude())));
					nameValuePairs
							.add(new BasicNameValuePair("lon", Double
									.toString(lastKnownLocation.getLongitude())));
				}
				String url = buildPostCommentUrl();
				// With a picture the post is a multipart upload with the image under "image", and
				// only uploadedSuccessfully counts as success.
				if (uploadPictureUri != null) {
					MultipartPostRequest request = new MultipartPostRequest(url,
							nameValuePairs, uploadPictureUri, "image");
					MultipartPostRequest.ReturnCode returnCode = request.upload();
					if (!returnCode
							.equals(MultipartPostRequest.ReturnCode.uploadedSuccessfully)) {
						return false;
					}

				} else {
					String postCommentResponse = HttpClient.get().postRequest(url, nameValuePairs);
					// A plain post succeeds only if the response body is exactly "truetrue"; any
					// other text, or no answer, counts as failure.
					if (!"truetrue".equals(postCommentResponse)) {
						return false;
					}
				}

				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// On success, clearCommentValues runs first, then the host activity (if it takes
				// post callbacks) and this fragment are both told, through the handler.
				if (result.booleanValue()) {
					// clear typed text and selected image
					clearCommentValues();
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (getActivity() instanceof OnUserActionCommentPost)
								OnUserActionCommentPost.class.cast(getActivity())
										.onCommentPostedSuccessfully(comment);
							onCommentPostedSuccessfully(comment);
						}
					});
				} else {
					MoroToast.makeText(R.string.could_not_post, Toast.LENGTH_SHORT);
				}
				progressDialog.dismiss();
			}
		}.execute();
	}


	private void setupRecyclerView(RecyclerView recyclerView) {
		// Called on every view creation, so the user id is refreshed even when one is already
		// stored.
		fetchShortDeviceId();
		layoutManager = new LinearLayoutManager(recyclerView.getContext());
		recyclerView.setLayoutManager(layoutManager);
		String style = confMan.getValue(R.string.K_FANWALL_STYLE);
		listAdapter = new CommentsAdapter(getActivity(), style);
		View footer = LayoutInflater.from(getActivity()).inflate(R.layout.footer_progress, recyclerView, false);

		// Profile mode gets dividers and no footer; item mode gets the footer spinner row at the
		// end of the list.
		if (profileComments) {
			recyclerView.addItemDecoration(ViewBuilder.recyclerDivider());
		} else {
			listAdapter.addFooter(footer);
		}

		recyclerView.setAdapter(listAdapter);		

		// The progress view comes from the footer in both modes, so show and hide calls always
		// have a view even when the footer isn't in the list.
		progress = footer.findViewById(R.id.load_more_progress);
		footer.findViewById(R.id.space).setVisibility(View.VISIBLE);
		setupOnScrollListener();
	}

	private void setupOnScrollListener() {
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {


			// Position at the last trigger: a new page is asked for only if the list has moved
			// further down than this.
			private int topOffset;
			private int firstVisiblePosition;

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();

				// Loading more starts only when the last item is fully visible, fewer items are
				// shown than the server total, and no load is already running.
				if (lastVisibleItem < listAdapter.getItemCount() - 1
						|| comments.size() >= rowsCount
						|| isLoadingMore) {
					return;
				}
				int newTopOffset = recyclerView.getChildAt(0).getTop();
				// Counts as moving down when the first fully visible item is past the one saved at
				// the last trigger, or the top child has moved up or stayed put.
				boolean bottom = layoutManager.findFirstCompletelyVisibleItemPosition() > firstVisiblePosition
						|| newTopOffset <= topOffset;

				if(!bottom) {
					L.e("test", "not in the bottom! -> return ");
					return;
				}
				topOffset = newTopOffset;
				firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
				// End has been reached
				isLoadingMore = true;
				onLoadMore();
			}
		});
	}

	private void fetchShortDeviceId() {
		final String url = confMan.getUserAccountUrl();
		// The account reply is handled on the handler's thread; a logged-in user with a profile
		// gets the stored id, and otherwise the id resets to "0" and the preference is removed.
		DataAccess.newInstance().getFreshData(url, AppSections.USER_ACCOUNT, new OnDataReadyAdapter() {
			@Override
			public void onDataReady(final Object data) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						DataRow profile = ((UserProfileModel) data).getFirst();
						if (profile != null && Utils.isLoggedIn()) {
							deviceId = profile.getValue(R.string.K_DEVICE_ID);
							prefMan.setString(PreferenceManager.Preferences.USER_ID, deviceId);
							// Rows are rebound so getItemViewType can move the user's own comments
							// to the right-hand layout with the new id.
							if (null != listAdapter && listAdapter.getItemCount() > 0) {
								listAdapter.notifyDataSetChanged();
							}
						} else {
							deviceId = "0";
							prefMan.remove(PreferenceManager.Preferences.USER_ID);
						}

					}
				});
			}
		});
	}

    /**
     * Sends one GET per checked id, one after another, without reading the replies, then clears
     * the set; afterwards the delete icon hides and the list reloads from page 1.
     */
    private class DeleteCommentAsyncTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Void... params) {
            for (String id : commentsToDelete) {
                String url = ConfigManager.get().getCommentsDeleteUrl(id);
                HttpClient.get().makeHttpGetRequestGetString(url);
            }
            commentsToDelete.clear();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

        }

        @Override
        protected void onPostExecute(Void result) {
            progressDialog.dismiss();
            deleteButton.setVisibility(View.GONE);
            getComments(true, true);
        }
    }

	/**
	 * Positions run headers first, then the comment rows, then footers; view types are the
	 * constants below.
	 */
	public class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		public static final int TYPE_HEADER = 10001;
		public static final int TYPE_FOOTER = 10002;
		public static final int TYPE_ITEM = 10003;
		public static final int TYPE_ITEM_RIGHT = 10004;
		public static final int TYPE_PROFILE = 10005;

		/**
		 * Resolves the theme's selectable item background once, for the click feedback on comment
		 * rows.
		 */
		private final TypedValue mTypedValue = new TypedValue();
		private int mBackground;
		
		List<View> headers = new ArrayList<>();
		List<View> footers = new ArrayList<>();
		private String mStyle = "BubbleStyle";
		private List<DataRow> mValues = new ArrayList<>();
		private String commentType;

		private final LayoutInflater inflater;

		public CommentsAdapter(Context context, String style) {
			this.inflater = LayoutInflater.from(context);
			context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
			mBackground = mTypedValue.resourceId;
			mStyle = style;
		}


		/**
		 * Keeps the list reference it is given and rebinds every row.
		 */
		public void setItems(List<DataRow> items, String commentType) {
			this.commentType = commentType;
			this.mValues = items;
			notifyDataSetChanged();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view;
			switch (viewType) {
				case TYPE_HEADER:
					return new HeaderFooterViewHolder(headers.get(0));

				case TYPE_FOOTER:
					return new HeaderFooterViewHolder(footers.get(0));

				case TYPE_PROFILE:
					view = inflater.inflate(R.layout.my_comment_item, parent, false);

					return new CommentViewHolder(view);

				case TYPE_ITEM_RIGHT:
					view = inflater.inflate(R.layout.comment_item_right, parent, false);
					view.setBackgroundResource(mBackground);

					return new CommentViewHolder(view);

				case TYPE_ITEM:
				default:
					view = inflater.inflate(R.layout.comment_item, parent, false);
					view.setBackgroundResource(mBackground);

					return new CommentViewHolder(view);

			}

		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			if (position < headers.size()) {
                final View header = headers.get(position);
			} else if (position >= headers.size() + mValues.size()) {
                final View footer = footers.get(position - mValues.size() - headers.size());
			} else {
                final CommentViewHolder commentViewHolder = (CommentViewHolder) holder;
				ViewBuilder.listViewRow(commentViewHolder.mView, position);
				final DataRow row = mValues.get(position - headers.size());
				final String comment = row.getValue(R.string.K_BODY);

				// setting comment body text
				commentViewHolder.mCommentTV.setText(comment);
				commentViewHolder.mCommentTV.setVisibility(TextUtils.isEmpty(comment) ? View.GONE : View.VISIBLE);

				// The details line is the nickname, a space and the elapsed time; the nickname
				// part is bolded below.
				String userDataTxt = row.getValue(R.string.K_NICKNAME) + " "
						+ DateUtil.getTimeElapsed(row.getValue(R.string.K_CREATED));
				int totalReplies = row.getInt(R.string.K_REPLIES);
				// Holders are recycled, so the count view is emptied before a row without replies
				// is bound.
				if (commentViewHolder.mCommentCountTV != null) commentViewHolder.mCommentCountTV.setText("");
				String commentsCountTxt = "";
				int prefixSubstringLength = 0;

				// setting the number of replies
				if (totalReplies > 0) {
					commentsCountTxt = "  " + totalReplies + " " + getString(R.string.ic_content_comment);
					if (commentViewHolder.mCommentCountTV == null) {
						userDataTxt += commentsCountTxt;
						prefixSubstringLength = commentsCountTxt.length();
					} else {
						commentViewHolder.mCommentCountTV.setText(commentsCountTxt);
						commentViewHolder.mCommentCountTV.setTypeface(FontIcon.iconTypeface);
						commentViewHolder.mCommentCountTV
								.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
					}
				}

				SpannableStringBuilder commentDetailsTxt = new SpannableStringBuilder(userDataTxt);
				commentDetailsTxt.setSpan(new StyleSpan(Typeface.BOLD), 0, row.getValue(R.string.K_NICKNAME).length(),
										  Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				// When the suffix was appended, its last two characters get the icon typeface and
				// the suffix except its final character is bolded.
				if (prefixSubstringLength > 0) {
					commentDetailsTxt.setSpan(new CustomTypefaceSpan(FontIcon.iconTypeface),
											  commentDetailsTxt.length() - 2, commentDetailsTxt.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					commentDetailsTxt.setSpan(new StyleSpan(Typeface.BOLD), commentDetailsTxt.length() -
							prefixSubstringLength, commentDetailsTxt.length() - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				}

				commentViewHolder.mCommentDetailsTV.setText(commentDetailsTxt);
				commentViewHolder.mCommentDetailsTV.setTextColor(
					ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));

				// The avatar is drawn as a circle by wrapping the loaded bitmap in a rounded
				// drawable.
				Glide
					.with(getActivity())
				    .load(row.getValue(R.string.K_PROFILE_IMAGE))
				    .asBitmap()
					.centerCrop()
					.skipMemoryCache(false)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
				    .into(new BitmapImageViewTarget(commentViewHolder.mAvatarIV) {
				        @Override
				        protected void setResource(Bitmap bitmap) {
				            RoundedBitmapDrawable circularBitmapDrawable = 
				            		RoundedBitmapDrawableFactory.create(getActivity().getResources(), bitmap);
				            circularBitmapDrawable.setCircular(true);
				            commentViewHolder.mAvatarIV.setImageDrawable(circularBitmapDrawable);
				        }
				    });

				String urlString = UrlUtils.getListImageUrl(row);
				// A recycled holder may show an old picture, so the attachment view is hidden
				// whenever the row has no image URL.
				if (!TextUtils.isEmpty(urlString)) {
					commentViewHolder.mAttachmentIV.setVisibility(View.VISIBLE);
					Glide
						.with(getActivity())
						.load(urlString)
                        .centerCrop()
						.skipMemoryCache(false)
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.into(commentViewHolder.mAttachmentIV);
				} else {
					commentViewHolder.mAttachmentIV.setVisibility(View.GONE);
				}

				commentViewHolder.mCommentTV.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_TITLE_COLOR));

				// A tap opens the replies screen for this comment; in profile mode the owner id
				// comes from the row, otherwise from this fragment.
				commentViewHolder.mView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Context context = v.getContext();
						Intent intent = new Intent(context, CommentsRepliesActivity.class);
						// The type is read from the row when the fragment has none, as in profile
						// comments.
						String type = commentType;
						if (Utils.isEmpty(type))
							type = row.getValue(R.string.K_COMMENT_TYPE);
						L.d(TAG, "id=" + row.getValue(R.string.K_ID) + " commentType=" + type
								+ " itemId=" + itemId);
						intent.putExtra(CommentsListFragment.COMMENT_TYPE_KEY, type);
						intent.putExtra(CommentsListFragment.PARENT_COMMENT_KEY, row);
						intent.putExtra(CommentsListFragment.PARENT_COMMENT_ID_KEY,
							row.getValue(R.string.K_ID));
						intent.putExtra(CommentsListFragment.COMMENTS_OWNER_ID_KEY,
							profileComments ?
								row.getValue(R.string.K_ITEM_ID)
								: itemId);
						intent.putExtra("controller", controller);
						startActivity(intent);
					}
				});
				switch (getItemViewType(position)) {
					case TYPE_PROFILE:
						ViewBuilder.checkBox(commentViewHolder.mCheckBox);
						final String commentId = row.getValue(R.string.K_ID);

						// The old listener is removed before setChecked so a recycled checkbox
						// doesn't add or remove another row's id.
						commentViewHolder.mCheckBox.setOnCheckedChangeListener(null);
						commentViewHolder.mCheckBox.setChecked(
							commentsToDelete.contains(commentId));
						commentViewHolder.mCheckBox
							.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(CompoundButton buttonView,
															 boolean isChecked) {
									if (isChecked) {
										commentsToDelete.add(commentId);
										// The delete icon appears when the first id is added and
										// hides when the last one is removed.
										if (commentsToDelete.size() == 1) {
											deleteButton.setVisibility(View.VISIBLE);
										}
									} else {
										commentsToDelete.remove(commentId);
										if (commentsToDelete.size() == 0) {
											deleteButton.setVisibility(View.GONE);
										}
									}
									buttonView.setChecked(isChecked);
								}

							});
						commentViewHolder.mCommentTV
							.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR));
						break;
					default:
						((GradientDrawable) commentViewHolder.mCommentTV.getBackground()).setColor(
							ThemeManager.get().getColor(R.string.K_CONTENT_ICON_COLOR));
						commentViewHolder.mCommentTV
							.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
						break;

				}
			}
		}

		@Override
		public int getItemViewType(int position) {
			if (position < headers.size()) {
				return TYPE_HEADER;
			} else if (position >= headers.size() + mValues.size()) {
				return TYPE_FOOTER;
			} else if (profileComments) {
				return TYPE_PROFILE;
			} else {
				if (mStyle.equals("BubbleStyle")) {
					return TYPE_ITEM;
				} else {
					String itemUserId = mValues.get(position - headers.size()).getValue(
						R.string.K_DEVICE_ID);

					boolean isMe = itemUserId != null && itemUserId.equals(deviceId);
					return isMe ? TYPE_ITEM_RIGHT : TYPE_ITEM;
				}
			}
		}

		@Override
		public int getItemCount() {
			if (mValues == null)
				return 0;
			return headers.size() + mValues.size() + footers.size();
		}

		public class HeaderFooterViewHolder extends RecyclerView.ViewHolder {
			View base;

			public HeaderFooterViewHolder(View itemView) {
				super(itemView);
				base = itemView;
			}
		}

		/**
		 * A footer already present is ignored; otherwise it goes after the last row, for example
		 * at position 10 with no headers and 10 comments.
		 */
		public void addFooter(View footer) {
			if (!footers.contains(footer)) {
				footers.add(footer);
				notifyItemInserted(headers.size() + mValues.size() + footers.size() - 1);
			}
		}

		/**
		 * Looks up every view a comment layout may have; the count view is absent in some layouts
		 * and bind checks it for null, and the checkbox is used only for TYPE_PROFILE.
		 */
		public class CommentViewHolder extends RecyclerView.ViewHolder {
			public final View mView;
			public final CheckBox mCheckBox;
			public final ImageView mAvatarIV;
			public final ImageView mAttachmentIV;
			public final TextView mCommentTV;

			public final TextView mCommentDetailsTV;
			public final TextView mCommentCountTV;

			public CommentViewHolder(View view) {
				super(view);
				mView = view;
				mCheckBox = (CheckBox) view.findViewById(R.id.checkbox_delete);
				mAvatarIV = (ImageView) view.findViewById(R.id.avatar_iv);
				mAttachmentIV = (ImageView) view.findViewById(R.id.attachment_iv);
				mCommentTV = (TextView) view.findViewById(R.id.comment_tv);
				mCommentDetailsTV = (TextView) view.findViewById(R.id.comment_details_tv);
				mCommentCountTV = (TextView) view.findViewById(R.id.comment_count_tv);
				// Caps the comment width at three quarters of the screen, for example 810 pixels
				// on a screen 1080 wide.
				mCommentTV.setMaxWidth((int) (getActivity().getResources().getDisplayMetrics().widthPixels * 0.75));

				mCommentDetailsTV.setTextColor(ThemeManager.get().getColor(R.string.K_ACCENT_TEXT_COLOR));

			}

			@Override
			public String toString() {
				return super.toString() + " '" + mCommentTV.getText();
			}
		}
	}
}
