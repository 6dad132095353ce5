/*
 * Robolectric tests of the TaskKill screen run against the Device shadow. Six processes are
 * started, and only three become rows. The tests check ordering and default checks, the bulk kill
 * with its result dialog and rescan, swipe-to-kill with a confirmation for the protected app,
 * navigation, and a rescan on the caller's thread.
 */
package com.galdelin.rambooster.memorycleaner;

import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_GONE;
import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE;
import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galdelin.rambooster.memorycleaner.process.TaskInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskKillTest {
    private ActivityManager am;

    @Before
    public void setUp() {
        // AsyncTask background work runs on the calling thread; results still need the main looper
        // idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // PSS is given in kB and the app multiplies it by 1024, so Maps' 8192 becomes 8388608
        // bytes.
        Device.run("com.example.mail", "Mail", IMPORTANCE_SERVICE, 2048);
        Device.run("com.example.maps", "Maps", IMPORTANCE_FOREGROUND, 8192);
        Device.run("com.android.phone", "Phone", IMPORTANCE_PERCEPTIBLE, 4096);
        // The last three are expected not to appear: one with IMPORTANCE_GONE, one with no
        // installed app, and one in this app's own package.
        Device.run("com.example.gone", "Gone", IMPORTANCE_GONE, 9999);
        Device.runProcess("no.app.process", IMPORTANCE_BACKGROUND, 9999);
        Device.runProcess(RuntimeEnvironment.getApplication().getPackageName() + ":worker", IMPORTANCE_BACKGROUND, 9999);
    }

    private static TaskKill start() {
        return Robolectric.buildActivity(TaskKill.class).setup().get();
    }

    private static ListAdapter rows(TaskKill activity) {
        return ((ListView) activity.findViewById(R.id.list)).getAdapter();
    }

    /**
     * Adapter items are the TaskInfo objects the activity holds, so their check state can be read
     * directly.
     */
    private static TaskInfo row(TaskKill activity, int position) {
        return (TaskInfo) rows(activity).getItem(position);
    }

    private List<String> running() {
        List<String> names = new ArrayList<>();
        for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
            names.add(process.processName);
        }
        return names;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsAppsLargestFirstWithProtectedUnchecked() {
        TaskKill activity = start();

        // Three rows, largest PSS first: Maps 8192, Phone 4096, then Mail 2048 kB.
        assertEquals(3, rows(activity).getCount());
        assertEquals("Maps", row(activity, 0).getTitle());
        assertEquals(8192 * 1024, row(activity, 0).getMem());
        assertEquals("Phone", row(activity, 1).getTitle());
        assertEquals("Mail", row(activity, 2).getTitle());
        assertTrue(row(activity, 0).isChecked());
        // Maps starts checked and Phone, the protected app, unchecked.
        assertFalse(row(activity, 1).isChecked());
    }

    @Test
    public void killsCheckedAppsShowsResultAndRescans() {
        TaskKill activity = start();
        ListView list = (ListView) activity.findViewById(R.id.list);
        // Mail starts checked, so this click unchecks it, leaving Maps the only marked row. The
        // new row's listener writes to the same TaskInfo the activity holds.
        CheckBox mail = (CheckBox) rows(activity).getView(2, null, list).findViewById(R.id.check);
        mail.performClick();

        activity.findViewById(R.id.btnKill).performClick();
        assertEquals("please wait...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Idling runs the kill's result on the main thread, which shows the toast and the result
        // dialog.
        idle();

        // Only Maps dies: Mail was unchecked by the test and Phone was never checked.
        assertTrue(running().contains("com.example.mail"));
        assertTrue(running().contains("com.android.phone"));
        assertFalse(running().contains("com.example.maps"));
        // The toast joins its parts with no separator between them.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Process killed=1Free Memory="));
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(result).getMessage().toString().startsWith("Processes killed: 1\nMemory cleaned: "));

        // Holding the old adapter lets the test prove that OK rebuilt the list with a new adapter.
        ListAdapter before = rows(activity);
        result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNotSame(before, rows(activity));
        // Mail and Phone remain after the rescan.
        assertEquals(2, rows(activity).getCount());
    }

    @Test
    public void swipeKillsAppOrAsksForProtectedOne() {
        TaskKill activity = start();
        ListView list = (ListView) activity.findViewById(R.id.list);

        // onDismiss is called as if row 0 were swiped away. Maps dies at once, with no dialog, and
        // Phone moves up to row 0.
        activity.onDismiss(list, new int[] {0});
        assertFalse(running().contains("com.example.maps"));
        assertEquals("Phone", row(activity, 0).getTitle());

        // Phone is protected, so the swipe only asks and the process keeps running until Yes.
        activity.onDismiss(list, new int[] {0});
        idle();
        assertTrue(running().contains("com.android.phone"));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Phone", shadowOf(ask).getTitle().toString());
        // Yes passes position 0 back through onTaskKill, and after idling only Mail is listed.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(running().contains("com.android.phone"));
        assertEquals(1, rows(activity).getCount());
    }

    @Test
    public void opensSettings() {
        TaskKill activity = start();

        activity.findViewById(R.id.setting).performClick();
        assertEquals(Setting.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void displayListRescansOnCallersThread() {
        TaskKill activity = start();
        Device.run("com.example.game", "Game", IMPORTANCE_FOREGROUND, 65536);

        // Called straight from the test thread, the rescan must finish before returning. The newly
        // run Game, at 65536 kB, makes four rows and sorts first.
        activity.DisplayList(activity);
        assertEquals(4, rows(activity).getCount());
        assertEquals("Game", row(activity, 0).getTitle());
    }
}
