/*
 * Picks a dialog style from a stored dark or light setting and builds alert dialog builders that
 * use it. getCurrentTheme reads the cached value, getThemeDialog maps it to a style that also
 * depends on the platform level, and getAlertDialog hands that style to a builder. Below Android M
 * the builder is a CustomAlertDialog, which looks the style up itself.
 */
package com.renvatec.apps.framework.theme;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.v7.app.AlertDialog;

import com.renvatec.apps.framework.R;
import com.renvatec.apps.framework.debug.Debug;
import com.renvatec.apps.framework.utility.CacheData;

/**
 * Theme Util
 */

public class ThemeUtil
{
    /**
     * Cache key whose value is read back as a decimal theme number.
     */
    public static final String KEY_THEME = "KEY_THEME";

    public final static int THEME_DARK = 0;
    public final static int THEME_LIGHT = 1;

    public static int getCurrentTheme(Context context)
    {
        // With nothing stored under the key, the light theme is used.
        int currentTheme = THEME_LIGHT;
        String storedTheme = CacheData.getValuesByKey(context, KEY_THEME);
        if(storedTheme != null && storedTheme.length() != 0) {
            // A stored value that is not a number makes parseInt throw NumberFormatException to
            // the caller.
            currentTheme = Integer.parseInt(storedTheme);
        }
        return currentTheme;
    }

    public static int getThemeDialog(Context context)
    {
        int currentTheme = getCurrentTheme(context);
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            switch(currentTheme) {
                case THEME_DARK:
                    Debug.d(ThemeUtil.class.getName(), "Android M : THEME_DARK");
                    return android.R.style.Theme_DeviceDefault_Dialog_Alert;
                case THEME_LIGHT:
                    Debug.d(ThemeUtil.class.getName(), "Android M : THEME_LIGHT");
                    return android.R.style.Theme_Material_Light_Dialog_Alert;
            }
        } else {
            switch(currentTheme) {
                case THEME_DARK:
                    Debug.d(ThemeUtil.class.getName(), "Android : THEME_DARK");
                    return R.style.dialog_dark;
                case THEME_LIGHT:
                    Debug.d(ThemeUtil.class.getName(), "Android : THEME_LIGHT");
                    return R.style.dialog_light;
            }
        }
        // Reached only for a stored number other than 0 or 1, for example 2, on any platform
        // level.
        return R.style.dialog_dark;
    }

    public static AlertDialog.Builder getAlertDialog(Context context)
    {
        AlertDialog.Builder alertDialogBuilder;
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
        {
            alertDialogBuilder = new AlertDialog.Builder(context, ThemeUtil.getThemeDialog(context));
        }
        else
        {
            // The one-argument constructor calls getThemeDialog itself, so both branches apply the
            // same style.
            alertDialogBuilder = new ThemeUtil.CustomAlertDialog(context);
        }
        return alertDialogBuilder;
    }

    static class CustomAlertDialog extends AlertDialog.Builder
    {
        public CustomAlertDialog(@NonNull Context context) {
            super(context, ThemeUtil.getThemeDialog(context) );
        }

        public CustomAlertDialog(@NonNull Context context, @StyleRes int themeResId) {
            super(context, themeResId);
        }
    }
}
