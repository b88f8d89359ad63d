/*
 * Sets the home layout, keeps only the config tabs that getSectionIntent can resolve, and fills a
 * GridView launcher with them, then starts the gallery task. The grid's size and colours come from
 * the config's launcher row, read through Launcher with defaults. getSectionIntent sends a tab
 * with a url to the in-app browser and otherwise to the screen SECTIONS lists for its controller.
 * The same method both filters the tabs and opens the tapped button, so the grid and the click
 * handler agree on which tabs exist. Lifecycle calls are forwarded to the gallery task.
 */
package com.zalralor.devpackage.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalralor.config.ConfigConsts;
import com.zalralor.devpackage.LinksActivity;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.WebActivity;
import com.zalralor.devpackage.attendees.AttendeesActivity;
import com.zalralor.devpackage.events.EventsListActivity;
import com.zalralor.devpackage.events.EventsSessionsListActivity;
import com.zalralor.devpackage.items.DirectoryListActivity;
import com.zalralor.devpackage.locations.LocationsListActivity;
import com.zalralor.devpackage.mailinglist.MailingListActivity;
import com.zalralor.devpackage.music.DiscographyListActivity;
import com.zalralor.devpackage.news.NewsActivity;
import com.zalralor.devpackage.recentactivity.RecentActivitiesListActivity;
import com.zalralor.devpackage.roster.RosterActivity;
import com.zalralor.devpackage.standings.StandingsActivity;
import com.zalralor.devpackage.user.UserAccountActivity;
import com.zalralor.helpers.SectionHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the home screen: the home pictures behind (HomeGalleryTask) and, at the bottom, the
 * launcher grid of the app's sections, one button per tab of the config that opens a screen (icon
 * and display name) laid out by the config's launcher data. A button opens its section's screen.
 */
public class HomeUserInterfaceTask extends HomeTaskAbstract {
    public static final String TAG = HomeUserInterfaceTask.class.getName();

    /** Tab controller → the screen that shows the section. */
    private static final Map<String, Class<? extends Activity>> SECTIONS = new HashMap<>();
    static {
        // Lookup matches the controller string exactly. A controller missing here gets no launcher
        // button unless its tab has a url, and several controllers share the directory list
        // screen.
        SECTIONS.put("FeedbackViewController", MailingListActivity.class);
        SECTIONS.put("TourBusViewController", EventsListActivity.class);
        SECTIONS.put("SessionsViewController", EventsSessionsListActivity.class);
        SECTIONS.put("AttendeesViewController", AttendeesActivity.class);
        SECTIONS.put("LocationsViewController", LocationsListActivity.class);
        SECTIONS.put("SpeakersViewController", DirectoryListActivity.class);
        SECTIONS.put("DirectoryViewController", DirectoryListActivity.class);
        SECTIONS.put("ItemsViewController", DirectoryListActivity.class);
        SECTIONS.put("DiscViewController", DiscographyListActivity.class);
        SECTIONS.put("NewsViewController", NewsActivity.class);
        SECTIONS.put("RosterPlayersViewController", RosterActivity.class);
        SECTIONS.put("StandingsViewController", StandingsActivity.class);
        SECTIONS.put("UserAccountViewController", UserAccountActivity.class);
        SECTIONS.put("RecentActivityViewController", RecentActivitiesListActivity.class);
        SECTIONS.put("LinksViewController", LinksActivity.class);
    }

    private final HomeGalleryTask galleryTask;

    public HomeUserInterfaceTask(HomeActivity activity) {
        super(activity);
        // The gallery task is built here but executed only after the launcher is laid out, at the
        // end of execute.
        galleryTask = new HomeGalleryTask(activity);
    }

