/*
 * Static helpers for a Unity host. Init must run first with an Activity context, because later
 * calls use the stored Context, Activity and asset-listing cache. ReadAllText and FileExists read
 * the APK's assets, and FileExists caches each folder's listing. joinQQGroup launches an intent
 * whose data URI is the given key. reBoot shows an optional toast, starts an activity named by a
 * string resource in a new task and then kills the process.
 */
package com.m88.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.m88.sdk.R;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;

public class AndroidUtils {

    private static Context mContext;
    private static Activity mActivity;
    /**
     * Per-folder cache of asset names, filled lazily by FileExists; Hashtable synchronizes each
     * individual call.
     */
    private static Hashtable<String, HashSet<String>> mAssetFile;

    public static void Init(Context context) {
        mContext = context;
        // The cast throws ClassCastException if Init receives a context that is not an Activity.
        mActivity = (Activity) context;
        // Calling Init again discards every cached folder listing.
        mAssetFile = new Hashtable<>();
    }

    /**
     * Returns the asset's text with lines joined by \n and no trailing newline. On IOException it
     * logs and returns whatever was appended so far, which may be empty.
     */
    public static String ReadAllText(String path) {
        StringBuilder result = new StringBuilder();
        try {
            InputStream in = mActivity.getAssets().open(path);
            InputStreamReader isr = new InputStreamReader(in, "UTF-8");    //设置字符集
            BufferedReader bufferedReader = new BufferedReader(isr);    //BufferedReader缓冲读取字符
            String line;    //记录每次读取的一行数据
            while ((line = bufferedReader.readLine()) != null) {        //循环逐行读取，直到句尾行没有数据时停止读取
                result.append(line + "\n");
            }
            if (result.length() > 0) {
                // Drops the last appended \n, so a file containing "a\nb\n" is read as lines a and
                // b and returned as "a\nb".
                result.deleteCharAt(result.length() - 1);
            }
            bufferedReader.close();    //数据读取完毕，关闭IO流
        } catch (IOException e) {
            Log.e("Unity Native LoadText", e.getMessage());
        }
        return result.toString();
    }

    public static boolean FileExists(String folder, String file) {
        boolean isExist = false;
        HashSet<String> fileSet;
        // A cached listing is reused, so each folder is listed from the assets only once per Init.
        if (mAssetFile.containsKey(folder)) {
            fileSet = mAssetFile.get(folder);
            isExist = fileSet.contains(file);
        } else {
            String[] assets = null;
            try {
                // If listing throws, nothing is cached and false is returned, so the next call for
                // that folder tries again.
                assets = mActivity.getAssets().list(folder);
                fileSet = new HashSet<>(Arrays.asList(assets));
                mAssetFile.put(folder, fileSet);
                isExist = fileSet.contains(file);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return isExist;
    }


    public static boolean joinQQGroup(String key) {
        Intent intent = new Intent();
        // The key is used whole as the URI. If no activity handles it, startActivity throws and
        // the method returns false.
        intent.setData(Uri.parse("" + key));
        try {
            mContext.startActivity(intent);
            return true;
        } catch (Exception e) {

            // 未安装手Q或安装的版本不支持
            return false;
        }
    }

    /**
     * 重启
     */
    public static void reBoot(String uri) {
        // Uses Unity's current activity rather than the one stored by Init, and does nothing if
        // there is none.
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null)
            return;

        try {
            Context context = activity.getApplicationContext();
            Toast(uri, context);
            // 启动重启界面后结束当前进程
            Class clazz = Class.forName(activity.getString(R.string.m88_reboot_activity));
            Intent intent = new Intent(context, clazz);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            android.os.Process.killProcess(android.os.Process.myPid());//退出程序
        } catch (Exception e) {
            // The process is killed whether or not starting the activity succeeded.
            android.os.Process.killProcess(android.os.Process.myPid());//退出程序
        }
    }

    private static void Toast(String messageString, Context context) {
        // Null or empty messages show no toast.
        if (messageString == null)
            return;
        if (messageString.isEmpty())
            return;

        android.widget.Toast.makeText(context, messageString, android.widget.Toast.LENGTH_SHORT).show();
    }


}
