/*
 * Holds the drawing settings that the drawing view and the settings panel read and change: stroke
 * colour, brush and eraser widths, the active tool and the canvas background colour. A new
 * instance starts as a red brush with the default widths. Its background is read once at
 * construction from the cached colour or the theme.
 */
package com.renvatec.apps.module.paint.data;

import android.content.Context;
import android.graphics.Color;

import com.renvatec.apps.module.paint.define.Constant;
import com.renvatec.apps.module.paint.define.PaintUtility;

public class PaintParam {

	private int color;
	private int brushRadius;
	private int eraseRadius;
	private Constant.ShapeType shapeType;
	private int background;

	public PaintParam(Context context) {
		this.color = Color.RED;
		this.brushRadius = Constant.BRUSH_RADIUS;
		this.eraseRadius = Constant.ERASE_RADIUS;
		this.shapeType = Constant.ShapeType.BRUSH;
		// The background is read only here, and eraser strokes paint with it, so a later theme
		// change reaches this object only through setBackground.
		background = PaintUtility.getBackgroundColor(context);
	}

	public int getBackground() {
		return background;
	}

	public void setBackground(int background) {
		this.background = background;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getBrushRadius() {
		return brushRadius;
	}

	public void setBrushRadius(int brushRadius) {
		this.brushRadius = brushRadius;
	}

	public int getEraseRadius() {
		return eraseRadius;
	}

	public void setEraseRadius(int eraseRadius) {
		this.eraseRadius = eraseRadius;
	}

	public Constant.ShapeType getShapeType() {
		return shapeType;
	}

	public void setShapeType(Constant.ShapeType shapeType) {
		this.shapeType = shapeType;
	}
}
