package com.galnono.app.doodlemaker;

import java.util.EventListener;

/**
 * Passed through StampDialogTask to the stamp dialog as both its listener and its callback.
 */
public interface StampActionListener extends EventListener {
    abstract void onStart2();
    abstract void onFinish();
    abstract void onUpdate();
    abstract void onError();
}
