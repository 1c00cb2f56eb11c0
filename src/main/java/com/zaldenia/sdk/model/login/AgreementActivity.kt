/*
 * Shows the user policy page. baseInit registers the back control and asks the presenter for
 * userPolicy, and the result comes back in onSuccueesData. A 200 result holds a JSON object whose
 * "url" is opened in tv_content, which these calls show to be a WebView. Any other code is logged
 * and shown as a toast.
 */
package com.zaldenia.sdk.model.login

import android.view.View
import app.sdk.util.AppManager
import app.sdk.util.SpLog
import app.sdk.util.ToastUtils
import com.google.gson.JsonObject
import com.zaldenia.sdk.CodeType
import com.zaldenia.sdk.R
import com.zaldenia.sdk.common.mvp.activity.CommonActivity
import com.zaldenia.sdk.model.CommonPresenter
import kotlinx.android.synthetic.main.layout_agree.*

class AgreementActivity : CommonActivity<CommonPresenter>() {


    override fun baseInit() {
        setListener(fl_back)
        presenter.userPolicy();
    }

    override fun getLayoutViewId(): Int {
        return R.layout.layout_agree
    }


    override fun subscribeEvent(`object`: Any?) {
    }

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this, this);
    }

    override fun onClick(v: View?) {
        // The base onClick runs first; only the back control is handled here.
        super.onClick(v)
        if(v?.id==R.id.fl_back){
            AppManager.getInstance().finishActivity(this);
        }
    }

    override fun onSuccueesData(code: Int, msg: String?, data: Any?, typeData: String?) {
        super.onSuccueesData(code, msg, data, typeData)
        if (code == 200) {
            val objectData=data as JsonObject;
            // JavaScript is turned on and the page is fitted to the screen width before loadUrl,
            // so these settings apply to the loaded page.
            tv_content.settings.javaScriptEnabled = true
            tv_content.settings.useWideViewPort = true
            tv_content.settings.loadWithOverviewMode = true
            tv_content.loadUrl(objectData.get("url").asString)
        } else
        {
            // The same code is looked up twice in CodeType.COMMON_TYPE: once for the log text and
            // once for the string resource shown to the user.
            SpLog.logObjects(CodeType.COMMON_TYPE.getCodeType(code));
            ToastUtils.showShortRes(this, CodeType.COMMON_TYPE.getStringId(code));
        }
    }


}
