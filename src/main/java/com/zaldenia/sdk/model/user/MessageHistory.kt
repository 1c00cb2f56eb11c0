/*
 * Shows the messages stored for the configured app id. At setup it reads them from the SDK
 * database's message DAO and gives them to a MessageAdapter in a vertical XRecyclerView.
 * Pull-to-refresh and load-more are turned off, so the list is filled once, and the back control
 * closes the screen through AppManager.
 */
package com.zaldenia.sdk.model.user

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager

import app.sdk.util.AppManager
import app.sdk.core.ui.message.MessageAdapter

import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.common.manager.ConfigManager
import com.zaldenia.sdk.common.mvp.activity.CommonActivity
import com.zaldenia.sdk.model.CommonPresenter

class MessageHistory : CommonActivity<CommonPresenter>() {
    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this, this);
    }

    override fun onClick(v: View?) {
        super.onClick(v)

        // Only the back control is handled here, and other clicks fall through with no action.
        when (v!!.id) {
            R.id.fl_back -> AppManager.getInstance().finishActivity(this);
        }

    }

    override fun subscribeEvent(event: Any?) {
    }

    override fun getLayoutViewId(): Any {
        return R.layout.message_history_activity;
    }

    override fun baseInit() {
        setListener(findViewById<ImageView>(R.id.fl_back));
        val messageDao = SPGameSdk.GAME_SDK.db.messageDao()
        // The query runs once in baseInit, so messages saved while the screen is open do not
        // appear until it is opened again.
        val messageInfos = messageDao.getMessagesByAppId(ConfigManager.CONFIG_MANAGER.sdkParam.getmAppID());
        findViewById<XRecyclerView>(R.id.message_list).layoutManager = LinearLayoutManager(this)
        val adapter = MessageAdapter(this, messageInfos);
        findViewById<XRecyclerView>(R.id.message_list).setAdapter(adapter);

        // With loading-more and pull-refresh off, the list never asks for more data, which matches
        // the single load above.
        findViewById<XRecyclerView>(R.id.message_list).setLoadingMoreEnabled(false)
        findViewById<XRecyclerView>(R.id.message_list).setPullRefreshEnabled(false)
    }
}
