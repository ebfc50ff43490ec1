/*
 * Shows a panel that slides in from the bottom and lets the user pick background, text and icon
 * colors for a note. The constructor finds the views and calls updatePaletteColors, which loads
 * the note's stored colors, fills theme defaults where a color is 0, snapshots the stored values
 * and wires fling-to-dismiss touch handling. Tapping a color row opens or closes one of three
 * palettes by passing a ColorModel to ModMgr.startModule with this panel as the receiver. A
 * ColorModel arriving in onReceiver is routed by the shared index field into the matching color
 * and straight into the TableNote. Reset, Done and Cancel each write final values to the note and
 * slide the panel out.
 */
package com.renvatec.apps.module.note.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvatec.apps.framework.data.model.BaseModel;
import com.renvatec.apps.framework.debug.Debug;
import com.renvatec.apps.framework.listener.OnReceiverListener;
import com.renvatec.apps.framework.module.ModMgr;
import com.renvatec.apps.framework.theme.ThemeUtil;
import com.renvatec.apps.framework.ui.views.BaseGUI;
import com.renvatec.apps.framework.utility.CacheData;
import com.renvatec.apps.module.color.ColorModule;
import com.renvatec.apps.module.color.model.ColorModel;
import com.renvatec.apps.module.note.activity.NoteEditorActivity;
import com.renvatec.apps.module.note.database.TableNote;
import com.renvatec.apps.module.note.listener.OnChangeTheme;
import com.renvatec.apps.note.R;

/**
 * Implements OnReceiverListener so that this panel can be passed to ModMgr.startModule as the
 * listener for color picks.
 */
public class SettingDialog extends BaseGUI implements View.OnClickListener, OnReceiverListener {
    private Activity mActivity;

    private TextView backgroundButton, textButton, iconButton, resetButton, cancelButton, doneButton;

    private ImageView backgroundColorButton, textColorButton, iconColorButton;

    private FrameLayout backgroundPalette, textPalette, iconPalette;

    /**
     * The three working colors shown in the swatches, with theme defaults in place of 0; Done
     * writes these to the note.
     */
    private int background_color = 0;

    private int text_color = 0;

    private int icon_color = 0;

    /**
     * Raw stored values taken when the panel is prepared, which may be 0 for unset; Cancel writes
     * these back.
     */
    private int keep_background_color = 0;

    private int keep_text_color = 0;

    private int keep_icon_color = 0;

    private GestureDetector mGestureDetector;

    /**
     * Becomes true once any ColorModel arrives; Cancel notifies changeTheme only then, because
     * picks have already been written into the note.
     */
    private boolean isChangeColored = false;

    private OnChangeTheme changeTheme;

    private TableNote tableNote;

    /**
     * Which palette is open: 1 background, 2 text, 3 icon, -1 none. onClick uses it to toggle a
     * palette closed, and onReceiver uses it to route the picked color.
     */
    private int index = -1;

    /**
     * Set at the start of show and hide, so it changes before the slide animation finishes.
     */
    private boolean isShow = false;

    /**
     * The fields must be assigned before initViews, because initViews calls updatePaletteColors,
     * which reads tableNote and mActivity.
     */
    public SettingDialog(Activity activity, OnChangeTheme changeTheme, TableNote tableNote) {
        super(activity, R.layout.setting_theme_note_view);
        mActivity = activity;
        this.tableNote = tableNote;
        this.changeTheme = changeTheme;
        initViews();
    }

