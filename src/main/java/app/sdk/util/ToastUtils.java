package app.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * A util class for {@link Toast}.
 */
public class ToastUtils {

    /**
     * Whether toasts are shown.
     */
    public static boolean enabled = true;

    public static Toast getToast() {
        return toast;
    }

    public static Toast toast;
    public static String lastMessage;
    public static long lastShowTime = 0;
    public static long currentTime;
    public static long getCurrentTime() {
        return currentTime;
    }
    public static long setCurrentTime(long currentTime) {
        ToastUtils.currentTime = currentTime;
        return currentTime;
    }
    public static long getLastShowTime() {
        return lastShowTime;
    }
    public static long setLastShowTime(long lastShowTime) {
        ToastUtils.lastShowTime = lastShowTime;
        return lastShowTime;
    }
    public static String getLastMessage() {
        return lastMessage;
    }
    public static String setLastMessage(String lastMessage) {
        ToastUtils.lastMessage = lastMessage;
        return lastMessage;
    }
    public static Toast setToast(Toast toast) {
        ToastUtils.toast = toast;
        return toast;
    }

    /**
     * All members are static; the constructor throws so the class is never instantiated.
     */
    public ToastUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * Toast that has short duration.
     *
     * @param context  {@link Context}
     * @param sequence The text.
     */
    public static void showShort(Context context, CharSequence sequence) {
        // Skipped when toasts are disabled, the context is null or the text is empty.
        if (enabled && context != null && !TextUtils.isEmpty(sequence)) {
            showWithDuration(context, sequence, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Toast that has short duration.
     *
     * @param context {@link Context}
     * @param resId   String resource Id.
     */
    public static void showShortRes(Context context, int resId) {
        // Only positive resource ids are looked up.
        if (enabled && resId > 0) {
            showResourceWithDuration(context, resId, Toast.LENGTH_SHORT);
        }
    }

    public static void showResourceText(Context context, int resId) {
        showOnUiThread(context, context.getString(resId));
    }

    /**
     * Toast requested with long duration; the duration is not applied.
     *
     * @param context  {@link Context}
     * @param sequence The text.
     */
    public static void showLong(Context context, CharSequence sequence) {
        // Unlike showShort, this performs no null or empty check; a null sequence throws at
        // toString in showWithDuration.
        if (enabled) {
            showWithDuration(context, sequence, Toast.LENGTH_LONG);
        }
    }

    /**
     * Toast requested with long duration; the duration is not applied.
     *
     * @param context {@link Context}
     * @param resId   String resource Id.
     */
    public static void showLongRes(Context context, int resId) {
        if (enabled) {
            showResourceWithDuration(context, resId, Toast.LENGTH_LONG);
        }
    }

    /**
     * Base on {@link Activity#runOnUiThread} (the main looper for other contexts) that show Toast.
     *
     * @param context  {@link Context}
     * @param sequence The text.
     */
    public static void showWithDuration(Context context, CharSequence sequence, int duration) {
        showOnUiThread(context, sequence.toString());
    }

    /**
     * Shows a string resource; the duration is not applied.
     *
     * @param context {@link Context}
     * @param resId   String resource Id.
     */
    public static void showResourceWithDuration(Context context, int resId, int duration) {
        showOnUiThread(context, context.getString(resId));
    }

    /**
     * 在Activity的UI线程显示Toast
     *
     * @param context  要显示的Activity，用于runOnUiThread方法调用；其他Context经主线程Looper显示
     * @param message  显示的message
     */
    public static void showOnUiThread(final Context context, final String message) {
        Runnable show = new Runnable() {
            // The shared static fields are read and written only inside this runnable, so all
            // access to them happens on the UI thread.
            @Override
            public void run() {
                //当前toast为null，表示从未显示过Toast
                if (toast == null) {
                    // One Toast is created and then reused, and it always uses LENGTH_SHORT. It
                    // holds the application context, so no finished Activity is kept.
                    toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
                    toast.show();
                    currentTime = System.currentTimeMillis();
                } else {//当前toast不为null，表示已经显示过Toast
                    currentTime = System.currentTimeMillis();//获取当前时间
                    // The first message is never stored in lastMessage, so the next call goes down
                    // the text-change branch even when the text is the same.
                    if (message.equals(lastMessage)) {//如果当前要显示的内容和上次显示的内容一样
                        if (currentTime - lastShowTime > 0) {//如果当前时间减去上次显示的时间大于0
                            toast.show();//显示
                        }
                    } else {//如果当前要显示的内容和上次的不一样，则重新显示新的内容
                        // lastMessage changes only here, when different text replaces the current
                        // toast's text.
                        lastMessage = message;
                        toast.setText(message);
                        toast.show();
                    }
                }
                lastShowTime = currentTime;
            }
        };
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(show);
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
