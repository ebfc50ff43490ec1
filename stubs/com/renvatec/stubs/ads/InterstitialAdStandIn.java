/*
 * Stand-in for an ad network's full-screen (interstitial) ad (no ad network is reachable here):
 * show() puts nothing on screen, so there is nothing the user must dismiss.
 */
package com.renvatec.stubs.ads;

import android.app.Activity;

public final class InterstitialAdStandIn {

    private InterstitialAdStandIn() {
    }

    public static void show(Activity activity, int screenId) {
    }
}
