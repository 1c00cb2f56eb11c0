/*
 * Shows a warning screen with two buttons and an opt-out checkbox. The continue button ends the
 * flow by closing other screens, opening the notice and reporting login success to the game. The
 * register button hands control to the host through iUnbindEmailListener. The checkbox stores an
 * ignore flag in preferences.
 */
package app.account.email

import android.view.View
import app.sdk.util.AppManager
import app.sdk.util.SpPrefs
import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.common.mvp.fragment.CommonFragment
import com.zaldenia.sdk.model.CommonPresenter
import com.zaldenia.sdk.model.listener.IUnbindEmailListener
import kotlinx.android.synthetic.main.unbind_warm_fragment.*

class UnbindWarningFragment : CommonFragment<CommonPresenter>() {

    override fun baseInit() {
        // Both buttons are routed to onClick below, which dispatches on the view id.
        setListener(tv_continue)
        setListener(tv_register)
        // Checking writes "Y" under unbindIgnore in setting_file; unchecking overwrites the same
        // key, so the last toggle is what persists.
        cb_ignore.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked){
                SpPrefs.getInstance().putValue("setting_file","unbindIgnore","Y", context)
            }else{
                SpPrefs.getInstance().putValue("setting_file","unbindIgnore","", context)
            }
        }
    }

    override fun getLayoutViewId(): Int {
        return R.layout.unbind_warm_fragment
    }

    override fun openNetUpdateData() {

    }

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this, context)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.tv_continue -> {
                // Close this and every other SDK screen before showing the notice and reporting
                // login success to the game.
                AppManager.getInstance().finishOthers(activity)
                SPGameSdk.GAME_SDK.openNotice(context)
                // The login listener may be unset, and calling loginSuccess on a null listener
                // would throw.
                if (SPGameSdk.GAME_SDK.getiLoginListener() != null) {
                    SPGameSdk.GAME_SDK.getiLoginListener().loginSuccess(
                        SPGameSdk.GAME_SDK.getTokenLogic().getUserUuid(context),
                        SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(context)
                    )
                }
            }
            R.id.tv_register -> {
                iUnbindEmailListener.open("openInputEmail","")
            }
        }
    }

    // This must be assigned before the register button is tapped, or reading it throws
    // UninitializedPropertyAccessException.
    lateinit var iUnbindEmailListener: IUnbindEmailListener

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
