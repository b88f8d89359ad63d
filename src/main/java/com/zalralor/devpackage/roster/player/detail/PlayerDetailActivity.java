/*
 * Shows one player's detail screen. launch puts the player into the intent. onCreate inflates the
 * layout, binds views, hands the bound pager and the player's id to the base detail activity, and
 * passes the player to the presenter. setPlayer, the view callback, fills a one-tab pager with the
 * info fragment, loads the player's image into the header thumbnail and sets the name as the
 * title. createPresenter stores the application's component in the inherited field that
 * injectDependencies injects through, so that component must be set before injection runs.
 */
package com.zalralor.devpackage.roster.player.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.roster.player.detail.info.PlayerInfoFragment;
import com.zalralor.framework.BaseDetailMvpActivity;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.helpers.App;
import com.zalralor.helpers.Utils;
import com.zalralor.model.client.Player;

public class PlayerDetailActivity extends BaseDetailMvpActivity<PlayerDetailView, PlayerDetailPresenter> implements PlayerDetailView{

    @BindView(R.id.viewpager)
    ViewPager viewPager;

    /**
     * The Player travels as an intent extra under the key "player". onCreate reads it back with
     * the same key, so both places must use the same key.
     */
    public static void launch(Activity activity, Player player) {
        Intent i = new Intent(activity, PlayerDetailActivity.class);
        i.putExtra("player", player);
        activity.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roster_player_detail);
        ButterKnife.bind(this);
        // The base's pager (comments, action buttons) is this screen's, and the player is the item.
        super.viewPager = viewPager;
        // Requires the intent to carry the "player" extra, as launch supplies it. The id is taken
        // before the presenter gets the same object.
        itemId = ((Player) getIntent().getExtras().get("player")).getId();

        initAppBar(false);
        setUiControlsStyle();

        presenter.setPlayer((Player)getIntent().getExtras().get("player"));
    }

    private void setupViewPager(ViewPager viewPager, Player player) {

        // Drops the pager's current child views before a new adapter is set, so a repeated
        // setPlayer starts from an empty pager.
        viewPager.removeAllViews();

        final TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());

        String title = getString(R.string.wall).toUpperCase();
        adapter.addFragment(PlayerInfoFragment.newInstance(player), title);

        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setPadding(0, 0, 0, 0);
        // Only one tab exists (the wall title over the info fragment), so the tab strip is hidden.
        // The action panel is made invisible but still takes up layout space.
        hideTabLayout();
        actionPanel.setVisibility(View.INVISIBLE);
    }

    private void setUiControlsStyle() {

    }

    @Override
    protected void injectDependencies() {
        component.inject(this);
    }

    @Override
    @NonNull
    public PlayerDetailPresenter createPresenter() {
        component = ((App)getApplicationContext()).getComponent();
        return component.playerDetailPresenter();
    }

    @Override
    public String getController() {
        return "RosterPlayersViewController";
    }

    @Override
    public void setPlayer(Player player) {
        setupViewPager(viewPager, player);

        // Stored in the inherited imageUrl field as well as loaded into the thumbnail below.
        imageUrl = player.getImage();

        // Loads the image as a bitmap and center-crops it to fill the thumbnail. Memory caching
        // and full disk caching are both used, and the placeholder from Utils is shown if loading
        // fails.
        Glide.with(this).load(imageUrl)
                .asBitmap().centerCrop().error(Utils.getPlaceholderId())
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(thumbnailIV);

        // Joins first and last name with one space, e.g. "First" and "Last" give "First Last". The
        // same string goes to the title field, the title view and the toolbar.
        String name = player.getFirstName() + " " + player.getLastName();
        title = name;
        titleTV.setText(name);
        toolbar.setTitle(name);

    }
}
