package app.logout.dialog

/**
 * Callbacks for the three buttons of LogoutDialog.
 */
interface LogoutTips {
    fun onLater()//以后再说
    fun onUpdateNow()//马上更新
    fun onExit()//最外面x号按钮
}
