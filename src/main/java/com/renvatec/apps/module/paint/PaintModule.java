/*
 * Module that opens the paint screen. onCreate keeps the incoming PaintModel, then starts
 * PaintActivity for a result, passing that model's photo path as an extra. PaintActivity later
 * looks this module up through ModMgr and uses getCacheModel to write the saved path back.
 */
package com.renvatec.apps.module.paint;

import android.content.Intent;

import com.renvatec.apps.framework.data.model.BaseModel;
import com.renvatec.apps.framework.module.base.BaseMod;
import com.renvatec.apps.module.paint.activity.PaintActivity;
import com.renvatec.apps.module.paint.model.PaintModel;

public class PaintModule extends BaseMod {

    private static final int REQUEST_PAINT = 0;

    private PaintModel cacheModel;

    public PaintModule(String modName) {
        super(modName);
    }

    @Override
    protected void onCreate(BaseModel baseModel) {
        // The cast requires callers to start this module with a PaintModel; any other model throws
        // ClassCastException here.
        cacheModel = (PaintModel) baseModel;
        Intent intent = new Intent(cacheModel.getActivity(), PaintActivity.class);
        intent.putExtra(PaintActivity.PHOTO_PATH, cacheModel.getPhotoPath());
        cacheModel.getActivity().startActivityForResult(intent, REQUEST_PAINT);
    }

    @Override
    protected void onDestroy() {
    }

    @Override
    public void onReceiver(String modName, BaseModel baseModel) {
    }

    public PaintModel getCacheModel() {
        return cacheModel;
    }
}
