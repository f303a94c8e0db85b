/*
 * Callbacks for clear, exit, overwrite and save-as requests; StampDialogTask hands them to the
 * stamp dialog.
 */
package com.galnono.app.doodlemaker;

import java.util.EventListener;

public interface StampActionListener extends EventListener {
    abstract void onClearRequested();
    abstract void onExitRequested();
    abstract void onOverwriteRequested();
    abstract void onSaveAsRequested();
}
