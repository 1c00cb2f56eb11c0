/*
 * A plain AlertDialog that is given only its message text, from resources; the caller adds any
 * title or buttons.
 */
package app.sdk.core.account.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.zaldenia.sdk.R;

/**
 * Tells the player that there is no network.
 */
public class NetworkDialog extends AlertDialog {

    public NetworkDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.sp_network_dialog_message));
    }
}