    /**
     * The intent that opens a tab's section: a tab with a url shows it in the in-app browser;
     * otherwise its controller's screen, or null when the build has no screen for it.
     */
    public static Intent getSectionIntent(Context context, DataRow tab) {
        String controller = tab.getValue(ConfigConsts.TAB_CONTROLLER);
        String url = tab.getValue(R.string.K_URL);
        Intent intent;
        // A url wins over the controller, so a tab with both opens the in-app browser.
        if (!Utils.isEmpty(url)) {
            intent = new Intent(context, WebActivity.class);
            intent.putExtra("url", url);
        } else if (SECTIONS.containsKey(controller)) {
            // list or coverflow, as the config's item view default says
            intent = new Intent(context, SectionHelper.getModeUsedClass(SECTIONS.get(controller)));
        } else {
            // A null intent means the tab is left out of the launcher entirely.
            return null;
        }
        // These extras go on both kinds of intent. The category id is added only when present, so
        // the opened screen sees no extra rather than an empty string.
        intent.putExtra("title", tab.getValue(ConfigConsts.TAB_DISPLAY_NAME));
        intent.putExtra("controller", controller);
        intent.putExtra("image_url", tab.getValue(ConfigConsts.TAB_BUTTON_IMAGE_URL));
        String categoryId = tab.getValue(ConfigConsts.CATEGORY_ID);
        if (!Utils.isEmpty(categoryId)) {
            intent.putExtra("mCategoryId", categoryId);
        }
        return intent;
    }

    @Override
    public void execute() {
        activity.setContentView(R.layout.home);
        activity.findViewById(R.id.signal360_container).setVisibility(View.GONE);
        List<DataRow> tabs = new ArrayList<>();
        for (DataRow tab : confMan.getTabData()) {
            // Filtering with the same method openSection uses means every button resolves to a
            // non-null intent, so startActivity never gets null. Buttons keep the config's tab
            // order.
            if (getSectionIntent(activity, tab) != null) {
                tabs.add(tab);
            }
        }
        buildLauncher(tabs, confMan.getData(ConfigConsts.DataRows.LAUNCHER));
        galleryTask.execute();
    }

