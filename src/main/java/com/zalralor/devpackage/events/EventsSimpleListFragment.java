/*
 * Shows one type of event rows in a RecyclerView and fills it either from the hosting
 * EventsListActivity's shared EventModel or, for EventModel.TYPE_MINE, from a network request
 * keyed by saved ids in preferences. Every load path hands its rows to the toursReady runnable,
 * which replaces the list, pushes it to the adapter or shows the empty view, and marks the
 * fragment initialized. Scrolling to the last fully visible row asks the activity for the next
 * page, and refreshData then appends the activity model's rows. Sorting, row clicks and the delete
 * context item all index the same tours list by adapter position.
 */
package com.zalralor.devpackage.events;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractFragment;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.FontIcon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class EventsSimpleListFragment extends AbstractFragment implements EventsSimpleListAdapter.ItemClickListener {

    public static final String TAG = EventsSimpleListFragment.class.getName();

    /**
     * Event type this list shows, read from the "type" argument in onAttach; EventModel.TYPE_MINE
     * switches loading to the saved-id request and is the only type that sort reorders.
     */
    private int type;
    private EventsSimpleListAdapter listAdapter;
    private RelativeLayout emptyView;
    /**
     * Rows backing the adapter; showTourDetail, sort and onContextItemSelected index it by adapter
     * position, so each change is followed by listAdapter.setItems(tours). toursReady replaces the
     * reference with the delivered list, while refreshData appends to it.
     */
    private List<DataRow> tours = new ArrayList<>();

    //pagination
    protected boolean isLoadingMore = false;
    /**
     * Set when a scroll reaches the last row; isLoadingMore above is raised before each page
     * request and is cleared only through setRefreshState.
     */
    protected boolean listEnd = false;

    /**
     * Comma-separated ids of the user's saved events, read from preferences by getTours for the
     * mine type and rewritten by deleteMyEvent.
     */
    private String myEventIds;

    /**
     * putSerializable boxes the int type to an Integer, which Bundle.getInt in onAttach reads
     * back; the category id goes under "mCategoryId".
     */
    public static EventsSimpleListFragment newInstance(String categoryId, int type) {

        EventsSimpleListFragment myFragment = new EventsSimpleListFragment();

        Bundle args = new Bundle();
        args.putSerializable("type", type);
        args.putSerializable("mCategoryId", categoryId);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // When extras is null, type keeps the int default 0.
        if (extras != null)
            type = extras.getInt("type");
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // allows variables to retain values across orientation changes
        setRetainInstance(true);

        super.onCreate(savedInstanceState);
    }

    /**
     * Called when the view previously created by onCreateView() has been
     * detached from the fragment. Next onDestroy() (if needed) and onDetach()
     * are called.
     */
    @Override
    public void onDestroyView() {
        // Reverses the setEnabled(true) made in onCreateView, before the view that toursReady
        // updates is released.
        toursReady.setEnabled(false);
        // The empty view belongs to this layout; a retained instance finds it again in the next one.
        emptyView = null;
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        ViewBuilder.recyclerView(recyclerView);
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(mLayoutManager);

        // The adapter must exist before getTours, because for the mine type with no saved ids
        // toursReady runs at once and calls listAdapter.setItems.
        listAdapter = new EventsSimpleListAdapter(this);
        recyclerView.setAdapter(listAdapter);

        detailController = "TourBusDetailViewController";
        commentType = "show";

        getTours();

        setupOnScrollListener(recyclerView, mLayoutManager);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // view and progress are read later by operationRunning, showEmptyView and
        // onActivityCreated, so both are assigned here before anything else uses them.
        view = inflater.inflate(R.layout.recycler_empty_view, container, false);
        progress = (RelativeLayout) view.findViewById(R.id.progress_component_large);

        // Starts with the large progress hidden; getTours shows it again while nothing has been
        // loaded.
        operationRunning(false);
        toursReady.setEnabled(true);

        return view;
    }

    public RecyclerView.Adapter getAdapter() {
        return listAdapter;
    }

//pagination BEGIN
    protected void setupOnScrollListener(RecyclerView recyclerView, final LinearLayoutManager mLayoutManager) {

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int topOffset;
            int firstVisiblePosition;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);

                // Make sure we have a layout manager
                if (mLayoutManager == null) {
                    return;
                }

                // Example: with 20 rows the load starts once index 19 is fully visible; with an
                // empty adapter the position is -1 and -1 >= -1 also holds, but the child-count
                // check below stops the request.
                int lastVisibleItem = mLayoutManager.findLastCompletelyVisibleItemPosition();

                if (lastVisibleItem >= getAdapter().getItemCount() - 1) {
                    listEnd = true;
                    // isLoadingMore keeps later scroll events from requesting the same page again
                    // until setRefreshState clears it.
                    if (!isLoadingMore) {
                        if (recyclerView.getChildCount() > 0) {
                            topOffset = recyclerView.getChildAt(0).getTop();
                            firstVisiblePosition = mLayoutManager.findFirstVisibleItemPosition();
                            isLoadingMore = true;
                            onLoadMore();
                        }
                    } else {
                        listEnd = false;
                    }
                }
            }
        });
    }

    /**
     * The argument is not read: every call clears isLoadingMore, so the next scroll to the end can
     * request another page.
     */
    public void setRefreshState(final boolean refreshEnabled) {
    	isLoadingMore = false;
    }

    /**
     * Requests the next page of tours from the hosting activity.
     */
    private void onLoadMore() {
            // Pre-increments the activity's currPage and passes the new value, so from page 1 the
            // request asks for page 2; no listener is passed, and the rows are picked up from the
            // activity's model by refreshData.
            operationRunning(true);
            ((EventsListActivity) getActivity()).getTours(++((EventsListActivity) getActivity()).currPage);
        }
