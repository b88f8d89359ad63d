package com.zalralor.di.module;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import rx.subjects.PublishSubject;

/**
 * Provides the bus on which the Twitter sign-in result is published.
 */
@Module
public class SocialModule {

    /**
     * One shared subject per component. A PublishSubject passes on only what is published after a
     * subscriber has joined.
     */
    @Provides
    @Singleton
    PublishSubject<Long> provideTwitterResultSubject() {
        return PublishSubject.create();
    }
}
