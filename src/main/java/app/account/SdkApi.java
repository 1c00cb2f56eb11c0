/*
 * Retrofit interface for the SDK's logout, role reporting, rebate code, init, token sync and
 * Google Play payment endpoints; each call posts a caller-built JsonObject body and returns an
 * RxJava Observable of the server's Bean wrapper, typed per endpoint as Object, JsonObject or
 * InitBean.
 */
package app.account;

import com.google.gson.JsonObject;
import com.zaldenia.sdk.bean.InitBean;
import com.zaldenia.sdk.common.http.Bean;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface SdkApi {

    @POST("user/logout")
    public Observable<Bean<Object>> logout(@Body JsonObject map);

    @POST("user/report-role-info")
    public Observable<Bean<Object>> reportRoleInfo(@Body JsonObject map);

    /**
     * 绑定返利码
     */
    @POST("commission/bind-code")
    public Observable<Bean<Object>> bindCode(@Body JsonObject map);

    /**
     * 校验 google pay订单
     */
    @POST("pnotify/check-google-play-receipt")
    public Observable<Bean<JsonObject>> checkGooglePlayReceipt(@Body JsonObject map);

    /**
     * 过滤重复登录
     */
    @POST("/user/double-login")
    public Observable<Bean<Object>> doubleLogin(@Body JsonObject map);


    /**
     * Only this endpoint decodes its reply into InitBean; the rest keep the payload as Object or a
     * raw JsonObject.
     */
    @POST("init/init")
    public Observable<Bean<InitBean>> init(@Body JsonObject map);

    /**
     * 将最新 token 传给 服务端
     */
    @POST("init/set-token")
    public Observable<Bean<Object>> setToken(@Body JsonObject map);

    /**
     * 查询 google play 支付状态
     */
    @POST("pnotify/get-state")
    public Observable<Bean<JsonObject>> getState(@Body JsonObject map);
}
