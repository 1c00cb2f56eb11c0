/*
 * Shows an account center screen that refreshes username, email and bind status from the stored
 * token data on every resume, and lets the user copy info, open messages, bind an email or change
 * a password. Logging out goes through startLogout: it shows a loading dialog, calls the
 * presenter's logOut, and posts a delayed handler message that runs logout to clear the stored
 * login state, notify the login listener and close the screen. Account type 2 with no stored email
 * gets a LogoutDialog first, but only when ConfigManager.isNetWorkDialog returns true. That dialog
 * reports back through the LogoutTips callbacks, which either continue the logout or open email
 * binding. The logout button is disabled when that check passes and re-enabled by onExit,
 * onUpdateNow and dismissDialog.
 */
package com.zaldenia.sdk.model.user

import android.content.Intent
import android.content.res.Configuration
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View

import app.account.dialog.LoadingDialogFragment
import app.logout.dialog.LogoutTips
import app.logout.dialog.LogoutDialog
import app.sdk.util.AppManager
import app.sdk.util.ClipboardUtils
import app.sdk.util.CopyInfoUtils

import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.common.manager.ConfigManager
import com.zaldenia.sdk.common.mvp.activity.CommonActivity
import com.zaldenia.sdk.common.util.IntentTool
import com.zaldenia.sdk.model.CommonPresenter
import com.zaldenia.sdk.model.bind.UserbindEmailActivity

import kotlinx.android.synthetic.main.accountcenter_activity.*

