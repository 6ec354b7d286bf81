package android.support.design.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.j;
import android.support.v4.app.p;
import android.view.Gravity;

/** Stand-in for the support library's bottom-sheet dialog fragment: a framework DialogFragment
 * (through j) whose dialog, styled by ga(), sits at the bottom of the screen. */
public class q extends j {

    @Override
    public final int getTheme() {
        return ga();
    }

    /** getTheme: the dialog's style */
    public int ga() {
        return super.getTheme();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        return dialog;
    }

    /** dismiss */
    public void fa() {
        dismiss();
    }

    /** show(manager, tag) */
    public void a(p manager, String tag) {
        show(manager.manager, tag);
    }
}
