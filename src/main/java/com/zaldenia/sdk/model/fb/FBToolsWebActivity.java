/*
 * Shows a web page inside the SDK when FBTools.openHome cannot open the native Facebook page. It
 * loads the "url" extra with JavaScript on and zoom off. It tells the SDK main Facebook listener
 * when the user presses the on-screen back control or any key. On pause it calls
 * FBTools.onRestart, so a pending like is reported when the user leaves the page.
 */
package com.zaldenia.sdk.model.fb;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.mvp.activity.CommonActivity;
import com.zaldenia.sdk.common.mvp.presenter.BasePresenter;

public class FBToolsWebActivity extends CommonActivity {

    public WebView web_tools;

    @Override
    public Object getLayoutViewId() {
        return R.layout.activity_fbtools_web;
    }

    @Override
    public void subscribeEvent(Object subscribeEventBean) {

    }

    @Override
    public void baseInit() {
        String url = getIntent().getStringExtra("url");
        web_tools = findViewById(R.id.web_tools);
        web_tools.getSettings().setJavaScriptEnabled(true);
        web_tools.getSettings().setSupportZoom(false);
        web_tools.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar is hidden once progress passes 80, before the load has fully finished,
                // and it is never shown again.
                if (newProgress > 80) {
                    findViewById(R.id.progressBar).setVisibility(View.GONE);
                }
            }
        });
        web_tools.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        web_tools.loadUrl(url);
        findViewById(R.id.fl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener hears of the exit before the activity handles the back press.
                if (SPGameSdk.GAME_SDK.getIfbMainReslut() != null) {
                    SPGameSdk.GAME_SDK.getIfbMainReslut().onBackFacebook();
                }
                FBToolsWebActivity.this.onBackPressed();
            }
        });

    }
    
    @Override
    public BasePresenter createPresenter() {
        // The page makes no requests, so it has no presenter.
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // This runs for every key press, not only back, so the listener can be called more than
        // once.
        if (SPGameSdk.GAME_SDK.getIfbMainReslut() != null) {
            SPGameSdk.GAME_SDK.getIfbMainReslut().onBackFacebook();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPause also runs when the app goes to the background. Only the first pause after
        // openLike sends the like, because onRestart clears the flag.
        FBTools.FB_TOOLS.onRestart();
    }
}
