/*
 * Loads one location and fills its detail screen. onCreate reads guid, finds the views, shows the
 * spinner and asks DataAccess for the locations detail url of that guid, with the activity as
 * callback. onDataReady posts detailReady to the handler, which fills the views from the model's
 * first row. Any error posts the shared error runnable. Text fields with no value are hidden
 * through show, the link and image disappear when their url is empty, and taps dial the phone or
 * open the page in WebActivity.
 */
package com.zalralor.devpackage.locations;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.WebActivity;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

/**
 * A location's detail from the locations detail path (extra guid, the location's kId): image,
 * name, address, phone (a tap dials it), opening hours, description and its web page (opened in
 * WebActivity).
 */
public class LocationsDetailActivity extends BaseActivity {

    public static final String TAG = LocationsDetailActivity.class.getName();

    private String guid;
    private View progress;
    private ImageView image;
    private TextView titleView;
    private TextView addressView;
    private TextView phoneView;
    private TextView hoursView;
    private TextView descriptionView;
    private TextView linkView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locations_detail);
        init();
        guid = extras == null ? null : extras.getString("guid");
        // Without a title extra, the toolbar shows the locations label.
        configToolBar(Utils.isEmpty(title) ? getString(R.string.locations) : title);
        ViewBuilder.windowBackground(findViewById(R.id.window_container));
        progress = findViewById(R.id.progress_component_large);
        image = (ImageView) findViewById(R.id.image);
        titleView = (TextView) findViewById(R.id.title);
        addressView = (TextView) findViewById(R.id.sub_title);
        phoneView = (TextView) findViewById(R.id.phone);
        hoursView = (TextView) findViewById(R.id.store_hours);
        descriptionView = (TextView) findViewById(R.id.description);
        linkView = (TextView) findViewById(R.id.link);

        progress.setVisibility(View.VISIBLE);
        serviceUrl = confMan.getLocationsDetailUrl(guid);
        DataAccess.newInstance().getData(serviceUrl, AppSections.LOCATIONS_DETAIL, this);
    }

    @Override
    protected void onDestroy() {
        // Turned off before teardown, because the feed may answer after the activity is gone and
        // detailReady touches its views.
        detailReady.setEnabled(false);
        super.onDestroy();
    }

    @Override
    public void onDataReady(Object data) {
        // The data is stored on the runnable before posting, so that the views are touched only
        // when the handler runs it.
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
            // Only the first row of the model is shown.
            final DataRow location = ((LocationsModel) data).getFirst();
            progress.setVisibility(View.GONE);

            ViewBuilder.newsTitleText(titleView, location.getValue(LocationsModel.NAME));
            // The address text comes from the list adapter's helper, so the list and the detail
            // build it the same way.
            show(addressView, LocationsRecyclerViewAdapter.address(location));
            show(hoursView, location.getValue(LocationsModel.STORE_HOURS));
            show(descriptionView, Strings.convertToNonHtml(location.getValue(LocationsModel.DESCRIPTION)));

            final String phone = location.getValue(LocationsModel.PHONE);
            show(phoneView, phone);
            // The listener is set even when there is no phone. In that case show has already made
            // the view GONE, so it can't be tapped.
            phoneView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call. For example, a phone of 555 0100 becomes the uri tel:555 0100.
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
                }
            });

            final String url = location.getValue(LocationsModel.URL);
            // No url hides the link entirely, so its click listener is never reached with an empty
            // url.
            linkView.setVisibility(TextUtils.isEmpty(url) ? View.GONE : View.VISIBLE);
            linkView.setTextColor(ThemeManager.get().getColor(R.string.K_ACCENT_TEXT_COLOR));
            linkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, WebActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
            });

            String imageUrl = location.getValue(LocationsModel.IMGURL);
            // No image url hides the image view rather than leaving a blank area above the text.
            if (TextUtils.isEmpty(imageUrl)) {
                image.setVisibility(View.GONE);
            } else {
                Glide.with(LocationsDetailActivity.this).load(imageUrl).centerCrop().into(image);
            }
        }
    };

    private static void show(TextView view, String text) {
        // An empty or null text hides the view, and the text is set on it either way.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        ViewBuilder.bodyText(view, text);
    }
}
