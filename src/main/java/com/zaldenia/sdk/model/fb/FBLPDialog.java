package com.zaldenia.sdk.model.fb;

import android.app.Dialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import app.sdk.util.AppManager;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.common.mvp.fragment.CommonDialogFragment;
import com.zaldenia.sdk.common.mvp.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog with Share, Like and Invite tabs. Each tab pages through its ActivityBean list with one
 * indicator dot per page. fbUrl must be set before a task button is pressed.
 */
public class FBLPDialog extends CommonDialogFragment implements View.OnClickListener {
    public Button open_fbshare, open_fblike, open_fbinvite;
    public ViewPager viewPager;
    public FBViewpageAdapter fbViewpageAdapter;
    public List<ImageView> mImgList;
    public LinearLayout linearLayout;
    public int img_select;
    public int img_unSelect;

    /**
     * Matched exactly against "Share", "Like" and "Invite". Any other value leaves the pager
     * empty.
     */
    public String typeLoad = "Share"; // Like Invite

    public List<ActivityBean> listInviteBean, listShareBean, listLikeBean;
    public FBUrl fbUrl;
    /**
     * Set by a task button press and consumed by the next updateDataList call. That call then only
     * swaps the adapter's list and does not rebuild the pager and dots. A tab button clears it.
     */
    public boolean isUpdate = false;
    public int pageCount = 0;

    public FBLPDialog() {

    }

    @Override
    public void init() {
        setCancelable(false);
        open_fbshare = rootView.findViewById(R.id.open_fbshare);
        open_fblike = rootView.findViewById(R.id.open_fblike);
        open_fbinvite = rootView.findViewById(R.id.open_fbinvite);
        linearLayout = rootView.findViewById(R.id.dot_horizontal);


        viewPager = rootView.findViewById(R.id.fb_viewpage_adapter);

        open_fbshare.setOnClickListener(this);
        open_fblike.setOnClickListener(this);
        open_fbinvite.setOnClickListener(this);
        if (TextUtils.equals("Share", typeLoad)) {
            updateDataList(listShareBean);
        }
        if (TextUtils.equals("Invite", typeLoad)) {
            updateDataList(listInviteBean);
        }
        if (TextUtils.equals("Like", typeLoad)) {
            updateDataList(listLikeBean);
        }


    }


