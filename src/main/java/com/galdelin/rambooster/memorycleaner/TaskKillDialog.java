/*
 * Builds a yes/no AlertDialog with the icon and title set through the setters. Only Yes reaches
 * the host activity, carrying the stored position.
 */
package com.galdelin.rambooster.memorycleaner;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Asks before a protected app is killed; yes hands its list position back to the activity.
 */
public class TaskKillDialog extends DialogFragment {

    public interface DialogTaskKillListener {
        void onTaskKill(int pos);
    }

    /**
     * Handed back unchanged, so the activity must still hold the same row at this position when
     * Yes is tapped.
     */
    private int pos;
    private Drawable icon;
    private String appName;

    public void setPos(int pos) {
        this.pos = pos;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setIcon(icon)
                .setTitle(appName)
                .setMessage("This is a system app. Kill it anyway?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    // The cast requires the host to implement DialogTaskKillListener. No has a
                    // null listener, which only closes the dialog.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((DialogTaskKillListener) getActivity()).onTaskKill(pos);
                    }
                })
                .setNegativeButton("No", null)
                .create();
    }
}
