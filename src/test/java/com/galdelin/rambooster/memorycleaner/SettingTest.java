/*
 * Robolectric tests of the Setting screen. Each button is checked by the intent its click starts,
 * and the promoted-app list by its adapter and the store link a row opens.
 */
package com.galdelin.rambooster.memorycleaner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    /**
     * Store link prefix shared by the expected links; the package name is appended to it.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";
    private Setting activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Setting.class).setup().get();
    }

    /**
     * Clicks the view and returns the intent the activity started, or null if there was none. Each
     * call consumes that intent.
     */
    private Intent click(int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void sharesStoreLink() {
        // Share and report are wrapped in choosers, so the real intent is read from EXTRA_INTENT.
        Intent chooser = click(R.id.share);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(STORE + "com.galdelin.rambooster.memorycleaner", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Nice RAM Booster Apps for android phones! ", share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void mailsSupport() {
        Intent chooser = click(R.id.report);
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        // The address travels as a mailto URI in the intent data, not as an extra.
        assertEquals("mailto:support@mail.example", email.getDataString());
    }

    @Test
    public void opensStorePage() {
        Intent view = click(R.id.thanks);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(STORE + "com.galdelin.rambooster.memorycleaner", view.getDataString());
    }

    @Test
    public void listsPromotedAppsAndOpensTheirPages() {
        ListView list = (ListView) activity.findViewById(R.id.list);
        ListAdapter rows = list.getAdapter();
        // Two promoted apps are expected. Row 1 is built directly with getView and a null
        // convertView, as the ListView does for a new row.
        assertEquals(2, rows.getCount());
        assertEquals("Predators Ultimate Puzzle Game",
                ((TextView) rows.getView(1, null, list).findViewById(R.id.title)).getText().toString());

        // The start is recorded on the application, not on the activity, so the application shadow
        // is read.
        rows.getView(1, null, list).performClick();
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Row 1 maps to the package name at index 1 of Setting.apppackname.
        assertEquals(STORE + "com.puzzlefun.withpredators", view.getDataString());
    }
}
