/*
 * Behaves exactly like ShowTipsView; the subclass only gives this tip its own type for callers.
 */
package com.zaldenia.sdk.common.view.showtips;

import android.app.Activity;

/**
 * The tip overlay as the landscape points mall's score tip.
 */
public class ShowScoreTipsView extends ShowTipsView {
    public ShowScoreTipsView(Activity activity) {
        super(activity);
    }
}
