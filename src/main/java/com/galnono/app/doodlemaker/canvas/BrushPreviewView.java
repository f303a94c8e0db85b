/*
 * Paints a sample curve that shows what a stroke with the current pen settings looks like. The
 * constructor registers the view for its own surface callbacks and builds the paint from AppState,
 * and every surface size change recomputes the anchor point and repaints. applyStroke changes only
 * the paint, so drawPreview must be called afterwards for the change to show.
 */
package com.galnono.app.doodlemaker.canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.galnono.app.doodlemaker.AppState;
import com.galnono.app.doodlemaker.R;

public class BrushPreviewView extends SurfaceView implements SurfaceHolder.Callback{

    private SurfaceHolder holder;
    private Path path;
    private Paint paint;

    private int centerX;
    private int centerY;

    private void setCenter(final int x, final int y) {
        this.centerX=x;
        this.centerY=y;
    }

    public BrushPreviewView(final Context context) {
        super(context);
        holder = getHolder();
        holder.addCallback(this);
        initPaint();
    }

    /**
     * setAlpha has to follow setColor, because setColor replaces the alpha with the color's own
     * and the stored opacity would be lost. Brush types other than "NORMAL" take whatever mask
     * filter AppState holds.
     */
    public void initPaint() {
        path    = new Path();
        paint   = new Paint();
        paint.setStrokeWidth(AppState.state.penThickness);
        paint.setColor(AppState.state.penColor);
        paint.setAlpha(AppState.state.opacity);
        if ("NORMAL".equals(AppState.state.brushType)) {
            paint.setMaskFilter(null);
        } else {
            paint.setMaskFilter(AppState.state.maskFilter);
        }
        paint.setStrokeCap(Paint.Cap.ROUND);       //パス終端を丸く
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStyle(Paint.Style.STROKE);        //線として描画
        paint.setDither(true);
        paint.setAntiAlias(true);                  //アンチエイリアス
    }

    /**
     * Alpha is set after color here for the same reason as in initPaint. A null filter gives a
     * plain stroke.
     */
    public void applyStroke(final int width,final int opacity,final MaskFilter filter) {
        paint.setStrokeWidth(width);
        paint.setColor(AppState.state.penColor);
        paint.setAlpha(opacity);
        paint.setMaskFilter(filter);
    }

    public void drawPreview() {
        // lockCanvas returns null while no surface is available, and then nothing is drawn or
        // unlocked.
        final Canvas canvas = holder.lockCanvas();
        if (canvas != null) {
            canvas.drawColor(Color.WHITE);
            path.reset();
            path.moveTo(centerX, centerY);
            // On a 1000x300 surface the curve runs from (100,150) to (900,150), with control
            // points at (400,30) and (700,270), which makes an S shape across the middle.
            path.cubicTo(centerX*4,centerY-120,centerX*7,centerY+120,centerX*9,centerY);
            canvas.drawPath(path,paint);
            final Bitmap b = BitmapFactory.decodeResource(this.getResources(), R.drawable.canvas_brush);
            //アイコンを右上に表示
            canvas.drawBitmap(b, centerX * 10 - b.getWidth(), 0, null);
            getHolder().unlockCanvasAndPost(canvas);
        }
    }

    @Override public void surfaceChanged(
            final SurfaceHolder holder,final int format,final int width,final int height) {
        Log.v("penCanvas_width", String.valueOf(width));
        Log.v("penCanvas_height",String.valueOf(height));
        // Taking a tenth of the width lets the curve span from one tenth to nine tenths. Ten
        // tenths, used for the icon's right edge, is the width rounded down to a multiple of ten.
        this.centerX = width/10;
        this.centerY = height/2;
        this.setCenter(centerX, centerY);
        drawPreview();
    }

    @Override public void surfaceCreated(final SurfaceHolder holder) {
    }

    @Override public void surfaceDestroyed(final SurfaceHolder holder) {
    }


}
