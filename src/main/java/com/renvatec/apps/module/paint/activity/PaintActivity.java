/*
 * Full-screen drawing editor. onCreate installs the screen as the default uncaught-exception
 * handler, starts the billing module, adds a DrawingView loaded with the photo path from the
 * intent, and applies the stored colours. Menu actions open the brush settings panel, start the
 * media module to pick or take a photo, save, or cancel. Results come back through onReceiver: a
 * media result is laid onto the canvas, and a billing result with no purchase starts two ad
 * modules. Saving writes the canvas to a file and hands the path to the PaintModule found through
 * ModMgr, then ends that module and this screen.
 */
package com.renvatec.apps.module.paint.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.renvatec.apps.framework.data.model.BaseModel;
import com.renvatec.apps.framework.debug.Debug;
import com.renvatec.apps.framework.listener.OnReceiverListener;
import com.renvatec.apps.framework.module.ModMgr;
import com.renvatec.apps.framework.theme.ThemeUtil;
import com.renvatec.apps.framework.ui.activity.BaseAppCompatActivity;
import com.renvatec.apps.framework.utility.CacheData;
import com.renvatec.apps.framework.utility.FileLocalUtil;
import com.renvatec.apps.module.ads.AdsModule;
import com.renvatec.apps.module.ads.model.AdsModel;
import com.renvatec.apps.module.billing.BillingModule;
import com.renvatec.apps.module.billing.model.BillingModel;
import com.renvatec.apps.module.media.MediaModule;
import com.renvatec.apps.module.media.model.MediaModel;
import com.renvatec.apps.module.paint.PaintModule;
import com.renvatec.apps.module.paint.define.PaintUtility;
import com.renvatec.apps.module.paint.listener.OnModeListener;
import com.renvatec.apps.module.paint.view.ColoredSetting;
import com.renvatec.apps.module.paint.view.DrawingView;
import com.renvatec.apps.note.R;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;

public class PaintActivity extends BaseAppCompatActivity implements OnReceiverListener, Thread.UncaughtExceptionHandler, OnModeListener {

    public static final String PHOTO_PATH = "photo_path";

    /**
     * Holds the DrawingView added in onCreate, and is passed to each MediaModel as its view.
     */
    protected LinearLayout layout;
    protected FrameLayout adsLayout;

    protected DrawingView mDrawingView;
    /**
     * Path returned by the last successful saveBitmap; it is copied into the PaintModule's model
     * before that model is sent.
     */
    protected String filePath;
    /**
     * Starts empty, then onCreate replaces it with the intent extra, which may be null. saveBitmap
     * fills it with a generated path when it is null or empty, so later saves reuse that path.
     */
    private String photoPath = "";
    /**
     * Created on the first showPopup and reused afterwards.
     */
    private ColoredSetting setting;

    /**
     * Null until onCreateOptionsMenu runs, and changeThemeMenu does nothing while it is null.
     */
    private Menu menu;
    /** The handler this screen replaced; it gets every uncaught exception after this screen. */
    private Thread.UncaughtExceptionHandler defaultHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // setTheme runs before super.onCreate and setContentView so that the inflated views use
        // the dark style.
        int theme = ThemeUtil.getCurrentTheme(this);
        if(theme == ThemeUtil.THEME_DARK)
            setTheme(R.style.EditorThemeDark);

        // This replaces the process-wide default handler, so uncaught exceptions on threads
        // without their own handler reach uncaughtException here; onDestroy puts it back.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paint);

        layout = (LinearLayout) findViewById(R.id.paint_layout_main);
        adsLayout = (FrameLayout) findViewById(R.id.ap_ads_layout);

        // The billing module answers through onReceiver with a BillingModel, and the purchase
        // state in that model decides whether ads start.
        BillingModel billingModel = new BillingModel(this, null);
        billingModel.setRequestCode(4);
        ModMgr.getInstance().startModule(this, BillingModule.class, billingModel);

        // The drawing view is built in code and appended to the main linear layout after the
        // children the layout file declares.
        mDrawingView = new DrawingView(this);
        layout.addView(mDrawingView);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(null);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        photoPath = getIntent().getStringExtra(PHOTO_PATH);

        mDrawingView.setPhotoPath(photoPath);
        mDrawingView.invalidate();

        getSupportActionBar().setElevation(0);

