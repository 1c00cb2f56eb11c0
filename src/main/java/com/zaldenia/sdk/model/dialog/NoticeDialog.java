/*
 * Shows a notice page in a WebView, using the URL from the launching intent's "bundle" extra. The
 * "open web" link and its divider appear only when an activity URL is present. Either button saves
 * the init data's notice URL to preferences. When the screen was not opened as init data, it also
 * blanks the notice fields of the saved InitBean. The link then opens WebActivity, and both
 * buttons finish the screen.
 */
package com.zaldenia.sdk.model.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.sdk.util.AppManager;
import app.sdk.util.SpPrefs;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.bean.InitBean;
import com.zaldenia.sdk.common.mvp.activity.CommonActivity;
import com.zaldenia.sdk.common.mvp.presenter.BasePresenter;
import com.zaldenia.sdk.common.util.IntentTool;
import com.zaldenia.sdk.model.user.WebActivity;

public class NoticeDialog extends CommonActivity implements View.OnClickListener{

    public View openViewLine;
    public TextView openCloseView,openWebView;
    public String noticeUrl;
    /**
     * Read from the "isInitData" extra. When it is false, closing the notice clears the notice
     * fields of the stored InitBean.
     */
    public boolean initData = false;

    @Override
    public void baseInit() {
        WebView dialogContent = (WebView) this.findViewById(R.id.dialog_content);

        this.openCloseView = (TextView) this.findViewById(R.id.open_close);
        this.openWebView = (TextView) this.findViewById(R.id.open_web);
        this.openViewLine = this.findViewById(R.id.open_view_line);

        super.setListener(this.openCloseView);
        super.setListener(this.openWebView);

        WebSettings settings = dialogContent.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        dialogContent.setWebChromeClient(new WebChromeClient());
        dialogContent.setWebViewClient(new WebViewClient());
        // The intent must carry a "bundle" extra. Without it, bundle is null and the next line
        // throws.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        noticeUrl = bundle.getString("notice_activity_url");
        this.initData = bundle.getBoolean("isInitData");
        // With no activity URL, the link and its divider are hidden, so only the close button can
        // be pressed.
        if(TextUtils.isEmpty(noticeUrl)){
            this.openViewLine.setVisibility(View.GONE);
            this.openWebView.setVisibility(View.GONE);
        }else{
            this.openViewLine.setVisibility(View.VISIBLE);
            this.openWebView.setVisibility(View.VISIBLE);
        }

        dialogContent.loadUrl(bundle.getString("notice_url"));
    }

    /**
     * No presenter is created for this screen.
     */
    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void subscribeEvent(Object object) {

    }

    @Override
    public Object getLayoutViewId() {
        return R.layout.dialog_notice;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key without calling super, so Activity's default key handling is
        // skipped, including the back key.
        return false;
    }

    @Override
    public void onClick(View view) {

        // This handler serves both buttons. It assumes a saved InitBean exists, because its fields
        // are read with no null check.
        InitBean initBean = SPGameSdk.GAME_SDK.getTokenLogic().getInitBean(this);
        SpPrefs.getInstance().putValue("notice","notice_url",initBean.getNotice_url(),this);

        // The title and URL are copied into the bundle before the blanking below, so WebActivity
        // still gets them when initData is false.
        Bundle bundle = new Bundle();
        bundle.putString("title",initBean.getNotice());
        bundle.putString("url",initBean.getNotice_sub_url());
        // For example, with initData false, notice, notice_content, notice_tab, notice_url and
        // notice_sub_url are all set to "" and saved, while the bundle keeps the earlier title and
        // URL.
        if(!initData){
            initBean.setNotice("");
            initBean.setNotice_content("");
            initBean.setNotice_tab("");
            initBean.setNotice_url("");
            initBean.setNotice_sub_url("");
            SPGameSdk.GAME_SDK.getTokenLogic().saveInitBean(initBean,this);
        }

        // Only open_web starts WebActivity. open_close just finishes the screen.
        if(view.getId() == R.id.open_web){
            IntentTool.setBundleIntent(NoticeDialog.this,WebActivity.class,bundle);
        }
        AppManager.getInstance().finishActivity(this);

    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
