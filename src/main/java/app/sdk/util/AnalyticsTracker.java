/*
 * Sends named analytics events to AppsFlyer, with values given either as alternating key/value
 * strings or as a ready map. trackEvent folds the pairs into a map and passes it to
 * trackEventWithMap, which logs the event through SpLog and reports it with the application
 * context held by SPGameSdk.GAME_SDK.
 */
package app.sdk.util;

import com.appsflyer.AppsFlyerLib;
import com.zaldenia.sdk.SPGameSdk;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsTracker {

    public static void trackEvent(String eventName, String... eventValue) {
        if (eventValue == null) {
            trackEventWithMap(eventName, null);
        } else if (eventValue.length > 1) {
            HashMap<String, Object> eventValueMap = new HashMap<>();
            for (int i = 0; i < eventValue.length; i += 2) {
                String k = eventValue[i];
                String v = eventValue[i + 1];
                eventValueMap.put(k, v);
            }
            trackEventWithMap(eventName, eventValueMap);
        }
    }


    public static void trackEventWithMap(String eventName, Map<String, Object> eventValue) {
        SpLog.logObjects("AppsFlyer trackEventApp val: " + eventName + " eventValue = " + eventValue);
        AppsFlyerLib.getInstance().trackEvent(SPGameSdk.GAME_SDK.getApplication().getApplicationContext(), eventName, eventValue);
    }

}
