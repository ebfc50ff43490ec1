/*
 * Slide-up paint settings panel that edits a PaintParam in place. The constructor builds the
 * widgets. The spinner picks the tool through setDisplay, and the seek bar writes the width of
 * whichever tool is active. Colours chosen in the embedded palette module come in through
 * onReceiver. show and hide animate the panel and toggle its parent's visibility. Clear and Done
 * hide the panel and then notify the OnModeListener, and a downward fling on the spinner or the
 * panel background also hides it.
 */
package com.renvatec.apps.module.paint.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvatec.apps.framework.data.model.BaseModel;
import com.renvatec.apps.framework.debug.Debug;
import com.renvatec.apps.framework.listener.OnReceiverListener;
import com.renvatec.apps.framework.module.ModMgr;
import com.renvatec.apps.framework.theme.ThemeUtil;
import com.renvatec.apps.framework.ui.views.BaseGUI;
import com.renvatec.apps.framework.utility.CacheData;
import com.renvatec.apps.framework.utility.TabletHelper;
import com.renvatec.apps.module.color.ColorModule;
import com.renvatec.apps.module.color.model.ColorModel;
import com.renvatec.apps.module.note.activity.NoteEditorActivity;
import com.renvatec.apps.module.paint.adapter.CustomArrayAdapter;
import com.renvatec.apps.module.paint.data.PaintParam;
import com.renvatec.apps.module.paint.define.Constant;
import com.renvatec.apps.module.paint.listener.OnModeListener;
import com.renvatec.apps.note.R;

import java.util.ArrayList;
import java.util.List;

