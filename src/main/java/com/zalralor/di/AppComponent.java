package com.zalralor.di;

import com.zalralor.devpackage.events.EventsListActivity;
import com.zalralor.devpackage.events.EventsListActivity_MembersInjector;
import com.zalralor.devpackage.events.SortTypeAlertDialog;
import com.zalralor.devpackage.events.SortTypeAlertDialog_MembersInjector;
import com.zalralor.di.module.ApplicationModule;
import com.zalralor.di.module.ApplicationModule_ProvideLocalDataFactory;
import com.zalralor.di.module.ApplicationModule_ProvidePublishSubjectFactory;
import com.zalralor.di.module.ApplicationModule_ProvideRepositoryFactory;
import com.zalralor.di.module.SocialModule;
import com.zalralor.helpers.EventResult;
import com.zalralor.source.DataSource;
import com.zalralor.source.LocalDataSource;
import com.zalralor.source.NetworkDataSource;
import com.zalralor.views.MessageDialogFragment;
import com.zalralor.views.MessageDialogFragment_MembersInjector;

import javax.inject.Provider;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import rx.subjects.Subject;

/**
 * The app's singleton component over ApplicationModule and SocialModule, written by hand in the
 * form Dagger generates from the committed factories and members injectors.
 */
public final class AppComponent {
	private final Provider<Subject<EventResult, EventResult>> providePublishSubjectProvider;
	private final Provider<DataSource> provideRepositoryProvider;
	private final MembersInjector<MessageDialogFragment> messageDialogFragmentMembersInjector;
	private final MembersInjector<SortTypeAlertDialog> sortTypeAlertDialogMembersInjector;
	private final MembersInjector<EventsListActivity> eventsListActivityMembersInjector;

	public AppComponent(final ApplicationModule applicationModule, SocialModule socialModule) {
		providePublishSubjectProvider = DoubleCheck.provider(ApplicationModule_ProvidePublishSubjectFactory.create(applicationModule));
		Provider<LocalDataSource> provideLocalDataProvider = ApplicationModule_ProvideLocalDataFactory.create(applicationModule);
		Provider<NetworkDataSource> networkDataSourceProvider = NetworkDataSource::new;
		provideRepositoryProvider = ApplicationModule_ProvideRepositoryFactory.create(applicationModule, networkDataSourceProvider, provideLocalDataProvider);
		messageDialogFragmentMembersInjector = MessageDialogFragment_MembersInjector.create(providePublishSubjectProvider);
		sortTypeAlertDialogMembersInjector = SortTypeAlertDialog_MembersInjector.create(providePublishSubjectProvider);
		eventsListActivityMembersInjector = EventsListActivity_MembersInjector.create(providePublishSubjectProvider);
	}

	public void inject(MessageDialogFragment fragment) {
		messageDialogFragmentMembersInjector.injectMembers(fragment);
	}

	public void inject(SortTypeAlertDialog dialog) {
		sortTypeAlertDialogMembersInjector.injectMembers(dialog);
	}

	public void inject(EventsListActivity activity) {
		eventsListActivityMembersInjector.injectMembers(activity);
	}
}
