/*
 * Runs the login screen for email, guest and Facebook sign-in. baseInit wires the click handlers,
 * hides the Facebook or guest button according to stored flags, and prefills the email from the
 * first saved account. Email and guest logins show a loading dialog, post a one-second delay
 * message (what 0) and call presenter.login. onSuccueesData then posts the result as a what 2
 * message, and messageHandler finishes the login only once both messages have arrived, so the
 * dialog stays up for at least a second. Facebook results skip the handler and are finished
 * directly on the UI thread, while onPause and onResume suspend and restart a pending delay.
 */
package app.ui.register

import android.content.Intent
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
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import app.account.dialog.LoadingDialogFragment
import app.sdk.core.account.login.LoginInfoStore
import app.login.FacebookLoginHelper
import app.sdk.util.AppManager
import app.sdk.util.EmailValidator
import app.sdk.util.MD5Tool
import app.sdk.util.SpLog
import app.sdk.util.SpPrefs
import app.sdk.util.ToastUtils

import com.google.gson.JsonObject
import com.zaldenia.sdk.CodeType
import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameEvent
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.bean.LoginBean
import com.zaldenia.sdk.common.manager.ConfigManager
import com.zaldenia.sdk.common.mvp.fragment.CommonFragment
import com.zaldenia.sdk.common.util.IntentTool
import com.zaldenia.sdk.model.CommonPresenter
import com.zaldenia.sdk.model.bind.UnbindEmailActivity

class LoginFragment : CommonFragment<CommonPresenter>() {
    /**
     * Created in baseInit; it runs the Facebook login, receives its activity result, and renders
     * the dropdown of saved accounts.
     */
    var loginHelper: FacebookLoginHelper? = null
    /**
     * Local store used to save the account after success and to drop an account deleted from the
     * history list; the history JSON itself comes from SPGameSdk.GAME_SDK.autoLoginLogic.
     */
    var autoLoginLogic: LoginInfoStore? = null
    var loadingDialog: LoadingDialogFragment? = null
    /**
     * Its "loginData" array holds the saved accounts, each with an "email" field; it is reloaded
     * after a deletion so the dropdown matches the store.
     */
    lateinit var loginData: JsonObject
    /**
     * Set false when the email field is prefilled from history and true after a history entry is
     * deleted.
     */
    var skipAutoFill:Boolean=false
    /**
     * False means the password field masks its characters; the eye icon flips it.
     */
    var passwordVisible:Boolean=false
    /**
     * Becomes true when the delayed what 0 message fires; reset to false each time an email or
     * guest login starts.
     */
    var minWaitPassed = false
    /**
     * Records in onPause whether a minimum-wait message was pending, so onResume knows to post it
     * again.
     */
    var delayPaused = false
    /**
     * Holds the first login result received; onSuccueesData clears it before posting each new
     * result, and the handler keeps it until minWaitPassed is also true.
     */
    var loginBean: LoginBean? = null
    /**
     * Filled from the form when the login button is clicked, or overwritten by the handler for
     * guest and Facebook account types, then saved to the login store.
     */
    var email: String = ""
    var password: String = ""
    var loginType: String = ""

