/*
 * Shows a draggable floating icon inside a host ViewGroup and opens a side panel when the icon is
 * tapped. The Builder fills a Config whose pixel sizes are first chosen from the screen density;
 * building inflates the layout, places the icon and starts a 2 s hide timer. When that timer
 * fires, the icon shifts partly past the screen edge. A tap opens the left or right panel, and a
 * second timer closes it and restarts the hide timer. A drag moves the icon by its margins within
 * maxX and maxY, and on release an animation snaps it to the nearer horizontal edge. The fields
 * hideDone, hiddenAtEdge and config.snapOffset are shared between the touch handler, both timers
 * and the snap animation.
 */
package app.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

import app.sdk.util.SpLog;
import app.sdk.util.SpPrefs;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.util.SystemUtil;

/**
 * Registered as the icon's touch listener in initView, so every gesture on the icon comes through
 * onTouch.
 */
public class FloatWindow implements View.OnTouchListener {

    private Context context;

    /**
     * Found inside the inflated layout; its position is driven only by its MarginLayoutParams
     * margins.
     */
    private View icon;

    /**
     * Shown on a tap when the icon sits at the left edge (leftMargin under 10).
     */
    View leftOpenView;

    /**
     * Shown on a tap when the icon is away from the left edge, placed to the icon's left.
     */
    View rightOpenView;

    /**
     * Root of the inflated layout; initView inflates only while it is null, and removeTipView
     * detaches it from the container.
     */
    View tipView;

    View tipPointRight;

    View tipPointLeft;

    /**
     * Counts 2 s and then tucks the icon against the edge; restarted after every drag release and
     * after tipTimer closes the panel.
     */
    CountDownTimer hideTimer;

    /**
     * Counts 2 s after a tap and then closes whichever panel is open.
     */
    CountDownTimer tipTimer;

    /**
     * Pixel limits for the icon's leftMargin and topMargin during a drag, computed in initView.
     */
    private int maxX;

    /**
     * maxY is the screen height minus the icon height minus density times tipOffset, so a negative
     * tipOffset allows the icon below the plain height limit.
     */
    private int maxY;

    /**
     * Read during the snap animation to decide which half of the screen the finger was released
     * in.
     */
    public DisplayMetrics metrics;

    // 竖直方向拖动范围的边界偏移(dp)
    int tipOffset = -25;

    /**
     * Passed to ViewCompat.setElevation on the icon, in pixels.
     */
    int elevation = 64;

    /**
     * Finger-to-icon offset taken at ACTION_DOWN, so the icon keeps its position relative to the
     * finger while dragging.
     */
    int offsetX;

    int offsetY;

    /**
     * Compared with the ACTION_UP position to tell a tap from a drag.
     */
    int downRawX;

    int downRawY;

    /**
     * When true, hideTimer cancels itself on each tick and does nothing when it finishes.
     */
    boolean cancelled = false;

    /**
     * True once the icon has been tucked, or while dragging; when set, the next hideTimer finish
     * only moves the dots instead of shifting the icon again.
     */
    private boolean hideDone = false;

    /**
     * Set when hideTimer finishes and cleared by a drag; chooses the tucked or normal dot
     * position.
     */
    private boolean hiddenAtEdge = false;

    private Config config;

    /**
     * Construction order matters: the Config constructor applies density values first, so
     * setIconWidth or setIconHeight calls made afterwards override them.
     */
    public static class Builder {

        private Config config;

        /**
         * container must be non-null when build is called, because initView adds the inflated
         * layout to it.
         */
        public Builder(Context context, ViewGroup container) {
            this.config = new Config(context);
            config.container = container;
        }

        public Builder setTipView(View tipView) {
            this.config.tipView = tipView;
            return this;
        }

        /**
         * The same listener is set on both the left and right panels.
         */
        public Builder setClickListener(View.OnClickListener clickListener) {
            this.config.clickListener = clickListener;
            return this;
        }

        public Builder setIconWidth(int iconWidth) {
            this.config.iconWidth = iconWidth;
            return this;
        }

        public Builder setIconHeight(int iconHeight) {
            this.config.iconHeight = iconHeight;
            return this;
        }

