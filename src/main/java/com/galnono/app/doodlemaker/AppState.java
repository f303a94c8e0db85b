/*
 * Keeps, in static fields, everything the screens, dialogs and canvas share: localized strings,
 * the current tool with its pen, eraser and stamp settings, and the picture being edited with
 * where it was last saved. Nothing here synchronizes or resets these fields. A value stays until
 * some screen overwrites it, so a new screen or test must set the fields it depends on.
 */
package com.galnono.app.doodlemaker;

import android.graphics.Bitmap;
import android.graphics.MaskFilter;
import android.net.Uri;

/**
 * State shared by the screens, dialogs and canvas views. Every field is static, and instance,
 * state and Values hold the same object, so each form reaches the same field.
 */
public class AppState {
    public static final AppState instance = new AppState();
    public static final AppState state = instance;
    public static final AppState Values = instance;

    // Strings copied in by StringLoaderActivity
    public static String termination, pictureModeChanging, saveProcess, overwriteAndSave, saveAs;
    public static String photoModeSepia, photoModeMonochrome, photoModeRetro, photoModeReverse, photoModeOriginal;
    public static String thicknessText, penTypeText, thicknessErText, opacityText;
    public static String colorDialogTitle, paintDialogTitle, functionDialogTitle, deleteDialogTitle;
    public static String saveDialogTitle, pictureDialogTitle, returnDialogTitle;
    public static String outOfMemoryAlert, openExAppAlert, saveDialogSaved, saveDialogLocation, saveDialogFileName;
    public static String penDialogTitle, eraserDialogTitle, penTypeNormal, penTypeEmboss, penTypeBlur;
    public static String twitterShareMessage, twitterSharePaintMessage;
    public static String defaultOkButton, defaultDecisionButton, defaultCancelButton, underConstruction, returnDialog;
    public static String settingTitle, creditTitle, applicationInformation, contactUs, applicationVersion;
    public static String privacyPolicy, termsOfService, credit, inquiry, version;
    /**
     * The only string given a default. The menu shows it as a toast when a picked or photographed
     * picture can't be opened.
     */
    public static String errorMessage = "The picture could not be read.";

    // "PEN", "ERASER" or "STAMP"
    public static String toolMode;
    /**
     * While dialogShowing is true, the paint screen's buttons and back key open no second dialog.
     * Closing a dialog clears it.
     */
    public static boolean dialogShowing, stampDialogOpen, stampSelected;
    /**
     * The pen and eraser dialogs keep thickness and opacity at 1 or more, or 2 or more outside the
     * NORMAL pen type. An opacity of 128 draws about half-opaque.
     */
    public static int penColor, penThickness, eraserThickness, opacity, stampSize, stampResId;
    // "NORMAL", "EMBOSS" or "BLUR", and its filter
    public static String brushType;
    public static MaskFilter maskFilter;
    public static int backgroundColor, canvasColor, counter;
    public static boolean touching, redrawHistory, modified;

    // The picture being edited and where it was saved
    public static Bitmap sourceBitmap;
    public static Uri m_proposedUri;
    /**
     * Set to the gallery file or to the camera's output file when a picture is chosen. Overwrite
     * and share reuse it.
     */
    public static String picturePath, pictureDir, pictureName;
    public static int pictureChoice;
    public static boolean isPictureApplied, isSaved, shareMode, loggedIn;
    // true: the save overwrites the picture at picturePath
    public static boolean exportFlag;
    // "SAVE_BUTTON" or "SHARE_BUTTON"
    public static String saveTrigger;
}
