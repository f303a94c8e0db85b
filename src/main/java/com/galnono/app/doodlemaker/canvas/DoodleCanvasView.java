/*
 * Lets the user draw with a pen, an eraser or stamps on a full-screen view, and keeps undo and
 * redo history as bitmap snapshots. Touch events build a smoothed Path. On release, pushSnapshot
 * renders the view into its drawing cache, where onDraw lays the stroke or stamp over the newest
 * snapshot, and that image becomes the newest history entry. Snapshots skip the background fill,
 * which onDraw paints beneath them. Settings live in the shared AppState and persist in the
 * "drawStatus" preferences. saveImage writes the view as a JPEG, and showSaveDialog then has the
 * media scanner index it.
 */
package com.galnono.app.doodlemaker.canvas;

import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.galnono.app.doodlemaker.AppState;
import com.galnono.app.doodlemaker.FunctionListener;
import com.galnono.app.doodlemaker.PaintPlayActivity;
import com.galnono.app.doodlemaker.dialogs.MessageDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

public class DoodleCanvasView extends ImageView implements FunctionListener{

    //再描画要求フラグ
    private int    refreshPending;
    /**
     * Set by undo and redo so that the next onDraw shows currentBitmap alone. onDraw clears it
     * after one use.
     */
    private boolean restoring;       //復元操作（アンド・ドゥ）
    //キャンバス消去中フラグ
    private int            clearing;
    private PaintPlayActivity activity;

    //タッチリスナーのフラグ・メンバ
    private int              touchDownX;
    private int              touchDownY;
    private float            lastX;
    private float            lastY;

    //フィルタ適用クラス変数
    private MaskFilter       embossFilter;
    private MaskFilter       blurFilter;

    /**
     * This field is static, so it is shared by every instance and replaced by each init. It paints
     * onto canvasBitmap, while the on-screen picture comes from the history snapshots.
     */
    public    static Canvas  drawCanvas = null;
    //描画コンテキストコレクション（Undo機能用）
    private Bitmap           currentBitmap;
    /**
     * Oldest entry first. undo always leaves at least one entry, and pushSnapshot keeps at most
     * maxHistory entries by dropping the oldest.
     */
    private LinkedList<Bitmap> undoStack = new LinkedList<>();
    /**
     * Holds the entries popped by undo, newest last. Any new snapshot empties it.
     */
    private LinkedList<Bitmap> redoStack = new LinkedList<>();
    /**
     * Makes the first touch store the untouched view as the base history state before anything is
     * drawn.
     */
    private boolean          firstTouch = true;
    /**
     * True while the drawing cache is being built for history or for clearCanvas. It tells onDraw
     * to skip the background fill.
     */
    private boolean          snapshotting;
    private boolean          strokeEnded;
    /**
     * Set by clearCanvas so that onDraw does not draw the last stamp preview again on the cleared
     * view. The next touchDown lifts it.
     */
    private boolean          suppressStamp;
    private final           int maxHistory = 8;       // 履歴の最大数
    private Bitmap           canvasBitmap = null;

    private Paint              paint;
    private int                      penColor;
    private int                      backgroundColor;
    private Path               path;
    private Paint              bitmapPaint;
    /**
     * Decoded by onDraw in STAMP mode, then placed on drawCanvas and recycled by touchUp.
     */
    private Bitmap             stampBitmap;
    private int                stampX;
    private int                stampY;
    private SharedPreferences.Editor prefsEditor;
    private File                     saveDir;
    private String                   picturePath;


    // コンストラクタ
    public DoodleCanvasView(final Context context) { this(context, null); }

    public DoodleCanvasView(final Context context, final AttributeSet attr) {
        super(context, attr);
        // The cast means this view can only be created with a PaintPlayActivity as its context;
        // any other context throws ClassCastException.
        activity = (PaintPlayActivity) context;
        init();
    }

