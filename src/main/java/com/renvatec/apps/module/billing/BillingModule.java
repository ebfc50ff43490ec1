package com.renvatec.apps.module.billing;

import android.app.Activity;

import com.renvatec.apps.framework.data.model.BaseModel;
import com.renvatec.apps.framework.module.base.BaseMod;
import com.renvatec.apps.framework.utility.CacheData;
import com.renvatec.apps.module.billing.model.BillingModel;
import com.renvatec.stubs.billing.BillingClientStandIn;

/**
 * Asks the store for the purchase state (requests 0 and 4) or starts the premium purchase (5),
 * stores the state in CacheData ("premium", "note_everything_premium", "remove_ads") and answers
 * every request through uniqueCast with a BillingModel that keeps the request code. Premium also
 * removes the ads. The answer comes before startModule returns: SettingActivity reads it in the
 * same onCreate when it is opened on a backup item.
 */
public class BillingModule extends BaseMod {
    static final String PRODUCT_REMOVE_ADS = "remove_ads";
    static final String PRODUCT_PREMIUM = "note_everything_premium";

    public BillingModule(String modName) {
        super(modName);
    }

    @Override
    protected void onCreate(BaseModel model) {
        // Models of any other type are ignored.
        if (model instanceof BillingModel) {
            int requestCode = ((BillingModel) model).getRequestCode();
            if (requestCode == BillingModel.REQUEST_PURCHASE_PREMIUM) {
                BillingClientStandIn.purchase(PRODUCT_PREMIUM);
            }
            boolean isPremium = BillingClientStandIn.isPurchased(PRODUCT_PREMIUM);
            boolean isRemoveAds = isPremium || BillingClientStandIn.isPurchased(PRODUCT_REMOVE_ADS);

            Activity activity = model.getActivity();
            if (activity != null) {
                CacheData.addKey(activity, "premium", String.valueOf(isPremium));
                CacheData.addKey(activity, "note_everything_premium", String.valueOf(isPremium));
                CacheData.addKey(activity, "remove_ads", String.valueOf(isRemoveAds));
            }

            BillingModel answer = new BillingModel(activity, model.getContainerLayout());
            answer.setRequestCode(requestCode);
            answer.setPurchased(isRemoveAds);
            answer.setNoteEverythingPremium(isPremium);
            uniqueCast(answer);
        }
    }

    @Override
    protected void onDestroy() {

    }

    @Override
    public void onReceiver(String from, BaseModel model) {

    }
}
