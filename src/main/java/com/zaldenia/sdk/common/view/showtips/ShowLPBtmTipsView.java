/*
 * Adds nothing to ShowTipsView: the type only names this tip, and it is set up through the
 * inherited setters.
 */
package com.zaldenia.sdk.common.view.showtips;

import android.app.Activity;

/**
 * The tip overlay as the landscape points mall's closing tip at the invite button.
 */
public class ShowLPBtmTipsView extends ShowTipsView {
    public ShowLPBtmTipsView(Activity activity) {
        super(activity);
    }
}
