/*
 * Routes RecordModel requests to a single RecordView by request code. Code 0 creates and attaches
 * the view on first use, then shows the container and passes it the records and id. Code 1 hides
 * the container, code 2 force-closes and drops the view before calling onFinish, and code 3
 * re-themes it. Models of any other type and unknown codes are ignored.
 */
package com.renvatec.apps.module.record;

import android.view.View;

import com.renvatec.apps.framework.data.model.BaseModel;
import com.renvatec.apps.framework.module.base.BaseMod;
import com.renvatec.apps.module.record.model.RecordModel;
import com.renvatec.apps.module.record.view.RecordView;

public class RecordModule extends BaseMod {
    /**
     * Null until the first show request and again after a close. Between those, one instance is
     * reused.
     */
    RecordView recordView;

    public RecordModule(String name) {
        super(name);
    }

    @Override
    protected void onCreate(BaseModel baseModel) {
        if (baseModel instanceof RecordModel) {
            RecordModel recordModel = (RecordModel) baseModel;
            switch (recordModel.getRequestCode()) {
                case 0: // show records
                    if (recordView == null) {
                        recordView = new RecordView(recordModel.getActivity());
                        // The view is attached only when it is created, so repeated show requests
                        // refresh data without adding the view to the container again.
                        recordView.addParent(recordModel.getContainerLayout());
                    }
                    recordModel.getContainerLayout().setVisibility(View.VISIBLE);
                    recordView.setData(recordModel.getRecords(), recordModel.getId());
                    break;
                case 1: // hide records
                    if (recordView != null) {
                        recordModel.getContainerLayout().setVisibility(View.GONE);
                    }
                    break;

                case 2: // close and finish the module
                    if (recordView != null) {
                        recordView.forceClose();
                        // Dropping the reference makes the next show request build and attach a
                        // fresh view.
                        recordView = null;
                    }
                    onFinish();
                    break;
                case 3: // change theme
                    if (recordView != null) {
                        recordView.changeTheme();
                    }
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
    public void onReceiver(String from, BaseModel baseModel) {

    }
}
