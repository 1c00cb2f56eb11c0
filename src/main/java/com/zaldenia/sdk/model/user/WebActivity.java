/*
 * Shows a web page in a WebView, with the URL and title taken from the launching Bundle, and
 * exposes this activity to the page's script under the name androidUtils. Through that bridge the
 * page can run a network request whose reply comes back to its netback() function. It can also
 * open a one-photo picker whose choice returns Base64-encoded to its image() function, read app,
 * game, user and role identifiers as JSON, and close the screen. Links on the starting URL's host
 * load in place, and any other host is handed to an outside app.
 */
package com.zaldenia.sdk.model.user;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.sdk.util.AppManager;
import app.sdk.util.BitmapBase64Codec;
import app.sdk.util.SpLog;
import sdk.core.lib.module.network.StringCallback;
import sdk.core.lib.module.network.NetRequest;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.http.HttpConfig;
import com.zaldenia.sdk.common.manager.ConfigManager;
import com.zaldenia.sdk.common.mvp.activity.CommonActivity;
import com.zaldenia.sdk.model.CommonPresenter;

import java.util.ArrayList;

public class WebActivity extends CommonActivity<CommonPresenter> {
    public WebView webView;
    public String url;
    public TextView titleView;

    /**
     * Static accessor used from callbacks to reach the WebView field.
     */
    public static WebView getWebView(WebActivity webActivity) {
        return webActivity.webView;
    }

    /**
     * Tags the picker launch so onActivityResult can tell its result apart.
     */
    public static final int REQUEST_CODE_PHOTO_PICKER = 1;


    @Override
    public void baseInit() {
        // Requires the "bundle" extra with "url" and "title". A missing bundle throws at the next
        // line.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        url = bundle.getString("url");
        titleView = findViewById(R.id.title);
        titleView.setText(bundle.getString("title"));
        webView = findViewById(R.id.web);
        // fl_back's click is handled in onClick below, which finishes the activity.
        setListener(findViewById(R.id.fl_back));
        webView.getSettings().setJavaScriptEnabled(true);

        // Page script calls this object as androidUtils. Only the @JavascriptInterface methods are
        // reachable from it.
        webView.addJavascriptInterface(this,"androidUtils");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // With the wide viewport on, overview mode starts the page zoomed out to fit its width.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
        // Both clients are set before loading, so even the first navigation passes through the
        // host check.
        webView.loadUrl(url);
    }
    @JavascriptInterface
    public void checkNet(String path){

        // The page's path is passed to NetRequest unchanged, with no parameters.
        NetRequest request=new NetRequest(path, null, new StringCallback() {
                    @Override
                    public void onResponse(String textData) {
                        SpLog.logArgs("textData="+textData);
                        // Hand the response back to the page's netback() handler as data: JSON as
                        // its value, any other text as a string, never as script
                        JsonElement reply;
                        try {
                            // For example, a reply of {"code":0} reaches the page as an object.
                            // Text such as a b fails to parse, so it is wrapped and sent as the
                            // string "a b".
                            reply = JsonParser.parseString(textData);
                        } catch (JsonParseException e) {
                            reply = new JsonPrimitive(textData);
                        }
                        // A null callback means the page's return value from netback is ignored.
                        getWebView(WebActivity.this).evaluateJavascript("netback("+HttpConfig.HttpConfig.getGson().toJson(reply)+")", null);
                    }
                }
        );
        request.execute();
    }

    /**
     * The extra key that getSelectedPhotos reads from the picker's result Intent.
     */
    public static final String EXTRA_SELECTED_PHOTOS = "EXTRA_SELECTED_PHOTOS";

