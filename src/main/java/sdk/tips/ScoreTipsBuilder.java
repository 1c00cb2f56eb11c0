/*
 * Wraps a ShowScoreTipsView in a builder. Construction makes the view for the supplied Activity,
 * and each with* call sets one property on it and returns the builder for chaining. getTipsView
 * exposes the result. Because the builder only configures the view and never shows it, presenting
 * the view remains the caller's job.
 */
package sdk.tips;

import android.app.Activity;
import android.view.View;

import com.zaldenia.sdk.common.view.showtips.ShowScoreTipsView;

public class ScoreTipsBuilder {

    /**
     * This is exposed publicly alongside getTipsView, so both give the same view.
     */
    public ShowScoreTipsView tipsView;

    public ScoreTipsBuilder(Activity activity) {
        tipsView = new ShowScoreTipsView(activity);
    }

    public ScoreTipsBuilder withTarget(View target) {
        tipsView.setTarget(target);
        return this;
    }

    public ScoreTipsBuilder withTitle(String title) {
        tipsView.setTitle(title);
        return this;
    }

    public ScoreTipsBuilder withBitmapRes(int bitmapRes) {
        tipsView.setBitmapRes(bitmapRes);
        return this;
    }

    public ScoreTipsBuilder withCircleColor(int color) {
        tipsView.setCircleColor(color);
        return this;
    }

    public ScoreTipsBuilder withDelay(int delay) {
        tipsView.setDelay(delay);
        return this;
    }

    public ScoreTipsBuilder withDescriptionBitmapRes(int descriptionBitmapRes) {
        tipsView.setDescriptionBitmapRes(descriptionBitmapRes);
        return this;
    }

    public ScoreTipsBuilder withDescriptionColor(int descriptionColor) {
        tipsView.setDescription_color(descriptionColor);
        return this;
    }

    public ScoreTipsBuilder withTitleColor(int titleColor) {
        tipsView.setTitle_color(titleColor);
        return this;
    }

    public ScoreTipsBuilder withTargetArea(View target, int dx, int dy, int radius) {
        tipsView.setTargetArea(target, dx, dy, radius);
        return this;
    }

    public ScoreTipsBuilder withBackgroundColor(int backgroundColor) {
        tipsView.setBackground_color(backgroundColor);
        return this;
    }

    /**
     * Returns the one view created at construction, with whatever settings have been applied so
     * far.
     */
    public ShowScoreTipsView getTipsView() {
        return tipsView;
    }

    public ScoreTipsBuilder withDescription(String description) {
        tipsView.setDescription(description);
        return this;
    }

    /**
     * Enables one-time display and records its id together, so this one call is enough.
     */
    public ScoreTipsBuilder withOneTimeId(int id) {
        tipsView.setDisplayOneTime(true);
        tipsView.setDisplayOneTimeID(id);
        return this;
    }

    public ScoreTipsBuilder withCallback(TipsCallback callback) {
        tipsView.setCallback(callback);
        return this;
    }
}
