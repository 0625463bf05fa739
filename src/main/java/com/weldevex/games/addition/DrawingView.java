/*
 * Draws freehand strokes onto an off-screen bitmap that keeps them across redraws, and callers
 * drive it through touch_start, touch_move and touchUp. The stroke in progress is held in a path
 * that onDraw paints over the bitmap until touchUp commits it. onSizeChanged must have run with a
 * positive size, so the bitmap exists, before drawing or committing.
 */
package com.weldevex.games.addition;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import androidx.core.content.ContextCompat;

public class DrawingView extends View {
    public int width;
    public int height;
    private Bitmap v_Bitmap;
    private Canvas v_Canvas;
    private Path v_Path;
    private Paint v_BitmapPaint;
    Context context;
    private Paint v_Paint;
    private float v_X, v_Y;
    /**
     * Smallest movement in pixels, on either axis, that touch_move accepts as extending the
     * stroke.
     */
    private static final float TOUCH_TOLERANCE = 4;
    int green, blue, red;

    public DrawingView(Context c) {
        super(c);
        green = ContextCompat.getColor(c, R.color.green);
        red = ContextCompat.getColor(c, R.color.red);
        blue = ContextCompat.getColor(c, R.color.blue);
        context = c;
        v_Path = new Path();
        v_BitmapPaint = new Paint(Paint.DITHER_FLAG);

        v_Paint = new Paint();
        v_Paint.setAntiAlias(true);
        v_Paint.setDither(true);
        v_Paint.setColor(blue);
        v_Paint.setStyle(Paint.Style.STROKE);
        v_Paint.setStrokeJoin(Paint.Join.ROUND);
        v_Paint.setStrokeCap(Paint.Cap.ROUND);
        v_Paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.connect_line_stroke));

        setDrawingCacheEnabled(true);
    }

    /**
     * Wipes committed strokes by re-running onSizeChanged with the stored size, which swaps in a
     * new empty bitmap, with the drawing cache switched off around the reset.
     */
    public void clearDrawing() {
        setDrawingCacheEnabled(false);
        onSizeChanged(width, height, width, height);
        invalidate();
        setDrawingCacheEnabled(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Bitmap first, then the unfinished path on top, so the current stroke shows above
        // committed ones.
        canvas.drawBitmap(v_Bitmap, 0, 0, v_BitmapPaint);
        canvas.drawPath(v_Path, v_Paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        if (w > 0 && h > 0) {
            // fresh backing bitmap, which also wipes anything drawn before
            v_Bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            v_Canvas = new Canvas(v_Bitmap);
        }
    }

    public void setColor(int color) {
        v_Paint.setColor(color);
    }

    /**
     * Ends at the last accepted point and paints the path into the bitmap so it survives later
     * redraws, then empties the path.
     */
    public void touchUp() {
        v_Path.lineTo(v_X, v_Y);
        v_Canvas.drawPath(v_Path, v_Paint);
        v_Path.reset();
    }

    public void touch_move(float x, float y) {
        float dx = Math.abs(x - v_X);
        float dy = Math.abs(y - v_Y);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) { // ignore tiny movements
            // Example: last point (10,10) and new point (20,30) add a curve with its control at
            // (10,10), ending at the midpoint (15,20).
            v_Path.quadTo(v_X, v_Y, (x + v_X) / 2, (y + v_Y) / 2); // smooth the stroke through the midpoint
            v_X = x;
            v_Y = y;
        }
    }

    public void touch_start(float x, float y) {
        // Each new stroke starts blue again, so setColor only lasts until the next touch_start.
        v_Paint.setColor(blue);
        v_Path.reset();
        v_Path.moveTo(x, y);
        v_X = x;
        v_Y = y;
    }
}
