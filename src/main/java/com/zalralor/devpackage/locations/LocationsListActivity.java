/*
 * Shows a list of locations, either the full set for a category or the results of a text search,
 * with an optional header image and a toolbar button that switches to the map screen. Both the
 * initial load and each search build a locations URL and hand it to DataAccess, which reports back
 * through onDataReady or onDataError. Those callbacks post one of three runnables (locationsReady,
 * empty, error) to the handler, and only the runnables touch the views and the adapter. The
 * isLoaded flag is shared between those runnables and the toggle listener, so switching to the map
 * works only after a load has finished.
 */
package com.zalralor.devpackage.locations;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.SearchViewFormatter;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

public class LocationsListActivity extends BaseActivity {
    public static final String TAG = "com.zalralor.devpackage.locations.LocationsListActivity";

    private List<DataRow> locations = new ArrayList<>();
    private RelativeLayout progress;
    private ImageView imageView;
    private LocationsRecyclerViewAdapter locationsRecyclerViewAdapter;
    /**
     * Set true once a load finishes, whether it succeeded or failed; the map toggle checks it and
     * clears it so the map screen is opened only once per load.
     */
    private Boolean isLoaded = false;
    private SearchView search;
    private String imageUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GATrackingHelper.trackScreen(GAScreen.LOCATIONS);

        // Redirects to the map screen when the configured default view is non-empty and not
        // "list", unless the intent says it came from the map, which keeps the two screens from
        // bouncing back and forth.
        if (!Utils.isEmpty(confMan.getValue(R.string.K_LOCATION_VIEW_DEFAULT))
                && !confMan.getValue(R.string.K_LOCATION_VIEW_DEFAULT).equals("list")
                && !getIntent().getBooleanExtra("fromMap", false)) {
            Intent mapIntent = new Intent(context, LocationsMapActivity.class);
            // All incoming extras are forwarded so the map screen gets the same title, category
            // and image.
            mapIntent.putExtras(getIntent().getExtras());
            startActivity(mapIntent);
            finish();
        }

        setContentView(R.layout.activity_locations_list);

