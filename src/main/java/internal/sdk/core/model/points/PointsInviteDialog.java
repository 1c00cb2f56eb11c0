/*
 * A DialogFragment with two buttons that both route through one click handler. Every click
 * dismisses the dialog first. Only the invite button then reaches the listener, and only when one
 * has been set.
 */
package internal.sdk.core.model.points;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zaldenia.sdk.R;

/**
 * Shown when the user has too few points for a gift: it asks them to invite friends to earn more.
 * The invite button closes it and calls the listener's shareInvite; the close button only closes it.
 */
public class PointsInviteDialog extends DialogFragment implements View.OnClickListener {

    public interface InviteListener {
        void shareInvite();
    }

    /**
     * May be null, because the listener is set only through the setter and is never saved with the
     * fragment's state, so a recreated dialog has none until setListener is called again.
     */
    public InviteListener listener;

    public void setListener(InviteListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is not attached here (attachToRoot false), because DialogFragment adds the
        // returned view to the dialog window itself.
        View rootView = inflater.inflate(R.layout.points_invite_dialog, container, false);
        rootView.findViewById(R.id.invite_share).setOnClickListener(this);
        rootView.findViewById(R.id.invite_close).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Dismissing before the listener call means the dialog is already closing when shareInvite
        // opens whatever comes next.
        dismiss();
        if (v.getId() == R.id.invite_share && listener != null) {
            listener.shareInvite();
        }
    }
}
