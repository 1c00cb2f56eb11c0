/*
 * Runs an email sign-up screen: it checks the typed email and password, applies per-device limits
 * on how often registration may happen, registers through the presenter and, on success, logs in
 * right away with the same credentials. Replies come back through onSuccueesData, sorted by
 * typeData: "registerResult" first, then "LoginResult". Failures go to failData. A Handler waits
 * for two events before finishing: a one-second minimum-wait message (what 0) and the login result
 * (what 1). Only when both have arrived does it save the session, notify the SDK and close the
 * activity. Submitting disables the sign-up button and shows a loading dialog, and dismissDialog
 * undoes both.
 */
package app.ui.register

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
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import app.sdk.core.account.login.LoginInfoStore
import app.sdk.util.AppManager
import app.sdk.util.DateUtils
import app.sdk.util.EmailValidator
import app.sdk.util.MD5Tool
import app.sdk.util.PayCallback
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

class RegisterFragment : CommonFragment<CommonPresenter>() {

    /**
     * Assigned on each sign-up tap and read later by the register callback and the handler, so
     * those must not run before a tap.
     */
    lateinit var email: String;
    /**
     * Holds the MD5 digest of the typed password, not the plain text; this digest is sent in both
     * the register and the login request.
     */
    lateinit var password: String
    /**
     * True means the agreement is not accepted; it starts false, so the agreement counts as
     * accepted until cb_agree is tapped, and sign-up is refused while it is true.
     */
    var agreementUnchecked: Boolean = false;
    lateinit var autoLoginLogic: LoginInfoStore;
    /**
     * Stays null until the first submit; each submit replaces it with a new dialog.
     */
    var loadingDialog: LoadingDialogFragment? = null;
    var passwordVisible = false;
    /**
     * Loaded from the stored count on each submit, raised by one after a successful registration
     * and saved back.
     */
    var registerCount = 0;
    /**
     * Login result taken from the what-1 message; it is reset to null on each submit, and within
     * one attempt only the first result is kept.
     */
    var loginBean: LoginBean? = null;
    /**
     * Set by the delayed what-0 message; together with loginBean it decides when the handler
     * completes.
     */
    var minWaitPassed = false;
    /**
     * Records whether onPause cancelled a pending one-second wait, so onResume can start it again.
     */
    var delayPaused = false;

    /**
     * Routes every tappable view to onClick, sets the agree button's starting state, and adds
     * watchers that show the clear and eye icons only while their field has text.
     */
    override fun baseInit() {

        autoLoginLogic = LoginInfoStore();

        setListener(requireView().findViewById<TextView>(R.id.tv_signUp));
        setListener(requireView().findViewById<TextView>(R.id.tv_user_agreement));
        setListener(requireView().findViewById<ImageView>(R.id.fl_exit));
        setListener(requireView().findViewById<ImageView>(R.id.iv_email_clear));
        setListener(requireView().findViewById<ImageView>(R.id.iv_password_clear));

        setListener(requireView().findViewById<ImageButton>(R.id.cb_agree));
        setListener(requireView().findViewById<ImageView>(R.id.iv_password_eye));

        //设置默认
        val agreeButton = requireView().findViewById<ImageButton>(R.id.cb_agree);
        // The selection follows agreementUnchecked, which is false here; later taps change only
        // the background drawable, never the selection.
        agreeButton.isSelected = agreementUnchecked;

        requireView().findViewById<EditText>(R.id.et_email).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Empty or null text hides the clear icon, and any character shows it again.
                if (s == null || s.isEmpty()) {
                    requireView().findViewById<ImageView>(R.id.iv_email_clear).visibility =
                        View.GONE;
                } else {
                    requireView().findViewById<ImageView>(R.id.iv_email_clear).visibility =
                        View.VISIBLE;
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
        requireView().findViewById<EditText>(R.id.et_password).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The clear and eye icons are shown or hidden together, so the eye never appears
                // over an empty field.
                if (s == null || s.isEmpty()) {
                    requireView().findViewById<ImageView>(R.id.iv_password_clear).visibility =
                        View.GONE;
                    requireView().findViewById<ImageView>(R.id.iv_password_eye).visibility =
                        View.GONE;
                } else {
                    requireView().findViewById<ImageView>(R.id.iv_password_clear).visibility =
                        View.VISIBLE;
                    requireView().findViewById<ImageView>(R.id.iv_password_eye).visibility =
                        View.VISIBLE

                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
    }

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this, context);
    }

