/*
 * Unlike the support library's, this dialog cannot be swiped away.
 */
package android.support.design.widget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;

/** Stand-in for the support library's bottom-sheet dialog fragment: a framework DialogFragment
 * whose dialog, styled by getTheme(), sits at the bottom of the screen. */
public class BottomSheetDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        return dialog;
    }
}
