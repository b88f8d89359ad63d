/*
 * Loads one tour's detail and lets the user mark whether they are going. onCreate reads guid and
 * initiator, wires the views and calls getDetail, which asks DataAccess for a fresh copy of the
 * tours detail url. onDataReady passes the model to detailReady, which is posted on the main
 * handler and fills the views. The button's label depends on whether guid is among the
 * comma-separated ids in the myEvents preference. toggleGoing sends the request on a worker
 * thread, and only a non-null reply changes that preference and possibly the activity result.
 */
package com.zalralor.devpackage.events;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import org.apache.http.NameValuePair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A tour's (event's) detail from the tours detail path: its image, title, date, place and text,
 * and the "going" button. Going adds the tour's id to the pref myEvents (and tells the server);
 * cancelling takes it out and, when the events list opened this screen (initiator
 * AppSections.TOUR), returns RESULT_OK with the extra itemId so the list drops it from My Events.
 * Extras: title, guid, initiator (callers also pass the row's position).
 */
public class EventDetailActivity extends BaseActivity {

	public static final String TAG = EventDetailActivity.class.getName();

	private String guid;
	private String initiator;
	private View progress;
	private ImageView image;
	private TextView titleView;
	private TextView dateView;
	private TextView placeView;
	private TextView descriptionView;
	private Button goingButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_detail);
		init();
		guid = extras == null ? null : extras.getString("guid");
		initiator = extras == null ? null : extras.getString("initiator");

		configToolBar(Utils.isEmpty(title) ? getString(R.string.events) : title);
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		progress = findViewById(R.id.progress_component_large);
		image = (ImageView) findViewById(R.id.image);
		titleView = (TextView) findViewById(R.id.title);
		dateView = (TextView) findViewById(R.id.date_text);
		placeView = (TextView) findViewById(R.id.sub_title);
		descriptionView = (TextView) findViewById(R.id.description);
		goingButton = (Button) findViewById(R.id.going_button);
		goingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleGoing();
			}
		});
		getDetail();
	}

	@Override
	protected void onDestroy() {
		// detailReady is switched off before destruction, as the sessions fragment does in
		// onDestroyView, so that a detail arriving after the screen closes is not applied to its
		// views.
		detailReady.setEnabled(false);
		super.onDestroy();
	}

	private void getDetail() {
		progress.setVisibility(View.VISIBLE);
		serviceUrl = confMan.getToursDetailUrl(guid);
		DataAccess.newInstance().getFreshData(serviceUrl, AppSections.TOUR_DETAIL, this);
	}

	@Override
	public void onDataReady(Object data) {
		// The callback can run off the main thread. The model is therefore stored on the runnable,
		// and all view work is posted to the main handler.
		detailReady.setData(data);
		handler.post(detailReady);
	}

	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}

	private final DataReadyRunnable detailReady = new DataReadyRunnable() {
		@Override
		public void execute() {
			// Only the first row of the parsed model is shown.
			DataRow tour = ((EventModel) data).getFirst();
			progress.setVisibility(View.GONE);

			String title = tour.getValue(R.string.K_TITLE);
			// A tour with an empty title shows its city instead.
			ViewBuilder.newsTitleText(titleView, TextUtils.isEmpty(title) ? tour.getValue(R.string.K_CITY) : title);
			String showtime = EventModel.getShowtime(tour);
			String date = tour.getValue(R.string.K_LONGDATE);
			// With no showtime only the long date is shown. Otherwise the date and time are joined
			// with a space, for example the long date followed by "8:00 PM".
			ViewBuilder.subtitleText(dateView, TextUtils.isEmpty(showtime) ? date : Strings.build(date, " ", showtime));
			String address = tour.getValue(R.string.K_ADDRESS);
			String place = EventsSimpleListAdapter.placeOf(tour);
			// When an address is present it goes on its own line, above the place text built by
			// EventsSimpleListAdapter.placeOf.
			ViewBuilder.subtitleText(placeView, TextUtils.isEmpty(address) ? place : Strings.build(address, "\n", place));
			ViewBuilder.bodyText(descriptionView, Strings.convertToNonHtml(tour.getValue(R.string.K_DESCRIPTION)));

			String imageUrl = tour.getValue(R.string.K_FLYER_IMAGE);
			if (TextUtils.isEmpty(imageUrl)) {
				image.setVisibility(View.GONE);
			} else {
				image.setVisibility(View.VISIBLE);
				Glide.with(EventDetailActivity.this).load(imageUrl).centerCrop().into(image);
			}

			// My Events exists only where the social features are on.
			goingButton.setVisibility(confMan.isSocialEnabled() ? View.VISIBLE : View.GONE);
			showGoing();
		}
	};

	private boolean isGoing() {
		String ids = prefMan.getString(PreferenceManager.PREFERENCE_MY_EVENTS, "");
		// The stored ids are split on commas and compared whole, so guid "12" does not match a
		// stored "123". An empty preference splits into one empty string, which never equals a
		// non-empty guid.
		return Arrays.asList(ids.split(",")).contains(guid);
	}

	private void showGoing() {
		goingButton.setText(isGoing() ? R.string.cancel_going : R.string.going);
		// The style flag is the opposite of the going state: it is true when the user is not
		// going.
		ViewBuilder.buttonStyle(goingButton, !isGoing());
	}

	/**
	 * Tells the server the user goes (or no longer goes), then stores the change in myEvents.
	 */
	private void toggleGoing() {
		// With no guid there is no tour to post for, so the tap is ignored.
		if (Utils.isEmpty(guid)) {
			return;
		}
		if (!Utils.isNetworkUp()) {
			MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
			return;
		}
		// The direction is fixed before the request is sent: a tap while going cancels, and any
		// other tap adds. The reply then updates the preference in that same direction.
		final boolean cancel = isGoing();
		final String url = cancel ? confMan.getRemoveGoingUrl(guid) : confMan.getPostGoingUrl(guid);
		// The button stays disabled until the reply is handled, so repeated taps cannot send
		// overlapping requests.
		goingButton.setEnabled(false);
		ThreadFactory.newThread(new Runnable() {
			@Override
			public void run() {
				final String reply = HttpClient.get().postRequest(url, new ArrayList<NameValuePair>());
				handler.post(new Runnable() {
					@Override
					public void run() {
						// If the screen is already finishing when the reply arrives, neither the
						// button, the preference nor the result is touched.
						if (isFinishing()) {
							return;
						}
						goingButton.setEnabled(true);
						// A null reply counts as a failure: the preference and the label keep
						// their old state, and only the button comes back.
						if (reply == null) {
							MoroToast.makeText(R.string.error_try_again, Toast.LENGTH_SHORT);
							return;
						}
						if (cancel) {
							removeFromMyEvents();
						} else {
							addToMyEvents();
						}
						showGoing();
					}
				});
			}
		}, "going " + guid).start();
	}

	private void addToMyEvents() {
		String ids = prefMan.getString(PreferenceManager.PREFERENCE_MY_EVENTS, "");
		// An empty preference stores just the guid; otherwise the guid is appended after a comma,
		// so "a,b" becomes "a,b,c".
		prefMan.setString(PreferenceManager.PREFERENCE_MY_EVENTS, Utils.isEmpty(ids) ? guid : Strings.build(ids, ",", guid));
		// Setting RESULT_CANCELED replaces any RESULT_OK that an earlier cancel in this visit set.
		// The list is then not told to drop a tour the user joined again.
		setResult(RESULT_CANCELED);
	}

	/** Same rule as the list's deleteMyEvent: the whole entry guid leaves the list. */
	private void removeFromMyEvents() {
		List<String> ids = new ArrayList<>(Arrays.asList(prefMan.getString(PreferenceManager.PREFERENCE_MY_EVENTS, "").split(",")));
		// List.remove(Object) removes only the first equal entry. For example, "a,b,c" without "b"
		// is stored as "a,c".
		ids.remove(guid);
		prefMan.setString(PreferenceManager.PREFERENCE_MY_EVENTS, TextUtils.join(",", ids));
		// Only a screen opened from the events list returns itemId, so that list can drop the tour
		// from My Events.
		if (AppSections.TOUR.equals(initiator)) {
			Intent result = new Intent();
			result.putExtra("itemId", guid);
			setResult(RESULT_OK, result);
		}
	}
}
