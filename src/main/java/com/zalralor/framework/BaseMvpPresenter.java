/*
 * Base MVP presenter that collects its Rx subscriptions in one CompositeSubscription and cancels
 * them all when the view detaches. onActivityResult is an empty hook for subclasses.
 */
package com.zalralor.framework;

import android.content.Intent;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.hannesdorfmann.mosby.mvp.MvpView;

import javax.inject.Inject;

import rx.subscriptions.CompositeSubscription;

public class BaseMvpPresenter<V extends MvpView> extends MvpBasePresenter<V> {

    protected CompositeSubscription mSubscription = new CompositeSubscription();

    @Inject
    public BaseMvpPresenter() {
    }

    @Override
    public void detachView(boolean retainInstance) {
        super.detachView(retainInstance);

        // In RxJava 1, once a CompositeSubscription is unsubscribed, any subscription added later
        // is unsubscribed at once, so this presenter can't hold new subscriptions after detaching.
        if (!mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
    }
}