    private void touchDown(final float x, final float y) {
        suppressStamp = false;
        // Snapshotting here, before the path has any content, records the starting picture, which
        // later undos return to.
        if (firstTouch) {
            snapshotting = true;
            pushSnapshot();
            firstTouch   = false;
            snapshotting = false;
        }
        // onDraw checks this flag both for the touch overlay and for the stamp preview, which only
        // shows while the flag is false.
        AppState.state.touching = false;
        path.reset();
        // Starting one pixel up and to the left lets a tap without movement still draw. For a tap
        // at (50,50), touchUp's lineTo draws from (49,49) to (50,50), and the round cap shows it
        // as a dot.
        path.moveTo(x - 1, y - 1);
        lastX = x;
        lastY = y;

        //スタンプ用変数.
        touchDownX = (int)lastX;
        touchDownY = (int)lastY;
    }

    /** タッチ随時動作メソッド*/
    private void touchMove(final float x, final float y) {
        final float   dx      = Math.abs(x - lastX);
        final float   dy      = Math.abs(y - lastY);

        // Moves under 4 pixels on both axes are dropped, and lastX/lastY stay at the last accepted
        // point. Each accepted point is the control of a quadratic curve that ends halfway to the
        // new point. Going from (100,100) to (110,104), the curve ends at (105,102), which smooths
        // the line.
        if ((dx >= 4) || (dy >= 4)) {
            path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            lastX = x;
            lastY = y;
        }
    }

    //タッチ終了時挙動
    private void touchUp() {
        // The snapshot is taken once the stroke's last piece is on the path and before the path is
        // reset, so onDraw, run for the drawing cache, renders the whole stroke into history.
        path.lineTo(lastX, lastY);
        snapshotting = true;
        pushSnapshot();
        snapshotting = false;
        strokeEnded  = true;
        // In STAMP mode, the bitmap decoded by the last onDraw, which the snapshot above already
        // rendered, is placed on drawCanvas and freed. Other modes stroke the path there with the
        // current paint, including the eraser's CLEAR xfermode.
        if ("STAMP".equals(AppState.state.toolMode) && (stampBitmap != null)) {
            drawCanvas.drawBitmap(stampBitmap, stampX, stampY, null);
            stampBitmap.recycle();
            stampBitmap = null;
        } else {
            drawCanvas.drawPath(path, paint);
        }
        // Emptying the path after the snapshot keeps later redraws from drawing this stroke again
        // on top of history.
        path.reset();
    }

