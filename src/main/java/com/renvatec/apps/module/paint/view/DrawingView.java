/*
 * Touch drawing surface that records each stroke or shape as a Drawable. On every onDraw it paints
 * the whole list onto an offscreen bitmap and copies that bitmap to the screen. At touch-down the
 * tool and widths are read from its PaintParam. Brush and eraser build a smoothed Path, while oval
 * and rectangle stretch a ShapeDrawable from the touch-down point to the finger. A photo path set
 * before the first draw is loaded once, as a drawable that fills the canvas.
 */
package com.renvatec.apps.module.paint.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.PathShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import com.renvatec.apps.module.paint.data.PaintParam;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DrawingView extends View implements View.OnTouchListener {

	/**
	 * The bitmap and its canvas are created together on the first onDraw after construction or
	 * clear, sized to the canvas being drawn.
	 */
	private Canvas currentCanvas;
	private Bitmap bitmap;

	/**
	 * Kept in drawing order, so the first entry ends up lowest; isDrawer reports whether the list
	 * has any entries.
	 */
	private ArrayList<Drawable> visibleDrawables = new ArrayList<Drawable>();

	private float x;
	private float y;
	private float startX;
	private float startY;
	private Shape currentShape = new OvalShape();
	private ShapeDrawable currentDrawable = new ShapeDrawable(currentShape);
	private Path currentPath;
	private float prevX;
	private float prevY;

	private int canvasWidth;
	private int canvasHeight;

	private String photoPath = "";
	/**
	 * Stops the photo from being added again on later draws. clear does not reset it, so the photo
	 * is not restored after a clear.
	 */
	private boolean isInitFirst = false;
	private PaintParam paintParam;

	public DrawingView(Context context) {
		super(context);
		paintParam = new PaintParam(context);
		setOnTouchListener(this);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	public PaintParam getPaintParam() {
		return paintParam;
	}

	/**
	 * The bitmap is never wiped between frames: each frame draws every entry again on top of the
	 * old pixels, and eraser strokes cover them with the background colour.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap == null) {
			canvasWidth = canvas.getWidth();
			canvasHeight = canvas.getHeight();
			bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
			currentCanvas = new Canvas(bitmap);
			currentCanvas.drawColor(paintParam.getBackground());
		}

		if (!isInitFirst) {
			isInitFirst = true;
			// The path is read only on the first draw, so setPhotoPath must come before it; a
			// later path is ignored.
			if (photoPath != null && !photoPath.isEmpty()) {
				addPhoto(photoPath);
			}
		}

		for (int i = 0; i < visibleDrawables.size(); i++) {
			visibleDrawables.get(i).draw(currentCanvas);
		}
		canvas.drawBitmap(bitmap, 0, 0, null);
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	private void addPhoto(String photoPath) {
		Drawable d = Drawable.createFromPath(photoPath);
		if (d == null) {
			return;
		}
		// canvasWidth and canvasHeight are set earlier in the same first onDraw, so the photo is
		// stretched to the full canvas.
		d.setBounds(0, 0, getCanvasWidth(), getCanvasHeight());
		getVisibleDrawables().add(d);
		invalidate();
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public boolean isDrawer() {
		return visibleDrawables.size() > 0 ? true : false;
	}

	/**
	 * With the bitmap dropped, the next onDraw creates a fresh one filled with the background
	 * colour.
	 */
	public void clear() {
		visibleDrawables.clear();
		bitmap = null;
		invalidate();
	}

	public int getCanvasWidth() {
		return canvasWidth;
	}

	public int getCanvasHeight() {
		return canvasHeight;
	}

	public ArrayList<Drawable> getVisibleDrawables() {
		return visibleDrawables;
	}

	/* OnTouch */
	public boolean onTouch(View v, MotionEvent event) {
		// Always returns true so the view keeps receiving the move and up events of the gesture.
		x = event.getX();
		y = event.getY();
		switch (paintParam.getShapeType()) {
		case BRUSH:
			handlePath(event, x, y, false);
			break;
		case ERASER:
			handlePath(event, x, y, true);
			break;
		case OVAL:
		case RECTANGLE:
			handleShape(event, x, y);
			break;
		default:
			break;
		}
		return true;
	}

	/* Private */
	private void setCurrentShape() {
		// Runs at touch-down to start a fresh drawable for the active tool; later events in the
		// gesture extend that same drawable.
		switch (paintParam.getShapeType()) {
		case BRUSH:
			setPath(false);
			break;
		case ERASER:
			setPath(true);
			break;
		case OVAL:
			currentShape = new OvalShape();
			currentDrawable = new ShapeDrawable(currentShape);
			break;
		case RECTANGLE:
			currentShape = new RectShape();
			currentDrawable = new ShapeDrawable(currentShape);
			break;
		}
	}

	/**
	 * The path shape uses the canvas size as its standard size and is bounded to that same size,
	 * so path coordinates map one to one onto view pixels. For the eraser, width and colour are
	 * overridden after the brush setup.
	 */
	private void setPath(boolean erase) {
		currentPath = new Path();
		currentShape = new PathShape(currentPath, canvasWidth, canvasHeight);
		currentDrawable = new ShapeDrawable(currentShape);
		currentDrawable.setBounds(0, 0, canvasWidth, canvasHeight);
		Paint curr = currentDrawable.getPaint();
		curr.setColor(paintParam.getColor());
		curr.setStyle(Paint.Style.STROKE);
		curr.setStrokeWidth(paintParam.getBrushRadius());
		curr.setStrokeJoin(Paint.Join.ROUND);
		curr.setStrokeCap(Paint.Cap.ROUND);
		curr.setAntiAlias(true);
		curr.setDither(true);
		if (erase) {
			curr.setStrokeWidth(paintParam.getEraseRadius());
			curr.setColor(paintParam.getBackground());
		}
	}

	private void handlePath(MotionEvent event, float x, float y, boolean erase) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setCurrentShape();
			visibleDrawables.add(currentDrawable);
			currentPath.moveTo(x, y);
			prevX = x;
			prevY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_MOVE:
			// Intermediate points batched into this event are replayed first, so fast strokes keep
			// their shape.
			final int historySize = event.getHistorySize();
			for (int i = 0; i < historySize; i++) {
				float histX = event.getHistoricalX(i);
				float histY = event.getHistoricalY(i);
				// Each segment curves through the previous point and ends at the midpoint toward
				// the next point. For example, with previous point (10,0) and next point (20,10)
				// it ends at (15,5), which rounds corners.
				currentPath.quadTo(prevX, prevY, (prevX + histX) / 2,
						(prevY + histY) / 2);
				prevX = histX;
				prevY = histY;
			}
			currentPath.quadTo(prevX, prevY, (prevX + x) / 2, (prevY + y) / 2);
			prevX = x;
			prevY = y;
			invalidate();
			if (erase && event.getAction() == MotionEvent.ACTION_UP) {
			}
			break;
		}
	}

	/**
	 * The drawable is added at touch-down, and its bounds follow the finger on every event, so the
	 * shape stretches live.
	 */
	private void handleShape(MotionEvent event, float x, float y) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			setCurrentShape();
			visibleDrawables.add(currentDrawable);
			startX = x;
			startY = y;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_MOVE) {
			setBounds((int) startX, (int) startY, (int) x, (int) y);
			// The colour is read from PaintParam on each event, not fixed at touch-down.
			currentDrawable.getPaint().setColor(paintParam.getColor());
			invalidate();
		}
	}

	/**
	 * Orders the corners so that dragging up or left still gives positive extents. For example, a
	 * start of (50,80) and an end of (20,30) give bounds 20,30,50,80.
	 */
	private void setBounds(int x1, int y1, int x2, int y2) {
		currentDrawable.setBounds(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2));
	}

}
