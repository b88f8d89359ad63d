package com.zalralor.devpackage.roster.player.detail;

import com.zalralor.framework.BaseMvpView;
import com.zalralor.model.client.Player;

/**
 * The player detail screen: shows the player in its header and tabs.
 */
public interface PlayerDetailView extends BaseMvpView {
    /**
     * The presenter calls this only while the view is attached.
     */
    void setPlayer(Player player);
}