        public Builder setTipMarginRight(int tipMarginRight) {
            this.config.tipMarginRight = tipMarginRight;
            return this;
        }

        public Builder setTipMarginLeft(int tipMarginLeft) {
            this.config.tipMarginLeft = tipMarginLeft;
            return this;
        }

        public Builder setTipMarginTop(int tipMarginTop) {
            this.config.tipMarginTop = tipMarginTop;
            return this;
        }

        /**
         * Sets the snap animation's duration in milliseconds.
         */
        public Builder setSnapDuration(int snapDuration) {
            // Used as the duration of the snap-to-edge animation started on drag release.
            this.config.snapDuration = snapDuration;
            return this;
        }

        /**
         * Inflates and attaches the view immediately and starts the hide timer.
         */
        public FloatWindow build() {
            return new FloatWindow(config);
        }
    }

    /**
     * All sizes are in pixels. The field defaults apply only when the density matches none of the
     * branches in applyDensityConfig.
     */
    public static class Config {

        private Context context;

        private ViewGroup container;

        private View tipView;

        private View.OnClickListener clickListener;

        /**
         * 130 px default used when no density branch or builder call replaces the icon size.
         */
        int defaultIconWidth = 130;

        int defaultIconHeight = 130;

        int defaultSnapDuration = 500;

        /**
         * 面板相关参数
         */
        int panelWidth = 330;

        int panelHeight = 150;

        /**
         * Subtracted from the icon's leftMargin to place the right-side panel left of the icon.
         */
        int edgeOffset = 180;

        /**
         * Right margin given to the panel when it opens away from the left edge.
         */
        int edgeMargin = 50;

        /**
         * 悬浮窗
         */
        private int tipMarginRight;

        private int tipMarginLeft;

        private int tipMarginTop;


        /**
         * On a tuck at the left edge the icon's leftMargin becomes -hiddenOffset, e.g. -80 px, so
         * part of it is off screen.
         */
        int hiddenOffset = 80;

        /**
         * Added to maxX in landscape, letting the icon move past the plain width limit.
         */
        int navOffset = 120;

        /**
         * Becomes tipOffset in portrait; e.g. -50 at density 2.75 gives (int)(-137.5) = -137, so
         * maxY = height - iconHeight + 137.
         */
        int portraitOffset = -50;

        int landscapeOffset = 0;

        int snapDuration = defaultSnapDuration;

        /**
         * Working value, overwritten by the hide timer and the snap animation, and subtracted from
         * the right panel's leftMargin on the next tap.
         */
        int snapOffset = 65;

        /**
         * Shift applied on a right-side tuck, and the portrait dot inset while tucked.
         */
        int snapOffsetRight = 65;

        /**
         * Portrait dot inset from the right edge when the icon is not tucked.
         */
        int portDotOffset = 130;

        /**
         * Added to the screen width for the landscape dot while the icon is tucked.
         */
        int landHiddenDotOffset = 65;


        /**
         * Added to the screen width for the landscape dot while dragging or when not tucked.
         */
        int landDotOffset = 0;

        /**
         * Becomes snapOffset at the end of a snap animation.
         */
        int snapOffsetAfterFling = 15;

        int snapOffsetAfterHide = -10;

        int snapOffsetWhenHidden = 10;

        int iconWidth = defaultIconWidth;

        int iconHeight = defaultIconHeight;


        /**
         * Only logs a value computed from the screen width and density before density-specific
         * values are applied.
         */
        public Config(Context context) {
            this.context = context;

            SpLog.logArgs("2.75f" +
                    (int) (Math.round(context.getResources().getDisplayMetrics().widthPixels * 130 / context.getResources().getDisplayMetrics().density
                            / 360f * context.getResources().getDisplayMetrics().density) / context.getResources().getDisplayMetrics().density));

            applyDensityConfig(0, context);
        }


