/*
 * Runs the drawing screen: it loads the source photo, builds the DrawView, then inflates the
 * button strip and wires each button to a DrawView action or a dialog. Dialogs report back through
 * the StampActionListener callbacks, which clear, leave, or start an ExportTask. Shared state
 * lives in AppState.Values: strings, tool mode, pen settings, the open-dialog flag, and the saved,
 * filter-applied and save-trigger flags that pick which save dialog opens. If loading fails in
 * onCreate, setup stops and drawingView stays null, which onResume checks before touching the
 * buttons.
 */
package com.galnono.app.doodlemaker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galnono.app.doodlemaker.activity.SplashActivity;
import com.galnono.app.doodlemaker.canvas.DrawView;
import com.galnono.app.doodlemaker.dialogs.EraserDialog;
import com.galnono.app.doodlemaker.dialogs.MessageDialog;
import com.galnono.app.doodlemaker.dialogs.PenDialog;
import com.galnono.app.doodlemaker.dialogs.SaveDialog;
import com.galnono.app.doodlemaker.dialogs.StampPagerDialog;

/**
 * Drawing screen: a DrawView fills a FrameLayout and the button strip sits on top. The active tool
 * lives in AppState.Values.toolMode ("PEN", "ERASER", "STAMP"). AppState.Values.dialogShowing
 * keeps a second dialog from opening over the first.
 */
public class PictureDrawActivity extends FragmentActivity implements StampActionListener {

    private View colorButton;
    private View pictureButton;
    private View shareButton;
    private View returnButton;
    private View folderButton;
    private View deleteButton;
    private View undoButton;
    private View redoButton;
    /**
     * Read by ColorDialogController's constructor to pick the starting color; this class only ever
     * sets it to "DRAW".
     */
    private String colorMode;
    private DrawView drawingView;
    private FrameLayout frameLayout;
    /**
     * Set to "NORMAL" in onCreate and only passed on to the pen and eraser dialogs; nothing in
     * this class changes it.
     */
    private String paintMode;
    private ImageView penButton;
    private ImageView eraserButton;
    private ImageView stampButton;
    /**
     * penSize, eraserSize and opacity are copied from AppState.Values in onCreate and again just
     * before each settings dialog opens, so the dialog gets the current values.
     */
    private int penSize;
    private int eraserSize;
    private int opacity;

    private  Boolean isProcessing = false;

    @Override
    public void onClearRequested() {
        drawingView.beginErase();
    }

