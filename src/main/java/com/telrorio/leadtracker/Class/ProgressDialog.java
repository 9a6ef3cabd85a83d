package com.telrorio.leadtracker.Class;

import android.content.Context;

/**
 * The app's progress dialog: the framework's one, made from a context.
 */
public class ProgressDialog extends android.app.ProgressDialog {

    public ProgressDialog(Context context) {
        super(context);
    }
}
