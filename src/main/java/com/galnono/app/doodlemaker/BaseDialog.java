package com.galnono.app.doodlemaker;

import android.app.Dialog;
import android.content.Context;

/**
 * Only subclasses can construct it, with the context the dialog is shown in.
 */
public class BaseDialog extends Dialog {

    protected BaseDialog(Context context) {
        super(context);
    }
}
