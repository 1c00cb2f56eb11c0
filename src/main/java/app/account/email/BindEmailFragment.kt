/*
 * Shows a screen for binding an email address to an account by entering a verification code and a
 * new password. Submitting starts a one-second delay and a bind request together, and `handler`
 * acts only once both have arrived, so the loading dialog stays up for at least a second. The
 * resend button runs a 60-second countdown, and only the find-password request path re-enables it
 * early. `fromGameLogin` decides whether a successful bind completes a login or only reports back
 * to an in-game caller.
 */
package app.account.email

import android.graphics.BitmapFactory
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View

import app.account.dialog.LoadingDialogFragment
import app.sdk.core.account.login.LoginInfoStore
import app.sdk.util.AppManager
import app.sdk.util.MD5Tool
import app.sdk.util.SpLog
import app.sdk.util.ToastUtils

import com.zaldenia.sdk.CodeType
import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.common.manager.ConfigManager
import com.zaldenia.sdk.common.mvp.fragment.CommonFragment
import com.zaldenia.sdk.model.CommonPresenter
import com.zaldenia.sdk.model.listener.IUnbindEmailListener

import kotlinx.android.synthetic.main.fragment_bindemail_bind.*

import java.util.HashMap

class BindEmailFragment : CommonFragment<CommonPresenter>() {
    /**
     * Read from the fragment arguments in `baseInit`; it is used by both the resend request and
     * the bind request.
     */
    lateinit var email: String
    lateinit var verificationCode: String
    /**
     * Kept in plain text only on the device; every request and the saved login info use its MD5
     * hash instead.
     */
    lateinit var password: String //密码

    lateinit var unbindListener: IUnbindEmailListener //绑定邮箱回调事件
    var loadingDialog: LoadingDialogFragment? = null
    var passwordVisible = false // 密码输入框默认隐藏文字显示

    /*true是从游戏登录页面跳转到此页面，false是在游戏里面通过修改邮箱按钮跳转到此页面。*/
    var fromGameLogin = true

    /**
     * Zero means no bind result has arrived yet, so `handler` waits while this stays 0; 200 is the
     * success code.
     */
    var resultCode=0//绑定结果码
    /**
     * Set by the delayed `what == 0` message; it is reset before each submit so a previous attempt
     * cannot satisfy the gate.
     */
    var minWaitPassed=false//延迟一秒的消息是否已到达

    /**
     * Counts down 60000 ms in 1000 ms ticks; with 45000 ms left, the label reads "45s". The view
     * null checks let ticks that arrive after the view is torn down do nothing.
     */
    var resendTimer: CountDownTimer = object : CountDownTimer(60000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            if (tv_code_resend != null) {
                tv_code_resend.setBackgroundResource(R.drawable.sp_button_send_bg_unclickable)
                tv_code_resend.setText((millisUntilFinished / 1000).toString() + "s")
            }
        }

