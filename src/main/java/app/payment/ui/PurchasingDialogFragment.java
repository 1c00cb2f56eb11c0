/*
 * Non-cancellable dialog offering Google Pay, another payment method, or close, each forwarded to
 * the PurchasingCallback. Any dismissal not started by one of these buttons is reported as
 * onCancelled.
 */
package app.payment.ui;

import android.content.DialogInterface;
import android.view.View;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.common.mvp.fragment.CommonDialogFragment;
import com.zaldenia.sdk.common.mvp.presenter.BasePresenter;

public class PurchasingDialogFragment extends CommonDialogFragment {

    public PurchasingCallback listener;

    /**
     * Cleared by each button before calling the listener, so the dismiss that follows does not add
     * an extra onCancelled.
     */
    public boolean notifyOnDismiss = true;

    public void setListener(PurchasingCallback listener) {
        this.listener = listener;
    }

    @Override
    public BasePresenter createPresenter() {
        return new BasePresenter(this);
    }

    @Override
    public int getContentView() {
        return R.layout.purchasing_dialog;
    }

    @Override
    public void init() {
        // Back presses and outside taps do not close the dialog; only the buttons or code can.
        setCancelable(false);
        rootView.findViewById(R.id.open_gp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the buttons do nothing and notifyOnDismiss stays true.
                if (listener != null) {
                    notifyOnDismiss = false;
                    listener.onGooglePayClicked();
                }
            }
        });
        rootView.findViewById(R.id.open_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    notifyOnDismiss = false;
                    listener.onOtherPayClicked();
                }
            }
        });
        rootView.findViewById(R.id.purchasing_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    notifyOnDismiss = false;
                    listener.onCancelled();
                }
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Reached for dismissals from elsewhere, which then count as cancellation.
        if (listener != null && notifyOnDismiss) {
            listener.onCancelled();
        }
    }
}
