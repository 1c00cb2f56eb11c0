/*
 * Builds a ShowTipsView step by step. The constructor creates the view for the Activity. Each
 * with* method calls one setter on that view and returns this, so settings can be chained in any
 * order. getTipsView returns the configured view. Nothing in the builder shows the view, so the
 * caller must display it.
 */
package sdk.tips;

import android.app.Activity;
import android.view.View;

import com.zaldenia.sdk.common.view.showtips.ShowTipsView;

public class TipsBuilder {

    /**
     * The field is public, so the view can be changed without using the builder.
     */
    public ShowTipsView tipsView;

    public TipsBuilder(Activity activity) {
        tipsView = new ShowTipsView(activity);
    }

    public TipsBuilder withTarget(View target) {
        tipsView.setTarget(target);
        return this;
    }

    public TipsBuilder withTitle(String title) {
        tipsView.setTitle(title);
        return this;
    }

    public TipsBuilder withBitmapRes(int bitmapRes) {
        tipsView.setBitmapRes(bitmapRes);
        return this;
    }

    public TipsBuilder withCircleColor(int color) {
        tipsView.setCircleColor(color);
        return this;
    }

    public TipsBuilder withDelay(int delay) {
        tipsView.setDelay(delay);
        return this;
    }

    public TipsBuilder withDescriptionBitmapRes(int descriptionBitmapRes) {
        tipsView.setDescriptionBitmapRes(descriptionBitmapRes);
        return this;
    }

    public TipsBuilder withDescriptionColor(int descriptionColor) {
        tipsView.setDescription_color(descriptionColor);
        return this;
    }

    public TipsBuilder withTitleColor(int titleColor) {
        tipsView.setTitle_color(titleColor);
        return this;
    }

    public TipsBuilder withTargetArea(View target, int dx, int dy, int radius) {
        tipsView.setTargetArea(target, dx, dy, radius);
        return this;
    }

    public TipsBuilder withBackgroundColor(int backgroundColor) {
        tipsView.setBackground_color(backgroundColor);
        return this;
    }

    /**
     * Gives back the single instance made in the constructor.
     */
    public ShowTipsView getTipsView() {
        return tipsView;
    }

    public TipsBuilder withDescription(String description) {
        tipsView.setDescription(description);
        return this;
    }

    /**
     * Sets the display-once flag and its id in one step.
     */
    public TipsBuilder withOneTimeId(int id) {
        tipsView.setDisplayOneTime(true);
        tipsView.setDisplayOneTimeID(id);
        return this;
    }

    // callback
    public TipsBuilder withCallback(TipsCallback callback) {
        tipsView.setCallback(callback);
        return this;
    }

}
