package com.renvatec.apps.module.google.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import com.renvatec.apps.framework.module.ModMgr;
import com.renvatec.apps.framework.utility.FileLocalUtil;
import com.renvatec.apps.module.google.GoogleModule;
import com.renvatec.apps.module.google.model.GoogleModel;
import com.renvatec.apps.note.R;

import java.io.File;

/**
 * Shows where the map goes (a plain stand-in view, the map renderer is not part of this build) and
 * captures that view into a JPEG "<millis>.wrap" in the app folder. The path goes back through
 * GoogleModule as a REQUEST_GOOGLE_MAP model.
 */
public class GoogleMapScreenShotActivity extends Activity {
    private View mapLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_map_screenshot);
        mapLayout = findViewById(R.id.agms_map_layout);
        findViewById(R.id.agms_capture_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capture();
            }
        });
    }

    private void capture() {
        int width = mapLayout.getWidth();
        int height = mapLayout.getHeight();
        // Not laid out yet: lay the view out at the screen size so it still has a picture.
        if (width <= 0 || height <= 0) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            mapLayout.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
            mapLayout.layout(0, 0, mapLayout.getMeasuredWidth(), mapLayout.getMeasuredHeight());
            width = mapLayout.getWidth();
            height = mapLayout.getHeight();
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mapLayout.draw(new Canvas(bitmap));
        String path = FileLocalUtil.getApplicationFolderPath() + File.separator + System.currentTimeMillis() + ".wrap";
        FileLocalUtil.saveBitmapIntoFileLocal(bitmap, path);
        bitmap.recycle();

        GoogleModel googleModel = new GoogleModel(this, null);
        googleModel.setRequestCode(GoogleModel.REQUEST_GOOGLE_MAP);
        googleModel.setLocalFilePath(path);
        GoogleModule module = (GoogleModule) ModMgr.getInstance().getModule(GoogleModule.class);
        if (module != null) {
            module.uniqueCast(googleModel);
            module.onFinish();
        }
        finish();
    }
}
