/*
 * Wires the app's providers and members injectors in the constructor and exposes them through
 * inject and presenter methods. One memoized event subject is shared by the dialogs, the home
 * screen and the events list. The repository is built from local and network sources, and the
 * presenters receive it together with the Application.
 */
package com.zalralor.di;

import com.zalralor.batchdownload.BatchDownloadManager;
import com.zalralor.batchdownload.BatchDownloadManager_MembersInjector;
import com.zalralor.devpackage.events.EventsListActivity;
import com.zalralor.devpackage.events.EventsListActivity_MembersInjector;
import com.zalralor.devpackage.events.SortTypeAlertDialog;
import com.zalralor.devpackage.events.SortTypeAlertDialog_MembersInjector;
import com.zalralor.devpackage.home.HomeActivity;
import com.zalralor.devpackage.home.HomeActivity_MembersInjector;
import android.app.Application;

import com.zalralor.devpackage.roster.player.detail.PlayerDetailActivity;
import com.zalralor.devpackage.roster.player.detail.PlayerDetailPresenter;
import com.zalralor.devpackage.roster.player.detail.PlayerDetailPresenter_Factory;
import com.zalralor.devpackage.roster.player.detail.info.PlayerInfoPresenter;
import com.zalralor.devpackage.roster.player.detail.info.PlayerInfoPresenter_Factory;
import com.zalralor.devpackage.roster.player.detail.info.PlayerInfoPresenter_MembersInjector;
import com.zalralor.devpackage.roster.player.list.PlayersListFragmentPresenter;
import com.zalralor.devpackage.roster.player.list.PlayersListFragmentPresenter_Factory;
import com.zalralor.devpackage.roster.player.list.PlayersListFragmentPresenter_MembersInjector;
import com.zalralor.devpackage.standings.StandingsActivity;
import com.zalralor.devpackage.standings.StandingsPresenter;
import com.zalralor.devpackage.standings.StandingsPresenter_Factory;
import com.zalralor.devpackage.standings.StandingsPresenter_MembersInjector;
import com.zalralor.di.module.ApplicationModule;
import com.zalralor.di.module.ApplicationModule_ProvideApplicationFactory;
import com.zalralor.di.module.ApplicationModule_ProvideLocalDataFactory;
import com.zalralor.di.module.ApplicationModule_ProvidePublishSubjectFactory;
import com.zalralor.di.module.ApplicationModule_ProvideRepositoryFactory;
import com.zalralor.di.module.SocialModule;
import com.zalralor.framework.AbstractWebContainer;
import com.zalralor.framework.AbstractWebContainer_MembersInjector;
import com.zalralor.helpers.DownloadManager;
import com.zalralor.helpers.EventResult;
import com.zalralor.source.DataSource;
import com.zalralor.source.LocalDataSource;
import com.zalralor.source.NetworkDataSource;
import com.zalralor.views.MessageDialogFragment;
import com.zalralor.views.MessageDialogFragment_MembersInjector;

import javax.inject.Provider;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;
import rx.subjects.Subject;

/**
 * The app's singleton component over ApplicationModule and SocialModule, written by hand in the
 * form Dagger generates from the committed factories and members injectors.
 */
public final class AppComponent {
	/**
	 * Wrapped in DoubleCheck, so every injected class receives the same subject instance.
	 */
	private final Provider<Subject<EventResult, EventResult>> providePublishSubjectProvider;
	/**
	 * Not wrapped in DoubleCheck, so repeated gets are not memoized by this component.
	 */
	private final Provider<DataSource> provideRepositoryProvider;
	private final MembersInjector<MessageDialogFragment> messageDialogFragmentMembersInjector;
	private final MembersInjector<SortTypeAlertDialog> sortTypeAlertDialogMembersInjector;
	private final MembersInjector<HomeActivity> homeActivityMembersInjector;
	private final MembersInjector<BatchDownloadManager> batchDownloadManagerMembersInjector;
	private final MembersInjector<AbstractWebContainer> abstractWebContainerMembersInjector;
	private final Provider<PlayerDetailPresenter> playerDetailPresenterProvider;
	private final Provider<PlayerInfoPresenter> playerInfoPresenterProvider;
	private final Provider<PlayersListFragmentPresenter> playersListFragmentPresenterProvider;
	private final Provider<StandingsPresenter> standingsPresenterProvider;
	private final MembersInjector<EventsListActivity> eventsListActivityMembersInjector;

