/*
 * Scales a view tree to the current screen using width and height factors held in a shared
 * instance. setScale either sets the factors directly or derives them from a reference dpi and
 * screen height. resize multiplies text sizes, positive layout sizes, margins and padding by those
 * factors. setContext must be called before resize reaches a TextView and before setScale(0) or
 * resetDefault, because both read display metrics from that context. Static helpers report whether
 * the screen is extra large and convert dp to pixels.
 */
package com.renvatec.apps.framework.utility;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Method;

public class TabletHelper {

	/**
	 * A lazily created shared instance; the public constructor still allows separate ones.
	 */
	private static TabletHelper instance = null;

	private Context context;

	/**
	 * Both factors start at -1 and keep that value until a setScale call, so resize belongs after
	 * one.
	 */
	private float scaleW = -1;
	private float scaleH = -1;
	private float dpi;
	private float height;

	/**
	 * Sets the reference design of a 600 pixel screen height at 200 dpi, which setScale(0)
	 * compares against.
	 */
	public TabletHelper() {
		setHeight(600);
		setDpi(200);
	}

	public static TabletHelper getInstance() {
		if (instance == null) {
			instance = new TabletHelper();
		}
		return instance;
	}

	public void resetDefault() {
		setScale(0);
	}

	public void resize(final Activity act, final View view) {
		// Posts to the UI thread because the work changes layout params and text sizes on live
		// views.
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				resize(view);
			}
		});
	}

	public void resize(View view) {
		if (view instanceof ViewGroup) {
			ViewGroup parentView = (ViewGroup) view;
			int totalView = parentView.getChildCount();
			for (int i = 0; i < totalView; i++) {
				// Children are scaled before their parent, and each call multiplies the current
				// values again, so resizing the same tree twice compounds the factor.
				resize(parentView.getChildAt(i));
			}
		}

		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			// Text size in pixels is turned back into dp and then scaled; for example, 32 px at
			// 320 dpi is 16 dp, and times 1.25 that gives 20 dp.
			float dip = convertPxToDP(textView.getTextSize());
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, scaleH * dip);
		}

		if (view.getLayoutParams() != null) {
			// Only positive sizes are scaled, so MATCH_PARENT, WRAP_CONTENT and 0 stay as they
			// are.
			if (view.getLayoutParams().width > 0) {
				view.getLayoutParams().width = (int) (view.getLayoutParams().width * scaleW);
			}
			if (view.getLayoutParams().height > 0) {
				view.getLayoutParams().height = (int) (view.getLayoutParams().height * scaleH);
			}
		}

		if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams lparams = (ViewGroup.MarginLayoutParams) view
					.getLayoutParams();
			if (lparams != null) {
				lparams.leftMargin = (int) (lparams.leftMargin * scaleW);
				lparams.rightMargin = (int) (lparams.rightMargin * scaleW);
				lparams.topMargin = (int) (lparams.topMargin * scaleH);
				lparams.bottomMargin = (int) (lparams.bottomMargin * scaleH);
				view.setLayoutParams(lparams);
				// Padding is scaled only for views whose params carry margins.
				view.setPadding((int) (view.getPaddingLeft() * scaleW),
							(int) (view.getPaddingTop() * scaleH),
							(int) (view.getPaddingRight() * scaleW),
							(int) (view.getPaddingBottom() * scaleH));
			}
		}
	}

	private float convertPxToDP(float px) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		return px / (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
	}

	public float getScale() {
		// Returns the smaller of the two factors.
		return (scaleW > scaleH) ? scaleH : scaleW;
	}

	public void setScale(float scale, boolean isFix) {
		// Zero means derive. Fixed mode gives dpi/densityDpi, for example 200/320 = 0.625.
		// Otherwise that value is also multiplied by screen height over the reference height, for
		// example 0.625 * 1200/600 = 1.25.
		if (scale == 0) {
			float density = context.getResources().getDisplayMetrics().densityDpi;
			float height = context.getResources()
					.getDisplayMetrics().heightPixels;

			if (isFix) {
				scaleW = scaleH = dpi / density;
			} else {
				scaleW = scaleH = (dpi / density) * (height / this.height);
			}
		} else {
			scaleW = scale;
			scaleH = scale;
		}
	}

	public static boolean isTablet(Context context) {
		boolean isTablet = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// test screen size via reflection
			Configuration con = context.getResources().getConfiguration();
			try {
				// Reflection calls Configuration.isLayoutSizeAtLeast with XLARGE; on older
				// releases or on any failure the result stays false.
				Method mIsLayoutSizeAtLeast = con.getClass().getMethod(
						"isLayoutSizeAtLeast", int.class);
				isTablet = (Boolean) mIsLayoutSizeAtLeast.invoke(con,
						Configuration.SCREENLAYOUT_SIZE_XLARGE);
			} catch (Exception x) {
				x.printStackTrace();
			}
		}
		return isTablet;
	}

	public void setScale(float scale) {
		setScale(scale, false);
	}

	public void setScale(float scaleW, float scaleH) {
		this.scaleW = scaleW;
		this.scaleH = scaleH;
	}

	public float getDpi() {
		return dpi;
	}

	public void setDpi(float dpi) {
		this.dpi = dpi;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public int convertFromDpToPixel(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().densityDpi;
		// Uses the passed context, not the stored one, to compute dp * densityDpi / 160; for
		// example, 10 dp at 240 dpi gives 15 px.
		return (int) ((dp * density) / DisplayMetrics.DENSITY_DEFAULT);
	}
}
