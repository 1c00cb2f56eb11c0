/*
 * Runs the change-password screen. It checks the old and new entries, sends MD5 hashes of both
 * through the presenter, and shows a loading dialog for at least one second. A submit starts two
 * signals: a delayed message (what 0) and the presenter's success callback, which is posted as
 * what 1. The handler acts only once both have arrived. On code 200 it stores the hashed new
 * password in the auto-login logic and closes the screen; for any other code it shows that code's
 * text. Failures close the dialog at once, and pause and resume carry a pending delay over an
 * interruption.
 */
package com.zaldenia.sdk.model.user

import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import app.account.dialog.LoadingDialogFragment
import app.sdk.util.AppManager
import app.sdk.util.MD5Tool
import app.sdk.util.SpLog
import app.sdk.util.ToastUtils

import com.zaldenia.sdk.CodeType
import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.common.manager.ConfigManager
import com.zaldenia.sdk.common.mvp.activity.CommonActivity
import com.zaldenia.sdk.model.CommonPresenter

/**
 * describe:修改密码界面
 */

class ChagePasswordActivity : CommonActivity<CommonPresenter>() {

    var loadingDialog: LoadingDialogFragment? = null
    var newPwVisible = false
    var oldPwVisible = false
    /**
     * Set by the delayed what 0 message and cleared on each submit, so the handler knows the
     * one-second minimum has passed.
     */
    var minWaitPassed: Boolean = false
    var delayPaused = false
    /**
     * Zero means no result has arrived yet, and the handler keeps waiting while it holds zero.
     */
    var resultCode: Int = 0
    /**
     * Kept as plain text so the handler can hash it again for the auto-login store once the change
     * succeeds.
     */
    var newPassword: String = ""


    override fun baseInit() {
        setListener(findViewById<View>(R.id.bt_submit))
        setListener(findViewById<View>(R.id.fl_exit))
        setListener(findViewById<View>(R.id.iv_password_eye))
        setListener(findViewById<View>(R.id.iv_password_eye_old))

        findViewById<EditText>(R.id.et_new_pw).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // The eye icon shows only while the field has text, so an empty field has no toggle.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s == null || s.isEmpty()) {
                    findViewById<ImageView>(R.id.iv_password_eye).setVisibility(View.GONE)
                } else {
                    findViewById<ImageView>(R.id.iv_password_eye).setVisibility(View.VISIBLE)
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        findViewById<EditText>(R.id.et_old_pw).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s == null || s.isEmpty()) {
                    findViewById<ImageView>(R.id.iv_password_eye_old).setVisibility(View.GONE)
                } else {
                    findViewById<ImageView>(R.id.iv_password_eye_old).setVisibility(View.VISIBLE)
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
    }

