/*
 * Shows a payment page in a WebView and ends the purchase flow by reporting success or failure to
 * the SDK's purchasing listener and closing the host Activity. Page script reaches this fragment
 * under the name payutil and calls onSuccess or onFail; the back button and a
 * googlePlayReceiptResult response end the flow the same way. Links whose scheme is neither http
 * nor https are handed to Android as intents instead of loading in the WebView.
 */
package app.payment.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.sdk.util.AppManager;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.mvp.fragment.CommonFragment;
import com.zaldenia.sdk.model.CommonPresenter;

public class PaymentWebFragment extends CommonFragment<CommonPresenter> {
    public WebView webView;
    public String intentPackage;

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    public void baseInit() {
        webView = rootView.findViewById(R.id.wv_pay);
        rootView.findViewById(R.id.fl_back).setOnClickListener(this);
        webView.getSettings().setJavaScriptEnabled(true);//支持js调用
        webView.getSettings().setSupportZoom(false);//禁止页面缩放
        webView.getSettings().setBuiltInZoomControls(false);//不显示缩放按钮
        webView.getSettings().setUseWideViewPort(true);//自适应屏幕
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        // Makes this fragment's @JavascriptInterface methods, onSuccess and onFail, callable from
        // page script as payutil.
        webView.addJavascriptInterface(this, "payutil");
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps non-web schemes out of the WebView and hands them to
                // openUrl; any exception there is ignored and the page stays as it is. false lets
                // http and https pages load normally.
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    try {
                        openUrl(url);
                    } catch (Exception e) {
                        //ignore
                    }
                    return true;
                }
                return false;
            }
        });
        // The page address comes from the fragment arguments under the key url, which the caller
        // must set.
        String url = getArguments().getString("url");
        webView.loadUrl(url);
    }

    @Override
    public int getLayoutViewId() {
        return R.layout.activity_payment;
    }

    @Override
    public CommonPresenter createPresenter() {
        return new CommonPresenter(this, getContext());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.fl_back) {
            // Leaving with the back button counts as a failed purchase.
            SPGameSdk.GAME_SDK.getiPurchasingListener().fail();
            AppManager.getAppManager().finishActivity(getActivity());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Invoked by page script, which WebView runs off the main thread; reports failure and closes
     * the Activity.
     */
    @JavascriptInterface
    public void onFail(String info) {
        SPGameSdk.GAME_SDK.getiPurchasingListener().fail();
        AppManager.getAppManager().finishActivity(getActivity());
    }

    @JavascriptInterface
    public void onSuccess(String orderId) {
        SPGameSdk.GAME_SDK.getiPurchasingListener().success();
        AppManager.getAppManager().finishActivity(getActivity());
    }

    @Override
    public void onSuccueesData(int code, String message, Object object, String tag) {
        super.onSuccueesData(code, message, object, tag);
        switch (tag) {
            // Receipt check result: only code 200 counts as success, and the Activity closes
            // either way.
            case "googlePlayReceiptResult":
                if (code == 200) {
                    SPGameSdk.GAME_SDK.getiPurchasingListener().success();
                } else {
                    SPGameSdk.GAME_SDK.getiPurchasingListener().fail();
                }
                AppManager.getAppManager().finishActivity(getActivity());
                break;
        }
    }

    @Override
    public void openNetUpdateData() {

    }

    private void openUrl(String url) {
        try {
            Intent intent;
            this.intentPackage = null;
            if (url.startsWith("intent://")) {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                this.intentPackage = intent.getPackage();
            } else {
                // Any other non-web scheme opens with a plain VIEW intent.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
            startActivity(intent);
        } catch (Exception e) {
            // When starting the intent fails, a stored package name leads to its store listing;
            // plain VIEW links set no package, so nothing further happens.
            openFallback(e);
        }
    }

    private void openFallback(Exception e) {
        if (this.intentPackage != null) {
            openInMarket(this.intentPackage);
        }
    }

    private void openInMarket(String packageId) {
        try {
            // Tries the store app first; if no activity handles that, opens the same listing on
            // the Play Store website.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageId)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageId)));
        }
    }
}
