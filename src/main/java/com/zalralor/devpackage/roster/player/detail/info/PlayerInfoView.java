package com.zalralor.devpackage.roster.player.detail.info;

import com.zalralor.framework.BaseMvpView;
import com.zalralor.model.client.Player;
import com.zalralor.model.client.Table;

/**
 * The player's info tab: the profile rows and the two statistics tables.
 */
public interface PlayerInfoView extends BaseMvpView {
    void setPlayer(Player player);

    /**
     * These are the first and second tables the statistics give; either may never be called.
     */
    void setFirstTable(Table table);

    void setSecondTable(Table table);
}
