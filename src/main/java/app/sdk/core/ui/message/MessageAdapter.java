/*
 * Binds a list of NotificationRecord rows to a RecyclerView. Each holder inflates sp_item_message
 * once and looks up its three text views once, and onBindViewHolder then only copies title, time
 * and body into them. The adapter keeps a reference to the caller's list, so changes to that list
 * show only after the caller notifies the adapter.
 */
package app.sdk.core.ui.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.sdk.core.common.data.entity.NotificationRecord;

import com.zaldenia.sdk.R;

import java.util.List;

/**
 * Rows of the push-message history: title, time and body of each stored notification.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageHolder> {
    private final Context context;
    private final List<NotificationRecord> messages;

    public MessageAdapter(Context context, List<NotificationRecord> messages) {
        this.context = context;
        this.messages = messages;
    }

    @NonNull
    @Override
    public MessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; parent still
        // supplies the layout params.
        return new MessageHolder(LayoutInflater.from(context).inflate(R.layout.sp_item_message, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MessageHolder holder, int position) {
        NotificationRecord message = messages.get(position);
        holder.title.setText(message.getTitle());
        holder.time.setText(message.getTime());
        holder.body.setText(message.getBody());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is bound and messages.get is never reached.
        return messages == null ? 0 : messages.size();
    }

    static class MessageHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView time;
        final TextView body;

        MessageHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.message_title);
            time = itemView.findViewById(R.id.message_time);
            body = itemView.findViewById(R.id.message_body);
        }
    }
}
