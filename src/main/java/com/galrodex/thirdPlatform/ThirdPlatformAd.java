/*
 * Forwards init and activity lifecycle calls to a helper class located by name at runtime. Each
 * public static method builds its argument and parameter-type arrays and goes through
 * invokeMethod, which resolves the class and its singleton lazily and caches both in static
 * fields. The target method is looked up again by exact name and parameter types on each call, and
 * each wrapper catches and prints any exception.
 */
package com.galrodex.thirdPlatform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls com.galrodex.ad.DodADHelper only through reflection, so this class compiles and runs without
 * that module. When it is absent, every call does nothing apart from printed stack traces.
 */
public class ThirdPlatformAd {
    /**
     * Result of the helper's static getInstance, cached after the first non-null value; while
     * lookup or invocation fails it stays null and is retried on the next call.
     */
    private static Object mPlatformSingleton;

    /**
     * Cached after a successful lookup; when the class is not found, forName is tried again on
     * each call.
     */
    private static Class<?> mPlatformClass;

    private static Class<?> GetPlatformClass()
    {
        if (mPlatformClass == null)
        {
            try
            {
                mPlatformClass = Class.forName("com.galrodex.ad.DodADHelper");
            }
            catch (ClassNotFoundException e)
            {

                e.printStackTrace();
            }
        }
        return mPlatformClass;
    }

    /**
     * Called only after invokeMethod has confirmed the class exists. If getInstance is missing or
     * throws, null is returned and used as the invoke target, so an instance method then throws
     * NullPointerException, which the calling wrapper catches.
     */
    private static Object GetPlatformSingleton()
    {
        if (mPlatformSingleton == null)
        {
            Class<?> clazz = GetPlatformClass();
            Method method;
            try
            {
                // getDeclaredMethod finds getInstance only when it is declared on the class
                // itself, and invoke(null) works only if it is static.
                method = clazz.getDeclaredMethod("getInstance");
                try
                {
                    mPlatformSingleton = method.invoke(null);
                }
                catch (IllegalAccessException e)
                {

                    e.printStackTrace();
                }
                catch (InvocationTargetException e)
                {

                    e.printStackTrace();
                }
            }
            catch (NoSuchMethodException e)
            {

                e.printStackTrace();
            }
        }
        return mPlatformSingleton;
    }

    private static void invokeMethod(String name, Object[] args, Class<?>[] argsType) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException
    {
        Class<?> clazz = GetPlatformClass();
        if (clazz != null)
        {
            // Parameter types must match exactly, e.g. int.class rather than Integer.class; null
            // arrays for argsType and args select and call a method with no parameters.
            Method method = clazz.getDeclaredMethod(name, argsType);
            method.invoke(GetPlatformSingleton(), args);
        }
    }

    public static void init(Activity activity, String platformChannelID, Bundle savedInInstanceState)
    {
        try
        {
            // Only the activity and the channel id are forwarded; savedInInstanceState is not
            // passed on.
            invokeMethod("Init", new Object[] { activity, platformChannelID }, new Class<?>[] {Activity.class, String.class });
        }
        catch (Exception e)
        {

            e.printStackTrace();
        }
    }

    public static void onStart()
    {

        try
        {
            invokeMethod("onStart", null, null);
        }
        catch (Exception e)
        {

            e.printStackTrace();
        }
    }

    public static void onRestart()
    {

        try
        {
            invokeMethod("onRestart", null, null);
        }
        catch (Exception e)
        {

            e.printStackTrace();
        }
    }

    public static void onResume()
    {

        try
        {
            invokeMethod("onResume", null, null);
        }
        catch (Exception e)
        {

            e.printStackTrace();
        }
    }

    public static void onPause()
    {

        try
        {
            invokeMethod("onPause", null, null);
        }
        catch (Exception e)
        {

            e.printStackTrace();
        }
    }

    public static void onStop()
    {

        try
        {
            invokeMethod("onStop", null, null);
        }
        catch (Exception e)
        {

            e.printStackTrace();
        }
    }

    public static void onBackPressed()
    {

        try
        {
            invokeMethod("onBackPressed", null, null);
        }
        catch (Exception e)
        {

            e.printStackTrace();
        }
    }

    public static void onDestroy()
    {

        try
        {
            invokeMethod("onDestroy", null, null);
        }
        catch (Exception e)
        {

            e.printStackTrace();
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        try
        {
            // The ints are boxed into Integer in the Object array and unboxed again by invoke to
            // match the int.class parameters.
            invokeMethod("onActivityResult", new Object[] { requestCode, resultCode, data }, new Class<?>[] { int.class, int.class, Intent.class });
        }
        catch (Exception e)
        {

            e.printStackTrace();
        }
    }

    public static void onConfigurationChanged(Configuration config)
    {

        try
        {
            invokeMethod("onConfigurationChanged", new Object[] { config }, new Class<?>[] { Configuration.class });
        }
        catch (Exception e)
        {

            e.printStackTrace();
        }
    }

    public static void onSaveInstanceState(Bundle outState)
    {

        try
        {
            invokeMethod("onSaveInstanceState", new Object[] { outState }, new Class<?>[] { Bundle.class });
        }
        catch (Exception e)
        {

            e.printStackTrace();
        }
    }

    public static void onNewIntent(Intent intent)
    {
        try
        {
            invokeMethod("onNewIntent", new Object[] { intent }, new Class<?>[] { Intent.class });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        try
        {
            // The String and int arrays are passed as single elements of the Object array and
            // matched by String[].class and int[].class.
            invokeMethod("onRequestPermissionsResult", new Object[] { requestCode, permissions, grantResults }, new Class<?>[] { int.class, String[].class, int[].class });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
}
