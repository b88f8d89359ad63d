/*
 * Supplies application-wide objects to Dagger: the Application given at construction, one shared
 * event bus for EventResult values, and data sources. The DataSource it hands out is a
 * DataRepository built from a network source and a local source.
 */
package com.zalralor.di.module;

import android.app.Application;

import com.zalralor.helpers.EventResult;
import com.zalralor.source.DataRepository;
import com.zalralor.source.DataSource;
import com.zalralor.source.LocalDataSource;
import com.zalralor.source.NetworkDataSource;

import dagger.Provides;

import javax.inject.Singleton;

import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

@dagger.Module
public class ApplicationModule {
    private final Application mApplication;

    public ApplicationModule(Application application) {
        mApplication = application;
    }

    @Provides
    @Singleton
    Subject<EventResult, EventResult> providePublishSubject() {
        // SerializedSubject lets several threads call onNext on the shared bus without breaking
        // Rx's serial-emission rule, and @Singleton keeps one bus per component.
        return new SerializedSubject<>(PublishSubject.<EventResult>create());
    }

    @Provides
    Application provideApplication() {
        return mApplication;
    }

    @Provides
    LocalDataSource provideLocalData() {
        return new LocalDataSource();
    }

    @Provides
    DataSource provideRepository(NetworkDataSource networkDataSource, LocalDataSource localDataSource) {
        return new DataRepository(networkDataSource, localDataSource);
    }
}