    /**
     * Shows the server message and restores the button and dialog, so the user can try again.
     */
    override fun failData(code: Int, msg: String?, typeData: String?) {
        super.failData(code, msg, typeData)
        ToastUtils.showShort(context, msg)
        dismissDialog();
    }

    override fun openNetUpdateData() {

    }

    /**
     * Re-enables the sign-up button disabled at submit; the dialog is dismissed only if it is
     * visible, and a null dialog (nothing submitted yet) is skipped.
     */
    override fun dismissDialog() {
        super.dismissDialog()
        val signUpBtn = requireView().findViewById<TextView>(R.id.tv_signUp);
        signUpBtn.isEnabled = true;
        if (loadingDialog != null) {
            if (loadingDialog!!.isVisible) {
                loadingDialog!!.dismiss()
            }
        }
    }

    override fun getLayoutViewId(): Int {
        return R.layout.register_activity;
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // A null view makes the whole method return without doing anything.
        when (v?.id ?: return) {
            R.id.iv_password_eye -> {
                // While the password is masked, a tap shows the open-eye icon and plain text; the
                // flag flips afterwards, so the next tap reverses this.
                if (!passwordVisible) {
                    requireView().findViewById<ImageView>(R.id.iv_password_eye)
                        .setImageBitmap(BitmapFactory.decodeResource(resources, R.drawable.sp_eye_open));
                    this.requireView().findViewById<EditText>(R.id.et_password)
                        .transformationMethod = HideReturnsTransformationMethod.getInstance();
                } else {
                    requireView().findViewById<ImageView>(R.id.iv_password_eye)
                        .setImageBitmap(
                            BitmapFactory.decodeResource(
                                resources,
                                R.drawable.sp_eye_close
                            )
                        );
                    this.requireView().findViewById<EditText>(R.id.et_password)
                        .transformationMethod =
                        PasswordTransformationMethod.getInstance();
                }
                passwordVisible = !passwordVisible
            }
            R.id.cb_agree -> {
                // Unchecked becomes checked with the sp_checked drawable; otherwise the state
                // turns unchecked with sp_checkbox.
                if (agreementUnchecked) {
                    agreementUnchecked = false;
                    requireView().findViewById<ImageButton>(R.id.cb_agree)
                        .setBackgroundResource(
                            R.drawable.sp_checked
                        )
                } else {
                    agreementUnchecked = true;

                    requireView().findViewById<ImageButton>(R.id.cb_agree)
                        .setBackgroundResource(
                            R.drawable.sp_checkbox
                        )
                }
            }
            R.id.iv_password_clear -> {
                val et = this.requireView().findViewById<EditText>(R.id.et_password);
                // Setting null text fires the watcher, which then hides the icons for this field.
                et.setText(null);
            }
            R.id.iv_email_clear -> {
                val et = this.requireView().findViewById<EditText>(R.id.et_email);
                et.setText(null);
            }
            R.id.tv_signUp -> {
                // The checks run in a fixed order: empty email, invalid email (two tests), empty
                // password, short password, agreement, network, daily count, then interval. The
                // first failing check shows a toast and stops the sign-up.
                email = this.requireView().findViewById<EditText>(R.id.et_email).text.toString();
                // The digest is what gets sent; the length rule below reads the plain text from
                // the field again.
                password =
                    MD5Tool.getMD5Str(this.requireView().findViewById<EditText>(R.id.et_password).text.toString());

                if (TextUtils.isEmpty(email)) {
                    ToastUtils.showShortRes(context, R.string.sp_error_email_empty);
                    return;
                }

                if (EmailValidator.isInvalid(email)) {
                    ToastUtils.showShortRes(context, R.string.sp_error_email_invalid);
                    return;
                }

                if (!EmailValidator.isValid(email)) {
                    ToastUtils.showShortRes(context, R.string.sp_error_email_invalid);
                    return;
                }

                if (TextUtils.isEmpty(password)) {
                    ToastUtils.showShortRes(context, R.string.sp_error_password_empty);
                    return;
                }

                // Counts the raw characters, so "abcde" (5) is refused and "abcdef" (6) passes,
                // whatever the digest's length.
                if (this.requireView().findViewById<EditText>(R.id.et_password)
                        .text.toString().length < 6
                ) {
                    ToastUtils.showShortRes(context, R.string.sp_error_password_invalid);
                    return;
                }

                if (agreementUnchecked) {
                    ToastUtils.showShortRes(context, R.string.sp_register_agree_error);
                    return;
                }
                // Returns without a toast whenever the config manager reports false.
                if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
                    return;
                }
                // Only a count strictly above the limit is refused: with a limit of 3, a stored
                // count of 3 passes and 4 is refused.
                registerCount = SPGameSdk.GAME_SDK.tokenLogic.getRegisterDay(context)
                if (registerCount > SPGameSdk.GAME_SDK.tokenLogic.getRegisterNumber(context)) {
                    ToastUtils.showShortRes(context, R.string.register_error);
                    return;
                }
                // Refused when the last registration is not older than the interval in minutes;
                // this uses the same toast as the count limit.
                if (!DateUtils.isOlderThanMinutes(
                        SPGameSdk.GAME_SDK.tokenLogic.getRegisterLastTime(
                            context,

                            ), SPGameSdk.GAME_SDK.tokenLogic.getRegisterInterval(context)
                    )
                ) {
                    ToastUtils.showShortRes(context, R.string.register_error);
                    return;
                }

                if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
                    return;
                }

                val signUpBtn = requireView().findViewById<TextView>(R.id.tv_signUp);
                // Stays disabled until dismissDialog runs, so repeated taps cannot send a second
                // request meanwhile.
                signUpBtn.isEnabled = false;
                loadingDialog = LoadingDialogFragment()
                loadingDialog!!.show(childFragmentManager, "loadDialog")
                // Both completion gates are cleared before the one-second wait starts, so a result
                // kept from an earlier attempt cannot finish this one.
                loginBean = null;
                minWaitPassed = false;
                handler.sendEmptyMessageDelayed(0, 1000);
                /**
                 * 1.创建一个请求体
                 */
                val map: MutableMap<String, Any> = HashMap();
                map["username"] = email;
                map["password"] = password;

                /**
                 * 2.通过M层调用接口，P层向V层传递
                 */
                presenter!!.register(map);
            }
            R.id.tv_user_agreement -> {
                // Navigation goes through the SDK's fragment listener, using string keys.
                SPGameSdk.GAME_SDK.getiFragmentListener().openFragment("openAgreement", null)
            }
            R.id.fl_exit -> {
                SPGameSdk.GAME_SDK.getiFragmentListener().closeFragment("closeRegister");
            }
        }
    }

    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that creates the
     * fragment.
     */
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            // What 0 marks the minimum wait as over; what 1 carries the login result, and only the
            // first one is kept.
            if (msg != null && msg.what == 0) {
                minWaitPassed = true;
            }
            if (msg != null && msg.what == 1 && loginBean == null) {
                loginBean = msg.obj as LoginBean;
            }
            // Both gates are required: a login answering at 300 ms waits for the timer at 1000 ms,
            // while one answering at 1500 ms completes as soon as it arrives.
            if (!minWaitPassed) {
                return;
            }
            if (loginBean == null) {
                return;
            }
            // The token is saved before the login listener is told; the auto-login data, event and
            // SDK follow-ups come next, and closing the hosting activity comes last.
            SPGameSdk.GAME_SDK.tokenLogic.saveLogin(context, loginBean!!.getLogin_token(), loginBean)
            SPGameSdk.GAME_SDK.getiLoginListener().loginSuccess(loginBean!!.getUuid(), loginBean!!.getLogin_token())

            //保存自动登录数据
            val et = requireView().findViewById<EditText>(R.id.et_password);
            // The password is hashed again from the field, which gives the same digest as at
            // submit as long as the field has not changed since.
            val passwordMd5 = MD5Tool.getMD5Str(et.text.toString());
            autoLoginLogic.saveLoginInfo(
                context,
                email,
                passwordMd5,
                LoginInfoStore.LOGIN_TYPES[0],
                loginBean!!.getUsername()
            )

            SPGameEvent.SPEVENT.afLogin("register");
            SPGameSdk.GAME_SDK.loadData();
            SPGameSdk.GAME_SDK.bindCode();
            PayCallback.getInstance().init(activity);
            SPGameSdk.GAME_SDK.showFloatView()
            SPGameSdk.GAME_SDK.openNotice(context)
            AppManager.getInstance().finishActivity(activity);


        }
    }

    override fun onSuccueesData(code: Int, msg: String?, data: Any?, typeData: String?) {
        super.onSuccueesData(code, msg, data, typeData)
        // typeData shows which request this reply belongs to.
        when (typeData) {
            "registerResult" -> {
                if (code == 200) {
                    // The count and timestamp are saved only after a successful registration, and
                    // they feed the limit checks on the next submit.
                    registerCount++
                    SPGameSdk.GAME_SDK.tokenLogic.saveRegisterDay(context, registerCount)
                    SPGameSdk.GAME_SDK.tokenLogic.saveRegisterLastTime(
                        context,
                        System.currentTimeMillis()
                    )
                    val map: MutableMap<String, Any> = HashMap();
                    map["username"] = email;
                    map["password"] = password;
                    map["login_type"] = LoginInfoStore.LOGIN_TYPES[0]
                    // The "LoginResult" tag sends the login reply back into this method's second
                    // branch.
                    presenter!!.login(map, "LoginResult");
                } else {
                    // A failed registration restores the button, and the code is turned into a log
                    // entry and a message resource.
                    dismissDialog();
                    SpLog.logObjects(CodeType.COMMON_TYPE.getCodeType(code));
                    ToastUtils.showShortRes(context, CodeType.COMMON_TYPE.getStringId(code));
                }

            }

            "LoginResult" -> {

                if (code == 200) {
                    // The result is posted to the handler rather than handled here, so completion
                    // can wait for the one-second minimum.
                    val message = Message();
                    message.obj = data
                    message.what = 1;
                    handler.sendMessage(message);
                } else {
                    dismissDialog();
                    SpLog.logObjects(CodeType.COMMON_TYPE.getCodeType(code));
                    ToastUtils.showShortRes(context, CodeType.COMMON_TYPE.getStringId(code));
                }


            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both message kinds are removed, so the handler does no more work once the fragment is
        // destroyed.
        handler.removeMessages(0);
        handler.removeMessages(1);
    }

    override fun onPause() {
        super.onPause()
        // Pausing hides the dialog and re-enables sign-up.
        dismissDialog();
        // a 1s delay still running is sent again at resume
        delayPaused = handler.hasMessages(0);
        handler.removeMessages(0);
        // A queued login result is removed here too, and onResume does not restore it.
        handler.removeMessages(1);

    }

    override fun onResume() {
        super.onResume()
        // A full second is restarted, not whatever remained when the fragment was paused.
        if (delayPaused) handler.sendEmptyMessageDelayed(0, 1000);
        delayPaused = false;
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
