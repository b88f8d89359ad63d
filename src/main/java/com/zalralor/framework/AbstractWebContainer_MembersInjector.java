/*
 * Supplies AbstractWebContainer's injected dependency. create wraps a DownloadManager Provider,
 * and injectMembers throws NullPointerException for a null instance; otherwise it assigns the
 * provider's value to the public manager field.
 */
package com.zalralor.framework;

import com.zalralor.helpers.DownloadManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AbstractWebContainer_MembersInjector
        implements MembersInjector<AbstractWebContainer> {
    private final Provider<DownloadManager> managerProvider;

    public AbstractWebContainer_MembersInjector(
            Provider<DownloadManager> managerProvider) {
        this.managerProvider = managerProvider;
    }

    public static MembersInjector<AbstractWebContainer> create(
            Provider<DownloadManager> managerProvider) {
        return new AbstractWebContainer_MembersInjector(managerProvider);
    }

    @Override
    public void injectMembers(AbstractWebContainer instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // get() is called on every injection, so whether containers share one DownloadManager
        // depends on the provider's scope.
        instance.manager = managerProvider.get();
    }
}
