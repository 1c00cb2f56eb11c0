/*
 * Runs the password-reset screen: the user types the emailed verification code and a new password,
 * submits a reset request, and on success is logged in with that password. Each request goes
 * through the presenter, and its result comes back to onSuccueesData or failData, told apart by a
 * typeData tag. After submit, a 1 s delay message and the login result must both reach the handler
 * before the login is saved and the activity closes. A 60 s countdown keeps the resend button
 * disabled, and pausing stops a pending delay and sends it again on resume.
 */
package app.ui.register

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
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.sdk.core.account.login.LoginInfoStore
import app.sdk.util.AppManager
import app.sdk.util.MD5Tool
import app.sdk.util.SpLog
import app.sdk.util.ToastUtils
import app.account.dialog.LoadingDialogFragment
import com.zaldenia.sdk.CodeType
import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameEvent
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.bean.LoginBean
import com.zaldenia.sdk.common.manager.ConfigManager
import com.zaldenia.sdk.common.mvp.fragment.CommonFragment
import com.zaldenia.sdk.model.CommonPresenter

/**
 * 输入验证码和新密码以重置密码的页面
 */
class ResetPasswordFragment : CommonFragment<CommonPresenter>() {
    /**
     * True while the password is shown as plain text; only the eye icon's click handler flips it.
     */
    var passwordVisible = false
    /**
     * Login result held until the 1 s minimum wait has passed; it is cleared on every submit so an
     * earlier attempt cannot finish a new one.
     */
    var loginBean : LoginBean? = null
    /**
     * Set by handler message 0 and reset on submit; login completion runs only once it is true.
     */
    var minWaitPassed : Boolean = false
    /**
     * Records whether the delay message was still queued when the fragment paused, so onResume can
     * post it again.
     */
    var delayPaused = false

    /**
     * Taken from the "emailKey" argument and used as the username for both the reset request and
     * the follow-up login.
     */
    var email: String = ""
    val mainView: View get() = rootView

    /**
     * One dialog instance shared by resend and submit; dismissDialog hides it only when it is
     * visible.
     */
    var loadingDialog = LoadingDialogFragment()


