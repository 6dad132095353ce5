/*
 * Robolectric tests of MainActivity: its memory and CPU readouts, the boost flow, the stored
 * last-boost lines, navigation and styling. Each test pins available memory through the shadow
 * ActivityManager and runs AsyncTask work on the calling thread. The tests drive the main looper
 * by hand, so timed refreshes happen only when a test idles it.
 */
package com.galdelin.rambooster.memorycleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Context app;
    private long total;

    @Before
    public void setUp() {
        // AsyncTask background work runs directly on the thread that executes it, not on a pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        // A bare, unstarted MainActivity supplies the total, so every expected string follows the
        // activity's own reading.
        total = new MainActivity().getTotalMemory();
        // Default state for every test: a quarter of memory free.
        setAvailable(total / 4);
    }

    /**
     * Replaces the whole MemoryInfo but keeps totalMem, so only availMem changes between readings.
     */
    private void setAvailable(long available) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = available;
        info.totalMem = total;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsMemoryStatusAndRefreshesIt() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Free is shown with a trailing slash, and used is total minus available. Example: a 4 GB
        // total gives 1.00 GB/ free and 3.00 GB used.
        assertEquals(MainActivity.formatMemSize(total / 4, 0) + "/", text(activity, R.id.txtFreeMemory));
        assertEquals(MainActivity.formatMemSize(total, 0), text(activity, R.id.txtTotalMemory));
        assertEquals(MainActivity.formatMemSize(total - total / 4, 0), text(activity, R.id.txtUsedMemory));
        // 25% free: the gauge steps from 1 up to 24.
        assertEquals("24", text(activity, R.id.textView2));

        setAvailable(total / 2);
        // Real time is measured because idleFor runs due main-thread work on this very thread, so
        // any blocking sleep there would show in the elapsed time.
        long start = System.nanoTime();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        // The CPU reading's 360 ms pause stays off the UI thread.
        assertTrue(System.nanoTime() - start < TimeUnit.MILLISECONDS.toNanos(360));
        assertEquals(MainActivity.formatMemSize(total - total / 2, 0), text(activity, R.id.txtUsedMemory));

        // A second change checks that the refresh keeps repeating, not firing only once.
        setAvailable(total / 3);
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals(MainActivity.formatMemSize(total / 3, 0) + "/", text(activity, R.id.txtFreeMemory));
    }

    /**
     * Sizes follow the second argument for decimals. Example: 1536 B is 1.5 KB, rounded to 2 KB
     * with 0 digits, and 1572864 B is 1.5 MB with 1. The GB case is expected with two decimals
     * even when 0 is passed.
     */
    @Test
    public void formatsSizesInTheLargestUnitBelow1024() {
        assertEquals("1023 B", MainActivity.formatMemSize(1023, 0));
        assertEquals("2 KB", MainActivity.formatMemSize(1536, 0));
        assertEquals("1.5 MB", MainActivity.formatMemSize(1572864, 1));
        assertEquals("3.00 GB", MainActivity.formatMemSize(3221225472L, 0));
    }

    @Test
    public void showsCpuUseOfBusyMachine() throws InterruptedException {
        // One spinning thread per core keeps the machine busy while the activity samples the CPU.
        // The finally block stops them even if building the activity throws.
        final boolean[] busy = {true};
        for (int i = 0; i < Runtime.getRuntime().availableProcessors(); i++) {
            new Thread(() -> {
                while (busy[0]) {
                    Math.sqrt(Math.random());
                }
            }).start();
        }
        MainActivity activity;
        try {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // One second of real time for the CPU sample to be taken while the load still runs.
            Thread.sleep(1000);
        } finally {
            busy[0] = false;
        }
        // The gauge steps 20 ms a percent on its own thread.
        Thread.sleep(2500);
        // The 2500 ms wait covers a climb to 100%, which takes 100 steps of 20 ms, or 2000 ms.
        // idle then runs whatever that thread posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        int percent = Integer.parseInt(text(activity, R.id.cpuper));
        // Loose bounds, since real load varies with the machine and its other processes.
        assertTrue("cpu " + percent, percent >= 50 && percent <= 100);
    }

    @Test
    public void boostsOnceInTenMinutes() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.findViewById(R.id.btnBoost).performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        assertEquals("please wait...", shadowOf((AlertDialog) wait).getMessage().toString());
        // Raising available memory by exactly 104857600 bytes before idling makes the boost report
        // 100 MB freed.
        setAvailable(total / 4 + 100 * 1024 * 1024);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Your Device Free Ram=100 MB", ShadowToast.getTextOfLatestToast());
        // The boost stores its figures in the last_boost preferences and sets update_wheel in
        // MyPref. Cache is expected as 0 B here.
        SharedPreferences lastBoost = app.getSharedPreferences("last_boost", 0);
        assertEquals("100 MB", lastBoost.getString("memory_cleaned", null));
        assertEquals("0 B", lastBoost.getString("cache_cleaned", null));
        assertTrue(app.getSharedPreferences("MyPref", 0).getBoolean("update_wheel", false));

        // A second boost right after the first is refused with a toast instead of running.
        activity.findViewById(R.id.rel_boost).performClick();
        assertEquals("Memory level is good. Please try later", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showsLastBoostLines() {
        // The stored strings are expected back as they are, behind fixed labels.
        app.getSharedPreferences("last_boost", 0).edit().putString("boost_time", "Dec 1, 2026 10:00")
                .putString("memory_cleaned", "120 MB").putString("cache_cleaned", "0 B").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("Last Boost: Dec 1, 2026 10:00", text(activity, R.id.txtLastBoost));
        assertEquals("Memory Cleaned: 120 MB", text(activity, R.id.txtLastMemoryCleaned));
        assertEquals("Cache Cleaned: 0 B", text(activity, R.id.txtLastCacheCleaned));
    }

    @Test
    public void opensTaskListAndSettings() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.findViewById(R.id.killtask).performClick();
        // Two controls lead to the task list and one to settings. getNextStartedActivity consumes
        // each intent, so the three checks do not see one another's starts.
        assertEquals(TaskKill.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.rel_task).performClick();
        assertEquals(TaskKill.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.iv_setting).performClick();
        assertEquals(Setting.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void hidesBannerWithoutAdAndSetsFont() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // With no ad available in the test, the banner view is expected to be GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        TextView title = (TextView) activity.findViewById(R.id.tv_title);
        // The shadow typeface records the asset path that Util.applyFont loaded as its family
        // name.
        assertEquals("fonts/DejaVuSans.ttf", shadowOf(title.getTypeface()).getFontDescription().getFamilyName());
    }
}