    @Override
    public void onExitRequested() {
        // The view's bitmaps are released before leaving, and finish keeps this screen from coming
        // back on the back stack.
        drawingView.releaseBitmaps();
        Intent intent = new Intent(this, MainMenuActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onOverwriteRequested() {
        // onOverwriteRequested and onSaveAsRequested run the same export. They differ only in the
        // flags set before it starts. onSaveAsRequested also marks the picture saved, so later save
        // and share dialogs open with type 2.
        AppState.Values.exportFlag = true;
        // Clears the saved-copy flag before exporting, so this path does not make later dialogs
        // open with type 2.
        new ExportTask(this, drawingView).execute();
    }

    @Override
    public void onSaveAsRequested() {
        AppState.Values.exportFlag = false;
        AppState.Values.isSaved = true;
        new ExportTask(this, drawingView).execute();
    }

    public void updateToolButtons() {
        // Same highlight rules as the button handlers; any mode other than "PEN" or "ERASER", null
        // included, highlights the stamp button.
        if ("PEN".equals(AppState.Values.toolMode)) {
            eraserButton.setBackgroundResource(R.drawable.menu_eraser);
            stampButton.setBackgroundResource(R.drawable.menu_stamp);
            penButton.setBackgroundResource(R.drawable.menu_pen_hover);
        }else if("ERASER".equals(AppState.Values.toolMode)){
            stampButton.setBackgroundResource(R.drawable.menu_stamp);
            penButton.setBackgroundResource(R.drawable.menu_pen);
            eraserButton.setBackgroundResource(R.drawable.menu_eraser_hover);
        }else {
            penButton.setBackgroundResource(R.drawable.menu_pen);
            eraserButton.setBackgroundResource(R.drawable.menu_eraser);
            stampButton.setBackgroundResource(R.drawable.menu_stamp_hover);
        }
    }

    @Override
    public void onBackPressed() {
        // The flag is set before the dialog shows, so repeated back presses open only one
        // confirmation. Within this class it is cleared only in onCreate and in the direct share
        // path.
        if (!AppState.Values.dialogShowing) {
            AppState.Values.dialogShowing = true;
            MessageDialog dialog = MessageDialog.newInstance(AppState.Values.returnDialogTitle, 2);
            dialog.setListener(this);
            dialog.show(getSupportFragmentManager(), "backKey_daialog");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Window features must be requested before content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.frameLayout = new FrameLayout(this);
        frameLayout.setBackgroundColor(Color.WHITE);
        setContentView(frameLayout);

        // A NullPointerException while loading the bitmap or building the view shows the
        // termination alert, and the screen is set up no further. Only its OK closes it, leading
        // to the main menu. The message is also kept in AppState.Values.errorMessage.
        try {
            // 読み込んだ Bitmap 画像をもとにBitmapを作成する
            AppState.Values.sourceBitmap = BitmapLoader.load(this, AppState.Values.sourceBitmap);
            // DrawView呼び出し
            drawingView = new DrawView(this);
            frameLayout.addView(drawingView);
            // A new screen starts with no dialog open and nothing saved yet.
            AppState.Values.dialogShowing = false;
            AppState.Values.isSaved = false;
        }catch(NullPointerException e) {
            // The chained assignment stores the message in AppState.Values and shows the same text
            // in the alert.
            String message = AppState.Values.errorMessage = getString(R.string.termination);

            new AlertDialog.Builder(this).setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //MainMenuActivityへ
                            Intent intent = new Intent(PictureDrawActivity.this, MainMenuActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    })
                    .create()
                    .show();
            // Leaves drawingView null and no buttons wired; onResume returns early on that.
            return;
        }

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View viewButton = layoutInflater.inflate(R.layout.buttonlist_picture,(ViewGroup)findViewById(R.id.HorizontalScrollView));
        frameLayout.addView(viewButton);
        StampDialogTask loader = new StampDialogTask(this, getSupportFragmentManager(), drawingView, 2);
        loader.execute();
        // Tool settings are copied from AppState.Values once here; the dialogs reread them on each
        // open.
        this.penSize = AppState.Values.penThickness;
        this.eraserSize = AppState.Values.eraserThickness;
        this.opacity = AppState.Values.opacity;
        this.paintMode = "NORMAL";

        //文字列をロードする
        StringLoaderActivity str = new StringLoaderActivity(this);
        // Strings are loaded before the listeners below are built, since the picture button's
        // choice list captures them when its listener is created.
        str.loadStrings();

        //スタンプボタン
        this.stampButton = (ImageView) findViewById(R.id.stamp_button);

        //ペンボタン
        this.penButton = (ImageView) findViewById(R.id.pen_button);
        penButton.setBackgroundResource(R.drawable.menu_pen_hover);
        penButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // A tap on the pen while another tool is active only switches to the pen. A tap
                // while the pen is already active, with no dialog open, opens its settings dialog.
                // With a dialog open, the tap takes the switch branch and re-selects the pen.
                if("PEN".equals(AppState.Values.toolMode) && !AppState.Values.dialogShowing){
                    AppState.Values.dialogShowing = true;
                    drawingView.updateToolButtons();
                    ButtonAnimations.setToolIcon(PictureDrawActivity.this.penButton, "pen");
                    PenDialog pen = PenDialog.getInstance();
                    pen.setListener(PictureDrawActivity.this);
                    // Current values are reread so the dialog opens with what was last set, not
                    // what onCreate copied.
                    penSize = AppState.Values.penThickness;
                    opacity = AppState.Values.opacity;
                    pen.configure(getApplication(), drawingView, penSize, opacity, paintMode, 2);
                    pen.show(getSupportFragmentManager(),"pen_dialog");
                } else {
                    eraserButton.setBackgroundResource(R.drawable.menu_eraser);
                    stampButton.setBackgroundResource(R.drawable.menu_stamp);
                    penButton.setBackgroundResource(R.drawable.menu_pen_hover);
                    AppState.Values.toolMode = "PEN";
                    drawingView.restorePenStyle();
                }

            }
        });

        //消しゴムボタン
        this.eraserButton = (ImageView) findViewById(R.id.eraser_button);
        eraserButton.setOnClickListener(new OnClickListener() {

            public void onClick(View view) {
                // Same two-tap pattern as the pen: first switch to the eraser, then a second tap
                // opens its size dialog.
                if("ERASER".equals(AppState.Values.toolMode) && !AppState.Values.dialogShowing){
                    AppState.Values.dialogShowing = true;
                    drawingView.updateToolButtons();
                    ButtonAnimations.setToolIcon(PictureDrawActivity.this.eraserButton, "eraser");
                    EraserDialog eraser = EraserDialog.getInstance();
                    eraser.setListener(PictureDrawActivity.this);
                    eraserSize = AppState.Values.eraserThickness;
                    eraser.configure(getApplication(), drawingView, eraserSize, paintMode, 2);
                    eraser.show(getSupportFragmentManager(),"eraser_dialog");
                } else {
                    stampButton.setBackgroundResource(R.drawable.menu_stamp);
                    penButton.setBackgroundResource(R.drawable.menu_pen);
                    eraserButton.setBackgroundResource(R.drawable.menu_eraser_hover);
                    AppState.Values.toolMode = "ERASER";
                    drawingView.applyEraserSettings();
                }
            }
        });

