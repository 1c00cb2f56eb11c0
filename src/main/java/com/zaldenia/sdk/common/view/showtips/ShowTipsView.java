/*
 * A full-window View that paints a dim layer and clears a circle at the target so the target shows
 * through. It then stacks the pictures and texts outward from that circle. Callers fill the fields
 * through the setters and call show, which may skip a one-time tip already recorded in
 * TipsRecordStore. Each onDraw reads the target's position again, so the circle follows the target
 * if it moves.
 */
package com.zaldenia.sdk.common.view.showtips;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import sdk.tips.TipsCallback;
import sdk.tips.TipsRecordStore;

/**
 * A first-visit guide laid over the whole window: it dims the screen, can open a circle around a
 * target view, and points at the target with the description picture (an arrow), the tip picture
 * and the optional title and description. A tap goes to the click listener when one is set;
 * without one the tip closes itself and tells its callback.
 */
public class ShowTipsView extends View {
    public View target;
    /**
     * The point shown: the target's centre (circled around the target), or its top-left corner
     * moved by (dx, dy) (circled with radius).
     */
    public boolean useTargetArea;
    public int areaDx;
    public int areaDy;
    public int radius;
    public String title;
    public String description;
    public int bitmapRes;
    public int descriptionBitmapRes;
    public int circleColor = Color.WHITE;
    public int titleColor = Color.WHITE;
    public int descriptionColor = Color.WHITE;
    public int backgroundColor = 0xB3000000;
    public int delay;
    public boolean displayOneTime;
    public int displayOneTimeID;
    public TipsCallback callback;

    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ShowTipsView(Activity activity) {
        super(activity);
        // The view draws in its own software layer so that the CLEAR paint erases only its own dim
        // colour and lets the screen beneath show through.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        holePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        ringPaint.setStyle(Paint.Style.STROKE);
        // The ring is 3 dp wide, which is 9 px at density 3.
        ringPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTarget(View target) {
        this.target = target;
        // This switches to centre mode, where the radius comes from the target's size and not from
        // the radius field.
        useTargetArea = false;
    }

    /**
     * dx and dy are pixels from the target's top-left corner. A radius of 0 draws no circle, and
     * stacking then starts at the point itself.
     */
    public void setTargetArea(View target, int dx, int dy, int radius) {
        this.target = target;
        useTargetArea = true;
        areaDx = dx;
        areaDy = dy;
        this.radius = radius;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setBitmapRes(int bitmapRes) {
        this.bitmapRes = bitmapRes;
    }

    public void setDescriptionBitmapRes(int descriptionBitmapRes) {
        this.descriptionBitmapRes = descriptionBitmapRes;
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    public void setTitle_color(int titleColor) {
        this.titleColor = titleColor;
    }

    public void setDescription_color(int descriptionColor) {
        this.descriptionColor = descriptionColor;
    }

    public void setBackground_color(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setDisplayOneTime(boolean displayOneTime) {
        this.displayOneTime = displayOneTime;
    }

    public void setDisplayOneTimeID(int displayOneTimeID) {
        this.displayOneTimeID = displayOneTimeID;
    }

    public void setCallback(TipsCallback callback) {
        this.callback = callback;
    }

    /** Adds the tip over the activity's window after the delay; a one-time tip shows only once. */
    public void show(final Activity activity) {
        if (displayOneTime) {
            TipsRecordStore store = new TipsRecordStore(activity);
            if (store.isDisplayed(displayOneTimeID)) {
                return;
            }
            // The tip is recorded when show is called, before the delay runs, so a tip skipped
            // because the activity finished still counts as shown.
            store.markDisplayed(displayOneTimeID);
        }
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The check runs again when the delay ends, because the activity may finish
                // meanwhile and two calls to show must add the view only once.
                if (!activity.isFinishing() && getParent() == null) {
                    decor.addView(ShowTipsView.this, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
        }, delay);
    }

    /** Removes the tip and tells the callback. */
    public void dismiss() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (callback != null) {
            callback.onDismiss();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch is consumed so views beneath don't react, and only the finger lifting acts,
        // once per tap.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (hasOnClickListeners()) {
                performClick();
            } else {
                dismiss();
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The whole view is filled with the dim colour first, so without a target only that layer
        // shows.
        canvas.drawColor(backgroundColor);
        if (target == null) {
            return;
        }
        int[] targetAt = new int[2];
        int[] selfAt = new int[2];
        target.getLocationInWindow(targetAt);
        getLocationInWindow(selfAt);
        // The target's position relative to this view, taken from two window positions, so any
        // offset of the decor view cancels out.
        float x = targetAt[0] - selfAt[0];
        float y = targetAt[1] - selfAt[1];
        float r = radius;
        if (useTargetArea) {
            x += areaDx;
            y += areaDy;
        } else {
            x += target.getWidth() / 2f;
            y += target.getHeight() / 2f;
            // In centre mode the circle encloses the longer side, so a 200 by 80 target gets
            // radius 100.
            r = Math.max(target.getWidth(), target.getHeight()) / 2f;
        }
        if (r > 0) {
            canvas.drawCircle(x, y, r, holePaint);
            ringPaint.setColor(circleColor);
            canvas.drawCircle(x, y, r, ringPaint);
        }
        // Below the point when it is in the upper half of the screen, above it otherwise.
        boolean below = y < getHeight() / 2f;
        // Stacking starts at the circle's edge: with y 300 and r 100 it starts at 400 below the
        // point, or at 200 above it.
        float edge = below ? y + r : y - r;
        // Each step returns the edge the next one starts from, so the description picture always
        // sits nearest the circle and the description text farthest out.
        edge = drawPicture(canvas, descriptionBitmapRes, x, edge, below);
        edge = drawPicture(canvas, bitmapRes, x, edge, below);
        float density = getResources().getDisplayMetrics().density;
        edge = drawText(canvas, title, titleColor, 20 * density, x, edge, below);
        drawText(canvas, description, descriptionColor, 16 * density, x, edge, below);
    }

    /** Draws the picture centred on x next to edge; returns its far edge. */
    private float drawPicture(Canvas canvas, int res, float x, float edge, boolean below) {
        // Resource id 0 means no picture, and the edge is returned unchanged.
        if (res == 0) {
            return edge;
        }
        Drawable picture = getResources().getDrawable(res, getContext().getTheme());
        int w = picture.getIntrinsicWidth();
        int h = picture.getIntrinsicHeight();
        // The picture is centred on x but clamped into the view. A 200 px picture at x 50 on a
        // 1080 px view gets left 0, and at x 1050 it gets left 880.
        int left = (int) Math.max(0, Math.min(x - w / 2f, getWidth() - w));
        int top = (int) (below ? edge : edge - h);
        picture.setBounds(left, top, left + w, top + h);
        picture.draw(canvas);
        // Below the point the bottom edge is returned, above it the top edge, so the next item
        // stacks beyond this one.
        return below ? top + h : top;
    }

    private float drawText(Canvas canvas, String text, int color, float size, float x, float edge, boolean below) {
        if (TextUtils.isEmpty(text)) {
            return edge;
        }
        textPaint.setColor(color);
        textPaint.setTextSize(size);
        // The centre is clamped between half the text width and the view width minus that half. A
        // 300 px line on a 1080 px view keeps cx between 150 and 930.
        float cx = Math.max(textPaint.measureText(text) / 2, Math.min(x, getWidth() - textPaint.measureText(text) / 2));
        // Below the point, the baseline goes one text size past the edge so the letters hang under
        // it. Above it, the baseline sits a quarter size inside the edge, leaving room under it
        // for descenders.
        canvas.drawText(text, cx, below ? edge + size : edge - size / 4, textPaint);
        // Each line takes 1.25 times its size, so a 20 dp title at density 3 moves the edge by 75
        // px.
        return below ? edge + size * 1.25f : edge - size * 1.25f;
    }
}
