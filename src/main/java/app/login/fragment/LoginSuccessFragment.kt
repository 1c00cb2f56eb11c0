/*
 * Shows the logged-in account name on a login-success prompt; baseInit picks the name from the
 * arguments.
 */
package app.login.fragment

import android.text.TextUtils
import android.widget.TextView
import com.zaldenia.sdk.R
import com.zaldenia.sdk.common.mvp.fragment.CommonFragment
import com.zaldenia.sdk.model.CommonPresenter

/**
 * 登录成功提示页面
 */
class LoginSuccessFragment : CommonFragment<CommonPresenter>() {
    override fun getLayoutViewId(): Int =
        R.layout.dialog_prompt_login_success

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this, context)
    }

    override fun baseInit() {
        // Labels differ from the auto-login page: "Facebook" is joined to sp_account with no
        // space, and guests get sp_guest followed by sp_account. An unknown login_type leaves the
        // name empty.
        arguments!!.run {
            var name: String?=null
            if (TextUtils.equals("login",this.getString("login_type"))){
                name=getString("userName")
            }else if (TextUtils.equals("facebook", getString("login_type"))){
                name="Facebook"+getString(R.string.sp_account)
            }else if (TextUtils.equals("tourist", getString("login_type"))){
                name=getString(R.string.sp_guest)+getString(R.string.sp_account)
            }
            requireView().findViewById<TextView>(R.id.tv_userName).setText(name)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun openNetUpdateData() {
    }
}
