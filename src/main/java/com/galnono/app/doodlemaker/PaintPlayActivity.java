/*
 * Runs the drawing screen: a white background view, the drawing canvas above it, and an inflated
 * toolbar on top, stacked in one FrameLayout. Each toolbar button either acts on the canvas
 * directly (undo, redo, pen or eraser settings) or opens a dialog fragment that calls back into
 * this activity through StampActionListener to clear, leave, overwrite or save as. State shared
 * with the rest of the app lives in AppState.Values: the current tool, the colors, the
 * thicknesses, and a dialogShowing flag. Every dialog-opening path checks that flag and sets it to
 * true before showing, so a second tap cannot stack a second dialog. The inner ColorPicker reads
 * the mode field to decide whether a chosen color goes to the pen or to the background.
 */
package com.galnono.app.doodlemaker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.galnono.app.doodlemaker.canvas.DoodleCanvasView;
import com.galnono.app.doodlemaker.dialogs.EraserDialog;
import com.galnono.app.doodlemaker.dialogs.MessageDialog;
import com.galnono.app.doodlemaker.dialogs.PenDialog;
import com.galnono.app.doodlemaker.dialogs.SaveDialog;
import com.galnono.app.doodlemaker.dialogs.StampPagerDialog;

/**
 * お絵かき画面のアクティビティ
 * this class is the drawing screen of this app
 *
 */
public class PaintPlayActivity extends android.support.v4.app.FragmentActivity implements StampActionListener{

    // 初期ペンサイズ default pen size
    private int penWidth;

    // 初期消しゴムサイズ default erazer size
    private int eraserWidth;

    // 不透明度 default opacity
    private int opacity;

    // カラーピッカーの対象 (DRAW / PAINT)
    private String mode;

    // let's doodle Activity のViews
    private ImageView background;
    private ImageView penButton;
    private ImageView eraserButton;
    private View colorButton;
    private View paintButton;
    private View deleteButton;
    private View folderButton;
    private View shareButton;
    private View undoButton;
    private View redoButton;
    private ImageView stampButton;
    private View returnButton;

    private DoodleCanvasView paintView;

    // カラーピッカーのタイトル
    // title passed to the color picker
    private String pickerTitle;

    private FrameLayout canvasContainer;

    /**
     * Set to "NORMAL" in onCreate and passed unchanged to the pen and eraser dialogs; nothing in
     * this class changes it afterwards.
     */
    private String brushMode;

    @Override
    public void onClearRequested() {
        // The background view is reset separately because the canvas clear only touches the
        // drawing view layered above it.
        background.setBackgroundColor(Color.WHITE);
        paintView.clearCanvas();
    }

    @Override
    public void onExitRequested() {
        // The bitmaps are released before navigating away, so the canvas must not be drawn on
        // after this point.
        paintView.releaseBitmaps();
        Intent intent = new Intent(PaintPlayActivity.this, MainMenuActivity.class);
        startActivity(intent);
        // Finished, so this screen never comes back with its bitmaps released.
        finish();
    }

    @Override
    public void onOverwriteRequested() {
        // The flags are set before execute() so they are already in place when the task starts;
        // share clears exportFlag and turns on share mode.
        AppState.Values.exportFlag = true;
        new SaveTask(PaintPlayActivity.this, paintView).execute();
    }

    @Override
    public void onSaveAsRequested() {
        AppState.Values.exportFlag = false;
        AppState.Values.shareMode = true;
        new SaveTask(PaintPlayActivity.this, paintView).execute();
    }

