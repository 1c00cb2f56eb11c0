/*
 * Static helpers that build Intents for moving between screens and calling system apps. Extras are
 * stored under the shared key fields (strType, twoStr, intStr, strMap, strSer) or under the
 * literals "map" and "bundle", and the receiving activity must read them with the same key and a
 * matching type. The result helpers pair startActivityForResult with setResult, while the other
 * methods open URLs, the camera, the dialer, the package installer or an app store. Only some
 * methods check that a handler exists or catch failures; the rest let startActivity throw when
 * nothing can handle the intent.
 */
package com.zaldenia.sdk.common.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.steven.fileprovider.FileProvider8;

import java.io.File;
import java.io.Serializable;
import java.util.Map;

/**
 * 帮助跳转页面的Intent
 */
public class IntentTool {

    /**
     * Request code shared by both camera helpers, so onActivityResult cannot tell them apart by
     * code alone.
     */
    public final static int TAKE_PICTURE = 1;

    public static String intStr = "intStr";

    /**
     * This key is reused for String and int extras; for example, setStringIntent(context, cls, 5)
     * stores an int, so getStringExtra(strType) on the receiver returns null.
     */
    public static String strType = "strType";

    public static String twoStr = "twoStr";

    /**
     * Its value equals the literal "map" used by the result helpers, so both sides read and write
     * the same key.
     */
    public static String strMap = "map";

    public static String strSer = "ser";


    public static void startSystemView(Context context,String actionUrl) {
        Intent intent = new Intent();
        // There is no handler check here; an actionUrl that nothing can open makes startActivity
        // throw ActivityNotFoundException.
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(actionUrl);
        intent.setData(content_url);
        context.startActivity(intent);
    }


    public static void startActivityWithFlag(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // setFlags replaces any flags set earlier. CLEAR_TOP finishes the activities above an
        // existing instance of cls in the task instead of stacking a new copy on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        context.startActivity(intent);
    }


    public static void setActivityResult(Activity activity, Class<?> cls, int requestCodeInteger) {
        activity.startActivityForResult(new Intent(activity, cls), requestCodeInteger);
    }


    public static void setActivityResult(Context context, Class<?> cls, int requestCodeInteger) {
        // The cast throws ClassCastException if context is not an Activity, such as an application
        // context.
        Intent intent = new Intent(context, cls);
        ((Activity) context).startActivityForResult(intent, requestCodeInteger);
    }


    public static void setActivityResult(Context context, Class<?> cls, int requestCodeInteger, String type) {
        Intent intent = new Intent(context, cls);
        intent.putExtra(strType, type);
        ((Activity) context).startActivityForResult(intent, requestCodeInteger);
    }


    public static void startAppActivity(Context context, String classUrl) {
        try {
            // classUrl must be a fully qualified class name; if the class cannot be loaded, the
            // stack trace is printed and nothing starts.
            setIntent(context, Class.forName(classUrl));
        } catch (ClassNotFoundException e) {

            e.printStackTrace();
        }
    }


    public static void setIntent(Context context, Class<?> cls) {
        startIntent(context, new Intent(context, cls));
    }

    public static void startIntent(Context context, Intent intent) {
        context.startActivity(intent);
    }


    public static void setUriIntent(Context context, Uri uri, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        intent.setData(uri);
        startIntent(context, intent);
    }


