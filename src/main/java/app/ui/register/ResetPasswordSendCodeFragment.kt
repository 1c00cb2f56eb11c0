/*
 * Runs the "forgot password" step that sends a reset code to an email address. A tap on submit
 * checks the email, locks the button, shows a loading dialog and calls the presenter's
 * findPassword; at the same moment it posts a one-second delayed message. The presenter's success
 * callback and that delayed message both go through the same handler. Only when both have arrived
 * does the dialog close and the flow either open the reset screen or show an error toast.
 */
package app.ui.register

import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import app.sdk.util.EmailValidator
import app.sdk.util.SpLog
import app.sdk.util.ToastUtils
import app.account.dialog.LoadingDialogFragment

import com.zaldenia.sdk.CodeType
import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.common.manager.ConfigManager
import com.zaldenia.sdk.common.mvp.fragment.CommonFragment
import com.zaldenia.sdk.model.CommonPresenter

import java.util.HashMap

class ResetPasswordSendCodeFragment : CommonFragment<CommonPresenter>() {
    /**
     * Captured on submit so the reset screen opened on success gets the address that was actually
     * sent.
     */
    var email: String = ""
    var loadingDialog: LoadingDialogFragment = LoadingDialogFragment()
    /**
     * Set by the delayed message 0, so the dialog stays up for at least one second even when the
     * response comes back sooner.
     */
    var minWaitPassed: Boolean = false
    /**
     * 0 means no response has been stored yet, and the handler waits while it stays 0.
     */
    var resultCode: Int = 0

    // The result is only handled once the 1 second delay has passed and a result code has arrived
    var handler : Handler =object : Handler(){
        // Example: a 200 at 300 ms is stored and the handler returns; at 1000 ms message 0 arrives
        // and the result is acted on. If the 200 arrives at 1500 ms instead, the 1000 ms pass
        // returns on resultCode 0 and the 1500 ms pass acts.
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg != null && msg.what==0)
                minWaitPassed = true
            if (msg != null && msg.what==1)
            resultCode = msg.obj as Int
            if (!minWaitPassed)
                return
            if (resultCode==0)
                return
            // Closes the dialog and re-enables submit before either branch, so the user can retry
            // after an error toast.
            dismissDialog()
            when (resultCode) {
                200 -> {
                    // Passes the submitted email along to the reset screen.
                    SPGameSdk.GAME_SDK.getiFragmentListener().openFragment("openReset", email)
                }
                else -> {
                    // Any code other than 200 becomes a log entry and a localized message looked
                    // up from the same code.
                    SpLog.logObjects(CodeType.COMMON_TYPE.getCodeType(resultCode))
                    ToastUtils.showShortRes(context,CodeType.COMMON_TYPE.getStringId(resultCode))
                    return
                }
            }
        }
    }

    override fun getLayoutViewId(): Int {
        return R.layout.resetpassword_sendcode_activity
    }

    override fun baseInit() {
        setListener(requireView().findViewById(R.id.tv_submit))
        setListener(requireView().findViewById(R.id.fl_exit))
        setListener(requireView().findViewById(R.id.iv_email_clear))

        val et_email =  requireView().findViewById<EditText>(R.id.et_email)
        et_email.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The clear icon is shown only while the field has text.
                if (s == null || s.isEmpty()) requireView().findViewById<ImageView>(R.id.iv_email_clear).visibility = View.GONE else
                        requireView().findViewById<ImageView>(R.id.iv_email_clear).visibility = View.VISIBLE
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    override fun onSuccueesData(code: Int, msg: String?, data: Any?, typeData: String?) {
        super.onSuccueesData(code, msg, data, typeData)

        val message = Message()
        message.obj = code
        message.what = 1
        // Called directly rather than sent, so the code is stored right away on the calling
        // thread.
        handler.handleMessage(message)
    }

    /**
     * The pending one-second message still fires later, but it does nothing because resultCode is
     * still 0.
     */
    override fun failData(code: Int, msg: String?, typeData: String?) {
        super.failData(code, msg, typeData)
        ToastUtils.showShort(context,msg)
        dismissDialog()
    }

    override fun openNetUpdateData() {

    }

    override fun dismissDialog() {
        super.dismissDialog()
        requireView().findViewById<TextView>(R.id.tv_submit).isEnabled = true
        // This is also called from onPause and failData, when the dialog may not be showing.
        if (loadingDialog.isVisible)
        loadingDialog.dismiss()
    }

    override fun onClick(v: View?) {
        super.onClick(v)

        when(v?.id){
            R.id.tv_submit ->{
                email =  requireView().findViewById<EditText>(R.id.et_email).getText().toString()

                // 邮箱
                if (TextUtils.isEmpty(email)) {
                    ToastUtils.showShortRes(context,R.string.sp_error_email_empty)
                    return
                }

                if (EmailValidator.isInvalid(email)) {
                    ToastUtils.showShortRes(context,R.string.sp_error_email_invalid)
                    return
                }

                // Stops here, with the button still enabled, when the network check fails.
                if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
                    return
                }

                // Disabling submit blocks a second request until dismissDialog runs.
                requireView().findViewById<TextView>(R.id.tv_submit).isEnabled = false
                loadingDialog.show(childFragmentManager, "loadDialog")

                // Both flags are reset so a result from an earlier attempt cannot count toward
                // this one.
                minWaitPassed = false
                resultCode = 0

                handler.sendEmptyMessageDelayed(0,1000)

                var params = HashMap<String,Any>()
                params["email"] = email
                params["type"] = "1"
                params["uuid"] = ""
                // The request map holds the email, the type string "1" and an empty uuid.
                presenter.findPassword(params)

            }

            R.id.fl_exit ->{
                SPGameSdk.GAME_SDK.getiFragmentListener().closeFragment("closeForget")
            }

            R.id.iv_email_clear ->{
                // Clearing the text fires onTextChanged, which hides this clear icon again.
                requireView().findViewById<EditText>(R.id.et_email).setText(null)
            }
        }
    }

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this,context)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any queued minimum-wait or result message so the handler does not run on a
        // destroyed view.
        handler.removeMessages(0)
        handler.removeMessages(1)
    }

    override fun onPause() {
        super.onPause()
        dismissDialog()
        // Dropping the pending delay leaves minWaitPassed false, so a response arriving after pause is
        // never shown.
        handler.removeMessages(0)
        handler.removeMessages(1)
    }

    override fun onStop() {
        super.onStop()
    }

}
