package com.galdelin.rambooster.memorycleaner.process;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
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
public class ProcessListAdapter extends ArrayAdapter<TaskInfo> {
    public ProcessListAdapter(Context context, ArrayList<TaskInfo> list) {
        super(context, R.layout.process_row, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.process_row, parent, false);
        }
        final TaskInfo info = getItem(position);
        ((ImageView) convertView.findViewById(R.id.icon)).setImageDrawable(info.getIcon());
        ((TextView) convertView.findViewById(R.id.name)).setText(info.getTitle());
        ((TextView) convertView.findViewById(R.id.memory)).setText(MainActivity.formatMemSize(info.getMem(), 0));
        CheckBox check = (CheckBox) convertView.findViewById(R.id.check);
        // A recycled row still holds the listener of the row it showed before.
        check.setOnCheckedChangeListener(null);
        check.setChecked(info.isChecked());
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                info.setChecked(isChecked);
            }
        });
        return convertView;
    }
}