    /**
     * With isUpdate, only the adapter's list is replaced; pageCount and the dots keep their old
     * values. Without it, the adapter, dots and pageCount are all rebuilt for listItem. A null list
     * means no task of that type arrived; the pager then keeps what it showed.
     */
    public void updateDataList(List<ActivityBean> listItem) {
        if (listItem == null) {
            return;
        }
        if (isUpdate) {
            isUpdate = false;
            fbViewpageAdapter.updataList(listItem);
        } else {
            fbViewpageAdapter = new FBViewpageAdapter(getContext(), listItem);
            fbViewpageAdapter.setOnClickListener(this);
            viewPager.setAdapter(fbViewpageAdapter);
            // one indicator dot per page
            linearLayout.removeAllViews();
            mImgList = new ArrayList<>();
            img_select = R.drawable.dot_select;
            img_unSelect = R.drawable.dot_unselect;
            // Must equal mImgList.size(), since onPageSelected indexes mImgList by position %
            // pageCount. With 3 pages, position 4 lights dot 1. With 0 pages the loop body never
            // runs, so no modulo by zero happens.
            pageCount = listItem.size();
            for (int a = 0; a < listItem.size(); a++) {
                ImageView circlsImg = new ImageView(getContext());
                // These values are raw pixels, not dp. Each dot takes 25 px plus 10 px on each
                // side, so 45 px of row width.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                params.leftMargin = 10;
                params.rightMargin = 10;
                params.height = 25;
                params.width = 25;
                if (a == 0) {
                    circlsImg.setBackgroundResource(img_select);
                } else {
                    circlsImg.setBackgroundResource(img_unSelect);
                }

                linearLayout.addView(circlsImg, params);
                mImgList.add(circlsImg);
            }

            // Each rebuild adds another listener. All of them read the current pageCount and
            // mImgList fields, so they set the same dots.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {

                    // highlight the dot of the selected page
                    for (int a = 0; a < pageCount; a++) {
                        if (position % pageCount == a) {
                            mImgList.get(a).setBackgroundResource(img_select);
                        } else {
                            mImgList.get(a).setBackgroundResource(img_unSelect);
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }


    }


    /**
     * Sorts beans into the three lists by type, clearing and reusing the existing list objects. A
     * list is created only when a bean of its type appears. Beans of any other type are dropped.
     */
    public void updateList(List<ActivityBean> listItem) {

        if (listShareBean != null) {
            listShareBean.clear();
        }
        if (listLikeBean != null) {
            listLikeBean.clear();
        }
        if (listInviteBean != null) {
            listInviteBean.clear();
        }

        for (ActivityBean bean : listItem) {
            if (TextUtils.equals(bean.getType(), "1")) {
                if (listShareBean == null) {
                    listShareBean = new ArrayList<>();
                }
                listShareBean.add(bean);
                continue;
            }
            if (TextUtils.equals(bean.getType(), "2")) {
                if (listLikeBean == null) {
                    listLikeBean = new ArrayList<>();
                }
                listLikeBean.add(bean);
                continue;
            }


            if (TextUtils.equals(bean.getType(), "3")) {
                if (listInviteBean == null) {
                    listInviteBean = new ArrayList<>();
                }
                listInviteBean.add(bean);
                continue;
            }

        }
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public int getContentView() {
        return R.layout.facebook_manage_activity;
    }


    @Override
    public void onClick(View v) {

        // Tab buttons always rebuild the pager, even when a task button's action was canceled
        // and left isUpdate set.
        if (v.getId() == R.id.open_fblike) {
            typeLoad = "Like";
            isUpdate = false;
            updateDataList(listLikeBean);

            return;
        }
        if (v.getId() == R.id.open_fbshare) {
            typeLoad = "Share";
            isUpdate = false;
            updateDataList(listShareBean);
            return;
        }
        if (v.getId() == R.id.open_fbinvite) {
            typeLoad = "Invite";
            isUpdate = false;
            updateDataList(listInviteBean);
            return;
        }

        // Has no return, so execution falls through to the activity_btn check, which cannot match
        // this id.
        if (v.getId() == R.id.mg_lp_fb_close) {
            AppManager.getInstance().finishActivity(getActivity());
        }

        if (v.getId() == R.id.activity_btn) {

            // Set before the tag check, so the next list update refreshes in place even when the
            // tag is null.
            isUpdate = true;
            ActivityBean item = (ActivityBean) v.getTag();
            if (item == null) return;
            // status 0: task not done yet, otherwise the award can be claimed
            if (item.getStatus() == 0) {
                if (TextUtils.equals("1", item.getType())) {
                    fbUrl.shareContent(item.getShare_url(), getActivity(), item.getId());
                    return;
                }

                if (TextUtils.equals("2", item.getType())) {

                    fbUrl.openLike(getActivity(), item.getFb_link(), item.getShare_url(), item.getId());
                    return;
                }
                if (TextUtils.equals("3", item.getType())) {
                    fbUrl.openInvitableFriends(getActivity(), item.getShare_url(), item.getId());
                    return;
                }
                // A status-0 bean with an unknown type does nothing.
                return;
            }
            //getaward
            fbUrl.getAward(item.getId(), getActivity());

        }

    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Dims what lies behind the dialog by half.
        layoutParams.dimAmount = 0.5f;
        window.setAttributes(layoutParams);

        Dialog dialog = getDialog();

        if (dialog != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            // The height is half the width, but no more than the screen's height. On a screen 2400
            // x 1080 px the window is 1920 x 1080 px.
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

            //set Window size
            dialog.getWindow().setLayout((int) (metrics.widthPixels * 0.8), (int) Math.min(metrics.widthPixels * 0.5, metrics.heightPixels));
            //set Window position
            Window win = dialog.getWindow();
            win.setGravity(Gravity.CENTER);

            // Hides the bars on the dialog window too, since the dialog has its own window
            // separate from the activity's.
            hideSystemUI(win);

        }
    }


    /**
     * Uses the non-sticky immersive flag, so a swipe from the screen edge brings the bars back.
     */
    public static void hideSystemUI(Window win) {

        win.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE);


    }


}
