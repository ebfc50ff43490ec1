package com.renvatec.apps.module.billing.model;

import android.app.Activity;
import android.view.ViewGroup;

import com.renvatec.apps.framework.data.model.BaseModel;

public class BillingModel extends BaseModel {
    /**
     * Request codes sent to BillingModule, as its callers use them: 0 and 4 ask for the purchase
     * state when a screen opens, 5 is the premium purchase started from the premium screen. Only a
     * paid reply to 5 restarts the app.
     */
    public static final int REQUEST_PURCHASE_PREMIUM = 5;

    private int requestCode;
    /**
     * True when the user has bought the app, so no ads are shown and locked features open.
     * Unpaid until the billing module says otherwise.
     */
    private boolean isPurchased = false;
    /**
     * True when the premium product is owned.
     */
    private boolean isNoteEverythingPremium = false;

    public BillingModel(Activity activity, ViewGroup containerLayout) {
        super(activity, containerLayout);
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public boolean isPurchased() {
        return isPurchased;
    }

    public void setPurchased(boolean isPurchased) {
        this.isPurchased = isPurchased;
    }

    public boolean isNoteEverythingPremium() {
        return isNoteEverythingPremium;
    }

    public void setNoteEverythingPremium(boolean isNoteEverythingPremium) {
        this.isNoteEverythingPremium = isNoteEverythingPremium;
    }
}
