/*
 * Holds a view reference and an RxJava CompositeSubscription. Requests added through
 * addSubscription run on the IO scheduler and report on the Android main thread, and detachView
 * clears the view and cancels those requests together.
 */
package com.zaldenia.sdk.common.mvp.presenter;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class BasePresenter<T> implements Presenter<T> {

    public T baseView;

    public BasePresenter(T view) {
        attachView(view);
    }

    @Override
    public void attachView(T view) {
        this.baseView = view;
    }

    @Override
    public void detachView() {
        this.baseView = null;
        // Once the composite is unsubscribed, RxJava cancels anything added to it afterwards at
        // once, and addSubscription only replaces the composite when it is null.
        onUnsubscribe();
    }


    public CompositeSubscription compositeSubscription;


    public void onUnsubscribe() {
        // An empty composite is not unsubscribed, so it stays usable for later requests.
        if (compositeSubscription != null && compositeSubscription.hasSubscriptions()) {
            compositeSubscription.unsubscribe();
        }
    }

    public void clearSubscription() {
        if (compositeSubscription != null) {
            // clear() cancels the current requests but, unlike unsubscribe(), keeps the composite
            // usable for new ones.
            compositeSubscription.clear();
        }
    }


    public void addSubscription(Observable observable, Subscriber subscriber){
        if (compositeSubscription == null) {
            compositeSubscription = new CompositeSubscription();
        }
        compositeSubscription.add(observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber));
    }
}
