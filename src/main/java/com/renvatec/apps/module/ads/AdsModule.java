/*
 * Turns an AdsModel request into an ad on screen: the framework hands the model to onCreate, which
 * branches on its request code and either fills the model's container layout or shows the
 * full-screen ad for a screen.
 */
package com.renvatec.apps.module.ads;

import android.view.ViewGroup;

import com.renvatec.apps.framework.data.model.BaseModel;
import com.renvatec.apps.framework.module.base.BaseMod;
import com.renvatec.apps.module.ads.model.AdsModel;
import com.renvatec.stubs.ads.BannerAdStandIn;
import com.renvatec.stubs.ads.InterstitialAdStandIn;

/**
 * Shows ads: request 1 puts a banner into the model's container layout (replacing what the
 * container held), request 2 the full-screen ad of the screen given by screenId.
 */
public class AdsModule extends BaseMod {

    public AdsModule(String modName) {
        super(modName);
    }

    /**
     * Models of another type, and request codes other than 1 and 2, fall through with nothing
     * shown.
     */
    @Override
    protected void onCreate(BaseModel model) {
        if (model instanceof AdsModel) {
            AdsModel adsModel = (AdsModel) model;
            switch (adsModel.getRequestCode()) {
                case AdsModel.REQUEST_BANNER:
                    ViewGroup container = adsModel.getContainerLayout();
                    // A banner request without a container layout shows nothing.
                    if (container != null) {
                        // Clearing first means a repeated banner request replaces the old banner
                        // rather than adding a second one.
                        container.removeAllViews();
                        container.addView(new BannerAdStandIn(container.getContext()));
                    }
                    break;
                case AdsModel.REQUEST_SCREEN:
                    InterstitialAdStandIn.show(adsModel.getActivity(), adsModel.getScreenId());
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {

    }

    @Override
    public void onReceiver(String from, BaseModel model) {

    }
}