        /**
         * Branches test density by exact float equality, so values such as 1.5, 2.625 or 3.0 match
         * none and keep the field defaults. The 2.75 and 2.7 branches leave the icon size at 130.
         */
        public void applyDensityConfig(int densityType, Context context) {


            // 1. 用系统给的密度值
            float density = context.getResources().getDisplayMetrics().density;

            SpLog.logArgs("2.75f=" + density);
            if (density == 2.0f) {
                this.iconWidth = 80;

                this.iconHeight = 80;

                panelWidth = 200;

                panelHeight = 100;

                edgeOffset = 170;

                edgeMargin = 190;

                hiddenOffset = 40;

                snapOffset = 45;
                snapOffsetRight = 45;

                portDotOffset = 95;
                landHiddenDotOffset = -45;
                landDotOffset = -95;

                snapOffsetAfterFling = -45;
                snapOffsetAfterHide = 0;
                snapOffsetWhenHidden = 0;
                // With no navigation bar, portrait drag limits and the landscape maxX get no extra
                // offset.
                if (!SystemUtil.isNavigationBarShow(context)) {
                    portraitOffset = 0;
                    navOffset = 0;
                } else {
                    navOffset = 80;
                }
            } else if (density<=1.0f) {
                this.iconWidth = 50;
                this.iconHeight = 50;
                panelWidth = 200;
                panelHeight = 50;
                edgeOffset = 130;
                edgeMargin = 100;
                hiddenOffset = 20;
                navOffset = 60;
                portraitOffset = 30;
            } else if (density == 4.0) {
                this.iconWidth = 180;
                this.iconHeight = 180;
                panelWidth = 400;
                panelHeight = 190;
                edgeOffset = 210;
                edgeMargin = 90;
                hiddenOffset = 80;
                navOffset = 170;
                portraitOffset = 50;
                snapOffsetAfterFling = 25;
                snapOffsetAfterHide = -20;
                snapOffsetWhenHidden = 65;
            } else if (density >= 3.5f) {
                this.iconWidth = 150;
                this.iconHeight = 150;
                panelWidth = 360;
                panelHeight = 150;
                edgeOffset = 210;
                edgeMargin = 90;
                hiddenOffset = 90;
                navOffset = 170;
                portraitOffset = 50;
            } else if (density == 2.75f) {
                panelWidth = 330;
                panelHeight = 150;
                edgeOffset = 180;
                edgeMargin = 50;
                hiddenOffset = 80;
                navOffset = 120;
                portraitOffset = -50;
                landscapeOffset = 0;
                snapDuration = defaultSnapDuration;
                snapOffset = 65;
                snapOffsetRight = 65;
                portDotOffset = 130;
                landHiddenDotOffset = 65;
                landDotOffset = 0;
                snapOffsetAfterFling = 15;
                snapOffsetAfterHide = -10;
                snapOffsetWhenHidden = 65;
            } else if (density == 2.7f) {
                panelWidth = 330;
                panelHeight = 150;
                edgeOffset = 180;
                edgeMargin = 50;
                hiddenOffset = 80;
                navOffset = 120;
                portraitOffset = -50;
                landscapeOffset = 0;
                snapDuration = defaultSnapDuration;
                snapOffset = 65;
                snapOffsetRight = 65;
                portDotOffset = 130;
                landHiddenDotOffset = 65;
                landDotOffset = 0;
                snapOffsetAfterFling = 15;
                snapOffsetAfterHide = -10;
                snapOffsetWhenHidden = 80;
            }
        }

    }

    /**
     * context and config must be set before initView, which uses both.
     */
    public FloatWindow(Config config) {
        this.config = config;
        context = config.context;
        initView();
    }

