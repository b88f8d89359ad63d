/*
 * Shows a player's info rows and two statistics tables as one page of the detail pager.
 * newInstance stores the player as a serializable argument, and onCreateView inflates and binds
 * the layout. onActivityCreated reads the argument back and hands it to the presenter. The view
 * callbacks then fill the screen: setPlayer adds a name/value row per info entry, and
 * setFirstTable and setSecondTable fill the regular and playoff tables. The views are bound in
 * onCreateView, which the fragment lifecycle runs before onActivityCreated.
 */
package com.zalralor.devpackage.roster.player.detail.info;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseMvpFragment;
import com.zalralor.helpers.App;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.model.client.Player;
import com.zalralor.model.client.Table;
import com.zalralor.views.TableView;

public class PlayerInfoFragment extends BaseMvpFragment<PlayerInfoView, PlayerInfoPresenter> implements PlayerInfoView {

    @BindView(R.id.player_info_container)
    LinearLayout mInfoContainer;

    @BindView(R.id.table_regular)
    TableView mTableRegular;

    @BindView(R.id.table_playoff)
    TableView mTablePlayoff;

    public static PlayerInfoFragment newInstance(Player player) {
        final PlayerInfoFragment fragment = new PlayerInfoFragment();

        final Bundle bundle = new Bundle();
        // Fragment arguments survive the fragment being recreated, so the player lives in the
        // bundle rather than a field. The key must match the one read in onActivityCreated.
        bundle.putSerializable("player", player);
        fragment.setArguments(bundle);

        return fragment;
    }

    public PlayerInfoFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.fragment_player_info, container, false);
        ButterKnife.bind(this, v);
        ViewBuilder.backgroundStyle(v);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = this.getArguments();
        // Runs after onCreateView, so the bound container and tables already exist when the player
        // reaches the presenter.
        presenter.setPlayer((Player)bundle.get("player"));
    }

    @Override
    public PlayerInfoPresenter createPresenter() {

        // Stores the application's component in the inherited field before taking the presenter
        // from it.
        component = ((App)getContext().getApplicationContext()).getComponent();

        return component.playerInfoPresenter();
    }


    @Override
    public void setPlayer(Player player) {
        for (Player.PlayerInfo info: player.getInfo()) {
            // Each info entry inflates its own row against the container without attaching it,
            // then addView appends it. Rows are only appended, never cleared here.
            final View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.item_roster_info, mInfoContainer, false);
            ((TextView) itemView.findViewById(R.id.text_name)).setText(info.getFieldName());
            ((TextView) itemView.findViewById(R.id.text_value)).setText(info.getValue());
            mInfoContainer.addView(itemView);
        }
    }

    @Override
    public void setFirstTable(Table table) {
        // The regular table gets the table's title and an adapter over its matrix; setSecondTable
        // does the same for the playoff table.
        mTableRegular.setData(table.getTitle(), new RosterPlayerStatisticsAdapter(getContext(), table.getMatrix()));
    }

    @Override
    public void setSecondTable(Table table) {
        mTablePlayoff.setData(table.getTitle(), new RosterPlayerStatisticsAdapter(getContext(), table.getMatrix()));
    }

    private String[][] getItems() {
        return new String[][] {
                { "Season","Team"   ,"GP","G",	"A",	"PTS",	"+/-",	"PIM",	"PP",	"SHG",	"SOG",	"SH%"},
                { "15-16",	"BAC"	,"22",	"02","32",	"3",	"0",	"14",	"15",	"63",	"100",	"14"},
                { "14-15",	"OSB"	,"54",	"02","42",	"66",	"11",	"4",	"67",	"1",	"93",	"32"},
                { "Total","",			"138","5",	"28",	"33",	"-9",	"74",	"109",	"3",	"56",	"34"}
        };
    }
}
