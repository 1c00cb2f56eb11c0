/*
 * Declares the HTTP endpoints as a Retrofit interface. Each method posts a Gson JsonObject as the
 * request body and returns an RxJava Observable of a Bean wrapper around the typed result.
 * Retrofit builds the request when a method is called, and with its RxJava adapter nothing is sent
 * until the Observable is subscribed to. The change-password and policy paths start with a slash,
 * so Retrofit resolves them from the host root rather than beneath any path in the base URL.
 */
package app.sdk.core.account;

import com.google.gson.JsonObject;
import com.zaldenia.sdk.bean.LoginBean;
import com.zaldenia.sdk.bean.PointsDetailBean;
import com.zaldenia.sdk.bean.PointsInviterDetailBean;
import com.zaldenia.sdk.bean.PurchasingBean;
import com.zaldenia.sdk.bean.ShopInfoBean;
import com.zaldenia.sdk.common.http.Bean;
import com.zaldenia.sdk.model.fb.ActivityBean;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

/**
 * Every body parameter is a plain JsonObject, so field names and value types are left to the
 * caller and are not checked here.
 */
public interface SdkApi {

    /**
     * Login is typed as LoginBean, while most other account calls return a raw JsonObject or an
     * untyped Object payload.
     */
    @POST("user/login")
    Observable<Bean<LoginBean>> login(@Body JsonObject json);

    //注册
    @POST("user/register")
    Observable<Bean<JsonObject>> register(@Body JsonObject body);

    /**
     * Share shares the user prefix with login but comes back as untyped JSON that the caller has
     * to read field by field.
     */
    @POST("user/share")
    Observable<Bean<JsonObject>> share(@Body JsonObject body);

    //登出
    @POST("user/logout")
    Observable<Bean<Object>> logout(@Body JsonObject body);

    //绑定邮箱
    @POST("user/bind-email")
    Observable<Bean<Object>> bindEmail(@Body JsonObject body);

    //重置密码
    @POST("user/reset-password")
    Observable<Bean<Object>> resetPassword(@Body JsonObject body);

    //修改密码
    @POST("/user/change-password")
    Observable<Bean<Object>> changePassword(@Body JsonObject body);

    //忘记密码
    @POST("user/find-password")
    Observable<Bean<Object>> findPassword(@Body JsonObject body);

    //条款
    @POST("/user/policy")
    Observable<Bean<JsonObject>> getPolicy(@Body JsonObject body);

    //邀请码
    @POST("user/invite")
    Observable<Bean<JsonObject>> invite(@Body JsonObject body);

    //绑定邀请码
    @POST("commission/bind-code")
    Observable<Bean<Object>> bindInviteCode(@Body JsonObject body);

    //点赞
    @POST("user/likes")
    Observable<Bean<JsonObject>> like(@Body JsonObject body);

    //积分流水
    @POST("commission/score-list")
    Observable<Bean<PointsDetailBean>> getScoreList(@Body JsonObject body);

    //获取好友流水
    @POST("commission/friend-list")
    Observable<Bean<PointsInviterDetailBean>> getFriendList(@Body JsonObject body);

    //兑换商品
    @POST("commission/exchange-goods")
    Observable<Bean<JsonObject>> exchangeGoods(@Body JsonObject body);


    //商品信息
    @POST("commission/shop-info")
    Observable<Bean<ShopInfoBean>> getShopInfo(@Body JsonObject body);

    //基本信息
    @POST("commission/get-info")
    Observable<Bean<JsonObject>> getInfo(@Body JsonObject body);

    //领奖
    @POST("user/get-award")
    Observable<Bean<JsonObject>> getAward(@Body JsonObject body);

    //活动列表
    @POST("user/activity-list")
    Observable<Bean<List<ActivityBean>>> getActivityList(@Body JsonObject body);

    /**
     * The receipt check and the purchase notification both use the pnotify prefix. Only
     * notifyPurchase maps its result to PurchasingBean.
     */
    @POST("pnotify/check-google-play-receipt")
    Observable<Bean<JsonObject>> checkGooglePlayReceipt(@Body JsonObject json);

    //通知支付
    @POST("pnotify/pnotify")
    Observable<Bean<PurchasingBean>> notifyPurchase(@Body JsonObject json);
}
