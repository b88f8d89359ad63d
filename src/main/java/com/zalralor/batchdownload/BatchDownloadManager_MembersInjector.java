/*
 * Fills the downloadManager field of a BatchDownloadManager built elsewhere. create wraps a
 * provider, and each injectMembers call asks that provider for a DownloadManager and assigns it,
 * so the provider decides whether instances are shared or new.
 */
package com.zalralor.batchdownload;

import com.zalralor.helpers.DownloadManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Dagger members injector that sets the downloadManager field of BatchDownloadManager (written by
 * hand in the generated form).
 */
public final class BatchDownloadManager_MembersInjector implements MembersInjector<BatchDownloadManager> {
  private final Provider<DownloadManager> downloadManagerProvider;

  public BatchDownloadManager_MembersInjector(Provider<DownloadManager> downloadManagerProvider) {
    this.downloadManagerProvider = downloadManagerProvider;
  }

  public static MembersInjector<BatchDownloadManager> create(Provider<DownloadManager> downloadManagerProvider) {
    return new BatchDownloadManager_MembersInjector(downloadManagerProvider);
  }

  @Override
  public void injectMembers(BatchDownloadManager instance) {
    // A null instance is rejected before the provider is asked, so it never triggers a get().
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.downloadManager = downloadManagerProvider.get();
  }
}
