/*
 * Shows a draggable floating icon inside a caller-supplied ViewGroup and, on a short tap, opens a
 * tab beside it with entries for the user page, service, points mall and notice page. The Builder
 * fills a FloatConfig, whose constructor first picks pixel sizes by screen density; the with*
 * calls then override them, and build() inflates, attaches and starts timing in one step. Touch
 * handling, two 2-second CountDownTimers and the flags isTucked and isTuckDone share the icon's
 * layout margins as its position, so the icon collapses, tucks against an edge and snaps back. A
 * red dot marks unseen entries, tracked in the "float_file" preferences.
 */
package app.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

import app.sdk.util.SpLog;
import app.sdk.util.SpPrefs;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.bean.InitBean;
import com.zaldenia.sdk.common.util.IntentTool;
import com.zaldenia.sdk.common.util.SystemUtil;
import com.zaldenia.sdk.model.pointsmall.PointsMallActivity;
import com.zaldenia.sdk.model.pointsmall.PointsMallProtActivity;
import com.zaldenia.sdk.model.user.UserActivity;
import com.zaldenia.sdk.model.user.WebActivity;

/**
 * Listens to touches on the icon itself and to clicks on the tab entries; the icon's position
 * lives only in its leftMargin and topMargin.
 */
public class FloatTabView implements  View.OnTouchListener, View.OnClickListener {
    /**
     * Root of the inflated layout; removeTabView detaches this view from the container.
     */
    public View tabContainer;
    public View leftTab;
    public View rightTab;
    /**
     * Its MarginLayoutParams leftMargin and topMargin are the icon's screen position, read and
     * rewritten by the drag, tuck and fling code.
     */
    public View floatIcon;
    /**
     * rightDot and leftDot are a single indicator: placeDots shows at most one of them, choosing
     * by which edge the icon is near.
     */
    public View rightDot;
    public View leftDot;
    /**
     * The four per-entry dots inside the open tabs, shown in initView and hidden by onClick once
     * their entry is opened.
     */
    public View leftScoreDot;
    public View leftNoticeDot;
    public View rightScoreDot;
    public View rightNoticeDot;
    public Context context;

    /**
     * Counts 2 s of idleness and then tucks the icon; holdTimer restarts it when the open tab
     * collapses.
     */
    public CountDownTimer slideTimer;
    /**
     * Closes an opened tab 2 s after the tap that opened it.
     */
    public CountDownTimer holdTimer;

    public DisplayMetrics metrics;
    /**
     * Raw screen position at ACTION_DOWN, compared with the ACTION_UP position to tell a tap from
     * a drag.
     */
    public int downX;
    public int downY;
    /**
     * Upper clamps for leftMargin and topMargin while dragging, set once in initView from the
     * orientation at that time.
     */
    public int maxX;
    public int maxY;
    /**
     * Taken in dp: initView overwrites it with the orientation's offset and multiplies it by
     * density before subtracting it from maxY.
     */
    public int offsetY = -25;
    /**
     * Passed to ViewCompat.setElevation, which takes pixels.
     */
    public int elevation = 64;
    /**
     * Distance from the finger to the icon's top-left margin at ACTION_DOWN, so dragging keeps the
     * icon under the same point of the finger instead of jumping.
     */
    public int touchOffsetX;
    public int touchOffsetY;
    public FloatConfig config;

    /**
     * The score key holds "Y" once the points mall was opened; the notice key holds the last
     * notice URL opened.
     */
    public String prefName = "float_file";
    public String scoreKey = "score_key";
    public String noticeKey = "notice_key";
    /**
     * When true, slideTimer cancels itself on its next tick or at finish instead of tucking.
     */
    public boolean isCancel = false;
    /**
     * True while the icon sits tucked at an edge; placeDots uses it to move the dot with the
     * tucked icon.
     */
    public boolean isTucked = false;
    /**
     * Gate for the tuck in slideTimer's onFinish; dragging sets it true, flinging clears it.
     */
    public boolean isTuckDone = false;


    /**
     * The FloatConfig constructor already applies density presets, so every with* call here
     * overrides a density value rather than a default.
     */
    public static class Builder {
        public FloatConfig config;
        /**
         * The container must be non-null, since initView adds the inflated layout to it straight
         * away.
         */
        public Builder(Context context, ViewGroup container) {
            config = new FloatConfig(context);
            FloatConfig.setContainer(config, container);
        }
        /**
         * Overrides the density-chosen width; it sizes the icon and, in portrait, reduces maxX.
         */
        public Builder withIconWidth(int width) {
            FloatConfig.setIconWidth(config, width);
            return this;
        }
        public Builder withIconHeight(int height) {
            FloatConfig.setIconHeight(config, height);
            return this;
        }
        public Builder withSlotA(int dp) {
            FloatConfig.setSlotA(config, dp);
            return this;
        }
        public Builder withSlotB(int dp) {
            FloatConfig.setSlotB(config, dp);
            return this;
        }
        public Builder withSlotC(int dp) {
            FloatConfig.setSlotC(config, dp);
            return this;
        }
        /**
         * Sets the duration of the animation that carries a released drag to the nearest side
         * edge.
         */
        public Builder withAnimDuration(int ms) {
            FloatConfig.setAnimDuration(config, ms);
            return this;
        }
        public Builder withClickListener(View.OnClickListener listener) {
            FloatConfig.setClickListener(config, listener);
            return this;
        }
        public Builder withCustomView(View view) {
            FloatConfig.setCustomView(config, view);
            return this;
        }
        /**
         * Inflates, attaches and starts slideTimer immediately, so all with* calls must come
         * before this.
         */
        public FloatTabView build() {
            return new FloatTabView(config);
        }
    }

