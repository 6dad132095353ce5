package com.galdelin.rambooster.memorycleaner;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the promoted apps; a tap on row i opens the store page of Setting.apppackname[i].
 */
public class Appdeataadapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<Userbean> list;

    public Appdeataadapter(Context context, ArrayList<Userbean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.app_row, parent, false);
        }
        Userbean us = list.get(position);
        ((ImageView) convertView.findViewById(R.id.image)).setImageResource(us.getImg());
        ((TextView) convertView.findViewById(R.id.title)).setText(us.getTitle());
        ((TextView) convertView.findViewById(R.id.description)).setText(us.getFull_des());
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(Setting.Google_Url + Setting.apppackname[position]));
                // The application context has no task of its own.
                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(browserIntent);
            }
        });
        return convertView;
    }
}