    private void initView() {
        // Because tipView starts null and initView runs only from the constructor, the layout is
        // inflated once per FloatWindow.
        if (tipView == null) {
            tipView = LayoutInflater.from(context).inflate(R.layout.float_view, null);

            // Attaching to the container makes the icon's parent a child of the container;
            // removeTipView undoes this.
            config.container.addView(tipView);

            icon = tipView.findViewById(R.id.float_icon);

            leftOpenView = tipView.findViewById(R.id.open_user_left);

            rightOpenView = tipView.findViewById(R.id.open_user_right);

            tipPointRight = tipView.findViewById(R.id.float_point_right);

            tipPointLeft = tipView.findViewById(R.id.float_point_left);

            leftOpenView.setOnClickListener(config.clickListener);

            rightOpenView.setOnClickListener(config.clickListener);

        }

        icon.setOnTouchListener(this);

        ViewCompat.setElevation(icon, elevation);

        // The LayoutParams subclass must match the icon's parent, because ACTION_MOVE later casts
        // the icon params to FrameLayout.LayoutParams.
        ViewGroup.MarginLayoutParams params = null;

        // The params type is chosen to match the icon's parent, whose FrameLayout.LayoutParams
        // onTouch ACTION_MOVE casts to.
        if (icon.getParent() instanceof FrameLayout) {

            params = new FrameLayout.LayoutParams(config.iconWidth, config.iconHeight);
        } else if (icon.getParent() instanceof RelativeLayout) {

            params = new RelativeLayout.LayoutParams(config.iconWidth, config.iconHeight);
        } else {

            params = new ViewGroup.MarginLayoutParams(config.iconWidth, config.iconHeight);
        }

        metrics = context.getResources().getDisplayMetrics();

        // Limits come from the whole display in pixels, not from the container's size.
        int rootViewX = metrics.widthPixels;
        int rootViewY = metrics.heightPixels;
        SpLog.logArgs("params.rootView" + rootViewX);

        // 悬浮窗初始位置
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏
            tipOffset = config.landscapeOffset;
            // Width and height are swapped in landscape. E.g. width 2400, iconHeight 130,
            // navOffset 120 gives maxX = 2390.
            maxX = rootViewX - config.iconHeight + config.navOffset;
            params.width = config.iconHeight;
            params.height = config.iconWidth;

            maxY = rootViewY - config.iconHeight - (int) (context.getResources().getDisplayMetrics().density * tipOffset);
            // Initial landscape top position, lowered to 200 when the SDK reports both a right and
            // a top cutout inset.
            params.topMargin = 280;

            // 右侧有刘海
            if (SPGameSdk.GAME_SDK.getRectRight() > 0) {
                if(SPGameSdk.GAME_SDK.getRectTop() > 0) {
                    params.topMargin = 200;
                }else{
                    params.topMargin = 280;
                }
            }
            icon.setLayoutParams(params);

            // The new params have leftMargin 0, so the dots are positioned with the left-edge
            // branch.
            updateTipLayout(params, false, "end", false);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            tipOffset = config.portraitOffset;
            maxX = rootViewX - config.iconWidth;

            params.width = config.iconWidth;
            params.height = config.iconHeight;

            maxY = rootViewY - config.iconHeight - (int) (context.getResources().getDisplayMetrics().density * tipOffset);
            // Initial portrait top position, in pixels.
            params.topMargin = 400;
            icon.setLayoutParams(params);

            updateTipLayout(params, false, "end", false);
        }
        // Timers must exist before hideTimer.start below.
        initTimers();
        hideTimer.start();
    }

    private void initTimers() {
        hideTimer = new CountDownTimer(2000, 10) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (cancelled) {
                    hideTimer.cancel();
                }
            }

            @Override
            public void onFinish() {
                if (cancelled) {
                    hideTimer.cancel();
                    return;
                }

                // Current params, which a drag or an earlier tuck may already have moved.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) icon.getLayoutParams();
                hiddenAtEdge = true;
                if (!hideDone) {
                    hideDone = true;
                    // snapOffset is shared scratch state. It is set to snapOffsetRight for this
                    // shift and then to snapOffsetAfterHide or snapOffsetWhenHidden afterwards, and
                    // the tap path later subtracts whatever value was left last.
                    ViewGroup.MarginLayoutParams params1 = new FrameLayout.LayoutParams(config.iconWidth, config.iconHeight);
                    // 隐藏 左 右
                    config.snapOffset = config.snapOffsetRight;
                    // With a right cutout and the icon inside its vertical band, a left-side tuck
                    // keeps the icon hiddenOffset px left of the cutout's right inset instead of
                    // at -hiddenOffset.
                    if (SPGameSdk.GAME_SDK.getRectRight() > 0) {
                        if (params.topMargin >= SPGameSdk.GAME_SDK.getRectTop() - config.iconHeight && params.topMargin <= SPGameSdk.GAME_SDK.getRectBottom()) {
                            // 右侧有刘海且控件在刘海高度范围内
                            params1.setMargins(params.leftMargin <= SPGameSdk.GAME_SDK.getRectRight() ? -config.hiddenOffset + SPGameSdk.GAME_SDK.getRectRight() : params.leftMargin + config.snapOffset, params.topMargin, 0, params.bottomMargin);
                        } else {
                            // 右侧有刘海且控件不在刘海高度范围内
                            params1.setMargins(params.leftMargin <= 10 ? -config.hiddenOffset : params.leftMargin + config.snapOffset, params.topMargin, 0, params.bottomMargin);
                        }
                    } else {
                        // E.g. leftMargin 0 becomes -80; leftMargin 950 with snapOffsetRight 65
                        // becomes 1015, pushing the icon partly past the right edge.
                        params1.setMargins(params.leftMargin <= 10 ? -config.hiddenOffset : params.leftMargin + config.snapOffset, params.topMargin, 0, params.bottomMargin);
                    }
                    // New FrameLayout params replace the old ones, so rightMargin is reset to 0.
                    icon.setLayoutParams(params1);

                    icon.setVisibility(View.VISIBLE);
                    rightOpenView.setVisibility(View.GONE);
                    leftOpenView.setVisibility(View.GONE);
                    config.snapOffset = config.snapOffsetAfterHide;
                    // The pre-shift params are passed on; the dot uses their leftMargin to pick a
                    // side and keeps the same topMargin.
                    updateTipLayout(params, false, "end", hiddenAtEdge);
                } else {
                    // An icon that is already tucked is not shifted again; only snapOffset and the
                    // dots change.
                    config.snapOffset = config.snapOffsetWhenHidden;
                    updateTipLayout(params, false, "end", hiddenAtEdge);
                }
            }
        };

        tipTimer = new CountDownTimer(2000, 20) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) icon.getLayoutParams();
                        rightOpenView.setVisibility(View.GONE);
                        leftOpenView.setVisibility(View.GONE);
                        tipPointLeft.setVisibility(View.GONE);
                        tipPointRight.setVisibility(View.GONE);
                        icon.setVisibility(View.VISIBLE);
                        updateTipLayout(params, false, "end", hiddenAtEdge);
                    }
                });

                // Restarting hideTimer tucks the icon again 2 s after the panel closes.
                hideTimer.start();
            }
        };
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Screen-absolute coordinates, so the icon moving under the finger does not shift the
        // reference point.
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downRawX = rawX;
                downRawY = rawY;

                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) icon.getLayoutParams();
                // Records where inside the icon the finger landed.
                offsetX = rawX - params.leftMargin;
                offsetY = rawY - params.topMargin;
                break;
            case MotionEvent.ACTION_UP:
                // The total distance moved since ACTION_DOWN.
                int moveX = Math.abs(downRawX - rawX);
                int moveY = Math.abs(downRawY - rawY);

                // A move under 10 px both ways counts as a tap.
                if (moveX < 10 && moveY < 10) {
                    // A tap with no movement at all leaves hideDone as it was, so a tucked icon
                    // stays tucked after the panel closes.
                    if (moveX > 0 || moveY > 0) {
                        hideDone = false;
                    }

                    // Cancelling and restarting the timer means each tap gives the panel a fresh 2
                    // s; the pending hide is cancelled too, and tipTimer starts it again.
                    tipTimer.cancel();
                    hideTimer.cancel();
                    // iconView
                    params = (ViewGroup.MarginLayoutParams) icon.getLayoutParams();

                    // leftSelectOrRight
                    ViewGroup.MarginLayoutParams tipParams = new FrameLayout.LayoutParams(config.panelWidth, config.panelHeight);

                    // E.g. leftMargin 950 and edgeOffset 180 give a panel leftMargin of 770 and
                    // rightMargin 50; leftMargin under 10 gives 0 and 0.
                    tipParams.setMargins(params.leftMargin < 10 ? 0 : params.leftMargin - config.edgeOffset, params.topMargin, params.leftMargin < 10 ? 0 : config.edgeMargin, params.bottomMargin);

                    // hide is true, so both dots are hidden while a panel is open.
                    updateTipLayout(params, true, "end", false);
                    // 打开面板
                    if (params.leftMargin > 10 && params.leftMargin >= 0) {
                        // Uses whatever snapOffset was stored last, e.g. -10 after a first tuck,
                        // moving 770 to 780.
                        tipParams.leftMargin -= config.snapOffset;
                        rightOpenView.setLayoutParams(tipParams);
                        icon.setVisibility(View.GONE);
                        rightOpenView.setVisibility(View.VISIBLE);
                    } else {
                        tipParams.leftMargin = 0;
                        leftOpenView.setLayoutParams(tipParams);
                        icon.setVisibility(View.GONE);
                        leftOpenView.setVisibility(View.VISIBLE);
                    }
                    tipPointLeft.setVisibility(View.GONE);
                    tipPointRight.setVisibility(View.GONE);
                    tipTimer.start();
                } else {
                    // The side is chosen by the finger's release X: the left half animates
                    // leftMargin toward 0, the right half toward maxX.
                    Animation animation = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) icon.getLayoutParams();

                            int leftMargin = params.leftMargin;

                            if (rawX < metrics.widthPixels / 2) {
                                // Each frame reads the margin already moved by the previous frame,
                                // so the step applies to the remaining distance; at time 1 the
                                // result is exactly 0.
                                params.leftMargin = (int) (leftMargin - leftMargin * interpolatedTime);
                            } else {
                                // At time 1 this gives exactly maxX.
                                params.leftMargin = (int) (leftMargin + (maxX - leftMargin) * interpolatedTime);
                            }

                            icon.setLayoutParams(params);

                            // Runs once the animation reaches its end, storing snapOffset for the
                            // next tap.
                            if (1 == interpolatedTime) {
                                config.snapOffset = config.snapOffsetAfterFling;
                                updateTipLayout(params, false, "run", hiddenAtEdge);
                            }
                        }
                    };

                    animation.setDuration(config.snapDuration);
                    icon.startAnimation(animation);
                    // A drag release clears the tucked state and restarts the 2 s hide countdown
                    // from zero.
                    hideDone = false;
                    hiddenAtEdge = false;
                    hideTimer.cancel();
                    hideTimer.start();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Passing null params is allowed only because hide is true.
                updateTipLayout(null, true, "run", hiddenAtEdge);
                // Marks the icon as not needing a shift, so a hide that fires mid-drag only moves
                // the dots.
                hideDone = true;
                hiddenAtEdge = false;
                ViewGroup.MarginLayoutParams iconParams = (FrameLayout.LayoutParams) icon.getLayoutParams();
                int x = rawX - this.offsetX;
                // Clamped to 0..maxX; e.g. x = -20 becomes 0.
                iconParams.leftMargin = x <= 0 ? 0 : x >= maxX ? maxX : x;
                int y = rawY - this.offsetY;
                iconParams.topMargin = y <= 0 ? 0 : y >= maxY ? maxY : y;
                // Cleared so stale right or bottom margins cannot push the icon.
                iconParams.rightMargin = 0;
                iconParams.bottomMargin = 0;
                icon.setLayoutParams(iconParams);

                break;
            // Extra fingers are ignored; the drag follows the pointer reported by getRawX and
            // getRawY.
            case MotionEvent.ACTION_POINTER_DOWN:
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // 第一个动作是按下第一个手指，最后一个是最后一个手指抬起
                SpLog.logArgs("ACTION_POINTER_UP2");
                break;
            default:
                break;
        }

        icon.getRootView().invalidate();
        // Consuming every event keeps the whole gesture on the icon; taps are detected here rather
        // than by a click listener.
        return true;
    }

    public void removeTipView() {
        // Does nothing before the layout exists or without a container.
        if (tipView == null || config == null || config.container == null) {
            return;
        }
        config.container.removeView(tipView);
    }

    public void hideTipIfDone() {

        if (context == null) {
            return;
        }

        // A non-empty isDone value in the showTipFile preferences means the guide was already
        // shown.
        String isDone = SpPrefs.getInstance().getString(
                "showTipFile", "isDone", context);
        if (!TextUtils.isEmpty(isDone)) {
            // Only tipPointLeft is null-checked; both dot views come from the same inflation in
            // initView.
            if (tipPointLeft != null) {
                tipPointLeft.setVisibility(View.GONE);
                tipPointRight.setVisibility(View.GONE);
            }
        }
    }

    /**
     * phase is "run" (while dragging or snapping) or "end". params must be non-null unless hide
     * is true. Every path leaves both dots GONE, and the branches only reposition them.
     */
    private void updateTipLayout(ViewGroup.MarginLayoutParams params, boolean hide, String phase, boolean hiddenAtEdge) {
        if (hide) {
            tipPointLeft.setVisibility(View.GONE);
            tipPointRight.setVisibility(View.GONE);
        } else {
            // An SDK init state of 2 skips any dot positioning.
            if (SPGameSdk.GAME_SDK.getTokenLogic().getInitBean(context).getState() == 2) {
                tipPointLeft.setVisibility(View.GONE);
                tipPointRight.setVisibility(View.GONE);
            } else {
                // 引导过就隐藏红点
                String isDone = SpPrefs.getInstance().getString(
                        "showTipFile", "isDone", context);
                if (!TextUtils.isEmpty(isDone)) {
                    tipPointLeft.setVisibility(View.GONE);
                    tipPointRight.setVisibility(View.GONE);
                } else if (params.leftMargin <= 10) {
                    // 左侧悬浮
                    ViewGroup.MarginLayoutParams tipParams = new FrameLayout.LayoutParams(20, 20);
                    // The 20x20 dot sits 10 px above the icon's top; when tucked it stays 20 px
                    // in, otherwise near the icon's right side at iconWidth - 20.
                    tipParams.topMargin = params.topMargin - 10;
                    if (hiddenAtEdge) {
                        tipParams.leftMargin = 20;
                    } else {
                        tipParams.leftMargin = config.iconWidth - 20;
                    }
                    tipPointRight.setLayoutParams(tipParams);
                    tipPointRight.setVisibility(View.GONE);
                    tipPointLeft.setVisibility(View.GONE);
                } else {
                    ViewGroup.MarginLayoutParams tipParams = new FrameLayout.LayoutParams(20, 20);
                    tipParams.topMargin = params.topMargin - 10;
                    // In portrait the "run" or "end" value is ignored and only hiddenAtEdge
                    // matters. For example, with a width of 1080 and not hidden at the edge, the dot
                    // sits at 1080 - 130 = 950.
                    int orientation = context.getResources().getConfiguration().orientation;
                    // 右侧悬浮
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        // 横屏
                        if (TextUtils.equals("run", phase)) {
                            // 拖动或吸边过程
                            tipParams.leftMargin = context.getResources().getDisplayMetrics().widthPixels + config.landDotOffset;
                        } else if (hiddenAtEdge) {
                            // E.g. width 2400 with landHiddenDotOffset 65 gives 2465.
                            tipParams.leftMargin = context.getResources().getDisplayMetrics().widthPixels + config.landHiddenDotOffset;
                        } else {
                            tipParams.leftMargin = context.getResources().getDisplayMetrics().widthPixels + config.landDotOffset;
                        }
                    } else {
                        // 竖屏
                        if (hiddenAtEdge) {
                            // E.g. width 1080 with snapOffsetRight 65 gives 1015.
                            tipParams.leftMargin = context.getResources().getDisplayMetrics().widthPixels - config.snapOffsetRight;
                        } else {
                            tipParams.leftMargin = context.getResources().getDisplayMetrics().widthPixels - config.portDotOffset;
                        }
                    }
                    // On this right-side branch the left dot view gets the position, while the
                    // left-edge branch sets tipPointRight.
                    tipPointLeft.setLayoutParams(tipParams);
                    tipPointLeft.setVisibility(View.GONE);
                    tipPointRight.setVisibility(View.GONE);
                }
            }
        }
    }
}
