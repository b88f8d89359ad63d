/*
 * Lists the app's players and opens the detail screen for a tapped one. onCreateView binds the
 * views and attaches a PlayersListAdapter, with the fragment as its click listener. The presenter
 * then drives the fragment through setPlayers and setProgressVisibility. viewPlayer launches
 * PlayerDetailActivity with the chosen player. setPlayers relies on the adapter created in
 * onCreateView.
 */
package com.zalralor.devpackage.roster.player.list;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalralor.devpackage.R;
import com.zalralor.devpackage.roster.player.detail.PlayerDetailActivity;
import com.zalralor.framework.BaseMvpFragment;
import com.zalralor.helpers.App;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.model.client.Player;

import java.util.ArrayList;

public class PlayersListFragment extends BaseMvpFragment<PlayersListFragmentView, PlayersListFragmentPresenter>
        implements PlayersListFragmentView, PlayersListAdapter.ItemClickListener  {

    @BindView(R.id.layout_container)
    RelativeLayout mLayout;

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.progress_component_large)
    View mProgress;

    private PlayersListAdapter listAdapter;

    public static PlayersListFragment newInstance() {
        return new PlayersListFragment();
    }

    public PlayersListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_staff_list, container, false);
        ButterKnife.bind(this, v);

        // The background style goes on the bound container rather than on the root view that is
        // returned.
        ViewBuilder.backgroundStyle(mLayout);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is built anew on each view creation, so a recreated view starts with an
        // empty list until setPlayers runs again.
        listAdapter = new PlayersListAdapter(this);
        mRecyclerView.setAdapter(listAdapter);

        return v;
    }

    @Override
    public PlayersListFragmentPresenter createPresenter() {
        // Stores the application's component in the inherited field, then takes the presenter from
        // it.
        component = ((App)getContext().getApplicationContext()).getComponent();

        return component.playersListFragmentPresenter();
    }

    @Override
    public void viewPlayer(Player player) {
        // Opens the detail activity, which receives the tapped player as an intent extra.
        PlayerDetailActivity.launch(getActivity(), player);
    }

    @Override
    public void setPlayers(ArrayList<Player> players) {
        listAdapter.setItems(players);
    }

    @Override
    public void setProgressVisibility(boolean isVisible) {
        // GONE frees the progress view's layout space while it is hidden.
        mProgress.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }
}
