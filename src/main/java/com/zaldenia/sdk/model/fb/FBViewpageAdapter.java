/*
 * Pager adapter with one page per ActivityBean: an image loaded through GlideImageUtils and a
 * button whose background and text follow the bean's status and type. Each button carries its bean
 * as its tag and shares one click listener, so the listener finds the activity from the tag.
 * updataList swaps in a new list, and the mChildCount counter together with getItemPosition makes
 * the pager rebuild its existing pages.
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
import androidx.viewpager.widget.PagerAdapter;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.common.util.GlideImageUtils;

import java.util.List;

public class FBViewpageAdapter extends PagerAdapter {

    public Context mContext;
    public List<ActivityBean> activityBeanList;
    public LayoutInflater layoutInflater;
    public View.OnClickListener onClickListener;
    /**
     * Number of getItemPosition calls still to be answered with POSITION_NONE after the last
     * notifyDataSetChanged.
     */
    public int mChildCount = 0;

    public FBViewpageAdapter(Context mContext, List<ActivityBean> activityBeanList) {
        this.mContext = mContext;
        this.activityBeanList = activityBeanList;
        layoutInflater = LayoutInflater.from(this.mContext);
    }

    /**
     * Must be set before pages are built, since each page takes the listener at creation time.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void updataList(List<ActivityBean> activityBeanList) {
        this.activityBeanList = activityBeanList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        // A null list shows no pages.
        return null == activityBeanList ? 0 : activityBeanList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // instantiateItem returns the page View itself as its key, so an identity check is enough.
        return view == o;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public void notifyDataSetChanged() {
        // The count is taken before super runs, because super leads the pager to ask
        // getItemPosition for each page.
        this.mChildCount = getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // The first mChildCount calls return POSITION_NONE, so existing pages are destroyed and
        // rebuilt from the new list; e.g. with 3 items the next 3 calls do this, and later calls
        // fall back to the default, which keeps the page.
        if (mChildCount > 0) {
            mChildCount--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        // Inflated without a parent; the container receives it by hand below.
        View view = layoutInflater.inflate(R.layout.facebook_lp_item, null);
        ImageView lp_image = view.findViewById(R.id.activity_id_bg);
        TextView activity_btn = view.findViewById(R.id.activity_btn);
        // The button starts hidden and is handed to the image loader along with the image view.
        activity_btn.setVisibility(View.GONE);
        GlideImageUtils.GLIDE.imageLoadListener(mContext, lp_image, activityBeanList.get(position).getImg_url(),activity_btn);
        activity_btn.setTag(activityBeanList.get(position));
        activity_btn.setOnClickListener(onClickListener);
        activity_btn.setTextColor(mContext.getResources().getColor(R.color.color_926a37));
        // Status 2 is drawn as done with white text, 1 as receive, and 0 by type; any other status
        // sets only the text colour.
        if (activityBeanList.get(position).getStatus() == 2) { //完成
            activity_btn.setBackgroundResource(R.drawable.icon_fb_done);
            activity_btn.setText(mContext.getText(R.string.fb_done));
            activity_btn.setTextColor(mContext.getResources().getColor(R.color.sp_white));
        }
        if (activityBeanList.get(position).getStatus() == 1) { //领取
            activity_btn.setBackgroundResource(R.drawable.icon_tab_share);
            activity_btn.setText(mContext.getText(R.string.fb_receive));
        }
        if (activityBeanList.get(position).getStatus() == 0) { //未参与
            activity_btn.setBackgroundResource(R.drawable.icon_tab_share);
            // Types other than "1", "2" and "3" leave the button text unset.
            if (TextUtils.equals("1", activityBeanList.get(position).getType())) //分享
                activity_btn.setText(mContext.getText(R.string.sp_floating_share));
            if (TextUtils.equals("2", activityBeanList.get(position).getType())) //点赞
                activity_btn.setText(mContext.getText(R.string.fb_like));
            if (TextUtils.equals("3", activityBeanList.get(position).getType())) //邀请
                activity_btn.setText(mContext.getText(R.string.fb_invite));
        }
        container.addView(view);
        return view;
    }


}
