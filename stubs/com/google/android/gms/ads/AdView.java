/*
 * Stand-in for the ad service's banner view (com.google.android.gms.ads.AdView), which is not
 * rebuilt here: an empty view for layouts whose ad never loads, so it takes no room.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No ad is ever served, so the view stays empty. */
    public void loadAd(AdRequest request) {
    }
}
