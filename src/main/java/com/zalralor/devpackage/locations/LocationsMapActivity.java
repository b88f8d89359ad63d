/*
 * Shows location rows as clustered, icon-bearing markers on a Google map, with a toolbar search
 * and a toggle to the list screen. Once the map fragment calls back, onMapReady builds the
 * ClusterManager and either replays the rows already held or requests them. onDataReady posts
 * either locationsReady or empty to the handler. locationsReady turns each row's coordinates into
 * a point and loads the row's icon through Glide. Only when the bitmap arrives is the inflated
 * marker view drawn to a bitmap and added as a cluster item. Search results run through the same
 * path, and replace the rows and markers shown.
 */
package com.zalralor.devpackage.locations;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.helpers.App;
import com.zalralor.helpers.L;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.SearchViewFormatter;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.map.LocationsBalloonOverlayView;
import com.zalralor.models.DataRow;
import com.zalralor.views.FontIcon;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocationsMapActivity extends BaseActivity implements  OnMapReadyCallback{

    public static final String TAG = LocationsMapActivity.class.getName();

	private GoogleMap mMap;			//GoogleMap
    private ProgressBar  progressMap;
    /**
     * False while a request is pending and true once locationsReady or empty has run; the list
     * toggle does nothing while it is false.
     */
    private Boolean isLoaded = false;

    /**
     * Rows of the latest result. Each Glide callback compares its captured list with this one by
     * identity to drop stale icons, and addClusterMarker uses its size to decide when to cluster.
     */
    private List<DataRow> locations = new ArrayList<>();
    /**
     * Info-window views keyed by marker snippet text, so markers whose address text is identical
     * share one entry.
     */
    private HashMap<String, View> markerHashMap = new HashMap<>();
 
    private ClusterManager<ItemMarker> mClusterManager;
    /**
     * Markers actually added for the current rows.
     */
    private Integer markerCount = 0;
    /**
     * Rows of the current result that produce no marker, either because both coordinates are zero
     * or because reading the row threw.
     */
    private Integer notProperMarkerCnt = 0;
    /**
     * Header image URL from the intent, handed back to the list screen by the toggle.
     */
    private String imageUrl;
    private SearchView searchView;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locations_map);
		init();

		// Falls back to the generic locations title when none was supplied.
		String title = TextUtils.isEmpty(this.title) ? getString(R.string.locations) : this.title;
        configToolBar(title);
        addFontIconToToolBar(R.string.ic_list_style)
                .setOnClickListener(new OnToggleClickListener());

        progressMap = (ProgressBar)findViewById(R.id.progressBarMap);
        progressMap.setVisibility(View.GONE);

        addFontIconToToolBar(R.string.ic_search).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					setSearchView();
				}
			});


        imageUrl = getIntent().getStringExtra("image_url");

		if (mMap == null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			SupportMapFragment mapFragment = (SupportMapFragment) fragmentManager.findFragmentById(R.id.mapview);
			// Setup continues in onMapReady once the map is available.
			mapFragment.getMapAsync(this);
        }
	}

    /**
     * Reveals and themes the toolbar's search view and wires its listeners; returns quietly if the
     * toolbar or the search view is absent.
     */
    public void setSearchView() {

        if (toolbar == null)
            return;
        searchView = (SearchView)toolbar.findViewById(R.id.search_view);

        if (searchView == null)
            return;

        searchView.setVisibility(View.VISIBLE);
        searchView.setQueryHint(getString(R.string.search));
        searchView.setIconified(false);

        ViewGroup.LayoutParams params = searchView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        searchView.setLayoutParams(params);
        int textColor = ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_TITLE_COLOR);
        int iconColor = ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_ICON_COLOR);

        SearchViewFormatter searchFormatter = new SearchViewFormatter();
        // The hint uses the title color at alpha 126 of 255, roughly half opacity.
        searchFormatter.setSearchBackGroundColorResource(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR))
                .setInsideSearchIconVisible(false)
                .setSearchTextColorResource(textColor)
                .setSearchHintColorResource(Color.argb(126, Color.red(textColor), Color.green(textColor), Color.blue(textColor)))
                .setSearchCloseColorResource(iconColor)
                .setSearchIconOutsideColorResource(iconColor)
                .setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
                .format(searchView);



        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {

                if (focused) {
                    ViewBuilder.showSoftKeyboard(searchView);
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Submitting searches at once; returning false leaves the SearchView's own
                // handling in place.
                searchLocation(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Clearing the text cancels any pending search and reloads with an empty query at
                // once. Other edits restart a 2000 ms timer, so typing "ca" then "caf" within two
                // seconds searches only "caf".
                if (TextUtils.isEmpty(newText)) {
                    handler.removeCallbacks(searchRunnable);
                    searchLocation("");
                } else {
                    handler.removeCallbacks(searchRunnable);
                    searchRunnable.setData(newText);
                    handler.postDelayed(searchRunnable, 2000L);
                }
                return false;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                searchView.setVisibility(View.GONE);
                return false;
            }
        });

    }

    @Override
    protected void onDestroy() {
        // The three runnables may still be queued on the handler, so they are disabled before the
        // state they touch is cleared.
        locationsReady.setEnabled(false);
        searchRunnable.setEnabled(false);
        empty.setEnabled(false);
        if(mClusterManager != null) {
            mClusterManager.clearItems();
        }
        if(locations != null) {
            locations.clear();
        }
        markerHashMap.clear();
        super.onDestroy();
    }

    /**
     * Runs the debounced search; its data holds the query text set in onQueryTextChange.
     */
    private DataReadyRunnable searchRunnable = new DataReadyRunnable() {

		@Override
    public void execute() { searchLocation((String)data); }
    };

    /**
     * Posted for an empty result or a data error. It only ends loading and shows a toast, so any
     * markers already on the map stay.
     */
    private StateCheckRunnable empty = new StateCheckRunnable() {

        @Override
        public void execute() {

            isLoaded = true;
            progressMap.setVisibility(View.GONE);
            MoroToast.makeText(R.string.error_msg_no_app_data, Toast.LENGTH_SHORT);
        }
    };

	/**
	 * Rebuilds the whole map from the rows in data: clears markers, computes points and bounds,
	 * starts icon loads, and moves the camera to fit the valid points.
	 */
	private DataReadyRunnable locationsReady =  new DataReadyRunnable() {

    @Override
    @SuppressLint("InflateParams")
    public void execute() {

        LatLng point;
        isLoaded = true;
        locations = (List<DataRow>)data;

        LatLng firstPoint = null;
        BigDecimal bigLongitude, bigLatitude;
        int longitude, latitude;
        double lon, lat;
        // Bounds start inverted so that the first valid point sets all four values.
        double minLon = 180, maxLon = -180, minLat = 90, maxLat = -90;

        // BigDecimal.equals also compares scale, so the zero is given scale 2 to match the
        // setScale(2) values it is tested against.
        BigDecimal comparerZero = new BigDecimal(0.00).setScale(2);
        BigDecimal millionMultiplier = new BigDecimal(1000000);

        progressMap.setVisibility(View.GONE);
        // Clearing first makes a new result replace the old markers instead of adding to them.
        mMap.clear();
        mClusterManager.clearItems();
        markerHashMap.clear();
        markerCount = 0;
        notProperMarkerCnt = 0;


        for(DataRow item:locations) {
            try {
                String address = item.getValue(LocationsModel.ADDRESS).trim();
                /* Set up venues address */
                StringBuffer snippet =new StringBuffer();
                snippet.append(address).append("\n");
                snippet.append(item.getValue(LocationsModel.CITY));
                String state = item.getValue(LocationsModel.STATE);

                if (!TextUtils.isEmpty(state)){
                    snippet.append(", ").append(state).append("  ");
                }
                snippet.append(item.getValue(LocationsModel.POSTAL_CODE));

                /* If the venue has a phone number, add it to the snippet */
                String phone = item.getValue(LocationsModel.PHONE);
                if (!TextUtils.isEmpty(phone)){
                    snippet.append("\n").append(phone);
                }

                String sLon = item.getValue(LocationsModel.LON);
                String sLat = item.getValue(LocationsModel.LAT);
            /* Coordinates scaled to E6 */
                bigLongitude = new BigDecimal(sLon).multiply(millionMultiplier);
                bigLatitude = new BigDecimal(sLat).multiply(millionMultiplier);

                // A row counts as having no position only when both scaled values round to 0.00,
                // meaning both coordinates lie within 0.000000005 degrees of zero.
                if(bigLongitude.setScale(2, BigDecimal.ROUND_HALF_UP).equals(comparerZero) && bigLatitude.setScale(2, BigDecimal.ROUND_HALF_UP).equals(comparerZero)) {
                    notProperMarkerCnt ++;
                } else {
                    // intValue drops the fraction toward zero, so 12345678.9 becomes 12345678 and
                    // then 12.345678; each coordinate keeps six decimals.
                    latitude = bigLatitude.intValue();
                    lat = (double)latitude/1000000;

                    longitude = bigLongitude.intValue();
                    lon = (double)longitude/1000000;

                    point = new LatLng(lat, lon);

                    if (point.latitude > maxLat) {
                        maxLat = point.latitude;
                    }
                    if (point.latitude < minLat) {
                        minLat = point.latitude;
                    }
                    if (point.longitude > maxLon) {
                        maxLon = point.longitude;
                    }
                    if (point.longitude < minLon) {
                        minLon = point.longitude;
                    }

                    // Marks that at least one valid point exists, which gates the camera move
                    // below.
                    if (firstPoint == null) {
                        firstPoint = point;
                    }

                    final LatLng finalPoint = point;
                    final DataRow finalItem = item;
                    final StringBuffer finalSnippet = snippet;
                    // Captures the list this marker belongs to, for the staleness check in
                    // setResource.
                    final List<DataRow> finalLocations = locations;
                    // No parent is given because the view is never attached; it is only drawn into
                    // a bitmap.
                    final View markerView = LayoutInflater.from(LocationsMapActivity.this).inflate(R.layout.map_marker, null);
                    FontIcon fontIcon = (FontIcon) markerView.findViewById(R.id.marker_bg);
                    fontIcon.setTypeface(Typeface.createFromAsset(App.get().getAssets(), "fonts/iconfont.ttf"));
                    int color = ThemeManager.get().getColor(R.string.K_TAB_INACTIVE_BG_COLOR);
                    fontIcon.setTextColor(color);

                    final ImageView ivAvatar = (ImageView) markerView.findViewById(R.id.avatar);
                    String imageUrl = item.getValue(LocationsModel.ICON_IMGURL);
                    Object imgPath = imageUrl;

                    // Rows without an icon URL load the placeholder resource instead.
                    if (TextUtils.isEmpty(imageUrl)) {
                        imgPath = Utils.getPlaceholderId();
                    }
                    // The marker is added only in this callback, so markers appear as their icons
                    // finish loading and in that order. A load that fails never reaches
                    // setResource, so that row adds no marker and is not counted as skipped.
                    Glide.with(LocationsMapActivity.this).load(imgPath).asBitmap().centerCrop().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).into(new BitmapImageViewTarget(ivAvatar) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            // An icon of rows that a newer result has replaced adds no marker.
                            if (finalLocations != locations) {
                                return;
                            }
                            // Crops the loaded icon to a circle before the whole marker view is
                            // rendered.
                            RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            ivAvatar.setImageDrawable(circularBitmapDrawable);
                            setMarkerFromView(markerView, finalPoint, finalItem, finalSnippet.toString());
                        }
                    });
                }

            }catch(Exception e) {
                // A row that fails is counted as skipped, so the last marker still clusters.
                notProperMarkerCnt ++;
                L.e(TAG, "", e);
            }
        }

        // With no valid point, the camera keeps its position.
        if (firstPoint == null)
            return;

        try {
            LatLng southWest = new LatLng(minLat, minLon);
            LatLng northEast = new LatLng(maxLat, maxLon);
            // Fits all valid points with 100 px padding. newLatLngBounds throws if the map has not
            // been laid out yet, and the catch only logs that.
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(new LatLngBounds(southWest, northEast), 100);
            mMap.animateCamera(cu);

        } catch (Exception e){
            L.i(TAG, e.getMessage());
        }

    }
};

	/**
	 * Called with the loaded LocationsModel. The rows are stored on the runnable before it is
	 * posted, and an empty list shows the no-data toast instead.
	 */
	@Override
	public void onDataReady(Object result) {

		LocationsModel model = (LocationsModel) result;
		List<DataRow> items = model.getData();
		locationsReady.setData(items);

		if (!items.isEmpty()) {
			handler.post(locationsReady);
		} else {
			handler.post(empty);
		}
	}
	
	
	/**
	 * getLocations reaches locationsReady only through handler.post, while initClusterMap sets
	 * mClusterManager right here. The runnable therefore finds it set when the handler runs on
	 * this thread.
	 */
	public void onMapReady(GoogleMap map) {
		mMap = map;
        getLocations();
        initClusterMap();
	}

	/**
	 * Opens the list screen with the same category, title and header image, marks it as coming
	 * from the map, and closes this screen. isLoaded is cleared first so that a second tap cannot
	 * start another launch.
	 */
	private class OnToggleClickListener implements View.OnClickListener {

		@Override
    public void onClick(View view) {

			if (!isLoaded)
				return;

			isLoaded = false;
			Intent intent = new Intent(context, LocationsListActivity.class);
			 Bundle b = new Bundle();
			 if(!Utils.isEmpty(categoryId)) {
				 b.putString("mCategoryId", categoryId);
			 }
			 b.putBoolean("fromMap", true);
			 intent.putExtras(b);
			 intent.putExtra("title", title);
             if (!Utils.isEmpty(imageUrl)) {
                 intent.putExtra("image_url", imageUrl);
             }
            startActivity(intent);
            finish();
		}
	}

    /**
     * Measures the view with UNSPECIFIED specs so it takes its natural size, lays it out at the
     * origin and draws it into an ARGB_8888 bitmap of that size. A view that measures to zero
     * width or height makes createBitmap throw.
     */
    public static Bitmap getBitmapFromView(View view) {

        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Scales by separate factors per axis, so 200x100 to 100x100 uses 0.5 and 1.0 and may distort.
     * The input bitmap is recycled, so callers must not use bm afterwards.
     */
    private static Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {

        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizedBitmap = Bitmap.createBitmap(
                        bm, 0, 0, width, height, matrix, false);
        bm.recycle();
        return resizedBitmap;
    }

    /**
     * Routes marker clicks, info-window clicks and camera-idle events to the ClusterManager, so
     * clusters are recomputed after each pan or zoom. The my-location layer is enabled only when
     * both location permissions are granted.
     */
    private void initClusterMap() {

        mClusterManager = new ClusterManager<>(this, mMap);
        mClusterManager.setRenderer(new MyClusterRender(getApplicationContext(), mMap, mClusterManager));

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            mMap.setMyLocationEnabled(true);
        }
        mMap.getUiSettings().setCompassEnabled(false);
        mMap.setOnMarkerClickListener(mClusterManager);
        mMap.setOnInfoWindowClickListener(mClusterManager);
        mMap.setOnCameraIdleListener(mClusterManager);
        mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<ItemMarker>() {
            @Override
            public boolean onClusterClick(Cluster<ItemMarker> cluster) {
                // Zooms one whole level in on the cluster, for example from 10.4 to 11, over 300
                // ms. Returning true consumes the click.
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(cluster.getPosition(), (float) Math.floor(mMap.getCameraPosition().zoom + 1)), 300, null);
                return true;
            }
        });
        mClusterManager.setOnClusterItemInfoWindowClickListener(new ClusterManager.OnClusterItemInfoWindowClickListener<ItemMarker>() {
            @Override
            public void onClusterItemInfoWindowClick(ItemMarker item) {
                // Opens the detail screen for the tapped row's ID; a row without an ID shows the
                // dead-link toast instead.
                final String guid = item.item.getValue(LocationsModel.ID);

                if (!TextUtils.isEmpty(guid)) {
                    Intent intent = new Intent(context, LocationsDetailActivity.class);
                    intent.putExtra("guid", guid);
                    startActivity(intent);
                } else {
                    MoroToast.makeText(R.string.link_dead, Toast.LENGTH_SHORT);
                }

            }
        });

        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            // Returning null keeps the default window frame and asks getInfoContents for the
            // contents.
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {

                // The first showing for a snippet creates a balloon with the second-time flag
                // false and caches it. Any later request for that snippet reuses the cached view
                // marked as a second time.
                if (!marker.isInfoWindowShown() && !markerHashMap.containsKey(marker.getSnippet())) {
                    LocationsBalloonOverlayView balloonView = new LocationsBalloonOverlayView(LocationsMapActivity.this,
                            0, markerHashMap.containsKey(marker.getSnippet()));
                    markerHashMap.put(marker.getSnippet(), balloonView);
                    balloonView.setData(marker);
                    return balloonView;
                } else if (markerHashMap.containsKey(marker.getSnippet())) {
                    LocationsBalloonOverlayView balloonView = (LocationsBalloonOverlayView)markerHashMap.get(marker.getSnippet());
                    balloonView.setIsSecondTime(true);
                    return balloonView;
                } else {
                    LocationsBalloonOverlayView balloonView = new LocationsBalloonOverlayView(LocationsMapActivity.this, 0, false);
                    markerHashMap.put(marker.getSnippet(), balloonView);
                    balloonView.setData(marker);
                    return balloonView;
                }
            }
        });
    }

    /**
     * Sends the query as part of the locations URL for the current category; the result returns
     * through onDataReady or onDataError.
     */
    private void searchLocation(String query) {
        isLoaded = false;
        progressMap.setVisibility(View.VISIBLE);
        serviceUrl = confMan.getLocationsUrl(null, null, categoryId, query);
        DataAccess.newInstance().getData(serviceUrl, AppSections.LOCATIONS, this);
    }

    /**
     * Rows already held are redrawn without a request; otherwise all rows of the category are
     * fetched with no query.
     */
    private void getLocations(){

        isLoaded = false;
        progressMap.setVisibility(View.VISIBLE);
        if (this.locations != null && this.locations.size() != 0) {
            locationsReady.setData(locations);
            handler.post(locationsReady);
        } else {
            serviceUrl = confMan.getLocationsUrl(null, null, categoryId, null);
            DataAccess.newInstance().getData(serviceUrl, AppSections.LOCATIONS, this);
        }
    }


    private void setMarkerFromView(View view, LatLng latLng, DataRow item, String addressText) {
        addClusterMarker(latLng, item, getBitmapFromView(view), addressText);
    }

    /**
     * Because of short-circuiting, markerCount is incremented only for lists over five rows. For 8
     * rows with 1 skipped, clustering runs when the seventh marker arrives, since 7 + 1 reaches 8.
     */
    private void addClusterMarker(LatLng coord, DataRow item, Bitmap icon, String addressText) {

        ItemMarker markerItem = new ItemMarker(coord, icon, addressText, item);
        mClusterManager.addItem(markerItem);
        // Larger lists are clustered once every marker is in; small ones after each marker
        if (this.locations.size() > 5 && this.locations.size() <= ++markerCount + notProperMarkerCnt) {
            mClusterManager.cluster();
        }
        if (this.locations.size() <= 5) {
            mClusterManager.cluster();
        }
    }

    @Override
    public void onDataError(Exception exception) {
        // Any load failure is shown like an empty result.
        handler.post(empty);
    }
}
