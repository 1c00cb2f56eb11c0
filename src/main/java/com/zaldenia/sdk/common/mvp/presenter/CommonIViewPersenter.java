/*
 * Runs an Observable through BasePresenter.addSubscription and forwards the ResponseSubscriber
 * callbacks to the attached IView. The caller's type string is passed along as the tag, so one
 * view can tell its requests apart.
 */
package com.zaldenia.sdk.common.mvp.presenter;

import app.sdk.net.ResponseSubscriber;
import app.sdk.util.SpLog;

import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.mvp.view.IView;
import com.zaldenia.sdk.common.util.SystemUtil;

import rx.Observable;

public abstract class CommonIViewPersenter extends BasePresenter<IView> {

    public CommonIViewPersenter(IView view) {
        super(view);
    }

    public <T> void commonIViewReslut(Observable observable, final String type) {
        SystemUtil.isWifiProxy(SPGameSdk.GAME_SDK.getApplication().getApplicationContext());
        addSubscription(observable, new ResponseSubscriber<T>() {
            @Override
            public void onSuccessData(int code, String msg, T data) {
                SpLog.logArgs("gamecode=" + code);
                // baseView is null after detachView, so callbacks that arrive after the screen is
                // destroyed are dropped.
                if (baseView != null) {
                    baseView.onSuccueesData(code, msg, data, type);
                }
            }

            @Override
            public void onFail(String error, int code) {
                if (baseView != null) {
                    baseView.failData(code, error, type);
                }
            }

            @Override
            public void onFinished() {
                if (baseView != null) {
                    baseView.onCompleted(type);
                }
            }
        });
    }
}
