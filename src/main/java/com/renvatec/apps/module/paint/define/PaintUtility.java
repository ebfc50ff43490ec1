/*
 * Picks the canvas background: a cached colour if one is stored, otherwise dark grey or white
 * depending on the current theme.
 */
package com.renvatec.apps.module.paint.define;

import android.content.Context;
import android.graphics.Color;

import com.renvatec.apps.framework.theme.ThemeUtil;
import com.renvatec.apps.framework.utility.CacheData;

public class PaintUtility {	
	public static int getBackgroundColor(Context context) {
		int color = CacheData.getValuesIntByKey(context, "background_color");
		// Zero counts as unset, so a stored fully transparent black is replaced by the theme
		// colour.
		if (color == 0) {
			int theme = ThemeUtil.getCurrentTheme(context);
			if (theme == ThemeUtil.THEME_DARK) {
				color = Color.parseColor("#323232");
			} else {
				color = Color.WHITE;
			}
		}
		return color;
	}
}
