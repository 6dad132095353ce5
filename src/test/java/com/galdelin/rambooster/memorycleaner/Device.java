/*
 * A Robolectric shadow of ActivityManager that lets tests fake running apps. run installs a
 * package and then adds its process, while runProcess adds a bare process with a made-up pid whose
 * PSS is kept in a static map. getProcessMemoryInfo answers from that map, and
 * killBackgroundProcesses removes the processes named after the package.
 */
package com.galdelin.rambooster.memorycleaner;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The emulated device of the tests and of Launch: apps that run, and the memory (PSS) of their
 * processes, which Robolectric's ActivityManager does not report. A kill ends the package's
 * processes.
 */
@Implements(ActivityManager.class)
public class Device extends ShadowActivityManager {
    /**
     * Keyed by pid, and its size also hands out the next pid, so entries must only be added.
     * Static, hence shared by every shadow instance.
     */
    private static final Map<Integer, Integer> pssKb = new HashMap<>();

    /** Installs an app with that label and runs its process, named as the package. */
    public static void run(String packageName, String label, int importance, int pss) {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = packageName;
        // The process name equals the package name, which killBackgroundProcesses relies on to
        // find the process.
        app.processName = packageName;
        app.nonLocalizedLabel = label;
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = packageName;
        pkg.applicationInfo = app;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pkg);
        runProcess(packageName, importance, pss);
    }

    /** Runs a process of that name, importance and PSS in kB. */
    public static void runProcess(String processName, int importance, int pss) {
        // Example: with two processes already in the map, the third one gets pid 20002.
        int pid = 20000 + pssKb.size();
        pssKb.put(pid, pss);
        RunningAppProcessInfo process = new RunningAppProcessInfo(processName, pid, new String[] {processName});
        process.importance = importance;
        // Copied into a new list because setProcesses replaces the whole list with the grown one.
        List<RunningAppProcessInfo> processes = new ArrayList<>(activityManager().getRunningAppProcesses());
        processes.add(process);
        shadowOf(activityManager()).setProcesses(processes);
    }

    private static ActivityManager activityManager() {
        return (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
    }

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            Integer pss = pssKb.get(pids[i]);
            // Only otherPss is set, so a caller summing PSS sees the kB value. A pid missing from
            // the map reports 0 instead of failing.
            infos[i].otherPss = pss == null ? 0 : pss;
        }
        return infos;
    }

    @Implementation
    @Override
    protected void killBackgroundProcesses(String packageName) {
        // The base shadow records the kill first. Then only processes whose name is exactly the
        // package are dropped, so one named package:worker stays.
        super.killBackgroundProcesses(packageName);
        List<RunningAppProcessInfo> alive = new ArrayList<>();
        for (RunningAppProcessInfo process : getRunningAppProcesses()) {
            if (!process.processName.equals(packageName)) {
                alive.add(process);
            }
        }
        setProcesses(alive);
    }
}
