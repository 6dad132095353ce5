/*
 * Shows the two result strings in an AlertDialog whose OK button calls back into the hosting
 * activity.
 */
package com.galdelin.rambooster.memorycleaner;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * The result of a bulk kill. Closing it tells the activity, which rescans.
 */
public class TaskDialog extends DialogFragment {

    public interface DialogDismissListener {
        void onDialogDismiss();
    }

    /**
     * Plain fields, not fragment arguments, that the caller sets before showing the dialog.
     * onCreateDialog concatenates them as they are, so an unset one shows as the text null.
     */
    private String processKilled;
    private String memoryCleaned;

    public void setProcessKilled(String processKilled) {
        this.processKilled = processKilled;
    }

    public void setMemoryCleaned(String memoryCleaned) {
        this.memoryCleaned = memoryCleaned;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle("Boost finished")
                .setMessage("Processes killed: " + processKilled + "\nMemory cleaned: " + memoryCleaned)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    // Requires the host activity to implement DialogDismissListener, or the tap
                    // throws ClassCastException. Only the OK button calls back here.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((DialogDismissListener) getActivity()).onDialogDismiss();
                    }
                })
                .create();
    }
}
