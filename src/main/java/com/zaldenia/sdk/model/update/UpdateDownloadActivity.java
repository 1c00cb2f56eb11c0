/*
 * Downloads the update package named by the launching Bundle's "download_link", shows its progress
 * on a ProgressBar, and hands the finished file to the system installer. Every download callback
 * moves to the UI thread with runOnUiThread before it touches views or starts activities. On
 * failure it shows a network-error toast, relaunches UpdateActivity with the same bundle and
 * finishes itself. Closing the screen, whether by the cancel button or otherwise, reaches
 * onDestroy, which cancels the shared DownloadManager download.
 */
package com.zaldenia.sdk.model.update;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import sdk.core.lib.common.download.DownloadManager;
import app.sdk.util.AppManager;
import app.sdk.util.FileUtil;
import app.sdk.util.SpLog;
import app.sdk.util.ToastUtils;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.common.mvp.activity.CommonActivity;
import com.zaldenia.sdk.common.util.IntentTool;
import com.zaldenia.sdk.model.CommonPresenter;
import com.steven.fileprovider.FileProvider8;

import java.io.File;

public class UpdateDownloadActivity extends CommonActivity<CommonPresenter> {

    public Bundle bundle;
    public ProgressBar progressBar;
    public String apkPath;

    /**
     * Static accessor that the anonymous Runnables use to reach the progress bar field.
     */
    public static ProgressBar getProgressBar(UpdateDownloadActivity updateDownloadActivity) {
        return updateDownloadActivity.progressBar;
    }

    @Override
    public void baseInit() {
        // The bundle is dereferenced at the download call, so launching without the "bundle" extra
        // fails there with a NullPointerException.
        bundle = getIntent().getBundleExtra("bundle");
        findViewById(R.id.sp_btn_update_cancel).setOnClickListener(this);
        progressBar = findViewById(R.id.sp_prog_download);
        apkPath = FileUtil.getRootPath() + File.separator + "zaldenia/data/"+getPackageName()+"/apk/game.apk";
        DownloadManager.getInstance().download(bundle.getString("download_link"),"download", new DownloadManager.DownloadListener() {
            @Override
            public void onFailure() {
                // Back to the update prompt, whose button tries again
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShortRes(UpdateDownloadActivity.this, R.string.sp_network_error);
                        // The same bundle goes back to UpdateActivity, so the prompt reopens with
                        // the arguments it was first given.
                        IntentTool.setBundleIntent(UpdateDownloadActivity.this, UpdateActivity.class, bundle);
                        AppManager.getInstance().finishActivity(UpdateDownloadActivity.this);
                    }
                });
            }

            @Override
            public void onProgress(int progress) {
                SpLog.logArgs("onDownloading="+progress);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // ProgressBar clamps the value to the min..max range set for
                        // sp_prog_download in the layout.
                        getProgressBar(UpdateDownloadActivity.this).setProgress(progress);
                    }
                });
            }

            @Override
            public void onComplete(final File file) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("apkpath", file.getAbsolutePath());
                        // Open the downloaded APK with the system package installer
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        FileProvider8.setIntentDataAndType(getApplicationContext(),
                                intent,
                                "application/vnd.android.package-archive",
                                file, true);
                        // This activity stays open behind the installer, so the progress screen is
                        // still there when the user returns.
                        startActivity(intent);
                    }
                });

            }

        });
    }

    @Override
    public Object getLayoutViewId() {
        return R.layout.sp_fg_load_update;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.sp_btn_update_cancel) {
            // Finishing leads to onDestroy, which also stops the download.
            AppManager.getInstance().finishActivity(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels after the superclass teardown. DownloadManager is a single shared instance, so
        // this stops whatever download it is running.
        DownloadManager.getInstance().cancel();
    }

    @Override
    public CommonPresenter createPresenter() {
        return new CommonPresenter(this, this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // As in UpdateActivity, key presses skip the inherited handling.
        return false;
    }

    @Override
    public void subscribeEvent(Object event) {

    }
}