    //what==2：登录结果；what==0：最短加载时间已过，两者都到达后才处理登录
    var messageHandler: Handler = object : Handler(){
        // Both message kinds fall through to the same gate. For example, the server answers after
        // 300 ms: what 2 stores loginBean, but minWaitPassed is false, so it returns; at 1000 ms,
        // what 0 sets the flag, loginBean is present, and the login completes. If the delay fires
        // first, the later what 2 completes it instead. A what 2 that arrives while loginBean is
        // already set does not replace it.
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg != null) {
                if(msg.what==2){
                    if (loginBean == null) {
                        loginBean = msg.obj as LoginBean
                    }
                }
            }
            if (msg != null) {
                if(msg.what==0){
                    minWaitPassed = true
                }
            }
            // Without this gate the dialog could close before the one-second minimum has passed.
            if (!minWaitPassed){
                return
            }
            if (loginBean == null) return
            // Re-enables the login buttons and closes the loading dialog before the success steps
            // run.
            dismissDialog()
            loginBean?.let {
                // Account type 1 keeps the typed email and password with LOGIN_TYPES[0]; type 2
                // uses LOGIN_TYPES[2] with the username and the fixed word "tourist"; type 3 uses
                // LOGIN_TYPES[1] with "facebook". Any other value leaves loginType, email and
                // password as they were.
                if (loginBean!!.account_type == 1) {
                    loginType = LoginInfoStore.LOGIN_TYPES.get(0)
                }else if (loginBean!!.account_type ==2) {
                    loginType = LoginInfoStore.LOGIN_TYPES.get(2)
                    password = "tourist"
                    email = loginBean!!.username.toString()
                }else if (loginBean!!.account_type ==3) {
                    loginType = LoginInfoStore.LOGIN_TYPES.get(1)
                    password = "facebook"
                    email = loginBean!!.username.toString()
                }
                // The token is stored first; then the history entry is saved with the MD5 of the
                // password, so for guest and Facebook accounts the stored value is the hash of the
                // fixed word.
                SPGameSdk.GAME_SDK.tokenLogic.saveLogin(
                    context,
                    loginBean!!.login_token,
                    loginBean
                )
                autoLoginLogic?.saveLoginInfo(context,email, MD5Tool.getMD5Str(password),
                    loginType, loginBean!!.username)
                SPGameEvent.SPEVENT.afLogin(loginType)
                // A stored value of "Y" makes guests skip the email-binding screen and stops the
                // notice from opening below.
                val unbindIgnore: String = SpPrefs.getInstance().getString("setting_file", "unbindIgnore", context)
                // A guest with no email, when unbindIgnore is not "Y", is sent to
                // UnbindEmailActivity and loginSuccess is not called here; every other case
                // reports loginSuccess. Only non-guest logins also call loadData.
                if (loginBean!!.account_type == 2) {
                    if (!TextUtils.equals("Y", unbindIgnore)) {
                        if (TextUtils.isEmpty(loginBean!!.email)) {
                            IntentTool.setIntent(activity, UnbindEmailActivity::class.java)
                        }else {
                            SPGameSdk.GAME_SDK.iLoginListener.loginSuccess(loginBean!!.uuid, loginBean!!.login_token)
                        }
                    }else{
                        SPGameSdk.GAME_SDK.iLoginListener.loginSuccess(loginBean!!.uuid, loginBean!!.login_token)
                    }
                }else {
                    SPGameSdk.GAME_SDK.iLoginListener.loginSuccess(loginBean!!.uuid, loginBean!!.login_token)
                    SPGameSdk.GAME_SDK.loadData()
                }
                SPGameSdk.GAME_SDK.showFloatView()
                AppManager.getInstance().finishOthers(activity)
                // The notice opens only when unbindIgnore is not "Y" and the account has an email.
                if(!TextUtils.equals("Y", unbindIgnore)){
                    if(!TextUtils.isEmpty(loginBean!!.email))SPGameSdk.GAME_SDK.openNotice(context)
                }
                SPGameSdk.GAME_SDK.bindCode()
            }
        }
    }

    /**
     * Uses requireView throughout, so it must run after the fragment's view exists or it throws.
     */
    override fun baseInit() {
        loginHelper = FacebookLoginHelper()
        autoLoginLogic = LoginInfoStore()
        //事件绑定
        setListener(requireView().findViewById<TextView>(R.id.tv_login))
        setListener(requireView().findViewById<TextView>(R.id.iv_fb_login_new))
        setListener(requireView().findViewById<TextView>(R.id.tv_freePlay))
        setListener(requireView().findViewById<TextView>(R.id.tv_forgot))
        setListener(requireView().findViewById<TextView>(R.id.tv_register))
        setListener(requireView().findViewById<ImageView>(R.id.iv_email_clear))
        setListener(requireView().findViewById<ImageView>(R.id.iv_password_clear))
        setListener(requireView().findViewById<ImageView>(R.id.fl_exit))
        setListener(requireView().findViewById<ImageView>(R.id.fl_email_more))
        setListener(requireView().findViewById<ImageView>(R.id.iv_password_eye))
        setListener(requireView().findViewById<LinearLayout>(R.id.login_facebook_linearlayout))
        setListener(requireView().findViewById<RelativeLayout>(R.id.close_view))


        // The dropdown arrow starts hidden and is shown below only when the history holds more
        // than one account.
        val moreView = requireView().findViewById<ImageView>(R.id.fl_email_more)
        moreView.visibility = View.GONE
        //是否显示Facebook登录
        if(SPGameSdk.GAME_SDK.tokenLogic.getLoginFacebook(context)==0){
            requireView().findViewById<LinearLayout>(R.id.login_facebook_linearlayout).visibility = View.GONE
            //间隔
            var param =requireView().findViewById<TextView>(R.id.tv_freePlay).layoutParams as LinearLayout.LayoutParams
            param.setMargins(0,10,0,0)
            requireView().findViewById<TextView>(R.id.tv_freePlay).layoutParams = param

        }
        //是否显示游客登录
        if(SPGameSdk.GAME_SDK.tokenLogic.getLoginTourist(context)==0){
            requireView().findViewById<TextView>(R.id.tv_freePlay).visibility = View.GONE
            //间隔
            var param =requireView().findViewById<LinearLayout>(R.id.login_facebook_linearlayout).layoutParams as LinearLayout.LayoutParams
            param.setMargins(0,10,0,0)
            requireView().findViewById<LinearLayout>(R.id.login_facebook_linearlayout).layoutParams = param

        }

        loginData = SPGameSdk.GAME_SDK.autoLoginLogic.getLoginJson(context)

        if (loginData.has("loginData")) {
            var loginArray =loginData.getAsJsonArray("loginData")
            // Example: with two saved accounts the clear icon and arrow both show and the field
            // gets the first entry's email; with one account the arrow stays hidden. The icon is
            // set by hand because the text watcher is not yet attached when setText runs.
            if (loginArray != null && loginArray.size() > 0) {
                requireView().findViewById<ImageView>(R.id.iv_email_clear).visibility = View.VISIBLE
                if (loginArray.size() > 1) {
                    requireView().findViewById<ImageView>(R.id.fl_email_more).visibility = View.VISIBLE
                }
                skipAutoFill = false
                val historyEmailJobj = loginArray.get(0).asJsonObject
                requireView().findViewById<EditText>(R.id.et_email).setText(historyEmailJobj.get("email").asString)
            }
        }
        // Keeps the email clear icon visible only while the field holds text.
        requireView().findViewById<EditText>(R.id.et_email).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s == null || s.length == 0) {
                    requireView().findViewById<ImageView>(R.id.iv_email_clear).visibility = View.GONE
                } else {
                    requireView().findViewById<ImageView>(R.id.iv_email_clear).visibility = View.VISIBLE
                }

            }
            override fun afterTextChanged(s: Editable?) {
            }
        })

        // The password clear and eye icons appear and disappear together, tied to whether the
        // field is empty.
        requireView().findViewById<EditText>(R.id.et_password).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s == null || s.length == 0) {
                    requireView().findViewById<ImageView>(R.id.iv_password_clear).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_password_eye).visibility = View.GONE
                }else {
                    requireView().findViewById<ImageView>(R.id.iv_password_clear).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.iv_password_eye).visibility = View.VISIBLE
                }
            }
            override fun afterTextChanged(s: Editable?) {
            }
        })

    }

    /**
     * Re-enables every button that a login start disabled and dismisses the loading dialog only if
     * it is visible. onPause also calls it, so leaving the screen mid-request leaves the buttons
     * usable.
     */
    override fun dismissDialog() {
        super.dismissDialog()
        requireView().findViewById<TextView>(R.id.tv_freePlay).isEnabled =true
        requireView().findViewById<TextView>(R.id.tv_login).isEnabled =true
        requireView().findViewById<LinearLayout>(R.id.login_facebook_linearlayout).isEnabled =true
        requireView().findViewById<TextView>(R.id.iv_fb_login_new).isEnabled =true
        if (loadingDialog!=null){
            if (loadingDialog!!.isVisible){
                loadingDialog!!.dismiss()
            }
        }
    }

    /**
     * On a request failure it shows the message, restores the screen and tells the login listener
     * if one is set.
     */
    override fun failData(code: Int, msg: String?, typeData: String?) {
        super.failData(code, msg, typeData)
        ToastUtils.showShort(context,msg)
        dismissDialog()
        SPGameSdk.GAME_SDK.iLoginListener?.loginFail()
    }

    override fun openNetUpdateData() {
    }
    override fun getLayoutViewId(): Int {
        return R.layout.login_activity
    }
    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this,context)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Passes results to the helper so the Facebook flow started from onClick can complete.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        loginHelper?.handleActivityResult(requestCode,resultCode,data)
    }
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.close_view ->{
                requireView().findViewById<LinearLayout>(R.id.history_list).visibility = View.GONE
            }
            // Switches between plain text (HideReturnsTransformationMethod) and masked input
            // (PasswordTransformationMethod), swapping the eye image; the flag flips afterwards,
            // so a false flag leads to the open eye.
            R.id.iv_password_eye -> {
                if(!passwordVisible){
                    requireView().findViewById<ImageView>(R.id.iv_password_eye).setImageBitmap(BitmapFactory.decodeResource(resources,R.drawable.sp_eye_open))
                    requireView().findViewById<EditText>(R.id.et_password).transformationMethod = HideReturnsTransformationMethod.getInstance()
                }else{
                    requireView().findViewById<ImageView>(R.id.iv_password_eye).setImageBitmap(BitmapFactory.decodeResource(resources,R.drawable.sp_eye_close))
                    requireView().findViewById<EditText>(R.id.et_password).transformationMethod = PasswordTransformationMethod.getInstance()
                }
                passwordVisible = !passwordVisible
            }
            R.id.fl_exit -> {
                if(SPGameSdk.GAME_SDK.iFragmentListener!=null){
                    SPGameSdk.GAME_SDK.iFragmentListener.closeFragment("closeLogin")
                }
            }
            R.id.iv_email_clear -> {
                requireView().findViewById<EditText>(R.id.et_email).setText(null)
            }
            R.id.iv_password_clear -> {
                requireView().findViewById<EditText>(R.id.et_password).setText(null)
            }
            // The checks run in order: empty email, invalid format, empty password, then network.
            // The first one that fails returns, so no dialog is shown and no request is sent.
            R.id.tv_login -> {
                var params = HashMap<String, Any>()
                email = requireView().findViewById<EditText>(R.id.et_email).text.toString()
                password = requireView().findViewById<EditText>(R.id.et_password).text.toString()
                //邮箱输入信息校验
                if (TextUtils.isEmpty(email)) {
                    ToastUtils.showShortRes(context, R.string.sp_error_email_empty)
                    return
                }
                if (EmailValidator.isInvalid(email)) {
                    ToastUtils.showShortRes(context, R.string.sp_error_email_invalid)
                    return
                }
                if (TextUtils.isEmpty(password)) {
                    ToastUtils.showShortRes(context, R.string.sp_error_password_empty)
                    return
                }

                //检测网络连接是否正常
                if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) return

                requireView().findViewById<TextView>(R.id.tv_login).isEnabled =false
                loadingDialog= LoadingDialogFragment()
                if (loadingDialog!=null)loadingDialog!!.show(childFragmentManager, "loadDialog")

                // The flag is reset and the delay posted before the request, so the handler's gate
                // always has a start point however fast the answer comes.
                minWaitPassed=false
                messageHandler.sendEmptyMessageDelayed(0,1000)
                //构建账号登录请求参数
                params["username"] = email
                // The password is sent as its MD5 string, matching what the handler later saves to
                // history.
                params["password"] = MD5Tool.getMD5Str(password)
                params["login_type"] = LoginInfoStore.LOGIN_TYPES.get(0)
                //发起账号登录请求
                presenter.login(params, "LoginResult")
            }
            // Facebook login shows a cancelable dialog and posts no minimum-wait message, because
            // its result is handled directly in onSuccueesData.
            R.id.login_facebook_linearlayout,R.id.iv_fb_login_new -> {
                //检测网络连接是否正常
                if (ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
                    requireView().findViewById<LinearLayout>(R.id.login_facebook_linearlayout).isEnabled =false
                    requireView().findViewById<TextView>(R.id.iv_fb_login_new).isEnabled =false
                    loadingDialog= LoadingDialogFragment()
                    if (loadingDialog!=null)loadingDialog!!.isCancelable=true
                    if (loadingDialog!=null)loadingDialog!!.show(childFragmentManager, "loadDialog")
                    //发起Facebook登录
                    loginHelper?.startFacebookLogin(mActivity, presenter, this)
                }
            }
            // Follows the same sequence as the email login, but with an empty "tourist" parameter,
            // LOGIN_TYPES[2] and the tag "TouristResult" that onSuccueesData routes to the
            // handler.
            R.id.tv_freePlay -> {
                //检测网络连接是否正常
                if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) return
                requireView().findViewById<TextView>(R.id.tv_freePlay).isEnabled =false
                loadingDialog= LoadingDialogFragment()
                if (loadingDialog!=null)loadingDialog!!.show(childFragmentManager, "loadDialog")

                minWaitPassed=false
                messageHandler.sendEmptyMessageDelayed(0,1000)
               val params = HashMap<String, Any>()
                params["tourist"] = ""
                params["login_type"] = LoginInfoStore.LOGIN_TYPES.get(2)
                presenter.login(params, "TouristResult")
            }
            R.id.tv_forgot -> {
                SPGameSdk.GAME_SDK.iFragmentListener.openFragment("openForget",null)
            }
            R.id.tv_register -> {
                SPGameSdk.GAME_SDK.iFragmentListener.openFragment("openRegister",null)
            }
            // Renders the history list into history_list with this fragment passed in; the delete
            // case below reads its entry from the clicked view's tag.
            R.id.fl_email_more -> {
                if (loginHelper != null)
                    loginHelper!!.renderLoginItems(
                        context,
                        requireView().findViewById(R.id.et_email),
                        requireView().findViewById(R.id.et_password),
                        requireView().findViewById(R.id.ll_email),
                        loginData,
                        this,
                        requireView().findViewById<LinearLayout>(R.id.history_list)
                    )
            }
            // Removes the tagged account from the SDK store, reloads loginData and rerenders the
            // list. It hides the arrow only when no entries remain, clears the email field if it
            // still shows the deleted address, and also removes the account from the local store.
            R.id.sp_img_login_info_delete ->{
                val loginInfoObj = v!!.tag as JsonObject
                if (loginInfoObj != null) {
                    SPGameSdk.GAME_SDK.autoLoginLogic.removeLoginEmail(context, loginInfoObj.get("email").asString)
                    loginData = SPGameSdk.GAME_SDK.autoLoginLogic.getLoginJson(context)
                    if (loginHelper != null)
                        loginHelper!!.renderLoginItems(
                           context,
                            requireView().findViewById(R.id.et_email),
                            requireView().findViewById(R.id.et_password),
                            requireView().findViewById(R.id.ll_email),
                            loginData,
                            this,
                            requireView().findViewById<LinearLayout>(R.id.history_list)
                        )
                    if (loginData.getAsJsonArray("loginData").size() == 0) {
                        requireView().findViewById<ImageView>(R.id.fl_email_more).visibility = View.GONE
                    }
                    if (TextUtils.equals(loginInfoObj.get("email").asString, requireView().findViewById<EditText>(R.id.et_email).text.toString())) {
                        requireView().findViewById<EditText>(R.id.et_email).setText(null)
                    }
                    if (autoLoginLogic != null)autoLoginLogic!!.removeAccount(loginInfoObj.get("email").asString)
                    skipAutoFill = true
                }
            }
        }
    }
    /**
     * Drops pending handler messages so none is handled after the fragment is destroyed, and stops
     * the Facebook token tracking.
     */
    override fun onDestroy() {
        super.onDestroy()
        messageHandler.removeMessages(0)
        messageHandler.removeMessages(1)
        loginHelper?.tokenTracker?.stopTracking()
    }
    /**
     * hasMessages must be checked before removeMessages, or the pending delay could never be
     * detected.
     */
    override fun onPause() {
        super.onPause()
        dismissDialog()
        // a minimum loading time still running is sent again at resume
        delayPaused = messageHandler.hasMessages(0)
        messageHandler.removeMessages(0)
        messageHandler.removeMessages(1)
    }
    /**
     * Posts a full 1000 ms rather than the time that was left. For example, pausing 600 ms into
     * the wait means another full second after resume before the result can be handled.
     */
    override fun onResume() {
        super.onResume()
        if (delayPaused) messageHandler.sendEmptyMessageDelayed(0, 1000)
        delayPaused = false
    }

    /**
     * A code of 200 casts data to LoginBean. Email and guest results clear loginBean and go
     * through the handler as what 2. Any other code is logged, restores the screen, shows the
     * string mapped from the code and reports loginFail.
     */
    override fun onSuccueesData(code: Int, msg: String?, data: Any?, typeData: String?) {
        super.onSuccueesData(code, msg, data, typeData)
        if (code == 200) {
            val bean=data as LoginBean
            val message = Message()
            when (typeData) {
                "TouristResult",
                "LoginResult" -> {
                    loginBean=null
                    message.obj=bean
                    message.what=2
                    messageHandler.sendMessage(message)
                }
                "facebookResult" -> {
                    // The Facebook result is finished on the UI thread. History is saved with the
                    // username as the email and the unhashed word "facebook". The login event is
                    // sent only when new_user is not 1, and loginSuccess only when a listener is
                    // set, before loadData.
                    activity!!.runOnUiThread {
                        loginType = LoginInfoStore.LOGIN_TYPES[1]
                        SPGameSdk.GAME_SDK.tokenLogic.saveLogin(context, bean.login_token, bean)
                        autoLoginLogic?.saveLoginInfo(
                            context,
                            bean.username,
                            "facebook",
                            loginType,
                            bean.username
                        )
                        if (bean.new_user != 1) {
                            SPGameEvent.SPEVENT.afLogin("facebook")
                        }
                        AppManager.getInstance().finishOthers(activity)
                        SPGameSdk.GAME_SDK.openNotice(context)
                        SPGameSdk.GAME_SDK.showFloatView()
                        if(SPGameSdk.GAME_SDK.iLoginListener != null){
                            SPGameSdk.GAME_SDK.iLoginListener.loginSuccess(
                                bean.uuid,
                                bean.login_token
                            )
                        }
                        SPGameSdk.GAME_SDK.loadData()
                    }
                }
            }
        } else {
            SpLog.logObjects(CodeType.COMMON_TYPE.getCodeType(code))
            dismissDialog()
            ToastUtils.showShortRes(context, CodeType.COMMON_TYPE.getStringId(code))
            SPGameSdk.GAME_SDK.iLoginListener.loginFail()
        }

    }
}