public class ColoredSetting extends BaseGUI implements View.OnClickListener,
		OnReceiverListener {

	/**
	 * Spinner positions: initViews adds the labels at these indices and setDisplay switches on
	 * them, so the three must stay in step.
	 */
	private static final int TYPE_BRUSH = 0;
	private static final int TYPE_OVAL = 1;
	private static final int TYPE_RECTANGLE = 2;
	private static final int TYPE_ERASER = 3;

	private RelativeLayout backgroundLayout;
	private Spinner toolbar;
	private TextView sizeTitle;
	private SeekBar seekBar;
	private FrameLayout coloredPalette;
	private Button clearButton;
	private Button doneButton;
	private ImageView circle;
	/**
	 * True after show; it turns false at the start of hide, before the slide-out finishes.
	 */
	private boolean isShow = false;

	private Activity mActivity;
	private PaintParam paintParam;
	private GestureDetector mGestureDetector;
	/**
	 * May be null; onClick checks it before each callback.
	 */
	private OnModeListener listener;

	/**
	 * The PaintParam reference is kept rather than copied, so every change this panel makes lands
	 * on the caller's object.
	 */
	public ColoredSetting(Activity activity, PaintParam paintParam, OnModeListener listener) {
		super(activity, R.layout.setting_theme_paint_view);
		this.mActivity = activity;
		this.paintParam = paintParam;
		this.listener = listener;

		// Besides wiring the widgets, initViews sets the seek bar's first value and applies the
		// theme colours.
		initViews();
	}

	/**
	 * The widget fields are looked up first because the listeners, changeTheme and setDisplay all
	 * use them.
	 */
	private void initViews() {
		backgroundLayout = (RelativeLayout) findViewById(R.id.stnv_background);
		toolbar = (Spinner) findViewById(R.id.stpv_toolbar);
		sizeTitle = (TextView) findViewById(R.id.stpv_size_title);
		seekBar = (SeekBar) findViewById(R.id.stpv_size_seekbar);
		coloredPalette = (FrameLayout) findViewById(R.id.stpv_colored_palette_1);
		clearButton = (Button) findViewById(R.id.stpv_clear);
		doneButton = (Button) findViewById(R.id.stpv_done);
		circle = (ImageView) findViewById(R.id.stpv_circle_button);

		clearButton.setOnClickListener(this);
		doneButton.setOnClickListener(this);

		/* Color Palette */
		// The palette module is shared and the note's colour panel may still listen to it, so it
		// is ended first and these picks reach this panel only.
		ColorModel hideModel = new ColorModel(mActivity, null);
		hideModel.setRequestCode(ColorModel.REQUEST_HIDE);
		ModMgr.getInstance().startModule(null, ColorModule.class, hideModel);
		ColorModel colorModel = new ColorModel(mActivity, coloredPalette);
		colorModel.setRequestCode(ColorModel.REQUEST_SHOW);
		// The palette opens on the current stroke colour.
		colorModel.setColor(paintParam.getColor());
		ModMgr.getInstance().startModule(this, ColorModule.class, colorModel);

		/* Toolbar */
		List<String> list = new ArrayList<String>();
		// List.add at an index needs every lower index filled already, so these calls must stay in
		// ascending position order.
		list.add(TYPE_BRUSH, mActivity.getResources().getString(R.string.item_brush));
		list.add(TYPE_OVAL, mActivity.getResources().getString(R.string.menu_oval));
		list.add(TYPE_RECTANGLE, mActivity.getResources().getString(R.string.menu_rectangle));
		list.add(TYPE_ERASER, mActivity.getResources().getString(R.string.item_eraser));
		
		CustomArrayAdapter dataAdapter = new CustomArrayAdapter(mActivity, list);
		toolbar.setAdapter(dataAdapter);
		// Starts on the brush entry, matching PaintParam's default tool.
		toolbar.setSelection(0);
		toolbar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The list holds exactly four entries, so position is always one of the TYPE_
				// constants.
				setDisplay(position);
			}
			
		});
		
		/* SeekBar BrushSize */
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Progress is stored only for brush or eraser. For oval and rectangle the bar is
				// hidden, and a change resizes only the preview circle.
				if (paintParam.getShapeType() == Constant.ShapeType.BRUSH) {
					paintParam.setBrushRadius(progress);
				} else if (paintParam.getShapeType() == Constant.ShapeType.ERASER) {
					paintParam.setEraseRadius(progress);
				}
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) circle.getLayoutParams();
				// The circle is sized from progress through TabletHelper's conversion, while
				// DrawingView uses the raw progress as the stroke width. Height copies width so
				// the circle stays round.
				params.width = TabletHelper.getInstance().convertFromDpToPixel(mActivity, progress);
				params.height = params.width;
				circle.setLayoutParams(params);
			}
		});
		// If this value differs from the bar's current one, onProgressChanged runs, writes the
		// brush width back unchanged and sizes the preview circle.
		seekBar.setProgress(paintParam.getBrushRadius());

		changeTheme();

		// Touches on the spinner and the panel background are only fed to the detector for fling
		// checks. Returning false leaves them to each view's own handling, so the spinner still
		// opens.
		mGestureDetector = new GestureDetector(mActivity, new Android_Gesture_Detector());
		toolbar.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            mGestureDetector.onTouchEvent(event);
	            return false;
	        }
	    });
		backgroundLayout.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            mGestureDetector.onTouchEvent(event);
	            return false;
	        }
	    });
	}

	/**
	 * Text uses the cached text colour when it is non-zero, else white on the dark theme and black
	 * otherwise. The panel background uses the cached icon colour when it is non-zero, else a
	 * border drawable that matches the theme. It is public and can be called again to reapply
	 * these colours.
	 */
	public void changeTheme() {
		
		int theme = ThemeUtil.getCurrentTheme(mActivity);
		int textColor = CacheData.getValuesIntByKey(mActivity, "text_color");
		int iconColor = CacheData.getValuesIntByKey(mActivity, "icon_color");
		
		if (textColor == 0) {
			if (theme == ThemeUtil.THEME_DARK) {
				sizeTitle.setTextColor(Color.WHITE);
				clearButton.setTextColor(Color.WHITE);
				doneButton.setTextColor(Color.WHITE);
			} else {
				sizeTitle.setTextColor(Color.BLACK);
				clearButton.setTextColor(Color.BLACK);
				doneButton.setTextColor(Color.BLACK);
			}
		} else {
			sizeTitle.setTextColor(textColor);
			clearButton.setTextColor(textColor);
			doneButton.setTextColor(textColor);
		}

		if (iconColor != 0) {
			backgroundLayout.setBackgroundColor(iconColor);
		} else {
			if (theme == ThemeUtil.THEME_DARK) {
				backgroundLayout.setBackgroundResource(R.drawable.custom_border_grey_shadow);
			} else {
				backgroundLayout.setBackgroundResource(R.drawable.custom_border_shadow_light);
			}
		}
	}

	/**
	 * Tints the preview circle: the eraser shows the background colour it paints with, and every
	 * other tool shows the stroke colour. It expects the circle's background to be a
	 * GradientDrawable.
	 */
	private void updateColor() {
		GradientDrawable bgShape = (GradientDrawable) circle.getBackground();
		if (paintParam.getShapeType() == Constant.ShapeType.ERASER) {
			bgShape.setColor(paintParam.getBackground());
		} else {
			bgShape.setColor(paintParam.getColor());
		}
	}

	public boolean isShow() {
		return isShow;
	}

	/**
	 * isShow drops at once, but the parent becomes GONE only when the slide-out animation ends.
	 */
	public void hide() {
		isShow = false;
		Animation animFadeout = AnimationUtils.loadAnimation(mActivity, R.anim.slider_bottom_out);
		animFadeout.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				getParent().setVisibility(View.GONE);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});
		getRoot().startAnimation(animFadeout);
	}

	/**
	 * The parent is made visible before the slide-in starts so the animation can be seen.
	 */
	public void show() {
		isShow = true;
		if (getParent().getVisibility() != View.VISIBLE) {
			getParent().setVisibility(View.VISIBLE);
		}
		Animation animFadein = AnimationUtils.loadAnimation(mActivity, R.anim.slider_bottom_in);
		animFadein.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationStart(Animation animation) {}
		});
		getRoot().startAnimation(animFadein);
	}

	@Override
	public void onClick(View v) {
		// Clear notifies the listener and then returns the panel to the brush tool; Done only
		// notifies.
		if (clearButton.equals(v)) {
			hide();
			if (listener != null) {
				listener.onClear();
			}
			// setDisplay is also called directly because the spinner does not report a selection
			// that is already current, for example when brush is still selected.
			toolbar.setSelection(TYPE_BRUSH);
			setDisplay(TYPE_BRUSH);
		} else if (doneButton.equals(v)) {
			hide();
			if (listener != null) {
				listener.onChangedSetting();
			}
		}
	}

	/**
	 * Only ColorModel results are used: the picked colour becomes the stroke colour and the
	 * preview circle is retinted.
	 */
	@Override
	public void onReceiver(String modName, BaseModel baseModel) {
		if (baseModel instanceof ColorModel) {
			paintParam.setColor(((ColorModel) baseModel).getColor());
			updateColor();
		}
	}

	/* Private */
	private void setDisplay(int position) {
		// Brush and eraser show the size controls. Oval and rectangle hide them along with the
		// toolbar container, which only the brush and eraser cases show again. Only the eraser
		// hides the palette and shows Clear.
		switch (position) {
		case TYPE_BRUSH:
			sizeTitle.setText(R.string.brush_size);
			circle.setVisibility(View.VISIBLE);
			seekBar.setVisibility(View.VISIBLE);
			sizeTitle.setVisibility(View.VISIBLE);
			findViewById(R.id.stpv_toolbar_container).setVisibility(View.VISIBLE);
			coloredPalette.setVisibility(View.VISIBLE);
			clearButton.setVisibility(View.GONE);
			doneButton.setVisibility(View.VISIBLE);
			// The type is set first, so the bar's new value goes to this tool's radius.
			paintParam.setShapeType(Constant.ShapeType.BRUSH);
			seekBar.setProgress(paintParam.getBrushRadius());
			updateColor();
			break;
		// Oval and rectangle change only the tool type; the widths and the preview colour stay as
		// they were.
		case TYPE_OVAL:
			circle.setVisibility(View.GONE);
			seekBar.setVisibility(View.GONE);
			sizeTitle.setVisibility(View.GONE);
			coloredPalette.setVisibility(View.VISIBLE);
			findViewById(R.id.stpv_toolbar_container).setVisibility(View.GONE);
			clearButton.setVisibility(View.GONE);
			doneButton.setVisibility(View.VISIBLE);
			paintParam.setShapeType(Constant.ShapeType.OVAL);
			break;
		case TYPE_RECTANGLE:
			circle.setVisibility(View.GONE);
			seekBar.setVisibility(View.GONE);
			sizeTitle.setVisibility(View.GONE);
			coloredPalette.setVisibility(View.VISIBLE);
			findViewById(R.id.stpv_toolbar_container).setVisibility(View.GONE);
			clearButton.setVisibility(View.GONE);
			doneButton.setVisibility(View.VISIBLE);
			paintParam.setShapeType(Constant.ShapeType.RECTANGLE);
			break;
		case TYPE_ERASER:
			sizeTitle.setText(R.string.eraser_size);
			circle.setVisibility(View.VISIBLE);
			seekBar.setVisibility(View.VISIBLE);
			sizeTitle.setVisibility(View.VISIBLE);
			findViewById(R.id.stpv_toolbar_container).setVisibility(View.VISIBLE);
			coloredPalette.setVisibility(View.GONE);
			clearButton.setVisibility(View.VISIBLE);
			doneButton.setVisibility(View.VISIBLE);
			// The type is set first, so the bar's new value goes to this tool's radius.
			paintParam.setShapeType(Constant.ShapeType.ERASER);
			seekBar.setProgress(paintParam.getEraseRadius());
			updateColor();
			break;
		}
	}
	
	/**
	 * Each callback only logs and returns false; onFling alone acts.
	 */
	class Android_Gesture_Detector implements GestureDetector.OnGestureListener {

		@Override
		public boolean onDown(MotionEvent event) {
			Debug.d(NoteEditorActivity.class.getName(), "onDown().....");
			return false;
		}

		@Override
		public void onShowPress(MotionEvent event) {
			Debug.d(NoteEditorActivity.class.getName(), "onShowPress().....");
		}

		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			
			Debug.d(NoteEditorActivity.class.getName(), "onScroll().....");
			
			return false;
		}

		@Override
		public void onLongPress(MotionEvent event) {
			Debug.d(NoteEditorActivity.class.getName(), "onLongPress().....");
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// A downward fling closes the panel
			if (e1 != null && e2 != null) {
				// Screen y grows downward, so an end point lower than the start point means a
				// downward fling.
				if (e1.getY() < e2.getY()) {
					hide();
				}
			}
			return false;
		}
	}

}
