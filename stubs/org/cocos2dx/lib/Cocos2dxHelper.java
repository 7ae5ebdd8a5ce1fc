// Stand-in for the Cocos2d-x engine's helper: what the real engine hands to native code is written
// to android.util.Log under TAG; the saved game values are read from SharedPreferences.
package org.cocos2dx.lib;

import android.content.SharedPreferences;
import android.util.Log;

public class Cocos2dxHelper {
    public static final String TAG = "cocos2d-x";
    public static final String PREFS_NAME = "Cocos2dxPrefsFile";

    public static void setResourcePath(String path) {
        Log.i(TAG, "setResourcePath " + path);
    }

    public static void setNativeResourcePath(String path) {
        Log.i(TAG, "setNativeResourcePath " + path);
    }

    public static void nativeSetVertionStr(String version) {
        Log.i(TAG, "nativeSetVertionStr " + version);
    }

    public static void nativePostNotification(String name, String msg) {
        Log.i(TAG, "nativePostNotification " + name + " " + msg);
    }

    private static SharedPreferences prefs() {
        return Cocos2dxActivity.getContext().getSharedPreferences(PREFS_NAME, 0);
    }

    public static int getIntegerForKey(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public static boolean getBoolForKey(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public static void terminateProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