        //カラーボタン
        this.colorButton = findViewById(R.id.color_button);
        colorButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // colorMode must be set before the controller is built, because its constructor
                // reads it to choose the starting color.
                colorMode = "DRAW";
                new ColorDialogController(PictureDrawActivity.this).showDialog();
            }
        });

        //pictureボタン
        this.pictureButton = findViewById(R.id.picture_button);
        pictureButton.setOnClickListener(new OnClickListener() {
            // The array is built once, when the listener is created, in the order 1, 2, 4, 3, 5. A
            // stored choice of 2 therefore means photoModeRetro. Strings reloaded in onResume do
            // not reach this array.
            String[] items = { AppState.Values.photoModeOriginal, AppState.Values.photoModeSepia, AppState.Values.photoModeRetro, AppState.Values.photoModeMonochrome, AppState.Values.photoModeReverse };
            @Override
            public void onClick(View v) {

                // Each tap on a choice writes pictureChoice at once, so Cancel keeps the last
                // tapped choice and the next open preselects it.
                new AlertDialog.Builder(PictureDrawActivity.this).setTitle(AppState.Values.pictureDialogTitle)
                        .setSingleChoiceItems(items, AppState.Values.pictureChoice,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int which) {
                                        AppState.Values.pictureChoice = which;

                                    }
                                })
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Marks the picture as filtered before the task runs; the
                                        // share button then routes through the save dialog.
                                        AppState.Values.isPictureApplied = true;
                                        new PictureApplyTask(PictureDrawActivity.this, drawingView, AppState.Values.pictureChoice).execute();
                                    }
                                })
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                        .show();
            }
        });

        //削除ボタン
        this.deleteButton = findViewById(R.id.delete_button);
        deleteButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                if (!AppState.Values.dialogShowing) {
                    AppState.Values.dialogShowing = true;
                    MessageDialog dialog = MessageDialog.newInstance(AppState.Values.deleteDialogTitle, 1);
                    dialog.setListener(PictureDrawActivity.this);
                    dialog.show(getSupportFragmentManager(), "dialog");
                }
            }
        });

        //保存ボタン
        this.folderButton = findViewById(R.id.folder_button);
        folderButton.setOnClickListener(new OnClickListener() {
            // Kept on the listener but recomputed on each click.
            int dialogType;
            public void onClick(View v) {
                if (!AppState.Values.dialogShowing) {
                    AppState.Values.dialogShowing = true;

                    // Type 2 once a save-as has been done on this screen, type 1 before that.
                    if (AppState.Values.isSaved)
                        dialogType = 2;
                    else
                        dialogType = 1;


                    // Records which button opened the save dialog, so the same dialog can serve
                    // save and share.
                    AppState.Values.saveTrigger = "SAVE_BUTTON";
                    SaveDialog saveDialog = SaveDialog.newInstance(AppState.Values.saveDialogTitle, dialogType);
                    saveDialog.setListener(PictureDrawActivity.this);
                    saveDialog.show(getSupportFragmentManager(), "save_dialog");
                }
            }
        });

        //共有ボタン
        this.shareButton = findViewById(R.id.share_button);
        shareButton.setOnClickListener(new OnClickListener() {
            int dialogType;
            public void onClick(View v) {
                if (!AppState.Values.dialogShowing) {
                    AppState.Values.dialogShowing = true;

                    if (AppState.Values.isSaved) {
                        dialogType = 2;
                    }else {
                        dialogType = 1;
                    }

                    // After a photo filter, sharing goes through the save dialog first, marked
                    // SHARE_BUTTON; otherwise the picture is shared at once.
                    if (AppState.Values.isPictureApplied) {
                        AppState.Values.saveTrigger = "SHARE_BUTTON";
                        SaveDialog saveDialog = SaveDialog.newInstance(AppState.Values.saveDialogTitle, dialogType);
                        saveDialog.setListener(PictureDrawActivity.this);
                        saveDialog.show(getSupportFragmentManager(), "save_dialog");
                    }else {
                        // No dialog opens on this path, so the flag set just above is cleared
                        // again.
                        AppState.Values.dialogShowing = false;
                        drawingView.sharePicture();
                    }
                }
            }
        });

        //戻るボタン
        this.undoButton = findViewById(R.id.undo_button);
        undoButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // Undo and redo go straight to the view, without the dialog guard.
                drawingView.undo();
            }
        });

        //やりなおすボタン
        this.redoButton = findViewById(R.id.redo_button);
        redoButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                drawingView.redo();
            }
        });

        //該当ボタンタップ後の処理
        stampButton.setOnClickListener(new OnClickListener() {

            public void onClick(View view) {
                // Both branches open the stamp pager and set the dialog flag, while no dialog is up.
                // Only when stamp is already active does it also start editing and animate the icon.
                if("STAMP".equals(AppState.Values.toolMode) && !AppState.Values.dialogShowing){
                    AppState.Values.dialogShowing = true;
                    Log.d("test", "doodle");
                    drawingView.updateToolButtons();
                    ButtonAnimations.setToolIcon(PictureDrawActivity.this.stampButton, "stamp");
                    StampPagerDialog stamp = StampPagerDialog.getInstance();
                    stamp.setListener(PictureDrawActivity.this);
                    stamp.setCallback(PictureDrawActivity.this, drawingView, 2);
                    stamp.show(getSupportFragmentManager(),"stamp_dialog");
                } else if (!AppState.Values.dialogShowing) {
                    AppState.Values.dialogShowing = true;
                    // Only the stamp highlight changes here; the other buttons keep theirs, and
                    // toolMode is not set by this handler.
                    stampButton.setBackgroundResource(R.drawable.menu_stamp_hover);
                    StampPagerDialog stamp = StampPagerDialog.getInstance();
                    stamp.setListener(PictureDrawActivity.this);
                    stamp.setCallback(PictureDrawActivity.this, drawingView, 2);
                    stamp.show(getSupportFragmentManager(),"stamp_dialog");
                }
            }
        });

        //戻さんボタン
        this.returnButton = findViewById(R.id.return_button);
        // Opens the same type 2 confirmation as the back key.
        returnButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                if (!AppState.Values.dialogShowing) {
                    AppState.Values.dialogShowing = true;
                    MessageDialog dialog = MessageDialog.newInstance(AppState.Values.returnDialogTitle, 2);
                    dialog.setListener(PictureDrawActivity.this);
                    dialog.show(getSupportFragmentManager(), "dialog");
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("PictureDrawActivity", "onResume_ON");

        StringLoaderActivity str = new StringLoaderActivity(this);
        // Strings are reloaded on every resume, before the null check, so they are fresh even on
        // the failed-load screen.
        str.loadStrings();
        // A screen whose photo failed to load has only its termination alert.
        if (drawingView == null) {
            return;
        }

        // Only the stamp highlight is restored from toolMode; when another tool is active, the pen
        // and eraser buttons keep whatever they show.
        if( "STAMP".equals(AppState.Values.toolMode) ){
            penButton.setBackgroundResource(R.drawable.menu_pen);
            eraserButton.setBackgroundResource(R.drawable.menu_eraser);
            stampButton.setBackgroundResource(R.drawable.menu_stamp_hover);
        }else{
            stampButton.setBackgroundResource(R.drawable.menu_stamp);
        }

        // Either a missing source photo or a view without a bitmap triggers the alert. Its OK
        // opens SplashActivity without finishing this screen.
        if (AppState.Values.sourceBitmap == null || drawingView.getBitmap() == null) {
            new AlertDialog.Builder(this)
                    .setMessage("画像読み込みに失敗しました")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //SplashActivity へ
                            Intent intent = new Intent(PictureDrawActivity.this, SplashActivity.class);
                            startActivity(intent);
                        }
                    })
                    .show();
        }
    }

    /**
     * Built on each color-button tap, it chooses the dialog's starting color from colorMode:
     * background color for "PAINT", pen color for "DRAW". With any other mode no dialog is made
     * and showDialog would throw.
     */
    class ColorDialogController implements ColorPickerDialog.OnColorSelectedListener {
        private ColorPickerDialog dialog;

        public ColorDialogController(Context context) {

            if ("PAINT".equals(colorMode))
                dialog = new ColorPickerDialog(context, AppState.Values.colorDialogTitle, this, AppState.Values.backgroundColor);
            else if ("DRAW".equals(colorMode))
                dialog = new ColorPickerDialog(context, AppState.Values.colorDialogTitle, this, AppState.Values.penColor);
        }

        public void showDialog() {
            dialog.show();
        }

        @Override
        public void onColorSelected(int color) {
            // The chosen color always goes to penColor, and restorePenStyle makes the view draw
            // with it.
            AppState.Values.penColor = color;
            drawingView.restorePenStyle();
        }
    }
}
