/*
 * Stand-in for an ad network's banner view (no ad network is reachable here): a placeholder that
 * shows the words "Ad (placeholder)" on a grey band where the banner would be.
 */
package com.renvatec.stubs.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class BannerAdStandIn extends TextView {

    public BannerAdStandIn(Context context) {
        super(context);
        setText("Ad (placeholder)");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.DKGRAY);
        // the height of a standard 320x50 banner
        setMinHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                context.getResources().getDisplayMetrics()));
    }
}
