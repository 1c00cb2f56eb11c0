/*
 * Shows the dialog_forbid layout as a blocking activity with no actions: setup, the presenter
 * callbacks and event handling all do nothing.
 */
package com.zaldenia.sdk.model.dialog

import android.view.KeyEvent
import com.zaldenia.sdk.R
import com.zaldenia.sdk.common.mvp.activity.CommonActivity
import com.zaldenia.sdk.common.mvp.view.IView
import com.zaldenia.sdk.model.CommonPresenter

class ForbidDialog :CommonActivity<CommonPresenter>(), IView {
    override fun getLayoutViewId(): Any {
        return R.layout.dialog_forbid
    }

    override fun baseInit() {
    }

    override fun onSuccueesData(code: Int, msg: String?, data: Any?, typeData: String?) {
    }

    /**
     * Returns false for every key without calling super, so the base Activity handling of key
     * presses is skipped.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    override fun dismissDialog() {

    }

    override fun failData(code: Int, msg: String?, typeData: String?) {

    }

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this, this)
    }

    override fun onCompleted(typeData: String?) {

    }

    override fun subscribeEvent(event: Any?) {
    }
}
