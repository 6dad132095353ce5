/*
 * Settings screen with a banner ad and three actions: share the app's store link, write to support
 * by email, and open the app's own store page. Below them is a list of other apps, built from
 * parallel arrays of names, descriptions and images. onCreate sets the static PACKAGE_NAME and
 * APP_URL before any click handler reads APP_URL.
 */
package com.galdelin.rambooster.memorycleaner;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdelin.rambooster.util.Util;

import java.util.ArrayList;

public class Setting extends ActionBarActivity {

    TextView reportprob, thanks, share;
    private ArrayList<Userbean> arrList;
    private ListView mainListView;
    RelativeLayout rel_main;
    public static Appdeataadapter adapter;
    /**
     * Store details URL prefix; APP_URL below is built from the same prefix plus the package name.
     */
    public static String Google_Url = "https://play.google.com/store/apps/details?id=";
    /**
     * Static, set again on each onCreate from the running package name.
     */
    public static String PACKAGE_NAME, APP_URL;
    public static String apppackname[] = {"com.galdelin.socialnetwork", "com.puzzlefun.withpredators"};

    /**
     * Parallel to appname and appdes: index i of each describes one list entry. The loop in
     * onCreate runs over appimg.length, so the other two must be at least as long.
     */
    int appimg[] = {R.drawable.social_network, R.drawable.predators};

    String appname[] = {"Social Media Apps All In One", "Predators Ultimate Puzzle Game"};

    String appdes[] = {"Are you tired of downloading the overwhelming amounts of social media apps?" +
            " Would you like your favorite social media apps and connections all in one place!",
            "Are you ready for the Ultimate Puzzle Game with Predators. if you are a wildlife lover you will have " +
                    "loads of fun and lose yourself in this puzzle retreat!"};


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting);

        AdMobUtils adUtils = new AdMobUtils(Setting.this);
        adUtils.loadBanner();

        // The action bar is hidden; the layout supplies the screen's own header.
        getSupportActionBar().hide();

        rel_main = (RelativeLayout) findViewById(R.id.rel_main);

        Util.applyFont(getApplicationContext(), rel_main);
        PACKAGE_NAME = getApplicationContext().getPackageName();
        APP_URL = "https://play.google.com/store/apps/details?id=" + PACKAGE_NAME;

        thanks = (TextView) findViewById(R.id.thanks);
        share = (TextView) findViewById(R.id.share);
        reportprob = (TextView) findViewById(R.id.report);
        mainListView = (ListView) findViewById(R.id.list);

        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Plain-text share; EXTRA_TEXT carries the store link and EXTRA_SUBJECT uses the
                // application_name string.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");

                share.putExtra(Intent.EXTRA_TEXT, APP_URL);
                share.putExtra(Intent.EXTRA_STREAM, R.drawable.ic_launcher);
                share.putExtra(
                        android.content.Intent.EXTRA_SUBJECT,
                        "Nice "
                                + getString(R.string.application_name)
                                + " Apps for android phones! ");

                startActivity(Intent.createChooser(share, "Share with.."));
            }
        });

        reportprob.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // ACTION_SENDTO with a mailto URI is offered only to email apps, through the
                // chooser.
                Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@mail.example"));
                email.putExtra(Intent.EXTRA_SUBJECT, "We need Support for " + getString(R.string.application_name));

                startActivity(Intent.createChooser(email, "Mail Using"));
            }
        });
        thanks.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(APP_URL));
                // NEW_TASK opens the store page in its own task.
                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(browserIntent);
            }
        });
        arrList = new ArrayList<Userbean>();
        for (int i = 0; i < appimg.length; i++) {

            // One Userbean per index, taking the title, description and image from the same
            // position of each array.
            Userbean us = new Userbean();
            us.setTitle(appname[i]);
            us.setFull_des(appdes[i]);
            us.setImg(appimg[i]);
            arrList.add(us);
        }
        // Built with the application context and kept in a static field.
        adapter = new Appdeataadapter(getApplicationContext(), arrList);

        mainListView.setAdapter(adapter);

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

    }

}