    public WebViewClient webViewClient = new WebViewClient() {
        // The bridge serves the intended site only: a page of another host opens outside
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String target) {
            // Only hosts are compared, not scheme or path. For example, a link on the starting
            // URL's host returns false and loads here, while one on another host is sent out.
            // TextUtils.equals treats two null hosts as equal.
            if (TextUtils.equals(Uri.parse(target).getHost(), Uri.parse(url).getHost())) {
                return false;
            }
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(target)));
            } catch (ActivityNotFoundException e) {
                // no app opens it: the page stays
            }
            // Returning true stops the WebView from loading the target itself, even when no app
            // could open it.
            return true;
        }
    };
    /**
     * Both overrides only defer to the default, so no progress is shown and the title bar keeps
     * the bundle's title.
     */
    public WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    };

    @Override
    public Object getLayoutViewId() {
        return R.layout.web_view;
    }

    @JavascriptInterface
    public void onSuccess(String result) {
        // The result string is ignored. Any call closes the screen.
        AppManager.getInstance().finishActivity(this);
    }
    @JavascriptInterface
    public void openPic(){
        // The picker allows a single photo. Its result comes back to onActivityResult under
        // REQUEST_CODE_PHOTO_PICKER.
        startActivityForResult(new BGAPhotoPickerActivity.IntentBuilder(this).cameraFileDir(null).maxChooseCount(1).selectedPhotos(null).pauseOnScroll(false).build(), REQUEST_CODE_PHOTO_PICKER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or an empty selection, sends nothing to the page.
        if (resultCode == RESULT_OK){
            if (requestCode == REQUEST_CODE_PHOTO_PICKER){
                ArrayList<String> selectedPhotos=getSelectedPhotos(data);
                if (selectedPhotos!=null && !selectedPhotos.isEmpty()){
                    SpLog.logArgs("ephotos="+selectedPhotos.get(0));


                    // Send the picked image to the page as Base64
                    final String base64= BitmapBase64Codec.toBase64(BitmapFactory.decodeFile(selectedPhotos.get(0)));
                    SpLog.logArgs(base64);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // toJson quotes and escapes the Base64 text, so the page receives it
                            // as one string literal, as in image("<data>").
                            getWebView(WebActivity.this).loadUrl("javascript:image("+HttpConfig.HttpConfig.getGson().toJson(base64)+")");
                        }
                    });
                }

            }
        }
    }

    /**
     * Returns null when the extra is absent. The caller checks for that before reading the first
     * photo.
     */
    public static ArrayList<String> getSelectedPhotos(Intent intent) {
        return intent.getStringArrayListExtra(EXTRA_SELECTED_PHOTOS);
    }
    /**
     * Returns the JSON text straight to the calling script. When no role info exists the four role
     * keys are empty strings, so the page always receives the same seven keys.
     */
    @JavascriptInterface
    public String getInfo(){
        JsonObject obj=new JsonObject();
        obj.addProperty("appId", ConfigManager.CONFIG_MANAGER.getSdkParam().getmAppID());
        obj.addProperty("gameId", ConfigManager.CONFIG_MANAGER.getSdkParam().getGameId());
        obj.addProperty("uuid", SPGameSdk.GAME_SDK.getTokenLogic().getUserUuid(this));
        if (SPGameSdk.GAME_SDK.getRoleInfo()!=null){
            obj.addProperty("server_id",SPGameSdk.GAME_SDK.getRoleInfo().getServer_id());
            obj.addProperty("server_name",SPGameSdk.GAME_SDK.getRoleInfo().getServer_name());
            obj.addProperty("game_role_id",SPGameSdk.GAME_SDK.getRoleInfo().getRole_id());
            obj.addProperty("game_role_name",SPGameSdk.GAME_SDK.getRoleInfo().getRole_name());
        }else {
            obj.addProperty("server_id","");
            obj.addProperty("server_name","");
            obj.addProperty("game_role_id","");
            obj.addProperty("game_role_name","");
        }
        return HttpConfig.HttpConfig.getGson().toJson(obj);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.fl_back) {
            AppManager.getInstance().finishActivity(this);
        }
    }

    @Override
    public CommonPresenter createPresenter() {
        // Unlike UpdateActivity, this screen and the download screen build a real CommonPresenter.
        return new CommonPresenter(this, this);
    }

    @Override
    public void subscribeEvent(Object event) {

    }

}
