/*
 * Adds no behaviour to ShowTipsView; the type names this tip, and callers configure it with the
 * inherited setters.
 */
package com.zaldenia.sdk.common.view.showtips;

import android.app.Activity;

/**
 * The tip overlay as the portrait points mall's closing tip at the invite button.
 */
public class ShowPortBtmTipsView extends ShowTipsView {
    public ShowPortBtmTipsView(Activity activity) {
        super(activity);
    }
}
