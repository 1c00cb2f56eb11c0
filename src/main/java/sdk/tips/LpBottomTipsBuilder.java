/*
 * Gives fluent setup for a ShowLPBtmTipsView. The constructor creates the view for the given
 * Activity. Each with* method passes its value to the matching view setter and returns the
 * builder, so calls can be chained. getTipsView hands back the configured view. The builder itself
 * never displays anything, so the caller decides when and how the view is shown.
 */
package sdk.tips;

import android.app.Activity;
import android.view.View;

import com.zaldenia.sdk.common.view.showtips.ShowLPBtmTipsView;

public class LpBottomTipsBuilder {

    /**
     * The field is public, so callers can also reach the view directly without going through the
     * builder.
     */
    public ShowLPBtmTipsView tipsView;

    public LpBottomTipsBuilder(Activity activity) {
        tipsView = new ShowLPBtmTipsView(activity);
    }

    public LpBottomTipsBuilder withTarget(View target) {
        tipsView.setTarget(target);
        return this;
    }

    public LpBottomTipsBuilder withTitle(String title) {
        tipsView.setTitle(title);
        return this;
    }

    public LpBottomTipsBuilder withBitmapRes(int bitmapRes) {
        tipsView.setBitmapRes(bitmapRes);
        return this;
    }

    public LpBottomTipsBuilder withCircleColor(int color) {
        tipsView.setCircleColor(color);
        return this;
    }

    public LpBottomTipsBuilder withDelay(int delay) {
        tipsView.setDelay(delay);
        return this;
    }

    public LpBottomTipsBuilder withDescriptionBitmapRes(int descriptionBitmapRes) {
        tipsView.setDescriptionBitmapRes(descriptionBitmapRes);
        return this;
    }

    public LpBottomTipsBuilder withDescriptionColor(int descriptionColor) {
        tipsView.setDescription_color(descriptionColor);
        return this;
    }

    public LpBottomTipsBuilder withTitleColor(int titleColor) {
        tipsView.setTitle_color(titleColor);
        return this;
    }

    public LpBottomTipsBuilder withTargetArea(View target, int dx, int dy, int radius) {
        tipsView.setTargetArea(target, dx, dy, radius);
        return this;
    }

    public LpBottomTipsBuilder withBackgroundColor(int backgroundColor) {
        tipsView.setBackground_color(backgroundColor);
        return this;
    }

    /**
     * Returns the same instance on every call, because the view is created once in the
     * constructor.
     */
    public ShowLPBtmTipsView getTipsView() {
        return tipsView;
    }

    public LpBottomTipsBuilder withDescription(String description) {
        tipsView.setDescription(description);
        return this;
    }

    /**
     * Sets the one-time flag together with the id, so passing an id is all it takes to enable
     * once-only display.
     */
    public LpBottomTipsBuilder withOneTimeId(int id) {
        tipsView.setDisplayOneTime(true);
        tipsView.setDisplayOneTimeID(id);
        return this;
    }

    public LpBottomTipsBuilder withCallback(TipsCallback callback) {
        tipsView.setCallback(callback);
        return this;
    }
}