    private boolean isSdCardMounted() {
        // Returns true only when external storage reports MEDIA_MOUNTED; read-only or absent
        // storage returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    // コールバックの実装
    @Override public void updateToolButtons() { activity.updateToolButtons(); }

    /**
     * Persists the eraser width, then switches the shared paint to CLEAR, which makes pixels under
     * the stroke transparent instead of painting a color.
     */
    @Override public void applyEraserSettings() {
        prefsEditor.putInt("eraserThickness", AppState.state.eraserThickness);
        prefsEditor.apply();
        paint.setStrokeWidth(AppState.state.eraserThickness);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint.setMaskFilter(null);
    }

    /** 保存画像を共有する */
    @Override public void sharePicture() {

        // The share waits for the media scan because the scan callback supplies the content URI
        // placed in EXTRA_STREAM. The file shared is AppState.picturePath, which saveImage sets
        // for new pictures.
        final String[] strPath = { AppState.state.picturePath };
        final String[] strMimeType = { "image/jpeg" };
        //保存された画像をスキャンしてメディアデータベースに追加
        MediaScannerConnection.scanFile(
                activity,
                strPath,
                strMimeType,
                new MediaScannerConnection.OnScanCompletedListener() {
                    // Callback method
                    public void onScanCompleted(final String strPath, final Uri uri) {
                        Log.d("MediaScannerConnection","-> uri=" + uri);
                        final Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setType("image/jpeg");
                        intent.putExtra(Intent.EXTRA_TEXT,AppState.state.twitterSharePaintMessage);
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        try {
                            activity.startActivity(intent);
                        } catch(final ActivityNotFoundException e) {
                            // The scanner answers on a thread of its own, so the toast goes to the UI thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override public void run() {
                                    Toast.makeText(activity, AppState.state.openExAppAlert, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                }
        );
    }

    //Canvasのブラシの描写属性を変更.
    @Override public void setBrush(final String brushType) {
        // ステータス保存
        prefsEditor.putInt("penColor", AppState.state.penColor);
        prefsEditor.putInt("penThickness", AppState.state.penThickness);
        prefsEditor.putInt("opacity", AppState.state.opacity);
        // apply() writes in the background. init reads these keys back on the next start.
        prefsEditor.apply();

        //パラメータ更新
        paint.setStrokeWidth(AppState.state.penThickness);
        paint.setColor(AppState.state.penColor);
        // Alpha is set after color because setColor replaces the alpha with the color's own.
        paint.setAlpha(AppState.state.opacity);

        AppState.state.brushType = brushType;

        // The chosen filter is also stored in AppState, where applyPenSettings and the preview
        // views read it. A brush type other than these three leaves the paint's filter as it was.
        if ("NORMAL".equals(brushType)) {
            paint.setMaskFilter(null);
            AppState.state.maskFilter = null;
        }
        else if ("EMBOSS".equals(brushType)) {
            paint.setMaskFilter(embossFilter);
            AppState.state.maskFilter = embossFilter;
        }
        else if ("BLUR".equals(brushType)) {
            paint.setMaskFilter(blurFilter);
            AppState.state.maskFilter = blurFilter;
        }
        // In eraser mode the width and filter are overridden, so the eraser stays unfiltered at
        // its own thickness. Any CLEAR xfermode set by applyEraserSettings stays in place.
        if ("ERASER".equals(AppState.state.toolMode)) {
            paint.setStrokeWidth(AppState.state.eraserThickness);
            paint.setMaskFilter(null);
        }
    }

    //初期化メソッド
    public void init() {
        AppState.state.modified = true;
        // 描画エリアの初期化
        path = new Path();
        // エンボス・フィルター
        embossFilter = new EmbossMaskFilter(new float[] {1, 1, 1}, .4f, 6, 3.5f);
        // ブラー・フィルター
        final float radius=8;
        blurFilter = new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL);
        //履歴ビットマップ描画用ペイント
        bitmapPaint     = new Paint(Paint.DITHER_FLAG);

        // Tool, brush and background are reset on every init. Pen color, pen and eraser thickness,
        // and opacity are reloaded from "drawStatus", with red, 20, 20 and 255 as defaults.
        AppState.state.toolMode                = "PEN";
        AppState.state.brushType           = "NORMAL";
        AppState.state.backgroundColor     = Color.WHITE;
        backgroundColor                    = AppState.state.backgroundColor;
        final SharedPreferences prefs = activity.getSharedPreferences("drawStatus", Context.MODE_PRIVATE);
        prefsEditor                           = prefs.edit();
        AppState.state.penColor            = prefs.getInt("penColor", Color.RED);
        AppState.state.penThickness        = prefs.getInt("penThickness", 20);
        AppState.state.eraserThickness     = prefs.getInt("eraserThickness", 20);
        AppState.state.opacity             = prefs.getInt("opacity", 255);
        penColor                           = AppState.state.penColor;
        // Only color and width reach the paint here. The stored opacity is applied later by
        // setBrush or applyPenSettings.
        paint                              = new Paint();
        // 初期化
        paint.setColor(penColor);
        paint.setStrokeWidth(AppState.state.penThickness);
        paint.setStrokeCap(Paint.Cap.ROUND);       //パス終端を丸く
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStyle(Paint.Style.STROKE);          //線として描画
        paint.setDither(true);
        paint.setAntiAlias(true);                  //アンチエイリアス

        final Display    display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Sized to the whole display rather than to this view. createBitmap with a config gives a
        // mutable bitmap, which drawCanvas needs in order to paint on it.
        canvasBitmap = Bitmap.createBitmap(display.getWidth(),display.getHeight(), Bitmap.Config.ARGB_8888);
        drawCanvas = new Canvas(canvasBitmap);
    }

    public void undo() {
        // At least two entries are needed, because the one left afterwards is the state shown.
        // With undo [A,B,C], C moves to redo, B becomes currentBitmap and undo holds [A,B].
        if (undoStack.size()>1) {
            restoring      = true;
            redoStack.add(undoStack.getLast());
            undoStack.remove(undoStack.size() - 1);
            currentBitmap  = undoStack.get(undoStack.size() - 1);
            invalidate();
        }
    }

    public void redo() {
        if (redoStack.size()>0) {
            restoring          = true;
            // The newest redo entry returns to the end of undo and is shown. With redo [C] after
            // the example in undo, undo becomes [A,B,C] again.
            undoStack.add(redoStack.getLast());
            currentBitmap      = redoStack.getLast();
            redoStack.removeLast();
            invalidate();
        }
    }

    /**
     * Writes the view's drawing cache as a JPEG under DoodleMaker on external storage. Failing to
     * create the folder is ignored here and surfaces when the file is opened. Runs off the UI
     * thread, so a failure is returned as the text for SaveTask's toast; null once written.
     */
    public String saveImage() {
        if (!isSdCardMounted()) {
            return "Can't mount SDCARD";
        } else {
            saveDir = new File(Environment.getExternalStorageDirectory().getPath()+"/DoodleMaker/");
            try {
                if (!saveDir.exists()) {
                    saveDir.mkdir();
                }
            } catch (final SecurityException e) { }
            // An edited picture keeps its path. Its media entry and file are deleted first, and
            // the JPEG is then written under the same name.
            if (AppState.state.exportFlag) {       //既存キャンバスを編集する場合.
                picturePath     = AppState.state.picturePath;
                // Splitting at the last '/' turns /x/DoodleMaker/IMG_1.jpg into the name IMG_1.jpg
                // and the directory /x/DoodleMaker.
                final int    pt = picturePath.lastIndexOf('/');
                Log.d("pt", String.valueOf(pt));
                AppState.state.pictureName      = picturePath.substring(pt+1);
                AppState.state.pictureDir       = picturePath.substring(0,pt);
                // アップデートならオリジナルファイルを一度削除してから保存
                final File           file = new File(picturePath);
                if (file.exists()) {
                    final String[]       projection = new String[] {
                            MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA
                    };
                    final String         where      = MediaStore.Images.Media.DATA+" = ?" ;
                    final String[]       selection  = { picturePath };
                    // The media store is searched on its DATA column for this exact path, and only
                    // the first match is deleted.
                    final Cursor cursor = activity.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, where, selection, null);
                    final int    number = cursor.getCount();
                    // ファイルが存在してもメディア数が0の場合処理スキップ
                    if (number != 0) {
                        cursor.moveToFirst();
                        final Uri.Builder baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon();
                        final int    columnID = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                        final Uri     deleteUri = ContentUris.appendId(baseUri, cursor.getLong(columnID)).build();
                        activity.getContentResolver().delete(deleteUri, null, null);
                    }
                    file.delete();
                }
            }else{
                //画像ファイル名の作成
                final String         timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                // New pictures are named IMG_ plus a 14-digit local timestamp, so two saves in the
                // same second resolve to the same path.
                picturePath    = Environment.getExternalStorageDirectory().getPath()
                        +"/DoodleMaker/"
                        +"IMG_"
                        +timeStamp
                        +".jpg";
                final int    pt = picturePath.lastIndexOf('/');
                Log.d("pt", String.valueOf(pt));
                AppState.state.pictureDir       = picturePath.substring(0,pt);
                AppState.state.picturePath      = picturePath;
                Log.d("picturePath", picturePath);
                AppState.state.pictureName      = "IMG_"+timeStamp+".jpg";
            }
            try {
                final FileOutputStream fos  = new FileOutputStream(picturePath);
                // Clearing the flag makes onDraw paint the background into the cache. JPEG has no
                // alpha channel, so this fill gives the exported picture its background.
                snapshotting    = false;
                this.setDrawingCacheEnabled(true);
                // The copy is taken before the cache is disabled, since disabling the cache
                // destroys it.
                final Bitmap bm = Bitmap.createBitmap(this.getDrawingCache());
                this.setDrawingCacheEnabled(false);
                //２つめの引数に画質(1-100)
                bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            }catch (final Exception e) {
                e.printStackTrace();
                // Any failure while opening, compressing or closing the stream returns this text.
                return "ERROR";
            }
        }
        return null;
    }

    /**
     * Shows the saved message with this view as callback, has the media scanner index picturePath,
     * and marks the drawing unmodified. It relies on saveImage having set picturePath.
     */
    public void showSaveDialog() {
        //保存後のダイアログ表示
        final MessageDialog dialog = MessageDialog.newInstance(AppState.state.saveDialogSaved,3);
        dialog.setListener(activity);
        dialog.setCallback(this);
        dialog.show(activity.getSupportFragmentManager(), "checked_dialog");
        final String[] strPath = { picturePath };
        final String[] strMimeType = { "image/jpeg" };
        //保存された画像をスキャンしてメディアデータベースに追加
        MediaScannerConnection.scanFile(
                activity,
                strPath,
                strMimeType,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(final String path, final Uri uri) {
                        Log.d("MediaScannerConnection","-> uri=" + uri);
                    }
                }
        );
        AppState.state.modified = false;
    }

    //ペンモードのときペンの描画設定を反映して色を保存する
    public void applyPenSettings() {
        // Only in PEN mode. Clearing the xfermode undoes the CLEAR mode set by applyEraserSettings.
        if ("PEN".equals(AppState.state.toolMode)){
            paint.setXfermode(null);
            paint.setStrokeWidth(AppState.state.penThickness);
            paint.setMaskFilter(AppState.state.maskFilter);
            paint.setColor(AppState.state.penColor);
            paint.setAlpha(AppState.state.opacity);
            // Only the color is persisted here; setBrush saves thickness and opacity.
            prefsEditor.putInt("penColor", AppState.state.penColor);
            prefsEditor.apply();
        }
    }

    /**
     * For a background color change: onDraw fills the new color and then draws the newest snapshot
     * over it. refreshPending drops back to 0 only once a snapshot exists.
     */
    public void    requestRedraw() {
        refreshPending          = 1;
        backgroundColor         = AppState.state.backgroundColor;
        AppState.state.modified = true;
        invalidate();
    }

    public void clearCanvas() {
        // The order matters. With clearing set and currentBitmap null, the cache render inside
        // pushSnapshot skips the previous snapshot and clears to transparent. The empty view thus
        // becomes a history entry that undo can step back from.
        clearing        = 1;
        snapshotting    = true;
        drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        AppState.state.backgroundColor = Color.WHITE;
        backgroundColor        = AppState.state.backgroundColor;
        currentBitmap          = null;
        invalidate();
        suppressStamp          = true;
        pushSnapshot();
        clearing               = 0;
        snapshotting           = false;
    }

    /**
     * Building the drawing cache runs onDraw with the current flags. The rendered view becomes the
     * newest history entry.
     */
    public void pushSnapshot() {
        this.setDrawingCacheEnabled(true);
        currentBitmap     = Bitmap.createBitmap(this.getDrawingCache());
        this.setDrawingCacheEnabled(false);
        // A new state ends what could be redone.
        redoStack.clear();
        undoStack.add(currentBitmap);
        // A ninth entry drops the oldest, so undo can step back at most seven times.
        if (undoStack.size() > maxHistory) {
            undoStack.remove(0);
        }
    }

    /**
     * Releases the canvas, current and stamp bitmaps and empties the undo list. currentBitmap is
     * also an undo entry, so that image is recycled too.
     */
    public void releaseBitmaps() {
        undoStack.clear();
        if(canvasBitmap != null) {
            canvasBitmap.recycle();
            canvasBitmap = null;
        }
        if (currentBitmap != null) {
            currentBitmap.recycle();
            currentBitmap     = null;
            this.destroyDrawingCache();
        }
        if (stampBitmap != null) {
            stampBitmap.recycle();
            stampBitmap       = null;
        }
    }

    /** 値の設定に応じた画面描画.*/
    @Override public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // Skipping the fill keeps history images free of the background, so requestRedraw can
        // change the color under existing strokes.
        if (!snapshotting) {
            canvas.drawColor(backgroundColor);
        }

        // Runs only while AppState reports a touch in progress, drawing the live path over the
        // newest snapshot.
        if ((AppState.state.touching) && (undoStack.size() > 0)) {
            canvas.drawBitmap(undoStack.getLast(), 0, 0, bitmapPaint);
            canvas.drawPath(path, paint);
        }

        // undo and redo show their chosen snapshot alone, without the path or stamp, and the flag
        // then drops.
        if (restoring) {
            canvas.drawBitmap(currentBitmap, 0, 0, null);
            restoring = false;
        } else {
            // currentBitmap only gates this step; the image drawn is the newest undo entry.
            // clearCanvas nulls currentBitmap so that a clear does not draw the old picture.
            if (currentBitmap != null) {
                canvas.drawBitmap(undoStack.getLast(), 0, 0, null);
            }
            // CLEAR wipes everything drawn above, so the snapshot taken during clearCanvas is
            // empty.
            if (clearing == 1) {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            } else if (refreshPending == 1) {
                if (undoStack.size() > 0) {
                    canvas.drawBitmap(undoStack.getLast(), 0, 0, bitmapPaint);
                    refreshPending = 0;
                }
            } else if ("STAMP".equals(AppState.state.toolMode) && !AppState.state.touching) {
                // Decoded on every pass in STAMP mode and centered on the touch-down point. A
                // 64x64 stamp touched at (200,300) goes to (168,268).
                stampBitmap = BitmapFactory.decodeResource(getResources(),AppState.state.stampResId);
                //タッチした座標を押印の中心とする
                stampX = touchDownX-(stampBitmap.getWidth()/2);
                stampY = touchDownY-(stampBitmap.getHeight()/2);
                if (!suppressStamp) {
                    canvas.drawBitmap(stampBitmap, stampX, stampY, null);
                }
            } else if ("PEN".equals(AppState.state.toolMode) || "ERASER".equals(AppState.state.toolMode)) {
                // Draws the stroke in progress. In eraser mode the CLEAR xfermode wipes the pixels
                // under it.
                canvas.drawPath(path, paint);
            }
        }
    }

    @Override public boolean onTouchEvent(final MotionEvent event) {

        Log.v("Mode",AppState.state.toolMode);

        final float x = event.getX();
        final float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDown(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                touchMove(x, y);
                // In STAMP mode, moves and the release do not redraw. The stamp stays at its
                // touch-down spot, and touchUp commits it.
                if (!"STAMP".equals(AppState.state.toolMode)) {
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                touchUp();
                AppState.state.modified = true;
                if (!"STAMP".equals(AppState.state.toolMode)) {
                    invalidate();
                }
                break;
            default:
                break;
        }
        // Returning true for every event keeps the down, move and up events coming to this view.
        return true;
    }
}