class UserActivity : CommonActivity<CommonPresenter>(),
    LogoutTips {
    // A fresh instance is created on each startLogout call, so this holds only the latest loading
    // dialog.
    var loadDialog: LoadingDialogFragment? = null

    // Kept so onUpdateNow can dismiss the tips dialog and onConfigurationChanged can rebuild it.
    var logoutDialog: LogoutDialog? = null
    // Set only in onResume; the email-bind click reads it to choose between the binding screen and
    // the change-password screen.
    var emailBound:Boolean = false
    var status=0

    // Finishes the logout one second after the loading dialog is shown
    var handler: Handler = object : Handler() {
        // The message's fields are not read, so any message reaching this handler runs logout;
        // startLogout sends what = 0.
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            logout()
        }
    }


    // Re-enables the logout button that the click handler disabled before showing the tips dialog.
    override fun onExit() {
        tv_logoutAccount.isEnabled = true

    }

    // Both account sections start hidden; onResume makes the email section visible for account
    // types 1, 2 and 3.
    override fun baseInit() {
        setListener(tv_logoutAccount)
        setListener(fl_back)
        setListener(tv_email_bind)
        setListener(open_message)
        setListener(fb_copy)
        accountCenter_email.visibility = View.GONE
        accountCenter_facebook.visibility = View.GONE
        // For example, a versionName of "1.2.0" is shown as "V1.2.0".
        version_name.text = "V${ConfigManager.CONFIG_MANAGER.getSdkParam().versionName}"
    }

    // Choosing to log out from the tips dialog continues into the same path as a direct logout.
    override fun onLater() {
        startLogout()
    }

    override fun dismissDialog() {
        super.dismissDialog()
        tv_logoutAccount.isEnabled = true
        // loadDialog is null until startLogout has run, and the isVisible check skips dismissing a
        // dialog that is not showing.
        if (loadDialog != null) {
            if (loadDialog!!.isVisible) {
                loadDialog?.dismiss()
            }
        }
    }

    override fun onUpdateNow() {
        // The email is read again here, so binding opens only if it is still empty; the tips
        // dialog is dismissed either way.
        if (TextUtils.isEmpty(SPGameSdk.GAME_SDK.tokenLogic.getEmail(this))) {
            IntentTool.setIntent(this, UserbindEmailActivity::class.java)
        }
        tv_logoutAccount.isEnabled = true
        logoutDialog!!.dismiss()
    }

    override fun failData(code: Int, msg: String?, typeData: String?) {
        super.failData(code, msg, typeData)

    }

    // Runs only from the handler. Stored login info and token are cleared and the role data is
    // nulled before the listener's logOut is called, and the activity is finished last.
    fun logout() {
        SPGameSdk.GAME_SDK.autoLoginLogic.clearLoginInfo(this)
        SPGameSdk.GAME_SDK.tokenLogic.clearLoginToken(this)
        SPGameSdk.GAME_SDK.setLogin(false)
        SPGameSdk.GAME_SDK.setRoleInfo(null)
        SPGameSdk.GAME_SDK.setRoleBean(null)
        SPGameSdk.GAME_SDK.iLoginListener.logOut()
        SPGameSdk.GAME_SDK.loadData()
        SPGameSdk.GAME_SDK.closeFloatView()
        AppManager.getInstance().finishActivity(this)
    }

    override fun getLayoutViewId(): Any {
        return R.layout.accountcenter_activity
    }

    // presenter.logOut is called at once, while local cleanup waits the 1000 ms delay; since
    // onSuccueesData and failData only call super, the cleanup does not wait for the presenter's
    // result.
    fun startLogout() {
        loadDialog = LoadingDialogFragment()
        loadDialog?.show(supportFragmentManager, "loadDialog")
        handler.sendEmptyMessageDelayed(0, 1000)
        presenter.logOut()
    }

    override fun subscribeEvent(event: Any?) {



    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.fb_copy -> {
                ClipboardUtils.copyText(CopyInfoUtils.getCopyInfo(this), this)
            }
            R.id.open_message -> {
                IntentTool.setIntent(this, MessageHistory::class.java)
            }
            R.id.fl_back -> AppManager.getInstance().finishActivity(this)

            R.id.tv_logoutAccount ->{
                // The tips dialog appears only when this check is true, the account type is 2 and
                // the stored email is empty; every other case goes straight to startLogout.
                if(ConfigManager.CONFIG_MANAGER.isNetWorkDialog(this)){
                    tv_logoutAccount.isEnabled = false
                    if (SPGameSdk.GAME_SDK.tokenLogic.getAccountType(this) == 2) {
                        if (TextUtils.isEmpty(SPGameSdk.GAME_SDK.tokenLogic.getEmail(this))) {
                            logoutDialog = LogoutDialog()
                            logoutDialog!!.bindLogoutTips(this)
                            logoutDialog!!.show(supportFragmentManager, "logoutTips")
                        } else {
                            startLogout()
                        }
                    } else {
                        startLogout()
                    }
                }else{
                    startLogout()
                }

            }

            R.id.tv_email_bind -> {
                // false opens UserbindEmailActivity and true opens ChagePasswordActivity.
                if (!emailBound) {
                    IntentTool.setIntent(this, UserbindEmailActivity::class.java)
                } else {
                    IntentTool.setIntent(this, ChagePasswordActivity::class.java)
                }

            }
        }
    }

    override fun onSuccueesData(code: Int, msg: String?, data: Any?, typeData: String?) {
        super.onSuccueesData(code, msg, data, typeData)

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // A visible tips dialog is dismissed and replaced by a new instance bound to this activity
        // again.
        if(logoutDialog!=null&&logoutDialog!!.isVisible){
            logoutDialog!!.dismiss()
            logoutDialog = LogoutDialog()
            logoutDialog!!.bindLogoutTips(this)
            logoutDialog!!.show(supportFragmentManager, "logoutTips")
        }
    }

    override fun onResume() {
        super.onResume()
        tv_amountCenter.text = SPGameSdk.GAME_SDK.tokenLogic.getUsername(this)
        // Type 1 is treated as already bound: the username is shown as the account and the button
        // becomes change password. Account types other than 1, 2 and 3 leave the labels and
        // emailBound as they were.
        if(SPGameSdk.GAME_SDK.tokenLogic.getAccountType(this)==1){
            tv_bindStatus.text = getString(R.string.sp_accountCenter_status_isBinding)
            tv_email_accout.text = "(" + SPGameSdk.GAME_SDK.tokenLogic.getUsername(this) + ")"

            tv_email_bind.text = getString(R.string.sp_changePassword_title)
            accountCenter_email.visibility = View.VISIBLE
            emailBound = true
        } else if(SPGameSdk.GAME_SDK.tokenLogic.getAccountType(this) == 2){
            if(TextUtils.isEmpty(SPGameSdk.GAME_SDK.tokenLogic.getEmail(this))){
                emailBound = false
                tv_bindStatus.text = getString(R.string.sp_accountCenter_status_freePlaying)
            }else{
                emailBound = true
                // Replaces the username label set at the start of onResume with the bound email.
                tv_amountCenter.text = SPGameSdk.GAME_SDK.tokenLogic.getEmail(this)
                tv_email_accout.text = "(" + SPGameSdk.GAME_SDK.tokenLogic.getEmail(this) + ")"
                tv_email_bind.text = getString(R.string.sp_changePassword_title)
                tv_bindStatus.text = getString(R.string.sp_accountCenter_status_isBinding)
            }
            accountCenter_facebook.visibility= View.GONE
            accountCenter_email.visibility = View.VISIBLE
        }else if(SPGameSdk.GAME_SDK.tokenLogic.getAccountType(this) == 3){
            tv_bindStatus.text = getString(R.string.sp_accountCenter_status_isBinding)
            accountCenter_facebook.visibility= View.GONE
            accountCenter_email.visibility = View.VISIBLE
            // Type 3 always shows the bound status, but emailBound is true only when an email is
            // stored.
            if (!TextUtils.isEmpty(SPGameSdk.GAME_SDK.tokenLogic.getEmail(this))){
                emailBound = true
                tv_amountCenter.text = SPGameSdk.GAME_SDK.tokenLogic.getEmail(this)
                tv_email_bind.text = SPGameSdk.GAME_SDK.tokenLogic.getEmail(this)
                tv_email_accout.text = "(" + SPGameSdk.GAME_SDK.tokenLogic.getEmail(this) + ")"
                tv_email_bind.text = getString(R.string.sp_changePassword_title)
            }else{
                emailBound = false
            }
        }
        this.requestedOrientation
    }

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this, this)
    }
}
