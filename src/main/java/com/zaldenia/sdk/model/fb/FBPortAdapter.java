/*
 * Binds ActivityBean tasks to RecyclerView rows, each made of an image and one action button.
 * Every button carries its bean as the tag and uses the listener given to setOnClickListener, so
 * the owning screen reads the bean back when it is clicked. The button's background, text and
 * color follow the bean's status and, for status 0, its type.
 */
package com.zaldenia.sdk.model.fb;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.common.util.GlideImageUtils;

import java.util.List;

public class FBPortAdapter extends RecyclerView.Adapter {
    public List<ActivityBean> activityBeanList;
    public Context mContext;
    /**
     * Copied into each view holder at creation, so it must be set before rows are created; later
     * calls do not reach existing holders.
     */
    public View.OnClickListener onClickListener;

    public FBPortAdapter(Context mContext, List<ActivityBean> activityBeanList) {
        this.mContext = mContext;
        this.activityBeanList = activityBeanList;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, which the screen uses before data arrives.
        return activityBeanList == null ? 0 : activityBeanList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ActivityViewHolder viewHolder = (ActivityViewHolder) holder;
        GlideImageUtils.GLIDE.imageLoad(mContext, viewHolder.activity_id_bg, activityBeanList.get(position).getImg_url());
        viewHolder.activity_btn.setTag(activityBeanList.get(position));
        // Reset on every bind, because a recycled row may still have the white text from a
        // status-2 task.
        viewHolder.activity_btn.setTextColor(mContext.getResources().getColor(R.color.color_926a37));
        // Status 2 gets the done background and white text. Status 1 gets the share background
        // with the receive label.
        if (activityBeanList.get(position).getStatus() == 2) {
            viewHolder.activity_btn.setBackgroundResource(R.drawable.icon_fb_done);
            viewHolder.activity_btn.setText(mContext.getText(R.string.fb_done));
            viewHolder.activity_btn.setTextColor(mContext.getResources().getColor(R.color.sp_white));
        }
        if (activityBeanList.get(position).getStatus() == 1) {
            viewHolder.activity_btn.setBackgroundResource(R.drawable.icon_tab_share);
            viewHolder.activity_btn.setText(mContext.getText(R.string.fb_receive));
        }
        // Status 0 keeps the share background and labels the button by type: "1" share, "2" like,
        // "3" invite.
        if (activityBeanList.get(position).getStatus() == 0) {
            viewHolder.activity_btn.setBackgroundResource(R.drawable.icon_tab_share);
            if (TextUtils.equals("1", activityBeanList.get(position).getType())) {
                viewHolder.activity_btn.setText(mContext.getText(R.string.sp_floating_share));
            }
            if (TextUtils.equals("2", activityBeanList.get(position).getType())) {
                viewHolder.activity_btn.setText(mContext.getText(R.string.fb_like));
            }
            if (TextUtils.equals("3", activityBeanList.get(position).getType())) {
                viewHolder.activity_btn.setText(mContext.getText(R.string.fb_invite));
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.facebook_activity_item, null);
        return new ActivityViewHolder(view);
    }

    public class ActivityViewHolder extends RecyclerView.ViewHolder {
        public ImageView activity_id_bg;
        public TextView activity_btn;

        public ActivityViewHolder(@NonNull View itemView) {
            super(itemView);
            activity_id_bg = itemView.findViewById(R.id.activity_id_bg);
            activity_btn = itemView.findViewById(R.id.activity_btn);
            // The holder keeps the listener it was given at this point, whatever
            // setOnClickListener sets later.
            activity_btn.setOnClickListener(onClickListener);
        }
    }

    public void setActivityBeanList(List<ActivityBean> activityBeanList) {
        // Replaces the list reference, which may be null, and redraws every row with
        // notifyDataSetChanged.
        this.activityBeanList = activityBeanList;
        notifyDataSetChanged();
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