        imageUrl = extras.getString("image_url");
        // Falls back to the generic locations string when no title was supplied.
        configToolBar(Utils.isEmpty(title) ? getString(R.string.locations) : title);
        addFontIconToToolBar(R.string.ic_map_style).setOnClickListener(new OnToggleClickListener());
        addFontIconToToolBar(R.string.ic_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSearchView();
            }
        });

        initAdNetwork();
        ViewBuilder.windowBackground(findViewById(R.id.window_container));
        progress = (RelativeLayout) findViewById(R.id.progress_component_large);
        progress.setVisibility(View.VISIBLE);
        imageView = (ImageView) findViewById(R.id.image_view);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycle_view);

        locationsRecyclerViewAdapter = new LocationsRecyclerViewAdapter(this);
        recyclerView.setAdapter(locationsRecyclerViewAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Starts the data request before the header image is loaded; the list stays behind the
        // visible progress view until a result runnable hides it.
        getLocations();
        loadTopImage();
    }

    /**
     * Shows and styles the toolbar search box and wires its listeners; it returns quietly if the
     * toolbar or the search view is not there.
     */
    public void setSearchView() {
        if (toolbar == null) {
            return;
        }

        search = (SearchView) toolbar.findViewById(R.id.search_view);
        if (search == null) {
            return;
        }
        search.setVisibility(View.VISIBLE);
        search.setQueryHint(getString(R.string.search));
        search.setIconified(false);

        android.view.ViewGroup.LayoutParams params = search.getLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        search.setLayoutParams(params);

        int color = ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_TITLE_COLOR);
        // Alpha 126 out of 255 gives the hint roughly half the opacity of the title colour, in the
        // same hue.
        int hintColor = Color.argb(126, Color.red(color), Color.green(color), Color.blue(color));
        int iconColor = ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_ICON_COLOR);

        new SearchViewFormatter()
                .setSearchBackGroundColorResource(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR))
                .setInsideSearchIconVisible(false)
                .setSearchTextColorResource(color)
                .setSearchHintColorResource(hintColor)
                .setSearchCloseColorResource(iconColor)
                .setSearchIconOutsideColorResource(iconColor)
                .setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
                .format(search);

        search.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus)
                    ViewBuilder.showSoftKeyboard(search);
            }
        });

        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String search_text) {
                searchLocation(search_text);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String search_text) {

                // Clearing the query reloads the unfiltered list at once, because
                // searchLocation("") passes an empty search term. Any other text is debounced:
                // each keystroke cancels the pending search and reschedules it 2000 ms later, so
                // typing "cafe" quickly sends one request for "cafe" rather than four.
                if (TextUtils.isEmpty(search_text)) {
                    searchLocation("");
                } else {
                    // we start a timer until the user stops typing
                    handler.removeCallbacks(searchRunnable);
                    searchRunnable.setData(search_text);
                    handler.postDelayed(searchRunnable, 2000);
                }

                return false;
            }
        });

        search.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the box only hides it; the list keeps whatever the last search returned.
                search.setVisibility(View.GONE);
                return false;
            }
        });

    }

    /**
     * Search results come back through the same onDataReady/onDataError callbacks as the initial
     * load.
     */
    private void searchLocation(String search_text) {
        serviceUrl = confMan.getLocationsUrl(null, null, categoryId, search_text);
        DataAccess.newInstance().getData(serviceUrl, AppSections.LOCATIONS, this);
    }

    /**
     * load the image on the top of the activity
     */
    private void loadTopImage() {

        if (!Utils.isEmpty(imageUrl)) {
            Glide.with(this).load(imageUrl).into(imageView);
        }
    }

    // ----- get locations data -------
    public void getLocations() {

        // A non-empty cached list is shown again through the handler without a new request;
        // otherwise the unfiltered list is fetched for the current category.
        if (locations == null || locations.size() == 0) {

            serviceUrl = confMan.getLocationsUrl(null, null, categoryId, null);
            DataAccess.newInstance().getData(serviceUrl, AppSections.LOCATIONS, this);

        } else {

            locationsReady.setData(locations);
            handler.post(locationsReady);

        }
    }

    /**
     * Runs for both the initial load and searches. An empty result posts the empty runnable, which
     * only hides progress and shows a toast, so the list on screen keeps its previous rows.
     */
    @Override
    public void onDataReady(Object model) {

        List<DataRow> data = ((LocationsModel) model).getData();

        locationsReady.setData(data);

        if (!data.isEmpty()) {
            handler.post(locationsReady);
        } else {
            handler.post(empty);
        }

    }

    @Override
    public void onDataError(Exception e) {
        handler.post(error);
    }

    /**
     * Unlike the other result runnables, this is a plain Runnable and has no enabled flag.
     */
    private Runnable empty = new Runnable() {
        @Override
        public void run() {
            progress.setVisibility(View.GONE);
            MoroToast.makeText(R.string.error_msg_no_app_data, Toast.LENGTH_SHORT);
        }
    };

    /**
     * Replaces the cached list with the received data, refreshes the adapter, marks the screen
     * initialized and then requests an ad, so the ad comes after the first content is shown.
     */
    private DataReadyRunnable locationsReady = new DataReadyRunnable() {
        @Override
        public void execute() {
            isLoaded = true;
            locations = (List<DataRow>) data;

            progress.setVisibility(View.GONE);

            locationsRecyclerViewAdapter.setItems(locations);
            locationsRecyclerViewAdapter.notifyDataSetChanged();

            initialized = true;
            requestAd();
        }
    };

    /**
     * On failure the cached list is cleared and the adapter is refreshed with it, so the screen
     * shows no rows instead of stale ones; isLoaded still becomes true, so the map toggle keeps
     * working.
     */
    private final StateCheckRunnable error = new StateCheckRunnable() {
        @Override
        public void execute() {
            isLoaded = true;
            progress.setVisibility(View.GONE);

            locations.clear();

            locationsRecyclerViewAdapter.setItems(locations);
            locationsRecyclerViewAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Carries the debounced query text in its data field, which onQueryTextChange sets before
     * scheduling it.
     */
    private DataReadyRunnable searchRunnable = new DataReadyRunnable() {
        @Override
        public void execute() {
            searchLocation((String) data);
        }
    };

    /**
     * Disables the posted runnables before teardown so that any still queued on the handler do not
     * update views of a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        locationsReady.setEnabled(false);
        error.setEnabled(false);
        searchRunnable.setEnabled(false);
        super.onDestroy();
    }

    // Handle toggle button
    private class OnToggleClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Ignores taps while a load is in progress; clearing the flag before starting the map
            // screen blocks a second launch from a quick double tap.
            if (!isLoaded) {
                return;
            } else {
                isLoaded = false;
            }

            Intent intent = new Intent(context, LocationsMapActivity.class);
            Bundle extras = new Bundle();
            intent.putExtras(extras);
            intent.putExtra("title", title);

            // Image URL and category are added only when present, so the map screen gets no empty
            // extras.
            if (!Utils.isEmpty(imageUrl)) {
                intent.putExtra("image_url", imageUrl);
            }

            if (!Utils.isEmpty(categoryId)) {
                intent.putExtra("mCategoryId", categoryId);
            }
            startActivity(intent);
            finish();

        }
    }

}
