package com.zalralor.devpackage.standings;

import com.zalralor.framework.BaseMvpView;
import com.zalralor.model.client.Table;

/**
 * The standings screen: its two tables and its progress.
 */
public interface StandingsView extends BaseMvpView {
    void setFirstTable(Table table);

    void setSecondTable(Table table);

    void setProgressVisibility(boolean visible);
}
