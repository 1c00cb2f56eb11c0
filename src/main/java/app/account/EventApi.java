/*
 * Retrofit endpoint that posts an event report as a JSON body and answers through an RxJava
 * Observable.
 */
package app.account;

import com.google.gson.JsonObject;
import com.zaldenia.sdk.common.http.Bean;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface EventApi {

    @POST("user/event-report")
    public Observable<Bean<Object>> reportEvent(@Body JsonObject map);

}