        // Runs after the action bar is set up because it recolours the action bar's background and
        // up indicator. If the options menu does not exist yet, changeThemeMenu skips it here, and
        // onCreateOptionsMenu calls it again.
        changeTheme();
    }

    private void changeTheme(){
        int theme = ThemeUtil.getCurrentTheme(this);
        // The code treats a stored 0 as "no custom colour". Because 0 is also fully transparent
        // black, that colour cannot be chosen as a custom one.
        int backgroundColor = CacheData.getValuesIntByKey(this, "background_color");
        int textColor = CacheData.getValuesIntByKey(this, "text_color");

        // With no custom background, only the dark theme gets the paint background colour. Other themes
        // keep the layout's default.
        if(backgroundColor == 0){
            if(theme == ThemeUtil.THEME_DARK) {
                findViewById(R.id.ap_background).setBackgroundColor(PaintUtility.getBackgroundColor(this));
            }
        }else {
            findViewById(R.id.ap_background).setBackgroundColor(backgroundColor);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(backgroundColor));
            setStatusBarColored(backgroundColor);
        }

        // The drawable is the check icon, used as the up indicator because the home button saves
        // and closes.
        Drawable backArrow = getResources().getDrawable(R.drawable.ic_checked);

        // The icon is tinted with the custom text colour, or with white on the dark theme and
        // black on other themes. mutate keeps the tint from spreading to other users of the same
        // drawable resource.
        if(textColor != 0){
            backArrow.mutate().setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        }else {
            if(theme == ThemeUtil.THEME_DARK) {
                backArrow.mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            }else
                backArrow.mutate().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        }

        getSupportActionBar().setHomeAsUpIndicator(backArrow);

        changeThemeMenu();
    }

    private void changeThemeMenu(){
        if(menu != null){
            // The icons of these five items are tinted. Each id must exist in menu_paint, because
            // findItem would return null and getIcon would then throw.
            int[] menus = {R.id.paint_settings_button, R.id.paint_photo_button, R.id.paint_camera_button,
            R.id.paint_cancel_button, R.id.paint_save_button};

            int color = CacheData.getValuesIntByKey(this, "text_color");

            if(color == 0){
                int theme = ThemeUtil.getCurrentTheme(this);
                if(theme == ThemeUtil.THEME_DARK)
                    color = Color.WHITE;
                else color = Color.BLACK;
            }

            for(int i = 0; i<menus.length; i++) {
                Drawable drawable = menu.findItem(menus[i]).getIcon();
                if(drawable != null) {
                    drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    menu.findItem(menus[i]).setIcon(drawable);
                }
            }
        }
    }

    private void setStatusBarColored(int backgroundColor){
        Window window = getWindow();
        // The status bar is made translucent. A plain view of status-bar height in the background
        // colour is then added to the decor view so that the colour shows behind it.
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        int statusHeight = getStatusBarHeight();

        View view = new View(this);
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        view.getLayoutParams().height = statusHeight;

        ViewGroup decorView = (ViewGroup) window.getDecorView();
        decorView.addView(view);

        view.setBackgroundColor(backgroundColor);
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform dimension. When no resource id is found (0), the height stays 0
        // and the coloured strip takes no space.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    protected  void showPopup(){
        if(setting == null){
            setting = new ColoredSetting(this, mDrawingView.getPaintParam(), this);
            setting.addParent((ViewGroup) findViewById(R.id.ap_setting_layout));
        }

        // Acts as a toggle: a second tap hides the panel that the first tap showed.
        if(setting.isShow())
            setting.hide();
        else setting.show();
    }

    private Boolean saveBitmap() {
        Boolean isOk;

        // When isDrawer is false the canvas is not written, and false tells callers to close
        // without passing a path.
        if (!mDrawingView.isDrawer()) {
            isOk = false;
        } else {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            Bitmap bitmap = mDrawingView.getBitmap();
            // JPEG at quality 40 on the 0 to 100 scale.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 40, bytes);

            // An existing photo is written back to its own path. A new drawing gets a generated
            // path, which is kept in photoPath so that repeated saves overwrite the same file.
            if (photoPath == null || photoPath.isEmpty()) {
                photoPath = FileLocalUtil.generateLocalFilePath();
            }

            filePath = FileLocalUtil.saveBitmapIntoFileLocal(bitmap, photoPath);
            isOk = true;
        }
        return isOk;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so that changeThemeMenu can tint the icons later, including when called from
        // changeTheme.
        this.menu = menu;

        getMenuInflater().inflate(R.menu.menu_paint, menu);

        // Force menu icons to show in the overflow menu
        if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
            // Reflection reaches a non-public method. A missing method is ignored and the icons
            // stay hidden, while any other reflection failure is rethrown as a RuntimeException.
            try {
                Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                m.setAccessible(true);
                m.invoke(menu, true);
            } catch (NoSuchMethodException e) {

            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        // The menu items only exist at this point, so the icons are tinted here as well as from
        // changeTheme.
        changeThemeMenu();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The home (check) button saves and closes, the same way the back button does.
        if (id == android.R.id.home) {
            save();
        } else if (id == R.id.paint_settings_button) {
            showPopup();
        } else if (id == R.id.paint_photo_button) {
            MediaModel mediaModel;
            mediaModel = new MediaModel(this, layout);
            mediaModel.setRequestCode(MediaModel.REQUEST_PICK_PHOTO);
            // The picked photo stays where it is instead of being copied into the app folder. The
            // camera branch leaves this setting at the model's default.
            mediaModel.setCoppyToAppFolder(false);
            ModMgr.getInstance().startModule(this, MediaModule.class, mediaModel);
        } else if (id == R.id.paint_camera_button) {
            MediaModel mediaModel;
            mediaModel = new MediaModel(this, layout);
            mediaModel.setRequestCode(MediaModel.REQUEST_TAKE_PHOTO);
            ModMgr.getInstance().startModule(this, MediaModule.class, mediaModel);
        } else if (id == R.id.paint_save_button) {
            // This toast appears before saving, even when nothing was drawn. save() shows it only
            // after a successful write.
            Toast.makeText(this, R.string.msg_save, Toast.LENGTH_SHORT).show();
            boolean isSaved = saveBitmap();
            // Hands the saved path to the waiting module via uniqueCast, then ends the module and
            // this screen. As in save(), nothing drawn sends no path, and a module that is no
            // longer registered is skipped.
            PaintModule paintModule = ((PaintModule) ModMgr.getInstance().getModule(PaintModule.class));
            if (paintModule != null) {
                if (isSaved) {
                    paintModule.getCacheModel().setPhotoPath(filePath);
                    paintModule.uniqueCast(paintModule.getCacheModel());
                }
                paintModule.onFinish();
            }
            finish();

        } else if (id == R.id.paint_cancel_button) {
            // Cancel ends the module without setting a path, so the cached model keeps the photo
            // path it arrived with.
            PaintModule paintModule = (PaintModule) ModMgr.getInstance().getModule(PaintModule.class);
            if (paintModule != null) {
                paintModule.onFinish();
            }
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    private void save() {
        // When nothing was drawn, the screen closes and ends the module without notifying it.
        boolean isSaved = saveBitmap();
        final PaintModule paintModule = (PaintModule) ModMgr.getInstance().getModule(PaintModule.class);

        if (!isSaved) {
            if (paintModule != null) {
                paintModule.onFinish();
            }
            finish();
        }else {
            Toast.makeText(this, R.string.msg_save, Toast.LENGTH_SHORT).show();
            if (paintModule == null) {
                finish();
            } else {
                // The path is written into the cached model before uniqueCast sends it, so the
                // receiver gets the new file; onFinish runs only after the cast.
                paintModule.getCacheModel().setPhotoPath(filePath);
                paintModule.uniqueCast(paintModule.getCacheModel());
                paintModule.onFinish();
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // save already calls finish, so the screen closes whether or not anything was drawn.
        save();
        super.onBackPressed();
    }

    @Override
    public void onReceiver(String modName, BaseModel baseModel) {
        // Media results are matched by the module's class name. Any other model that is a
        // BillingModel is treated as the purchase check.
        if (MediaModule.class.getName().equals(modName)) {
            MediaModel mediaModel = (MediaModel) baseModel;
            addPhoto(mediaModel.getPhotoPath());
        }else if(baseModel instanceof BillingModel){
            boolean isPurchased = ((BillingModel) baseModel).isPurchased();
            // Without a purchase, two ad models start: request code 1 with the ads container, and
            // request code 2 with no view.
            if(!isPurchased) {
                AdsModel adsModel = new AdsModel(this, adsLayout);
                adsModel.setRequestCode(1);
                ModMgr.getInstance().startModule(null, AdsModule.class, adsModel);

                adsModel = new AdsModel(this, null);
                adsModel.setRequestCode(2);
                ModMgr.getInstance().startModule(null, AdsModule.class, adsModel);
            }
        }
    }

    private void addPhoto(String photoPath){
        Drawable drawable = Drawable.createFromPath(photoPath);
        // A picture that cannot be read is left off the canvas.
        if (drawable == null) {
            return;
        }
        // The picture is stretched to the whole canvas regardless of its aspect ratio. For
        // example, a 400x300 photo on a 1080x1500 canvas is drawn at 1080x1500.
        drawable.setBounds(0, 0, mDrawingView.getCanvasWidth(), mDrawingView.getCanvasHeight());

        Debug.d(PaintActivity.class.getName(), mDrawingView.getCanvasWidth()+" : "+mDrawingView.getCanvasHeight());

        // The drawable is added to the view's visible-drawables list, and invalidate then asks for
        // a redraw.
        mDrawingView.getVisibleDrawables().add(drawable);
        mDrawingView.invalidate();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Any uncaught exception closes this screen, then goes on to the handler it replaced.
        finish();
        ex.printStackTrace();
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    @Override
    protected void onDestroy() {
        // The old handler is restored only if no other code has replaced this screen's handler
        // since, so a handler installed later is not undone.
        if (Thread.getDefaultUncaughtExceptionHandler() == this) {
            Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        }
        super.onDestroy();
    }

    @Override
    public void onClear() {
        // ColoredSetting receives this activity as its OnModeListener in showPopup, and this
        // callback clears the drawing view.
        mDrawingView.clear();
    }

    @Override
    public void onChangedSetting() { }



}
