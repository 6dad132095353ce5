/*
 * Runs as a Robolectric test but works as a scripted driver; nothing is asserted. It copies the
 * host's memory figures and the fake apps into the emulated ActivityManager, starts the launcher
 * activity, and replays clicks. After each click it waits, and if this app's own activity was
 * started, it makes that activity the front. It then dumps the visible texts, the latest toast and
 * dialog, and a PNG of the decor view.
 */
package com.galdelin.rambooster.memorycleaner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The start: plays the device and its launcher. It starts the app's launcher activity on an
 * emulated device with this machine's memory and the apps of -Dapps=package:kB,..., taps the views
 * named in -Dtap=id,... in turn, and after each step prints the screen and saves
 * target/screen-N.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void start() throws Exception {
        // Set before any activity starts, so its first memory reading already uses these figures.
        setMemory();
        // An empty -Dapps splits to one empty string, which the isEmpty check skips. Example:
        // -Dapps=com.a:2048 runs com.a, labelled com.a, at service importance with 2048 kB. An
        // entry without a colon throws.
        for (String entry : System.getProperty("apps", "").split(",")) {
            if (!entry.isEmpty()) {
                String[] packageAndKb = entry.split(":");
                Device.run(packageAndKb[0], packageAndKb[0],
                        ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE, Integer.parseInt(packageAndKb[1]));
            }
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first launcher activity of this package; with none, get(0) throws.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        // setClassName makes the intent explicit, so open can load the class by its name.
        Activity front = open(main.setClassName(app, launcher.activityInfo.name));
        show(front, 0);
        // Counts only non-empty tap names, so screen-1.png is the screen after the first real tap.
        int step = 0;
        for (String name : System.getProperty("tap", "").split(",")) {
            if (name.isEmpty()) {
                continue;
            }
            System.out.println("tap " + name);
            // getIdentifier turns the id name into this package's R.id value, which is looked up
            // on the current front activity.
            front.findViewById(app.getResources().getIdentifier(name, "id", app.getPackageName())).performClick();
            settle();
            // A start from an activity is recorded on that activity, and one from the application
            // context on the application, so both are polled. Each poll also consumes the intent.
            Intent started = shadowOf(front).getNextStartedActivity();
            if (started == null) {
                started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (started != null) {
                // For a chooser, EXTRA_INTENT holds the wrapped intent, printed after "of".
                Intent chosen = started.getParcelableExtra(Intent.EXTRA_INTENT);
                System.out.println("started: " + started.toUri(0) + (chosen == null ? "" : " of " + chosen.toUri(0)));
                // Only intents naming a component of this app become the new front. Others, such
                // as a store page view, are just printed and the screen stays.
                if (started.getComponent() != null && app.getPackageName().equals(started.getComponent().getPackageName())) {
                    front = open(started);
                }
            }
            show(front, ++step);
        }
    }

    /** This machine's MemTotal and MemAvailable become the device's. */
    private void setMemory() throws IOException {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            // Values are in kB. Example: "MemTotal: 16318000 kB" splits to MemTotal:, 16318000 and
            // kB, and becomes 16709632000 bytes. The file exists only on a Linux host.
            for (String line; (line = reader.readLine()) != null; ) {
                String[] fields = line.split("\\s+");
                if (fields[0].equals("MemTotal:")) {
                    info.totalMem = Long.parseLong(fields[1]) * 1024;
                } else if (fields[0].equals("MemAvailable:")) {
                    info.availMem = Long.parseLong(fields[1]) * 1024;
                }
            }
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    private Activity open(Intent intent) throws Exception {
        // The class is loaded by its name and taken through the full lifecycle by setup: create,
        // start, resume and visible.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Lets 3 s pass, on the device's clock too, so that background work and animations end. */
    private static void settle() throws InterruptedException {
        // Thirty rounds of 100 ms. The real sleep lets background threads progress, while idleFor
        // advances the paused main looper's clock by the same step and runs whatever fell due.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
    }

    private static void show(Activity activity, int step) throws IOException {
        View screen = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(screen, texts);
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + String.join(" | ", texts));
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed or may not be an AlertDialog, so only a
        // showing AlertDialog is printed.
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf((AlertDialog) dialog).getTitle() + " " + shadowOf((AlertDialog) dialog).getMessage());
        }
        // Needs a laid-out decor view of non-zero size, since createBitmap rejects zero. NATIVE
        // graphics mode makes draw paint real pixels, and the target directory must already exist.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/screen-" + step + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        // Hidden views and their subtrees add nothing, and an empty TextView is skipped. A
        // TextView with text is recorded without descending further.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
