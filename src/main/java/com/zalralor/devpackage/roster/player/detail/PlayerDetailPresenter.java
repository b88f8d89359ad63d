package com.zalralor.devpackage.roster.player.detail;

import com.zalralor.framework.BaseMvpPresenter;
import com.zalralor.model.client.Player;

import javax.inject.Inject;

/**
 * Hands the player the screen was opened with to its view.
 */
public class PlayerDetailPresenter extends BaseMvpPresenter<PlayerDetailView> {

    @Inject
    public PlayerDetailPresenter() {
    }

    /**
     * Nothing happens without an attached view. The player is not kept, so it must be set again
     * after the view attaches.
     */
    public void setPlayer(Player player) {
        if (isViewAttached()) {
            getView().setPlayer(player);
        }
    }
}