    /**
     * context must be set before initView, which inflates with it and reads preferences through
     * it.
     */
    public FloatTabView(FloatConfig config) {
        this.config = config;
        context = FloatConfig.getContext(config);
        initView();
    }

    /**
     * Builds the view once, sets entry visibility from the init data, sizes and places the icon
     * for the current orientation, computes the drag bounds and starts the idle countdown.
     */
    private void initView() {
        if (tabContainer == null) {
            // Inflating with a null root ignores the XML root's layout params; addView then gives
            // the view the container's default params.
            tabContainer = LayoutInflater.from(context).inflate(R.layout.float_tab_view, null);
            FloatConfig.getContainer(config).addView(tabContainer);

            floatIcon = tabContainer.findViewById(R.id.float_icon);
            leftTab = tabContainer.findViewById(R.id.open_user_tab_left);
            rightTab = tabContainer.findViewById(R.id.open_user_tab_right);
            rightDot = tabContainer.findViewById(R.id.float_point_right);
            leftDot = tabContainer.findViewById(R.id.float_point_left);

            leftScoreDot = tabContainer.findViewById(R.id.point_left_score_ig);
            leftNoticeDot = tabContainer.findViewById(R.id.point_left_notice);

            rightScoreDot = tabContainer.findViewById(R.id.point_score_right_ig);
            rightNoticeDot = tabContainer.findViewById(R.id.point_right_notice);

            LinearLayout openRightUser = tabContainer.findViewById(R.id.open_right_user);
            LinearLayout openRightService = tabContainer.findViewById(R.id.open_right_service);
            LinearLayout openRightScore = tabContainer.findViewById(R.id.open_right_score);
            LinearLayout openRightNotice = tabContainer.findViewById(R.id.open_right_notice);
            LinearLayout openLeftUser = tabContainer.findViewById(R.id.open_left_user);
            LinearLayout openLeftService = tabContainer.findViewById(R.id.open_left_service);
            LinearLayout openLeftScore = tabContainer.findViewById(R.id.open_left_score);
            LinearLayout openLeftNotice = tabContainer.findViewById(R.id.open_left_notice);

            // All eight entries route here; onClick tells left from right only to treat them as
            // the same action.
            openRightUser.setOnClickListener(this);
            openRightService.setOnClickListener(this);
            openRightScore.setOnClickListener(this);
            openRightNotice.setOnClickListener(this);
            openLeftUser.setOnClickListener(this);
            openLeftService.setOnClickListener(this);
            openLeftScore.setOnClickListener(this);
            openLeftNotice.setOnClickListener(this);

            // The tab bodies get this listener too, but no branch in onClick matches their ids, so
            // a tap on a tab's background does nothing.
            leftTab.setOnClickListener(this);
            rightTab.setOnClickListener(this);


            // The score and notice entries appear only when their status is 1. When
            // getInitBean(context) returns null, both stay as the layout defines them.
            if (SPGameSdk.GAME_SDK.getTokenLogic().getInitBean(context)!= null){
                if( SPGameSdk.GAME_SDK.getTokenLogic().getInitBean(context).getUser_level_status()==1) {
                    openRightScore.setVisibility(View.VISIBLE);
                    openLeftScore.setVisibility(View.VISIBLE);
                    // The score dot stays until the score key holds "Y", which onClick writes when
                    // the points mall is opened.
                    if(!TextUtils.equals(SpPrefs.getInstance().getString(prefName,scoreKey,context),"Y")){
                        leftScoreDot.setVisibility(View.VISIBLE);
                        rightScoreDot.setVisibility(View.VISIBLE);
                    }
                }
                if(SPGameSdk.GAME_SDK.getTokenLogic().getInitBean(context).getActive_notice_status()== 1){
                    openLeftNotice.setVisibility(View.VISIBLE);
                    openRightNotice.setVisibility(View.VISIBLE);
                    // The stored URL is compared with the current one, so publishing a new notice
                    // URL (for example stored "…/a" versus current "…/b") makes the notice dots
                    // reappear.
                    if(!TextUtils.equals(
                            SpPrefs.getInstance().getString(prefName,noticeKey,context),
                            SPGameSdk.GAME_SDK.getTokenLogic().getInitBean(context).getActive_notice_url())){
                        leftNoticeDot.setVisibility(View.VISIBLE);
                        rightNoticeDot.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        // Only the icon takes raw touches; onTouch returns true, so the icon's own clicks are
        // replaced by the tap test in ACTION_UP.
        floatIcon.setOnTouchListener(this);
        ViewCompat.setElevation(floatIcon, elevation);

        ViewGroup.MarginLayoutParams lp;
        // The params class is chosen to match the icon's parent inside the inflated layout.
        if (floatIcon.getParent() instanceof FrameLayout) {
            lp = new FrameLayout.LayoutParams(FloatConfig.getIconWidth(config), FloatConfig.getIconHeight(config));
        } else if (floatIcon.getParent() instanceof RelativeLayout) {
            lp = new RelativeLayout.LayoutParams(FloatConfig.getIconWidth(config), FloatConfig.getIconHeight(config));
        } else {
            lp = new ViewGroup.MarginLayoutParams(FloatConfig.getIconWidth(config), FloatConfig.getIconHeight(config));
        }
        metrics = context.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        SpLog.logArgs("params.rootView" +width);
        int orientation = context.getResources().getConfiguration().orientation;

        // In landscape the icon's width and height are swapped, and maxX grows by navBarOffset.
        // Example: width 2340, iconHeight 130, navBarOffset 120 gives maxX 2330.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            offsetY = FloatConfig.getLandscapeOffset(config);
            maxX = width - FloatConfig.getIconHeight(config) + FloatConfig.getNavBarOffset(config);
            lp.width = FloatConfig.getIconHeight(config);
            lp.height = FloatConfig.getIconWidth(config);
            // maxY subtracts density times offsetY, so a negative offset lets the icon go lower.
            // Example: height 2200, iconHeight 130, offsetY -50, density 2.75 gives 2200 - 130 +
            // 137 = 2207.
            maxY = height - FloatConfig.getIconHeight(config) - (int) (context.getResources().getDisplayMetrics().density *offsetY);
            // The icon starts at leftMargin 0 (left edge) with a fixed top of 280 px in landscape
            // and 400 px in portrait.
            lp.topMargin = 280;
            floatIcon.setLayoutParams(lp);
            placeDots(lp, false, "end", false);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            offsetY = FloatConfig.getPortraitOffset(config);
            maxX = width - FloatConfig.getIconWidth(config);
            lp.width = FloatConfig.getIconWidth(config);
            lp.height = FloatConfig.getIconHeight(config);
            maxY = height - FloatConfig.getIconHeight(config) - (int) (context.getResources().getDisplayMetrics().density *offsetY);
            lp.topMargin = 400;
            floatIcon.setLayoutParams(lp);
            placeDots(lp, false, "end", false);
        }

        // Timers are created only after the icon has params, because slideTimer's onFinish reads
        // them.
        initTimers();
        slideTimer.start();
    }

    /**
     * Both timers run 2000 ms. The cycle is: a tap opens a tab and starts holdTimer; holdTimer's
     * finish closes it and starts slideTimer; slideTimer's finish tucks the icon.
     */
    private void initTimers() {
        slideTimer = new CountDownTimer(2000, 10) {
            public void onFinish() {
                if (isCancel) {
                    slideTimer.cancel();
                } else {
                    // The params from before the tuck are kept for the left-edge test and for
                    // placeDots, so the dot side follows the pre-tuck margin.
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) floatIcon.getLayoutParams();
                    isTucked = true;
                    // The tuck happens only once while isTuckDone stays true. Dragging or a
                    // moving tap clears the flag again.
                    if (!isTuckDone) {
                        isTuckDone = true;
                        // A new FrameLayout.LayoutParams sized iconWidth by iconHeight replaces
                        // the current one, which also undoes the landscape width/height swap when
                        // the two sizes differ.
                        FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(FloatConfig.getIconWidth(config), FloatConfig.getIconHeight(config));
                        FloatConfig.setSnapOffset(config,FloatConfig.getRightTuckOffset(config));
                        // At the left edge the icon is pushed leftTuckOffset pixels off screen.
                        // Elsewhere it shifts right by snapOffset, which holds rightTuckOffset at
                        // this point.
                        lp1.setMargins(lp.leftMargin <=10 ? -FloatConfig.getLeftTuckOffset(config) :  lp.leftMargin + FloatConfig.getSnapOffset(config),lp.topMargin,0, lp.bottomMargin);
                        // Example: leftMargin 950 with rightTuckOffset 65 becomes 1015; leftMargin
                        // 4 with leftTuckOffset 80 becomes -80.
                        floatIcon.setLayoutParams(lp1);
                        floatIcon.setVisibility(View.VISIBLE);
                        rightTab.setVisibility(View.GONE);
                        leftTab.setVisibility(View.GONE);
                        // The next tap subtracts snapOffset from the right tab's left margin, so
                        // with the default -20 a tab opened from a tucked icon sits 20 px further
                        // right.
                        FloatConfig.setSnapOffset(config,FloatConfig.getSnapOffsetAfterTuck(config));
                        placeDots(lp, false, "end", isTucked);

                    } else {
                        // A repeat finish without a new tuck only resets snapOffset, so the icon
                        // stays where it is.
                        FloatConfig.setSnapOffset(config,FloatConfig.getSnapOffsetWhenTucked(config));
                    }
                }
            }

            // Ticks every 10 ms only so that isCancel can stop the countdown early.
            public void onTick(long millisUntilFinished) {
                if (isCancel) {
                    slideTimer.cancel();
                }
            }
        };


        holdTimer = new CountDownTimer(2000, 20) {
            public void onFinish() {
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        // Captured before the delay; the delayed runnable uses these params but
                        // reads isTucked when it runs, 500 ms later.
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) floatIcon.getLayoutParams();
                        rightTab.setVisibility(View.GONE);
                        leftTab.setVisibility(View.GONE);
                        leftDot.setVisibility(View.GONE);
                        rightDot.setVisibility(View.GONE);
                        floatIcon.setVisibility(View.VISIBLE);
                        // new Handler() binds to the UI thread's looper because this code already
                        // runs inside runOnUiThread.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                placeDots(lp, false, "end", isTucked);
                            }
                        }, 500);
                    }
                });
                // Restarts the 2 s idle countdown when the tab collapses; a tuck follows only if
                // isTuckDone was cleared since the last one.
                slideTimer.start();
            }

            public void onTick(long millisUntilFinished) {
            }
        };
    }

    /**
     * Routes by view id. The score and notice branches hide their entry dots before opening a
     * page; the floating dot is refreshed only on the next placeDots call.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.open_right_user || v.getId() == R.id.open_left_user) {
            IntentTool.setIntent(context, UserActivity.class);
        } else if (v.getId() == R.id.open_right_service || v.getId() == R.id.open_left_service) {

        }else if (v.getId() == R.id.open_right_score || v.getId() == R.id.open_left_score) {
            leftScoreDot.setVisibility(View.GONE);
            rightScoreDot.setVisibility(View.GONE);
            // Writing "Y" makes placeDots and initView treat the score entry as seen from now on.
            SpPrefs.getInstance().putValue(prefName,scoreKey,"Y",context);
            // The points mall opens in a different activity for landscape and for portrait.
            if(context.getResources().getConfiguration().orientation  == Configuration.ORIENTATION_LANDSCAPE){
                IntentTool.setIntent(context, PointsMallActivity.class);
            }else {
                IntentTool.setIntent(context, PointsMallProtActivity.class);
            }


        }else if (v.getId() == R.id.open_left_notice || v.getId() == R.id.open_right_notice) {
            // The dots are hidden even when no init data exists; the URL is stored and the page
            // opened only when it does.
            leftNoticeDot.setVisibility(View.GONE);
            rightNoticeDot.setVisibility(View.GONE);
            InitBean initBean = SPGameSdk.GAME_SDK.getTokenLogic().getInitBean(context);
            if (initBean != null) {
                SpPrefs.getInstance().putValue(prefName,noticeKey,initBean.getActive_notice_url(),context);
                Bundle bundle = new Bundle();
                // WebActivity receives the URL and title under the keys "url" and "title".
                bundle.putString("url", initBean.getActive_notice_url());
                bundle.putString("title", context.getResources().getString(R.string.sp_notice_title));
                IntentTool.setBundleIntent(context, WebActivity.class, bundle);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Raw screen coordinates do not change as the icon moves, unlike view-relative ones.
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();

        // Masking the action lets ACTION_POINTER_UP from a second finger be told apart.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) floatIcon.getLayoutParams();
                // Example: a touch at x 500 on an icon with leftMargin 460 gives touchOffsetX 40.
                touchOffsetX = x - lp.leftMargin;
                touchOffsetY = y - lp.topMargin;
                break;
            case MotionEvent.ACTION_MOVE:
                //图标移动
                placeDots(null, true, "run", isTucked);
                // While dragging, isTuckDone true stops a slideTimer finish that happens mid-drag
                // from tucking the icon; isTucked false makes later dots use untucked positions.
                isTuckDone = true;
                isTucked = false;
                ViewGroup.MarginLayoutParams lp1 = (FrameLayout.LayoutParams) floatIcon.getLayoutParams();

                // Clamped to [0, maxX]. Example: x 1200, touchOffsetX 40, maxX 950 gives 950; x 20
                // gives 0.
                int nextLeft = x - touchOffsetX;
                if (nextLeft <= 0) {
                    nextLeft = 0;
                } else if (nextLeft >= maxX) {
                    nextLeft = maxX;
                }
                lp1.leftMargin = nextLeft;

                int nextTop = y - touchOffsetY;
                if (nextTop <= 0) {
                    nextTop = 0;
                } else if (nextTop >= maxY) {
                    nextTop = maxY;
                }
                lp1.topMargin = nextTop;
                // Right and bottom margins are zeroed so only left and top position the icon.
                lp1.rightMargin = 0;
                lp1.bottomMargin = 0;
                floatIcon.setLayoutParams(lp1);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                //当屏幕上还有触点（手指），但是有一个手指抬起了
                SpLog.logArgs("ACTION_POINTER_UP2");
                break;
            case MotionEvent.ACTION_UP:
                //最后一个触点（手指）离开屏幕
                SpLog.logArgs("ACTION_POINTER_UP1");
                SpLog.logArgs("ACTION_POINTER_UP1");
                SpLog.logArgs("ACTION_downX=" + (downX));
                SpLog.logArgs("ACTION_downY=" + (downY));
                SpLog.logArgs("ACTION_touchY=" + (x));
                SpLog.logArgs("ACTION_touchY=" + (y));
                // Only the net distance from down to up is measured, so a drag that ends back
                // where it started counts as a tap.
                int moveX = Math.abs(downX - x);
                int moveY = Math.abs(downY - y);
                SpLog.logArgs("ACTION_moveX=" + (moveX));
                SpLog.logArgs("ACTION_moveY=" + (moveY));
                // Only travel under 10 px both ways counts as a tap.
                if (moveX < 10 && moveY < 10) {
                    // Any non-zero travel clears isTuckDone, so the next slideTimer finish tucks
                    // the icon again. A tap with no movement at all leaves the flag as it was.
                    if (moveX > 0 || moveY > 0) {
                        isTuckDone = false;
                    }
                    // Stop any pending collapse or tuck before opening the tab, so the two-second
                    // hold restarts from this tap.
                    holdTimer.cancel();
                    slideTimer.cancel();

                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) floatIcon.getLayoutParams();

                    // The tab size comes from the density preset chosen for the number of enabled
                    // entries.
                    FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(config.expandedWidth, FloatConfig.getExpandedHeight(config));
                    SpLog.logArgs("layoutParams.leftMargin=" + layoutParams.leftMargin);
                    // An icon at or left of 10 px, including a tucked one with a negative margin,
                    // gets left and right margins of 0.
                    lp2.setMargins(layoutParams.leftMargin >=10 ? layoutParams.leftMargin - FloatConfig.getExpandedOffset(config) : 0, layoutParams.topMargin, layoutParams.leftMargin >=10 ? FloatConfig.getEdgeInset(config) : 0, layoutParams.bottomMargin);
                    // isRun true hides the floating dot while a tab is open; lp is not read in
                    // that mode.
                    placeDots(layoutParams, true, "end", false);

                    if (layoutParams.leftMargin > 10 && layoutParams.leftMargin >= 0) {
                        // This subtracts the current snapOffset. It could be the default,
                        // rightTuckOffset, snapOffsetAfterTuck, snapOffsetWhenTucked or
                        // snapOffsetAfterFling, depending on which timer or fling ran last.
                        // Example: leftMargin 950, expandedOffset 430, snapOffset 65 gives 950
                        // - 430 - 65 = 455.
                        lp2.leftMargin = lp2.leftMargin - FloatConfig.getSnapOffset(config);
                        rightTab.setLayoutParams(lp2);
                        floatIcon.setVisibility(View.GONE);
                        rightTab.setVisibility(View.VISIBLE);
                    } else {
                        lp2.leftMargin = 0;
                        leftTab.setLayoutParams(lp2);
                        floatIcon.setVisibility(View.GONE);
                        leftTab.setVisibility(View.VISIBLE);
                    }
                    SpLog.logArgs("layoutParams.leftMargin2=" + lp2.leftMargin);
                    SpLog.logArgs("layoutParams.leftMargin2=" + lp2.rightMargin);
                    leftDot.setVisibility(View.GONE);
                    rightDot.setVisibility(View.GONE);
                    SpLog.logArgs("point up");
                    // The tab closes 2 s after this tap; taps on its entries do not restart that
                    // countdown.
                    holdTimer.start();
                } else {
                    // A release after a drag animates the icon to the left edge if the finger
                    // ended in the left half of the screen, otherwise to maxX.
                    Animation flipAnimation = new Animation() {
                        @Override
                        public void applyTransformation(float interpolatedTime, Transformation t) {
                            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) floatIcon.getLayoutParams();

                            // The start value is re-read every frame, so the move compounds.
                            // Example: margin 400 at time 0.5 becomes 200, then at 0.6 becomes 200
                            // - 120 = 80. It still lands on exactly 0 or maxX at time 1.
                            int nextLeft = lp.leftMargin;
                            if (x < metrics.widthPixels / 2) {
                                lp.leftMargin = (int) (nextLeft - nextLeft * interpolatedTime);
                            } else {
                                lp.leftMargin = (int) (nextLeft + (maxX - nextLeft) * interpolatedTime);
                            }
                            floatIcon.setLayoutParams(lp);
                            // Runs only on the last frame. There, snapOffset is switched to
                            // snapOffsetAfterFling and placeDots is called with isRun true, which
                            // hides both dots.
                            if (1.0 == interpolatedTime) {
                                FloatConfig.setSnapOffset(config,FloatConfig.getSnapOffsetAfterFling(config));
                                placeDots(lp, true, "run", isTucked);
                            }

                        }
                    };
                    flipAnimation.setDuration(FloatConfig.getAnimDuration(config));
                    floatIcon.startAnimation(flipAnimation);

                    // Clearing both flags lets the restarted 2 s countdown tuck the icon; with the
                    // default 500 ms duration the fling ends first.
                    isTuckDone = false;
                    isTucked = false;
                    slideTimer.cancel();
                    slideTimer.start();
                }
                break;
        }
        //这里需要重绘
        floatIcon.getRootView().invalidate();
        // Returning true consumes every event, so all taps and drags are handled here.
        return true;
    }

    /**
     * Place or hide the red dot. When isRun is true, both dots are hidden and lp is never read, so
     * null is allowed only then. Otherwise the dot hides when getInitBean(context) is null, when
     * neither entry is enabled, or when every enabled entry has already been seen.
     */
    private void placeDots(final ViewGroup.MarginLayoutParams lp, final boolean isRun, final String phase, final boolean isTucked) {
        if (isRun) {
            leftDot.setVisibility(View.GONE);
            rightDot.setVisibility(View.GONE);
        } else {
            if(SPGameSdk.GAME_SDK.getTokenLogic().getInitBean(context)== null){
                leftDot.setVisibility(View.GONE);
                rightDot.setVisibility(View.GONE);
                return;
            }

            // With both entries off there is nothing to mark, so the dot is hidden.
            if((SPGameSdk.GAME_SDK.getTokenLogic().getInitBean(context).getUser_level_status()!=1 )
                    &&SPGameSdk.GAME_SDK.getTokenLogic().getInitBean(context).getActive_notice_status()!=1) {
                leftDot.setVisibility(View.GONE);
                rightDot.setVisibility(View.GONE);
                return;
            }
            // 2 减去已开启的入口数（积分、公告）
            int disabledCount =2 ;
            if( SPGameSdk.GAME_SDK.getTokenLogic().getInitBean(context).getUser_level_status()==1){
                 disabledCount=disabledCount-1;
            }
            if(SPGameSdk.GAME_SDK.getTokenLogic().getInitBean(context).getActive_notice_status()==1){
                 disabledCount=disabledCount-1;
            }

            String stringScore = SpPrefs.getInstance().getString(prefName,scoreKey,context);
            String stringNotice = SpPrefs.getInstance().getString(prefName,noticeKey,context);
            // With one entry enabled, the dot hides once that entry is seen; otherwise both are
            // enabled, and it hides only when both are seen. Example: score "Y" with an older
            // stored notice URL keeps the dot visible.
            if(disabledCount ==1){
                if(SPGameSdk.GAME_SDK.getTokenLogic().getInitBean(context).getActive_notice_status()==1 && TextUtils.equals(stringNotice,SPGameSdk.GAME_SDK.getTokenLogic().getInitBean(context).getActive_notice_url())){
                    leftDot.setVisibility(View.GONE);
                    rightDot.setVisibility(View.GONE);
                    return;
                }
                if(SPGameSdk.GAME_SDK.getTokenLogic().getInitBean(context).getUser_level_status()==1&& TextUtils.equals(stringScore,"Y")){
                    leftDot.setVisibility(View.GONE);
                    rightDot.setVisibility(View.GONE);
                    return;
                }
            }else {
                if(TextUtils.equals(stringScore,"Y") && TextUtils.equals(stringNotice,SPGameSdk.GAME_SDK.getTokenLogic().getInitBean(context).getActive_notice_url())){
                    leftDot.setVisibility(View.GONE);
                    rightDot.setVisibility(View.GONE);
                    return;
                }
            }
            SpLog.logArgs("layoutParams leftMargin test="+lp.leftMargin);
            SpLog.logArgs("layoutParams width = "+ lp.width);
            // An icon near or past the left edge shows rightDot, a 20 px square 10 px above the
            // icon, at x 20 when tucked or iconWidth - 20 otherwise.
            if (lp.leftMargin <= 10) {
                ViewGroup.MarginLayoutParams lpDot = new FrameLayout.LayoutParams(20, 20);
                lpDot.topMargin = lp.topMargin - 10;
                if (isTucked)
                    lpDot.leftMargin = 20;
                else
                    lpDot.leftMargin = FloatConfig.getIconWidth(config) - 20;
                rightDot.setLayoutParams(lpDot);
                rightDot.setVisibility(View.VISIBLE);
                leftDot.setVisibility(View.GONE);
            } else {

                ViewGroup.MarginLayoutParams lpDot = new FrameLayout.LayoutParams(20, 20);
                lpDot.topMargin = lp.topMargin - 10;
                // In landscape the dot is placed relative to the screen width. Example: width 2400
                // at density 2.0 gives 2305 untucked and 2355 tucked.
                if (context.getResources().getConfiguration().orientation  == Configuration.ORIENTATION_LANDSCAPE) {
                    if(TextUtils.equals("run",phase)){
                        lpDot.leftMargin = context.getResources().getDisplayMetrics().widthPixels+ FloatConfig.getLandDotOffset(config);
                    }else {
                        if (isTucked)
                            lpDot.leftMargin = context.getResources().getDisplayMetrics().widthPixels+ FloatConfig.getLandTuckedDotOffset(config);
                        else
                            lpDot.leftMargin = context.getResources().getDisplayMetrics().widthPixels+ FloatConfig.getLandDotOffset(config);
                    }
                } else {

                    // In portrait with the defaults and width 1080, the dot sits at 1015 when
                    // tucked and at 950 otherwise.
                    if (isTucked)
                        lpDot.leftMargin = context.getResources().getDisplayMetrics().widthPixels - FloatConfig.getRightTuckOffset(config);
                    else
                        lpDot.leftMargin = context.getResources().getDisplayMetrics().widthPixels - FloatConfig.getPortDotOffset(config);
                }
                leftDot.setLayoutParams(lpDot);
                leftDot.setVisibility(View.VISIBLE);
                rightDot.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Each guard avoids a null dereference. The view is only detached from its container.
     */
    public void removeTabView() {
        if (tabContainer != null && config != null && FloatConfig.getContainer(config) != null) {
            FloatConfig.getContainer(config).removeView(tabContainer);
        }
    }

    /**
     * Any non-empty "isDone" value in "showTipFile" hides both floating dots; the null check on
     * leftDot protects calls made before the view is inflated.
     */
    public void hideTipIfDone() {
        if (context == null) return;
        String isDone = SpPrefs.getInstance().getString("showTipFile", "isDone", context);
        if (!TextUtils.isEmpty(isDone) && leftDot != null) {
            leftDot.setVisibility(View.GONE);
            rightDot.setVisibility(View.GONE);
        }
    }

    /**
     * All sizes and offsets are in pixels. The field values are defaults that applyDensity
     * replaces for some densities and that the Builder setters may override afterwards.
     */
    public static class FloatConfig {
        public int defaultIconWidth = 130, defaultIconHeight = 130, defaultAnimDuration = 500;
        /**
         * expandedOffset is how far left of the icon the right tab starts; edgeInset becomes that
         * tab's right margin.
         */
        public int expandedWidth = 430, expandedHeight = 150, expandedOffset = 180;
        /**
         * leftTuckOffset is how far a tucked icon is pushed off the left edge; navBarOffset widens
         * the landscape drag range.
         */
        public int edgeInset = 50, leftTuckOffset = 80, navBarOffset = 120;
        /**
         * Field initializers run in order, so animDuration starts at defaultAnimDuration (500 ms)
         * unless withAnimDuration changes it.
         */
        public int portraitOffset = -50, landscapeOffset = 0, animDuration = defaultAnimDuration;
        /**
         * activeCount is the number of enabled entries (score, notice), 0 to 2, and selects tab
         * widths in applyDensity.
         */
        public int slotA, slotB,activeCount;
        /**
         * snapOffset is subtracted from the right tab's left margin on each tap; slideTimer and
         * the fling animation rewrite it.
         */
        public int snapOffset = 65, rightTuckOffset = 65, portDotOffset = 130, landTuckedDotOffset = 65;
        public int landDotOffset = 0;
        public int snapOffsetAfterFling = 15, snapOffsetAfterTuck = -20, snapOffsetWhenTucked = 65;
        public int slotC;
        /**
         * These copy the 130 px defaults at construction. All icon size getters and setters use
         * these fields, not defaultIconWidth or defaultIconHeight.
         */
        public int iconHeight = defaultIconHeight, iconWidth = defaultIconWidth;
        public ViewGroup container;
        public View customView;
        public View.OnClickListener clickListener;
        public Context context;

        /**
         * activeCount must be counted before applyDensity, which reads it.
         */
        public FloatConfig(Context context) {
            this.context = context;
            activeCount = 0;
            int res = (int) (Math.round((context.getResources().getDisplayMetrics().widthPixels  * defaultIconWidth / context.getResources().getDisplayMetrics().density / 360f* context.getResources().getDisplayMetrics().density)) / context.getResources().getDisplayMetrics().density);


            SpLog.logArgs("2.75f"+res);
            if(SPGameSdk.GAME_SDK.getTokenLogic().getInitBean(context)!= null){
                if( SPGameSdk.GAME_SDK.getTokenLogic().getInitBean(context).getUser_level_status()==1) {
                    activeCount++;
                }
                if(SPGameSdk.GAME_SDK.getTokenLogic().getInitBean(context).getActive_notice_status()== 1){
                    activeCount++;
                }
            }
            applyDensity(0,  context);
        }

        /**
         * Presets are chosen by exact float equality, so a density such as 2.75 matches none of
         * them and falls through to the last branch, which keeps the 130 px icon.
         */
        public void applyDensity(int i,  Context mContext) {

            float density = mContext.getResources().getDisplayMetrics().density;
            SpLog.logArgs("2.75f="+density);

            if(density  == 2.0f) { // xhdpi
                iconHeight = 80;
                iconWidth = 80;
                // Tab width depends on activeCount: 1 gives 300, and 0 or 2 give 400.
                if(activeCount == 1){
                    expandedWidth  = 300;
                    expandedOffset = 170;
                }else {
                    expandedWidth  = 400;
                    expandedOffset = 270;
                }

                expandedHeight = 100;
                edgeInset      = 190;
                leftTuckOffset = 40;
                snapOffset = 45;
                rightTuckOffset = 45;
                portDotOffset = 95;
                landTuckedDotOffset = -45;
                landDotOffset = -95;
                snapOffsetAfterFling = 50;
                snapOffsetWhenTucked = 95;
                snapOffsetAfterTuck = 95;
                // With the navigation bar hidden, the portrait offset and the landscape nav bar
                // extension both drop to 0.
                if(!SystemUtil.isNavigationBarShow(mContext)){
                    portraitOffset = 0;
                    navBarOffset = 0;
                }else {
                    navBarOffset   = 80;
                }

            } else if(density  <= 1.0f) { // mdpi
                iconHeight = 50;
                iconWidth = 50;
                expandedWidth  = 200;
                expandedHeight = 50;
                expandedOffset = 130;
                edgeInset      = 100;
                leftTuckOffset = 20;
                navBarOffset   = 60;
                portraitOffset = 30;
            } else if(density == 3.5f ) {
                iconHeight = 150;
                iconWidth = 150;
                expandedWidth  = 360;
                expandedHeight = 150;
                expandedOffset = 210;
                edgeInset      = 90;
                leftTuckOffset = 90;
                navBarOffset   = 170;
                portraitOffset = 50;
            }else if(density == 4 ) {
                iconHeight = 150;
                iconWidth = 150;
                if(activeCount == 1){
                    expandedWidth = 520;
                    expandedHeight = 180;
                    expandedOffset = 350;
                    edgeInset      = 150;
                    snapOffsetAfterFling = 0;
                }else {
                    expandedWidth = 750;
                    expandedHeight = 180;
                    expandedOffset = 590;
                    edgeInset      = 150;
                    snapOffsetAfterFling = 0;
                }

                snapOffsetAfterFling = 25;
                snapOffsetAfterTuck = -20;
                snapOffsetWhenTucked = 65;

            }else if(density == 2.7f ) {
                if(activeCount == 1){
                    expandedWidth = 350;
                    expandedHeight = 150;
                    expandedOffset = 220;
                    edgeInset      = 150;
                    snapOffsetAfterFling = 0;
                }else {
                    expandedWidth = 550;
                    expandedHeight = 150;
                    expandedOffset = 430;
                    edgeInset      = 150;
                    snapOffsetAfterFling = 0;
                }

                snapOffsetAfterFling = 15;
                snapOffsetAfterTuck = -10;
                snapOffsetWhenTucked = 80;

            } else {

                // Example: density 2.75 with both entries enabled gives expandedWidth 550 and
                // expandedOffset 430.
                if(activeCount == 1){
                    expandedWidth  = 380;
                    expandedHeight = 150;
                    expandedOffset = 220;
                    edgeInset      = 150;
                    snapOffsetAfterFling = 0;
                }else if(activeCount == 2){
                    expandedWidth  = 550;
                    expandedHeight = 150;
                    expandedOffset = 430;
                    edgeInset      = 150;
                    snapOffsetAfterFling = 0;
                }else {
                    expandedWidth  = 660;
                    expandedHeight = 150;
                    expandedOffset = 540;
                    edgeInset      = 150;
                    snapOffsetAfterFling = 0;
                }

            }
        }

        /**
         * The static accessors read fields of the given config directly; passing null throws a
         * NullPointerException.
         */
        public static Context getContext(FloatConfig c) { return c.context; }
        public static ViewGroup getContainer(FloatConfig c) { return c.container; }
        public static int getIconHeight(FloatConfig c) { return c.iconHeight; }
        public static int getIconWidth(FloatConfig c) {
            return c.iconWidth;
        }
        public static int getExpandedHeight(FloatConfig c) {
            return c.expandedHeight;
        }
        public static int getSnapOffset(FloatConfig c) { return c.snapOffset; }
        public static int getRightTuckOffset(FloatConfig c) { return c.rightTuckOffset; }
        public static int getSnapOffsetAfterTuck(FloatConfig c) { return c.snapOffsetAfterTuck; }
        public static int getSnapOffsetAfterFling(FloatConfig c) { return c.snapOffsetAfterFling; }
        public static int getSnapOffsetWhenTucked(FloatConfig c) { return c.snapOffsetWhenTucked; }
        public static int getLandDotOffset(FloatConfig c) {
            return c.landDotOffset;
        }
        public static int getExpandedOffset(FloatConfig c) { return c.expandedOffset; }
        public static int getLeftTuckOffset(FloatConfig c) { return c.leftTuckOffset; }
        public static int getNavBarOffset(FloatConfig c) { return c.navBarOffset; }
        public static int getPortDotOffset(FloatConfig c) { return c.portDotOffset; }
        public static int getLandTuckedDotOffset(FloatConfig c) { return c.landTuckedDotOffset; }
        public static int getLandscapeOffset(FloatConfig c) { return c.landscapeOffset; }
        public static int getPortraitOffset(FloatConfig c) { return c.portraitOffset; }
        public static int getAnimDuration(FloatConfig c) { return c.animDuration; }
        public static int getEdgeInset(FloatConfig c) { return c.edgeInset; }

        /**
         * Each setter stores its argument in the config and returns that argument unchanged.
         */
        public static ViewGroup setContainer(FloatConfig c, ViewGroup v) { c.container = v; return v; }
        public static int setIconWidth(FloatConfig c, int w) { c.iconWidth = w; return w; }
        public static int setIconHeight(FloatConfig c, int h) { c.iconHeight = h; return h; }
        public static int setSlotA(FloatConfig c, int s) { c.slotA = s; return s; }
        public static int setSlotB(FloatConfig c, int s) { c.slotB = s; return s; }
        public static int setSlotC(FloatConfig c, int s) { c.slotC = s; return s; }
        public static int setAnimDuration(FloatConfig c, int d) { c.animDuration = d; return d; }
        public static int setSnapOffset(FloatConfig c, int w) { c.snapOffset = w; return w; }
        public static View setCustomView(FloatConfig c, View v) { c.customView = v; return v; }
        public static View.OnClickListener setClickListener(FloatConfig c, View.OnClickListener l) { c.clickListener = l; return l; }
    }
}
