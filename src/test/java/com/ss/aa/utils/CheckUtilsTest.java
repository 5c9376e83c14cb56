/*
 * Robolectric tests for CheckUtils that build a fake device state and assert each check against
 * it. Files are written under a shadowed external storage, packages go into the shadow package
 * manager, and the SIM state is set on the shadow telephony service. setUp makes the SIM ready
 * first, so each test changes only the signal it is probing.
 */
package com.ss.aa.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CheckUtilsTest {
    /**
     * One application instance backs every shadowed service these helpers change.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        setSim(TelephonyManager.SIM_STATE_READY);
    }

    private void setSim(int state) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(state);
    }

    private void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        // The shadow package manager now returns this info to lookups by package name, including
        // its versionCode.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Makes count files in path under external storage, modified daysAgo days back. */
    private static void shots(String path, int count, int daysAgo) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), path);
        dir.mkdirs();
        for (int i = 0; i < count; i++) {
            // The daysAgo prefix keeps batches of different ages from overwriting each other when
            // they share a folder.
            File file = new File(dir, daysAgo + "-" + i);
            file.createNewFile();
            // A day is 86,400,000 ms, so daysAgo 2 puts the mtime 172,800,000 ms before now.
            file.setLastModified(System.currentTimeMillis() - daysAgo * 86_400_000L);
        }
    }

    @Test
    public void checkPassesOnlyAGenuineDevice() throws Exception {
        shots("Pictures/Screenshots", 30, 0);
        assertTrue(CheckUtils.check(app));
        setSim(TelephonyManager.SIM_STATE_ABSENT);
        assertFalse(CheckUtils.check(app));
        setSim(TelephonyManager.SIM_STATE_READY);
        // The SIM is ready again and the 30 fresh files remain, so only this one two-day-old file
        // is expected to turn the result false.
        shots("Pictures/Screenshots", 1, 2);
        assertFalse(CheckUtils.check(app));
    }

    @Test
    public void checkFailsWithCheatPackage() {
        install("com.huawei.works", 1);
        assertFalse(CheckUtils.check(app));
    }

    @Test
    public void getScreenCountCountsRecentEntriesOfTheFolder() throws Exception {
        shots("Pictures/Screenshots", 2, 2);
        shots("Pictures/Screenshots", 3, 4);
        // A window of 3 days keeps the two 2-day-old files and drops the three 4-day-old ones.
        // Null and empty paths both resolve to the default screenshot folder.
        assertEquals(2, CheckUtils.getScreenCount(3, null));
        assertEquals(5, CheckUtils.getScreenCount(5, ""));
        shots("DCIM/Shots", 1, 0);
        assertEquals(1, CheckUtils.getScreenCount(3, "/DCIM/Shots/"));
        assertEquals(0, CheckUtils.getScreenCount(3, "/Missing/"));
    }

    @Test
    public void getVersionCodeReadsInstalledPackage() {
        install("com.example.app", 42);
        assertEquals(42, CheckUtils.getVersionCode(app, "com.example.app"));
        assertEquals(0, CheckUtils.getVersionCode(app, "com.example.missing"));
        // A null context yields 0, the same as a package that is not installed.
        assertEquals(0, CheckUtils.getVersionCode(null, "com.example.app"));
    }

    @Test
    public void hasSimCardReportsSimState() {
        setSim(TelephonyManager.SIM_STATE_PIN_REQUIRED);
        assertEquals(TelephonyManager.SIM_STATE_PIN_REQUIRED, CheckUtils.hasSimCard(app));
        // -1 marks a null context, distinct from every real SIM state.
        assertEquals(-1, CheckUtils.hasSimCard(null));
    }
}
