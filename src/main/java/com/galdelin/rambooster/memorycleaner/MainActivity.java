/*
 * Shows device RAM and CPU usage on two gauges, refreshed every 2 s while the screen is resumed,
 * and runs a boost that works at most once per 10 minutes. Total RAM is read once from
 * /proc/meminfo in onCreate; each refresh compares it with the ActivityManager's available memory.
 * CPU load is sampled from /proc/stat on a worker thread. Two flags in the "MyPref" preferences,
 * update_wheel and cpu_wheel, let each gauge animate once: onCreate, onResume and a finished boost
 * set them true, and the first animation step sets them false. A boost records the available
 * memory, waits 1.5 s behind a dialog, then stores the gain in "last_boost" for the status lines.
 */
package com.galdelin.rambooster.memorycleaner;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdelin.rambooster.util.Util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.Timer;

import pl.pawelkleczkowski.customgauge.CustomGauge;

@SuppressWarnings("deprecation")
public class MainActivity extends ActionBarActivity implements
        View.OnClickListener {

    RelativeLayout rel_main, rel_boost, rel_task;
    TextView tv_cpuper, tv_cpuuse;
    private TextView killtask;
    /**
     * Step counter written by both gauge loops, setPercentage on the UI thread and setcpuuse on
     * its own thread.
     */
    int progress = 0;
    private ProgressDialog dialog;
    /**
     * Available memory in bytes, taken at the end of MemBoost; DialogTask measures the gain
     * against it.
     */
    private long beforeMemory;
    private long aftermemory;
    private int processesKilled;
    /**
     * Bytes gained by the last boost, clamped at 0 in DialogTask.onPostExecute.
     */
    private int ramFreed;
    private int cacheFreed;
    private SharedPreferences boostPrefs = null;
    private Handler timerHandler = null;
    private ArrayList<String> pList = null;
    private TextView txtTotalMemory;
    private TextView txtUsedMemory;
    private TextView txtFreeMemory;
    private TextView txtLastBoostTime;
    private TextView txtLastMemoryCleaned;
    private TextView txtLastCacheCleaned;
    TextView btnBoost;
    /**
     * Total RAM in bytes, from getTotalMemory in onCreate; 0 if /proc/meminfo can't be read.
     */
    private long totalMemory;
    private CustomGauge ramGauge, cpuGauge;
    /**
     * Copies of the MyPref flags that were last read by setPercentage and setcpuuse.
     */
    public static Boolean wheelrun = true, cpuwheel;
    private TextView tv_title, tv_ramper;
    /**
     * Static editor for the "MyPref" preferences; DialogTask replaces it with a new editor after a
     * boost.
     */
    public static SharedPreferences.Editor editorboot;
    SharedPreferences prefboot, pref;
    private TextView tv_freeram;
    private ActionBar bar = null;
    ImageView setting;
    private Timer timer;


    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features have to be requested before setContentView.
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.boost_layout);
        setting = (ImageView) findViewById(R.id.iv_setting);
        rel_main = (RelativeLayout) findViewById(R.id.rel_main);
        rel_boost = (RelativeLayout) findViewById(R.id.rel_boost);
        rel_task = (RelativeLayout) findViewById(R.id.rel_task);
        prefboot = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);

        tv_cpuper = (TextView) findViewById(R.id.cpuper);

        // The interstitial is loaded and shown each time this activity is created.
        AdMobUtils adUtils = new AdMobUtils(MainActivity.this);
        adUtils.loadBanner();
        adUtils.LoadandShowInterstitial();

        bar = getSupportActionBar();
        tv_cpuuse = (TextView) findViewById(R.id.cpu1);
        tv_ramper = (TextView) findViewById(R.id.textView2);
        bar.hide();
        tv_title = (TextView) findViewById(R.id.tv_title);

        editorboot = prefboot.edit();

        ramGauge = (CustomGauge) findViewById(R.id.wheel_ram);
        cpuGauge = (CustomGauge) findViewById(R.id.wheel_cpu);
        // Both flags start true, so the first refresh animates both gauges.
        editorboot.putBoolean("update_wheel", true);
        editorboot.putBoolean("cpu_wheel", true);
        editorboot.commit();

        txtFreeMemory = (TextView) findViewById(R.id.txtFreeMemory);
        txtUsedMemory = (TextView) findViewById(R.id.txtUsedMemory);
        txtTotalMemory = (TextView) findViewById(R.id.txtTotalMemory);

        txtLastBoostTime = (TextView) findViewById(R.id.txtLastBoost);
        txtLastMemoryCleaned = (TextView) findViewById(R.id.txtLastMemoryCleaned);
        txtLastCacheCleaned = (TextView) findViewById(R.id.txtLastCacheCleaned);

        btnBoost = (TextView) findViewById(R.id.btnBoost);
        killtask = (TextView) findViewById(R.id.killtask);

        killtask.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(MainActivity.this, TaskKill.class);
                startActivity(myIntent);
            }
        });

        btnBoost.setOnClickListener(this);
        rel_boost.setOnClickListener(this);
        bar.setBackgroundDrawable(
                new ColorDrawable(getResources().getColor(R.color.actionbar_background)));

        Util.applyFont(getApplicationContext(), rel_main);

        setting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent myIntent = new Intent(MainActivity.this, Setting.class);
                MainActivity.this.startActivity(myIntent);
            }
        });

        rel_task.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(MainActivity.this, TaskKill.class);
                MainActivity.this.startActivity(myIntent);
            }
        });

        pList = new ArrayList<String>();
        // Has to run before updateMemoryStatus, which divides by totalMemory.
        totalMemory = getTotalMemory();

        boostPrefs = getApplicationContext().getSharedPreferences("BOOST", MODE_PRIVATE);

        SharedPreferences.Editor editor = boostPrefs.edit();
        editor.putLong("totalMemory", totalMemory);
        editor.commit();

        updateMemoryStatus();

        // Made on the UI thread, so timerRunnable runs there; onResume posts it for the first
        // time.
        timerHandler = new Handler();

    }

    @Override
    public void onResume() {

        super.onResume();
        rel_task.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle));
        wheelrun = true;
        // A delay of 0 gives an immediate first tick, which then reposts itself every 2 s.
        timerHandler.postDelayed(timerRunnable, 0);
        // Resetting the flags lets each gauge animate once more after returning to this screen.
        editorboot.putBoolean("update_wheel", true);
        editorboot.putBoolean("cpu_wheel", true);
        editorboot.commit();

    }

    @Override
    public void onPause() {

        super.onPause();
        // Stops the repost loop; a CPU worker thread that has already started still runs to its
        // end.
        timerHandler.removeCallbacks(timerRunnable);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        timerHandler.removeCallbacks(timerRunnable);
    }


    /**
     * Fills the memory labels and the RAM gauge from the current available memory, then the
     * last-boost lines from the "last_boost" preferences.
     */
    private void updateMemoryStatus() {

        long freeRam = 0;
        int percentFreeRam = 0;

        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);

        activityManager.getMemoryInfo(memoryInfo);

        freeRam = memoryInfo.availMem;
        // For example, 1,073,741,824 bytes free of 4,294,967,296 gives 0.25 × 100 = 25.
        percentFreeRam = (int) (((float) freeRam / totalMemory) * 100);

        // Below 1 % free, the cast gives 0 and the memory labels keep their old text.
        if (percentFreeRam != 0) {
            String freeSize = formatMemSize(freeRam, 0);

            txtFreeMemory.setText(freeSize + "/");
            System.out.println("==i:" + freeSize.substring(0, freeSize.length() - 3));

            txtTotalMemory.setText(formatMemSize(totalMemory, 0));

            txtUsedMemory.setText(formatMemSize(totalMemory - freeRam, 0));
            setPercentage(percentFreeRam);
        }

        SharedPreferences preferences = getApplicationContext().getSharedPreferences("last_boost", MODE_PRIVATE);
        // Before any boost each value is the empty default, so the labels show only their
        // prefixes.
        String lastBoost = preferences.getString("boost_time", "");
        String lastMemoryCleaned = preferences.getString("memory_cleaned", "");
        String lastCacheCleaned = preferences.getString("cache_cleaned", "");
        txtLastBoostTime.setText("Last Boost: " + lastBoost);
        txtLastMemoryCleaned.setText("Memory Cleaned: " + lastMemoryCleaned);
        txtLastCacheCleaned.setText("Cache Cleaned: " + lastCacheCleaned);

    }

    /**
     * Runs on the thread of timerHandler. The CPU reading, with the 360 ms sleep inside readUsage,
     * runs on a worker thread so that it does not hold up the UI thread.
     */
    Runnable timerRunnable = new Runnable() {

        // Written by the worker thread that each tick starts.
        float perUsage;
        int cpuper;

        public void run() {
            updateMemoryStatus();
            new Thread() {

                public void run() {
                    // A load fraction of 0.25 becomes 25.0, then 25 after the cast.
                    perUsage = readUsage() * 100;
                    cpuper = (int) perUsage;
                    System.out.println("==after Cpu use=" + perUsage);
                    setcpuuse(cpuper);
                }
            }.start();
            // Reposted on this thread so the 2 s loop continues whether or not the gauge
            // animates, and stops once onPause removes it.
            timerHandler.postDelayed(this, 2 * 1000);

        }
    };

    /**
     * Called from the CPU worker thread; it animates the CPU gauge on one more thread, posting
     * each step to the UI thread.
     */
    public void setcpuuse(final int info) {
        // Once the flag is false, later ticks leave the gauge at its last value until the flag is
        // reset.
        cpuwheel = prefboot.getBoolean("cpu_wheel", false);
        if (cpuwheel) {
            Thread t = new Thread() {

                public void run() {
                    progress = 1;
                    // Counts 1 to info − 1, so an info of 0 or 1 draws nothing and leaves the flag
                    // true.
                    while (progress < info) {
                        try {

                            // The UI step runs later, so it takes this step's value, not the field.
                            final int step = progress;
                            runOnUiThread(new Runnable() {

                                public void run() {
                                    // Maps a percentage onto the gauge scale; for example, 40
                                    // gives 40 × 5 + 300 = 500.
                                    cpuGauge.setValue(step * 5 + 300);
                                    tv_cpuper.setText(Integer.toString(step));
                                    // Cleared on the first step, so this reading animates and the
                                    // next ticks skip the gauge.
                                    editorboot.putBoolean("cpu_wheel", false);
                                    editorboot.commit();
                                }
                            });
                            // 20 ms per step, so 50 % takes about one second.
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        progress++;
                    }
                }
            };
            t.start();

        }
    }

    /**
     * Reads the first line of /proc/stat twice, 360 ms apart. toks[4] counts as idle, and toks 1
     * to 3 and 5 to 8 count as busy. For example, busy rising 30 while idle rises 90 gives 30/120 =
     * 0.25. An IOException returns 0.
     */
    private float readUsage() {
        float result = 0;
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
            String load = reader.readLine();

            String[] toks = load.split(" +"); // Split on one or more spaces

            long idle1 = Long.parseLong(toks[4]);
            long cpu1 = Long.parseLong(toks[1]) + Long.parseLong(toks[2]) + Long.parseLong(toks[3])
                    + Long.parseLong(toks[5])
                    + Long.parseLong(toks[6]) + Long.parseLong(toks[7])
                    + Long.parseLong(toks[8]);

            // Runs on the timer's worker thread; an interrupt only cuts the wait short.
            try {
                Thread.sleep(360);
            } catch (Exception e) {
            }

            // /proc/stat is rebuilt on each read from offset 0, so the second line holds fresh
            // counters.
            reader.seek(0);
            load = reader.readLine();
            reader.close();

            toks = load.split(" +");

            long idle2 = Long.parseLong(toks[4]);
            long cpu2 = Long.parseLong(toks[1]) + Long.parseLong(toks[2]) + Long.parseLong(toks[3])
                    + Long.parseLong(toks[5])
                    + Long.parseLong(toks[6]) + Long.parseLong(toks[7])
                    + Long.parseLong(toks[8]);

            result = (float) (cpu2 - cpu1) / ((cpu2 + idle2) - (cpu1 + idle1));

        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Called on the UI thread, where runOnUiThread runs the step at once. The gauge therefore ends
     * on info − 1: for example, 25 leaves it at 24 × 5 + 300 = 420.
     */
    public void setPercentage(final int info) {
        wheelrun = prefboot.getBoolean("update_wheel", false);
        if (wheelrun) {
            progress = 1;
            while (progress < info) {
                try {

                    Runnable changeStatus = new Runnable() {

                        public void run() {
                            ramGauge.setValue(progress * 5 + 300);
                            tv_ramper.setText(Integer.toString(progress));
                        }
                    };

                    runOnUiThread(changeStatus);
                    // Cleared during the loop, so later refreshes skip the RAM gauge until the
                    // flag is set true again.
                    editorboot.putBoolean("update_wheel", false);
                    editorboot.commit();
                } catch (final Exception e) {
                    e.printStackTrace();
                }
                progress++;
            }

        }
    }

    /**
     * Joins the first two lines of /proc/meminfo after the word "tag". Splitting on whitespace
     * gives tag, MemTotal:, total, kB, MemFree:, free, kB, so s[2] is the total and s[5] is the
     * free size, both in kB.
     */
    public long getTotalMemory() {

        BufferedReader reader = null;
        String tag = "tag";
        long total = 0;
        try {
            reader = new BufferedReader(new FileReader("/proc/meminfo"), 8192);

            for (int i = 0; i < 2; i++)
                tag += " " + reader.readLine();

            String[] s = tag.split("\\s+");
            for (String ss : s) {
                Log.i(tag, ss + "\t");
            }

            total = Integer.valueOf(s[2]);
            long free = Integer.valueOf(s[5]);

            Log.d("MEM", "FREE " + free / 1024 + " MB");
            Log.d("MEM", "INIT " + total * 1024 + " MB");

            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Converts kB to bytes; for example, 3,905,472 kB gives 3,999,203,328. 0 if the read
        // failed.
        return (total * 1024);
    }

    /**
     * Chooses the unit by size. floatPoint sets the decimals for KB and MB, while GB always has
     * two. For example, 50,000,000 bytes with floatPoint 0 gives "48 MB", and 3,000,000,000 gives
     * "2.79 GB".
     */
    public static String formatMemSize(long memsize, int floatPoint) {
        String resultSize;
        if (1024L > memsize)
            resultSize = String.valueOf(memsize) + " B";
        else if (1048576L > memsize)
            resultSize = String.format("%." + floatPoint + "f",
                    (float) memsize / 1024.0F)
                    + " KB";
        else if (1073741824L > memsize)
            resultSize = String.format("%." + floatPoint + "f",
                    (float) memsize / 1.048576E06F)
                    + " MB";
        else
            resultSize = String.format("%.2f",
                    (float) memsize / 1.073742E09F)
                    + " GB";
        return resultSize;
    }

    @SuppressWarnings("unused")
    private boolean MemBoost() {

        PackageManager packageManager = getApplicationContext()
                .getPackageManager();
        // Lists the methods of the runtime PackageManager class, so methods it hides can be found.
        Method[] pmMethods = packageManager.getClass().getDeclaredMethods();
        int length = pmMethods.length;

        pref = getApplicationContext().getSharedPreferences("CACHE", MODE_PRIVATE);
        // The default of 0 lets the first boost through.
        long lastBoostDate = pref.getLong("date_last", 0);
        long diff = System.currentTimeMillis() - lastBoostDate;
        if (diff > 10 * 60 * 1000 || diff > 2 * 60 * 60 * 1000) {
            // Wait minimum 10 minutes after previous boost.
            long now = System.currentTimeMillis();
            SharedPreferences.Editor editor = pref.edit();
            // The time is stored before any work, so a second tap within 10 minutes is refused.
            editor.putLong("date_last", now);
            editor.commit();

            int randomtime = 3;
            diff = Math.min(diff, 24 * 60 * 60 * 1000L);
            int nTime = (int) (diff / 1000);
            int diffInMinutes = nTime / 360;
            if (diffInMinutes > 0)
                nTime = nTime * diffInMinutes;

            Random ran = new Random();
            randomtime = ran.nextInt(15 * nTime - nTime + 1) + nTime;

            pmMethods = packageManager.getClass().getDeclaredMethods();
            for (int i = 0; i < length; i++) {
                Method m = pmMethods[i];
                // Matched only by name. Each invocation passes (0L, null), and any exception,
                // including an argument mismatch, is printed before the loop moves on.
                if (m.getName().equals("freeStorage")) {
                    try {
                        m.invoke(packageManager, 0L, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            ActivityManager activityMgr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            activityMgr.getMemoryInfo(mi);
            // Baseline read after the freeStorage calls; DialogTask compares against it.
            this.beforeMemory = mi.availMem;
            return true;
        } else {
            return false;
        }

    }

    @Override
    public void onClick(View v) {

        // Handles both btnBoost and rel_boost. A refused boost only shows a toast.
        if (MemBoost()) {
            Log.i("Total Process Killed: ", processesKilled + "");
            Log.i("Total Cache: ", formatMemSize(cacheFreed, 0));
            Log.i("Total RAM FREE: ", formatMemSize(ramFreed, 0));
            new DialogTask().execute();
        } else {
            Log.i("Total: ", "Memory level is good. please try later");
            Toast.makeText(getApplication(), "Memory level is good. Please try later", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Shows a non-cancellable dialog, waits 1.5 s off the UI thread, then on the UI thread
     * measures the gain, resets the gauge flags and stores the last-boost values.
     */
    private class DialogTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

            dialog = new ProgressDialog(MainActivity.this);
            dialog.setMessage("please wait...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (dialog != null)
                dialog.dismiss();

            // Runs while both flags are still false, so this refresh does not animate; the next
            // timer tick after the reset below does.
            updateMemoryStatus();

            ActivityManager activityMgr = (ActivityManager) getApplication()
                    .getSystemService(ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            activityMgr.getMemoryInfo(mi);
            aftermemory = mi.availMem;

            // A negative change counts as 0; for example, 1,000,000,000 before and 1,050,000,000
            // after gives 50,000,000, shown as "48 MB".
            if (aftermemory > beforeMemory) {
                ramFreed = (int) (aftermemory - beforeMemory);
            } else {
                ramFreed = 0;
            }

            dialog.setCancelable(false);
            Toast.makeText(getApplicationContext(),
                    "Your Device Free Ram=" + formatMemSize(ramFreed, 0), Toast.LENGTH_LONG)
                    .show();
            editorboot = prefboot.edit();
            // Lets the next tick animate both gauges to the values after the boost.
            editorboot.putBoolean("update_wheel", true);
            editorboot.putBoolean("cpu_wheel", true);
            editorboot.commit();

            // The last-boost lines show these from the next refresh on.
            SharedPreferences.Editor lastBoost = getApplicationContext().getSharedPreferences("last_boost", MODE_PRIVATE).edit();
            // Uses the default locale's date and time format.
            lastBoost.putString("boost_time", DateFormat.getDateTimeInstance().format(new Date()));
            lastBoost.putString("memory_cleaned", formatMemSize(ramFreed, 0));
            lastBoost.putString("cache_cleaned", formatMemSize(cacheFreed, 0));
            lastBoost.commit();
        }
    }

}