        override fun onFinish() {
            if (tv_code_resend != null) {
                tv_code_resend.setText(getString(R.string.sp_inputBox_resendCode))
                tv_code_resend.setBackgroundResource(R.drawable.sp_button_send_bg_selector)
                tv_code_resend.isEnabled = true
            }
        }
    }


    /**
     * Merges two messages: `what 0` arrives after the one-second minimum wait, and `what 1`
     * carries the server code. If the result comes at 300 ms, it is stored and ignored until 1000
     * ms. If it comes at 1500 ms, it is handled at once.
     */
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg != null && msg.what == 0) {
                minWaitPassed = true
            }
            if (msg != null && msg.what == 1) {
                resultCode = msg.obj as Int
            }
            if (!minWaitPassed) {
                return
            }
            if (resultCode != 0) {
                dismissDialog()
                if (resultCode == 200) {
                    SPGameSdk.GAME_SDK.tokenLogic.saveEmail(context, email)
                    // Stores the email as the account name with the hashed password and the first
                    // login type, so later automatic logins can use the email credentials.
                    SPGameSdk.GAME_SDK.autoLoginLogic.saveLoginInfo(context, email, MD5Tool.getMD5Str(password), LoginInfoStore.LOGIN_TYPES[0], email)
                    SPGameSdk.GAME_SDK.bindCode()
                    SPGameSdk.GAME_SDK.loadData()
                    // The hosting activity is finished before any callbacks fire, on both the
                    // login path and the in-game path.
                    AppManager.getInstance().finishActivity(activity)
                    if (fromGameLogin) {
                        SPGameSdk.GAME_SDK.openNotice(context)
                        SPGameSdk.GAME_SDK.iLoginListener.loginSuccess(
                            SPGameSdk.GAME_SDK.tokenLogic.getUserUuid(context),
                            SPGameSdk.GAME_SDK.tokenLogic.getLoginToken(context)
                        )
                    } else {
                        if (SPGameSdk.GAME_SDK.iEmailBindResult != null) {
                            SPGameSdk.GAME_SDK.iEmailBindResult.resultBindEmailSuccess()
                        }
                    }
                } else {
                    // Any non-200 result is logged and shown through the message that `CodeType`
                    // maps to it; the in-game caller is told about the failure only when it did
                    // not come from the game login page.
                    SpLog.logObjects(CodeType.COMMON_TYPE.getCodeType(resultCode))
                    ToastUtils.showShortRes(context, CodeType.COMMON_TYPE.getStringId(resultCode))
                    if (!fromGameLogin) {
                        if (SPGameSdk.GAME_SDK.iEmailBindResult != null) {
                            SPGameSdk.GAME_SDK.iEmailBindResult.resultBindEmailFail()
                        }
                    }
                }
            }
        }
    }

    override fun getLayoutViewId(): Int {
        return R.layout.fragment_bindemail_bind
    }

    override fun baseInit() {
        setListener(fl_exit)
        setListener(tv_code_resend) //重新获取验证码
        setListener(tv_submit) //提交
        setListener(iv_code_clear) //清空验证码
        setListener(iv_password_eye) //眼睛
        // The button starts disabled with the countdown running, so a code cannot be requested
        // again until 60 seconds after the screen opens.
        tv_code_resend.isEnabled = false
        resendTimer.start()
        // `arguments!!` throws if the fragment was created without arguments.
        email = arguments!!.getString("email").toString() //接收邮箱地址
        bind_email_tips.text = getString(R.string.sp_inputBox_email_hint) + " : " + email //提示文本：邮箱地址
        loadingDialog = LoadingDialogFragment()


        /*
         * 显示隐藏验证码的清空按钮
         */et_code.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s == null || s.length == 0) {
                    iv_code_clear.visibility = View.GONE
                } else {
                    iv_code_clear.visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        /*
        * 显示隐藏密码的眼睛按钮
        */
        et_password.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s == null || s.length == 0) {
                    iv_password_eye.visibility = View.GONE
                } else {
                    iv_password_eye.visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    /**
     * Re-enables submit each time the dialog is dismissed, so every path that ends a request makes
     * another attempt possible. The dialog is dismissed only if it is currently visible.
     */
    override fun dismissDialog() {
        super.dismissDialog()
        tv_submit.isEnabled = true
        if (loadingDialog != null) {
            if (loadingDialog!!.isVisible) {
                loadingDialog?.dismiss()
            }
        }
    }

    override fun openNetUpdateData() {}
    override fun onClick(v: View?) {
        super.onClick(v)
        if (v != null) {
            val id = v.getId()
            // Flips `passwordVisible` and swaps the icon and the transformation method together,
            // so the icon always matches whether the text is masked.
            if (id == R.id.iv_password_eye) { //眼睛
                if (passwordVisible) {
                    // 切换回隐藏文字
                    passwordVisible = false
                    iv_password_eye.setImageBitmap(BitmapFactory.decodeResource(resources, R.drawable.sp_eye_close)) //眼睛图标
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance())
                } else {
                    // 切换显示文字
                    passwordVisible = true
                    iv_password_eye.setImageBitmap(BitmapFactory.decodeResource(resources, R.drawable.sp_eye_open))
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance())
                }
            } else if (id == R.id.iv_code_clear) { //清空验证码输入框
                et_code.setText(null)
            } else if (id == R.id.tv_code_resend) { //重新获取验证码
                // When the network check fails, the method returns before disabling the button, so
                // the user can try again.
                if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
                    return
                }
                tv_code_resend.isEnabled = false
                loadingDialog?.show(childFragmentManager,"loadDialg")
                val params: MutableMap<String, Any> = HashMap()
                //type 2 根据email获取验证码
                params["email"] = email
                // Per the existing comment, type 2 asks for a code to be sent to this email; the
                // answer comes back in `onSuccueesData` or `failData` as "findPasswordResult".
                params["type"] = "2"
                params["uuid"] = SPGameSdk.GAME_SDK.tokenLogic.getUserUuid(context)
                presenter.findPassword(params)
            } else if (id == R.id.fl_exit) { //关闭窗口
                this.unbindListener.close("closeBindEmail")
            } else if (id == R.id.tv_submit) { //提交
                verificationCode = et_code.getText().toString()
                password = et_password.getText().toString()
                // Checks run in order: an empty code, then an empty password, then a password
                // shorter than 6 characters. Only the first failure is reported, and nothing is
                // sent.
                if (TextUtils.isEmpty(verificationCode)) {
                    ToastUtils.showShortRes(context, R.string.sp_error_code_empty)
                    return
                }
                if (TextUtils.isEmpty(password)) {
                    ToastUtils.showShortRes(context, R.string.sp_error_password_empty)
                    return
                }
                if (password.length < 6) {
                    ToastUtils.showShortRes(context, R.string.sp_error_password_invalid)
                    return
                }
                if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
                    return
                }
                tv_submit.isEnabled = false
                loadingDialog?.show(childFragmentManager,"loadDialg")
                // Both gate values are reset before the delayed message is queued, so this submit
                // waits the full second even if an earlier result is still stored.
                minWaitPassed=false
                resultCode=0
                handler.sendEmptyMessageDelayed(0, 1000)

                val params: MutableMap<String, Any> = HashMap()
                params["email"] = email
                params["code"] = verificationCode
                params["password"] = MD5Tool.getMD5Str(password)
                params["uuid"] = SPGameSdk.GAME_SDK.tokenLogic.getUserUuid(context)
                presenter.bindEmail(params)

            }
        }
    }

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this, context)
    }

    /**
     * Only the typeData tag separates the two request kinds; unknown tags are ignored.
     */
    override fun onSuccueesData(code: Int, msg: String?, data: Any?, typeData: String?) {
        super.onSuccueesData(code, msg, data, typeData)
        if (typeData != null) {
            when (typeData) {
                "findPasswordResult" -> {
                    dismissDialog()
                    if (code == 200) {
                        // On success the resend button stays disabled and the countdown restarts;
                        // on any other code it is re-enabled at once and the server message is
                        // shown.
                        resendTimer.start()
                    } else {
                        tv_code_resend.isEnabled = true
                        ToastUtils.showShort(context, msg)
                    }
                }
                "bindEmailResult" -> {
                    // The bind result is not handled here; it is posted to `handler` so the
                    // one-second minimum wait still applies.
                    val message=Message()
                    message.obj=code
                    message.what=1
                    handler.sendMessage(message)
                }
                else -> {
                }
            }
        }
    }

    /**
     * A failed bind never reaches `handler`, so its later delay message sees `resultCode` 0 and
     * does nothing. Submit is re-enabled through `dismissDialog`, and only a failed code request
     * re-enables resend.
     */
    override fun failData(code: Int, msg: String?, typeData: String?) {
        super.failData(code, msg, typeData)
        dismissDialog()
        ToastUtils.showShort(context, msg)
        if (TextUtils.equals(typeData, "findPasswordResult")) {
            tv_code_resend.isEnabled = true
        }
    }

    /**
     * Removing both message kinds drops any pending result, so a bind that finishes while paused
     * runs none of the success or failure steps.
     */
    override fun onPause() {
        super.onPause()
        dismissDialog()
        handler.removeMessages(0)
        handler.removeMessages(1)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The countdown is cancelled only when the fragment is destroyed, not when the view is;
        // until then, the view null checks in the timer guard its ticks.
        resendTimer.cancel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        handler.removeMessages(0)
        handler.removeMessages(1)
    }
}
