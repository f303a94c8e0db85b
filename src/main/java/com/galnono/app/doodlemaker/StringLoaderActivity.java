/*
 * Copies localized UI text from string resources into fields of the shared AppState singleton, so
 * other classes such as SaveTask and ExportTask read labels like saveProcess from there instead of
 * from a Context. The class extends Activity but is used as a plain helper: it is built with a
 * Context, and loadStrings resolves every string through that Context rather than through itself.
 * loadStrings must run before any of these fields is read.
 */
package com.galnono.app.doodlemaker;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class StringLoaderActivity extends Activity {
	
	/**
	 * Source of every lookup; the strings come out in the language of this context's
	 * configuration.
	 */
	private Context context;
	
	/**
	 * An Activity created with new has no context of its own, which is why all lookups go through
	 * the stored one.
	 */
	public StringLoaderActivity(Context context) {
		this.context = context;
	}
	
	/**
	 * Overwrites each field on every call, so calling it again after a configuration change, for
	 * example a new locale, refreshes the texts.
	 */
	public void loadStrings() {
		// Fields are filled one by one, so a failure partway leaves the earlier ones updated and
		// the later ones as they were.
		AppState.instance.termination = context.getString(R.string.termination);
		AppState.instance.pictureModeChanging = context.getString(R.string.pictureModeChanging);
		AppState.instance.saveProcess = context.getString(R.string.saveProcess);
		AppState.instance.overwriteAndSave = context.getString(R.string.overwriteAndSave);
		AppState.instance.saveAs = context.getString(R.string.saveAs);
		AppState.instance.photoModeSepia = context.getString(R.string.photoModeSepia);
		AppState.instance.photoModeMonochrome = context.getString(R.string.photoModeMonochrome);
        AppState.instance.photoModeRetro = context.getString(R.string.photoModeRetro);
        AppState.instance.photoModeReverse = context.getString(R.string.photoModeReverse);
        AppState.instance.photoModeOriginal = context.getString(R.string.photoModeOriginal);
        AppState.instance.thicknessText = context.getString(R.string.thicknessText);
        AppState.instance.penTypeText = context.getString(R.string.penTypeText);
        AppState.instance.thicknessErText = context.getString(R.string.thicknessErText);
        AppState.instance.opacityText = context.getString(R.string.opacityText);
        // Dialog titles follow; here field and resource names match one to one.
        AppState.instance.colorDialogTitle = context.getString(R.string.colorDialogTitle);
        AppState.instance.paintDialogTitle = context.getString(R.string.paintDialogTitle);
        AppState.instance.functionDialogTitle = context.getString(R.string.functionDialogTitle);
        AppState.instance.deleteDialogTitle = context.getString(R.string.deleteDialogTitle);
        AppState.instance.saveDialogTitle = context.getString(R.string.saveDialogTitle);
        AppState.instance.pictureDialogTitle = context.getString(R.string.pictureDialogTitle);
        AppState.instance.returnDialogTitle = context.getString(R.string.returnDialogTitle);
        AppState.instance.outOfMemoryAlert = context.getString(R.string.outOfMemoryAlert);
        AppState.instance.openExAppAlert = context.getString(R.string.openExAppAlert);
        AppState.instance.saveDialogSaved = context.getString(R.string.saveDialogSaved);
        AppState.instance.saveDialogLocation = context.getString(R.string.saveDialogLocation);
        AppState.instance.saveDialogFileName = context.getString(R.string.saveDialogFileName);
        AppState.instance.penDialogTitle = context.getString(R.string.penDialogTitle);
        AppState.instance.eraserDialogTitle = context.getString(R.string.eraserDialogTitle);
        AppState.instance.penTypeNormal = context.getString(R.string.penTypeNormal);
        AppState.instance.penTypeEmboss = context.getString(R.string.penTypeEmboss);
        AppState.instance.penTypeBlur = context.getString(R.string.penTypeBlur);
        AppState.instance.twitterShareMessage = context.getString(R.string.twitterShareMessage);
        AppState.instance.twitterSharePaintMessage = context.getString(R.string.twitterSharePaintMessage);
		AppState.instance.defaultOkButton = context.getString(R.string.defaultOkButton);
		AppState.instance.defaultDecisionButton = context.getString(R.string.defaultDecisionButton);
		AppState.instance.defaultCancelButton = context.getString(R.string.defaultCancelButton);
		// Here the resource id is underconstraction while the field is underConstruction, so
		// searching for one name does not find the other.
		AppState.instance.underConstruction = context.getString(R.string.underconstraction);
		AppState.instance.returnDialog = context.getString(R.string.returnDialog);
        AppState.instance.settingTitle = context.getString(R.string.settingTitle);
        AppState.instance.creditTitle = context.getString(R.string.creditTitle);
        AppState.instance.applicationInformation = context.getString(R.string.applicationInformation);
        AppState.instance.contactUs = context.getString(R.string.contactUs);
        AppState.instance.applicationVersion = context.getString(R.string.applicationVersion);
        AppState.instance.privacyPolicy = context.getString(R.string.privacyPolicy);
        AppState.instance.termsOfService = context.getString(R.string.termsOfService);
        AppState.instance.credit = context.getString(R.string.credit);
        AppState.instance.inquiry = context.getString(R.string.inquiry);
        AppState.instance.version = context.getString(R.string.version);
	}
	
	/**
	 * Only delegates to Activity.onCreate; no layout is set and loadStrings is not called here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
