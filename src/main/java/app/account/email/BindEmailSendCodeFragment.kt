/*
 * Takes an email address from the user, validates it, and sends it with a fixed type and the
 * user's uuid through the presenter's findPassword. On a 200 answer it asks the host to open the
 * next step with that address. The request's result and a 1000 ms minimum-display timer both
 * arrive as messages on one handler. The handler closes the loading dialog and acts only once both
 * have arrived. Failures skip that gate and close the dialog at once, and onPause and
 * onDestroyView drop queued messages. iUnbindEmailListener is lateinit, so the host must assign it
 * before any exit tap or successful result.
 */
package app.account.email

import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import app.account.dialog.LoadingDialogFragment
import app.sdk.util.EmailValidator
import app.sdk.util.SpLog
import app.sdk.util.ToastUtils
import com.zaldenia.sdk.CodeType
import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.common.manager.ConfigManager
import com.zaldenia.sdk.common.mvp.fragment.CommonFragment
import com.zaldenia.sdk.model.CommonPresenter
import com.zaldenia.sdk.model.listener.IUnbindEmailListener
import kotlinx.android.synthetic.main.fragment_bindemail_sendcode.*

/**
 * Desc:绑定邮箱1
 */
class BindEmailSendCodeFragment : CommonFragment<CommonPresenter>() {

    // The three views registered here are exactly the ids that onClick handles below.
    override fun baseInit() {
        setListener(tv_submit)
        setListener(fl_exit)
        setListener(iv_email_clear)
        et_email.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // The clear button is shown only while the field holds text.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.isNullOrEmpty()){
                    iv_email_clear.visibility = View.GONE
                }else{
                    iv_email_clear.visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
    }

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this, context)
    }

    override fun getLayoutViewId(): Int {
        return R.layout.fragment_bindemail_sendcode
    }

    override fun openNetUpdateData() {

    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.tv_submit -> {

                // The address is kept in a field because the handler reads it later, when the
                // result arrives, to hand it to the next step.
                emailStr = et_email.text.toString()
                // Empty input gets its own message; both validator checks below share the
                // invalid-email message.
                if (TextUtils.isEmpty(emailStr)) {
                    ToastUtils.showShortRes(context, R.string.sp_error_email_empty)
                    return
                }
                if (EmailValidator.isInvalid(emailStr)) {
                    ToastUtils.showShortRes(context, R.string.sp_error_email_invalid)
                    return
                }
                if (!EmailValidator.isValid(emailStr)) {
                    ToastUtils.showShortRes(context, R.string.sp_error_email_invalid)
                    return
                }
                // When the network check fails, the method returns before submit is disabled or a
                // dialog is shown, so there is nothing to undo.
                if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
                    return
                }

                // Submit stays disabled until dismissDialog re-enables it, which blocks duplicate
                // requests while one is pending.
                tv_submit.setEnabled(false)
                loadingDialog = LoadingDialogFragment()
                loadingDialog?.show(childFragmentManager, "loadDialog")

                // Reset both gate values before the timer and request start, so a result or
                // timeout left from an earlier submit cannot close this one early.
                minWaitPassed = false
                responseCode = 0
                // The loading dialog stays up at least 1000 ms; the what=0 message marks that the
                // minimum wait has passed.
                handler.sendEmptyMessageDelayed(0, 1000)

                // Request parameters: the entered address, a fixed type of "2", and the current
                // user's uuid.
                val map = HashMap<String, Any>()
                map["email"] = emailStr
                map["type"] = "2"
                map["uuid"] = SPGameSdk.GAME_SDK.getTokenLogic().getUserUuid(context)
                presenter.findPassword(map)

            }
            R.id.iv_email_clear -> {
                // Clearing fires onTextChanged with empty text, which hides this clear icon again.
                et_email.setText(null)
            }
            R.id.fl_exit -> {
                iUnbindEmailListener.close("closeInputEmail")
            }
        }
    }

    // Route the result through the handler instead of handling it here, so it also waits for the
    // minimum-time message.
    override fun onSuccueesData(code: Int, msg: String?, data: Any?, typeData: String?) {
        super.onSuccueesData(code, msg, data, typeData)
        // The code travels as the message's obj and is cast back to Int in the handler. what=1
        // marks this as the result message.
        val message = Message()
        message.what = 1
        message.obj = code
        handler.sendMessage(message)
    }

    // A failure closes the dialog at once, without waiting for the minimum time.
    override fun failData(code: Int, msg: String?, typeData: String?) {
        super.failData(code, msg, typeData)
        ToastUtils.showShort(context, msg)
        dismissDialog()
    }

    // Called by the handler, failData and onPause. It always re-enables submit, but dismisses only
    // a dialog that is currently visible, so a call with no dialog or after dismissal changes
    // nothing else.
    override fun dismissDialog() {
        super.dismissDialog()
        tv_submit.setEnabled(true)
        if (loadingDialog != null) {
            if (loadingDialog!!.isVisible()) {
                loadingDialog?.dismiss()
            }
        }
    }

    // A new dialog is created on each submit. This field lets dismissDialog reach the latest one.
    var loadingDialog: LoadingDialogFragment? = null
    lateinit var iUnbindEmailListener: IUnbindEmailListener
    lateinit var emailStr: String
    // minWaitPassed and responseCode are the two halves of the gate in handler, and both are reset
    // on every submit.
    var minWaitPassed = false
    var responseCode = 0

    // Leaving the screen closes the dialog and drops messages already queued, so neither a pending
    // timer nor a queued result acts after pausing.
    override fun onPause() {
        super.onPause()
        dismissDialog()
        handler.removeMessages(0)
        handler.removeMessages(1)
    }

    // what=0：最短等待时间已到；what=1：收到请求结果。两者都到后才关闭加载框并处理结果
    var handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            // Each message sets only its own half, so the two can arrive in either order. For
            // example, a result at 300 ms is stored and waits; the what=0 message at 1000 ms then
            // finds responseCode set and closes the dialog.
            if (msg != null && msg.what == 0) {
                minWaitPassed = true
            }
            if (msg != null && msg.what == 1) {
                responseCode = msg.obj as Int
            }
            // Do nothing until both messages have arrived; 0 in responseCode means no result has
            // been received yet.
            if (!minWaitPassed) {
                return
            }
            if (responseCode == 0) {
                return
            }
            dismissDialog()

            // Any code other than 200 becomes a log entry and a toast through CodeType's lookup
            // for that code. The screen stays open, and dismissDialog has already re-enabled
            // submit for another try.
            if (responseCode != 200){
                SpLog.logObjects(CodeType.COMMON_TYPE.getCodeType(responseCode))
                ToastUtils.showShortRes(context, CodeType.COMMON_TYPE.getStringId(responseCode))
            }else{
                // emailStr was set by the submit that started this request.
                iUnbindEmailListener.open("openBindEmail", emailStr)
            }
        }
    }

    // handleMessage calls dismissDialog, which touches tv_submit, so queued messages are dropped
    // once the view is gone.
    override fun onDestroyView() {
        super.onDestroyView()
        handler.removeMessages(0)
        handler.removeMessages(1)
    }

}
