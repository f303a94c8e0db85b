package com.galnono.app.doodlemaker;

import android.app.Dialog;

/**
 * Only subclasses can construct it, and the context passed up is null.
 */
public class BaseDialog extends Dialog {

    protected BaseDialog() {
        super(null);
    }
}
