/*
 * Decides whether the device passes three checks, stopping with false at the first one that fails.
 * The SIM must report ready, the screenshot folder must not hold too many recently modified files
 * over 3, 5 and 7 days, and no listed package may be installed. Each helper returns a fallback
 * value (0 or -1) instead of throwing, and check treats those values as results.
 */
package com.ss.aa.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;

public class CheckUtils {

    public static final String TAG = "CheckUtils";

    public static boolean check(Context context) {
//        1、无sim卡（开启飞行模式）
        if (hasSimCard(context) != TelephonyManager.SIM_STATE_READY) {
            return false;
        }

//        2、过去N天设备截屏数量
        int[][] days = {{3, 30},{5, 40},{7, 50}};
        for (int i = 0; i < days.length; i++) {
            int count = getScreenCount(days[i][0], null);
            if (count > days[i][1]) {
                return false;
            }
        }

//        3、检测作弊包名
        String[] cheatPackages = new String[]{"com.huawei.works"};
        for (String packageName : cheatPackages) {
            // A result of 0 means the package was not found or the context was null, and is
            // treated as not installed.
            int versionCode = getVersionCode(context, packageName);
            if (versionCode > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * 过去days天中设备截屏数量
     * @param days 天数
     * @param screenShotPath 截屏路径 传null为默认路径
     * @return 截屏数量
     */
    public static int getScreenCount(int days, String screenShotPath) {
        String screenShotDirPath = TextUtils.isEmpty(screenShotPath) ? "/Pictures/Screenshots/" : screenShotPath;
        long curMillSeconds = System.currentTimeMillis();
        // The 24L makes the product long so it cannot overflow int; 7 days gives 604,800,000 ms.
        long pointMillSeconds = curMillSeconds - days * 24L * 3600 * 1000;
        // A caller's path is appended straight to the external storage root, so it must start with
        // a slash.
        String filePathString = Environment.getExternalStorageDirectory().getPath() + screenShotDirPath;
        File file = new File(filePathString);
        if (!(file.exists() && file.isDirectory())) {
            return 0;
        }

        int count = 0;
        File[] files = file.listFiles();
        if (files != null) {
            // Every direct entry counts, including subfolders, without recursing.
            for (File sonFile : files) {
                if (sonFile.lastModified() > pointMillSeconds) {
                    count++;
                }
            }
        }
        return count;
    }

    public static int getVersionCode(Context ctx, String packageName) {
        if (ctx != null) {
            try {
                PackageManager pm = ctx.getPackageManager();
                PackageInfo pi = pm.getPackageInfo(packageName, 0);
                return pi.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * @param context
     * @return 0x00000000 未知 (Unknown)
     * 0x00000001 没SIM卡 (Absent)
     * 0x00000002 PIN码锁住,表示需要用户输入PIN然后才可以使用手机
     * 0x00000003 PUK码被锁住， 需要使用PUK码进行解锁
     * 0x00000004 PIN码被锁住，需要网络锁卡定。
     * 0x00000005 SIM卡可用 (Ready)
     */
    public static int hasSimCard(Context context) {
        if (context != null) {
            try {
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                // check compares this value with SIM_STATE_READY (5).
                return tm.getSimState();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

}
