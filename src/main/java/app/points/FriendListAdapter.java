/*
 * RecyclerView adapter for the invited-friends list that shows either the friend rows or, when
 * there are none, a single placeholder row whose inviter view takes the click listener. setFriends
 * replaces the contents, addFriends appends a page, and both refresh the whole list. The list may
 * start as null; the mutators and getFriends create it on first use.
 */
package app.points;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.bean.PointsInviterDetailBean;

import java.util.ArrayList;
import java.util.List;

public class FriendListAdapter extends RecyclerView.Adapter {
    public List<PointsInviterDetailBean.FriendListBean> friends;
    public Context context;
    /**
     * View types: 0 for the placeholder, 1 for friend rows; getItemViewType and onCreateViewHolder
     * must agree on them.
     */
    public final int emptyViewType=0;
    public final int itemViewType=1;
    public View.OnClickListener clickListener;

    public FriendListAdapter(Context context,List<PointsInviterDetailBean.FriendListBean> friends){
        this.friends=friends;
        this.context=context;
    }

    public void setClickListener(View.OnClickListener listener){
        clickListener=listener;
    }

    /**
     * Replaces the contents in place, so a list passed to the constructor is cleared and refilled
     * rather than swapped; null leaves it empty and shows the placeholder.
     */
    public void setFriends(List<PointsInviterDetailBean.FriendListBean> friends){
        if (this.friends==null) {
            this.friends=new ArrayList<>();
        }
        this.friends.clear();
        if (friends!=null) {
            this.friends.addAll(friends);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Never zero: no friends still gives one row for the placeholder, e.g. 0 friends gives 1,
        // 3 friends gives 3.
        return this.friends!=null && this.friends.size()>0?this.friends.size():1;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on whether friends exist, not on position, so every row has the
        // same type at any moment.
        if (friends!=null && friends.size()>0) {
            return itemViewType;
        }
        return emptyViewType;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType=getItemViewType(position);
        if (viewType==emptyViewType) { //空View
            // Set on each bind, so a listener set after creation applies from the next refresh.
            EmptyViewHolder.getInviterView((EmptyViewHolder) holder).setOnClickListener(clickListener);
        }else { //item View
            // The name column shows the friend id and the time column shows created_at, both from
            // the friend at this position.
            ItemViewHolder.getNameView((ItemViewHolder) holder).setText(friends.get(position).getFriend_id());
            ItemViewHolder.getTimeView((ItemViewHolder) holder).setText(friends.get(position).getCreated_at());
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder=null;
        if (viewType==emptyViewType) { //空View
            holder=new EmptyViewHolder(LayoutInflater.from(context).inflate(R.layout.empty_share,parent,false));
        }else { //item View
            holder=new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.points_detail_list_item,parent,false));
        }
        return holder;
    }

    public void addFriends(List<PointsInviterDetailBean.FriendListBean> friends) {
        if (this.friends==null) {
            this.friends=new ArrayList<>();
        }
        if (friends!=null) {
            this.friends.addAll(friends);
        }
        notifyDataSetChanged();
    }

    /**
     * Never returns null, so callers can test isEmpty directly.
     */
    public List<PointsInviterDetailBean.FriendListBean> getFriends() {
        if (friends==null) {
            friends=new ArrayList<>();
        }
        return friends;
    }


    /**
     * Holds the name and time text views of one friend row.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView timeView;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView=itemView.findViewById(R.id.point_name);
            timeView=itemView.findViewById(R.id.point_time);
        }

        public static TextView getNameView(ItemViewHolder holder){
            return holder.nameView;
        }
        public static TextView getTimeView(ItemViewHolder holder){
            return holder.timeView;
        }

    }

    /**
     * Holds the placeholder's inviter view, whose clicks go to clickListener.
     */
    public class EmptyViewHolder extends RecyclerView.ViewHolder {

        public TextView inviterView;
        public EmptyViewHolder(View itemView) {
            super(itemView);
            inviterView=itemView.findViewById(R.id.detail_inviter);
        }
        public static TextView getInviterView(EmptyViewHolder holder){
            return holder.inviterView;
        }
    }
}
