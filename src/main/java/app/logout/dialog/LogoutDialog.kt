/*
 * Shows a full-screen dialog from the dialog_logout layout with a half-dimmed background, and
 * forwards each of its three taps to the LogoutTips callback set through bindLogoutTips. onCreate
 * sets the untitled style, init wires the click listeners and onStart sizes the window, so
 * bindLogoutTips must be called before the user can tap. Only the close control dismisses the
 * dialog itself; the later and update-now taps leave that to the callback. The presenter and IView
 * result methods do nothing here.
 */
package app.logout.dialog

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.zaldenia.sdk.R
import com.zaldenia.sdk.common.mvp.fragment.CommonDialogFragment
import com.zaldenia.sdk.common.mvp.view.IView
import com.zaldenia.sdk.model.CommonPresenter

class LogoutDialog : CommonDialogFragment<CommonPresenter>(), IView {

    override fun getContentView(): Int {
        return R.layout.dialog_logout
    }

    override fun init() {
        val tvLater = rootView.findViewById<TextView>(R.id.sp_btn_network_later)
        tvLater.setOnClickListener {
            if (iLogOutTips != null)
                iLogOutTips!!.onLater()
        }
        val tvUpdate = rootView.findViewById<TextView>(R.id.sp_btn_update_now)
        tvUpdate.setOnClickListener {
            if (iLogOutTips != null)
                iLogOutTips!!.onUpdateNow()
        }
        val close = rootView.findViewById<ImageView>(R.id.fl_exit)
        // Dismisses first and then notifies, so onExit runs while the dialog is already closing.
        close.setOnClickListener {
            dismiss()
            if (iLogOutTips != null)
                iLogOutTips!!.onExit()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.QGTransparentbackgroundDimEnabled)
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        val attributes = window!!.attributes

        // A dim of 0.5 darkens the screen behind the dialog by half; the attributes have to be
        // assigned back to the window for the change to apply.
        attributes.dimAmount = 0.5f
        window.attributes = attributes
        val dialog = dialog
        if (dialog != null) {
            val dm = DisplayMetrics()
            activity!!.windowManager.defaultDisplay.getMetrics(dm)
            // MATCH_PARENT in both directions makes the dialog window cover the whole screen, and
            // the gravity below centres it.
            dialog.window!!.setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            dialog.window!!.setGravity(Gravity.CENTER)
        }
    }

    override fun onSuccueesData(code: Int, msg: String?, data: Any?, typeData: String?) {

    }

    override fun failData(code: Int, msg: String?, typeData: String?) {

    }

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this, context)
    }

    override fun onCompleted(typeData: String?) {
    }

    override fun dismissDialog() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    lateinit var iLogOutTips: LogoutTips

    fun bindLogoutTips(logoutTips: LogoutTips) {
        this.iLogOutTips = logoutTips
    }
}
