/*
 * init reads the log file and, if it has content, posts it through EventPresenter with this object
 * as the view. The presenter's success callback then deletes the file. logFile is shared between
 * init and that callback, so init must run first.
 */
package app.sdk.net;

import app.account.EventPresenter;
import app.sdk.util.FileUtil;
import app.sdk.util.report.ErrorReporter;

import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.bean.RoleInfo;
import com.zaldenia.sdk.common.mvp.view.IView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends the error log that ErrorReporter keeps to the server, as the event "sdk_error_log" with
 * the current role, and empties it once the server took it.
 */
public class HttpUploadFileTool implements IView {

    private File logFile;

    public void init() {
        logFile = ErrorReporter.getLogFile(SPGameSdk.GAME_SDK.getApplication());
        byte[] content = FileUtil.readFile(SPGameSdk.GAME_SDK.getApplication(), logFile.getPath());
        // A null or empty read sends nothing and leaves the file in place.
        if (content == null || content.length == 0) {
            return;
        }
        Map<String, Object> value = new HashMap<>();
        // The bytes become text in the platform default charset, which is UTF-8 on Android.
        value.put("log", new String(content));
        RoleInfo role = SPGameSdk.GAME_SDK.getRoleInfo();
        // With no role set, every role field is sent as null.
        new EventPresenter(this).reportEvent("sdk_error_log", value,
                role == null ? null : role.getServer_id(), role == null ? null : role.getServer_name(),
                role == null ? null : role.getRole_name(), role == null ? null : role.getRole_level(),
                role == null ? null : role.getRole_id());
    }

    @Override
    public void onSuccueesData(int code, String msg, Object data, String tag) {
        // Only code 200 clears the log; any other code, or a failure, keeps the file for the next
        // init.
        if (code == 200) {
            logFile.delete();
        }
    }

    @Override
    public void failData(int code, String msg, String tag) {
    }

    @Override
    public void onCompleted(String tag) {
    }

    @Override
    public void dismissDialog() {
    }
}
