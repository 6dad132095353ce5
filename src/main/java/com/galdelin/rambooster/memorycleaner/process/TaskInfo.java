package com.galdelin.rambooster.memorycleaner.process;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * One running process and the app it belongs to, as a row of the task list.
 */
public class TaskInfo {
    private final PackageManager pm;
    private final ActivityManager.RunningAppProcessInfo runinfo;
    private ApplicationInfo appinfo;
    private boolean checked;
    private int mem;

    public TaskInfo(Context context, ActivityManager.RunningAppProcessInfo runinfo) {
        this.pm = context.getApplicationContext().getPackageManager();
        this.runinfo = runinfo;
    }

    /** Finds the app whose process this is; a process of no installed app stays not good. */
    public void getAppInfo(PackagesInfo pInfo) {
        appinfo = pInfo.getInfo(runinfo.processName);
    }

    public boolean isGoodProcess() {
        return appinfo != null;
    }

    public String getPackageName() {
        return appinfo.packageName;
    }

    public String getTitle() {
        return appinfo.loadLabel(pm).toString();
    }

    public Drawable getIcon() {
        return appinfo.loadIcon(pm);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getMem() {
        return mem;
    }

    public void setMem(int mem) {
        this.mem = mem;
    }
}