    public static void setUriIntent(Context context, String url, Class<?> cls) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, cls);
        intent.setData(Uri.parse(url));
        startIntent(context, intent);
    }

    public static void setStrUriIntent(Context context, String path, Class<?> cls) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // path becomes the query of a fixed URL, so for path "a=1" the data is that URL ending in
        // "?a=1". An empty or null path starts nothing.
        String url = "macappstores://itunes.apple.com:80/us/app/xcode/id497799835?"+ path;
        Intent intent = new Intent(context, cls);
        intent.setData(Uri.parse(url));
        startIntent(context, intent);
    }


    public static void setIntentPhoto(Activity activity) {
        try {
            // Without EXTRA_OUTPUT the camera app returns only a small thumbnail in the result
            // extras. Exceptions, such as having no camera app, are swallowed.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            activity.startActivityForResult(intent, TAKE_PICTURE);
        } catch (Exception e) {
        }
    }


    public static Uri setSava_IMAGE_CAPTURE(Activity activity) {
        // Inserting empty ContentValues creates a blank MediaStore image entry, and the camera
        // writes the full photo to its content uri. The caller must keep the returned uri to read
        // the photo when TAKE_PICTURE returns.
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(intent, TAKE_PICTURE);
        return uri;
    }

    /**
     * 传递字符串的intent
     *
     * @param cls      需要跳转的Activity类
     * @param str      要传递的字符串
     */
    public static void setStringIntent(Context context, Class<?> cls, String str) {
        // A null or empty string starts nothing.
        if (TextUtils.isEmpty(str)) {
            return;
        }
        Intent intent = new Intent(context, cls);
        intent.putExtra(strType, str);
        startIntent(context, intent);
    }

    public static void setStringIntent(Context context, Class<?> cls, int requestCode) {
        Intent intent = new Intent(context, cls);
        // The int goes under strType, the same key setStringIntent(String) uses for text.
        intent.putExtra(strType, requestCode);
        startIntent(context, intent);
    }
    public static void setStringIntent(Context context, Class<?> cls, int requestCode, String str) {
        Intent intent = new Intent(context, cls);
        intent.putExtra(strType, requestCode);
        intent.putExtra(twoStr, str);
        startIntent(context, intent);
    }


    public static void setBundleIntent(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        // The bundle is nested under "bundle" rather than merged, so the receiver reads it with
        // getBundleExtra("bundle").
        intent.putExtra("bundle", bundle);
        startIntent(context, intent);
    }

    /**
     * 传递Map的intent
     *
     * @param cls  需要跳转的Activity类
     * @param map  要传递的map
     */
    public static void setMapIntent(Context context, Class<?> cls, Map<String, Object> map) {
        if (map == null || map.isEmpty()) {
            return;
        }
        Intent intent = new Intent(context, cls);
        // The cast needs a Serializable map such as HashMap, or it throws ClassCastException.
        // Every value must also be serializable for the intent to be parceled.
        intent.putExtra(strMap, (Serializable) map);
        startIntent(context, intent);

    }


    /**
     * 传递一个整形值的intent
     *
     * @param context 上下文
     * @param intstr  要传递的整形数字
     * @param cls     跳转类
     */
    public static void setIntActivityResult(final int intstr, Activity context, Class<?> cls, int requestCode) {
        Intent intent = new Intent(context, cls);
        intent.putExtra(intStr, intstr);
        context.startActivityForResult(intent, requestCode);
    }

    public static void setFinshMapObjectSetReuslt(Activity activity, int requestCode, Map<String, Object> params) {
        Intent intent = new Intent();
        intent.putExtra("map", (Serializable) params);
        // The requestCode argument becomes the result code the caller's onActivityResult sees. The
        // activity is not finished here, so the caller still has to call finish().
        activity.setResult(requestCode, intent);
    }

    public static void setFinishMapSetReuslt(Activity activity, int requestCode, Map<String, String> params) {
        Intent intent = new Intent();
        intent.putExtra("map", (Serializable) params);
        activity.setResult(requestCode, intent);
    }

    public static void setMapObjectActivityResult(Map<String, Object> params, Activity context, Class<?> cls, int requestCode) {
        Intent intent = new Intent(context, cls);
        intent.putExtra("map", (Serializable) params);
        context.startActivityForResult(intent, requestCode);
    }


    public static void setFinishSetReuslt(Activity activity, int requestCode) {
        // Sets only the result code, with no data intent.
        activity.setResult(requestCode);
    }

    public static void setFinishStringReuslt(Activity activity, int requestCode, String type) {
        Intent intent = new Intent();
        intent.putExtra(strType, type);
        activity.setResult(requestCode, intent);
    }


    /**
     * 传递Map启动Activity的intent
     *
     * @param params map
     * @param context  上下文
     * @param cls      要跳转的Activity类
     */
    public static void setMapActivityResult(Map<String, String> params, Activity context, Class<?> cls, int requestCode) {
        Intent intent = new Intent(context, cls);
        intent.putExtra("map", (Serializable) params);
        context.startActivityForResult(intent, requestCode);
    }


    /**
     * 传递Serializable启动Activity的intent
     *
     * @param serializable 要传递的对象
     * @param context  上下文
     * @param cls     要跳转到的Activity类
     */
    public static void setSerActivityResult(Serializable serializable, Activity context, Class<?> cls, int requestCode) {
        Intent intent = new Intent(context, cls);
        intent.putExtra(strSer, serializable);
        context.startActivityForResult(intent, requestCode);
    }

    public static void setSerializable(Context context, Class<?> cls, Serializable serializable) {
        Intent intent = new Intent(context, cls);
        intent.putExtra(strSer, serializable);
        startIntent(context, intent);
    }


    /**
     * 跳转到App Action页面
     *
     * @param action 要启动的action
     */
    public static void setActionIntent(Context context, String action) {
        startIntent(context, new Intent(action));
    }

    /**
     * 打开 apk 文件
     *
     * @param filePath apk 文件路径
     */
    public static void openApkFile(Context context, String filePath) {

        Intent intent = new Intent("android.intent.action.INSTALL_PACKAGE");
        // From Android 7 on a content uri of the FileProvider, so filePath must lie in one of its
        // folders (sp_file_paths), as the update downloads do.
        FileProvider8.setIntentDataAndType(context, intent, "application/vnd.android.package-archive", new File(filePath), false);
        context.startActivity(intent);
    }

    /**
     * 跳转界面
     *
     * @param packName 包名
     */
    public static void doActionWithPacjageName(Context context, String packName) {
        try {
            // getLaunchIntentForPackage returns null for a package that is absent or has no
            // launcher activity; the exception that follows is caught and ignored.
            context.startActivity(context.getPackageManager().getLaunchIntentForPackage(packName));
        } catch (Exception e) {
        }
    }

    /**
     * 跳转谷歌商店
     *
     * @param packName 包名
     */
    public static void doGooglePlayStoreUrl(Context context, String packName) {
        PackageManager pm = context.getApplicationContext().getPackageManager();
        Uri uri = Uri.parse("market://details?id=" + packName);
        Intent it = new Intent(Intent.ACTION_VIEW).setData(uri);
        if (it.resolveActivity(pm) != null) {
            context.startActivity(it);
        } else {
            it.setData(Uri.parse("https://play.google.com/store/apps/details?id="
                    + packName));
            context.startActivity(it);
        }
    }

    public static String getGooglePlayStoreUrl(Context context, String packName) {
        PackageManager pm = context.getApplicationContext().getPackageManager();
        Uri uri = Uri.parse("market://details?" + packName);
        Intent it = new Intent(Intent.ACTION_VIEW).setData(uri);
        if (it.resolveActivity(pm) != null) {
            return "market://details?" + packName;
        } else {
            return "https://play.google.com/store/apps/details?" + packName;
        }
    }


    /**
     * 是否安装指定 应用
     *
     * @param str 包名
     * @return 是否可以启动该应用
     */
    public static boolean getLocalApp(Context context, String str) {
        // Returns true only when context is non-null, str is non-empty and the package has a
        // launch intent; any exception yields false.
        boolean istrue = false;
        try {
            if (context != null) {
                if (!TextUtils.isEmpty(str)) {
                    if (context.getPackageManager().getLaunchIntentForPackage(str) != null) {
                        istrue = true;
                    }
                }
            }
        } catch (Exception e) {

        }

        return istrue;
    }

    /**
     * 拨号
     */
    public static void dialPhoneNumber(Context context, String phoneNum) {
        // ACTION_DIAL only opens the dialer with the number filled in and places no call. Nothing
        // happens if no dialer resolves.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phoneNum));
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }


    public static void setUriIntent(Context context, String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK lets this start from a non-Activity context, such as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startIntent(context, intent);
    }
}
