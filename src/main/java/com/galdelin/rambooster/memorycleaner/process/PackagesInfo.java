/*
 * Takes a snapshot of the installed applications when constructed, then finds an application by
 * its process name with a linear scan that returns the first exact match.
 */
package com.galdelin.rambooster.memorycleaner.process;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.List;

public class PackagesInfo {
    /**
     * Filled only in a constructor, so apps installed or removed later are not seen until a new
     * instance is made.
     */
    private List<ApplicationInfo> appList;

    // The extra argument is unused; this variant also loads the apps' meta-data.
    public PackagesInfo(Context context, String item) {
        this.appList = context.getApplicationContext().getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
    }

    public PackagesInfo(Context context) {
        this.appList = context.getApplicationContext().getPackageManager().getInstalledApplications(0);
    }

    /**
     * Returns null for a null name or no match; matching is exact, so "com.x:remote" does not find
     * an app whose processName is "com.x".
     */
    public ApplicationInfo getInfo(String processName) {
        if (processName == null) {
            return null;
        }
        for (ApplicationInfo info : this.appList) {
            if (processName.equals(info.processName)) {
                Log.d("SHORT: ", processName + " " + info.processName);
                return info;
            }
        }
        return null;
    }
}
