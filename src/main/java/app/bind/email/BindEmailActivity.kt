/*
 * Binds an email address and password to the current account in two steps. First, the resend
 * button asks the presenter to mail a verification code through findPassword. Then the submit
 * button sends the email, the code, the MD5 of the password and the user uuid through bindEmail.
 * Both replies come back through onSuccueesData or failData, keyed by typeData as
 * "findPasswordResult" or "bindEmailResult". The shared resendTimer locks the resend button for 60
 * seconds once a code request goes out, and a failed code request cancels it early. emailStr is
 * set on resend and reused on submit and on success, so the address saved is the one the code went
 * to.
 */
package app.bind.email

import android.os.CountDownTimer
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.sdk.util.AppManager
import app.sdk.util.EmailValidator
import app.sdk.util.MD5Tool
import app.sdk.util.ToastUtils
import app.sdk.core.account.login.LoginInfoStore
import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.common.manager.ConfigManager
import com.zaldenia.sdk.common.mvp.activity.CommonActivity
import com.zaldenia.sdk.model.CommonPresenter

class BindEmailActivity : CommonActivity<CommonPresenter>() {

    /**
     * Tracks whether et_password currently shows plain text; it starts masked and is flipped after
     * each eye-icon click.
     */
    var passwordVisible = false
    /**
     * lateinit, set by a resend click or else by submit; the bindEmailResult handler reads it, so
     * it relies on submit having run before a bind reply arrives.
     */
    lateinit var emailStr: String
    lateinit var codeStr: String
    /**
     * Kept as typed so the success handler can hash it again when saving auto-login info.
     */
    lateinit var passwordStr: String
    /**
     * Runs 60 000 ms in 1 000 ms steps; onTick shows the seconds left on the resend button, and
     * onFinish restores its send label, clickable background and enabled state.
     */
    var resendTimer: CountDownTimer = object : CountDownTimer(60000, 1000) {
        override fun onFinish() {
            findViewById<TextView>(R.id.tv_code_resend).setText(getString(R.string.sp_msg_email_code))
            findViewById<TextView>(R.id.tv_code_resend).setBackgroundResource(R.drawable.sp_button_send_bg_selector)
            findViewById<TextView>(R.id.tv_code_resend).isEnabled = true
        }

        override fun onTick(millisUntilFinished: Long) {
            // Ticks touch the button only while the activity's layout still contains it.
            if((this@BindEmailActivity.findViewById<View>(R.id.tv_code_resend)) != null){
                findViewById<TextView>(R.id.tv_code_resend)
                    .setBackgroundResource(R.drawable.sp_button_send_bg_unclickable)
                // Integer division truncates, so 42 500 ms left shows as "42s".
                val text = (millisUntilFinished / 1000).toString()
                findViewById<TextView>(R.id.tv_code_resend).text = text + "s"
            }
        }
    }

