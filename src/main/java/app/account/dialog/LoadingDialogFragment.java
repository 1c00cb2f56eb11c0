/*
 * Shows a loading dialog that the user cannot dismiss and that has no title bar. The window
 * background is transparent, so only the inflated sp_dialog_loading layout shows over the screen.
 * The constructor turns off back-button cancelling, onCreate picks the untitled style before the
 * dialog is built, and onCreateDialog also blocks dismissal by touches outside.
 */
package app.account.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zaldenia.sdk.R;

/**
 * The SDK's one waiting dialog: a spinner over the screen while a request runs. It is not
 * cancelable unless the caller sets it so before show().
 */
public class LoadingDialogFragment extends DialogFragment {

    public LoadingDialogFragment() {
        setCancelable(false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before onCreateDialog builds the dialog, which is why it is called
        // here. Theme 0 keeps the default theme for that style.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(false);
        // getWindow may return null, so it is checked. The transparent drawable replaces the
        // default dialog frame behind the layout.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sp_dialog_loading, container, false);
    }
}
