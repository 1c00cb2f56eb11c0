/*
 * Configures a ShowPortBtmTipsView through chained calls. The view is created from the Activity
 * when the builder is constructed. Every with* method forwards its argument to the corresponding
 * setter and returns this. getTipsView returns the finished view. No method here shows the view,
 * so displaying it is left to the caller after configuration.
 */
package sdk.tips;

import android.app.Activity;
import android.view.View;

import com.zaldenia.sdk.common.view.showtips.ShowPortBtmTipsView;

public class PortBottomTipsBuilder {

    /**
     * This is public and assigned only in the constructor, so it can also be adjusted directly.
     */
    public ShowPortBtmTipsView tipsView;

    public PortBottomTipsBuilder(Activity activity) {
        tipsView = new ShowPortBtmTipsView(activity);
    }

    public PortBottomTipsBuilder withTarget(View target) {
        tipsView.setTarget(target);
        return this;
    }

    public PortBottomTipsBuilder withTitle(String title) {
        tipsView.setTitle(title);
        return this;
    }

    public PortBottomTipsBuilder withBitmapRes(int bitmapRes) {
        tipsView.setBitmapRes(bitmapRes);
        return this;
    }

    public PortBottomTipsBuilder withCircleColor(int color) {
        tipsView.setCircleColor(color);
        return this;
    }

    public PortBottomTipsBuilder withDelay(int delay) {
        tipsView.setDelay(delay);
        return this;
    }

    public PortBottomTipsBuilder withDescriptionBitmapRes(int descriptionBitmapRes) {
        tipsView.setDescriptionBitmapRes(descriptionBitmapRes);
        return this;
    }

    public PortBottomTipsBuilder withDescriptionColor(int descriptionColor) {
        tipsView.setDescription_color(descriptionColor);
        return this;
    }

    public PortBottomTipsBuilder withTitleColor(int titleColor) {
        tipsView.setTitle_color(titleColor);
        return this;
    }

    public PortBottomTipsBuilder withTargetArea(View target, int dx, int dy, int radius) {
        tipsView.setTargetArea(target, dx, dy, radius);
        return this;
    }

    public PortBottomTipsBuilder withBackgroundColor(int backgroundColor) {
        tipsView.setBackground_color(backgroundColor);
        return this;
    }

    /**
     * Always returns the single view built in the constructor, never a new one.
     */
    public ShowPortBtmTipsView getTipsView() {
        return tipsView;
    }

    public PortBottomTipsBuilder withDescription(String description) {
        tipsView.setDescription(description);
        return this;
    }

    /**
     * Turns on one-time display and stores the id in the same step, so callers never set the flag
     * separately.
     */
    public PortBottomTipsBuilder withOneTimeId(int id) {
        tipsView.setDisplayOneTime(true);
        tipsView.setDisplayOneTimeID(id);
        return this;
    }

    public PortBottomTipsBuilder withCallback(TipsCallback callback) {
        tipsView.setCallback(callback);
        return this;
    }
}
