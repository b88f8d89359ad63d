package com.zalralor.devpackage.roster;

import android.os.Bundle;

import com.zalralor.devpackage.R;
import com.zalralor.devpackage.roster.player.list.PlayersListFragment;
import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;

/**
 * The roster section (RosterPlayersViewController): the team's players under a toolbar with the
 * section's name (extra "title"). A tap on a player opens the player's detail.
 */
public class RosterActivity extends BaseActivity {
    public static final String TAG = RosterActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roster);
        toolbar = findViewById(R.id.toolbar);
        // Without a title extra, the toolbar shows the roster string.
        ViewBuilder.toolBar(toolbar, Utils.isEmpty(title) ? getString(R.string.roster) : title, R.string.ic_arrow_back, this);

        // This runs only on first creation. After a recreation the fragment manager restores the
        // list, and replacing it would throw away its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.roster_container, PlayersListFragment.newInstance())
                    .commit();
        }
    }
}
