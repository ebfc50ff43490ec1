/*
 * Turns a stored font size setting and a text role into a pixel size. getFontSize reads the cached
 * "font" value and uses it to pick one of seven rows of dimension resources. It then picks one
 * entry from that row by the requested TYPE_FONT_ constant and returns that resource's size.
 */
package com.renvatec.apps.module.note.define;

import android.content.Context;

import com.renvatec.apps.framework.debug.Debug;
import com.renvatec.apps.framework.utility.CacheData;
import com.renvatec.apps.framework.utility.CheckValidate;
import com.renvatec.apps.note.R;

public class FontUtils {
    /**
     * These five values index the five-entry arrays in getFontSize, in the order tiny, small,
     * normal, medium, large; any other value throws ArrayIndexOutOfBoundsException.
     */
    public static final int TYPE_FONT_TINY = 0;
    public static final int TYPE_FONT_SMALL = 1;
    public static final int TYPE_FONT_NORMAL = 2;
    public static final int TYPE_FONT_MEDIUM = 3;
    public static final int TYPE_FONT_LARGE = 4;
    public static float getFontSize(Context context, int typeFont) {
        float fontSize = 0;
        String fontSizeSelect = CacheData.getValuesByKey(context, "font");
        // An empty or missing setting falls back to 2, the normal row.
        if (CheckValidate.isEmpty(fontSizeSelect)) {
            fontSizeSelect = String.valueOf(2);
        }
        // Integer.valueOf throws NumberFormatException if the cached text is not a whole number.
        int positionSize = Integer.valueOf(fontSizeSelect);
        Debug.d(FontUtils.class.getName(), "position = " + positionSize + "; fontType = " + typeFont);
        // Example: setting 3 with TYPE_FONT_LARGE (4) reads R.dimen.font_large_medium. A setting
        // outside 0 to 6 matches no case, so the method returns 0.
        switch (positionSize) {
            case 0:// tiny
                // getDimension returns the resource converted to pixels for the current display
                // metrics, as a float.
                fontSize = context.getResources().getDimension(new int[]{R.dimen.font_tiny_tiny, R.dimen.font_small_tiny, R.dimen.font_normal_tiny, R.dimen.font_medium_tiny, R.dimen.font_large_tiny}[typeFont]);
                break;
            case 1:// small
                fontSize = context.getResources().getDimension(new int[]{R.dimen.font_tiny_small, R.dimen.font_small_small, R.dimen.font_normal_small, R.dimen.font_medium_small, R.dimen.font_large_small}[typeFont]);
                break;
            case 2:// normal
                fontSize = context.getResources().getDimension(new int[]{R.dimen.font_tiny, R.dimen.font_small, R.dimen.font_normal, R.dimen.font_medium, R.dimen.font_large}[typeFont]);
                break;
            case 3:// medium
                fontSize = context.getResources().getDimension(new int[]{R.dimen.font_tiny_medium, R.dimen.font_small_medium, R.dimen.font_normal_medium, R.dimen.font_medium_medium, R.dimen.font_large_medium}[typeFont]);
                break;
            case 4:// large
                fontSize = context.getResources().getDimension(new int[]{R.dimen.font_tiny_large, R.dimen.font_small_large, R.dimen.font_normal_large, R.dimen.font_medium_large, R.dimen.font_large_large}[typeFont]);
                break;
            case 5:// extra large
                fontSize = context.getResources().getDimension(new int[]{R.dimen.font_tiny_extra_large, R.dimen.font_small_extra_large, R.dimen.font_normal_extra_large, R.dimen.font_medium_extra_large, R.dimen.font_large_extra_large}[typeFont]);
                break;
            case 6:// huge
                fontSize = context.getResources().getDimension(new int[]{R.dimen.font_tiny_huge, R.dimen.font_small_huge, R.dimen.font_normal_huge, R.dimen.font_medium_huge, R.dimen.font_large_huge}[typeFont]);
                break;
        }
        return fontSize;
    }
}
