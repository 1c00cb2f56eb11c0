/*
 * Shows which account is being logged in automatically while the login runs, and lets the user
 * cancel it. baseInit reads login_type from the arguments to choose the label: the userName
 * argument, a Facebook account label, or the guest label. Cancelling clears the stored auto-login
 * info, reloads SDK data, opens LoginActivity and finishes the host activity. disableCancel turns
 * the cancel button off.
 */
package app.login.fragment

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import app.sdk.util.AppManager
import app.sdk.core.account.login.LoginStateListener
import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.common.mvp.fragment.CommonFragment
import com.zaldenia.sdk.common.util.IntentTool
import com.zaldenia.sdk.model.CommonPresenter
import com.zaldenia.sdk.model.login.LoginActivity

/**
 * 自动登录等待页面
 */
class AutoLoginWaitFragment : CommonFragment<CommonPresenter>() {
    override fun getLayoutViewId(): Int =
        R.layout.auto_waitting_view

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this, context)
    }

    var callback: LoginStateListener?=null

    override fun baseInit() {
        setListener(view?.findViewById<TextView>(R.id.sp_btn_login_calcel_auto))
        // arguments!! requires the fragment to be created with arguments. A missing or
        // unrecognised login_type leaves name null, so the account text is left empty.
        arguments!!.run {
            var name: String?=null
            if (TextUtils.equals("login",this.getString("login_type"))){
                name=getString("userName")
            }else if (TextUtils.equals("facebook", getString("login_type"))){
                name="Facebook "+getString(R.string.sp_account)
            }else if (TextUtils.equals("tourist", getString("login_type"))){
                name=getString(R.string.sp_guest)
            }
            requireView().findViewById<TextView>(R.id.sp_txt_auto_account).setText(name)
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun openNetUpdateData() {
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when(v?.id){
            R.id.sp_btn_login_calcel_auto->{
                SPGameSdk.GAME_SDK.autoLoginLogic.clearLoginInfo(context)

                SPGameSdk.GAME_SDK.loadData()
                IntentTool.setIntent(activity, LoginActivity::class.java)
                AppManager.getInstance().finishActivity(activity)
            }
        }
    }

    /**
     * Uses requireView, so it must be called only while the fragment's view exists; otherwise it
     * throws.
     */
    fun disableCancel() {
        requireView().findViewById<TextView>(R.id.sp_btn_login_calcel_auto).isEnabled = false
    }

}