    /**
     * Any toolMode other than "PEN" or "ERASER" highlights the stamp icon, including null, because
     * the constant-first equals calls return false for null. Exactly one of the three icons ends
     * up in its hover state.
     */
    public void updateToolButtons() {
        if ("PEN".equals(AppState.Values.toolMode)) {
            eraserButton.setBackgroundResource(R.drawable.menu_eraser);
            stampButton.setBackgroundResource(R.drawable.menu_stamp);
            penButton.setBackgroundResource(R.drawable.menu_pen_hover);
        } else if ("ERASER".equals(AppState.Values.toolMode)) {
            stampButton.setBackgroundResource(R.drawable.menu_stamp);
            penButton.setBackgroundResource(R.drawable.menu_pen);
            eraserButton.setBackgroundResource(R.drawable.menu_eraser_hover);
        } else {
            penButton.setBackgroundResource(R.drawable.menu_pen);
            eraserButton.setBackgroundResource(R.drawable.menu_eraser);
            stampButton.setBackgroundResource(R.drawable.menu_stamp_hover);
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not call super, so the key never closes the screen directly. It only opens the
        // same return confirmation as the return button, and a press while any dialog is flagged
        // as showing does nothing.
        if(!AppState.Values.dialogShowing) {
            AppState.Values.dialogShowing = true;

            MessageDialog dialog = MessageDialog.newInstance(AppState.Values.returnDialogTitle, 2);
            dialog.setListener(this);
            dialog.show(getSupportFragmentManager(), "backKey_daialog");
        }
    }

    /** 初期化 initialize this screen */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature below must run before setContentView, because Android rejects
        // window features requested after content has been set.
        super.onCreate(savedInstanceState);

        // タイトルバーを隠す
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // create layout containing contents
        canvasContainer = new FrameLayout(this);
        // The container becomes the content view before the toolbar is inflated and added. The
        // later findViewById calls on this activity find the buttons only because the toolbar sits
        // inside this container.
        setContentView(canvasContainer);

        // create paint background view
        background = new ImageView(this);
        background.setBackgroundColor(Color.WHITE);
        // FrameLayout draws its children in the order they are added: background first, the canvas
        // over it, and the toolbar last, on top.
        canvasContainer.addView(background);

        // create paint view
        paintView = new DoodleCanvasView(this);
        canvasContainer.addView(paintView);

        // create buttons layout
        LayoutInflater inflater = LayoutInflater.from(this);
        View buttonLayout = inflater.inflate(R.layout.buttonlist,(ViewGroup)findViewById(R.id.HorizontalScrollView));
        canvasContainer.addView(buttonLayout);

        // スタンプ画像の読み込み setup stamp
        StampDialogTask sdt = new StampDialogTask(PaintPlayActivity.this,getSupportFragmentManager(),paintView, 1);
        // The stamp images are prepared in a background task started here, ahead of the rest of
        // setup.
        sdt.execute();

        // Resets the shared dialog flag for this fresh screen, so a flag left true by an earlier
        // screen cannot block every button here.
        AppState.Values.dialogShowing = false;
        penWidth = AppState.Values.penThickness;
        eraserWidth = AppState.Values.eraserThickness;
        opacity = AppState.Values.opacity;
        brushMode = "NORMAL";
        AppState.Values.shareMode = false;

        // retrieve messages
        StringLoaderActivity stringLoaderActivity = new StringLoaderActivity(this);
        // Fills the AppState.Values dialog titles that the button handlers below pass to their
        // dialogs.
        stringLoaderActivity.loadStrings();

        // for setting buttons to the activity
        // ABOUT PEN Button
        stampButton= (ImageView)findViewById(R.id.stamp_button);
        penButton = (ImageView)findViewById(R.id.pen_button);

        // The pen starts highlighted to match the pen being the initial tool; onResume corrects
        // only the stamp icon.
        penButton.setBackgroundResource(R.drawable.menu_pen_hover);
        penButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ペン選択中でダイアログが開いていなければ設定画面を開く
                if("PEN".equals(AppState.Values.toolMode) && !AppState.Values.dialogShowing) {
                    AppState.Values.dialogShowing = true;

                    paintView.updateToolButtons();

                    // change pen/eraser icon after touching one of them
                    ButtonAnimations.setToolIcon(penButton, "pen");

                    // create pen dialog
                    PenDialog penDialog = PenDialog.getInstance();
                    penDialog.setListener(PaintPlayActivity.this);

                    // ペンの太さを初期化 setup pen params
                    penWidth = AppState.Values.penThickness;
                    opacity = AppState.Values.opacity;

                    // ペンのカスタマイズ画面
                    penDialog.configure(getApplication(),paintView,penWidth, opacity, brushMode, 1);
                    penDialog.show(getSupportFragmentManager(), "pen_dialog");
                }else{

                    // ボタンの画像を変更 setup icons
                    eraserButton.setBackgroundResource(R.drawable.menu_eraser);
                    stampButton.setBackgroundResource(R.drawable.menu_stamp);
                    penButton.setBackgroundResource(R.drawable.menu_pen_hover);

                    AppState.Values.toolMode = "PEN";

                    // The canvas is told to reapply the pen settings after toolMode has changed,
                    // so it picks up the new mode.
                    paintView.applyPenSettings();
                }
            }
        });

        // ABOUT ERASER Button
        eraserButton= (ImageView)findViewById(R.id.eraser_button);
        eraserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 消しゴム選択中でダイアログが開いていなければ設定画面を開く
                if("ERASER".equals(AppState.Values.toolMode) && !AppState.Values.dialogShowing) {
                    AppState.Values.dialogShowing = true;

                    paintView.updateToolButtons();

                    // change pen/eraser icon after touching one of them
                    ButtonAnimations.setToolIcon(eraserButton, "eraser");

                    // create eraser dialog
                    EraserDialog eraserDialog = EraserDialog.getInstance();
                    eraserDialog.setListener(PaintPlayActivity.this);

                    // 消しゴムの太さを初期化
                    eraserWidth = AppState.Values.eraserThickness;

                    // 消しゴムのカスタマイズ画面
                    eraserDialog.configure(getApplication(), paintView, eraserWidth, brushMode, 1);
                    eraserDialog.show(getSupportFragmentManager(), "eraser_dialog");
                }else {

                    // ボタンの画像を変更
                    stampButton.setBackgroundResource(R.drawable.menu_stamp);
                    penButton.setBackgroundResource(R.drawable.menu_pen);
                    eraserButton.setBackgroundResource(R.drawable.menu_eraser_hover);

                    AppState.Values.toolMode = "ERASER";

                    // After the switch, the canvas reapplies its eraser settings, mirroring
                    // applyPenSettings in the pen handler.
                    paintView.applyEraserSettings();
                }
            }
        });

        // ABOUT COLOR Button
        colorButton = findViewById(R.id.color_button);
        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mode must be assigned before the ColorPicker is built, because its constructor
                // picks the title and starting color from it.
                mode = "DRAW";
                ColorPicker colorPicker = new ColorPicker(PaintPlayActivity.this);
                colorPicker.showPicker();
            }
        });

        // ABOUT PAINT Button
        paintButton = findViewById(R.id.paint_button);
        paintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same picker class is reused; only this mode value decides that the chosen
                // color goes to the background rather than the pen.
                mode = "PAINT";
                ColorPicker colorPicker = new ColorPicker(PaintPlayActivity.this);
                colorPicker.showPicker();
            }
        });

        // ABOUT DELETE Button
        deleteButton = findViewById(R.id.delete_button);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ダイアログが開いていなければ表示
                if (!AppState.Values.dialogShowing) {
                    // Delete asks for confirmation with type 1, while the return paths use type 2
                    // with a different title. Any clearing happens later, through
                    // onClearRequested.
                    AppState.Values.dialogShowing = true;

                    MessageDialog md = MessageDialog.newInstance(AppState.Values.deleteDialogTitle, 1);
                    md.setListener(PaintPlayActivity.this);
                    md.show(getSupportFragmentManager(), "dialog");
                }
            }
        });

        // ABOUT SAVE Button
        folderButton = findViewById(R.id.folder_button);
        folderButton.setOnClickListener(new View.OnClickListener() {
            // 状態 state
            int dialogType;
            @Override
            public void onClick(View v) {

                // ダイアログが開いていなければ表示
                if(!AppState.Values.dialogShowing) {
                    AppState.Values.dialogShowing = true;

                    // shareMode is false after onCreate and becomes true once onSaveAsRequested
                    // runs, which moves later clicks to dialog type 2.
                    if (AppState.Values.shareMode) {
                        // 共有モードのとき
                        dialogType = 2;
                    } else {
                        //通常時(保存モード)
                        dialogType = 1;
                    }
                    // Recording which button opened the dialog lets the shared SaveDialog tell a
                    // save request from a share request.
                    AppState.Values.saveTrigger = "SAVE_BUTTON";
                    SaveDialog saveDialog = SaveDialog.newInstance(AppState.Values.saveDialogTitle, dialogType);
                    saveDialog.setListener(PaintPlayActivity.this);
                    saveDialog.show(getSupportFragmentManager(), "save_dialog");
                }
            }
        });

        // ABOUT SHARE Button
        shareButton = findViewById(R.id.share_button);
        shareButton.setOnClickListener(new View.OnClickListener() {
            // 状態
            int dialogType = 0;
            @Override
            public void onClick(View v) {

                // ダイアログが開いていなければ表示
                if(!AppState.Values.dialogShowing) {
                    AppState.Values.dialogShowing = true;

                    if (AppState.Values.shareMode) {
                        // 共有モードのとき
                        dialogType = 2;
                    } else {
                        //通常時(保存モード)
                        dialogType = 1;
                    }
                    // Only a logged-in user gets the save dialog here. Otherwise the picture is
                    // shared straight from the canvas.
                    if (AppState.Values.loggedIn){
                        //ログイン済み(投稿ダイアログ)
                        AppState.Values.saveTrigger = "SHARE_BUTTON";
                        SaveDialog saveDialog = SaveDialog.newInstance(AppState.Values.saveDialogTitle, dialogType);
                        saveDialog.setListener(PaintPlayActivity.this);
                        saveDialog.show(getSupportFragmentManager(), "save_dialog");
                    }else{
                        // 未ログイン
                        AppState.Values.dialogShowing = false;
                        paintView.sharePicture();
                    }
                }
            }
        });

        // ABOUT UNDO Button
        undoButton = findViewById(R.id.undo_button);
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undo and redo skip the dialogShowing check and act on the canvas directly.
                paintView.undo();
            }
        });

        // ABOUT REDO Button
        redoButton = findViewById(R.id.redo_button);
        redoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paintView.redo();
            }
        });

        // ABOUT STAMP Button
        stampButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // スタンプ選択中でダイアログが開いていなければ設定画面を開く
                if("STAMP".equals(AppState.Values.toolMode) && !AppState.Values.dialogShowing) {
                    AppState.Values.dialogShowing = true;

                    Log.d("test", "doodle");

                    paintView.updateToolButtons();

                    // change pen/eraser icon after touching one of them
                    ButtonAnimations.setToolIcon(stampButton, "stamp");

                    // create stamp dialog
                    StampPagerDialog stampDialog = StampPagerDialog.getInstance();
                    stampDialog.setListener(PaintPlayActivity.this);
                    stampDialog.setCallback(PaintPlayActivity.this,paintView, 1);
                    stampDialog.show(getSupportFragmentManager(), "stamp_dialog");
                }else if (!AppState.Values.dialogShowing) {
                    AppState.Values.dialogShowing = true;
                    stampButton.setBackgroundResource(R.drawable.menu_stamp_hover);
                    StampPagerDialog stampDialog = StampPagerDialog.getInstance();
                    stampDialog.setListener(PaintPlayActivity.this);
                    stampDialog.setCallback(PaintPlayActivity.this, paintView, 1);
                    stampDialog.show(getSupportFragmentManager(), "stamp_dialog");
                }
            }
        });

        // ABOUT Return to MainActivity Button
        returnButton = findViewById(R.id.return_button);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ダイアログが開いていなければ表示
                if (!AppState.Values.dialogShowing) {
                    AppState.Values.dialogShowing = true;

                    MessageDialog md = MessageDialog.newInstance(AppState.Values.returnDialogTitle, 2);
                    md.setListener(PaintPlayActivity.this);
                    md.show(getSupportFragmentManager(), "dialog");
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v("DoodleMaker", "onDestroy");

        // Runs on every destruction, including the one after finish in onExitRequested.
        paintView.releaseBitmaps();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.v("DoodleMaker", "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();

        // メッセージ類の読み込み
        StringLoaderActivity stringLoaderActivity = new StringLoaderActivity(this);
        // Strings are reloaded on each resume, so titles read from AppState.Values match whatever
        // loadStrings provides at that moment.
        stringLoaderActivity.loadStrings();

        // Only the stamp icon is reconciled with toolMode. When the tool is not the stamp, the pen
        // and eraser icons keep whatever state they already had.
        if("STAMP".equals(AppState.Values.toolMode)) {
            // ボタンの画像を変更　setup icons
            penButton.setBackgroundResource(R.drawable.menu_pen);
            eraserButton.setBackgroundResource(R.drawable.menu_eraser);

            stampButton.setBackgroundResource(R.drawable.menu_stamp_hover);
        }else {
            stampButton.setBackgroundResource(R.drawable.menu_stamp);
        }

        Log.v("DoodleMaker", "onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.v("DoodleMaker", "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.v("DoodleMaker", "onStop");
        // Requests a garbage collection whenever the screen leaves view.
        System.gc();
    }

    /**
     * An inner class, so it reads and writes the activity's mode and pickerTitle fields and
     * reaches paintView directly.
     */
    class ColorPicker implements ColorPickerDialog.OnColorSelectedListener{

        private ColorPickerDialog picker;

        /**
         * コンストラクタ
         * @param context 実行コンテキスト
         */
        public ColorPicker(Context context){

            // When mode is "PAINT", the picker opens on the current background color; when it is
            // "DRAW", it opens on the current pen color.
            if("PAINT".equals(mode)){
                pickerTitle = AppState.Values.paintDialogTitle;
                picker = new ColorPickerDialog(context, pickerTitle, this, AppState.Values.backgroundColor);

            }else if("DRAW".equals(mode)){
                pickerTitle = AppState.Values.colorDialogTitle;
                picker = new ColorPickerDialog(context, pickerTitle, this, AppState.Values.penColor);

            }
        }

        /**
         * カラーピッカーダイアログ表示
         */
        public void showPicker(){
            // The dialog built in the constructor is shown as is. Each button click makes a new
            // ColorPicker, so each dialog starts from the colors current at that click.
            picker.show();
        }

        /**
         * 選択色の処理
         * @param color 色
         */
        @Override
        public void onColorSelected(int color) {
            // mode is read when the color is chosen, not when the picker was built, so the result
            // goes to whichever mode the field holds at that moment.
            if("PAINT".equals(mode)){
                // paintモード: 色を設定し、キャンバス再描画

                AppState.Values.backgroundColor = color;
                // The background color is only stored in AppState.Values here; the canvas redraw
                // is what makes it visible.
                paintView.requestRedraw();

            }else if("DRAW".equals(mode)){
                // drawモード: ペン設定を再適用
                AppState.Values.penColor = color;
                // Reapplying the pen settings makes the next stroke use the new color.
                paintView.applyPenSettings();

            }
        }
    }
}
