/*
 * Shows a color picker: a hue ring, a round swatch in its middle showing the current color, and a
 * black-to-color-to-white strip below the ring. onCreate sizes the inner view from the display,
 * and the view works out all its geometry once in its constructor. onDraw and onTouchEvent use the
 * same origin, the ring center, placed at (viewWidth/2, viewHeight/2 − 50) of the view. Touching
 * the ring or the strip changes the swatch color, and a gesture that starts and ends on the swatch
 * reports that color to the listener and closes the dialog. Flags stored on the view carry the
 * touch state from one event to the next.
 */
package com.galnono.app.doodlemaker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class ColorPickerDialog extends Dialog {
    /**
     * Kept for onCreate, which builds the wheel view with it.
     */
    Context context;

    /**
     * 選択した色を通知するリスナー
     *
     * @see OnColorSelectedListener#onColorSelected(int)
     */
    private OnColorSelectedListener listener;
    /**
     * 初期表示の色
     */
    private int initialColor;

    /**
     * タイトル部分の文字列
     */
    private String title;

    /**
     * ピッカーでの色の選択を監視するリスナー
     */
    public interface OnColorSelectedListener {

        /**
         * 選択した色をコールバックメソッドで返します
         */
        public void onColorSelected(int color);
    }

    /**
     * リスナーパターンでの監視対象のインスタンスを渡す
     *
     * @param context 画面表示の対象となるコンテキスト
     */
    public ColorPickerDialog(Context context, int initialColor, String title, OnColorSelectedListener listener) {
        super(context);

        this.context = context;
        // リスナーとなるインスタンスをフィールドに保持
        this.listener = listener;
        // initialColor seeds both the swatch and the middle of the brightness strip when the view
        // is built in onCreate.
        this.initialColor = initialColor;
        this.title = title;
    }

    /**
     * Same dialog with the arguments in another order; it only forwards to the first constructor.
     */
    public ColorPickerDialog(Context context, String title, OnColorSelectedListener listener,
                             int initialColor) {
        this(context, initialColor, title, listener);
    }

    public String getTitle() {
        return title;
    }

    /**
     * カラーピッカービューの出力
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view gets half the display height and nine tenths of its width; a 1080 by 1920
        // display gives a view 972 wide and 960 high.
        WindowManager wm = getWindow().getWindowManager();
        int height = (int) (wm.getDefaultDisplay().getHeight() * 0.50f);
        int width = (int) (wm.getDefaultDisplay().getWidth() * 0.90f);

        // The inner view reads initialColor and listener from this dialog, so the constructor must
        // have set them before onCreate runs.
        setContentView(new ColorWheelView(context, height, width));
        setTitle(getTitle());
    }

    /**
     * カラーホイールの表示と選択している色の表示領域の2つをこのViewで管理している
     * カラーホイール上で色を指定された際に、指定された色を表示領域上に同時表示する
     */
    private class ColorWheelView extends View {

        /**
         * ホイールの中心線の半径
         */
        private float wheelRadius;

        /**
         * ホイールのタッチ判定用フラグ
         */
        private boolean wheelTouched = true;

        /**
         * 彩度領域の位置情報
         */
        private float squareLeft;
        private float squareTop;
        private float squareRight;
        private float squareBottom;

        /**
         * フィールドで保持する各情報はコンストラクタの引数で指示されたものを使う
         */
        private int viewHeight;
        private int viewWidth;

        /**
         * ホイールに表す色のグラデーション情報(7色)
         */
        private final int[] hueColors;

        /**
         * 選択色を表示する円の半径
         */
        private float colorRadius;

        {
            // An instance initializer runs before the constructor body, so the palette exists when
            // the constructor builds the sweep gradient from it. Red is both the first and the
            // last entry, so the ring closes without a seam.
            hueColors = new int[]{Color.RED, Color.MAGENTA, Color.BLUE,
                    Color.CYAN, Color.GREEN, Color.YELLOW, Color.RED};
        }

        /**
         * 彩度領域のグラデーション色
         */
        private final int[] brightnessColors;

        private Paint huePaint;
        private Paint colorPaint;
        private Paint borderPaint;
        private Paint squarePaint;

        private Shader gradientShader;

        public ColorWheelView(Context context, int height, int width) {

            super(context);
            this.viewHeight = height;
            this.viewWidth = width;

            setMinimumHeight(height);
            setMinimumWidth(width);

            // ホイールのカラーグラデーションを生成
            SweepGradient s = new SweepGradient(0, 0, hueColors, null);

            // カラーホイールのパレットとホイールの太さ
            huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The sweep is centered at (0,0); onDraw translates the canvas to the ring center
            // before drawing, so the hues go around the ring there.
            huePaint.setShader(s);
            huePaint.setStyle(Paint.Style.STROKE);
            // This stroke width of 50 is reused for the ring hit test, the swatch radius and the
            // strip position, so changing it moves all of them together.
            huePaint.setStrokeWidth(50);

            // ホイールの中心線の半径を計算
            wheelRadius = (viewWidth / 2 * 0.7f) - (huePaint.getStrokeWidth() * 0.5f);

            // With viewWidth 972, wheelRadius (set just above) is 486 × 0.7 − 25 = 315.2, the
            // ring's center line, so the ring covers 290.2 to 340.2 from the center.
            colorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // 円の色を、与えられたinitialColorに設定
            colorPaint.setColor(initialColor);
            colorPaint.setStrokeWidth(5);

            // 円の半径を設定
            colorRadius = (wheelRadius - (huePaint.getStrokeWidth()) / 2) * 0.7f;

            // For that example, colorRadius is (315.2 − 25) × 0.7 ≈ 203.1, leaving a gap between
            // the swatch and the ring's inner edge.
            borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setColor(Color.parseColor("#2d5567"));
            borderPaint.setStrokeWidth(4);

            // The strip goes black, current color, white. Its middle entry starts as initialColor
            // and is refreshed in onDraw while the ring is held.
            brightnessColors = new int[]{Color.BLACK, colorPaint.getColor(), Color.WHITE};

            squarePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            squarePaint.setStrokeWidth(5);

            // The strip is as wide as the ring's outer diameter (−340.2 to 340.2 in the example)
            // and sits below the ring, 15 pixels plus half the border paint's miter value lower,
            // 50 pixels tall. squareLeft is always −squareRight, which colorAtBrightness relies
            // on.
            squareLeft = -wheelRadius - huePaint.getStrokeWidth() * 0.5f;
            squareTop = wheelRadius + huePaint.getStrokeWidth() * 0.5f + borderPaint.getStrokeMiter() * 0.5f + 15.0f;
            squareRight = wheelRadius + huePaint.getStrokeWidth() * 0.5f;
            squareBottom = squareTop + 50f;
        }

        /**
         * 2つのチャンネル値の間を補間します
         *
         * @param c0     first channel value
         * @param c1     second channel value
         * @param ratio  0.0 ~ 1.0
         * @return       補間したチャンネル値
         */
        private int interpolateChannel(int c0, int c1, float ratio) {
            // Example: c0 0, c1 255, ratio 0.5 gives round(127.5) + 0 = 128.
            return Math.round((c1 - c0) * ratio) + c0;
        }

        /**
         * パレットから任意のインデックス位置の色を返す
         *
         * @param ratio ラジアンからホイールの「傾き」を算出したパラメータ
         */
        private int colorAtHue(int[] palette, float ratio) {
            // Ratios at or beyond the ends return the end colors, so the index arithmetic below
            // never runs past the palette.
            if (ratio <= 0) {
                return palette[0];
            }
            if (ratio >= 1) {
                return palette[palette.length - 1];
            }

            // Example: ratio 0.25 over the 7 hues gives p = 1.5, so magenta and blue are mixed
            // half and half, giving red 128, green 0, blue 255.
            float p = ratio * (palette.length - 1);
            int iBefore = (int) p;
            float ratioBetween = p - iBefore;
            int colorBefore = palette[iBefore];
            int colorAfter = palette[iBefore + 1];

            // 隣り合う2色の間を補間して色を算出
            return Color.argb(interpolateChannel(Color.alpha(colorBefore),
                            Color.alpha(colorAfter), ratioBetween),
                    interpolateChannel(Color.red(colorBefore), Color.red(colorAfter), ratioBetween),
                    interpolateChannel(Color.green(colorBefore), Color.green(colorAfter), ratioBetween),
                    interpolateChannel(Color.blue(colorBefore), Color.blue(colorAfter), ratioBetween));
        }

        /**
         * 彩度領域のタッチ判定用フラグ
         */
        private boolean squareTouched;

        /**
         * 指定座標が四角(彩度領域)内か判定
         *
         * @return 四角の表示領域内か
         */
        private boolean isInSquare(float x, float y) {
            // Edges count as inside. x and y are relative to the ring center, as worked out in
            // onTouchEvent.
            boolean xIn = x <= squareRight && x >= squareLeft;
            boolean yIn = y <= squareBottom && y >= squareTop;

            return xIn && yIn;
        }

        /**
         * 指定座標が表示色の円内か判定
         */
        private boolean isInCircle(float x, float y, float in) {
            // Both sides carry a factor of π, so this tests x² + y² < in²; a point exactly on the
            // edge is outside.
            return ((x * x) + (y * y)) * Math.PI < (in * Math.PI * in);
        }

        /**
         * 指定座標がホイール領域にあるか判定
         */
        private boolean isInRing(float x, float y, float out, float in) {
            // Strict on both bounds: only points between the inner and outer radius, not on either
            // edge, count as on the ring.
            double x2y2 = ((x * x) + (y * y)) * Math.PI;
            return (x2y2 < (out * Math.PI * out)) && (x2y2 > (in * Math.PI * in));
        }

        private int colorAtBrightness(int[] colors, float x) {
            int colorBefore;
            int colorAfter;
            float ratio;

            // Left of the center the strip mixes black into the middle color, right of it the
            // middle color into white. With squareRight 340.2, x = −170.1 gives ratio 0.5, halfway
            // from black to the middle color; x = 170.1 gives halfway to white.
            if (x < 0) {
                colorBefore = colors[0];
                colorAfter = colors[1];
                ratio = (x + squareRight) / squareRight;
            } else {
                colorBefore = colors[1];
                colorAfter = colors[2];
                ratio = x / squareRight;
            }

            return Color.argb(
                    interpolateChannel(Color.alpha(colorBefore), Color.alpha(colorAfter), ratio),
                    interpolateChannel(Color.red(colorBefore), Color.red(colorAfter), ratio),
                    interpolateChannel(Color.green(colorBefore), Color.green(colorAfter), ratio),
                    interpolateChannel(Color.blue(colorBefore), Color.blue(colorAfter), ratio));
        }

        /**
         * View再描画
         *
         * @param canvas 描画に用いるCanvasオブジェクト
         */
        @Override
        protected void onDraw(Canvas canvas) {
            // カラーホイール領域と、選択色表示領域の2つを描き込む

            // カラーホイールの中央座標へ、描画領域自体を移動する
            // 描画領域自体を移動させることで、以後はViewのデフォルト原点から正しく円を
            // 描くことができる
            canvas.translate(viewWidth / 2, ((viewHeight / 2) - 50));

            // カラーホイール領域内の表示色領域
            canvas.drawCircle(0, 0, colorRadius, colorPaint);

            // 表示色領域の色が選択されている、もしくは表示色領域のタッチ時
            if (colorTouched || brightnessTouched) {
                // setAlpha changes the paint's color, so the chosen color is saved here and
                // restored after the ring is drawn; otherwise alpha 144 would stay in the color
                // later given to the listener.
                int old = colorPaint.getColor();

                // A ring one stroke width (5) outside the swatch shows the press state: full
                // opacity while the finger is on the swatch, alpha 144 once it has slid off.
                colorPaint.setStyle(Paint.Style.STROKE);
                if (colorTouched) {
                    colorPaint.setAlpha(255);
                } else if (brightnessTouched) {
                    colorPaint.setAlpha(144);
                }

                // strokeWidth = 5のため、無条件でcolorRadius + 5の幅の線を引く
                canvas.drawCircle(0, 0, colorRadius + colorPaint.getStrokeWidth(),
                        colorPaint);
                // Back to the fill style the swatch is drawn with on the next pass.
                colorPaint.setStyle(Paint.Style.FILL);
                colorPaint.setColor(old);
            }

            // ホイール領域を描き込む
            canvas.drawOval(new RectF(-wheelRadius, -wheelRadius, wheelRadius, wheelRadius),
                    huePaint);

            // ホイール操作中は彩度領域の中央の色を更新
            if (wheelTouched) {
                // The strip's middle color follows the swatch only while the ring is held, so
                // dragging on the strip doesn't shift the gradient under the finger. wheelTouched
                // starts true, so the first draw syncs the middle entry to initialColor.
                brightnessColors[1] = colorPaint.getColor();
            }

            // 彩度領域のLinearGradientを生成
            gradientShader = new LinearGradient(squareLeft, 0, squareRight, 0,
                    brightnessColors, null, Shader.TileMode.MIRROR);
            // Rebuilt on every draw because the middle color may have changed since the last one.
            squarePaint.setShader(gradientShader);

            // 彩度領域を描き込む
            canvas.drawRect(squareLeft, squareTop, squareRight, squareBottom, squarePaint);

            // 各ラインの太さ分をLineの半分ずらした位置を基準にLineを描く
            float half = (borderPaint.getStrokeWidth() / 2);
            // Each border line lies half a stroke outside the strip, and the top and bottom lines
            // run a full stroke past both sides so the corners are closed.
            canvas.drawLine(squareLeft - half, squareTop - (2 * half), squareLeft - half,
                    squareBottom + (2 * half), borderPaint); // left
            canvas.drawLine(squareLeft - (2 * half), squareTop - half, squareRight + (2 * half),
                    squareTop - half, borderPaint); // top
            canvas.drawLine(squareRight + half, squareTop - (2 * half), squareRight + half,
                    squareBottom + (2 * half), borderPaint); // right
            canvas.drawLine(squareLeft - (2 * half), squareBottom + half, squareRight + (2 * half),
                    squareBottom + half, borderPaint); // bottom
            super.onDraw(canvas);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Plain sizes carry no mode bits, so View's default measuring treats them as
            // unspecified and falls back to the minimum sizes set in the constructor, giving
            // viewWidth by viewHeight.
            super.onMeasure(viewWidth, viewHeight);
        }

        /**
         * 表示色領域のタッチ状態フラグ
         */
        private boolean colorTouched;
        /**
         * Set after a press that began on the swatch and then slid off it; it dims the ring and is
         * cleared on release.
         */
        private boolean brightnessTouched;

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // カラー領域の中央を原点とした座標を算出
            float x = event.getX() - (viewWidth / 2);
            // The same shift as the canvas translate in onDraw, integer halving included, so x and
            // y are relative to the ring center.
            float y = (event.getY() - (viewHeight / 2)) + 50;

            // The ring band is wheelRadius ± 25, half the stroke on each side of its center line.
            boolean inWheel = isInRing(x, y,
                    wheelRadius + (huePaint.getStrokeWidth()) / 2,
                    wheelRadius - (huePaint.getStrokeWidth()) / 2);
            boolean inCircle = isInCircle(x, y, colorRadius);
            boolean inSquare = isInSquare(x, y);

            // タッチイベントの種別を判定
            switch (event.getAction()) {

                // タッチダウン時の処理
                case MotionEvent.ACTION_DOWN:
                    // Down records which area the gesture began in and then falls through to the
                    // move case, so a tap on the ring or strip already picks a color. Later moves
                    // act only while the finger stays in that starting area.
                    wheelTouched = inWheel;
                    squareTouched = inSquare;
                    colorTouched = inCircle;

                    // タッチムーブ時の処理
                case MotionEvent.ACTION_MOVE:

                    // ホイール領域のタッチムーブ時
                    if (wheelTouched && inWheel) {
                        // atan2 gives −π to π; dividing by 2π and adding 1 to negatives maps it to
                        // 0–1. A point straight below the center (y > 0) gives 0.25; straight
                        // above gives −0.25, then 0.75.
                        float angle = (float) ((float) Math.atan2(y, x) / (2 * Math.PI));
                        if (angle < 0) {
                            angle = 1.0f + angle;
                        }

                        // 色を決定
                        colorPaint.setColor(colorAtHue(hueColors, angle));
                    }
                    // 彩度領域のタッチムーブ時
                    else if (squareTouched && inSquare) {
                        colorPaint.setColor(colorAtBrightness(brightnessColors, x));
                    }

                    // カラー領域と彩度領域のalpha調整
                    if ((colorTouched && inCircle) || (brightnessTouched && inCircle)) {
                        // On the swatch after pressing it: full ring. Pressed but now off it:
                        // dimmed ring. Otherwise no ring. colorTouched is only set on down, so a
                        // gesture that began elsewhere never turns either flag on.
                        colorTouched = true;
                        brightnessTouched = false;
                    } else if (colorTouched || brightnessTouched) {
                        colorTouched = false;
                        brightnessTouched = true;
                    } else {
                        colorTouched = false;
                        brightnessTouched = false;
                    }
                    invalidate();
                    break;

                // タッチアップ時の処理
                case MotionEvent.ACTION_UP:
                    // カラー領域のタッチアップ時
                    if (colorTouched && inCircle) {
                        // The color is reported only when the gesture both began and ended on the
                        // swatch; with no listener the dialog stays open.
                        if (listener != null) {
                            listener.onColorSelected(colorPaint.getColor());
                            dismiss();
                        }
                    }
                    // フラグ初期化処理
                    if (wheelTouched) {
                        // All flags are cleared, so the next gesture starts fresh and the strip
                        // stops following the swatch until the ring is pressed again.
                        wheelTouched = false;
                    }
                    if (squareTouched) {
                        squareTouched = false;
                    }
                    if (colorTouched) {
                        colorTouched = false;
                    }
                    if (brightnessTouched) {
                        brightnessTouched = false;
                    }
                    invalidate();
                    break;
            }
            // Returning true for every action keeps the later move and up events of the gesture
            // coming to this view.
            return true;
        }
    }
}