    override fun baseInit() {

        // The double-bang throws if the fragment was created without an arguments bundle.
        email = arguments!!.getString("emailKey").toString()

        //绑定监听
        setListener(mainView.findViewById(R.id.tv_code_resend))
        setListener(mainView.findViewById(R.id.tv_submit))
        setListener(mainView.findViewById(R.id.fl_exit))
        setListener(mainView.findViewById(R.id.iv_code_clear))
        setListener(mainView.findViewById(R.id.iv_password_eye))

        // Resend starts disabled and the countdown starts at once, so a new code can be requested
        // only after the first 60 s pass.
        mainView.findViewById<TextView>(R.id.tv_code_resend).isEnabled = false
        countDownTimer.start()

        // The clear icon is visible only while the code field holds text.
        mainView.findViewById<EditText>(R.id.et_code).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s!=null && s.isNotEmpty()) {
                    mainView.findViewById<ImageView>(R.id.iv_code_clear).visibility = View.VISIBLE
                } else {
                    mainView.findViewById<ImageView>(R.id.iv_code_clear).visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        // The eye icon is visible only while the password field holds text.
        mainView.findViewById<EditText>(R.id.et_password).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s!=null && s.isNotEmpty()) {
                    mainView.findViewById<ImageView>(R.id.iv_password_eye).visibility = View.VISIBLE
                } else {
                    mainView.findViewById<ImageView>(R.id.iv_password_eye).visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })


    }

    /**
     * 计时器
     */
    var countDownTimer: CountDownTimer = object : CountDownTimer(1* 60* 1000.toLong(), 1000){
        // The timer runs 60,000 ms with 1,000 ms ticks; on finish it restores the resend label and
        // the clickable background and enables the button again.
        override fun onFinish() {
            mainView.findViewById<TextView>(R.id.tv_code_resend)?.let {
                it.text = getString(R.string.sp_inputBox_resendCode)
                it.setBackgroundResource(R.drawable.sp_button_send_bg_selector)
                mainView.findViewById<TextView>(R.id.tv_code_resend).isEnabled = true
            }
        }

        // Whole seconds left, truncated by integer division: 59,400 ms shows "59s".
        override fun onTick(millisUntilFinished: Long) {
            mainView.findViewById<TextView>(R.id.tv_code_resend)?.let {
                it.setBackgroundResource(R.drawable.sp_button_send_bg_unclickable)
                it.text = (millisUntilFinished / 1000).toString() + "s"
            }
        }

    }

    override fun getLayoutViewId(): Int {
        return R.layout.resetpassword_reset_activity
    }

    /**
     * This screen loads nothing from the network when it opens.
     */
    override fun openNetUpdateData() {
    }



    /**
     * Cancelling the timer and dropping queued messages stops any callback from touching this
     * fragment's views after it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        countDownTimer.cancel()
        handler.removeMessages(0)
        handler.removeMessages(1)
    }

    override fun onPause() {
        super.onPause()
        // dismissDialog also re-enables submit, so a request interrupted by pause can be sent
        // again.
        dismissDialog()
        // a 1s delay still running is sent again at resume
        delayPaused = handler.hasMessages(0)
        handler.removeMessages(0)
        handler.removeMessages(1)
    }

    override fun onResume() {
        super.onResume()
        // Posts a fresh full 1000 ms delay, not the time that was left; the flag is then cleared
        // so a second resume posts nothing.
        if (delayPaused) handler.sendEmptyMessageDelayed(0, 1000)
        delayPaused = false
    }

    /**
     * 延时 1s 且登录结果返回后，
     * 保存登录信息并完成登录
     */
    var handler: Handler = object : Handler(){
        // Message 0 marks the minimum wait as passed; message 1 carries the login result and is
        // delivered by a direct call from onSuccueesData, not through the queue. Completion runs
        // whichever comes second: if login returns at 300 ms, the bean is stored and nothing
        // happens until message 0 at 1000 ms; if login returns at 1500 ms, message 1 itself
        // triggers completion.
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg?.what == 0)
                minWaitPassed = true
            // Only the first result is kept; the cast throws if obj is not a LoginBean.
            if (msg?.what == 1 && loginBean==null){
                loginBean = msg.obj as LoginBean
            }
            if(minWaitPassed){
                if (loginBean!=null){
                    // Saves the token, stores auto-login data with the MD5 of the password field's
                    // current text, sends the "forget" login event, notifies the game's login
                    // listener, and loads data, then finishes the activity before showing the
                    // float view, notice and bindCode.
                    SPGameSdk.GAME_SDK.getTokenLogic().saveLogin(context, loginBean?.login_token, loginBean)
                    SPGameSdk.GAME_SDK.getAutoLoginLogic().saveLoginInfo(context,
                            email,
                            MD5Tool.getMD5Str(mainView.findViewById<EditText>(R.id.et_password).text.toString()),
                            LoginInfoStore.LOGIN_TYPES[0],
                            loginBean?.username)
                    SPGameEvent.SPEVENT.afLogin("forget")
                    SPGameSdk.GAME_SDK.getiLoginListener().loginSuccess(loginBean?.uuid, loginBean?.login_token)
                    SPGameSdk.GAME_SDK.loadData()
                    AppManager.getInstance().finishActivity(activity)
                    SPGameSdk.GAME_SDK.showFloatView()
                    SPGameSdk.GAME_SDK.openNotice(context)
                    SPGameSdk.GAME_SDK.bindCode()
                }
                else{
                    // Minimum wait has passed but no login result yet; the later message 1 will
                    // finish the work.
                    return
                }
            }
        }
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        when(view?.id){
            R.id.tv_code_resend->{
                //判断网络
                if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)){
                    return
                }
                // Stays disabled until the findPassword result: a failure or a non-200 code
                // re-enables it, while success restarts the countdown, which re-enables it on
                // finish.
                mainView.findViewById<TextView>(R.id.tv_code_resend).isEnabled = false
                //重新发送验证码
                loadingDialog.show(childFragmentManager,"loadDialog")
                val param = HashMap<String,Any>()
                param["email"] = email
                param["type"] = "1"
                param["uuid"] = ""
                presenter.findPassword(param)
            }
            R.id.tv_submit->{
                //提交
                if (TextUtils.isEmpty(mainView.findViewById<EditText>(R.id.et_code).text.toString())){
                    ToastUtils.showShortRes(context, R.string.sp_error_code_empty)
                    return
                }
                if (TextUtils.isEmpty(mainView.findViewById<EditText>(R.id.et_password).text.toString())){
                    ToastUtils.showShortRes(context, R.string.sp_error_password_empty)
                    return
                }
                if (mainView.findViewById<EditText>(R.id.et_password).text.toString().length<6){
                    ToastUtils.showShortRes(context, R.string.sp_error_password_invalid)
                    return
                }
                //判断网络
                if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)){
                    return
                }
                // Clears the previous result and gate, disables submit, and starts the 1 s minimum
                // delay alongside the reset request.
                loadingDialog.show(childFragmentManager,"loadDialog")
                loginBean = null
                minWaitPassed = false
                mainView.findViewById<TextView>(R.id.tv_submit).isEnabled = false
                handler.sendEmptyMessageDelayed(0, 1000)
                val param = HashMap<String,Any>()
                param["username"] = email
                param["verify_code"] = mainView.findViewById<EditText>(R.id.et_code).text.toString()
                // The password is sent as its MD5 string, the same form used for the chained login
                // and the saved auto-login data.
                param["password"] = MD5Tool.getMD5Str(mainView.findViewById<EditText>(R.id.et_password).text.toString())
                presenter.resetPassword(param)

            }
            R.id.fl_exit->{
                //返回上一页
                SPGameSdk.GAME_SDK.getiFragmentListener().closeFragment("closeReseet")
            }
            R.id.iv_code_clear->{
                mainView.findViewById<EditText>(R.id.et_code).setText(null)
            }
            R.id.iv_password_eye->{
                // Switches between plain and masked text and swaps the eye bitmap to match.
                if (!passwordVisible) {
                    passwordVisible = true
                    mainView.findViewById<ImageView>(R.id.iv_password_eye)
                        .setImageBitmap(BitmapFactory.decodeResource(resources, R.drawable.sp_eye_open))
                    mainView.findViewById<EditText>(R.id.et_password).transformationMethod =
                        HideReturnsTransformationMethod.getInstance()
                } else {
                    //否则隐藏密码
                    passwordVisible = false
                    mainView.findViewById<ImageView>(R.id.iv_password_eye)
                        .setImageBitmap(BitmapFactory.decodeResource(resources, R.drawable.sp_eye_close))
                    mainView.findViewById<EditText>(R.id.et_password).transformationMethod =
                        PasswordTransformationMethod.getInstance()
                }
            }
        }
    }
    /**
     * Every path that ends a request comes here, so submit is always enabled again afterward.
     */
    override fun dismissDialog() {
        super.dismissDialog()
        mainView.findViewById<TextView>(R.id.tv_submit).isEnabled = true
        if(loadingDialog.isVisible){
            loadingDialog.dismiss()
        }
    }

    /**
     * Shows the server message; if the failed request was a resend, the resend button is enabled
     * again so the user can retry.
     */
    override fun failData(code: Int, msg: String?, typeData: String?) {
        super.failData(code, msg, typeData)
        ToastUtils.showShort(context, msg)
        dismissDialog()
        if (TextUtils.equals(typeData, "findPasswordResult")) {
            mainView.findViewById<TextView>(R.id.tv_code_resend).isEnabled = true
        }
    }

    /**
     * Routes each result by the tag its presenter call reported.
     */
    override fun onSuccueesData(code: Int, msg: String?, data: Any?, typeData: String?) {
        super.onSuccueesData(code, msg, data, typeData)
        when(typeData){
            "findPasswordResult"->{
                dismissDialog()
                // On code 200 the server message is shown and the countdown restarts; any other
                // code re-enables resend and shows the string mapped from the code.
                if (code==200){
                    ToastUtils.showLong(context, msg)
                    countDownTimer.start()
                    return
                }
                mainView.findViewById<TextView>(R.id.tv_code_resend).isEnabled = true
                SpLog.logObjects(CodeType.COMMON_TYPE.getCodeType(code))
                ToastUtils.showShortRes(context, CodeType.COMMON_TYPE.getStringId(code))
            }
            "resetPasswordResult"->{
                // On success the loading dialog stays open and a login is chained, tagged
                // "ResetLoginResult" so its result returns to this method.
                if (code==200){
                    //重置密码成功，直接登录
                    val param = HashMap<String, Any>()
                    param["username"] = email
                    param["password"] = MD5Tool.getMD5Str(mainView.findViewById<EditText>(R.id.et_password).text.toString())
                    param["login_type"] = LoginInfoStore.LOGIN_TYPES[0]
                    presenter.login(param,"ResetLoginResult")
                    return
                }
                dismissDialog()
                SpLog.logObjects(CodeType.COMMON_TYPE.getCodeType(code))
                ToastUtils.showShortRes(context, CodeType.COMMON_TYPE.getStringId(code))
            }
            "ResetLoginResult"->{
                // On success the data is passed to the handler at once as message 1; the dialog
                // stays up until the activity finishes or the fragment pauses.
                if (code==200){
                    val message = Message()
                    message.obj = data
                    message.what = 1
                    handler.handleMessage(message)
                    return
                }
                dismissDialog()
                SpLog.logObjects(CodeType.COMMON_TYPE.getCodeType(code))
                ToastUtils.showShortRes(context, CodeType.COMMON_TYPE.getStringId(code))
            }
        }
    }

    override fun createPresenter(): CommonPresenter {
        // The presenter reports its results back to this fragment's failData and onSuccueesData.
        return CommonPresenter(this,context)
    }


}
