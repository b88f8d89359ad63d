/*
 * Fetches the venue list on a worker thread and hands it to the main thread through venuesReady.
 * venuesReady fills VenuesListAdapter and keeps the same rows in venues, so a tapped position maps
 * back to its row. The check-in type is read from the extras before getVenues builds the locations
 * url, and it is used again for the check-in url. A tap posts an empty form to the check-in url on
 * a second worker thread. The result is handled on the main thread: on success a toast shows and
 * the screen finishes; a null reply shows a retry message.
 */
package com.zalralor.devpackage.locations;

import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.LocationHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import org.apache.http.NameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Venue picker of the check-in (extra type, the check-in service: "foursquare"): the venues near
 * the device's last known position from the check-in locations path; a tap checks in there and
 * closes the screen.
 */
public class VenuesActivity extends BaseActivity implements VenuesListAdapter.ItemClickListener {

    public static final String TAG = VenuesActivity.class.getName();

    private String type;
    private View progress;
    private VenuesListAdapter adapter;
    private List<DataRow> venues = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_links_list);
        init();
        // Must be set before getVenues below, which builds its url from it. Without extras it
        // stays null.
        type = extras == null ? null : extras.getString("type");
        // title is filled by the base screen's init(). When it is empty, the toolbar falls back to
        // the locations string.
        configToolBar(Utils.isEmpty(title) ? getString(R.string.locations) : title);
        ViewBuilder.windowBackground(findViewById(R.id.window_container));
        progress = findViewById(R.id.progress_component_large);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        ViewBuilder.recyclerView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new VenuesListAdapter(this);
        recyclerView.setAdapter(adapter);
        getVenues();
    }

    @Override
    protected void onDestroy() {
        // Disabled before teardown because the venue reply can still be posted after the screen is
        // destroyed.
        venuesReady.setEnabled(false);
        super.onDestroy();
    }

    private void getVenues() {
        progress.setVisibility(View.VISIBLE);
        // With no recent location, null is passed in place of the lat/lon string.
        Location location = LocationHelper.getRecentLocation();
        final String url = confMan.getCheckinLocationsUrl(type, location == null ? null : LocationHelper.latLonString(location));
        ThreadFactory.newThread(new Runnable() {
            @Override
            public void run() {
                VenuesModel model = null;
                try {
                    byte[] bytes = HttpClient.get().getBinary(url);
                    // Both a null body and any exception while fetching or parsing leave model
                    // null. venuesReady then receives null data and takes its error path.
                    if (bytes != null) {
                        model = new VenuesModel(bytes);
                    }
                } catch (Exception e) {
                    L.e(TAG, "no venues at " + url, e);
                }
                // The data is set before posting, so execute on the main thread sees this thread's
                // result.
                venuesReady.setData(model);
                handler.post(venuesReady);
            }
        }, "venues").start();
    }

    private final DataReadyRunnable venuesReady = new DataReadyRunnable() {
        @Override
        public void execute() {
            // Null data means the fetch or the parse failed, so the base screen's error runnable
            // runs instead of filling the list.
            if (data == null) {
                error.run();
                return;
            }
            progress.setVisibility(View.GONE);
            // Kept in the field because showVenueDetail looks tapped positions up in it. It must
            // index the same rows the adapter shows.
            venues = ((VenuesModel) data).getData();
            adapter.setItems(venues);
            // An empty list is still a valid reply, so the screen stays open and only a short
            // notice appears.
            if (venues.isEmpty()) {
                MoroToast.makeText(R.string.error_msg_no_app_data, Toast.LENGTH_SHORT);
            }
        }
    };

    /** Checks in at the tapped venue. */
    @Override
    public void showVenueDetail(int position) {
        // When offline, no thread starts and the tap ends after the notice.
        if (!Utils.isNetworkUp()) {
            MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
            return;
        }
        // The url is resolved on the main thread before the worker starts, so the worker never
        // reads venues.
        final String url = confMan.getCheckinUrl(type, venues.get(position).getValue(VenuesModel.ID));
        progress.setVisibility(View.VISIBLE);
        ThreadFactory.newThread(new Runnable() {
            @Override
            public void run() {
                // Sends an empty parameter list, so the venue and type reach the server only
                // through the url. A null reply is treated as failure below.
                final String reply = HttpClient.get().postRequest(url, new ArrayList<NameValuePair>());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The reply can arrive after the user has left. A finishing screen gets no
                        // toast and no second finish call.
                        if (isFinishing()) {
                            return;
                        }
                        progress.setVisibility(View.GONE);
                        if (reply == null) {
                            MoroToast.makeText(R.string.error_try_again, Toast.LENGTH_SHORT);
                        } else {
                            MoroToast.makeText(R.string.checked_in, Toast.LENGTH_SHORT);
                            finish();
                        }
                    }
                });
            }
        }, "checkin").start();
    }
}
