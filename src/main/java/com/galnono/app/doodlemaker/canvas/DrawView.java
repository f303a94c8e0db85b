/*
 * Holds a doodle drawn over a background picture: touches become pen, eraser or stamp strokes, the
 * view keeps undo and redo history, and the result can be written to a JPEG on external storage.
 * initialize reads pen settings from preferences and AppState, sizes the bitmaps to the display,
 * and places the picture in a band below the menu icon, with black borders above and below.
 * Touches run startStroke, continueStroke and endStroke, and each finished stroke is captured from
 * the drawing cache into the history. onDraw paints the background, the latest history image and
 * the live path or stamp. Much of the state is shared through static AppState fields.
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
import android.graphics.ColorMatrixColorFilter;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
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

import com.galnono.app.doodlemaker.FunctionListener;
import com.galnono.app.doodlemaker.AppState;
import com.galnono.app.doodlemaker.PictureDrawActivity;
import com.galnono.app.doodlemaker.R;
import com.galnono.app.doodlemaker.dialogs.MessageDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

public class DrawView extends ImageView implements FunctionListener
{
    //canvas
    private Bitmap canvasBitmap = null;
    private Bitmap backgroundBitmap;
    private Bitmap stampBitmap;
    /**
     * Touch-down position, cast to whole pixels; onDraw centres a stamp on it.
     */
    private int touchX, touchY;
    
	//drawing path
    private Path path;
    /**
     * Last accepted point of the current path; continueStroke moves it only once the finger has
     * travelled 4 pixels on an axis.
     */
    private float lastX, lastY;			//save point for brush overlapping
    
	//drawing and canvas paint
    private Paint strokePaint = new Paint(); //draw path paint

    private static File saveFolder;
    private Paint auxPaint;

    private MaskFilter embossFilter;		//effect filters
    private MaskFilter blurFilter;
    private Paint filterPaint;
    private Paint borderPaint;
    
    private Paint bitmapPaint;
    private int colorFilterAlpha;
    private boolean colorFilterActive;
    
    /**
     * Y at which the background picture is drawn and from which saveToFile crops; it stays 0 when
     * the picture does not fit below the icon.
     */
    private int topOffset = 0;				//border of picture
    private Rect topRect, bottomRect;		//rect for top and bottom border
    
    //preferences
    private SharedPreferences.Editor prefsEditor;
    
    public static Canvas drawCanvas = null;
    
    /**
     * While capturing is true, onDraw skips the background, so a drawing-cache capture taken for
     * history holds only strokes, stamps and borders. firstTouch makes the first stroke push a
     * blank starting state so that it can be undone. stampHidden stops onDraw from drawing a stamp
     * after an erase.
     */
    private boolean showSnapshot, firstTouch, capturing, strokeDone, stampHidden;
    /**
     * mode is 1 only inside beginErase, where it makes onDraw clear the whole canvas; it is 0
     * otherwise.
     */
    private int mode, currentColor;
    private String picturePath;
    private Bitmap snapshot;
    private Bitmap scratchBitmap;
    private boolean dirty;
    private int stampX, stampY;
    
    /**
     * When a ninth state is pushed the oldest is dropped, and undo always keeps one state, so at
     * most seven steps can be undone.
     */
    private final int historyLimit = 8;        //max number of history states
    /**
     * The last element of undoStack is the image onDraw shows; undo moves it onto redoStack and
     * redo moves it back.
     */
    private LinkedList<Bitmap> undoStack, redoStack;       //memento stacks
    
    private PictureDrawActivity activity;

    public DrawView(Context context) 
    {
        this(context, null);
    }

    public DrawView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        undoStack = new LinkedList<Bitmap>();
        redoStack = new LinkedList<Bitmap>();
        showSnapshot = false;
        firstTouch = true;
        capturing = false;
        strokeDone = false;
        colorFilterActive = false;
        colorFilterAlpha = 0;
        stampHidden = false;
        // The context must be a PictureDrawActivity; any other context makes this cast throw.
        activity = (PictureDrawActivity) context;
        initialize();
    }
	
    /**
     * Called from the constructor; it resets the shared AppState tool, brush and modified flag, so
     * any earlier selection is lost.
     */
    public void initialize() 
    {
    	AppState.modified = false;
    	dirty = AppState.modified;
    	AppState.canvasColor=Color.BLACK;
    	path = new Path();
    	//default effects initialization
    	embossFilter = new EmbossMaskFilter(new float[] { 1, 1, 1 }, 0.4f, 6, 3.5f);
    	blurFilter = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);
    	
    	//canvas and draw path paints
    	filterPaint = new Paint(Paint.DITHER_FLAG);
    	auxPaint = new Paint(Paint.DITHER_FLAG);
    	bitmapPaint = new Paint(Paint.DITHER_FLAG);
    	//reset default mode and effect
    	AppState.toolMode = "PEN";
    	AppState.brushType = "NORMAL";
    	    
    	// These keys hold the pen settings between sessions.
    	SharedPreferences prefs = activity.getSharedPreferences( "drawStatus", Context.MODE_PRIVATE);
    	    // prefsEditor is kept for the later writes in setBrush, restorePenStyle and
    	    // applyEraserSettings.
    	    prefsEditor = prefs.edit();
    	    
    	//get preferences
    	AppState.penColor=prefs.getInt("penColor", Color.RED);
    	AppState.penThickness=prefs.getInt("penThickness", 20);
    	AppState.eraserThickness=prefs.getInt("eraserThickness", 20);	
    	AppState.opacity=prefs.getInt("opacity", 255);
    	
    	currentColor = AppState.penColor;
    	
        //set color and other settings of path parint
        strokePaint.setColor(currentColor);
        strokePaint.setStrokeWidth(AppState.penThickness);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setDither(true);
        strokePaint.setAntiAlias(true);
        
        //get background image
        backgroundBitmap = AppState.sourceBitmap;
        AppState.counter=0;
        
        //get screen size
        WindowManager wm=(WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
    	int width = display.getWidth();
    	int height = display.getHeight();
    	
    	//create drawing bitmaps and canvas
    	canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    	// Both bitmaps are the full display size. drawCanvas draws onto canvasBitmap and is
    	// static, so the latest DrawView built replaces it.
    	scratchBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    	drawCanvas = new Canvas(canvasBitmap);
    	
    	//get menu icon height
    	Bitmap iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.menu_pen);
    	int topIconHeight = iconBitmap.getHeight();
    	
    	Log.v("IconSize :", String.valueOf(iconBitmap.getHeight()));
    	
    	//center the picture in the space left by the icon if it fits
    	int topOffsetY = (height - topIconHeight)/2;
    	// AppState.sourceBitmap must be set before this view is built, or this throws.
    	int textureHeight = backgroundBitmap.getHeight();
    	// Example: a display height of 1280 and an icon of 96 give topOffsetY 592; a texture of
    	// 800 then gives fitPointY 592 - 400 = 192.
    	int fitPointY = topOffsetY - textureHeight/2;
    			
    	// Here 1184 > 800, so topOffset becomes 192. A texture as tall as the space, or taller,
    	// keeps topOffset 0 and is drawn from the top.
    	if(height-topIconHeight > textureHeight)
    				topOffset = fitPointY;
    			
    	Log.v("fitPointY :", String.valueOf(fitPointY));
    			
    	borderPaint = new Paint();
    	borderPaint.setColor(Color.BLACK);
    			
    	topRect = new Rect(0, 0, width, topOffset);
    	// With the example, topRect covers rows 0 to 192 and bottomRect rows 992 to the display
    	// bottom, masking everything outside the picture.
    	bottomRect = new Rect(0, topOffset+textureHeight, width, height);
    }
    
    /**
     * The filter is set on bitmapPaint, which onDraw uses only for the background, so strokes and
     * history images are drawn unfiltered.
     */
    public void applyColorFilter(ColorMatrixColorFilter filter, int alpha) 
    {
        colorFilterAlpha = alpha;
    	colorFilterActive = true;
       	bitmapPaint.setColorFilter(filter);
    }
    
    @Override
    public void updateToolButtons() 
    {
    	activity.updateToolButtons();
    }

    @Override
    public void applyEraserSettings() 
    {
    	prefsEditor.putInt("eraserThickness", AppState.eraserThickness);
    	prefsEditor.apply();
    	strokePaint.setMaskFilter(null);
    	strokePaint.setStrokeWidth(AppState.eraserThickness);
    	// CLEAR makes the stroke turn pixels transparent instead of painting them. The thickness
    	// is saved first, so the next initialize restores it.
    	strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));	
    }

    //scan the saved picture and share it
    @Override
    public void sharePicture() 
    {	
    	String[] paths = new String[] {AppState.picturePath};
    	String[] mimes = new String[] {"image/jpeg"};
    	
    	MediaScannerConnection.scanFile(activity, paths, mimes, 
    			new MediaScannerConnection.OnScanCompletedListener(){
    		// Runs once the scanner has indexed the file; the content uri it returns is attached
    		// as the shared stream.
    		public void onScanCompleted(String path, Uri uri){
    			Log.d("MediaScannerConnection", "-> uri=" + uri);
    			Intent shareIntent = new Intent();
    			shareIntent.setAction(Intent.ACTION_SEND);
    			shareIntent.setType("image/jpeg");
    			shareIntent.putExtra(Intent.EXTRA_TEXT, AppState.twitterShareMessage);
    			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
    			try
    			{
    				activity.startActivity(shareIntent);
    			}
    			catch (ActivityNotFoundException e)
    			{
    				// The scanner answers on a thread of its own, so the toast goes to the UI thread.
    				activity.runOnUiThread(new Runnable() {
    					public void run() {
    						Toast.makeText(activity, AppState.openExAppAlert, Toast.LENGTH_LONG).show();
    					}
    				});
    			}
    			}
    	});
    }
    
    /**
     * Runs off the UI thread, so a failure is returned as the text for ExportTask's toast; null once
     * the picture is written.
     */
    public String saveToFile()
    {	
    	// When storage is not mounted, a message is returned and no folder or file is touched.
    	if(!isSdCardMounted())
    	{
    		return "Can't mount SDCARD";
    	}
    	else
    	{	    
    	    saveFolder = new File(Environment.getExternalStorageDirectory().getPath() + "/DoodleMaker/");
    	    try
    	    {
    	    	// A failed mkdir is ignored. FileOutputStream then throws, and the catch below
    	    	// prints it and returns the failure.
    	    	if(!saveFolder.exists())
    	    		saveFolder.mkdir();
    	    }
    	    catch (SecurityException e)
    	    {
    	    }
    	   
    	    // With exportFlag set, the existing picture at AppState.picturePath is overwritten;
    	    // otherwise a new timestamped file is made.
    	    if(AppState.exportFlag) //the state of editing the file
    		{
    	    	picturePath = AppState.picturePath;
    	    	int pathIndex = picturePath.lastIndexOf('/');
    	    	Log.d("pt", String.valueOf(pathIndex));
    	    	// Example: "/a/b/pic.jpg" has its last slash at index 4, giving pictureName
    	    	// "pic.jpg" and pictureDir "/a/b".
    	    	AppState.pictureName = picturePath.substring(pathIndex+1);
				AppState.pictureDir = picturePath.substring(0, pathIndex);

				//replace the exiting file	
    	    	File file = new File(picturePath);
                if (file.exists()) 
                {
                	Cursor cursor;
                	String[] projection = new String[] {MediaStore.Images.ImageColumns._ID,MediaStore.Images.ImageColumns.DATA};
                	// The MediaStore row whose data path matches is deleted along with the file
                	// before the new JPEG is written.
                	cursor = activity.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
                			projection,
                	MediaStore.Images.ImageColumns.DATA + " = ?",
                	new String[]{picturePath},null);
                	
                	if (cursor.getCount() != 0) 
                	{
                		cursor.moveToFirst();
                		long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                		Uri uri = ContentUris.appendId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon(), id).build();
                		activity.getContentResolver().delete(uri, null, null);	
                	}
                	
                	file.delete();
                }
                    // The stream is closed however the write ends.
                    try (FileOutputStream fos = new FileOutputStream(picturePath))
                    { 
                    	// With capturing false, this capture includes the background, unlike the
                    	// history captures.
                    	capturing = false;
                    	setDrawingCacheEnabled(true);
                    	
                    	Bitmap captureBitmap = Bitmap.createBitmap(getDrawingCache());
                    	int yOrigin = topOffset;
                    	int width = ((WindowManager)activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
                    	int height = backgroundBitmap.getHeight();	
                    	Log.d("captuerBitmap_height", String.valueOf(captureBitmap.getHeight()) );
                    	Log.d("savedBitmap_height", String.valueOf(height) );
                    	// Example: topOffset 192, texture 800 saves rows 192 to 991. If the
                    	// capture ends before that, the rows down to its end are saved.
                    	if(height > captureBitmap.getHeight() - yOrigin){
                    		height = captureBitmap.getHeight() - yOrigin;
                    	}
                    	
                    	setDrawingCacheEnabled(false);                   	
                    	// The width is the display width, so the crop spans the whole picture band
                    	// across.
                    	Bitmap savedBitmap = Bitmap.createBitmap(captureBitmap, 0, yOrigin, width, height);
                    	
                    	savedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    	fos.flush();
                    	fos.close(); 	
                    } 
                    catch (Exception e) 
                    {
                    	e.printStackTrace();
                    	return "ERROR";
                    }
                    capturing = false;
    		}
    		else
    		{     			
    			// The name carries the save time down to the second, in the form
    			// IMG_yyyyMMddHHmmss.jpg.
    			String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    			picturePath = Environment.getExternalStorageDirectory().getPath() + "/DoodleMaker/IMG_"+timeStamp+".jpg";
				int pathIndex = picturePath.lastIndexOf('/');
    	    	Log.d("pt", String.valueOf(pathIndex));
				AppState.pictureDir = picturePath.substring(0, pathIndex);
				
				AppState.picturePath = picturePath;
    	    	Log.d("picturePath", picturePath);
    	    	AppState.pictureName = "IMG_"+timeStamp+".jpg";
    	    		    	   
    	    	try (FileOutputStream fos = new FileOutputStream(picturePath))
    	    	{ 
    	    	capturing = false;
    	    	setDrawingCacheEnabled(true);
    	    	
    	     	Bitmap captureBitmap = Bitmap.createBitmap(getDrawingCache());
    	    	int yOrigin = topOffset;
    	    	int width = ((WindowManager)activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    	    	int height = backgroundBitmap.getHeight();	
    	    	Log.d("captuerBitmap_height", String.valueOf(captureBitmap.getHeight()) );
    	    	Log.d("savedBitmap_height", String.valueOf(height) );
    	    	if(height > captureBitmap.getHeight() - yOrigin){
    	    		height = captureBitmap.getHeight() - yOrigin;
    	    	}
    	    	
    	    	setDrawingCacheEnabled(false);
    	    	Bitmap savedBitmap = Bitmap.createBitmap(captureBitmap, 0, yOrigin, width, height);

    	    	savedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
    	    	fos.flush();
    	    	fos.close();  	
    	    	} 
    	    	catch (Exception e) 
    	    	{
    	    		e.printStackTrace();
    	    		return "ERROR";
    	    	}
    	    	
    	    	capturing = false;
    	    }
    	}
    	return null;
    }
    
    //show the image file has been saved
    public void showSaveDialog()
    {
    	// Dialog callbacks go to this view and its listener to the activity. picturePath must
    	// already have been set by saveToFile on this view, since the scan below reads it.
    	MessageDialog dialog = MessageDialog.newInstance(AppState.saveDialogSaved, 3);
		dialog.setCallback(this);
		dialog.setListener(activity);
		dialog.show(activity.getSupportFragmentManager(), "checked_dialog");
		
		String[] paths = new String[] {picturePath};
    	String[] mimes = new String[] {"image/jpeg"};
    	
    	MediaScannerConnection.scanFile(activity, paths, mimes, 
    			new MediaScannerConnection.OnScanCompletedListener(){
    		public void onScanCompleted(String path, Uri uri){
    			Log.d("MediaScannerConnection", "-> uri=" + uri);
    			}
    	});
		
    	// Clearing modified marks the drawing as saved until the next finished touch sets it again
    	// in onTouchEvent.
    	AppState.modified = false;
    }
    
    //original drawing style
    public void restorePenStyle() 
    {
        // In other tool modes the paint is left as it is, so an eraser keeps its CLEAR mode.
        if("PEN".equals(AppState.toolMode))
        {
        	strokePaint.setXfermode(null);
            strokePaint.setStrokeWidth(AppState.penThickness);
            strokePaint.setMaskFilter(AppState.maskFilter);
            strokePaint.setColor(AppState.penColor);
            strokePaint.setAlpha(AppState.opacity);
            prefsEditor.putInt("penColor", AppState.penColor);
    	    prefsEditor.apply();
        }
    }

    public Bitmap getBitmap() 
    {
        return backgroundBitmap;
    }
    
    ///////////////////////////////////
    // Functionality
    ///////////////////////////////////
    
    // erase the whole sheet and save to history
    public void beginErase() {
        // mode 1 and capturing true make the capture in pushHistory a transparent canvas with only
        // the borders. Once that is the latest history image, later draws show the background with
        // none of the earlier strokes.
        mode = 1;
        capturing = true;
        snapshot = null;
        invalidate();
        stampHidden = true;
        pushHistory();
        // invalidate only schedules a redraw, so resetting mode here means the scheduled draw
        // shows the pushed blank state rather than mode 1.
        mode = 0;
        capturing = false;
    }
    
 // undo last action
    public void undo() {
        // The oldest remaining state is never undone, so there is always a base image. Example:
        // with states A, B and C, undo moves C to redo and shows B.
        if (undoStack.size() > 1) {
            showSnapshot = true;
            redoStack.add(undoStack.getLast());
            undoStack.remove(undoStack.size() - 1);
            snapshot = undoStack.get(undoStack.size() - 1);
            invalidate();
        }
    }

    // redo what was last undone
    public void redo() {
        if (redoStack.size() > 0) {
            showSnapshot = true;
            // The state taken from redoStack becomes the newest history image again and is shown
            // at once.
            undoStack.add(redoStack.getLast());
            snapshot = redoStack.getLast();
            redoStack.removeLast();
            invalidate();
        }
    }
    
 // take screenshot to save into history
    public void pushHistory() {
        // getDrawingCache draws the view through onDraw, so what is captured depends on capturing
        // and mode at call time. The copy is made before the cache is disabled and freed.
        this.setDrawingCacheEnabled(true);
        snapshot = Bitmap.createBitmap(this.getDrawingCache());    
        this.setDrawingCacheEnabled(false);	       
        // A new state ends what could be redone.
        redoStack.clear();
        undoStack.add(snapshot);
        if (undoStack.size() > historyLimit) {
            undoStack.remove(0);
        }
    }
    
 // void all bitmaps in memory spaces
    public void releaseBitmaps() {
        undoStack.clear();
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        if (canvasBitmap != null) {
            canvasBitmap.recycle();
            canvasBitmap = null;
        }
        if (snapshot != null) {
            snapshot.recycle();
            snapshot = null;
            destroyDrawingCache();
        }
        if (stampBitmap != null) {
            stampBitmap.recycle();
            stampBitmap = null;
        }
    }
    
    
    //check the sdcard status
    public boolean isSdCardMounted()
    {
    	boolean isMounted = false;
    	String state = Environment.getExternalStorageState();
    	if(Environment.MEDIA_MOUNTED.equals(state))
    	{
    		isMounted = true;
    	}
    	return isMounted;
    }

    @Override
    public void onDraw(Canvas canvas) 
    {	   
     super.onDraw(canvas);
   	
     // The view is first cleared to transparent, so each frame starts empty.
     canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
     
     //draw the background bitmap
     if(capturing == false)
        canvas.drawBitmap(backgroundBitmap, 0, topOffset, bitmapPaint);
   
     //drawing with undo
     if(AppState.redrawHistory &&  undoStack.size()>0)
     {
      	// redrawHistory is cleared by the next touch-down in startStroke; until then, the newest
      	// history image and the path are drawn over the background.
      	canvas.drawBitmap(undoStack.getLast(), 0, 0, null);
   	 	canvas.drawPath(path, strokePaint);
     }
    	
     //update and recover snapshot
     if (showSnapshot) 
     {
    	 // An image set by undo or redo is drawn for one frame only. Later frames fall to the
    	 // branch below, which draws undoStack's last element, the same image.
    	 canvas.drawBitmap(snapshot, 0, 0, null); 	 	
         showSnapshot = false;
     }
     else
     {    	    	
    	 if (snapshot != null) 
    	 {
             canvas.drawBitmap(undoStack.getLast(), 0, 0, null);
             colorFilterActive = false;     
         }

         if (mode == 1) 
         {
        	 Log.d("MODE", "Erase");
        	  
        	 // Clears everything drawn so far in this frame, so the erase capture holds only the
        	 // borders drawn after it.
        	 canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);	
         } 
         //drawing stamp
         else if ("STAMP".equals(AppState.toolMode) && (!AppState.redrawHistory) )
         {	
        	         	 
        	 Log.d("MODE", "Stamp");
        	  
        	 // The stamp is decoded on every frame and centred on the touch point: a 64-pixel
        	 // stamp at touch (100, 200) is drawn at (68, 168).
        	 stampBitmap = BitmapFactory.decodeResource(getResources(), AppState.stampResId);
        	 stampX = touchX - stampBitmap.getWidth()/2;
        	 stampY = touchY - stampBitmap.getHeight()/2;
        	 
        	 Log.d("stampSize", String.valueOf(AppState.stampSize));
        	 // stampHidden is set by beginErase and cleared at the next touch-down.
        	 if(!stampHidden)
        	 {
        		 canvas.drawBitmap(stampBitmap, stampX, stampY, null);
        	 }  
         } 
         //drawing with pen or eraser
         else if ("PEN".equals(AppState.toolMode) || "ERASER".equals(AppState.toolMode)) 
         {
        	 canvas.drawPath(path, strokePaint);
         }
     }
     //draw top and bottom borders
     canvas.drawRect(topRect, borderPaint);
     // The borders go last, over anything drawn outside the picture band, and history captures
     // include them.
     canvas.drawRect(bottomRect, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) 
    {
    	Log.v("Mode", AppState.toolMode);
    	
        float x = event.getX();
        float y = event.getY();

        // Only down, move and up are handled; returning true keeps the rest of the gesture coming
        // to this view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startStroke(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                continueStroke(x, y);
                // In stamp mode, moves and the lift do not redraw; the stamp position comes only
                // from the touch-down point.
                if(!"STAMP".equals(AppState.toolMode))
                	invalidate();
                break;
            case MotionEvent.ACTION_UP:
                endStroke();
                // Every finished touch marks the drawing as changed, and showSaveDialog clears the
                // flag again.
                AppState.modified = true;
                if(!"STAMP".equals(AppState.toolMode))
                    invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    //start stroke action
    private void startStroke(float x, float y) {
        stampHidden = false;
    	// The first stroke pushes the blank starting capture, giving undo a base state to return
    	// to.
    	if (firstTouch) {
            capturing = true;
            pushHistory();
            firstTouch = false;
            capturing = false;
        }
        AppState.redrawHistory = false;
        strokeDone = false;
        path.reset();
        // Starting one pixel up and to the left means a tap without movement still ends with a
        // short line to (x, y) in endStroke.
        path.moveTo(x - 1, y - 1);
        lastX = x;
        lastY = y;
        
        //save touch point
        touchX = (int) lastX;
        touchY = (int) lastY;
    }

    //continue stroke, moving in progress
    private void continueStroke(float x, float y) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        // Moves under 4 pixels on both axes are ignored and lastX and lastY stay put, so small
        // moves add up until one axis reaches 4.
        if (dx >= 4 || dy >= 4) {
            // The curve uses the last point as its control and ends midway to the new one: last
            // (10, 10) and new (20, 14) give quadTo(10, 10, 15, 12).
            path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            lastX = x;
            lastY = y;
        }
    }
    
    //finish stroke
    private void endStroke() {
        // The path ends at the last accepted point, which may lag the lift point by under 4 pixels
        // on each axis.
        path.lineTo(lastX, lastY);
        capturing = true;
        // Captured while path holds the whole stroke, so the new history entry is the previous
        // capture plus this stroke.
        pushHistory();
        capturing = false;
        strokeDone = true;
        // A stamp is drawn into canvasBitmap and its bitmap freed; onDraw decodes a fresh one the
        // next time it draws.
        if ("STAMP".equals(AppState.toolMode) && stampBitmap != null) 
        {
            drawCanvas.drawBitmap(stampBitmap, stampX, stampY, null);
            stampBitmap.recycle();
            stampBitmap = null;
        } 
        else
            drawCanvas.drawPath(path, strokePaint);
        // The path is emptied so that the next frame does not draw the finished stroke again as a
        // live one.
        path.reset();
    }

	/**
	 * Saves color, thickness and opacity to preferences, then applies them and the brush's mask
	 * filter to the stroke paint. AppState.maskFilter lets restorePenStyle reapply that filter
	 * later.
	 */
	@Override
	public void setBrush(String brushType) 
	{
		prefsEditor.putInt("penColor", AppState.penColor);
        prefsEditor.putInt("penThickness", AppState.penThickness);
        prefsEditor.putInt("opacity", AppState.opacity);
        prefsEditor.apply();
    	
        strokePaint.setStrokeWidth(AppState.penThickness);
		strokePaint.setColor(AppState.penColor);
		strokePaint.setAlpha(AppState.opacity);
        
        AppState.brushType = brushType;
        
        // An unrecognized brush type leaves the mask filter as it was, but AppState.brushType is
        // still updated.
        if ("NORMAL".equals(brushType)) 
        {
            strokePaint.setMaskFilter(null);
            AppState.maskFilter = null;
        } 
        else if ("EMBOSS".equals(brushType)) 
        {
            strokePaint.setMaskFilter(embossFilter);
            AppState.maskFilter = embossFilter;
        } 
        else if ("BLUR".equals(brushType)) 
        {
        	strokePaint.setMaskFilter(blurFilter);
    		AppState.maskFilter = blurFilter;
        }
        
        // In eraser mode the eraser width is put back and the filter removed, while the color and
        // alpha changes stay on the paint.
        if ("ERASER".equals(AppState.toolMode)) 
        {
            strokePaint.setStrokeWidth(AppState.eraserThickness);
            strokePaint.setMaskFilter(null);
        }
	}

}