//pagination END

    /**
     * @param clear - true to reset the list of contents before the update, false to append to it
     */
    void refreshData(final boolean clear) {

        // Example: with 10 rows shown and 10 rows for this type in the model, clear=false leaves
        // 20 rows and clear=true leaves 10.
        EventModel dataModel = ((EventsListActivity) getActivity()).getTourDataModel();

        //append only when there is data for this type
        if (dataModel.getToursByType(type) != null && !dataModel.getToursByType(type).isEmpty()) {

            if (clear) {
                tours.clear();
            }
            tours.addAll(dataModel.getToursByType(type));
            listAdapter.setItems(tours);
            // Only this branch hides progress, marks the list initialized and clears
            // isLoadingMore; with no rows the loading flag stays set.
            operationRunning(false);
            initialized = true;
            setRefreshState(false);

        } else {
            // Clearing swaps in a new empty list rather than emptying the old list object.
            if (clear) {
                tours = new ArrayList<>();
            }
            listAdapter.setItems(tours);
        }
    }

    /**
     * Applies a delivered row list, whether posted through handler or run directly by getTours: an
     * empty result clears the rows and shows the empty view, and any other result becomes the
     * tours list itself, not a copy.
     */
    private DataReadyRunnable toursReady = new DataReadyRunnable() {
        @Override
        public void execute() {
            if(Utils.isEmpty((List)data)){
                tours.clear();
                showEmptyView();
            }
            else {
                // Only the mine type hides an empty view shown earlier, e.g. after a deletion left
                // no ids and a later load brought rows back.
                if (type == EventModel.TYPE_MINE && emptyView != null)
                    emptyView.setVisibility(View.GONE);
                tours = (List<DataRow>) data;
            }
            operationRunning(false);
            listAdapter.setItems(tours);
            initialized = true;
        }
    };

    protected void getTours() {
        // The large progress shows only before the first load; later reloads keep the rows
        // visible.
        if(!initialized)
            progress.setVisibility(View.VISIBLE);

        // type 2 lists the user's own saved events
        if(type == EventModel.TYPE_MINE){
            // An unset preference reads as "", so a user with no saved events takes the branch
            // below.
            myEventIds = prefMan.getString(PreferenceManager.PREFERENCE_MY_EVENTS, "");

            if(Utils.isEmpty(myEventIds)){
                // Runs synchronously with null data, so the rows are cleared and the empty view is
                // shown without any request.
                toursReady.setData(null);
                toursReady.run();
            }
            else{
                serviceUrl = confMan.getMyToursUrl(myEventIds);
                // Passes this fragment as the listener, so the result arrives in onDataReady or
                // onDataError.
                DataAccess.newInstance().getFreshData(serviceUrl, AppSections.TOUR, this, null);
            }
        }
        else{
            // Without the activity's model nothing is loaded, and any progress shown above stays
            // on.
            if(((EventsListActivity)getActivity()).getTourDataModel() == null)
                return;
            // This local shadows the field; the model's list for the type goes to toursReady,
            // which then adopts it as the field.
            List<DataRow> tours = ((EventsListActivity) getActivity()).getTourDataModel().getToursByType(type);

            this.toursReady.setData(tours);
            // Posted rather than run, so the rows are applied on a later pass of the handler's
            // looper.
            handler.post(toursReady);
        }
    }

    /**
     * Reorders tours in place and re-applies it; only the mine type is sorted, and a code outside
     * the four cases leaves the list unchanged.
     */
    public void sort(final int params) {

        if (listAdapter == null || tours == null) {
            return;
        }
        if (type == EventModel.TYPE_MINE) {

            switch (params) {
                // A-Z
                case EventsListActivity.TITLE_ASC:

                    Collections.sort(tours, new Comparator<DataRow>() {
                        @Override
                        public int compare(final DataRow dataRow, final DataRow dataRow2) {
                            // The key is title (an empty title becomes ""), then city, then state,
                            // e.g. "Jazz", "Austin", "TX" gives "JazzAustinTX"; a null city or
                            // state is appended as "null", and String.compareTo is case-sensitive,
                            // so "Zoo" sorts before "apple".
                            String firstEntry = (TextUtils.isEmpty(dataRow.getValue(R.string.K_TITLE))  ? "" : dataRow.getValue(R.string.K_TITLE))    + dataRow.getValue(R.string.K_CITY)  + dataRow.getValue(R.string.K_STATE);
                            String secondEntry = (TextUtils.isEmpty(dataRow2.getValue(R.string.K_TITLE)) ? "" : dataRow2.getValue(R.string.K_TITLE))   + dataRow2.getValue(R.string.K_CITY) + dataRow2.getValue(R.string.K_STATE);
                            return firstEntry.compareTo(secondEntry);
                        }
                    });
                    listAdapter.setItems(tours);
                    break;

                // Z-A
                case EventsListActivity.TITLE_DESC:

                    Collections.sort(tours, new Comparator<DataRow>() {
                        @Override
                        public int compare(final DataRow dataRow, final DataRow dataRow2) {
                            String firstEntry = (TextUtils.isEmpty(dataRow.getValue(R.string.K_TITLE))  ? "" : dataRow.getValue(R.string.K_TITLE))    + dataRow.getValue(R.string.K_CITY)  + dataRow.getValue(R.string.K_STATE);
                            String secondEntry = (TextUtils.isEmpty(dataRow2.getValue(R.string.K_TITLE)) ? "" : dataRow2.getValue(R.string.K_TITLE))   + dataRow2.getValue(R.string.K_CITY) + dataRow2.getValue(R.string.K_STATE);
                            // Same key as A-Z with the operands swapped, which reverses the order.
                            return secondEntry.compareTo(firstEntry);
                        }
                    });
                    listAdapter.setItems(tours);
                    break;

                // date ascending
                case EventsListActivity.WHEN_ASC:

                    Collections.sort(tours, new Comparator<DataRow>() {
                        @Override
                        public int compare(final DataRow dataRow, final DataRow dataRow2) {
                            String firstEntry = dataRow.getValue(R.string.K_TIMESTAMP);
                            String secondEntry = dataRow2.getValue(R.string.K_TIMESTAMP);
                            // Timestamps are parsed by DateUtil and compared as Dates, so the
                            // order follows time rather than the timestamp text.
                            Date firstDate = DateUtil.getDateFromDateStr(firstEntry);
                            Date secondDate = DateUtil.getDateFromDateStr(secondEntry);
                            return firstDate.compareTo(secondDate);
                        }
                    });
                    listAdapter.setItems(tours);
                    break;

                // date descending
                case EventsListActivity.WHEN_DESC:

                    Collections.sort(tours, new Comparator<DataRow>() {
                        @Override
                        public int compare(final DataRow dataRow, final DataRow dataRow2) {
                            String firstEntry = dataRow.getValue(R.string.K_TIMESTAMP);
                            String secondEntry = dataRow2.getValue(R.string.K_TIMESTAMP);
                            // Parsing the second row into firstDate swaps the comparison, which
                            // puts the newest row first.
                            Date firstDate = DateUtil.getDateFromDateStr(secondEntry);
                            Date secondDate = DateUtil.getDateFromDateStr(firstEntry);
                            return firstDate.compareTo(secondDate);
                        }
                    });

                    listAdapter.setItems(tours);
                    break;

            }
        }
    }

    @Override
    public void onDataReady(final Object serviceData) {
        // The response to the request made in getTours is cast to EventModel, and its rows go
        // through toursReady like the other load paths.
        EventModel eventModel = (EventModel) serviceData;
        List<DataRow> toursList = eventModel.getData();

        toursReady.setData(toursList);
        handler.post(toursReady);
    }

    @Override
    public void onDataError(final Exception exception) {
        // The rows already shown are left as they are; only the progress is hidden.
        handler.post(hideProgress);
    }

    @Override
    public void showTourDetail(final int position) {
        // position comes from the adapter and indexes tours, so both must hold the same order.
        DataRow row = tours.get(position);
        Intent intent = new Intent(context, EventDetailActivity.class);
        intent.putExtra("title", this.title);
        intent.putExtra("guid", row.getValue(R.string.K_GUID));
        intent.putExtra("position", position);
        intent.putExtra("initiator", AppSections.TOUR);
        // The activity, not this fragment, receives the result for REQUEST_CODE_CANCEL_GOING.
        getActivity().startActivityForResult(intent, EventsListActivity.REQUEST_CODE_CANCEL_GOING);
    }

    /**
     * Looks up and styles the empty view's texts once per view; later calls only make it visible,
     * and the reset in onDestroyView makes a new view get styled again.
     */
    private void showEmptyView() {
        if(emptyView == null) {
            ThemeManager tm = ThemeManager.get();
            emptyView = (RelativeLayout) view.findViewById(R.id.container);

            int textColor = tm.getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR);

            TextView title = (TextView) view.findViewById(R.id.title);
            title.setText(getString(R.string.empty_my_events_title));
            title.setTextColor(textColor);

            TextView body = (TextView) view.findViewById(R.id.body);
            body.setText(getString(R.string.empty_my_events_body));
            body.setTextColor(textColor);

            TextView icon = (TextView) view.findViewById(R.id.icon_tv);
            icon.setText(R.string.ic_calendar);
            icon.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
            icon.setTypeface(FontIcon.iconTypeface);
        }

        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    protected String getShareType() {
        return "show";
    }

    @Override
    public boolean onContextItemSelected(final MenuItem pItem) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) pItem.getMenuInfo();

        int position = menuInfo.position;
        // menuInfo.position indexes tours, and the id is read for every menu item before the item
        // id is checked.
        String eventId = tours.get(position).getValue(R.string.K_GUID);

        // 5 is the delete item of the context menu
        if (pItem.getItemId() == 5) {
            deleteMyEvent(eventId);
        }

        // Returning false lets normal context-menu handling continue after the delete.
        return false;
    }

    public void deleteMyEvent(final String guid) {
        // Removes the whole entry from the comma-separated list, so an id that merely contains
        // guid (t10 for t1) is kept.
        List<String> ids = new ArrayList<>(Arrays.asList(myEventIds.split(",")));
        // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList before remove;
        // remove(Object) drops only the first equal entry, e.g. "a,b,c" without "b" becomes "a,c".
        ids.remove(guid);
        myEventIds = TextUtils.join(",", ids);
        // Persisting before getTours lets the reload below read the new ids.
        prefMan.setString(PreferenceManager.PREFERENCE_MY_EVENTS, myEventIds);

        if(getActivity() instanceof EventsListActivity){
            ((EventsListActivity) getActivity()).updateEventIds();
        }
        // Reloads from the network using the updated id string, now stored in myEvents.
        getTours();
    }

    /**
     * Three states: stopped hides both spinners; running before the first load shows the large
     * in-layout progress; running after it shows only the activity's indeterminate spinner, so the
     * rows stay visible.
     */
    private void operationRunning(final boolean isRunning) {
        // Returns early when detached or finishing, because the activity is used below.
        if(getActivity() == null || getActivity().isFinishing())
            return;

        if(!isRunning){
            progress.setVisibility(View.GONE);
            getActivity().setProgressBarIndeterminateVisibility(Boolean.FALSE);
        }
        else if (initialized) {
            getActivity().setProgressBarIndeterminateVisibility(Boolean.TRUE);
        }
        else
            progress.setVisibility(View.VISIBLE);
    }
}
