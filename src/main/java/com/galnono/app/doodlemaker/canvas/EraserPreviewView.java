/*
 * Paints a sample curve showing the eraser's width: a white stroke on a dark gray ground, with the
 * eraser icon at the top right. The constructor registers its own surface callbacks and builds the
 * paint from AppState, and each surface size change repaints it. setParam alters only the paint,
 * so drawPreview has to follow it.
 */
package com.galnono.app.doodlemaker.canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.galnono.app.doodlemaker.AppState;
import com.galnono.app.doodlemaker.R;

public class EraserPreviewView extends SurfaceView implements SurfaceHolder.Callback{

    private SurfaceHolder   holder;
    private Path            path;
    private Paint           paint;
    private int             centerX;
    private int             centerY;

    private void setCenter(final int x, final int y) {
        this.centerX=x;
        this.centerY=y;
    }

    public EraserPreviewView(final Context context) {
        super(context);
        holder = getHolder();
        holder.addCallback(this);
        initPaint();
    }

    /**
     * Width comes from the eraser thickness, while the mask filter still follows the pen's brush
     * type until setParam removes it.
     */
    public void initPaint() {
        path    = new Path();
        paint   = new Paint();
        paint.setStrokeWidth(AppState.state.eraserThickness);
        paint.setColor(Color.WHITE);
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

    public void drawPreview() {
        // Null while the surface is unavailable, in which case the frame is skipped.
        final Canvas canvas = holder.lockCanvas();
        if (canvas != null) {
            canvas.drawColor(Color.DKGRAY);
            path.reset();
            path.moveTo(centerX, centerY);
            // The curve spans a tenth to nine tenths of the width, with control points 120 pixels
            // above and below the middle. On a 600x200 surface it goes from (60,100) to (540,100).
            path.cubicTo(centerX*4,centerY-120,centerX*7,centerY+120,centerX*9,centerY);
            canvas.drawPath(path,paint);
            final Bitmap e = BitmapFactory.decodeResource(this.getResources(), R.drawable.canvas_eraser);
            //アイコンを右上に表示
            canvas.drawBitmap(e,centerX*10-e.getWidth(),0,null);
            getHolder().unlockCanvasAndPost(canvas);
        }
    }

    @Override public void surfaceChanged(
            final SurfaceHolder holder,final int format,final int width,final int height) {
        Log.v("penCanvas_width", String.valueOf(width));
        Log.v("penCanvas_height",String.valueOf(height));
        this.centerX = width/10;
        this.centerY = height/2;
        this.setCenter(centerX, centerY);
        drawPreview();
    }

    @Override public void surfaceCreated(final SurfaceHolder holder) {
    }

    @Override public void surfaceDestroyed(final SurfaceHolder holder) {
    }

    /**
     * Sets the given width, white and no filter, matching the unfiltered eraser stroke set up by
     * DoodleCanvasView.
     */
    public void setParam(final int width) {
        paint.setStrokeWidth(width);
        paint.setColor(Color.WHITE);
        paint.setMaskFilter(null);
    }

}
