/*
 * Keeps the last login as a single JSON object. Every write mirrors it to three places: a
 * preference entry, an internal file named info, and a copy on shared storage that omits the
 * password. Reads go through readCachedJson, which prefers the preference entry and falls back to
 * the shared file, so a fallback read carries no password. The save, clear, remove and update
 * methods each read the object, change some fields and hand it to writeLoginJson, which ends by
 * calling SPGameSdk.GAME_SDK.loadData().
 */
package app.sdk.core.account.login;

import android.content.Context;
import android.text.TextUtils;

import app.sdk.util.FileUtil;
import app.sdk.util.SpPrefs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.http.HttpConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class LoginInfoStore {

    /**
     * This is the preference file name. The usernameKey entry inside it holds the whole login
     * JSON, not just a username.
     */
    public String fileName = "auto_file";
    public String usernameKey = "username";
    public String passwordKey = "password";

    /**
     * This key name is used both in the stored JSON and in the map that parseLoginInfo builds.
     */
    public static String LOGIN_TYPE_KEY = "login_type";
    public String usernameKeyField = "username_key";
    public String timeKey = "time";
    /**
     * Only the "login" type updates the remembered-email list in saveLoginInfo.
     */
    public static String[] LOGIN_TYPES = new String[]{"login", "facebook", "tourist"};

    public LoginInfoStore() {
    }

    /**
     * Maps stored field names to this class's map keys. A missing account, password or display
     * name becomes an empty string, and time is the moment of parsing rather than the stored
     * UpdateTime. Returns null when Gson yields no object.
     */
    private Map<String, Object> parseLoginInfo(String json) {
        JsonObject object = HttpConfig.HttpConfig.getGson().fromJson(json, JsonObject.class);
        if(object ==null){
            return  null;
        }
        Map<String, Object> map = new HashMap<>();
        map.put(usernameKey, object.get("LastLoginAccount") == null ? "" : object.get("LastLoginAccount").getAsString());
        map.put(passwordKey, object.get("LastLoginPassword") == null ? "" : object.get("LastLoginPassword").getAsString());
        map.put(LOGIN_TYPE_KEY, object.get(LOGIN_TYPE_KEY).getAsString());
        map.put(timeKey, System.currentTimeMillis());
        map.put(usernameKeyField, object.has(usernameKeyField) ? object.get(usernameKeyField).getAsString() : "");
        return map;
    }


    /**
     * Returns null when neither the preference entry nor the shared file holds anything.
     */
    public Map<String, Object> getLoginInfo(Context context) {
        String json = readCachedJson(context);
        if (!TextUtils.isEmpty(json)) {
            return parseLoginInfo(json);
        }
        return null;
    }

    /**
     * On an empty cache it returns a fresh empty object rather than null, so callers can add
     * properties straight away.
     */
    public JsonObject getLoginJson(Context context) {
        String cachedJson = readCachedJson(context);
        if(TextUtils.isEmpty(cachedJson)){
            return new JsonObject();
        }
        return HttpConfig.HttpConfig.getGson().fromJson(cachedJson, JsonObject.class);
    }

    /**
     * Blanks the credential fields but leaves loginData alone, so the remembered emails survive
     * this call.
     */
    public void clearLoginInfo(Context context) {
        JsonObject loginJson = getLoginJson(context);
        loginJson.addProperty("LastLoginAccount", "");
        loginJson.addProperty("LastLoginPassword", "");
        loginJson.addProperty(usernameKeyField, "");
        loginJson.addProperty(LOGIN_TYPE_KEY, "");
        loginJson.addProperty("UpdateTime", System.currentTimeMillis());
        writeLoginJson(context, loginJson);
    }

    public void saveLoginInfo(Context context, String username, String password, String loginType, String displayName) {
        String cachedJson = readCachedJson(context);
        JsonObject object = HttpConfig.HttpConfig.getGson().fromJson(cachedJson, JsonObject.class);
        // Gson gives null for an empty or missing cache, which is why a fresh object is created
        // here.
        if (object == null) {
            object = new JsonObject();
        }
        object.addProperty("LastLoginAccount", username);
        // An empty password keeps the stored one, so a later login that supplies no password does
        // not erase it.
        if(!TextUtils.isEmpty(password)){
            object.addProperty("LastLoginPassword", password);
        }
        object.addProperty(usernameKeyField, displayName);
        object.addProperty(LOGIN_TYPE_KEY, loginType);
        object.addProperty("UpdateTime",System.currentTimeMillis());

        // keeps up to three login emails, the current one first
        if(TextUtils.equals(loginType,"login")){
            JsonArray loginDataArray = object.getAsJsonArray("loginData");
            if(loginDataArray ==null){
                loginDataArray = new JsonArray();
            }
            JsonArray array = new JsonArray();
            JsonObject data = new JsonObject();
            data.addProperty("email",username);
            array.add(data);
            // The current email is placed first and earlier entries follow in their stored order.
            // For example, stored [b, a, c] with username a starts as [a], then adds b, skips a as
            // a duplicate and adds c, giving [a, b, c].
            for(int i =0;i<loginDataArray.size();i++){
                JsonObject jsonObject = loginDataArray.get(i).getAsJsonObject();
                String name = jsonObject.get("email").getAsString();

                if(!TextUtils.equals(name,username)){
                    array.add(jsonObject);
                }
                // The size is checked after each add, so the list stops at three even when the
                // stored data held more.
                if(array.size()==3){
                    break;
                }
            }
            object.add("loginData",array);
        }
        writeLoginJson(context, object);
    }

    /**
     * Clears the credentials only when username is the current account. Any other name leaves the
     * file untouched, and loginData is never changed here.
     */
    public void removeAccount(String username) {
        Context context = SPGameSdk.GAME_SDK.getApplication().getApplicationContext();
        JsonObject loginJson = getLoginJson(context);
        if(TextUtils.equals(loginJson.get("LastLoginAccount").getAsString(),username)){
            loginJson.addProperty("LastLoginAccount", "");
            loginJson.addProperty("LastLoginPassword", "");
            loginJson.addProperty(usernameKeyField, "");
            loginJson.addProperty(LOGIN_TYPE_KEY, "");
            loginJson.addProperty("UpdateTime", System.currentTimeMillis());
            writeLoginJson(context, loginJson);
        }
    }

    // reads the preferences first, then falls back to the file copy
    public String readCachedJson(Context context) {
        String json = SpPrefs.getInstance().getString(fileName, usernameKey, context);
        if (TextUtils.isEmpty(json)) {
            byte[] bytes;
            // The fallback path sits under FileUtil's root and includes the package name, so each
            // app reads its own entry.
            String cacheFile = FileUtil.getRootPath() + File.separator + "zaldenia/data/" + context.getPackageName() + "/info";
            bytes = FileUtil.readFile(context, cacheFile);
            if (bytes != null) {
                // The bytes are decoded with the platform default charset, which matches the plain
                // getBytes() calls in writeLoginJson.
                json = new String(bytes);
            }
        }
        return json;
    }

    /**
     * Drops every entry whose email matches and rewrites the object even when nothing matched.
     * Returns true when no remembered email remains, so removing the only stored email returns
     * true.
     */
    public boolean removeLoginEmail(Context context,String email){
        JsonObject loginJson = getLoginJson(context);
        if(loginJson==null) return true;
        JsonArray array = loginJson.getAsJsonArray("loginData");
        JsonArray loginData = new JsonArray();
        if(array!=null){
            for(int i = 0;i<array.size();i++){
                if(!TextUtils.equals(array.get(i).getAsJsonObject().get("email").getAsString(),email)){
                    JsonObject json = array.get(i).getAsJsonObject();
                    loginData.add(json);
                }
            }
        }
        loginJson.add("loginData",loginData);
        writeLoginJson(context,loginJson);
        return loginData.size()==0;
    }

    public void writeLoginJson(Context context, JsonObject object) {
        SpPrefs.getInstance().putValue(fileName, usernameKey, object.toString(), context);
        FileUtil.writeInternalFile(object.toString().getBytes(), "info",context);
        // the copy on shared storage, which other apps can read, goes without the password
        JsonObject shared = object.deepCopy();
        shared.remove("LastLoginPassword");
        FileUtil.writeFile(context, shared.toString().getBytes(), "zaldenia/data/" + context.getPackageName(), "info");
        // This call runs last, after all three copies have been written.
        SPGameSdk.GAME_SDK.loadData();
    }

    /**
     * Replaces only the stored password and UpdateTime. The shared-storage copy still leaves the
     * password out.
     */
    public void updatePassword(String newPassword){
        Context context = SPGameSdk.GAME_SDK.getApplication().getApplicationContext();
        JsonObject loginJson = getLoginJson(context);
        loginJson.addProperty("LastLoginPassword", newPassword);
        loginJson.addProperty("UpdateTime", System.currentTimeMillis());
        writeLoginJson(context, loginJson);
    }
}