    /**
     * A stored color of 0 means unset and is replaced by the default for the current theme. The
     * snapshot keeps the stored values, so Cancel on an unset note writes 0 back, not the defaults.
     */
    public void updatePaletteColors() {
        // Clears the flag so a Cancel without new picks does not fire changeTheme.
        isChangeColored = false;
        // The panel opens with no palette, so the first tap on a color button opens its palette.
        index = -1;
        hideColorPalette();

        background_color = tableNote.getBackground_color();
        text_color = tableNote.getText_color();
        icon_color = tableNote.getIcon_color();

        // For example, in the dark theme a stored background of 0 becomes color_black_1 and a
        // stored text color of 0 becomes white. In the light theme they become white and black.
        int theme = ThemeUtil.getCurrentTheme(mActivity);
        if (background_color == 0) {
            if (theme == ThemeUtil.THEME_DARK)
                background_color = mActivity.getResources().getColor(R.color.color_black_1);
            else
                background_color = Color.WHITE;
        }
        if (text_color == 0) {
            if (theme == ThemeUtil.THEME_DARK)
                text_color = Color.WHITE;
            else
                text_color = Color.BLACK;
        }
        if (icon_color == 0) {
            if (theme == ThemeUtil.THEME_DARK)
                icon_color = mActivity.getResources().getColor(R.color.color_black_5);
            else
                icon_color = mActivity.getResources().getColor(R.color.color_level_5);
        }

        // The snapshot must precede any pick, since it is the state Cancel restores.
        keep_background_color = tableNote.getBackground_color();
        keep_text_color = tableNote.getText_color();
        keep_icon_color = tableNote.getIcon_color();
        updateColor();
        // A new detector is built on every call. setOnTouchListener replaces the earlier listener,
        // so repeated calls do not stack handlers.
        Android_Gesture_Detector android_gesture_detector = new Android_Gesture_Detector();
        mGestureDetector = new GestureDetector(mActivity, android_gesture_detector);
        TextView[] buttons = {backgroundButton, textButton, iconButton, resetButton, doneButton,
                cancelButton};
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mGestureDetector.onTouchEvent(event);
                    // Returning false leaves the event unconsumed, so the buttons still receive
                    // their click handling after the detector sees it.
                    return false;
                }
            });
        }

        // The panel root also feeds the detector, so a downward fling on empty space dismisses the
        // panel as well.
        findViewById(R.id.stnv_background).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mGestureDetector.onTouchEvent(event);
                return false;
            }
        });
    }

    private void initViews() {
        backgroundButton = (TextView) findViewById(R.id.stnv_date_button);
        textButton = (TextView) findViewById(R.id.stnv_time_button);
        iconButton = (TextView) findViewById(R.id.stnv_ringtone);
        resetButton = (TextView) findViewById(R.id.stnv_reset);
        cancelButton = (TextView) findViewById(R.id.stnv_cancel);
        doneButton = (TextView) findViewById(R.id.stnv_done);

        // CURRENT COLOR
        backgroundColorButton = (ImageView) findViewById(R.id.stnv_calendar_button);
        textColorButton = (ImageView) findViewById(R.id.stnv_clock_button);
        iconColorButton = (ImageView) findViewById(R.id.stnv_alarm_button);

        // COLOR PALETTE
        backgroundPalette = (FrameLayout) findViewById(R.id.stnv_setting_color_11);
        textPalette = (FrameLayout) findViewById(R.id.stnv_setting_color_22);
        iconPalette = (FrameLayout) findViewById(R.id.stnv_setting_color_33);


        // Must run after all nine views above are found, because it hides the palettes and paints
        // the swatches.
        updatePaletteColors();
        backgroundButton.setOnClickListener(this);
        backgroundColorButton.setOnClickListener(this);
        textButton.setOnClickListener(this);
        textColorButton.setOnClickListener(this);
        iconButton.setOnClickListener(this);
        iconColorButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        // The panel's own colors come from the cached values in changeTheme, not from the note.
        changeTheme();
    }

    /**
     * Colors the panel itself from the cached values stored under "text_color" and "icon_color".
     * The icon color becomes the panel background. A cached 0 counts as unset and falls back to a
     * theme drawable or to white or black text.
     */
    public void changeTheme() {
        int theme = ThemeUtil.getCurrentTheme(mActivity);
        int textColor = CacheData.getValuesIntByKey(mActivity, "text_color");
        int iconColor = CacheData.getValuesIntByKey(mActivity, "icon_color");
        if (iconColor != 0) {
            findViewById(R.id.stnv_background).setBackgroundColor(iconColor);
        } else {
            if (theme == ThemeUtil.THEME_DARK)
                findViewById(R.id.stnv_background)
                        .setBackgroundResource(R.drawable.custom_border_grey_shadow);
            else
                findViewById(R.id.stnv_background)
                        .setBackgroundResource(R.drawable.custom_border_shadow_light);
        }

        if (textColor != 0) {
            backgroundButton.setTextColor(textColor);
            textButton.setTextColor(textColor);
            iconButton.setTextColor(textColor);
            resetButton.setTextColor(textColor);
            cancelButton.setTextColor(textColor);
            doneButton.setTextColor(textColor);
        } else {
            if (theme == ThemeUtil.THEME_DARK) {
                backgroundButton.setTextColor(Color.WHITE);
                textButton.setTextColor(Color.WHITE);
                iconButton.setTextColor(Color.WHITE);
                resetButton.setTextColor(Color.WHITE);
                cancelButton.setTextColor(Color.WHITE);
                doneButton.setTextColor(Color.WHITE);
            } else {
                backgroundButton.setTextColor(Color.BLACK);
                textButton.setTextColor(Color.BLACK);
                iconButton.setTextColor(Color.BLACK);
                resetButton.setTextColor(Color.BLACK);
                cancelButton.setTextColor(Color.BLACK);
                doneButton.setTextColor(Color.BLACK);
            }
        }
    }

    /**
     * mutate gives each swatch its own drawable state, so setColor does not change other views
     * that share the same background resource. The backgrounds must be GradientDrawable, or the
     * cast fails.
     */
    private void updateColor() {
        // CURRENT COLOR
        GradientDrawable backgroundShape = (GradientDrawable) backgroundColorButton.getBackground().mutate();
        backgroundShape.setColor(background_color);
        GradientDrawable textShape = (GradientDrawable) textColorButton.getBackground().mutate();
        textShape.setColor(text_color);
        GradientDrawable iconShape = (GradientDrawable) iconColorButton.getBackground().mutate();
        iconShape.setColor(icon_color);
    }

    public boolean isShow() {
        return isShow;
    }

    /**
     * The parent is set to GONE only when the host is NoteEditorActivity; in any other host the
     * parent stays visible after the slide-out.
     */
    public void hide() {
        isShow = false;
        Animation animFadeout = AnimationUtils.loadAnimation(mActivity, R.anim.slider_bottom_out);
        animFadeout.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                if (mActivity instanceof NoteEditorActivity)
                    getParent().setVisibility(View.GONE);
            }
        });
        getRoot().startAnimation(animFadeout);
    }

    public void show() {
        isShow = true;
        // The parent must be visible before the animation starts, or the slide-in would not be
        // seen.
        if (getParent().getVisibility() != View.VISIBLE)
            getParent().setVisibility(View.VISIBLE);
        Animation animFadein = AnimationUtils.loadAnimation(mActivity, R.anim.slider_bottom_in);
        animFadein.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
            }
        });
        getRoot().startAnimation(animFadein);
    }

    /**
     * Only hides the views and leaves index unchanged; callers that need a closed state reset
     * index themselves, as updatePaletteColors does.
     */
    public void hideColorPalette() {
        backgroundPalette.setVisibility(View.GONE);
        textPalette.setVisibility(View.GONE);
        iconPalette.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Every palette is hidden first, so at most one is visible after a click.
        backgroundPalette.setVisibility(View.GONE);
        textPalette.setVisibility(View.GONE);
        iconPalette.setVisibility(View.GONE);
        // This local shadows the field of the same name and only chooses the show or hide request
        // sent with the ColorModel.
        boolean isShow = true;
        ColorModel colorModel = null;
        if (backgroundColorButton.equals(v) || backgroundButton.equals(v)) {
            colorModel = new ColorModel(mActivity, backgroundPalette);
            colorModel.setColor(background_color);
            // Trace: with index 1, tapping background sets index to -1 and sends a hide request.
            // With index 2, the same tap sets index to 1, shows the background palette and sends a
            // show request.
            if (index == 1) {
                isShow = false;
                index = -1;
            } else {
                index = 1;
                backgroundPalette.setVisibility(View.VISIBLE);
            }
        } else if (textButton.equals(v) || textColorButton.equals(v)) {
            colorModel = new ColorModel(mActivity, textPalette);
            colorModel.setColor(text_color);
            if (index == 2) {
                isShow = false;
                index = -1;
            } else {
                index = 2;
                textPalette.setVisibility(View.VISIBLE);
            }
        } else if (iconColorButton.equals(v) || iconButton.equals(v)) {
            colorModel = new ColorModel(mActivity, iconPalette);
            colorModel.setColor(icon_color);
            if (index == 3) {
                isShow = false;
                index = -1;
            } else {
                index = 3;
                iconPalette.setVisibility(View.VISIBLE);
            }
        } else if (resetButton.equals(v)) {
            // Zeros mark every color as unset, which updatePaletteColors turns into theme defaults
            // the next time it runs. changeTheme is notified every time.
            tableNote.setBackground_color(0);
            tableNote.setText_color(0);
            tableNote.setIcon_color(0);
            if (changeTheme != null)
                changeTheme.onChangeTheme();
            hide();
            return;
        } else if (doneButton.equals(v)) {
            // No notification is sent here, because onReceiver already notified changeTheme for
            // each pick that Done is now keeping.
            tableNote.setBackground_color(background_color);
            tableNote.setText_color(text_color);
            tableNote.setIcon_color(icon_color);
            hide();
            return;
        } else if (cancelButton.equals(v)) {
            // Restores the raw snapshot, including zeros, to undo the live-preview writes made in
            // onReceiver.
            tableNote.setBackground_color(keep_background_color);
            tableNote.setText_color(keep_text_color);
            tableNote.setIcon_color(keep_icon_color);
            if (isChangeColored && changeTheme != null)
                changeTheme.onChangeTheme();
            hide();
            return;
        }

        if (colorModel != null) {
            // 0 shows the palette, 2 hides it
            colorModel.setRequestCode(isShow ? ColorModel.REQUEST_SHOW : ColorModel.REQUEST_GONE);
            // The model carries the palette's current color and the container to show or hide, and
            // this panel is passed as the receiver.
            ModMgr.getInstance().startModule(this, ColorModule.class, colorModel);
        }
    }

    /**
     * Only onFling acts; the other callbacks log or return false, so normal taps are not consumed.
     */
    class Android_Gesture_Detector implements GestureDetector.OnGestureListener {
        @Override
        public boolean onDown(MotionEvent motionEvent) {
            Debug.d(NoteEditorActivity.class.getName(), "onDown().....");
            return false;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {
            Debug.d(NoteEditorActivity.class.getName(), "onShowPress().....");
        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
            Debug.d(NoteEditorActivity.class.getName(), "onScroll().....");
            return false;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {
            Debug.d(NoteEditorActivity.class.getName(), "onLongPress().....");
        }

        @Override
        public boolean onFling(MotionEvent me, MotionEvent mve, float v, float v2) {
            // Y grows downward on screen, so a fling that starts at y=100 and ends at y=400 moves
            // down and hides the panel; an upward fling does nothing.
            if (me != null && mve != null && me.getY() < mve.getY())
                hide();
            return false;
        }
    }

    @Override
    public void onReceiver(String moduleName, BaseModel baseModel) {
        // Any model that is not a ColorModel is ignored entirely.
        if (baseModel instanceof ColorModel) {
            isChangeColored = true;
            ColorModel colorModel = (ColorModel) baseModel;
            int color = colorModel.getColor();
            // With index -1 the color is not stored anywhere, but the flag is still set, the
            // swatches are repainted and changeTheme is notified.
            switch (index) {
                case 1:
                    background_color = color;
                    // Each pick is written into the note at once so the editor can preview it
                    // through changeTheme; Cancel relies on the keep_ values to undo this.
                    tableNote.setBackground_color(color);
                    break;
                case 2:
                    text_color = color;
                    tableNote.setText_color(color);
                    break;
                case 3:
                    icon_color = color;
                    tableNote.setIcon_color(color);
                    break;
                default:
                    break;
            }
            updateColor();
            if (changeTheme != null)
                changeTheme.onChangeTheme();
        }
    }
}