    private void buildLauncher(final List<DataRow> tabs, DataRow launcher) {
        final Launcher look = new Launcher(launcher);
        LinearLayout container = (LinearLayout) activity.findViewById(R.id.home_launcher);
        container.setBackgroundColor(look.gridBack);
        activity.findViewById(R.id.home_footer).setBackgroundColor(look.footer);

        GridView grid = (GridView) activity.findViewById(R.id.home_sections);
        grid.setNumColumns(look.columns);
        grid.setColumnWidth(Utils.pix(look.buttonWidth));
        grid.setHorizontalSpacing(Utils.pix(look.marginX));
        grid.setVerticalSpacing(Utils.pix(look.marginY));
        // Rows shown is the ceiling of tabs over columns, capped at the configured rows and at
        // least 1. With 7 tabs in 3 columns, (7+2)/3 gives 3, cut to 2 when rows is 2. With no
        // tabs there is still one row.
        int rows = Math.max(1, Math.min(look.rows, (tabs.size() + look.columns - 1) / look.columns));
        // Width spans the columns and the gaps between them: with the defaults, 3 × 96 + 2 × 8 =
        // 304 dp, converted by Utils.pix.
        grid.getLayoutParams().width = Utils.pix(look.columns * look.buttonWidth + (look.columns - 1) * look.marginX);
        // Each row counts one button plus one vertical margin, converted together, plus the top
        // padding that is already in pixels. With the defaults this is 2 × pix(104) plus the
        // padding.
        grid.getLayoutParams().height = rows * Utils.pix(look.buttonHeight + look.marginY) + grid.getPaddingTop();
        grid.setAdapter(new SectionsAdapter(tabs, look));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same filtered tabs list the adapter shows.
                openSection(tabs.get(position));
            }
        });
    }

    private void openSection(DataRow tab) {
        activity.startActivity(getSectionIntent(activity, tab));
    }

    @Override
    public void start() {
        galleryTask.start();
    }

    @Override
    public void stop() {
        galleryTask.stop();
    }

    @Override
    public void pause() {
        galleryTask.pause();
    }

    @Override
    public void resume() {
        galleryTask.resume();
    }

    @Override
    public void destroy() {
        galleryTask.destroy();
    }

    /** The launcher data of the config (sizes in dp, colours as ARGB ints), with defaults. */
    private static class Launcher {
        final int columns, rows, buttonWidth, buttonHeight, marginX, marginY, iconWidth, iconHeight;
        final int gridBack, footer, iconTextColor, buttonOverlay;
        final boolean iconText;

        Launcher(DataRow row) {
            // A missing launcher row becomes an empty DataRow, so every value below takes its
            // default.
            if (row == null) {
                row = new DataRow(0);
            }
            // Any value that is not above zero falls back, so a bad size can never give zero
            // columns in the row arithmetic of buildLauncher.
            columns = positive(row.getInt(ConfigConsts.COLUMNS), 3);
            rows = positive(row.getInt(ConfigConsts.ROWS), 2);
            buttonWidth = positive(row.getInt(ConfigConsts.BUTTON_WIDTH), 96);
            buttonHeight = positive(row.getInt(ConfigConsts.BUTTON_HEIGHT), 96);
            marginX = positive(row.getInt(ConfigConsts.BUTTON_MARGIN_X), 8);
            marginY = positive(row.getInt(ConfigConsts.BUTTON_MARGIN_Y), 8);
            iconWidth = positive(row.getInt(ConfigConsts.ICON_WIDTH), 48);
            iconHeight = positive(row.getInt(ConfigConsts.ICON_HEIGHT), 48);
            gridBack = color(row, ConfigConsts.GRID_BACK_RGBA, 0xFFF2F2F2);
            footer = color(row, ConfigConsts.FOOTER_RGBA, 0xFF1E5AA8);
            iconTextColor = color(row, ConfigConsts.TAB_ICON_TEXT_RGBA, 0xFF333333);
            buttonOverlay = color(row, ConfigConsts.TAB_BUTTON_OVERLAY_RGBA, 0x00000000);
            String text = row.getValue(ConfigConsts.ICON_TEXT);
            // Icon text shows when the key is unset or true, and is hidden only for other values.
            iconText = Utils.isEmpty(text) || Utils.isTrue(text);
        }

        private static int positive(int value, int fallback) {
            return value > 0 ? value : fallback;
        }

        private static int color(DataRow row, int keyRes, int fallback) {
            String value = row.getValue(keyRes);
            try {
                // The value is parsed as a long and then cast, so an unsigned ARGB written in
                // decimal above Integer.MAX_VALUE keeps its bits: 4294967295 becomes -1, opaque
                // white, where parseInt would fail. Text that is not a decimal number gives the
                // fallback.
                return Utils.isEmpty(value) ? fallback : (int) Long.parseLong(value.trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    private class SectionsAdapter extends BaseAdapter {
        private final List<DataRow> tabs;
        private final Launcher look;

        SectionsAdapter(List<DataRow> tabs, Launcher look) {
            this.tabs = tabs;
            this.look = look;
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public Object getItem(int position) {
            return tabs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled button is rebound field by field below, so nothing from the tab it showed
            // before is left over.
            View button = convertView != null ? convertView
                    : activity.getLayoutInflater().inflate(R.layout.home_section, parent, false);
            DataRow tab = tabs.get(position);
            button.setLayoutParams(new GridView.LayoutParams(Utils.pix(look.buttonWidth), Utils.pix(look.buttonHeight)));
            button.setBackgroundColor(look.buttonOverlay);

            ImageView icon = (ImageView) button.findViewById(R.id.section_icon);
            icon.getLayoutParams().width = Utils.pix(look.iconWidth);
            icon.getLayoutParams().height = Utils.pix(look.iconHeight);
            String iconUrl = tab.getValue(R.string.K_ICON_IMGURL);
            // With no icon url the bundled icon is shown; otherwise Glide shows that same icon
            // while the remote one loads.
            if (Utils.isEmpty(iconUrl)) {
                icon.setImageResource(R.drawable.icon);
            } else {
                Glide.with(activity).load(iconUrl).placeholder(R.drawable.icon).into(icon);
            }

            TextView name = (TextView) button.findViewById(R.id.section_name);
            name.setText(tab.getValue(ConfigConsts.TAB_DISPLAY_NAME));
            name.setTextColor(look.iconTextColor);
            // GONE rather than INVISIBLE lets the name take no room when icon text is switched
            // off.
            name.setVisibility(look.iconText ? View.VISIBLE : View.GONE);
            return button;
        }
    }
}
