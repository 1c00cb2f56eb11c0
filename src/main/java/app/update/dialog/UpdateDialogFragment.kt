/*
 * Shows the sp_dialog_update layout and, when the update button is tapped, uses the
 * "download_link" string in the fragment arguments to pick between an in-app download and the
 * store. baseInit keeps the arguments and registers the button, so the fragment must be created
 * with arguments. It uses no presenter.
 */
package app.update.dialog

import android.os.Bundle
import android.view.View
import app.sdk.util.AppManager
import com.zaldenia.sdk.R
import com.zaldenia.sdk.common.mvp.fragment.CommonFragment
import com.zaldenia.sdk.common.util.IntentTool
import com.zaldenia.sdk.model.CommonPresenter
import com.zaldenia.sdk.model.update.UpdateDownloadActivity
import kotlinx.android.synthetic.main.sp_dialog_update.*

class UpdateDialogFragment : CommonFragment<CommonPresenter>() {
    lateinit var bundle: Bundle

    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun baseInit() {
        this.bundle = arguments!!
        setListener(sp_btn_update_now)
    }

    override fun createPresenter(): CommonPresenter? {
        return null
    }

    override fun getLayoutViewId(): Int {
        return R.layout.sp_dialog_update
    }

    override fun openNetUpdateData() {
    }



    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.sp_btn_update_now -> {
                val downloadUrl = bundle.getString("download_link")

                // A link containing "apk" is downloaded in-app, anything else goes to the store
                if (downloadUrl?.indexOf("apk")!! > 0) {
                    // The whole bundle is passed on, so the download screen gets the same link;
                    // the hosting activity is then finished.
                    IntentTool.setBundleIntent(
                        getContext(), UpdateDownloadActivity::class.java,
                        bundle
                    )
                    AppManager.getInstance().finishActivity(activity)
                } else {
                    IntentTool.doGooglePlayStoreUrl(
                        context,
                        bundle.getString("download_link")
                    )
                }
            }

        }
    }


}