    override fun getLayoutViewId(): Any = R.layout.activity_bind_email

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this, this)
    }

    /**
     * Registers this activity as the click listener for the six controls handled in onClick. It
     * also makes each field's helper icon visible only while that field has text.
     */
    override fun baseInit() {
        setListener(findViewById<ImageView>(R.id.fl_back))
        setListener(findViewById<TextView>(R.id.tv_submit))
        setListener(findViewById<TextView>(R.id.tv_code_resend))

        setListener(findViewById<ImageView>(R.id.iv_password_eye))
        setListener(findViewById<ImageView>(R.id.iv_code_clear))
        setListener(findViewById<ImageView>(R.id.iv_email_clear))

        findViewById<EditText>(R.id.et_email).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (null == s || s.isEmpty()) {
                    findViewById<ImageView>(R.id.iv_email_clear).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.iv_email_clear).visibility = View.VISIBLE
                }
            }
            override fun afterTextChanged(s: Editable?) {}
        })
        findViewById<EditText>(R.id.et_code).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (null == s || s.isEmpty()) {
                    findViewById<ImageView>(R.id.iv_code_clear).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.iv_code_clear).visibility = View.VISIBLE
                }
            }
            override fun afterTextChanged(s: Editable?) {}
        })
        // For the password field the helper is the eye toggle rather than a clear button, so an
        // empty password also hides the visibility switch.
        findViewById<EditText>(R.id.et_password).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (null == s || s.isEmpty()) {
                    findViewById<ImageView>(R.id.iv_password_eye).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.iv_password_eye).visibility = View.VISIBLE
                }
            }
            override fun afterTextChanged(s: Editable?) {}
        })
    }

    /**
     * Shows the error for any failed request. For a failed code request it also stops the
     * countdown and turns the button back into a clickable send button labelled with
     * sp_bindEmail_sendCode.
     */
    override fun failData(code: Int, msg: String?, typeData: String?) {
        super.failData(code, msg, typeData)
        ToastUtils.showShort(this, msg)
        if (TextUtils.equals(typeData, "findPasswordResult")) {
            resendTimer.cancel()
            val text = getString(R.string.sp_bindEmail_sendCode)
            findViewById<TextView>(R.id.tv_code_resend).setText(text)
            findViewById<TextView>(R.id.tv_code_resend).setBackgroundResource(R.drawable.sp_button_send_bg_selector)
            findViewById<TextView>(R.id.tv_code_resend).isEnabled = true
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v!!.id) {
            R.id.iv_email_clear -> {
                findViewById<EditText>(R.id.et_email).setText(null)
            }
            R.id.iv_code_clear -> {
                findViewById<EditText>(R.id.et_code).setText(null)
            }
            // Picks the input type from the state before the click, then flips the flag so it
            // always describes the type now shown.
            R.id.iv_password_eye -> {
                if (passwordVisible) {
                    findViewById<EditText>(R.id.et_password).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                } else {
                    findViewById<EditText>(R.id.et_password).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                }
                passwordVisible = !passwordVisible
            }

            R.id.fl_back -> {
                // Closing goes through AppManager, which finishes this activity.
                AppManager.getInstance().finishActivity(this)
            }
            R.id.tv_code_resend -> {
                emailStr = findViewById<EditText>(R.id.et_email).text.toString()
                // Checks run in order: empty, isInvalid, then not isValid. Each failure stops with
                // a toast before the timer starts or any request goes out.
                if (TextUtils.isEmpty(emailStr)) {
                    ToastUtils.showShortRes(this, R.string.sp_error_email_empty)
                    return
                }
                if (EmailValidator.isInvalid(emailStr)) {
                    ToastUtils.showShortRes(this, R.string.sp_error_email_invalid)
                    return
                }
                if (!EmailValidator.isValid(emailStr)) {
                    ToastUtils.showShortRes(this, R.string.sp_error_email_invalid)
                    return
                }


                // The request is sent only when isNetWorkDialog returns true. The button is
                // disabled and the countdown started before the call, so further taps cannot send
                // another code until the timer ends or a failure re-enables it.
                if (ConfigManager.CONFIG_MANAGER.isNetWorkDialog(this)) {
                    findViewById<TextView>(R.id.tv_code_resend).isEnabled = false
                    resendTimer.start()
                    // Besides the email, the request carries type "2" and the tourist name from
                    // tokenLogic; the reply arrives as findPasswordResult.
                    var param = HashMap<String, Any>()
                    param["email"] = emailStr
                    param["type"] = "2"
                    param["tourist"] = SPGameSdk.GAME_SDK.tokenLogic.getUsername(this)
                    presenter.findPassword(param)
                }

            }
            R.id.tv_submit -> {
                // the email the code went to, else the one typed when no code was sent here
                if (!::emailStr.isInitialized) {
                    emailStr = findViewById<EditText>(R.id.et_email).text.toString()
                }
                // Code and password are read fresh on every submit. They are checked for an empty
                // code, an empty password, then fewer than 6 characters, so "abc12" (5) is
                // rejected.
                codeStr = findViewById<EditText>(R.id.et_code).text.toString()
                passwordStr = findViewById<EditText>(R.id.et_password).text.toString()

                if (TextUtils.isEmpty(codeStr)) {
                    ToastUtils.showShortRes(this, R.string.sp_error_code_empty)
                    return
                }
                if (TextUtils.isEmpty(passwordStr)) {
                    ToastUtils.showShortRes(this, R.string.sp_error_password_empty)
                    return
                }
                if (passwordStr.length < 6) {
                    ToastUtils.showShortRes(this, R.string.sp_error_password_invalid)
                    return
                }
                val param = HashMap<String, Any>()
                param["email"] = emailStr
                param["code"] = codeStr
                // Only the MD5 hash of the password is sent, and the uuid from tokenLogic names
                // the account the email is bound to.
                param["password"] = MD5Tool.getMD5Str(passwordStr)
                param["uuid"] = SPGameSdk.GAME_SDK.tokenLogic.getUserUuid(this)


                // The reply comes back as bindEmailResult in onSuccueesData.
                presenter.bindEmail(param)
            }
        }
    }

    /**
     * Cancelling the timer stops further ticks and the finish callback from running against this
     * destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        resendTimer.cancel()
    }

    /**
     * No events are handled by this screen.
     */
    override fun subscribeEvent(event: Any?) {
    }

    /**
     * Dispatches on typeData; a null typeData is ignored after the base class has seen it.
     */
    override fun onSuccueesData(code: Int, msg: String?, data: Any?, typeData: String?) {
        super.onSuccueesData(code, msg, data, typeData)
        if (typeData != null) {
            when(typeData) {
                "bindEmailResult" -> {
                    // Code 200 means the bind worked. The email is stored through tokenLogic and,
                    // unless the account type is 3, also saved as auto-login info with the hashed
                    // password and the first LOGIN_TYPES entry, before the screen closes.
                    if (code == 200) {
                        SPGameSdk.GAME_SDK.tokenLogic.saveEmail(this,emailStr)

                        if (SPGameSdk.GAME_SDK.tokenLogic.getAccountType(this) != 3) {
                            SPGameSdk.GAME_SDK.autoLoginLogic.saveLoginInfo(this,
                                emailStr,
                                MD5Tool.getMD5Str(passwordStr),
                                LoginInfoStore.LOGIN_TYPES[0], emailStr
                            )
                        }
                        AppManager.getInstance().finishActivity(this)
                    } else {
                        ToastUtils.showShort(this, msg)
                    }
                }
                "findPasswordResult" -> {
                    // A non-200 code reply is handled like failData: toast, stop the countdown,
                    // restore the send button. A 200 leaves the countdown running.
                    if (code != 200) {
                        ToastUtils.showShort(this, msg)
                        resendTimer.cancel()
                        val text = getString(R.string.sp_bindEmail_sendCode)
                        findViewById<TextView>(R.id.tv_code_resend).setText(text)
                        findViewById<TextView>(R.id.tv_code_resend).setBackgroundResource(R.drawable.sp_button_send_bg_selector)
                        findViewById<TextView>(R.id.tv_code_resend).isEnabled = true

                    }

                }
            }
        }
    }
}
