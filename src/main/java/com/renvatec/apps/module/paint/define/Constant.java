/*
 * Tool kinds, and the starting brush and eraser stroke widths.
 */
package com.renvatec.apps.module.paint.define;

public interface Constant {

	public enum ShapeType {
		BRUSH, ERASER, OVAL, RECTANGLE
	}

	public static final int BRUSH_RADIUS = 10;
	public static final int ERASE_RADIUS = 10;
}
