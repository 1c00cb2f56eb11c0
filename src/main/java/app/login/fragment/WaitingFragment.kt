/*
 * Shows the waiting layout only. baseInit and openNetUpdateData do nothing, so the screen has no
 * listeners or data loading of its own.
 */
package app.login.fragment

import com.zaldenia.sdk.R
import com.zaldenia.sdk.common.mvp.fragment.CommonFragment
import com.zaldenia.sdk.model.CommonPresenter

/**
 * 等待页面
 */
class WaitingFragment: CommonFragment<CommonPresenter>() {
    override fun getLayoutViewId(): Int =
        R.layout.sp_fg_waitting

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this, context)
    }

    override fun baseInit() {

    }



    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun openNetUpdateData() {
    }
}
