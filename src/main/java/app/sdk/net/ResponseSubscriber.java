/*
 * RxJava subscriber that turns a stream of Bean responses into three callbacks for subclasses.
 * Each delivered Bean is unpacked into its code, message and data. A stream error becomes onFail,
 * with a localized network-error text and code 1000. Normal completion calls onFinished, which an
 * error does not.
 */
package app.sdk.net;

import app.sdk.util.SpLog;
import app.sdk.util.report.ErrorReporter;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.http.Bean;

import rx.Subscriber;

/**
 * Rx订阅者
 */

public abstract class ResponseSubscriber<T> extends Subscriber<Bean<T>> {

    @Override
    public void onCompleted() {
        onFinished();
    }

    @Override
    public void onError(Throwable e) {
        try {
            if (e != null) {
                e.printStackTrace();
                SpLog.logArgs("onError msg: " + e.getMessage());
            }
            ErrorReporter.getInstance().report(e, "onError");
            onFail(SPGameSdk.GAME_SDK.getApplication().getApplicationContext().getString(R.string.sp_network_error), 1000);
        } catch (Exception e1) {
            // If logging or reporting throws, onFail is still called, so the subclass still hears
            // of the error.
            onFail(SPGameSdk.GAME_SDK.getApplication().getApplicationContext().getString(R.string.sp_network_error), 1000);
            e1.printStackTrace();
            SpLog.logArgs(e.toString());
        }
    }

    @Override
    public void onNext(Bean<T> response) {
        try {
            onSuccessData(response.getCode(), response.getMessage(), response.data);
        } catch (Exception e) {
            // Exceptions from onSuccessData, or from a null Bean, are logged and swallowed here,
            // so they never reach onError.
            SpLog.logArgs(e.toString());
        }
    }

    /**
     * 网络请求结束的时候回调
     */
    public abstract void onFinished();

    /**
     * 网络请求失败时回调
     */
    public abstract void onFail(String msg, int code);

    /**
     * 网络请求成功后回调
     */
    public abstract void onSuccessData(int code, String msg, T data);
}