    override fun getLayoutViewId(): Any {
        return R.layout.sp_activity_changepassword
    }

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(
                this, this)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        if (null != v) {
            val viewId = v.id
            if (viewId == R.id.iv_password_eye) {
                // The flag records the current state, so false means masked. It is flipped only
                // after the icon and transformation change, and HideReturnsTransformationMethod
                // shows the text plainly.
                if (!newPwVisible) {
                    val bitmap = BitmapFactory.decodeResource(resources, R.drawable.sp_eye_open)
                    findViewById<ImageView>(R.id.iv_password_eye).setImageBitmap(bitmap)
                    findViewById<EditText>(R.id.et_new_pw).transformationMethod = HideReturnsTransformationMethod
                            .getInstance()
                } else {
                    val bitmap = BitmapFactory.decodeResource(resources, R.drawable.sp_eye_close)
                    findViewById<ImageView>(R.id.iv_password_eye).setImageBitmap(bitmap)
                    findViewById<EditText>(R.id.et_new_pw).transformationMethod = PasswordTransformationMethod
                            .getInstance()
                }
                newPwVisible = !newPwVisible
            } else if (viewId == R.id.iv_password_eye_old) {
                if (!oldPwVisible) {
                    val oldbitmap = BitmapFactory.decodeResource(resources, R.drawable.sp_eye_open)
                    findViewById<ImageView>(R.id.iv_password_eye_old).setImageBitmap(oldbitmap)
                    findViewById<EditText>(R.id.et_old_pw).transformationMethod = HideReturnsTransformationMethod
                            .getInstance()
                } else {
                    val oldbitmap = BitmapFactory.decodeResource(resources, R.drawable.sp_eye_close)
                    findViewById<ImageView>(R.id.iv_password_eye_old).setImageBitmap(oldbitmap)
                    findViewById<EditText>(R.id.et_old_pw).transformationMethod = PasswordTransformationMethod
                            .getInstance()
                }
                oldPwVisible = !oldPwVisible
            } else if (viewId == R.id.fl_exit) {
                AppManager.getInstance().finishActivity(this)
            } else if (viewId == R.id.bt_submit) {
                val oldPw = findViewById<EditText>(R.id.et_old_pw).text.toString()
                newPassword = findViewById<EditText>(R.id.et_new_pw).text.toString()
                // Both fields must be filled and at least six characters long. For example,
                // "abc123" passes, while "abc12" shows the invalid-password toast and sends
                // nothing.
                if (!TextUtils.isEmpty(oldPw) && !TextUtils.isEmpty(newPassword)) {
                    if (oldPw.length < 6 || newPassword.length < 6) {
                        ToastUtils.showShortRes(this, R.string.sp_error_password_invalid)
                        return
                    }

                    // The request stops here, before the button is disabled, when the network
                    // check returns false.
                    if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(this)) {
                        return
                    }
                    // Disabling the button keeps a second tap from sending another request while
                    // one is pending. dismissDialog turns it back on.
                    findViewById<TextView>(R.id.bt_submit).setEnabled(false)
                    loadingDialog = LoadingDialogFragment()
                    loadingDialog?.show(supportFragmentManager, "loadDialog")
                    // Both halves of the wait are reset so that a flag or code left from an
                    // earlier attempt cannot complete this one.
                    minWaitPassed = false
                    resultCode = 0
                    timeoutHandler.sendEmptyMessageDelayed(0, (1 * 1000).toLong())
                    val map = HashMap<String, Any>()
                    // Only the MD5 hashes of the two passwords go into the request map.
                    map.put("old_password", MD5Tool.getMD5Str(oldPw))
                    map.put("new_password", MD5Tool.getMD5Str(newPassword))
                    presenter.chagePassword(map)
                } else {
                    ToastUtils.showShortRes(this, R.string.sp_error_password_invalid)
                }
            }
        }
    }

    override fun subscribeEvent(event: Any?) {

    }

    override fun onSuccueesData(code: Int, msg: String?, data: Any?, typeData: String?) {
        super.onSuccueesData(code, msg, data, typeData)
        // The code is posted to the handler instead of acted on here. For example, if the result
        // arrives at 300 ms, the handler stores it and waits until the 1000 ms delay message
        // before closing the dialog.
        val message = Message()
        message.obj = code
        message.what = 1
        timeoutHandler.sendMessage(message)
    }

    /**
     * A failure bypasses the handler and closes the dialog at once. When the pending delay message
     * fires later, the handler returns because the result code is still zero.
     */
    override fun failData(code: Int, msg: String?, typeData: String?) {
        super.failData(code, msg, typeData)
        ToastUtils.showShort(this, msg)
        dismissDialog()
    }

    /**
     * Re-enables submit and dismisses the loading dialog only if it is currently visible.
     */
    override fun dismissDialog() {
        super.dismissDialog()

        findViewById<TextView>(R.id.bt_submit).setEnabled(true)
        if (loadingDialog != null) {
            if (loadingDialog!!.isVisible()) {
                loadingDialog?.dismiss()
            }
        }

    }

    // Acts on the result only once both the minimum loading delay (what 0) and the result code (what 1) have arrived.
    var timeoutHandler: Handler = object : Handler() {
        // Each message records its half first, then the checks run. Nothing happens until the
        // delay has passed and a nonzero code is present, whichever arrives last.
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (null != msg && msg.what == 0) {
                this@ChagePasswordActivity.minWaitPassed = true
            }
            if (null != msg && msg.what == 1) {
                this@ChagePasswordActivity.resultCode = msg.obj as Int
            }
            if (!this@ChagePasswordActivity.minWaitPassed) {
                return
            } else if (this@ChagePasswordActivity.resultCode == 0) {
                return
            } else {
                dismissDialog()
            }

            // Code 200 counts as success. Any other code is logged and shown through the text
            // CodeType maps it to.
            if (this@ChagePasswordActivity.resultCode == 200) {
                SPGameSdk.GAME_SDK.autoLoginLogic.updatePassword(MD5Tool.getMD5Str(this@ChagePasswordActivity.newPassword))
                AppManager.getInstance().finishActivity(this@ChagePasswordActivity)
            } else {
                SpLog.logObjects(CodeType.COMMON_TYPE.getCodeType(this@ChagePasswordActivity.resultCode))
                ToastUtils.showShortRes(this@ChagePasswordActivity, CodeType.COMMON_TYPE.getStringId
                (this@ChagePasswordActivity.resultCode))
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending delay or result messages are dropped so the handler does not touch this screen
        // after it is destroyed.
        timeoutHandler.removeMessages(0)
        timeoutHandler.removeMessages(1)
    }

    override fun onPause() {
        super.onPause()
        // Pausing closes the loading dialog and re-enables submit.
        dismissDialog()
        // a 1s delay still running is sent again at resume
        delayPaused = timeoutHandler.hasMessages(0)
        timeoutHandler.removeMessages(0)
        timeoutHandler.removeMessages(1)
    }

    override fun onResume() {
        super.onResume()
        // A full new one-second delay is started, not the time left before the pause.
        if (delayPaused) timeoutHandler.sendEmptyMessageDelayed(0, 1000)
        delayPaused = false
    }


}
