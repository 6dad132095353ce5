/*
 * Fills a fresh or recycled app_row view from the Userbean at each position and makes the whole
 * row open a store link. The link is built from Setting.Google_Url plus the package name at the
 * same index.
 */
package com.galdelin.rambooster.memorycleaner;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the promoted apps; a tap on row i opens the store page of Setting.apppackname[i].
 */
public class Appdeataadapter extends ArrayAdapter<Userbean> {
    public Appdeataadapter(Context context, ArrayList<Userbean> list) {
        super(context, R.layout.app_row, list);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A null convertView means there is no old row to reuse. Inflating with attachToRoot false
        // leaves adding the row to the ListView.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.app_row, parent, false);
        }
        Userbean us = getItem(position);
        ((ImageView) convertView.findViewById(R.id.image)).setImageResource(us.getImg());
        ((TextView) convertView.findViewById(R.id.title)).setText(us.getTitle());
        ((TextView) convertView.findViewById(R.id.description)).setText(us.getFull_des());
        // The listener is set again on every bind, so a recycled row opens the link for its
        // current position. The position must also be a valid index of Setting.apppackname, or the
        // tap throws ArrayIndexOutOfBoundsException.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(Setting.Google_Url + Setting.apppackname[position]));
                // The application context has no task of its own.
                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(browserIntent);
            }
        });
        return convertView;
    }
}