	public AppComponent(final ApplicationModule applicationModule, SocialModule socialModule) {
		// Must be built first, since four of the injectors below take it.
		providePublishSubjectProvider = DoubleCheck.provider(ApplicationModule_ProvidePublishSubjectFactory.create(applicationModule));
		Provider<LocalDataSource> provideLocalDataProvider = ApplicationModule_ProvideLocalDataFactory.create(applicationModule);
		// Each get creates a new NetworkDataSource.
		Provider<NetworkDataSource> networkDataSourceProvider = NetworkDataSource::new;
		// The repository factory takes the network and local providers together with the module.
		provideRepositoryProvider = ApplicationModule_ProvideRepositoryFactory.create(applicationModule, networkDataSourceProvider, provideLocalDataProvider);
		messageDialogFragmentMembersInjector = MessageDialogFragment_MembersInjector.create(providePublishSubjectProvider);
		sortTypeAlertDialogMembersInjector = SortTypeAlertDialog_MembersInjector.create(providePublishSubjectProvider);
		homeActivityMembersInjector = HomeActivity_MembersInjector.create(providePublishSubjectProvider);
		// Each injection gets its own DownloadManager, because this provider calls the constructor
		// on every get.
		Provider<DownloadManager> downloadManagerProvider = DownloadManager::new;
		batchDownloadManagerMembersInjector = BatchDownloadManager_MembersInjector.create(downloadManagerProvider);
		abstractWebContainerMembersInjector = AbstractWebContainer_MembersInjector.create(downloadManagerProvider);
		// Shared by the three presenter injectors below, along with the repository provider.
		Provider<Application> provideApplicationProvider = ApplicationModule_ProvideApplicationFactory.create(applicationModule);
		// PlayerDetailPresenter has no injected members of its own
		playerDetailPresenterProvider = PlayerDetailPresenter_Factory.create(MembersInjectors.<PlayerDetailPresenter>noOp());
		// Each presenter factory runs its members injector on the new presenter, which is how the
		// repository and Application reach it.
		playerInfoPresenterProvider = PlayerInfoPresenter_Factory.create(
				PlayerInfoPresenter_MembersInjector.create(provideRepositoryProvider, provideApplicationProvider));
		playersListFragmentPresenterProvider = PlayersListFragmentPresenter_Factory.create(
				PlayersListFragmentPresenter_MembersInjector.create(provideRepositoryProvider, provideApplicationProvider));
		standingsPresenterProvider = StandingsPresenter_Factory.create(
				StandingsPresenter_MembersInjector.create(provideRepositoryProvider, provideApplicationProvider));
		eventsListActivityMembersInjector = EventsListActivity_MembersInjector.create(providePublishSubjectProvider);
	}

	public void inject(MessageDialogFragment fragment) {
		messageDialogFragmentMembersInjector.injectMembers(fragment);
	}

	public void inject(SortTypeAlertDialog dialog) {
		sortTypeAlertDialogMembersInjector.injectMembers(dialog);
	}

	public void inject(HomeActivity activity) {
		homeActivityMembersInjector.injectMembers(activity);
	}

	public void inject(BatchDownloadManager manager) {
		batchDownloadManagerMembersInjector.injectMembers(manager);
	}

	public void inject(AbstractWebContainer container) {
		abstractWebContainerMembersInjector.injectMembers(container);
	}

	/**
	 * The presenter providers have no scope here, so each call returns a new presenter.
	 */
	public PlayerDetailPresenter playerDetailPresenter() {
		return playerDetailPresenterProvider.get();
	}

	public PlayerInfoPresenter playerInfoPresenter() {
		return playerInfoPresenterProvider.get();
	}

	public PlayersListFragmentPresenter playersListFragmentPresenter() {
		return playersListFragmentPresenterProvider.get();
	}

	public StandingsPresenter standingsPresenter() {
		return standingsPresenterProvider.get();
	}

	/** The player screen has no injected members of its own. */
	public void inject(PlayerDetailActivity activity) {
		// A no-op injector leaves the activity untouched; the method exists so callers can inject
		// it like the others.
		MembersInjectors.<PlayerDetailActivity>noOp().injectMembers(activity);
	}

	/** The standings screen has no injected members of its own. */
	public void inject(StandingsActivity activity) {
		MembersInjectors.<StandingsActivity>noOp().injectMembers(activity);
	}

	/**
	 * The events list receives the same shared event subject as the dialogs and the home screen.
	 */
	public void inject(EventsListActivity activity) {
		eventsListActivityMembersInjector.injectMembers(activity);
	}
}
