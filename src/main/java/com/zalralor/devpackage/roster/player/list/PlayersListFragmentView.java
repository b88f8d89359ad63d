package com.zalralor.devpackage.roster.player.list;

import com.zalralor.framework.BaseMvpView;
import com.zalralor.model.client.Player;

import java.util.ArrayList;

/**
 * The roster list: its players and its progress.
 */
public interface PlayersListFragmentView extends BaseMvpView {
    void setPlayers(ArrayList<Player> players);

    void setProgressVisibility(boolean visible);
}
