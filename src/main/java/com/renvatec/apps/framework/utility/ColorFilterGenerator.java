/*
 * Builds Android color filters for image adjustment. One is a hue rotation expressed as a color
 * matrix. The other is a lightness change done by overlaying white or black at a percentage of
 * full opacity.
 */
package com.renvatec.apps.framework.utility;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

public class ColorFilterGenerator {
    public static ColorFilter adjustHue(float value) {
        ColorMatrix cm = new ColorMatrix();
        adjustHue(cm, value);
        return new ColorMatrixColorFilter(cm);
    }
    
    public static void adjustHue(ColorMatrix cm, float value) {
        // Degrees are clamped to [-180, 180] and then turned into radians; for example, 90 becomes
        // PI/2, so cos is 0 and sin is 1.
        value = cleanValue(value, 180f) / 180f * (float) Math.PI;
        // At zero the matrix below would be the identity, so returning early leaves cm exactly as
        // it was.
        if (value == 0) return;
        
        float cosVal = (float) Math.cos(value);
        float sinVal = (float) Math.sin(value);
        // These luminance weights sum to 1.0, and each row's cos and sin terms cancel for equal
        // inputs, so gray pixels stay gray under any rotation.
        float lumR = 0.213f;
        float lumG = 0.715f;
        float lumB = 0.072f;
        float[] mat = new float[]
                {
                        lumR + cosVal * (1 - lumR) + sinVal * (-lumR),lumG + cosVal * (-lumG) + sinVal * (-lumG),lumB + cosVal * (-lumB) + sinVal * (1 - lumB), 0, 0,
                        lumR + cosVal * (-lumR) + sinVal * (0.143f),lumG + cosVal * (1 - lumG) + sinVal * (0.140f),lumB + cosVal * (-lumB) + sinVal * (-0.283f), 0, 0,
                        lumR + cosVal * (-lumR) + sinVal * (-(1 - lumR)),lumG + cosVal * (-lumG) + sinVal * (lumG),lumB + cosVal * (1 - lumB) + sinVal * (lumB), 0, 0,
                        0f, 0f, 0f, 1f, 0f,
                        0f, 0f, 0f, 0f, 1f };

        // postConcat applies the rotation after whatever transform cm already holds, so callers
        // can chain adjustments into one matrix.
        cm.postConcat(new ColorMatrix(mat));
    }
    
    protected static float cleanValue(float p_val, float p_limit)
    {
        return Math.min(p_limit, Math.max(-p_limit, p_val));
    }

	public static ColorFilter applyLightness(int mProcess) {
		ColorFilter filter;
        if (mProcess > 0) {
        	// A positive percent lays white over everything with SRC_OVER; for example, 50 gives
        	// alpha 50*255/100 = 127 after integer division.
        	int value = mProcess * 255 / 100;
            filter = new PorterDuffColorFilter(
                    Color.argb(value, 255, 255, 255), PorterDuff.Mode.SRC_OVER);
        } else {
        	// A zero or negative percent uses black, and SRC_ATOP keeps the image's own alpha so
        	// transparent areas stay clear; for example, -40 gives alpha 102, and 0 gives alpha 0,
        	// which changes nothing.
        	int value = mProcess * -1 * 255 / 100;
            filter = new PorterDuffColorFilter(
                    Color.argb(value, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
        }
        return filter;
	}
}
