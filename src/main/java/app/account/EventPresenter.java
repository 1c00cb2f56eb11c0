/*
 * Flattens one game event, the current role details and the stored account tokens into a single
 * parameter map, then posts it through the event endpoint and passes the resulting Observable to
 * the inherited result handling under the tag "commitData".
 */
package app.account;

import android.text.TextUtils;

import app.sdk.net.RequestBuilder2;

import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.http.HttpClientTools;
import com.zaldenia.sdk.common.http.HttpConfig;
import com.zaldenia.sdk.common.mvp.presenter.CommonIViewPersenter;
import com.zaldenia.sdk.common.mvp.view.IView;

import java.util.HashMap;
import java.util.Map;

public class EventPresenter extends CommonIViewPersenter {

    /**
     * Created with the presenter, so it uses whatever API server URL the HTTP config returns at
     * that moment.
     */
    public EventApi eventApi = HttpClientTools.HTTP_CLIENT_TOOLS.createJsonApi(HttpConfig.HttpConfig.getApiServerUrl(),EventApi.class);

    public EventPresenter(IView baseView) {
        super(baseView);
    }


    public void reportEvent(String eventName,Map<String,Object> eventValue,
                            String serverId,String serverName,String roleName,String roleLevel,String roleId) {
        Map<String,Object> map = new HashMap<>();
        map.put("event_name",eventName);
        // Gson turns the event payload into a single JSON string, so it travels as one field
        // rather than as nested keys.
        map.put("event_value",HttpConfig.HttpConfig.getGson().toJson(eventValue));

        // An empty or null role detail becomes the literal "no"; a null serverId, for example, is
        // sent as server_id="no".
        map.put("server_id",TextUtils.isEmpty(serverId) ? "no":serverId);

        map.put("server_name",TextUtils.isEmpty(serverName) ? "no":serverName);

        map.put("role_name",TextUtils.isEmpty(roleName) ? "no":roleName);

        map.put("role_level",TextUtils.isEmpty(roleLevel) ? "no":roleLevel);

        map.put("role_id",TextUtils.isEmpty(roleId) ? "no":roleId);


        map.put("uuid", SPGameSdk.GAME_SDK.getTokenLogic().getUserUuid(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        map.put("username",SPGameSdk.GAME_SDK.getTokenLogic().getUsername(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        map.put("access_token",SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));

        // Client clock in epoch milliseconds, read when the map is built.
        map.put("time",System.currentTimeMillis());
        map.put("login_token",SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));

        commonIViewReslut(eventApi.reportEvent(RequestBuilder2.build(map)),"commitData");
    }
}
