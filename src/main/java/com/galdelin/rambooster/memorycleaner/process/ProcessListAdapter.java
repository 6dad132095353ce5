package com.galdelin.rambooster.memorycleaner.process;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdelin.rambooster.memorycleaner.MainActivity;
import com.galdelin.rambooster.memorycleaner.R;

import java.util.ArrayList;

/**
 * Rows of the task list: the app's icon, label and memory, and a check box that marks the row for
 * the bulk kill.
 */
public class ProcessListAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<TaskInfo> list;

    public ProcessListAdapter(Context context, ArrayList<TaskInfo> list) {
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

    public void remove(Object item) {
        list.remove(item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.process_row, parent, false);
        }
        final TaskInfo info = list.get(position);
        ((ImageView) convertView.findViewById(R.id.icon)).setImageDrawable(info.getIcon());
        ((TextView) convertView.findViewById(R.id.name)).setText(info.getTitle());
        ((TextView) convertView.findViewById(R.id.memory)).setText(MainActivity.formatMemSize(info.getMem(), 0));
        CheckBox check = (CheckBox) convertView.findViewById(R.id.check);
        // A recycled row still holds the listener of the row it showed before.
        check.setOnCheckedChangeListener(null);
        check.setChecked(info.isChceked());
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                info.setChceked(isChecked);
            }
        });
        return convertView;
    }
}
